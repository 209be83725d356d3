package com.vivo.unionsdk.plugin.version;

/**
 * A plugin file on the device: its version, the API version it declares, its file and digest.
 * state is -1 until installed, 1 when installed.
 */
public class InstalledPluginInfo {
    /**
     * The number in the file name, as in plugin_<version>.apk.
     */
    public int version;
    public String versionName;
    public int apiVersion;
    public String filePath;
    public String sha256;
    public int state;
}
