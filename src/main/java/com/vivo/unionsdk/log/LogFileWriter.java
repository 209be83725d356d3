/*
 * Writes formatted log lines to a text file under the public Downloads directory. All writes run
 * in post order on a single background HandlerThread. start must be called first: it starts the
 * thread, creates the Handler and picks a file name from the current time. Before that, postLog's
 * call on the null handler throws and the line is dropped without notice. writeLog opens the file
 * in append mode once and reuses the stream, writes a device and app header when the file did not
 * exist yet, and flushes after every line.
 */
package com.vivo.unionsdk.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.unionsdk.stat.AscribeParamsProvider;
import com.vivo.unionsdk.dynamic.client.internal.ClientContextProvider;
import com.vivo.unionsdk.dynamic.client.internal.HostEnvironment;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>
 * 写日志到文件中 */
public class LogFileWriter {

    /**
     * File name chosen by start. While it is empty, writeLog writes nothing.
     */
    private static final AtomicReference<String> currentFileName = new AtomicReference<>();
    private static final HandlerThread logThread = new HandlerThread("V_UnionLogThread");
    private static Handler logHandler = null;
    /**
     * Opened lazily on the log thread and not closed anywhere here, so it stays open for all later
     * writes.
     */
    private static FileOutputStream fileStream = null;
    private static BufferedWriter fileWriter = null;

    public static void logError(final String tag, final String message, final Throwable throwable) {
        postLog("E", tag, message, throwable);
    }

    public static void logInfo(final String tag, final String message, final Throwable throwable) {
        postLog("I", tag, message, throwable);
    }

    public static void logWarning(final String tag, final String message, final Throwable throwable) {
        postLog("W", tag, message, throwable);
    }

    /**
     * Repeated calls reuse the running thread and handler but set a new file name.
     */
    public static void start() {
        try {
            if (!logThread.isAlive()) {
                logThread.start();
            }

            if (logHandler == null) {
                logHandler = new Handler(logThread.getLooper());
            }

            currentFileName.set("log_vivounion_" + LOG.sDateFormat.format(System.currentTimeMillis()) + ".txt");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Any failure is swallowed, whether the handler is missing or the write fails, so logging
     * never throws into the caller.
     */
    private static void postLog(final String level, final String tag, final String message, final Throwable throwable) {
        try {
            logHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeLog(level, tag, message, throwable);
                    } catch (Throwable t) {
                    }
                }
            });
        } catch (Throwable t) {
        }
    }

    private static void writeLog(String level, String tag, String message, Throwable throwable) {
        if (!TextUtils.isEmpty(currentFileName.get())) {
            String dirStr = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File dir = new File(dirStr, "vivounion");
            // mkdirs' result is not checked. If the directory cannot be made, the FileOutputStream
            // constructor below throws and the catch prints the trace.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                File file = new File(dir, currentFileName.get());
                // Checked before the stream is opened, because opening in append mode creates the
                // file and would hide that it is new.
                boolean existed = file.exists();
                if (fileStream == null || fileWriter == null) {
                    fileStream = new FileOutputStream(file, true);
                    fileWriter = new BufferedWriter(new OutputStreamWriter(fileStream));
                }

                if (!existed) {
                    Context context = ClientContextProvider.getContext();
                    if (context != null) {
                        try {
                            writeHeader(context, fileWriter);
                            // writeHeader ends without a newline, so this line separates the
                            // header from the first entry.
                            fileWriter.write("\n");
                        } catch (Throwable t) {
                        }
                    }
                }

                String logContent = LOG.formatLog(level, tag, message, throwable);
                fileWriter.write(logContent);
                // Flushing each entry keeps the file current even though the writer stays open.
                fileWriter.flush();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static void logDebug(String tag, String message, Throwable throwable) {
        postLog("D", tag, message, throwable);
    }

    /**
     * Writes the header for a new file. The userId line holds the value returned by getVaid.
     */
    private static void writeHeader(Context context, BufferedWriter writer) throws IOException {
        String vaid = AscribeParamsProvider.getInstance(context).getVaid();
        String model = Device.getProductName();

        writer.write("manufacturer: " + Build.MANUFACTURER + "\n");
        writer.write("productName: " + model + "\n");
        writer.write("packageName: " + context.getPackageName() + "\n");
        writer.write("gameVersionCode: " + Helpers.getAppVersionCode(context, context.getPackageName()) + "\n");
        writer.write("gameVersionName: " + Helpers.getAppVersionName(context, context.getPackageName()) + "\n");
        writer.write("userId: " + vaid + "\n");
        writer.write("hostVersion: " + HostEnvironment.getInstance().getHostVersion() + "\n");
        writer.write("currentVersion: 4.9.2.0\n");
        writer.write("currentTime: " + LOG.sDateFormat.format(new Date()));
    }
}
