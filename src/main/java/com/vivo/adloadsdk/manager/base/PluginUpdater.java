/*
 * Checks for and installs plugin updates. startUpdateTask wraps each request in an UpdateTask and
 * queues it on a two-thread pool. The task asks UpdateChecker for the newest plugin and validates
 * the answer with PluginChecker. It then either refreshes the push and download details of the
 * matching installed entry in the PluginManager singleton, or downloads the plugin and registers
 * it there. downloadAndInstall is a separate path that runs on the caller's thread: it fetches the
 * plugin info, downloads the apk, installs it and reports to UpdateCallback.
 */
package com.vivo.adloadsdk.manager.base;

import android.content.Context;

import com.vivo.adloadsdk.Logger;
import com.vivo.adloadsdk.loader.PluginLoadCallback;
import com.vivo.adloadsdk.manager.PluginChecker;
import com.vivo.adloadsdk.manager.PluginDownloader;
import com.vivo.adloadsdk.manager.PluginManager;
import com.vivo.adloadsdk.manager.check.CheckCallback;
import com.vivo.adloadsdk.manager.check.DownloadCallback;
import com.vivo.adloadsdk.manager.entity.PluginEntity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginUpdater {
    /**
     * A fixed pool of two threads, so at most two update tasks run at once and later ones wait in
     * the pool's queue.
     */
    private ExecutorService executor;

    public PluginUpdater(UpdateChecker updateChecker) {
        this.executor = Executors.newFixedThreadPool(2);
    }

    /**
     * Works synchronously: the file returned by downloadApk is checked and installed before this
     * method returns.
     */
    public final void downloadAndInstall(Context context, UpdateCallback resultCallback, PluginLoadCallback pluginCallback, String pluginSv) {
        PluginDownloader pluginDownloader = new PluginDownloader(pluginSv);
        PluginEntity pluginEntity = pluginDownloader.fetchPluginInfo(context, pluginCallback);
        // When fetchPluginInfo gives null, nothing is downloaded, but resultCallback is still
        // called with a null entity and true.
        if (pluginEntity != null) {
            File file = pluginDownloader.downloadApk(context, pluginEntity, null);
            // A null or missing file ends the method here, before resultCallback, so the caller
            // receives no result in that case.
            if (file == null || !file.exists()) {
                Logger.debug("Downloader", "download faild");
                return;
            } else {
                // 下载成功
                PluginManager.installPlugin(file, pluginEntity, context, true, true, null);
            }
        }
        if (resultCallback != null) {
            resultCallback.onResult(pluginEntity, true);
        }
    }

    /**
     * Uses the application context so the queued task does not hold an Activity after it finishes;
     * a negative pluginSv makes the task do nothing.
     */
    public void startUpdateTask(Context context, UpdateCallback resultCallback, int pluginSv, UpdateChecker updateChecker) {
        UpdateTask updateTask = new UpdateTask(context.getApplicationContext(), pluginSv, resultCallback, updateChecker);
        if (executor != null) {
            executor.submit(updateTask);
        }
    }

    /**
     * 内置任务类，封装插件更新的主要流程
     */
    static class UpdateTask implements Runnable {
        private UpdateChecker updateChecker;
        private Context context;

        private int pluginSv;
        private UpdateCallback resultCallback;
        private boolean forceUpdate = false;

        /**
         * Each task builds its own PluginChecker on the same UpdateChecker that supplies the
         * update info.
         */
        private PluginChecker pluginChecker;

        public UpdateTask(Context context, int pluginSv, UpdateCallback resultCallback, UpdateChecker updateChecker) {
            this.context = context.getApplicationContext();
            this.pluginSv = pluginSv;
            this.resultCallback = resultCallback;
            this.updateChecker = updateChecker;

            // init PluginChecker
            pluginChecker = new PluginChecker(updateChecker);

        }

        @Override
        public void run() {
            if (pluginSv >= 0) {
                checkAndUpdate(pluginSv);
            }
        }

        private void checkAndUpdate(int pluginSv) {
            // Without an UpdateChecker there is nothing to ask for update info, so the task ends
            // without calling either callback.
            if (updateChecker == null) {
                return;
            }
            updateChecker.checkUpdate(pluginSv, new CheckCallback() {
                @Override
                public void onSuccess(PluginEntity pluginEntity) {
                    try {
                        PluginEntity plugin = null;
                        if (pluginEntity != null) {
                            // checkPlugin returns null to reject the server entry; plugin then
                            // stays null and that null is what onUpdateFinished receives.
                            plugin = pluginChecker.checkPlugin(context, pluginEntity);
                            if (plugin != null) {
                                // The registered entry is looked up under the checked plugin's
                                // pluginSv, so only an entry with that same version number counts
                                // as the old plugin.
                                final PluginEntity oldPlugin = PluginManager.getInstance().getPluginMap().get(plugin.pluginSv);
                                if (oldPlugin != null && oldPlugin.status == PluginManager.STATUS_INSTALLED) {
                                    // 已有插件状态为2时，只更新其推送与下载信息
                                    oldPlugin.setPushId(pluginEntity.pushId);
                                    // The copied values come from the server's pluginEntity, not
                                    // from the plugin that checkPlugin returned.
                                    oldPlugin.setPushType(pluginEntity.pushType);
                                    oldPlugin.setMd5(pluginEntity.md5);
                                    oldPlugin.setUrl(pluginEntity.url);

                                    PluginManager.getInstance().updatePlugin(oldPlugin, true);
                                } else {
                                    // 版本更新,下载，进行插件替换
                                    pluginChecker.downloadPlugin(context, plugin, new DownloadCallback() {
                                        @Override
                                        public void onProgressUpdate(int progress) {
                                        }

                                        @Override
                                        public void onDownloadComplete(PluginEntity pluginEntity) {
                                            try {
                                                // Exceptions from registering the downloaded plugin
                                                // are logged here so they do not propagate out of
                                                // this callback.
                                                PluginManager.getInstance().addPlugin(pluginEntity);
                                            } catch (Throwable e) {
                                                Logger.error("BaseUpdateTask", "onDownloadComplete error", e);
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            // 错误码为1时移除原有插件
                                            if (errorCode == 1) {
                                                // oldPlugin is the final value captured above, so it
                                                // is null here when no entry existed for the
                                                // version.
                                                PluginManager.getInstance().removePlugin(oldPlugin);
                                            }
                                        }

                                        @Override
                                        public void onDownloadStart(long downloadedBytes, long countLength) {
                                        }

                                        @Override
                                        public void onPaused() {
                                        }
                                    });
                                }
                            }
                        }
                        // Reports the checked plugin, or null when the server sent none or
                        // checkPlugin rejected it; an exception thrown earlier in the try block
                        // skips this call.
                        updateChecker.onUpdateFinished(plugin);
                    } catch (Throwable e) {
                        Logger.error("BaseUpdateTask", "checkAndUpdate error", e);
                    }
                }

                @Override
                public void onFailure(String msg, int reasonCode) {
                    try {
                        // forceUpdate is never set in this class, so failures always report false.
                        if (resultCallback != null) {
                            // In this task resultCallback is called only on check failure; the
                            // success path reports solely through onUpdateFinished.
                            resultCallback.onResult(null, forceUpdate);
                        }
                        updateChecker.onUpdateFinished(null);
                    } catch (Throwable e) {
                        Logger.error("BaseUpdateTask", "checkAndUpdate error", e);
                    }
                }
            });
        }

    }
}
