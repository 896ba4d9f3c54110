package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Parcel;
import android.widget.TextView;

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
import com.ixdafen.rxdrone.util.media.TimeFormatter;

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
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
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

    /** A 9 s MP3: 250 silent frames (MPEG-1 layer III, 128 kbit/s, 32 kHz mono: 576 bytes, 36 ms). */
    private static File mp3(File file) throws IOException {
        byte[] frames = new byte[250 * 576];
        for (int i = 0; i < frames.length; i += 576) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x98;
            frames[i + 3] = (byte) 0xC4;
        }
        Files.write(file.toPath(), frames);
        return file;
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
        // Each song shows its own length, read from its file.
        RecyclerView list = shownList(picker);
        Map<String, String> lengths = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder shown = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(shown, i);
            lengths.put(((TextView) shown.itemView.findViewById(R.id.tv_music_name)).getText().toString(),
                    ((TextView) shown.itemView.findViewById(R.id.tv_music_length)).getText().toString());
        }
        assertEquals("00:15", lengths.get("Despacito"));
        assertEquals("00:20", lengths.get("Faded"));
        assertEquals("00:30", lengths.get("Time"));

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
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
        assertEquals(lengths.get(song.title), TimeFormatter.formatDuration(song.duration));
    }

    /** The user answers the picker's request for the audio permission; the scans it starts run. */
    private void answer(MusicLibraryActivity picker, boolean allow) {
        assertTrue(Screens.answerPermission(picker, allow));
        Intent scan;
        while ((scan = started(ScanLocationService.class)) != null) {
            Robolectric.buildService(ScanLocationService.class, scan).create().startCommand(0, 1);
        }
    }

    @Test
    public void localMusicTabListsThePhoneSongsOnceAllowed() throws Exception {
        MediaStoreFake.putSongs(mp3(new File(app.getCacheDir(), "Band-Tune.mp3")));
        MusicLibraryActivity picker = picker();
        picker.findViewById(R.id.tab_location).performClick();
        answer(picker, false);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, shownList(picker).getAdapter().getItemCount());

        // back to the tab, which asks again
        picker.findViewById(R.id.tab_system).performClick();
        picker.findViewById(R.id.tab_location).performClick();
        answer(picker, true);
        await(() -> shownList(picker).getAdapter().getItemCount() > 0);
        assertEquals(1, app.mediaSongs.size());
        Song tune = app.mediaSongs.get(0);
        assertEquals("Tune", tune.title);
        assertEquals("Band", tune.artist);
        assertEquals(9000, tune.duration);
    }

    @Test
    public void controllerDrivesThePlayerAndARawSongEndsThePreview() throws Exception {
        Song song = new Song();
        song.title = "Walk";
        song.path = mp3(new File(app.getCacheDir(), "walk.mp3")).getPath();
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
    public void aPreviewThatFailsLeavesThePlayerReadyForTheNext() throws IOException {
        File broken = new File(app.getCacheDir(), "broken.mp3");
        Files.write(broken.toPath(), new byte[60000]);   // no frames: the player refuses it
        String fine = mp3(new File(app.getCacheDir(), "fine.mp3")).getPath();
        MusicLibraryActivity picker = picker();
        ServiceController<MusicPlayerService> controller = Robolectric.buildService(MusicPlayerService.class).create();
        MusicPlayerController.getInstance().play(picker, broken.getPath());
        MusicPlayerController.getInstance().play(picker, fine);
        run(controller, started(MusicPlayerService.class));
        MusicPlayerService service = run(controller, started(MusicPlayerService.class));
        assertEquals(DataSource.toDataSource(fine), shadowOf(service.player).getDataSource());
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
