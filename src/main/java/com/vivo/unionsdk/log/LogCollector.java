/*
 * Collects log lines into a bounded in-memory queue, filtered by tag, and reports the queue
 * through StatReporter when a login, pay or common flow is flushed. A configure method loads the
 * tag lists for its flow from ConfigManager and refreshes the shared upload switch.
 * initUploadQueue must run before anything can be queued, because every offer is skipped while the
 * queue is null. recordLog then queues each line whose tag is in one of the lists, and the
 * matching flush clears the lists, uploads with a scene code and empties the queue. Uploads are
 * capped at five per 24-hour window, and the count is persisted between runs.
 */
package com.vivo.unionsdk.log;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.ConfigManager;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.stat.StatReporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class LogCollector {

    /**
     * The tag lists are static state shared by recordLog and by the configure and flush calls.
     * Copy-on-write lists keep contains calls valid while another thread clears or refills them.
     */
    private static final List<String> loginTags = new CopyOnWriteArrayList<>();
    private static final List<String> payTags = new CopyOnWriteArrayList<>();
    private static final List<String> commonTags = new CopyOnWriteArrayList<>();

    /**
     * Bounded queue sized by getLogLimit. It is null until initUploadQueue runs and is replaced
     * each time that method is called.
     */
    private static EventCache<String> uploadQueue = null;
    /**
     * Master switch for collection. While it is false, recordLog queues nothing, and the login and
     * common flushes neither upload nor clear the queue. Every configure and init call refreshes
     * it from config, and it is set to false when recordLog throws.
     */
    private static final AtomicBoolean uploadEnabled = new AtomicBoolean(true);

    /**
     * Upload window, loaded lazily from ConfigManager on the first upload and then kept in memory.
     * Its day field holds the window's start time in milliseconds.
     */
    private static UploadRecord currentStat;

    /**
     * Queue capacity comes from the config key logLimitNumber. A value such as "abc" makes
     * parseInt throw, so the method falls back to 200.
     */
    private static int getLogLimit(Context context) {
        try {
            String limit = ConfigManager.getInstance(context).getString("logLimitNumber", "200");
            return Integer.parseInt(limit);
        } catch (Throwable ignored) {
        }

        return 200;
    }

    /**
     * Upload is on only when the config value parses as true and the Helpers device check reports
     * false. Any exception leaves it off.
     */
    private static boolean isUploadEnabled(Context context) {
        try {
            String result = ConfigManager.getInstance(context).getString("logUploadSwitch", "true");
            boolean isOpen =Boolean.parseBoolean(result);
            return isOpen && !Helpers.isVivoMobile();
        } catch (Throwable ignored) {
        }

        return false;
    }

    private static void refreshSwitch(Context context) {
        uploadEnabled.set(isUploadEnabled(context));
    }

    /**
     * Replaces the common list with the comma-separated config value. split keeps surrounding
     * spaces, so "A, B" yields the tag " B", which only matches a tag spelled with that space.
     */
    private static void loadCommonTags(Context context) {
        commonTags.clear();
        commonTags.addAll(Arrays.asList(ConfigManager.getInstance(context).getString("commonLogTags", "UnionActivity,SdkInitManager,ClientLoader,CookieShareManager,WebManager,UnionManager,SdkToApkInvoker").split(",")));
    }

    /**
     * Login tags are loaded only while the switch is on. Common tags are loaded only when the list
     * is empty, so a config change reaches them only after a flush clears the list.
     */
    public static void configureLoginLog(Context context) {
        try {
            refreshSwitch(context);
            if (uploadEnabled.get()) {
                loginTags.clear();
                String tags = ConfigManager.getInstance(context).getString("loginLogTags", "WebManager,WebActivity,VivoAccountCallbackWrap");
                loginTags.addAll(Arrays.asList(tags.split(",")));

                if (commonTags.size() == 0) {
                    loadCommonTags(context);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void configureCommonLog(Context context) {
        try {
            refreshSwitch(context);
            if (uploadEnabled.get() && context != null) {
                if (commonTags.size() == 0) {
                    loadCommonTags(context);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void configurePayLog(Context context) {
        try {
            refreshSwitch(context);
            if (uploadEnabled.get() && context != null) {
                payTags.clear();
                String tags = ConfigManager.getInstance(context).getString("payLogTags", "WebManager,WebActivity,PayManager,VivoPayCallbackWrapper");
                payTags.addAll(Arrays.asList(tags.split(",")));

                if (commonTags.size() == 0) {
                    loadCommonTags(context);
                }
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Builds a fresh queue on each call, dropping whatever the previous queue held. The queue is
     * created even when the switch is off.
     */
    public static void initUploadQueue(Context context) {
        try {
            refreshSwitch(context);
            uploadQueue = new EventCache<>(getLogLimit(context));
            if (commonTags.size() == 0) {
                loadCommonTags(context);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses scene 2. Unlike the login and common flushes, it uploads and clears the queue without
     * checking the switch.
     */
    public static void flushPayLogs(boolean upload, Context context) {
        try {
            // Emptying the lists stops recordLog from queuing these tags until the matching
            // configure call reloads them.
            payTags.clear();
            commonTags.clear();
            if (upload) {
                scheduleUpload(context, 2);
            }

            if (uploadQueue != null) {
                uploadQueue.clear();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses scene 0. The queue is cleared only after an upload, so with upload false the collected
     * lines stay for a later flush.
     */
    public static void flushCommonLogs(boolean upload, Context context) {
        try {
            commonTags.clear();

            if (uploadEnabled.get() && upload) {
                scheduleUpload(context, 0);
                if (uploadQueue != null) {
                    uploadQueue.clear();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses scene 1. The queue is emptied whenever the switch is on, whether or not an upload ran.
     */
    public static void flushLoginLogs(boolean upload, Context context) {
        try {
            loginTags.clear();
            commonTags.clear();
            if (uploadEnabled.get()) {
                if (upload) {
                    scheduleUpload(context, 1);
                }

                if (uploadQueue != null) {
                    uploadQueue.clear();
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Queues a line whose tag is in the pay list. While the list is empty, either before
     * configurePayLog or after a pay flush, the line is dropped.
     */
    private static void offerPayLog(String tag, String log) {
        if (payTags.size() == 0) {
            return;
        }

        if (payTags.contains(tag) && uploadQueue != null) {
            uploadQueue.offer(log);
        }
    }

    /**
     * Sends the whole queue in one report and counts it against the cap. Trace: with stored day=T
     * and count=5, a call at T+23h returns without sending. A call at T+25h starts a new window at
     * count 0, sends, and saves count 1.
     */
    private static void uploadLogs(Context context, int logScene) {
        try {
            if (uploadQueue != null) {
                if (currentStat == null) {
                    String strUploadRecord = ConfigManager.getInstance(context).getUploadRecord();
                    currentStat = UploadRecord.fromJson(strUploadRecord);
                }

                // at most 5 uploads per day
                if (currentStat == null
                        || System.currentTimeMillis() - currentStat.day > TimeUnit.DAYS.toMillis(1)) {
                    // Starts a new window when no readable record exists or when more than 24
                    // hours have passed since the stored start.
                    currentStat = new UploadRecord();
                    currentStat.day = System.currentTimeMillis();
                    currentStat.count = 0;
                }

                if (currentStat != null && currentStat.count >= 5) {
                    return;
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("key", "439");
                map.put("logs_upload", uploadQueue.toString());
                map.put("log_scene", String.valueOf(logScene));
                StatReporter.report(map, context);

                if (currentStat != null) {
                    // The count is saved after each report, so the cap holds across process
                    // restarts.
                    currentStat.count++;
                    ConfigManager.getInstance(context).saveUploadRecord(UploadRecord.toJson(currentStat));
                }
            }
        } catch (Throwable ignored) {
            uploadQueue.clear();
        }
    }

    /**
     * Runs the upload synchronously on the caller's thread.
     */
    private static void scheduleUpload(Context context, int logScene) {
        uploadLogs(context, logScene);
    }

    private static void offerLoginLog(String tag, String log) {
        if (loginTags.size() == 0) {
            return;
        }

        if (loginTags.contains(tag) && uploadQueue != null) {
            uploadQueue.offer(log);
        }
    }

    /**
     * Tags in the common list go straight to the queue. Other tags pass through the login and pay
     * filters, so a tag found in both of those lists is queued twice, once per list.
     */
    public static void recordLog(String tag, String log) {
        try {
            if (uploadEnabled.get()) {
                if (!commonTags.contains(tag)) {
                    offerLoginLog(tag, log);
                    offerPayLog(tag, log);
                    return;
                }
                if (uploadQueue != null) {
                    uploadQueue.offer(log);
                }
            }
        } catch (Throwable ignored) {
            // A failure turns collection off until the next configure or init call refreshes the
            // switch.
            uploadEnabled.set(false);
        }
    }

    private static class UploadRecord {

        long day;
        int count;

        /**
         * Returns null for empty input or for JSON missing either field, which makes uploadLogs
         * start a new window.
         */
        static UploadRecord fromJson(String strRecord) {
            if (TextUtils.isEmpty(strRecord)) {
                return null;
            }

            try {
                UploadRecord record = new UploadRecord();
                JSONObject json = new JSONObject(strRecord);
                record.day = json.getLong("day");
                record.count = json.getInt("count");
                return record;
            } catch (Exception ignored) {
            }

            return null;
        }

        static String toJson(UploadRecord record) {
            if (record == null) {
                return null;
            }

            try {
                JSONObject json = new JSONObject();
                json.put("day", record.day);
                json.put("count", record.count);
                return json.toString();
            } catch (Exception ignored) {
            }

            return null;
        }
    }

}
