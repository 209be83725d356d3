package com.vivo.adloadsdk.file;

import android.content.Context;

import com.vivo.adloadsdk.manager.entity.PluginEntity;

import java.io.File;

/**
 * Where installed plugin files live: one folder per plugin version in the app's private plugin
 * directory, the file named after the apk in the download url.
 */
public class PluginFileUtils {
    public static String getPluginFilePath(Context context, PluginEntity pluginEntity) {
        // Example: pluginSv 5 with apk name "/a" gives app_adplugins/5/a.apk. An empty name gives
        // app_adplugins/5.apk.
        File dir = context.getDir("adplugins", Context.MODE_PRIVATE);
        // getApkName starts with the url's last "/", so it names a file in the version folder;
        // without a name the version itself names the file.
        return new File(dir, String.valueOf(pluginEntity.pluginSv)).getPath() + pluginEntity.getApkName() + ".apk";
    }
}
