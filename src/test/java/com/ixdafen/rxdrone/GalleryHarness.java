package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.rxdrone.bean.DateBean;
import com.ixdafen.rxdrone.bean.SwitchItem;
import com.ixdafen.rxdrone.ui.activity.GenericActivity;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.adapter.DateSectionAdapter;
import com.ixdafen.rxdrone.ui.fragment.browse.ContainerFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.FileBrowserFragment;
import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.VideoThumbnailManager;
import com.ixdafen.rxdrone.util.cache.FileListCache;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.DroneStandIn;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * What the gallery tests share: the app started on MainActivity with a media store, a device
 * (card folder, HTTP side, control link) to connect, and the taps and waits of a user.
 */
abstract class GalleryHarness {

    static final long DAY = 24 * 3600 * 1000L;
    static final long NOW = 1717000000000L;

    ActivityController<MainActivity> controller;
    MainActivity main;
    DroneStandIn drone;
    DroneStandIn.DeviceHttpServer http;

    @Before
    public void setUp() {
        MediaStoreFake.install();
        FileListCache.getInstance().setAllFileList(null);
        VideoThumbnailManager.getInstance().destroy();   // one an earlier test's app left running
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        if (drone != null) {
            drone.stop();
        }
        DeviceClientHolder.releaseClient();
        VideoThumbnailManager.getInstance().destroy();   // as the app's end does
        // Glide's caches would otherwise answer the next test's loads without a request
        com.bumptech.glide.Glide.tearDown();
    }

    /**
     * The stand-in drone with two photos (two days) and a video on its card, its control link
     * on a free port, connected as the app connects: the link service listening, the client on
     * the device's address.
     */
    File connectDevice() throws Exception {
        return connectDevice(0);
    }

    /** The same with more photos on the card, named after the others: two days back, the last two three. */
    File connectDevice(int morePhotos) throws Exception {
        drone = DroneStandIn.start("127.0.0.1", 0, 0);
        drone.setLog(null);
        http = drone.http();
        File card = http.root();
        jpeg(new File(card, "DCIM/front/photo"), "IMG_0001.JPG").setLastModified(NOW);
        jpeg(new File(card, "DCIM/front/photo"), "IMG_0002.JPG").setLastModified(NOW - DAY);
        File video = new File(card, "DCIM/front/video/VID_0003.MP4");
        video.getParentFile().mkdirs();
        DroneStandIn.writeClip(video, 6000, 100000);                 // a 6 s clip
        video.setLastModified(NOW);
        jpeg(video.getParentFile(), "VID_0003.JPG");                 // its cover, kept beside it
        for (int i = 0; i < morePhotos; i++) {
            jpeg(new File(card, "DCIM/front/photo"), "IMG_01" + (10 + i) + ".JPG")
                    .setLastModified(NOW - (i < morePhotos - 2 ? 2 : 3) * DAY);
        }
        Robolectric.buildService(CommunicationService.class).create();
        DeviceClientHolder.getClient().create("127.0.0.1", drone.tcpPort());
        waitFor(() -> FileListCache.getInstance().getFiles().size() == 3 + morePhotos);
        return card;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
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

    ContainerFragment openGallery() {
        main.findViewById(R.id.tab_gallery).performClick();
        ShadowLooper.idleMainLooper();
        return (ContainerFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the page's tab in the indicator; the pager follows. */
    static FileBrowserFragment page(ContainerFragment gallery, int index) {
        ViewGroup tabs = gallery.getView().findViewById(R.id.local_file_indicator);
        tabs.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(index, ((ViewPager) gallery.getView().findViewById(R.id.container_view_pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(index).isSelected());
        // the transition colours the shown page's title yellow, the others white
        assertEquals(gallery.getResources().getColor(R.color.yellow),
                ((android.widget.TextView) tabs.getChildAt(index)).getCurrentTextColor());
        assertEquals(gallery.getResources().getColor(R.color.text_white),
                ((android.widget.TextView) tabs.getChildAt((index + 1) % 3)).getCurrentTextColor());
        for (Fragment f : gallery.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("file_type") == index + 1) {
                return (FileBrowserFragment) f;
            }
        }
        throw new AssertionError("no page " + index);
    }

    static DateSectionAdapter days(FileBrowserFragment page) {
        return (DateSectionAdapter) ((RecyclerView) page.getView().findViewById(R.id.dev_photo_view)).getAdapter();
    }

    static int shown(DateSectionAdapter adapter) {
        int n = 0;
        for (DateBean day : adapter.getDates()) {
            n += day.files.size();
        }
        return n;
    }

    static GenericActivity viewer(Intent intent) {
        assertEquals(7, intent.getIntExtra("key_fragment_tag", 0));
        return Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
    }

    static int row(ListView rows, String title) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (title.equals(((SwitchItem<?>) rows.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** GenericActivity with a fragment tag, opened as the app opens it. */
    GenericActivity generic(int tag) {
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
