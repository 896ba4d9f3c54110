package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;
import android.widget.ListView;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.rxdrone.bean.DateBean;
import com.github.mikephil.charting.charts.PieChart;
import com.ixdafen.rxdrone.bean.SwitchItem;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.activity.GenericActivity;
import com.ixdafen.rxdrone.ui.activity.MusicLibraryActivity;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.adapter.DateSectionAdapter;
import com.ixdafen.rxdrone.ui.fragment.browse.ContainerFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.FileBrowserFragment;
import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.VideoThumbnailManager;
import com.ixdafen.thumb.queue.ThumbListener;
import com.ixdafen.rxdrone.util.cache.FileListCache;

import org.syrelio.imageloader.core.ImageLoader;
import org.syrelio.imageloader.core.model.UriInfo;

import standin.DeviceHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The gallery: from the bottom bar's tab to the pages of photos, videos and device files. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    static final long DAY = 24 * 3600 * 1000L;
    static final long NOW = 1717000000000L;

    private MainActivity main;
    private DeviceHttpServer http;
    private CardDeviceFake device;

    @Before
    public void setUp() {
        // Robolectric keeps the public folders (DCIM) apart from the storage root; a phone has
        // them inside it, where the file provider's paths look.
        ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(null).toPath());
        MediaStoreFake.install();
        FileListCache.getInstance().setAllFileList(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (http != null) {
            http.stop();
        }
        if (device != null) {
            device.stop();
        }
        DeviceClientHolder.releaseClient();
        // Glide's caches would otherwise answer the next test's loads without a request
        com.bumptech.glide.Glide.tearDown();
    }

    /**
     * The device with two photos (two days) and a video on its card, its HTTP side on port 8080
     * (the app's fixed port) and its control link on a free port, connected as the app connects:
     * the link service listening, the client on the device's address.
     */
    private File connectDevice() throws Exception {
        File card = java.nio.file.Files.createTempDirectory("card").toFile();
        jpeg(new File(card, "DCIM/front/photo"), "IMG_0001.JPG").setLastModified(NOW);
        jpeg(new File(card, "DCIM/front/photo"), "IMG_0002.JPG").setLastModified(NOW - DAY);
        File video = new File(card, "DCIM/front/video/VID_0003.MP4");
        video.getParentFile().mkdirs();
        java.nio.file.Files.write(video.toPath(), new byte[100000]);
        video.setLastModified(NOW);
        jpeg(video.getParentFile(), "VID_0003.JPG");                 // its cover, kept beside it
        http = new DeviceHttpServer(card);
        http.start("127.0.0.1", 8080);
        device = new CardDeviceFake(card);
        Robolectric.buildService(CommunicationService.class).create();
        DeviceClientHolder.getClient().create("127.0.0.1", device.port());
        waitFor(() -> FileListCache.getInstance().getFiles().size() == 3);
        return card;
    }

    @Test
    public void deviceFilesAreListedFromTheCardThenDeletedAndTheCardFormatted() throws Exception {
        File card = connectDevice();
        assertTrue(new File(StoragePaths.rxDronePath, "dev_desc.txt").isFile());
        ContainerFragment gallery = openGallery();
        FileBrowserFragment files = page(gallery, 2);
        DateSectionAdapter adapter = days(files);
        waitFor(() -> adapter.getItemCount() == 2);
        assertEquals(3, shown(adapter));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pop_bottom_bar_format).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pop_bottom_bar_share).getVisibility());
        // the thumbnails come from the card over HTTP
        waitFor(() -> http.requests().contains("DCIM/front/photo/IMG_0002.JPG"));
        waitFor(() -> ((android.widget.ImageView) thumb(files, 1, 0).findViewById(R.id.cover_image)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);

        gallery.getView().findViewById(R.id.toolbar_action).performClick();
        View photo = thumb(files, 1, 0);
        photo.performClick();
        main.findViewById(R.id.pop_bottom_bar_delete).performClick();
        confirm();
        waitFor(() -> shown(adapter) == 2);
        assertFalse(new File(card, "DCIM/front/photo/IMG_0002.JPG").exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottombar).getVisibility());

        main.findViewById(R.id.pop_bottom_bar_format).performClick();
        confirm();
        waitFor(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContainerFragment));
        assertFalse(new File(card, "DCIM/front/photo/IMG_0001.JPG").exists());
        assertTrue(FileListCache.getInstance().getFiles().isEmpty());
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // moves the clock too, which background loopers' delayed messages wait for
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static File jpeg(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Scrolls the list to its end, then drags a finger up from its bottom edge. */
    static void pullUp(View view) {
        RecyclerView list = view.findViewById(R.id.dev_photo_view);
        list.scrollBy(0, 100000);
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * view.getHeight() / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    private ContainerFragment openGallery() {
        main.findViewById(R.id.tab_gallery).performClick();
        ShadowLooper.idleMainLooper();
        return (ContainerFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the page's tab in the indicator; the pager follows. */
    private static FileBrowserFragment page(ContainerFragment gallery, int index) {
        ViewGroup tabs = gallery.getView().findViewById(R.id.local_file_indicator);
        tabs.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(index, ((ViewPager) gallery.getView().findViewById(R.id.container_view_pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(index).isSelected());
        for (Fragment f : gallery.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("file_type") == index + 1) {
                return (FileBrowserFragment) f;
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static DateSectionAdapter days(FileBrowserFragment page) {
        return (DateSectionAdapter) ((RecyclerView) page.getView().findViewById(R.id.dev_photo_view)).getAdapter();
    }

    private static int shown(DateSectionAdapter adapter) {
        int n = 0;
        for (DateBean day : adapter.getDates()) {
            n += day.files.size();
        }
        return n;
    }

    @Test
    public void photosAreListedByDayLoadMoreAndDeleteInEditMode() throws Exception {
        File dir = new File(StoragePaths.cameraPath);
        for (int i = 0; i < 20; i++) {
            // 20 photos over 3 days: 10 today, 6 yesterday, 4 the day before
            long taken = NOW - (i < 10 ? 0 : i < 16 ? DAY : 2 * DAY) - i * 1000L;
            MediaStoreFake.add(jpeg(dir, "IMG_" + i + ".jpg"), taken, 0, false);
        }
        ContainerFragment gallery = openGallery();
        FileBrowserFragment photos = page(gallery, 0);
        DateSectionAdapter adapter = days(photos);
        waitFor(() -> adapter.getItemCount() > 0);
        assertEquals(18, shown(adapter));
        assertEquals(3, adapter.getItemCount());
        assertTrue(adapter.getDates().get(0).date.compareTo(adapter.getDates().get(1).date) > 0);

        pullUp(photos.getView().findViewById(R.id.refresh_photo_layout));
        assertEquals(20, shown(adapter));

        // edit mode: select two of today's photos and delete them
        View edit = gallery.getView().findViewById(R.id.toolbar_action);
        edit.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.bottombar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_mode_bar).getVisibility());
        thumb(photos, 0, 0).performClick();
        thumb(photos, 0, 1).performClick();
        List<DateBean> today = adapter.getDates();
        File first = new File(today.get(0).files.get(0).getPath());
        File second = new File(today.get(0).files.get(1).getPath());
        main.findViewById(R.id.pop_bottom_bar_delete).performClick();
        confirm();
        assertFalse(first.exists() || second.exists());
        assertEquals(18, shown(adapter));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottombar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.edit_mode_bar).getVisibility());

        // share one photo
        edit.performClick();
        thumb(photos, 0, 0).performClick();
        main.findViewById(R.id.pop_bottom_bar_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void videoOpensInThePlayerWithSeekVolumeAndBrightnessGestures() throws Exception {
        File video = new File(StoragePaths.cameraPath, "VID_1.mp4");
        video.getParentFile().mkdirs();
        java.nio.file.Files.write(video.toPath(), new byte[4096]);
        MediaStoreFake.add(video, NOW, 60000, true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(video.getPath())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        FileBrowserFragment videos = page(openGallery(), 1);
        waitFor(() -> days(videos).getItemCount() == 1);
        thumb(videos, 0, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(8, intent.getIntExtra("key_fragment_tag", 0));

        GenericActivity player = Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        View screen = player.getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout).getView();
        SeekBar seek = screen.findViewById(R.id.sb_seek_bar);
        assertEquals(60, seek.getMax());
        assertEquals("VID_1.mp4", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        int w = screen.getWidth();
        int h = screen.getHeight();
        assertEquals(0, seek.getProgress());
        drag(screen, w * 0.6f, h / 2f, w * 0.9f, h / 2f);           // right, to the right: seek on
        assertTrue(seek.getProgress() > 10);

        AudioManager audio = (AudioManager) main.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        drag(screen, w * 0.2f, h * 0.65f, w * 0.2f, h * 0.35f);       // left half, up: louder
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 2);

        drag(screen, w * 0.8f, h * 0.6f, w * 0.8f, h * 0.4f);       // right half, up: brighter
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0);
    }

    @Test
    public void photoViewerShowsLocalPhotosAndTheDevicesOverHttp() throws Exception {
        connectDevice();
        File dir = new File(StoragePaths.cameraPath);
        for (int i = 0; i < 3; i++) {
            MediaStoreFake.add(jpeg(dir, "IMG_" + i + ".jpg"), NOW - i * 1000L, 0, false);
        }
        ContainerFragment gallery = openGallery();
        FileBrowserFragment photos = page(gallery, 0);
        waitFor(() -> days(photos).getItemCount() == 1);
        thumb(photos, 0, 1).performClick();
        GenericActivity viewer = viewer(shadowOf(main).getNextStartedActivity());
        TextView counter = viewer.findViewById(R.id.photo_view_counter);
        assertEquals("2 / 3", counter.getText().toString());
        ViewPager pages = viewer.findViewById(R.id.photo_view_pager);
        pages.setCurrentItem(2);
        assertEquals("3 / 3", counter.getText().toString());
        assertEquals("IMG_2.jpg", ((TextView) viewer.findViewById(R.id.toolbar_title)).getText().toString());
        waitFor(() -> ((ImageView) pages.getChildAt(pages.getChildCount() - 1)).getDrawable() instanceof BitmapDrawable);

        FileBrowserFragment files = page(gallery, 2);
        waitFor(() -> days(files).getItemCount() == 2);
        thumb(files, 1, 0).performClick();
        GenericActivity devicePhoto = viewer(shadowOf(main).getNextStartedActivity());
        ViewPager devicePages = devicePhoto.findViewById(R.id.photo_view_pager);
        waitFor(() -> devicePages.getChildCount() > 0 && http.requests().stream().filter("DCIM/front/photo/IMG_0002.JPG"::equals).count() > 1);
        assertEquals("3 / 3", ((TextView) devicePhoto.findViewById(R.id.photo_view_counter)).getText().toString());
    }

    private static GenericActivity viewer(Intent intent) {
        assertEquals(7, intent.getIntExtra("key_fragment_tag", 0));
        return Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
    }

    @Test
    public void deviceVideoIsDownloadedIntoTheCameraFolderThenPlayed() throws Exception {
        connectDevice();
        FileBrowserFragment files = page(openGallery(), 2);
        waitFor(() -> days(files).getItemCount() == 2);
        // today's day group: the photo IMG_0001 and the video VID_0003
        DateBean today = days(files).getDates().get(0);
        int index = today.files.get(0).isVideo() ? 0 : 1;
        thumb(files, 0, index).performClick();
        File saved = new File(StoragePaths.cameraPath, "VID_0003.mp4");
        waitFor(() -> saved.length() == 100000 && main.getSupportFragmentManager().findFragmentByTag("DownloadDialog") == null);
        assertTrue(http.requests().contains("DCIM/front/video/VID_0003.MP4"));
        assertEquals(main.getString(R.string.download_complete_result), ShadowToast.getTextOfLatestToast());

        ShadowMediaMetadataRetriever.addMetadata(saved.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        thumb(files, 0, index).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(8, play.getIntExtra("key_fragment_tag", 0));
        assertEquals(saved.getAbsolutePath(), play.getBundleExtra("key_data").getString("path_list"));
    }

    @Test
    public void devicePhotoPageOpensPhotosAndSavesThemThroughTheImageLoader() throws Exception {
        connectDevice();
        GenericActivity screen = generic(6);
        RecyclerView list = screen.findViewById(R.id.dev_photo_view);
        DateSectionAdapter adapter = (DateSectionAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        View yesterday = grid(list, 1, 0);
        yesterday.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(7, view.getIntExtra("key_fragment_tag", 0));
        assertEquals(1, view.getBundleExtra("key_data").getInt("position"));

        screen.findViewById(R.id.toolbar_action).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dev_photo_bottom_bar).getVisibility());
        grid(list, 1, 0).performClick();
        screen.findViewById(R.id.pop_bottom_bar_download).performClick();
        File saved = new File(StoragePaths.cameraPath, "IMG_0002.JPG");
        waitFor(saved::isFile);
        // saved as the loader decoded it: the same picture, encoded anew
        assertEquals(64, ImageIO.read(saved).getWidth());
    }

    @Test
    public void storageScreenChartsTheStorageClearsTheImageCacheAndPicksAFolder() throws Exception {
        File card = connectDevice();
        BufferedImage noise = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < 640 * 480; i++) {
            noise.setRGB(i % 640, i / 640, random.nextInt());
        }
        ImageIO.write(noise, "jpg", new File(card, "DCIM/front/photo/IMG_0001.JPG"));
        UriInfo image = new UriInfo();
        image.setUrl("http://127.0.0.1:8080/DCIM/front/photo/IMG_0001.JPG");
        image.setKey("IMG_0001");
        ImageLoader.getInstance().loadImage(image, null);
        waitFor(() -> ImageLoader.getInstance().isDiskCached("IMG_0001"));

        GenericActivity screen = generic(18);
        PieChart chart = screen.findViewById(R.id.app_pie_chart);
        assertEquals(2, chart.getData().getDataSet().getEntries().size());
        ListView rows = screen.findViewById(R.id.app_storage_view);
        int clean = row(rows, screen.getString(R.string.clean_cache));
        assertFalse("0KB".equals(((SwitchItem<?>) rows.getAdapter().getItem(clean)).getValue()));
        rows.performItemClick(null, clean, 0);
        confirm(screen);
        assertEquals(0, ImageLoader.getInstance().diskCacheSize());
        assertEquals("0KB", ((SwitchItem<?>) rows.getAdapter().getItem(clean)).getValue());

        new File(ActivityCallback.STORAGE_ROOT, "FlightMedia").mkdirs();
        rows.performItemClick(null, row(rows, screen.getString(R.string.storage_path)), 0);
        ShadowLooper.idleMainLooper();
        android.app.Dialog browse = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("browse_file_dialog")).getDialog();
        ListView folders = browse.findViewById(R.id.dialog_file_list);
        for (int i = 0; i < folders.getCount(); i++) {
            if (folders.getItemAtPosition(i).toString().startsWith("FlightMedia")) {
                folders.performItemClick(null, i, 0);
            }
        }
        browse.findViewById(R.id.dialog_file_confirm_btn).performClick();
        assertEquals("FlightMedia", MainApplication.getInstance().getRootPathName());
    }

    private static int row(ListView rows, String title) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (title.equals(((SwitchItem<?>) rows.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** GenericActivity with a fragment tag, opened as the app opens it. */
    private GenericActivity generic(int tag) {
        Intent intent = new Intent(main, GenericActivity.class).putExtra("key_fragment_tag", tag);
        GenericActivity activity = Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The thumbnail at index in the day group at position day of a list of days. */
    static View grid(RecyclerView days, int day, int index) {
        days.scrollToPosition(day);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = days.findViewHolderForAdapterPosition(day).itemView.findViewById(R.id.item_album_image);
        return grid.findViewHolderForAdapterPosition(index).itemView;
    }

    @Test
    public void aSongIsLaidUnderAVideoFromItsMusicButton() throws Exception {
        File video = new File(StoragePaths.cameraPath, "VID_1.mp4");
        video.getParentFile().mkdirs();
        java.nio.file.Files.write(video.toPath(), new byte[2048]);
        MediaStoreFake.add(video, NOW, 3000, true);
        MediaFormat picture = MediaFormat.createVideoFormat("video/avc", 64, 48);
        picture.setLong(MediaFormat.KEY_DURATION, 3000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), picture, new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        File mp3 = new File(StoragePaths.musicPath, "song.mp3");
        java.nio.file.Files.write(mp3.toPath(), new byte[4096]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp3.getPath()),
                MediaFormat.createAudioFormat("audio/mpeg", 8000, 1), new byte[64000]);
        Song song = new Song();
        song.path = mp3.getPath();
        song.duration = 10;

        FileBrowserFragment videos = page(openGallery(), 1);
        waitFor(() -> days(videos).getItemCount() == 1);
        thumb(videos, 0, 0).findViewById(R.id.item_media_music_add).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MusicLibraryActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("data", song));
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);   // the merge starts 5 s on
        waitFor(() -> shown(days(videos)) == 2);
        File[] merged = new File(StoragePaths.cameraPath).listFiles((dir, name) -> name.startsWith("REC_"));
        assertEquals(1, merged.length);
        assertTrue(merged[0].length() > 0);
        assertEquals(main.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoThumbnailsOfDeviceVideosComeInTurnFromTheThumbnailSocket() throws Exception {
        connectDevice();
        FileInfo video = null;
        for (FileInfo f : FileListCache.getInstance().getFiles()) {
            video = f.isVideo() ? f : video;
        }
        List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        ThumbListener<FileInfo> listener = new ThumbListener<FileInfo>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onData(FileInfo info, byte[] jpeg) {
                android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                got.add(info.getPath() + " " + b.getWidth());
            }

            @Override
            public void onError(String msg) {
                got.add("error " + msg);
            }
        };
        VideoThumbnailManager thumbs = VideoThumbnailManager.getInstance();
        try {
            thumbs.requestCoverThumb(video, listener);
            thumbs.requestFrameThumb(video, listener);   // queued behind the cover
            waitFor(() -> got.size() == 2);
            assertEquals(java.util.Arrays.asList(video.getPath() + " 64", video.getPath() + " 64"), got);
        } finally {
            thumbs.destroy();
        }
    }

    /** One finger from (x0, y0) to (x1, y1) in one move. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The thumbnail at index in the day group at position day of a page's list. */
    static View thumb(FileBrowserFragment page, int day, int index) {
        RecyclerView days = page.getView().findViewById(R.id.dev_photo_view);
        days.scrollToPosition(day);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = days.findViewHolderForAdapterPosition(day).itemView.findViewById(R.id.item_album_image);
        grid.scrollToPosition(index);
        ShadowLooper.idleMainLooper();
        return grid.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Taps the confirm button of the dialog shown last. */
    void confirm() {
        confirm(main);
    }

    static void confirm(androidx.fragment.app.FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment) {
                dialog = (androidx.fragment.app.DialogFragment) f;
            }
        }
        dialog.getDialog().findViewById(R.id.tv_agree).performClick();
        ShadowLooper.idleMainLooper();
    }
}
