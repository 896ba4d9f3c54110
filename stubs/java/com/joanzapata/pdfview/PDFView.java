/* Stand-in for joanzapata android-pdfview 1.x's PDFView (a PDF viewer): copies the asset to a cache
 * file, opens it with android.graphics.pdf.PdfRenderer and shows one page at a time, fitted to the
 * view; a swipe turns the page. Pages are 1-based. No zoom and no minimap. */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the library's PDFView, a SurfaceView that decodes pages with its bundled native code and
 * lets the page follow a drag, this view renders each whole page with the platform PdfRenderer and
 * changes page only on a fling, jumping straight to the next or previous page.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";

    private final GestureDetector gestures;
    private Configurator config;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private int currentPage;
    /** The current page rendered at the view's size, or null when it must be rendered again. */
    private Bitmap pageBitmap;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (config == null || !config.swipe || e1 == null) {
                    return false;
                }
                float delta = config.vertical ? e2.getY() - e1.getY() : e2.getX() - e1.getX();
                jumpTo(currentPage + (delta < 0 ? 1 : -1));
                return true;
            }
        });
    }

    /** Starts a configuration for a file of the app's assets; load() opens it. */
    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /** Shows page (1-based) if it exists and tells the page-change listener. */
    public void jumpTo(int page) {
        if (renderer == null || page < 1 || page > renderer.getPageCount() || page == currentPage) {
            return;
        }
        currentPage = page;
        pageBitmap = null;
        invalidate();
        if (config.pageChangeListener != null) {
            config.pageChangeListener.onPageChanged(page, renderer.getPageCount());
        }
    }

    /** Copies and opens the asset on a worker thread, then shows the default page. */
    private void load(final Configurator configuration) {
        close();
        config = configuration;
        final Context context = getContext();
        new Thread(() -> {
            try {
                File file = new File(new File(context.getCacheDir(), "pdfview"), configuration.assetName);
                file.getParentFile().mkdirs();
                try (InputStream in = context.getAssets().open(configuration.assetName);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                final ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                final PdfRenderer opened = new PdfRenderer(fd);
                post(() -> opened(configuration, fd, opened));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "cannot open " + configuration.assetName, e);
            }
        }, "PDFView-load").start();
    }

    private void opened(Configurator configuration, ParcelFileDescriptor fd, PdfRenderer opened) {
        if (configuration != config) {
            // A newer load() replaced this one.
            opened.close();
            closeQuietly(fd);
            return;
        }
        descriptor = fd;
        renderer = opened;
        currentPage = 0;
        if (config.loadListener != null) {
            config.loadListener.loadComplete(renderer.getPageCount());
        }
        jumpTo(Math.max(1, Math.min(config.defaultPage, renderer.getPageCount())));
    }

    private void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            closeQuietly(descriptor);
            descriptor = null;
        }
        pageBitmap = null;
    }

    private static void closeQuietly(ParcelFileDescriptor fd) {
        try {
            fd.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pageBitmap = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        close();
        config = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null || currentPage < 1 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (pageBitmap == null) {
            try (PdfRenderer.Page page = renderer.openPage(currentPage - 1)) {
                float scale = Math.min((float) getWidth() / page.getWidth(), (float) getHeight() / page.getHeight());
                pageBitmap = Bitmap.createBitmap(Math.max(1, Math.round(page.getWidth() * scale)),
                        Math.max(1, Math.round(page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
                pageBitmap.eraseColor(Color.WHITE);
                page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
        }
        float left = (getWidth() - pageBitmap.getWidth()) / 2f;
        float top = (getHeight() - pageBitmap.getHeight()) / 2f;
        canvas.drawBitmap(pageBitmap, left, top, null);
        if (config.drawListener != null) {
            canvas.save();
            canvas.translate(left, top);
            config.drawListener.onLayerDrawn(canvas, pageBitmap.getWidth(), pageBitmap.getHeight(), currentPage);
            canvas.restore();
        }
    }

    /** Settings of one load, chained from fromAsset. */
    public class Configurator {

        private final String assetName;
        private int defaultPage = 1;
        private OnPageChangeListener pageChangeListener;
        private OnLoadCompleteListener loadListener;
        private OnDrawListener drawListener;
        private boolean vertical;
        private boolean swipe = true;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        /** 1-based page shown first. */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadListener = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            drawListener = listener;
            return this;
        }

        /** Has no effect: the stand-in draws no minimap. */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        /** Pages turn by vertical instead of horizontal swipes. */
        public Configurator swipeVertical(boolean vertical) {
            this.vertical = vertical;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
