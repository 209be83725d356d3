package com.vivo.unionsdk.open;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.vivo.unionsdk.config.DeviceIdStore;

/**
 * The device's advertising id (OAID) from the device identifier service, saved in the device id
 * store under "oaid".
 */
public class MiitIds {

    public static void getDeviceAvalidIds(final Context context) {
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (isSupport && supplier != null) {
                    new DeviceIdStore(context).put("oaid", supplier.getOAID());
                }
            }
        });
    }
}
