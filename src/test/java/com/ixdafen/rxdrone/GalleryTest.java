/*
 * Tests the gallery's photo and video pages through MainActivity, on top of GalleryHarness's media
 * store and waits. Each test puts files on disk and registers them with MediaStoreFake, opens the
 * gallery and picks a page by its tab, then waits with waitFor until the page's DateSectionAdapter
 * has loaded. Actions then go through real taps and drags, and the results are read back from the
 * adapter, the files on disk, started intents, dialogs and the window. The player and music tests
 * also register durations and tracks with Robolectric's media shadows, so the app can read lengths
 * from files that hold only zero bytes.
 */
package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdafen.rxdrone.bean.DateBean;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.activity.GenericActivity;
import com.ixdafen.rxdrone.ui.activity.MusicLibraryActivity;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.adapter.DateSectionAdapter;
import com.ixdafen.rxdrone.ui.fragment.browse.ContainerFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.FileBrowserFragment;
import com.ixdafen.rxdrone.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

/** The gallery's pages of the phone's photos and videos, from the bottom bar's tab on. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends GalleryHarness {

    /**
     * The first load shows 18 of the 20 photos; the other two arrive only on a pull-up. So after
     * two deletes there are 16, and after the pull-up there are 20 - 2 = 18.
     */
    @Test
    public void photosAreListedByDayLoadMoreAndDeleteInEditMode() throws Exception {
        File dir = new File(StoragePaths.cameraPath);
        // Each photo is also moved back i seconds, so no two photos share a time and a lower index
        // is newer within its day.
        for (int i = 0; i < 20; i++) {
            // 20 photos over 3 days: 10 today, 6 yesterday, 4 the day before
            long taken = NOW - (i < 10 ? 0 : i < 16 ? DAY : 2 * DAY) - i * 1000L;
            MediaStoreFake.add(jpeg(dir, "IMG_" + i + ".jpg"), taken, 0, false);
        }
        ContainerFragment gallery = openGallery();
        FileBrowserFragment photos = page(gallery, 0);
        DateSectionAdapter adapter = days(photos);
        waitFor(() -> adapter.getItemCount() > 0);
        // The 18 loaded photos are indices 0 to 17: 10 from today, 6 from yesterday and 2 from the
        // day before, so they fall into 3 day groups.
        assertEquals(18, shown(adapter));
        assertEquals(3, adapter.getItemCount());
        // Days are sorted newest first.
        assertTrue(adapter.getDates().get(0).date.compareTo(adapter.getDates().get(1).date) > 0);

        // edit mode: select two of today's photos and delete them
        View edit = gallery.getView().findViewById(R.id.toolbar_action);
        edit.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.bottombar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_mode_bar).getVisibility());
        // In edit mode a tap selects a thumbnail; both selected files are deleted below.
        thumb(photos, 0, 0).performClick();
        thumb(photos, 0, 1).performClick();
        // The paths are read before the delete, because the adapter's lists change after it.
        List<DateBean> today = adapter.getDates();
        File first = new File(today.get(0).files.get(0).getPath());
        File second = new File(today.get(0).files.get(1).getPath());
        main.findViewById(R.id.pop_bottom_bar_delete).performClick();
        // The delete first asks a question, and nothing is removed until its agree button is
        // tapped.
        confirm();
        // Neither file is left on disk, the count falls from 18 to 16, and edit mode ends, so the
        // bottom bar comes back.
        assertFalse(first.exists() || second.exists());
        assertEquals(16, shown(adapter));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottombar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.edit_mode_bar).getVisibility());

        // the rest loads after the delete
        pullUp(photos.getView().findViewById(R.id.refresh_photo_layout));
        assertEquals(18, shown(adapter));

        // share one photo
        edit.performClick();
        // After the delete, index 0 of day 0 is a photo that still exists.
        thumb(photos, 0, 0).performClick();
        main.findViewById(R.id.pop_bottom_bar_share).performClick();
        // Sharing starts a chooser whose wrapped intent sends the selected image.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void galleryKeepsItsPagesAfterAnotherTabAndClosesItsQuestionOnARecreation() throws Exception {
        MediaStoreFake.add(jpeg(new File(StoragePaths.cameraPath), "IMG_0.jpg"), NOW, 0, false);
        ContainerFragment gallery = openGallery();
        // Switching to another tab and going back must return the same gallery fragment with its
        // pages, because page() is then called on the object from before.
        main.findViewById(R.id.tab_me).performClick();
        ShadowLooper.idleMainLooper();
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        FileBrowserFragment photos = page(gallery, 0);
        waitFor(() -> shown(days(photos)) == 1);

        gallery.getView().findViewById(R.id.toolbar_action).performClick();
        thumb(photos, 0, 0).performClick();
        // The delete question is opened but not answered.
        main.findViewById(R.id.pop_bottom_bar_delete).performClick();
        ShadowLooper.idleMainLooper();
        // After the activity is rebuilt, no NotifyDialog may be restored.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof NotifyDialog);
        }
    }

    @Test
    public void videoOpensInThePlayerWithSeekVolumeAndBrightnessGestures() throws Exception {
        File video = new File(StoragePaths.cameraPath, "VID_1.mp4");
        video.getParentFile().mkdirs();
        // The file only needs to exist; its length comes from the media store entry and the
        // media-player info of 60000 ms.
        java.nio.file.Files.write(video.toPath(), new byte[4096]);
        MediaStoreFake.add(video, NOW, 60000, true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(video.getPath())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the way the home screen's album button takes (its guard against quick taps reads a
        // clock that other tests have moved)
        main.openGallery();
        ShadowLooper.idleMainLooper();
        FileBrowserFragment videos = page((ContainerFragment) main.getSupportFragmentManager().findFragmentById(R.id.container), 1);
        waitFor(() -> days(videos).getItemCount() == 1);
        // 60000 ms is shown as one minute.
        assertEquals("01:00", ((TextView) thumb(videos, 0, 0).findViewById(R.id.item_media_duration)).getText().toString());
        thumb(videos, 0, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The player opens under tag 8; a photo viewer uses 7, as viewer() in the harness checks.
        assertEquals(8, intent.getIntExtra("key_fragment_tag", 0));

        GenericActivity player = Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
        // This gives the player's fragment time to set up its views before they are read.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        View screen = player.getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout).getView();
        SeekBar seek = screen.findViewById(R.id.sb_seek_bar);
        // The bar counts seconds, so 60000 ms gives a maximum of 60.
        assertEquals(60, seek.getMax());
        assertEquals("VID_1.mp4", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        int w = screen.getWidth();
        int h = screen.getHeight();
        assertEquals(0, seek.getProgress());
        // A horizontal move across the right side seeks forward; 30% of the width gives more than
        // 10 s.
        drag(screen, w * 0.6f, h / 2f, w * 0.9f, h / 2f);           // right, to the right: seek on
        assertTrue(seek.getProgress() > 10);
        // The current time follows the bar's progress, which stays below 60 here, so minutes stay
        // 00.
        assertEquals(String.format("00:%02d", seek.getProgress()),
                ((TextView) screen.findViewById(R.id.tv_current_time)).getText().toString());

        AudioManager audio = (AudioManager) main.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        // The volume starts at a known low level, so a rise can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        drag(screen, w * 0.2f, h * 0.65f, w * 0.2f, h * 0.35f);       // left half, up: louder
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 2);

        drag(screen, w * 0.8f, h * 0.6f, w * 0.8f, h * 0.4f);       // right half, up: brighter
        // A brightness that has not been set reads -1, so any value above 0 shows the gesture
        // changed it.
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0);
    }

    @Test
    public void aSongIsLaidUnderAVideoFromItsMusicButton() throws Exception {
        File video = new File(StoragePaths.cameraPath, "VID_1.mp4");
        video.getParentFile().mkdirs();
        java.nio.file.Files.write(video.toPath(), new byte[2048]);
        MediaStoreFake.add(video, NOW, 3000, true);
        // The picture track lasts 3,000,000 µs, which is 3 s, the same as the 3000 ms given to the
        // store and to the metadata retriever.
        MediaFormat picture = MediaFormat.createVideoFormat("video/avc", 64, 48);
        picture.setLong(MediaFormat.KEY_DURATION, 3000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), picture, new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        File mp3 = new File(StoragePaths.musicPath, "song.mp3");
        java.nio.file.Files.write(mp3.toPath(), new byte[4096]);
        // The song's audio track is mono at 8000 Hz.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp3.getPath()),
                MediaFormat.createAudioFormat("audio/mpeg", 8000, 1), new byte[64000]);
        Song song = new Song();
        song.path = mp3.getPath();
        song.duration = 10;

        FileBrowserFragment videos = page(openGallery(), 1);
        waitFor(() -> days(videos).getItemCount() == 1);
        thumb(videos, 0, 0).findViewById(R.id.item_media_music_add).performClick();
        // The music button opens MusicLibraryActivity for a result.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MusicLibraryActivity.class.getName(), pick.getComponent().getClassName());
        // The chosen song comes back under the "data" extra.
        shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("data", song));
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);   // the merge starts 5 s on
        // The merged clip is added to the videos page, so one entry becomes two.
        waitFor(() -> shown(days(videos)) == 2);
        // The merged file is written to the camera folder with a REC_ prefix, and it must not be
        // empty.
        File[] merged = new File(StoragePaths.cameraPath).listFiles((dir, name) -> name.startsWith("REC_"));
        assertEquals(1, merged.length);
        assertTrue(merged[0].length() > 0);
        assertEquals(main.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }
}
