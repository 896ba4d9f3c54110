/*
 * Static helpers for files and media. They delete and move files and directory trees, read and
 * write records as JSON with Gson, write text lines, add or remove MediaStore rows, start media
 * scans and share a file through a chooser. The writers share one pattern: create the parent
 * directory with a single-level mkdir, create the file, open it in append mode unless z is true,
 * write, close. Write errors are printed rather than thrown. moveDirectory is built from moveFile
 * and deleteRecursive, and shareFile hands media types to resolveUriByType.
 */
package com.ixdafen.rxdrone.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.FlightRecord;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileIoUtils {
    /**
     * Separator line that writeObjectToFile writes after each pretty-printed entry when z2 is
     * true.
     */
    static String divider = "----------------------------------------";

    /**
     * Deletes depth-first: children go before the parent because File.delete fails on a non-empty
     * directory. The result reflects only the top-level delete, and a child left behind makes that
     * delete return false.
     */
    public static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // A null array from listFiles (I/O error) and an empty one both skip straight to
            // deleting the node itself.
            if (!(files == null || files.length <= 0)) {
                for (File file2 : files) {
                    deleteRecursive(file2);
                }
            }
        }
        return file.delete();
    }

    /**
     * Moves a file into directory str2 under its own name, e.g. ("/a/x.log", "/b") gives
     * "/b/x.log". Missing parents of str2 are created. Returns false for a missing source, a
     * directory source or an uncreatable target; otherwise returns whatever renameTo reports.
     */
    public static boolean moveFile(String str, String str2) {
        File file = new File(str);
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        File file2 = new File(str2);
        if (file2.exists() || file2.mkdirs()) {
            return file.renameTo(new File(str2 + File.separator + file.getName()));
        }
        return false;
    }

    /**
     * Parses each line on its own as one FlightRecord, matching the one-object-per-line output of
     * writeJsonLines. Any exception, such as a missing file or a malformed line, ends reading and
     * returns the records parsed before it.
     */
    public static List<FlightRecord> readJsonLines(String str, String str2) {
        List<FlightRecord> arrayList = new ArrayList<>();
        Gson gson = new Gson();
        // try-with-resources closes the reader on both the normal return and the exception path.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(str + File.separator + str2))) {
            String readFirstLine2 = "";
            while (true) {
                String readFirstLine = bufferedReader.readLine();
                if (readFirstLine == null) {
                    return arrayList;
                }
                readFirstLine2 = (readFirstLine2 + readFirstLine);
                arrayList.add(gson.fromJson(readFirstLine, FlightRecord.class));
            }
        } catch (Exception e) {
        }
        return arrayList;
    }

    public static boolean deleteFile(String str) {
        // This check runs before anything else, so a SecurityException it raises reaches the
        // caller uncaught.
        new SecurityManager().checkDelete(str);
        File file = new File(str);
        // Directories and missing paths give false. For a regular file the result is true even
        // when delete() itself fails.
        if (!file.isFile()) {
            return false;
        }
        file.delete();
        return true;
    }

    /**
     * Null or missing paths do nothing, and a plain file is deleted. An empty directory is removed
     * itself, but a non-empty one only has its contents removed, so the directory stays.
     */
    public static void clearDirectory(File file) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles == null || listFiles.length == 0) {
                    file.delete();
                    return;
                }
                for (File deleteRecursive : listFiles) {
                    deleteRecursive(deleteRecursive);
                }
            }
        }
    }

    /**
     * Makes str2 the new home of str's contents (not a parent of str), recursing into
     * subdirectories. The source tree is removed only after every entry moved. At the first failed
     * entry it returns false, leaving earlier entries at the destination and the rest in the
     * source.
     */
    public static boolean moveDirectory(String str, String str2) {
        File file = new File(str);
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        File file2 = new File(str2);
        if (file2.exists() || file2.mkdirs()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                boolean z = false;
                for (File file3 : listFiles) {
                    if (file3.isFile()) {
                        z = moveFile(file3.getAbsolutePath(), file2.getAbsolutePath());
                    } else if (file3.isDirectory()) {
                        // The child target keeps the subdirectory name, so "/src/a/b.txt" moved to
                        // "/dst" ends up at "/dst/a/b.txt".
                        z = moveDirectory(file3.getAbsolutePath(), file2.getAbsolutePath() + File.separator + file3.getName());
                    }
                    if (!z) {
                        return false;
                    }
                }
            }
            // After the loop the source holds only emptied subdirectories, so this mostly removes
            // empty folders. Its result becomes the overall result.
            return deleteRecursive(file);
        }
        return false;
    }

    public static <T> String toPrettyJson(T t) {
        return new GsonBuilder().setPrettyPrinting().setLenient().serializeNulls().excludeFieldsWithoutExposeAnnotation().create().toJson(t);
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority is fixed here, whereas shareFile builds it from the package name. Both
            // give the same string only when the package is com.ixdafen.rxdrone.
            return FileProvider.getUriForFile(context, "com.ixdafen.rxdrone.fileProvider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Asks the resolver for the MIME type of uri and, for video, image or audio, swaps in the
     * MediaStore Uri that LanguageUtil looks up for file. A null or empty uri, an unknown type or
     * any other type returns the input unchanged. contains() means "image/png" matches as well as
     * "image/jpeg".
     */
    public static Uri resolveUriByType(Context context, Uri uri, File file) {
        ContentResolver contentResolver = context.getContentResolver();
        if (!(uri == null || TextUtils.isEmpty(uri.toString()))) {
            String type = contentResolver.getType(uri);
            if (!TextUtils.isEmpty(type)) {
                if (type.contains("video/")) {
                    uri = LanguageUtil.getVideoContentUri(context, file);
                } else if (type.contains("image/")) {
                    uri = LanguageUtil.getImageContentUri(context, file);
                } else if (type.contains("audio/")) {
                    uri = LanguageUtil.getAudioContentUri(context, file);
                }
            }
        }
        return uri;
    }

    // z: overwrite instead of append; z2: pretty-printed JSON followed by a divider line
    public static <T> void writeObjectToFile(String str, String str2, T t, boolean z, boolean z2) {
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            String str3 = str + File.separator + str2;
            File file = new File(str);
            // mkdir creates only the last path component, so a missing grandparent fails here.
            // IllegalAccessError is an Error, not an Exception, so the catch below skips it and it
            // reaches the caller after the finally block runs.
            if (!file.exists() && !file.mkdir()) {
                throw new IllegalAccessError("Create " + str + " failure.");
            }
            File file2 = new File(str3);
            if (!file2.exists()) {
                try {
                    // A failed createNewFile is ignored; the FileOutputStream below then creates
                    // the file or throws, and that is printed.
                    file2.createNewFile();
                } catch (IOException e3) {
                }
            }
            // The append flag is the inverse of z: false appends, true truncates first.
            fileOutputStream = new FileOutputStream(file2, !z);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            if (z2) {
                // Pretty mode writes the JSON, a newline, the divider and a newline. Compact mode
                // writes one line per object.
                bufferedWriter.write(toPrettyJson(t) + "\n" + divider + "\n");
            } else {
                bufferedWriter.write(toJson2(t) + "\n");
            }
            bufferedWriter.flush();
            // Closing the BufferedWriter also closes the wrapped writer and stream. The finally
            // block is there for exceptions thrown before this line.
            bufferedWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
        }
    }

    // Writes one compact JSON object per line; z: overwrite instead of append
    public static void writeJsonLines(String str, String str2, List<FlightRecord> list, boolean z) {
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            String str3 = str + File.separator + str2;
            File file = new File(str);
            if (!file.exists() && !file.mkdir()) {
                throw new IllegalAccessError("Create " + str + " failure.");
            }
            File file2 = new File(str3);
            if (!file2.exists()) {
                try {
                    file2.createNewFile();
                } catch (IOException e3) {
                }
            }
            // As in writeObjectToFile, z true truncates. An empty list then leaves an empty file,
            // while z false leaves the file as it was.
            fileOutputStream = new FileOutputStream(file2, !z);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            for (int i = 0; i < list.size(); i++) {
                // One compact @Expose-only object per line, the layout readJsonLines parses line
                // by line.
                bufferedWriter.write(toJson2(list.get(i)) + "\n");
            }
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
        }
    }

    /**
     * Compact output from Gson's defaults, so null fields are left out, unlike toPrettyJson.
     */
    public static <T> String toJson2(T t) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(t);
    }

    // z: overwrite instead of append
    public static void writeLine(String str, String str2, String str3, boolean z) {
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            String str4 = str + File.separator + str2;
            File file = new File(str);
            if (!file.exists() && !file.mkdir()) {
                throw new IllegalAccessError("Create " + str + " failure.");
            }
            File file2 = new File(str4);
            if (!file2.exists()) {
                try {
                    file2.createNewFile();
                } catch (IOException e3) {
                }
            }
            fileOutputStream = new FileOutputStream(file2, !z);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            // Lines end in CRLF, unlike the JSON writers, which use a bare newline.
            bufferedWriter.write(str3 + "\r\n");
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
        }
    }

    // z: overwrite instead of append
    public static void appendLine(File file, String str, boolean z) {
        // Unlike the other writers, this one does not create parent directories. With a missing
        // parent, createNewFile fails silently and the stream constructor throws, which is
        // printed.
        FileOutputStream fileOutputStream = null;
        try {
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                }
            }
            fileOutputStream = new FileOutputStream(file, !z);
            // getBytes() uses the platform default charset, and there is no buffering, since the
            // whole line goes out in one write.
            fileOutputStream.write((str + "\r\n").getBytes());
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    // z: the file is a video, otherwise a JPEG image
    public static void insertMediaStore(File file, Context context, boolean z) {
        // Column names are given as raw strings. The file's absolute path goes into _data, and the
        // size is read at call time, so the file must be fully written first.
        ContentValues contentValues = new ContentValues();
        long currentTimeMillis = System.currentTimeMillis();
        contentValues.put("title", file.getName());
        contentValues.put("_display_name", file.getName());
        contentValues.put("date_modified", Long.valueOf(currentTimeMillis));
        contentValues.put("date_added", Long.valueOf(currentTimeMillis));
        contentValues.put("_data", file.getAbsolutePath());
        contentValues.put("_size", Long.valueOf(file.length()));
        // An image is always recorded as JPEG and a video as MP4, whatever the file extension.
        if (!z) {
            contentValues.put("description", file.getName());
            contentValues.put("mime_type", "image/jpeg");
            context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            return;
        }
        contentValues.put("description", file.getName());
        contentValues.put("mime_type", "video/mp4");
        StringBuilder sb = new StringBuilder();
        sb.append("notificationGallery");
        sb.append("getAbsolutePath : ").append(file.getAbsolutePath());
        sb = new StringBuilder();
        sb.append("notificationGallery");
        sb.append(" length: ").append(file.length());
        sb = new StringBuilder();
        sb.append("notificationGallery");
        sb.append(" getName: ").append(file.getName());
        context.getApplicationContext().getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Same row as the video branch of insertMediaStore, plus a duration column taken from j
     * unchanged.
     */
    public static void insertVideoToMediaStore(File file, Context context, long j) {
        ContentValues contentValues = new ContentValues();
        long currentTimeMillis = System.currentTimeMillis();
        contentValues.put("title", file.getName());
        contentValues.put("_display_name", file.getName());
        contentValues.put("date_modified", Long.valueOf(currentTimeMillis));
        contentValues.put("date_added", Long.valueOf(currentTimeMillis));
        contentValues.put("_data", file.getAbsolutePath());
        contentValues.put("_size", Long.valueOf(file.length()));
        contentValues.put("description", file.getName());
        contentValues.put("duration", Long.valueOf(j));
        contentValues.put("mime_type", "video/mp4");
        context.getApplicationContext().getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    public static void scanMediaFile(final Context context, File file, final String str) {
        // From API 19 the scanner indexes the file with the given MIME type. When it finishes, a
        // scan-file broadcast carries the resulting Uri, which the scanner reports as null if the
        // scan failed.
        if (Build.VERSION.SDK_INT >= 19) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{str}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    mediaScanIntent.setType(str);
                    mediaScanIntent.setData(uri);
                    context.sendBroadcast(mediaScanIntent);
                }
            });
        } else {
            String relDir = file.getParent();
            File relFile = new File(relDir);
            // Below API 19 two broadcasts go out: media-mounted for the parent directory, then
            // scan-file for the file itself.
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(relFile.getAbsoluteFile()));
            intent.setDataAndType(intent.getData(), str);
            context.sendBroadcast(intent);

            Intent scanImageIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileUri = getFileUri(context, file);
            scanImageIntent.setData(fileUri);
            scanImageIntent.setDataAndType(fileUri, str);
            context.sendBroadcast(scanImageIntent);
        }
    }

    // Returns the number of deleted rows, -1 without resolver or uri, -2 when access is denied
    public static int deleteMediaUri(Activity activity, Uri uri, boolean z) {
        // Other runtime exceptions from delete propagate; only SecurityException maps to -2.
        ContentResolver contentResolver = activity.getContentResolver();
        if (contentResolver == null) {
            return -1;
        }
        if (uri == null) {
            return -1;
        }
        try {
            return contentResolver.delete(uri, null, null);
        } catch (SecurityException e) {
            return -2;
        }
    }

    public static void requestDeleteMedia(Activity activity, List<Uri> list) {
        ContentResolver contentResolver = activity.getContentResolver();
        if (contentResolver == null) {
            return;
        }
        // Only on API 30+ with a non-empty list. The system shows a confirmation, and the outcome
        // arrives in the activity's onActivityResult under request code 116. Otherwise nothing
        // happens.
        if (list != null && list.size() >= 1 && Build.VERSION.SDK_INT >= 30) {
            PendingIntent createDeleteRequest = MediaStore.createDeleteRequest(contentResolver, list);
            try {
                // A SendIntentException is only printed, so the caller gets no result callback in
                // that case.
                activity.startIntentSenderForResult(createDeleteRequest.getIntentSender(), 116, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    // z: remove from the video table, otherwise from the image table
    public static int deleteMediaByPath(Context context, String str, boolean z) {
        int i = -1;
        try {
            if (z) {
                String str2 = "_data like ?";
                // LIKE with str + "%" removes every row whose path starts with str. For example,
                // "/DCIM/a.mp4" also matches "/DCIM/a.mp4.bak", and a directory path clears
                // everything under it. "_" and "%" inside str act as wildcards too.
                i = context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, str2, new String[]{str + "%"});
                // The exact-path delete usually finds nothing left after the prefix delete, and
                // its count is discarded.
                context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{str});
            } else {
                String str3 = "_data like ?";
                i = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, str3, new String[]{str + "%"});
                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{str});
            }
        } catch (Exception e) {
        }
        // Holds the prefix delete's count, or -1 if any exception was raised, including one from
        // the first delete.
        return i;
    }

    public static void shareFile(File file, String str, Context context) {
        Intent intent = new Intent("android.intent.action.SEND");
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, so the intent can be started from a non-activity
        // context.
        intent.setFlags(268435456);
        intent.addCategory("android.intent.category.DEFAULT");
        // 3 combines the read and write URI-permission grants, so the receiving app can open the
        // content Uri.
        intent.addFlags(3);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= 24) {
            String packageName = context.getPackageName();
            Context applicationContext = context.getApplicationContext();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(packageName).append(".fileProvider");
            // The authority is the package name plus ".fileProvider". Media types are then
            // replaced with MediaStore Uris by resolveUriByType, while other types keep the
            // FileProvider Uri.
            fileUri = resolveUriByType(applicationContext, FileProvider.getUriForFile(context, stringBuilder.toString(), file), file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        intent.setType(str);
        intent.putExtra("android.intent.extra.STREAM", fileUri);
        // The chooser title comes from a string resource loaded through the application instance,
        // not the passed context.
        context.startActivity(Intent.createChooser(intent, MainApplication.getInstance().getString(R.string.tab_share)));
    }
}
