/*
 * Works the device side of the gallery end to end under Robolectric. Every test first calls
 * connectDevice, which links the app to a device whose card holds a few photos and a video. The
 * test then drives one screen through clicks: the gallery pages, the photo viewer, the device
 * photo page or the storage screen. It checks the result on the card, in the phone's camera
 * folder, in MediaStoreFake, in the http request log or in FileListCache. The app does its work on
 * background threads, so most checks follow a waitFor poll rather than running at once.
 */
package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.ixdafen.rxdrone.bean.DateBean;
import com.ixdafen.rxdrone.bean.SwitchItem;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.GenericActivity;
import com.ixdafen.rxdrone.ui.adapter.DateSectionAdapter;
import com.ixdafen.rxdrone.ui.fragment.browse.ContainerFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.FileBrowserFragment;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.cache.FileListCache;
import com.ixdafen.thumb.queue.ThumbThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.syrelio.imageloader.core.ImageLoader;
import org.syrelio.imageloader.core.model.UriInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

/** The device's side of the gallery: its card over the control link and HTTP, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGalleryTest extends GalleryHarness {

    @Test
    public void deviceFilesAreListedFromTheCardThenDeletedAndTheCardFormatted() throws Exception {
        // The returned directory holds the card's content, so files deleted or checked there show
        // what the device itself still has.
        File card = connectDevice();
        // fetched once access was granted
        assertEquals(http.deviceDesc(), new String(java.nio.file.Files.readAllBytes(
                new File(StoragePaths.rxDronePath, "dev_desc.txt").toPath()), "UTF-8"));
        ContainerFragment gallery = openGallery();
        // Page 2 is the card's files; two day groups holding three files between them are expected
        // once listing finishes.
        FileBrowserFragment files = page(gallery, 2);
        DateSectionAdapter adapter = days(files);
        waitFor(() -> adapter.getItemCount() == 2);
        assertEquals(3, shown(adapter));
        // On the card's page the bottom bar offers formatting but not sharing.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pop_bottom_bar_format).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pop_bottom_bar_share).getVisibility());
        // the thumbnails come from the card over HTTP
        waitFor(() -> http.requests().contains("DCIM/front/photo/IMG_0002.JPG"));
        // Waiting for a BitmapDrawable, not just the logged request, makes sure the fetched
        // thumbnail was decoded and set on the cover.
        waitFor(() -> ((android.widget.ImageView) thumb(files, 1, 0).findViewById(R.id.cover_image)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);

        // The toolbar action switches the page to selection mode, so the next click selects the
        // thumbnail instead of opening it.
        gallery.getView().findViewById(R.id.toolbar_action).performClick();
        // Day group 1 is the older day; its first file is IMG_0002, as the existence check after
        // the delete confirms.
        View photo = thumb(files, 1, 0);
        photo.performClick();
        main.findViewById(R.id.pop_bottom_bar_delete).performClick();
        confirm();
        // Three shown files drop to two once the device has deleted the selected one.
        waitFor(() -> shown(adapter) == 2);
        assertFalse(new File(card, "DCIM/front/photo/IMG_0002.JPG").exists());
        // The normal bottom bar coming back shows that selection mode ended after the delete.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottombar).getVisibility());

        main.findViewById(R.id.pop_bottom_bar_format).performClick();
        confirm();
        // After a format the gallery's ContainerFragment leaves the container, the card is emptied
        // and FileListCache holds no files.
        waitFor(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContainerFragment));
        assertFalse(new File(card, "DCIM/front/photo/IMG_0001.JPG").exists());
        assertTrue(FileListCache.getInstance().getFiles().isEmpty());
    }

    @Test
    public void photoViewerShowsLocalPhotosAndTheDevicesOverHttp() throws Exception {
        connectDevice();
        File dir = new File(StoragePaths.cameraPath);
        for (int i = 0; i < 3; i++) {
            // The times are NOW, NOW-1000 and NOW-2000 ms, all on one day, so a single day group
            // lists IMG_0, IMG_1 and IMG_2 with the newest first.
            MediaStoreFake.add(jpeg(dir, "IMG_" + i + ".jpg"), NOW - i * 1000L, 0, false);
        }
        ContainerFragment gallery = openGallery();
        FileBrowserFragment photos = page(gallery, 0);
        waitFor(() -> days(photos).getItemCount() == 1);
        // Index 1 in that group is IMG_1, which the viewer counts as "2 / 3"; paging to item 2
        // reaches IMG_2.jpg.
        thumb(photos, 0, 1).performClick();
        GenericActivity viewer = viewer(shadowOf(main).getNextStartedActivity());
        TextView counter = viewer.findViewById(R.id.photo_view_counter);
        assertEquals("2 / 3", counter.getText().toString());
        ViewPager pages = viewer.findViewById(R.id.photo_view_pager);
        pages.setCurrentItem(2);
        assertEquals("3 / 3", counter.getText().toString());
        assertEquals("IMG_2.jpg", ((TextView) viewer.findViewById(R.id.toolbar_title)).getText().toString());
        // The page image must decode from the local file before the check passes.
        waitFor(() -> ((ImageView) pages.getChildAt(pages.getChildCount() - 1)).getDrawable() instanceof BitmapDrawable);

        FileBrowserFragment files = page(gallery, 2);
        waitFor(() -> days(files).getItemCount() == 2);
        // Opens the card's IMG_0002 in the viewer. There its counter reads "3 / 3", as the
        // assertion below records.
        thumb(files, 1, 0).performClick();
        GenericActivity devicePhoto = viewer(shadowOf(main).getNextStartedActivity());
        ViewPager devicePages = devicePhoto.findViewById(R.id.photo_view_pager);
        // The card's photo (64x48), fetched over HTTP for its thumbnail or the viewer (Glide keeps
        // what it fetched), fills a page; the placeholder and error pictures have other sizes.
        waitFor(() -> http.requests().contains("DCIM/front/photo/IMG_0002.JPG")
                && IntStream.range(0, devicePages.getChildCount()).mapToObj(devicePages::getChildAt)
                        .anyMatch(page -> ((ImageView) page).getDrawable() instanceof BitmapDrawable shown
                                && shown.getBitmap().getWidth() == 64 && shown.getBitmap().getHeight() == 48));
        assertEquals("3 / 3", ((TextView) devicePhoto.findViewById(R.id.photo_view_counter)).getText().toString());
    }

    @Test
    public void deviceVideoIsDownloadedIntoTheCameraFolderThenPlayed() throws Exception {
        connectDevice();
        FileBrowserFragment files = page(openGallery(), 2);
        waitFor(() -> days(files).getItemCount() == 2);
        // today's day group: the photo IMG_0001 and the video VID_0003
        DateBean today = days(files).getDates().get(0);
        // The order of the photo and the video within today's group is not fixed, so index picks
        // whichever slot holds the video.
        int index = today.files.get(0).isVideo() ? 0 : 1;
        // The tile's "00:06" and the media store's 6000 ms both reflect the same six-second
        // length.
        assertEquals("00:06", ((TextView) thumb(files, 0, index).findViewById(R.id.item_media_duration)).getText().toString());
        thumb(files, 0, index).performClick();
        File saved = new File(StoragePaths.cameraPath, "VID_0003.mp4");
        // The download is done when the saved file reaches the card file's 100000 bytes and the
        // download dialog has closed.
        waitFor(() -> saved.length() == 100000 && main.getSupportFragmentManager().findFragmentByTag("DownloadDialog") == null);
        assertTrue(http.requests().contains("DCIM/front/video/VID_0003.MP4"));
        assertEquals(main.getString(R.string.download_complete_result), ShadowToast.getTextOfLatestToast());

        // the phone's media store has it at the length its file gives
        waitFor(() -> MediaStoreFake.scanned(saved));
        try (Cursor row = main.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"duration"}, "_data=?", new String[]{saved.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(6000, row.getLong(0));
        }
        // With the video now on the phone, a second click plays it. The started intent carries
        // fragment tag 8 and the saved path instead of downloading again.
        thumb(files, 0, index).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(8, play.getIntExtra("key_fragment_tag", 0));
        assertEquals(saved.getAbsolutePath(), play.getBundleExtra("key_data").getString("path_list"));
    }

    @Test
    public void aFailedDownloadLeavesNoFileBehind() throws Exception {
        File card = connectDevice();
        FileBrowserFragment files = page(openGallery(), 2);
        waitFor(() -> days(files).getItemCount() == 2);
        // Removing the file after listing makes the later HTTP fetch fail.
        new File(card, "DCIM/front/video/VID_0003.MP4").delete();   // gone from the card since the list
        DateBean today = days(files).getDates().get(0);
        thumb(files, 0, today.files.get(0).isVideo() ? 0 : 1).performClick();
        waitFor(() -> main.getString(R.string.download_failed_tip).equals(ShadowToast.getTextOfLatestToast()));
        // No file whose name starts with VID_0003 may remain in the camera folder, neither a
        // complete copy nor a partial one.
        assertEquals(0, new File(StoragePaths.cameraPath).list((dir, name) -> name.startsWith("VID_0003")).length);
    }

    @Test
    public void devicePhotoPageOpensPhotosAndSavesThemThroughTheImageLoader() throws Exception {
        connectDevice();
        // generic(6) opens the device photo page, which lists only the card's photos, one per day
        // group here.
        GenericActivity screen = generic(6);
        RecyclerView list = screen.findViewById(R.id.dev_photo_view);
        DateSectionAdapter adapter = (DateSectionAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        View yesterday = grid(list, 1, 0);
        yesterday.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        // Tag 7 opens the viewer. Position 1 counts photos across the day groups, so yesterday's
        // photo comes second.
        assertEquals(7, view.getIntExtra("key_fragment_tag", 0));
        assertEquals(1, view.getBundleExtra("key_data").getInt("position"));

        screen.findViewById(R.id.toolbar_action).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dev_photo_bottom_bar).getVisibility());
        grid(list, 1, 0).performClick();
        screen.findViewById(R.id.pop_bottom_bar_download).performClick();
        File saved = new File(StoragePaths.cameraPath, "IMG_0002.JPG");
        // The bottom bar hides once the download has been saved, which is what this waits for.
        waitFor(() -> screen.findViewById(R.id.dev_photo_bottom_bar).getVisibility() == View.GONE);   // saved
        // saved as the loader decoded it: the same picture, encoded anew
        assertEquals(64, ImageIO.read(saved).getWidth());
    }

    @Test
    public void devicePhotoPageDeselectsAllAndLoadsTheRestAfterADelete() throws Exception {
        connectDevice(18);   // 20 photos over four days: the first 18 show, the oldest day not
        GenericActivity screen = generic(6);
        RecyclerView list = screen.findViewById(R.id.dev_photo_view);
        DateSectionAdapter adapter = (DateSectionAdapter) list.getAdapter();
        assertEquals(18, shown(adapter));
        View all = screen.findViewById(R.id.toolbar_navigation);
        screen.findViewById(R.id.toolbar_action).performClick();
        // Selecting all and then none must clear every flag, including on files not yet loaded,
        // before two are picked by hand.
        all.performClick();   // select all
        all.performClick();   // and none again
        // Both picks come from the third day group; deleting them drops the shown count from 18 to
        // 16.
        grid(list, 2, 0).performClick();
        grid(list, 2, 1).performClick();
        screen.findViewById(R.id.pop_bottom_bar_delete).performClick();
        waitFor(() -> shown(adapter) == 16);
        // Pulling up loads the next page of photos, which refills the list to 18 from the two
        // older photos that had not shown.
        pullUp(screen.findViewById(R.id.refresh_photo_layout));
        assertEquals(18, shown(adapter));
        for (DateBean day : adapter.getDates()) {
            // The loop fails if any shown file is still marked selected after the select-all round
            // and the delete.
            day.files.forEach(f -> assertFalse(f.getName(), f.isSelected()));
        }
    }

    @Test
    public void devicePhotoPageSelectsAndDeletesFilesNotYetLoaded() throws Exception {
        connectDevice(18);
        GenericActivity screen = generic(6);
        screen.findViewById(R.id.toolbar_action).performClick();
        // Select all here also covers photos the page has not loaded, so the delete empties the
        // whole photo list in the cache, 20 of them.
        screen.findViewById(R.id.toolbar_navigation).performClick();   // select all
        screen.findViewById(R.id.pop_bottom_bar_delete).performClick();
        GenericActivity shown = screen;
        waitFor(() -> FileListCache.getInstance().getPhotoList().isEmpty());
        waitFor(() -> shown.findViewById(R.id.dev_photo_bottom_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.view_empty).getVisibility());
    }

    @Test
    public void storageScreenChartsTheStorageClearsTheImageCacheAndPicksAFolder() throws Exception {
        File card = connectDevice();
        // Random pixels compress poorly into JPEG, so the cached image is large enough that the
        // cache size does not read "0KB". Seed 1 keeps the picture the same on every run.
        BufferedImage noise = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < 640 * 480; i++) {
            noise.setRGB(i % 640, i / 640, random.nextInt());
        }
        ImageIO.write(noise, "jpg", new File(card, "DCIM/front/photo/IMG_0001.JPG"));
        UriInfo image = new UriInfo();
        image.setUrl("http://127.0.0.1:8080/DCIM/front/photo/IMG_0001.JPG");
        image.setKey("IMG_0001");
        // Loading the card photo over HTTP under key IMG_0001 fills the image loader's disk cache
        // before the storage screen opens.
        ImageLoader.getInstance().loadImage(image, null);
        waitFor(() -> ImageLoader.getInstance().isDiskCached("IMG_0001"));

        GenericActivity screen = generic(18);
        PieChart chart = screen.findViewById(R.id.app_pie_chart);
        // generic(18) opens the storage screen, whose pie chart shows two entries.
        assertEquals(2, chart.getData().getDataSet().getEntries().size());
        ListView rows = screen.findViewById(R.id.app_storage_view);
        int clean = row(rows, screen.getString(R.string.clean_cache));
        assertFalse("0KB".equals(((SwitchItem<?>) rows.getAdapter().getItem(clean)).getValue()));
        rows.performItemClick(null, clean, 0);
        // Once the clean is confirmed, the disk cache holds nothing and the row shows "0KB".
        confirm(screen);
        assertEquals(0, ImageLoader.getInstance().diskCacheSize());
        assertEquals("0KB", ((SwitchItem<?>) rows.getAdapter().getItem(clean)).getValue());

        // The folder must exist under STORAGE_ROOT for the folder dialog to list it.
        new File(ActivityCallback.STORAGE_ROOT, "FlightMedia").mkdirs();
        rows.performItemClick(null, row(rows, screen.getString(R.string.storage_path)), 0);
        // Idling lets the dialog fragment show before its dialog is read.
        ShadowLooper.idleMainLooper();
        android.app.Dialog browse = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("browse_file_dialog")).getDialog();
        ListView folders = browse.findViewById(R.id.dialog_file_list);
        for (int i = 0; i < folders.getCount(); i++) {
            // Entries are matched by prefix because the list item text can carry more than the
            // bare folder name.
            if (folders.getItemAtPosition(i).toString().startsWith("FlightMedia")) {
                folders.performItemClick(null, i, 0);
            }
        }
        browse.findViewById(R.id.dialog_file_confirm_btn).performClick();
        assertEquals("FlightMedia", MainApplication.getInstance().getRootPathName());
    }

    @Test
    public void aPhotoAndAClipTakenOnTheDroneJoinTheDeviceFiles() throws Exception {
        connectDevice();
        DeviceClientHolder.getClient().tryToTakePhoto(null);   // as the flight screen's photo key
        // One photo taken on the drone raises the cached file count from three to four.
        waitFor(() -> FileListCache.getInstance().getFiles().size() == 4);
        // Starting and then stopping a recording adds one clip, for five files in all, which the
        // card's gallery page must then show.
        DeviceClientHolder.getClient().tryToRecordVideo(true, null);   // and its record key, twice
        DeviceClientHolder.getClient().tryToRecordVideo(false, null);
        waitFor(() -> FileListCache.getInstance().getFiles().size() == 5);
        FileBrowserFragment files = page(openGallery(), 2);
        waitFor(() -> shown(days(files)) == 5);
    }

    @Test
    public void deviceVideoCoversComeFromTheThumbnailSocket() throws Exception {
        connectDevice();
        page(openGallery(), 2);
        // Video covers arrive over the thumbnail socket and are stored at the path
        // LanguageUtil.getThumbPath gives for the file name.
        File cover = new File(LanguageUtil.getThumbPath("VID_0003.MP4"));
        waitFor(cover::isFile);
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(cover.getPath()).getWidth());
        // the list shows the cover, not the video file itself
        assertFalse(http.requests().contains("DCIM/front/video/VID_0003.MP4"));

        // a wake-up while the worker waits for the next request returns at once
        ThumbThread worker = new ThumbThread(request -> true);
        worker.start();
        waitFor(worker::isRunning);
        // The sleep gives the worker time to reach its wait for the next request before the
        // wake-up arrives.
        Thread.sleep(100);
        Thread waker = new Thread(worker::wakeUp);
        waker.start();
        // The join gives up after two seconds, so a wakeUp that did not return would leave the
        // waker alive and fail the assertion.
        waker.join(2000);
        assertFalse(waker.isAlive());
        // The worker is stopped so that its thread does not outlive the test.
        worker.stopThread();
    }
}
