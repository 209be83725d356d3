/*
 * Reads the game's channel from its manifest meta-data once per process and caches it in the
 * singleton. Both methods lock the instance, so concurrent first calls do the lookup only once,
 * and getChannelInfo triggers the read when nobody has yet.
 */
package com.vivo.unionsdk.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vivo.unionsdk.dynamic.client.internal.ClientContextProvider;
import com.vivo.unionsdk.utils.LOG;

/**
 * The game's sales channel, read once from its manifest meta-data "union_channel" ("" without
 * one).
 */
public class ChannelInfoManager {

    private static final ChannelInfoManager INSTANCE = new ChannelInfoManager();

    private String channelInfo;

    public static ChannelInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void readChannelInfo() {
        if (channelInfo != null) {
            return;
        }
        // The value is set before the lookup, so a missing context or a failed lookup is cached as
        // the empty value and never retried.
        channelInfo = "";
        Context context = ClientContextProvider.getContext();
        if (context == null) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("union_channel") != null) {
                // String.valueOf also accepts non-string meta-data; for example, an integer value
                // 100 in the manifest is stored as "100".
                channelInfo = String.valueOf(info.metaData.get("union_channel"));
            }
        } catch (Exception e) {
            LOG.e("ChannelInfoManager", "readChannelInfo", e);
        }
    }

    public synchronized String getChannelInfo() {
        readChannelInfo();
        return channelInfo;
    }
}
