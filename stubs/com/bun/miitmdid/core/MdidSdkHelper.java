// Stand-in for the device identifier SDK (a device service). InitSdk answers through the
// listener with ids made from this device's ANDROID_ID: the OAID when asked for it, and the
// vendor id (VAID) of the calling app, and returns the "answer comes through the listener" code.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    public static final int INIT_INFO_RESULT_DELAY = 1008614;

    public static int InitSdk(final Context context, final boolean isGetOAID, IIdentifierListener listener) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Answers on the calling thread before InitSdk returns; the real SDK answers later.
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return isGetOAID ? id(String.valueOf(androidId)) : null;
            }

            @Override
            public String getVAID() {
                return id(androidId + "/" + context.getPackageName());
            }
        });
        return INIT_INFO_RESULT_DELAY;
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
