/*
 * Downloads a plugin package from the URL in an UpgradeEntity, saves it under the app's files
 * directory and installs it once it passes checks. downloadPlugin starts the request and, when the
 * stream loads, copies the bytes to a file named after the version name. verifyAndInstall then
 * reads the package's API_VERSION meta-data, compares the file's MD5 with the entity's and hands
 * the file to PluginInstaller. Each outcome is reported through StabilityReporter with a status (0
 * success, 1 failure) and an error code. After any verify or install error, the plugin info for
 * that version is passed to PluginInstaller.uninstall.
 */
package com.vivo.unionsdk.upgrade.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.unionsdk.dynamic.stability.StabilityReporter;
import com.vivo.unionsdk.plugin.version.InstalledPluginInfo;
import com.vivo.unionsdk.plugin.version.upgrade.model.UpgradeEntity;
import com.vivo.unionsdk.net.HttpClient;
import com.vivo.unionsdk.net.HttpError;
import com.vivo.unionsdk.net.StreamLoadListener;
import com.vivo.unionsdk.plugin.core.install.PluginInstaller;
import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;
import java.io.InputStream;

public class PluginDownloader {

    /**
     * Returns 0 on success, or one of these codes: -1 missing context or entity, 3 unreadable
     * package, 2 no usable API_VERSION, 4 missing or mismatched MD5, 5 install failed. The checks
     * run in that order, so a file that is both unreadable and mismatched reports 3.
     */
    private static int verifyAndInstall(Context context, String filePath, UpgradeEntity entity) {
        if (context == null || entity == null) {
            LOG.d("DownloadRequest", "handleVersion, context or entity is null");
            return -1;
        }

        int targetApiVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_META_DATA);
            if (packageInfo == null) {
                LOG.d("DownloadRequest", "handleVersion, PackageInfo is null");
                return 3;
            }
            // A package with no meta-data makes this line throw. The catch leaves targetApiVersion
            // at 0, so the result is 2.
            Bundle metaData = packageInfo.applicationInfo.metaData;
            Object apiVersionObject = metaData.get("API_VERSION");
            if (apiVersionObject != null) {
                targetApiVersion = Helpers.stringToInt(apiVersionObject.toString(), 0);
            }
        } catch (Exception e) {
            LOG.e("DownloadRequest", "handleVersion", e);
        }

        // Any API_VERSION that converts to 0 is treated the same as a missing one.
        if (targetApiVersion == 0) {
            LOG.e("DownloadRequest", "handle version, parse api version error");
            return 2;
        }

        File file = new File(filePath);
        String fileMd5 = FileUtils.digest(file, "MD5");
        // The comparison ignores case. An empty value on either side also gives code 4.
        if (TextUtils.isEmpty(entity.fileMd5)
                || TextUtils.isEmpty(fileMd5)
                || !entity.fileMd5.equalsIgnoreCase(fileMd5)) {
            LOG.e("DownloadRequest", "handleVersion, file not match union plugin!");
            return 4;
        }

        InstalledPluginInfo installed = new InstalledPluginInfo();
        installed.state = -1;
        // The SHA-256 of the verified file is stored alongside the server's version data and the
        // API version read from the package.
        installed.sha256 = FileUtils.digest(file, "SHA-256");
        installed.versionName = entity.versionName;
        installed.version = entity.version;
        installed.apiVersion = targetApiVersion;
        installed.filePath = filePath;
        boolean installResult = PluginInstaller.install(context, installed);
        LOG.d("DownloadRequest", "handleVersion, download ok, install package result = " + installResult);
        return !installResult ? 5 : 0;
    }

    public static void downloadPlugin(Context context, UpgradeEntity entity) {
        if (entity == null) {
            LOG.d("DownloadRequest", "request, download failed, entity is nul");
            return;
        }

        LOG.d("DownloadRequest", "download version " + entity.versionName);
        // The listener runs when the stream arrives. Download failures are only logged and are not
        // sent to StabilityReporter.
        HttpClient.request(entity.downloadUrl, HttpClient.METHOD_GET, null, new StreamLoadListener() {
            @Override
            public void onStreamLoaded(InputStream is) {
                InstalledPluginInfo info = new InstalledPluginInfo();
                int version = info.version = entity.version;
                info.versionName = entity.versionName;
                info.state = -1;
                String versionStr = String.valueOf(version);
                StabilityReporter.reportDownloadStart(context, String.valueOf(info.version));
                // The path depends only on the version name, so downloading the same version again
                // writes to the same file.
                String filePath = context.getFilesDir().getAbsolutePath() + "/vivounionsdk_update/download/ver_" + entity.versionName;
                boolean copyResult = FileUtils.copyToFile(is, new File(filePath), false);
                if (copyResult) {
                    int errorCode = verifyAndInstall(context, filePath, entity);
                    if (errorCode != 0) {
                        LOG.e("DownloadRequest", "request, plugin error!");
                        try {
                            // The info passed here carries only the entity's version, version name
                            // and state -1.
                            PluginInstaller.uninstall(context, info);
                        } catch (Exception e) {
                            LOG.e("DownloadRequest", "request, plugin error, remove!");
                        }
                        StabilityReporter.reportInstallResult(context, 1, errorCode, versionStr);
                    } else {
                        LOG.d("DownloadRequest", "request, plugin install success!");
                        StabilityReporter.reportInstallResult(context, 0, errorCode, versionStr);
                    }
                } else {
                    // Copy failure uses error code 1, which verifyAndInstall never returns, so it
                    // stays distinct from the verify codes.
                    StabilityReporter.reportInstallResult(context, 1, 1, versionStr);
                    LOG.e("DownloadRequest", "request, copy failed!");
                }
            }

            @Override
            public void onDataLoadFailed(HttpError error) {
                LOG.e("DownloadRequest", "request, download error!");
            }
        }, null);
    }
}
