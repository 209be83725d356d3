package com.vivo.unionsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.LOG;

/**
 * The checks UnionManager makes before it sends a command, against the abilities that the
 * service app named, and the assist view options the game set.
 */
public class AssistHelper {

    private final Context context;
    private boolean inited;
    private int flags;
    private boolean showSign;
    private boolean actFullScreen;
    private int showCount;

    public AssistHelper(Context context) {
        this.context = context;
    }

    public void onSdkInited() {
        inited = true;
    }

    /**
     * Drops the assist view options the game set.
     */
    public void release() {
        // Leaves inited as it is, so login checks still pass after a release.
        flags = 0;
        showSign = false;
        actFullScreen = false;
        showCount = 0;
    }

    public void setFlag(int flag, boolean enable) {
        // For example, flags 0b0101 with setFlag(0b0100, false) gives 0b0001; with setFlag(0b0010,
        // true) it gives 0b0111.
        flags = enable ? (flags | flag) : (flags & ~flag);
    }

    public void setConfig(boolean showSign, boolean actFullScreen, int showCount) {
        this.showSign = showSign;
        this.actFullScreen = actFullScreen;
        this.showCount = showCount;
    }

    public boolean isSecretarySupported() {
        return CommandClient.getInstance().checkApkAbility("secretary");
    }

    public boolean isCoolLightSupported() {
        return CommandClient.getInstance().checkApkAbility("coolLight");
    }

    public boolean isVibrateSupported() {
        return CommandClient.getInstance().checkApkAbility("vibrate");
    }

    /**
     * The miss-order interface and orders with a second number need the "orderAccess" ability.
     */
    public boolean checkAccess(Context context) {
        return CommandClient.getInstance().checkApkAbility("orderAccess");
    }

    public boolean checkSignPay(Activity activity) {
        return CommandClient.getInstance().checkApkAbility("signPay");
    }

    /**
     * Login needs the init to have reached the service app and a live activity.
     */
    public boolean checkLogin(Activity activity, int appType) {
        // Init must have reached the service app, through onSdkInited, before any login passes. A
        // null activity throws here.
        return inited && !activity.isFinishing();
    }

    /**
     * An order needs its number and amount; otherwise the callback hears -1 at once.
     */
    public boolean checkPay(Activity activity, VivoPayInfo info, VivoPayCallback callback, int appType) {
        // Missing means null or empty. The price is not parsed, so "0" or text that is not a
        // number passes.
        if (TextUtils.isEmpty(info.getCpOrderNo()) || TextUtils.isEmpty(info.getProductPrice())) {
            LOG.e("AssistHelper", "checkPay, order number or amount missing, appType = " + appType);
            if (callback != null) {
                // The callback hears -1 at once, before this returns false.
                callback.onVivoPayResult(-1, OrderResultInfo.fromOrderResultInfo(info));
            }
            return false;
        }
        return true;
    }

    public boolean checkPayNow(Activity activity, VivoPayInfo info, VivoPayCallback callback,
                               int frontPayType, int appType, boolean isVerificationPre) {
        LOG.d("AssistHelper", "checkPayNow, frontPayType = " + frontPayType + ", pre = " + isVerificationPre);
        // The front pay type and the pre-verification flag are only logged; the check itself is
        // checkPay's.
        return checkPay(activity, info, callback, appType);
    }
}
