/*
 * Installs a plugin file by copying it from info.filePath into the plugin folder under a
 * version-based name. After the copy, it deletes the source, saves the updated record through
 * PluginManager and removes the previous version's file. uninstall deletes a version's downloaded
 * file and installed file, and clears the record if that version is the installed one.
 */
package com.vivo.unionsdk.plugin.core.install;

import android.content.Context;

import com.vivo.unionsdk.plugin.version.InstalledPluginInfo;
import com.vivo.unionsdk.plugin.version.PluginManager;
import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Moves a checked plugin file into the plugin folder and records it as the installed plugin.
 */
public class PluginInstaller {

    private static final String TAG = "PluginInstaller";

    /**
     * Example: version 3 maps to filesDir/vivounionsdk_plugin/plugin_3.apk, so one version always
     * gets the same path.
     */
    static File pluginFile(Context context, int version) {
        return new File(context.getFilesDir(), "vivounionsdk_plugin/plugin_" + version + ".apk");
    }

    public static boolean install(Context context, InstalledPluginInfo info) {
        File source = new File(info.filePath);
        File target = pluginFile(context, info.version);
        boolean copied;
        try (InputStream in = new FileInputStream(source)) {
            copied = FileUtils.copyToFile(in, target, false);
        } catch (Exception e) {
            LOG.e(TAG, "install", e);
            copied = false;
        }
        // When the copy fails, the source file and the saved record are left untouched.
        if (!copied) {
            return false;
        }
        // The source is deleted only after the copy succeeded.
        source.delete();
        // The old record must be read before setInstalledInfo overwrites it, or its file could not
        // be found for deletion.
        InstalledPluginInfo old = PluginManager.getInstance(context).getInstalledInfo();
        info.filePath = target.getAbsolutePath();
        info.state = 1;
        PluginManager.getInstance(context).setInstalledInfo(info);
        // With the same version, the old path equals the target just written, so deleting it would
        // remove the new install.
        if (old != null && old.version != info.version && old.filePath != null) {
            new File(old.filePath).delete();
        }
        return true;
    }

    /**
     * Removes the files of that version (downloaded and installed); its record too when it is the
     * installed one.
     */
    public static void uninstall(Context context, InstalledPluginInfo info) {
        // The download file is named by versionName, while the installed file is named by the int
        // version.
        new File(context.getFilesDir(),
                "vivounionsdk_update/download/ver_" + info.versionName).delete();
        pluginFile(context, info.version).delete();
        InstalledPluginInfo installed = PluginManager.getInstance(context).getInstalledInfo();
        if (installed != null && installed.version == info.version) {
            PluginManager.getInstance(context).setInstalledInfo(null);
        }
    }
}
