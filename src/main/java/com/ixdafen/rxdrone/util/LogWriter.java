/*
 * Runs logcat in a background thread started by start(), keeps only the lines whose pid field
 * matches the configured process, and appends them to rotating files in the folder. start() and
 * stop() share the process and thread fields. stop() destroys the logcat process, and that is what
 * unblocks the read loop in run(). A stream error is reported through fail() only while the thread
 * is still the current one. A stopped or failed writer can be started again.
 */
package com.ixdafen.rxdrone.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Copies the logcat lines of one process into files of a folder ("prefix_yyyyMMdd_HHmmss.log"),
 * starting a new file when one reaches the size limit and deleting the oldest beyond the count
 * limit. Built with Builder.
 */
public final class LogWriter {

    /**
     * Told when writing stops because of an error.
     */
    public interface Listener {
        void onError(String message);
    }

    private static final String TAG = "LogWriter";

    private final String directory;
    private final String filePrefix;
    private final long maxFileBytes;
    private final int maxFileCount;
    private final Listener listener;
    private final int pid;
    private volatile Process process;
    private volatile Thread thread;

    private LogWriter(Builder builder) {
        directory = builder.directory;
        filePrefix = builder.filePrefix;
        // Multiplying by 1024L keeps the product in long. The default of 1024 KB gives 1048576
        // bytes. A size of zero or less makes every kept line open a new file.
        maxFileBytes = builder.maxFileSizeKb * 1024L;
        // A count of zero or less is treated as 1, so at least the current file is kept.
        maxFileCount = Math.max(1, builder.maxFileCount);
        listener = builder.listener;
        pid = builder.pid;
    }

    public boolean isRunning() {
        Thread t = thread;
        // A thread that ended on its own, after an error or the end of logcat output, counts as
        // not running, so start() can run again.
        return t != null && t.isAlive();
    }

    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        thread = new Thread(this::run, "LogWriter");
        thread.start();
    }

    public synchronized void stop() {
        Process p = process;
        if (p != null) {
            // Destroying logcat closes its output, so a readLine() blocked in run() returns or
            // throws. The interrupt alone would not unblock that read.
            p.destroy();
        }
        Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
        // run() sees that it is no longer the current thread, so an IOException caused by this
        // stop is not reported as a failure.
        thread = null;
    }

    private void run() {
        File dir = new File(directory);
        if (!dir.exists() && !dir.mkdirs()) {
            fail("Cannot create " + directory);
            return;
        }
        Writer writer = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime"});
            process = p;
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Starting at the limit makes the first own line open a file.
            long written = maxFileBytes;
            String line;
            while (!Thread.currentThread().isInterrupted() && (line = reader.readLine()) != null) {
                if (!isOwnLine(line)) {
                    continue;
                }
                if (written >= maxFileBytes) {
                    if (writer != null) {
                        writer.close();
                    }
                    File file = newFile(dir);
                    writer = new FileWriter(file, true);
                    // If a file with the same second's name exists, it is appended to and its
                    // length counts toward the limit.
                    written = file.length();
                }
                writer.write(line);
                writer.write('\n');
                writer.flush();
                // Counts characters, not encoded bytes, plus one for the newline. A 99-character
                // line adds 100.
                written += line.length() + 1;
            }
        } catch (IOException e) {
            // Only a thread that stop() has not replaced reports the error.
            if (thread == Thread.currentThread()) {
                fail(e.getMessage());
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                    // already closing
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
    }

    /**
     * A threadtime line reads "date time pid tid level tag: message"; the third field is the pid.
     */
    private boolean isOwnLine(String line) {
        String[] fields = line.trim().split("\\s+", 4);
        // For "01-02 10:00:00.123 1234 1250 D Tag: msg", fields[2] is "1234". A header such as
        // "--------- beginning of main" gives "of main", which never matches.
        return fields.length > 2 && fields[2].equals(String.valueOf(pid));
    }

    private File newFile(File dir) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, filePrefix + "_" + stamp + ".log");
        // The new file is not created yet, so it is listed here only when a file with the same
        // second's name already exists.
        File[] old = dir.listFiles((d, name) -> name.startsWith(filePrefix + "_") && name.endsWith(".log"));
        if (old != null && old.length >= maxFileCount) {
            // The fixed-width stamp makes name order match time order, oldest first.
            Arrays.sort(old, (a, b) -> a.getName().compareTo(b.getName()));
            // Deletes length - maxFileCount + 1 files, which leaves room for the new one. With a
            // limit of 4 and 5 files, indexes 0 and 1 go, leaving 3 plus the new file.
            for (int i = 0; i <= old.length - maxFileCount; i++) {
                // Keeps an existing file that has the new file's name, since it is about to be
                // reused.
                if (!old[i].equals(file) && !old[i].delete()) {
                    Logger.debug(TAG, "Cannot delete " + old[i]);
                }
            }
        }
        return file;
    }

    private void fail(String message) {
        Logger.warning(TAG, "Log writing stopped: " + message);
        if (listener != null) {
            listener.onError(message);
        }
    }

    public static final class Builder {
        private String directory;
        private String filePrefix = "log";
        private int maxFileSizeKb = 1024;
        private int maxFileCount = 4;
        private Listener listener;
        /**
         * Defaults to the process running the app.
         */
        private int pid = android.os.Process.myPid();

        /**
         * The default folder is "logs" in the app's internal files.
         */
        public Builder(Context context) {
            directory = new File(context.getFilesDir(), "logs").getPath();
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setFilePrefix(String filePrefix) {
            this.filePrefix = filePrefix;
            return this;
        }

        /**
         * Size limit of one file in KB.
         */
        public Builder setMaxFileSize(int kilobytes) {
            this.maxFileSizeKb = kilobytes;
            return this;
        }

        public Builder setMaxFileCount(int count) {
            this.maxFileCount = count;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPid(int pid) {
            this.pid = pid;
            return this;
        }

        public LogWriter build() {
            return new LogWriter(this);
        }
    }
}
