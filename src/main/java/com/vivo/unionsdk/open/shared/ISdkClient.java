/*
 * Declares every call a game can make on the SDK. These cover init and privacy consent, login and
 * account callbacks, several pay paths, recharge, missed-order handling, exit, real-name,
 * vibration, community and secretary features, and role reports. doCall is a generic entry for
 * named SdkCall requests. Since every method returns void, each result reaches the game through
 * the callback or handler passed with the call.
 */
package com.vivo.unionsdk.open.shared;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.open.InitCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VibrateStatusCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoCallback;
import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.template.SdkCall;

import java.util.List;
import java.util.Map;

/**
 * The calls a game makes on the SDK. Every method returns void: the init manager's proxy answers
 * each call with null.
 */
public interface ISdkClient {

    /**
     * Takes the game's options as a string map, next to a callback for init completion and the
     * InitCallback passed through with them.
     */
    void initSdk(Context context, String appId, Map<String, String> config,
                 SdkInitCallback sdkInitCallback, InitCallback callback);

    void onPrivacyAgreed(Context context);

    void login(Activity activity);

    void registerAccountCallback(Activity activity, VivoAccountCallback callback);

    void registerLoginInfo(Activity activity, String openId, String authToken, String gameExt,
                           String spareSign);

    void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback);

    /**
     * Takes the same arguments as payV2, plus an int frontPayType.
     */
    void payNowV2(Activity activity, VivoPayInfo info, VivoPayCallback callback, int frontPayType);

    void payForGame(Activity activity, VivoPayInfo info, VivoPayCallback callback);

    /**
     * VivoPayInfo carries its own withHoldPay flag, which toMapParams sends as a string.
     */
    void payWithhold(Activity activity, VivoPayInfo info, VivoPayCallback callback);

    /**
     * SignPayInfo.check tells whether a request has its app id, agreement number and signature.
     */
    void paySign(Activity activity, SignPayInfo info, SignPayResultCallback callback);

    /**
     * The recharge answer arrives through the same VivoPayCallback type that the pay calls use.
     */
    void recharge(Activity activity, VivoRechargeInfo info, VivoPayCallback callback);

    void registerOrderResultEventHandler(Context context, MissOrderEventHandler handler);

    void queryOrderResult(String orderNumber);

    /**
     * One success flag covers every order id in the list.
     */
    void reportOrderComplete(List<String> orderIds, boolean success);

    void exit(Activity activity, VivoExitCallback callback);

    void fillRealNameInfo(Activity activity, FillRealNameCallback callback);

    void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback);

    void gameVibrate(int effectId);

    void cancelVibrate();

    /**
     * The status arrives later through the callback, not as a return value.
     */
    void queryVibrateStatus(VibrateStatusCallback callback);

    void jumpTo(VivoConstants.JumpType type);

    void requestCommunityInfo(VivoCommunityCallback callback);

    void reportRoleInfo(VivoRoleInfo info);

    void registerSecretaryHandler(Context context, SecretaryHandler handler);

    void sendCommand(Context context, String type, String msg, VivoCallback callback);

    void showCoolLight(int level);

    void reset();

    /**
     * A named call (SdkCall) that the client hands to the handler for its name.
     */
    void doCall(SdkCall call);
}
