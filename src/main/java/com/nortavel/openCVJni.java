/*
 * Loads the native opencvjni library on first use of the class and exposes static native entry
 * points for stitching, detection, stabilization and other routines. The Java helpers prepare the
 * detector: initFiles copies six raw resources into StoragePaths.detePath on a background thread,
 * and initDetector later hands that directory to DeteFaceAndPlamInit once it holds more than five
 * entries, recording success in the shared initialized flag. initStab configures the stabilizer by
 * calling stabInit and then stabAInit.
 */
package com.nortavel;

import android.content.Context;
import android.text.TextUtils;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class openCVJni {
    static {
        // If the library cannot be loaded, loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialize.
        System.loadLibrary("opencvjni");
    }

    /**
     * ImageStitcher passes a Mat to receive the result and zeros for fx and fy, and treats a
     * return of 0 as success.
     */
    public native static int stitchImageStart(long matAddrRgba,
                                              int cylindricalProjection, int type, int bundleAdjustment,
                                              float fx, float fy);

    public native static int addImage(long matAddrRgba,float f);

    public native static void stitchImageRelease();

    /**
     * Set only after DeteFaceAndPlamInit returns without throwing; while it is false, each
     * initDetector call tries again.
     */
    public static boolean initialized = false;

    /**
     * Returns at once; the copies and the Debug.txt check run on a new thread, so callers cannot
     * tell when the files are in place.
     */
    public static void initFiles(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info("openCVJni", "initFile");
                copyRawResource(context, R.raw._face2, "face.prototxt");
                copyRawResource(context, R.raw._face1, "face.caffemodel");
                copyRawResource(context, R.raw._haarcascade_frontalface, "haarcascade_frontalface.xml");

                copyRawResource(context, R.raw._palm, "palm.xml");
                copyRawResource(context, R.raw._vandhandobjs, "vandhandobjs.caffemodel");
                copyRawResource(context, R.raw._vandhandobjs2, "vandhandobjs.prototxt");

                String file = StoragePaths.recordPath + File.separator + "Debug.txt";
                File tttt = new File(file);
                if (tttt.exists()) {
                    FileInputStream fis = null;
                    int i = 0;
                    try {
                        fis = new FileInputStream(tttt);
                        // available() serves as the file size here; if opening fails, i stays 0
                        // and nothing is written.
                        i = fis.available();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null)
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                    if (i > 800000) {
                        FileIoUtils.writeLine(StoragePaths.recordPath, "Debug.txt", "大飞鲨", true);
                    }
                }
            }
        }).start();

    }

    public static void initDetector() {
        if (!initialized) {
            File file = new File(StoragePaths.detePath);
            int n = 0;
            if (file.exists()) {
                // Entries are counted, not matched by name; the six files initFiles copies give n
                // = 6, which passes n > 5.
                n = file.listFiles().length;
            }
            if (n > 5) {
                try {
                    DeteFaceAndPlamInit(StoragePaths.detePath);
                    initialized = true;
                } catch (Exception ex) {
                }
            }
        }
    }

    public native static void DeteFaceAndPlamInit(String sdCardDir);

    public native static void SetModel(int model);

    public native static void SetInixy(int x, int y);

    public native static String DeteFaceAndPlam(long detaddr);

    public native static boolean stabInit(int mCnt, double mMinOutRatio,
                                          double mMaxOutRatio, int mOutCntForReserve,
                                          boolean mDfmOn, boolean mWarpOnlyPts);

    public native static boolean stabAInit(double mLowPassRatio, double mLowPassCoef,
                                           boolean mMedianFlt);

    public native static boolean stabResize(boolean b1);

    public native static boolean stabImage(long addr1, long mask, long addr2);

    public native static void biZhangInit(double dx, double dy, double a11, double a22, boolean contain);

    public native static int biZhangStabMat(long addr);

    public native static void biZhangStabRelease();

    public native static void keyExpansionDefault();

    public native static byte[] invCipher(byte keyArray[]);

    // Sets up the native stabilizer with fixed parameters and the given mode
    public static void initStab(int mode) {
        // mode becomes mOutCntForReserve, and both boolean results are ignored.
        openCVJni.stabInit(8, 0.05, 50,
                mode, true, false);
        openCVJni.stabAInit(0.001, 2.0, true);
    }

    /**
     * Copies a raw resource into detePath under name unless that file already exists; the
     * directory must already exist, since nothing here creates it.
     */
    public static void copyRawResource(Context context, int resourceId, String name) {
        final String recordPath = StoragePaths.detePath;
        if (TextUtils.isEmpty(recordPath)) {
            Logger.debug("FILEUTIL", "Record dir is null");
            return;
        }
        File recordDir = new File(recordPath);
        if (recordDir.exists()) {
            // The stream is opened before the existence check, so the finally block closes it on
            // every path.
            InputStream is = context.getResources().openRawResource(resourceId);
            File file = new File(StoragePaths.detePath + File.separator + name);
            File tmp = new File(file.getPath() + ".tmp");
            FileOutputStream os = null;
            try {
                if (!file.exists()) {
                    // Writing to name.tmp and renaming afterwards keeps a half-written copy from
                    // appearing under the final name; if the rename fails, the temp file is
                    // deleted and a later call tries again.
                    os = new FileOutputStream(tmp);
                    byte[] buffer = new byte[is.available()];
                    int length = -1;
                    while ((length = is.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                    os.flush();
                    os.close();
                    // Clearing os marks a finished write, so the finally block deletes the temp
                    // file only when writing stopped partway.
                    os = null;
                    if (!tmp.renameTo(file)) {
                        tmp.delete();
                    }
                    is.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    tmp.delete();
                }
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes straight to filePath with no temp file; if the file exists it returns without closing
     * ins, so the caller still owns the stream in that case.
     */
    public static void copyStream(String filePath, InputStream ins) {
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            if (file.exists()) {
                return;
            }
            fos = new FileOutputStream(file);

            // The buffer is at least 8192 bytes: if available() reports 3000, 8192 bytes are
            // allocated.
            byte[] buffer = new byte[Math.max(ins.available(), 8192)];
            int length = -1;
            while ((length = ins.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            fos.close();
            ins.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here only if the output file was opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
