/*
 * Upgrade check answer: whether to update, the new version name and code, download link and file
 * MD5.
 */
package com.vivo.unionsdk.plugin.version.upgrade.model;

import com.vivo.unionsdk.net.DataResult;

/**
 * The upgrade check's answer.
 */
public class UpgradeEntity extends DataResult {
    public boolean needUpdate;
    public String versionName;
    public int version;
    public String downloadUrl;
    public String fileMd5;
}
