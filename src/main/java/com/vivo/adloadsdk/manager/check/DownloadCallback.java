package com.vivo.adloadsdk.manager.check;

import com.vivo.adloadsdk.manager.entity.PluginEntity;

/**
 * Progress and result of a plugin download. Error code 0: the file could not be fetched;
 * 1: the file does not match the md5 the server gave; 2: the file could not be installed.
 */
public interface DownloadCallback {
    void onProgressUpdate(int progress);

    void onDownloadComplete(PluginEntity pluginEntity);

    void onError(int errorCode, String errorMsg);

    void onDownloadStart(long downloadedBytes, long countLength);

    void onPaused();
}
