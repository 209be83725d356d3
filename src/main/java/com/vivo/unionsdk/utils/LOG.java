package com.vivo.unionsdk.utils;

import android.util.Log;

import com.vivo.unionsdk.log.LogCollector;
import com.vivo.unionsdk.log.LogFileWriter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logcat output under the caller's tag. Each line is also offered to LogCollector (which keeps the
 * lines of the tags it collects) and to LogFileWriter (which writes them once started; it is
 * started when the "VivoUnion" tag is loggable at VERBOSE).
 */
public class LOG {

    /**
     * SimpleDateFormat is not thread-safe, so every use locks on it.
     */
    public static final SimpleDateFormat sDateFormat =
            new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    private static final String FILE_LOG_TAG = "VivoUnion";

    static {
        if (Log.isLoggable(FILE_LOG_TAG, Log.VERBOSE)) {
            LogFileWriter.start();
        }
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        // Each level writes in this order: logcat, then the collector with the formatted line,
        // then the file writer with the raw parts.
        Log.d(tag, msg, tr);
        LogCollector.recordLog(tag, formatLog("D", tag, msg, tr));
        LogFileWriter.logDebug(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
        LogCollector.recordLog(tag, formatLog("I", tag, msg, tr));
        LogFileWriter.logInfo(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
        LogCollector.recordLog(tag, formatLog("W", tag, msg, tr));
        LogFileWriter.logWarning(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        LogCollector.recordLog(tag, formatLog("E", tag, msg, tr));
        LogFileWriter.logError(tag, msg, tr);
    }

    /**
     * One line: time, level, tag and message, then the stack trace when there is one.
     */
    public static String formatLog(String level, String tag, String message, Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        synchronized (sDateFormat) {
            sb.append(sDateFormat.format(new Date()));
        }
        // The line reads "yyyyMMdd_HHmmss D/Tag: message" followed by a newline.
        sb.append(' ').append(level).append('/').append(tag).append(": ").append(message).append('\n');
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            sb.append(sw).append('\n');
        }
        return sb.toString();
    }
}
