package com.vivo.unionsdk.open;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.vivo.unionsdk.config.ConfigStore;
import com.vivo.unionsdk.sdkadapter.SdkInitManager;

/**
 * The device's ids from the device identifier service, saved in the config store: the vendor id
 * under "vaid" and, unless the game turned it off with setOaidEnable(false), the advertising id
 * under "oaid".
 */
public class MiitIds {

    public static void getDeviceAvalidIds(final Context context) {
        // Only the exact string "false" turns the advertising id off. A missing config or any
        // other value leaves it on.
        final boolean oaidEnable = !TextUtils.equals("false", SdkInitManager.getInstance().getConfig("oaid_enable"));
        // The ids arrive through the listener, not as a return value. Nothing is saved when the
        // service reports no support or gives no supplier.
        MdidSdkHelper.InitSdk(context, oaidEnable, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (isSupport && supplier != null) {
                    ConfigStore store = new ConfigStore(context);
                    store.put("vaid", supplier.getVAID());
                    // Uses the flag captured at call time. With the id off, OAID is not stored
                    // even if the supplier has one.
                    if (oaidEnable) {
                        store.put("oaid", supplier.getOAID());
                    }
                }
            }
        });
    }
}
