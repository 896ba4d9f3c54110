package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.rxdrone.bean.PlayCmd;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.activity.MusicLibraryActivity;
import com.ixdafen.rxdrone.ui.service.MusicPlayerService;
import com.ixdafen.rxdrone.ui.service.ScanLocationService;
import com.ixdafen.rxdrone.ui.widget.MusicButton;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.media.MusicPlayerController;
import com.ixdafen.rxdrone.util.media.MusicScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Background music: the picker, the song scans, the preview player and the app's sounds. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /** Stands for a flight screen: opens the picker as they do and keeps what comes back. */
    public static class FlightScreen extends Fragment {
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /** The device's MediaStore: three audio rows, and album 7 with its art. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().contains("albums")) {
                MatrixCursor albums = new MatrixCursor(new String[]{"album_art"});
                albums.addRow(new Object[]{"/art/7.jpg"});
                return albums;
            }
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID});
            rows.addRow(new Object[]{"Band-Tune", "Band-Tune.mp3", "<unknown>", "/m/Band-Tune.mp3", 200000, 3000000, 7});
            rows.addRow(new Object[]{"Jingle", "jingle.mp3", "A", "/m/jingle.mp3", 3000, 40000, 0});
            rows.addRow(new Object[]{"Voice", "voice.wav", "B", "/m/voice.wav", 90000, 900000, 0});
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainApplication app;

    @Before
    public void setUp() {
        app = MainApplication.getInstance();
        // The scanner keeps the context it was first made with, from another test's application.
        ReflectionHelpers.setStaticField(MusicScanner.class, "instance", null);
        MediaStoreFake.install();
    }

    /** The next service the app started of this class; those of other classes are passed over. */
    private Intent started(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static MusicLibraryActivity picker() {
        return Robolectric.buildActivity(MusicLibraryActivity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView shownList(MusicLibraryActivity picker) {
        for (Fragment page : picker.getSupportFragmentManager().getFragments()) {
            if (page.isMenuVisible()) {
                return page.getView().findViewById(R.id.rl_list);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static MusicPlayerService run(ServiceController<MusicPlayerService> player, Intent command) {
        player.withIntent(command).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return player.get();
    }

    @Test
    public void flightScreenPreviewsAnAppSongAndGetsItBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(ScanLocationService.class, started(ScanLocationService.class)).create().startCommand(0, 1);
        await(() -> !app.fileSongs.isEmpty());
        assertEquals(16, new File(StoragePaths.musicPath).list().length);
        assertEquals(16, app.fileSongs.size());

        FlightScreen screen = new FlightScreen();
        main.getSupportFragmentManager().beginTransaction().add(screen, "flight").commitNow();
        MusicLibraryActivity.startForResult(screen, 10086);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        MusicLibraryActivity picker = Robolectric.buildActivity(MusicLibraryActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        // The scan sorts the list it has just handed to the app; by now it is sorted.
        File first = new File(app.fileSongs.get(0).path);

        RecyclerView.ViewHolder row = shownList(picker).findViewHolderForAdapterPosition(0);
        MusicButton play = row.itemView.findViewById(R.id.iv_play);
        play.performClick();
        assertEquals(1, play.animationState);
        MusicPlayerService service = run(Robolectric.buildService(MusicPlayerService.class).create(),
                started(MusicPlayerService.class));
        assertEquals(DataSource.toDataSource(first.getPath()), shadowOf(service.player).getDataSource());
        assertTrue(service.player.isPlaying());

        row.itemView.findViewById(R.id.bt_ok).performClick();
        assertEquals(PlayCmd.Type.stop, started(MusicPlayerService.class).getSerializableExtra("CMD"));
        ShadowActivity shadowPicker = shadowOf(picker);
        assertTrue(picker.isFinishing());
        // Results pass through the system as parcels.
        Parcel parcel = Parcel.obtain();
        shadowPicker.getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        back.setExtrasClassLoader(Song.class.getClassLoader());
        shadowOf(main).receiveResult(open, shadowPicker.getResultCode(), back);

        assertEquals(10086, screen.requestCode);
        assertEquals(Activity.RESULT_OK, screen.resultCode);
        Song song = screen.data.getParcelableExtra("data");
        assertEquals(first.getName(), song.title + ".mp3");
        assertEquals(first.getPath(), song.path);
        assertEquals(20000, song.duration);
    }

    @Test
    public void deviceTabShowsTheMediaStoreMp3sOverFiftyKilobytes() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MusicLibraryActivity picker = picker();
        picker.findViewById(R.id.tab_location).performClick();
        // The user grants the audio permission the picker asks for.
        ShadowActivity.PermissionsRequest ask = shadowOf(picker).getLastRequestedPermission();
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        picker.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan;
        do {
            scan = started(ScanLocationService.class);
        } while (scan.getIntExtra("cmd", 0) != 2004);
        Robolectric.buildService(ScanLocationService.class, scan).create().startCommand(0, 1);

        await(() -> shownList(picker).getAdapter().getItemCount() > 0);
        assertEquals(1, app.mediaSongs.size());
        Song tune = app.mediaSongs.get(0);
        assertEquals("Tune", tune.title);
        assertEquals("Band", tune.artist);
        assertEquals("/art/7.jpg", tune.albumArt);
    }

    @Test
    public void controllerDrivesThePlayerAndARawSongEndsThePreview() throws Exception {
        Song song = new Song();
        song.title = "Walk";
        song.path = "/m/walk.mp3";
        app.fileSongs.add(song);
        MusicLibraryActivity picker = picker();
        MusicButton preview = shownList(picker).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play);
        preview.performClick();
        ServiceController<MusicPlayerService> controller = Robolectric.buildService(MusicPlayerService.class).create();
        run(controller, started(MusicPlayerService.class));
        MusicPlayerController music = MusicPlayerController.getInstance();

        music.playRaw(picker, R.raw.s20_faded);
        MusicPlayerService service = run(controller, started(MusicPlayerService.class));
        assertEquals(R.raw.s20_faded, shadowOf(service.player).getSourceResId());
        assertTrue(service.player.isPlaying());
        assertTrue(service.player.isLooping());
        assertFalse(preview.isSelected());
        assertEquals(3, preview.animationState);

        music.send(picker, PlayCmd.Type.pause);
        run(controller, started(MusicPlayerService.class));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.player).getState());
        music.send(picker, PlayCmd.Type.release);
        music.playRaw(picker, R.raw.s20_faded);
        run(controller, started(MusicPlayerService.class));
        run(controller, started(MusicPlayerService.class));
        assertNull(service.player);
        music.send(picker, PlayCmd.Type.init);
        music.play(picker, song.path);
        run(controller, started(MusicPlayerService.class));
        run(controller, started(MusicPlayerService.class));
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void aPreviewThatFailsLeavesThePlayerReadyForTheNext() {
        ShadowMediaPlayer.addException(DataSource.toDataSource("/m/broken.mp3"), new IOException("unreadable"));
        MusicLibraryActivity picker = picker();
        ServiceController<MusicPlayerService> controller = Robolectric.buildService(MusicPlayerService.class).create();
        MusicPlayerController.getInstance().play(picker, "/m/broken.mp3");
        MusicPlayerController.getInstance().play(picker, "/m/fine.mp3");
        run(controller, started(MusicPlayerService.class));
        MusicPlayerService service = run(controller, started(MusicPlayerService.class));
        assertEquals(DataSource.toDataSource("/m/fine.mp3"), shadowOf(service.player).getDataSource());
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void appStartLoadsTheClicksAndTheEnglishVoice() {
        SoundPlayer sounds = SoundPlayer.getInstance();
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "soundPool"));
        sounds.playEffect(2);
        sounds.playClick();
        sounds.playVoice(5);
        assertTrue(pool.wasResourcePlayed(R.raw.button_gps));
        assertTrue(pool.wasResourcePlayed(R.raw.camera_click));
        assertTrue(pool.wasResourcePlayed(R.raw.en_land));

        pool.clearPlayed();
        sounds.setEffectsEnabled(false);
        sounds.loadVoicePack(0);
        sounds.playEffect(2);
        sounds.playVoice(5);
        assertFalse(pool.wasResourcePlayed(R.raw.button_gps));
        assertFalse(pool.wasResourcePlayed(R.raw.en_land));
    }
}
