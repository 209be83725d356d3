/*
 * Sends plugin lifecycle events, such as load and download results, through the PluginInterface
 * returned by PluginManager, either right away or after buffering. cachePendingReport keeps event
 * maps keyed by event name until flushPendingReports sends them and empties the buffer;
 * AdInitHelper calls the flush after a successful init. Each send builds a new interface object
 * through createPluginInterface. Exceptions during sending are swallowed so reporting never breaks
 * its caller.
 */
package com.galbetec;

import android.app.Application;

import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.manager.entity.PluginEntity;
import com.vivo.mobilead.bridge.PluginInterface;
import com.galbetec.plugin.AdInitHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件上报工具类.
 */
public class PluginReporter {
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile PluginReporter instance = null;
    /**
     * Keyed by event name, so caching a second map under the same name replaces the first; the
     * HashMap has no synchronization.
     */
    private HashMap<String, HashMap<String, String>> pendingReports = new HashMap<>();

    protected PluginReporter() {
    }

    public static PluginReporter getInstance() {
        if (instance == null) {
            synchronized (PluginReporter.class) {
                if (instance == null)
                    instance = new PluginReporter();
            }
        }
        return instance;
    }


    /**
     * 刷新缓存的 消息。
     * 逐条上报缓存的消息后清除缓存，以免 重复上报。
     *
     * @param ad 广告 Application
     */
    public void flushPendingReports(Application ad) {
        try {
            // An empty buffer skips creating the interface object.
            if (!pendingReports.isEmpty()) {
                PluginInterface pluginInterface = (PluginInterface) PluginManager.createPluginInterface(ad);
                for (String eventName : pendingReports.keySet()) {
                    // With a null interface no event is sent, yet the clear below still runs, so
                    // the buffered events are discarded.
                    if (pluginInterface != null) {
                        pluginInterface.reportPlugin(eventName, pendingReports.get(eventName));
                    }
                }
                // Reached only if the loop finishes; an exception from reportPlugin skips the
                // clear, and every entry is sent again on the next flush.
                pendingReports.clear();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 上报 插件事件。 绕开缓存。
     *
     * @param ad        广告 Application
     * @param eventName 事件名称
     * @param map       数据（Key，Value）
     */
    public void reportPluginEvent(Application ad, String eventName, HashMap<String, String> map) {
        try {
            PluginInterface pluginInterface = (PluginInterface) PluginManager.createPluginInterface(ad);
            if (pluginInterface != null) {
                pluginInterface.reportPlugin(eventName, map);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 用缓存 ApplicationContext 上报数据.
     *
     * @param map 数据（Key，Value）
     */
    public void reportEventWithDefaultApp(Map<String, String> map) {
        try {
            // The Application is set by AdInitHelper.init3; before that it is null and the event
            // is dropped.
            Application ad = AdInitHelper.getInstance().getApplication();
            if (ad != null) {
                PluginInterface pluginInterface = (PluginInterface) PluginManager.createPluginInterface(ad);
                if (pluginInterface != null) {
                    // Single-argument form with no event name; callers put the event id inside the
                    // map.
                    pluginInterface.reportPlugin(map);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 缓存上报数据. 之后由 {@link #flushPendingReports(Application)} 上报.
     *
     * @param eventName 事件
     * @param map       数据（Key，Value）
     */
    public void cachePendingReport(String eventName, HashMap<String, String> map) {
        // Replaces any map already cached under this event name.
        pendingReports.put(eventName, map);
    }

    /**
     * 上报插件加载结果.
     *
     * @param ad          广告 application
     * @param errorReason 错误原因
     * @param startTime   开始时间戳
     * @param loadResult  加载结果，1 成功，-1 失败
     * @param isReport    是否直接上报
     */
    public void reportPluginLoad(Application ad, String errorReason, long startTime, int loadResult, boolean isReport) {
        HashMap<String, String> params = new HashMap<>();
        PluginEntity pluginEntity = LightApp.getInstance().getReadyPlugin();
        params.put("pluginSv", String.valueOf(pluginEntity.pluginSv));
        params.put("pluginSvN", String.valueOf(pluginEntity.pluginName));
        params.put("pluginApiVersion", String.valueOf(pluginEntity.pluginApiVersion));
        // A reason is added only for the failure value -1; a success (1) carries none.
        if (loadResult == -1) {
            params.put("reason", errorReason);
        }
        // Elapsed time since the start. Example: start 1000 and now 1350 give "350".
        params.put("loadTime", String.valueOf(System.currentTimeMillis() - startTime));
        params.put("pluginLoadStatus", String.valueOf(loadResult));
        params.put("strategyId", String.valueOf(pluginEntity.pushId));
        // Sent now when isReport is true; otherwise buffered as event "244" until the next flush.
        if (isReport) {
            PluginReporter.getInstance().reportPluginEvent(ad, "244", params);
        } else {
            PluginReporter.getInstance().cachePendingReport("244", params);
        }
    }

    /**
     * 上报插件下载结果.
     *
     * @param dlPluginSv         下载 插件 版本号
     * @param dlPluginSvN        下载 插件 版本名称
     * @param dlPluginApiVersion 下载 插件 API 版本号
     * @param dlResult           下载结果，0 表示失败
     * @param dlReason           下载失败原因
     * @param strategyId         更新策略 id
     * @param breakpointDl       是否为断点续传（false或true，true代表断点续传）
     */
    public void reportPluginDownload(String dlPluginSv, String dlPluginSvN, String dlPluginApiVersion, int dlResult, String dlReason,
                                     String strategyId, boolean breakpointDl) {
        Map<String, String> params = new HashMap<>();
        params.put("dlPluginSv", dlPluginSv);
        params.put("dlPluginSvN", dlPluginSvN);
        params.put("dlPluginApiVersion", dlPluginApiVersion);
        // The event id rides in the map under cfrom because reportEventWithDefaultApp takes no
        // event name.
        params.put("cfrom", "242");
        params.put("pluginDlStatus", String.valueOf(dlResult));
        // A reason is included only when the download result is 0.
        if (dlResult == 0) {
            params.put("reason", dlReason);
        }
        // String.valueOf on a null String yields the text "null" rather than a null value.
        params.put("strategyId", String.valueOf(strategyId));
        // The boolean is encoded as "1" for resumed downloads and "0" otherwise.
        params.put("isBreakpointDl", breakpointDl ? "1" : "0");
        PluginReporter.getInstance().reportEventWithDefaultApp(params);
    }
}
