package com.vivo.unionsdk.open;

import android.text.TextUtils;

import java.util.Map;

/**
 * Init options of the game. appType: 0 single-player, 1 online with account, 2 online with the
 * game's own account. The options travel as a string map between the init layers.
 */
public class VivoConfigInfo {

    /**
     * Defaults: online with account, privacy not passed, self check on.
     */
    private int appType = 1;
    private boolean passPrivacy;
    private boolean selfCheck = true;
    private InitCallback initCallback;

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public boolean isPassPrivacy() {
        return passPrivacy;
    }

    public void setPassPrivacy(boolean passPrivacy) {
        this.passPrivacy = passPrivacy;
    }

    public boolean isSelfCheck() {
        return selfCheck;
    }

    public void setSelfCheck(boolean selfCheck) {
        this.selfCheck = selfCheck;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }

    public void setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    /**
     * initCallback is not written. It stays on this object only and does not travel with the map.
     */
    public void appendToMap(Map<String, String> map) {
        map.put("appType", String.valueOf(appType));
        map.put("passPrivacy", String.valueOf(passPrivacy));
        map.put("selfCheck", String.valueOf(selfCheck));
    }

    /**
     * Keys missing from the map keep their current values.
     */
    public void fromMap(Map<String, String> map) {
        if (map == null) {
            return;
        }
        if (!TextUtils.isEmpty(map.get("appType"))) {
            // A non-numeric appType throws NumberFormatException, and the keys after it are then
            // not read.
            appType = Integer.parseInt(map.get("appType"));
        }
        if (!TextUtils.isEmpty(map.get("passPrivacy"))) {
            // parseBoolean gives false for anything but "true" (any case), so "1" or "yes" reads
            // as false.
            passPrivacy = Boolean.parseBoolean(map.get("passPrivacy"));
        }
        if (!TextUtils.isEmpty(map.get("selfCheck"))) {
            selfCheck = Boolean.parseBoolean(map.get("selfCheck"));
        }
    }
}
