/*
 * Implements the game-facing SDK calls by routing each one to one of two back ends chosen by the
 * initialized flag. Before activateLocal runs, calls go to the UnionManager singleton, often under
 * a different method name. Afterwards they go to a UnionSdkClient created here, behind a null
 * check. initSdk lets the superclass set up the inherited fields used here (otherProcess,
 * sdkConfig, context, appId, extraParams and both init callbacks). It then initializes
 * UnionManager only outside secondary processes, and switches to the local client when the
 * platform service package reports a negative version code.
 */
package com.vivo.unionsdk.m.a;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.manager.UnionManager;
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
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.List;
import java.util.Map;

/**
 * 游戏上层接口实现类
 */
public class SdkClient extends BaseClient {

    /**
     * Created only by activateLocal; null until then.
     */
    private UnionSdkClient impl;
    /**
     * Only activateLocal assigns this, setting it to true, so once switched the routing never
     * returns to UnionManager.
     */
    private boolean initialized;

    /**
     * As in every forwarding method below, an activated client with a null impl turns the call
     * into a no-op.
     */
    @Override
    public void cancelVibrate() {
        if (initialized) {
            if (impl != null) {
                impl.cancelVibrate();
            }
        } else {
            UnionManager.getInstance().cancelVibrate();
        }
    }

    @Override
    public void exit(Activity activity, VivoExitCallback callback) {
        if (initialized) {
            if (impl != null) {
                impl.exit(activity, callback);
            }
        } else {
            // Before activation the exit request goes to UnionManager's exit dialog with the same
            // callback.
            UnionManager.getInstance().showExitDialog(activity, callback);
        }
    }

    /**
     * The body is empty, so neither back end is called and the callback is never invoked.
     */
    @Override
    @Deprecated
    public void fillRealNameInfo(Activity activity, FillRealNameCallback callback) {

    }

    @Override
    public void gameVibrate(int effectId) {
        if (initialized) {
            if (impl != null) {
                impl.gameVibrate(effectId);
            }
        } else {
            UnionManager.getInstance().gameVibrate(effectId);
        }
    }

    @Override
    public void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (initialized) {
            if (impl != null) {
                impl.getRealNameInfo(activity, callback);
            }
        } else {
            UnionManager.getInstance().getRealNameInfo(activity, callback);
        }
    }

    @Override
    public void initSdk(Context context, String accessKey, Map<String, String> config, SdkInitCallback sdkInitCallback, InitCallback callback) {
        super.initSdk(context, accessKey, config, sdkInitCallback, callback);
        // The activateLocal check below still runs in a secondary process, even though
        // UnionManager was not initialized there.
        if (otherProcess) {
            LOG.d("BaseClient", "ignore init for other process");
        } else {
            UnionManager.getInstance().init(context, accessKey, false, sdkConfig);
        }
        // On the vendor's phone without its service app this client works on its own (guest mode)
        // before the calls queued so far are replayed on it.
        if (Helpers.getAppVersionCode(context, "com.vivo.sdkplugin") < 0) {
            activateLocal();
        }
    }

    @Override
    public void jumpTo(VivoConstants.JumpType type) {
        if (initialized) {
            if (impl != null) {
                impl.jumpTo(type);
            }
        } else {
            // The UnionManager method for this call is named jump.
            UnionManager.getInstance().jump(type);
        }
    }

    @Override
    public void login(Activity activity) {
        if (initialized) {
            if (impl != null) {
                impl.login(activity);
            }
        } else {
            UnionManager.getInstance().login(activity);
        }
    }

    /**
     * The pay calls map to differently named UnionManager methods: payForGame to pay, payNowV2 to
     * payNow with the pay type, paySign to startSignPay, payV2 to payWithPush and payWithhold to
     * payWithHold.
     */
    @Override
    public void payForGame(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        if (initialized) {
            if (impl != null) {
                impl.payForGame(activity, info, callback);
            }
        } else {
            UnionManager.getInstance().pay(activity, info, callback);
        }
    }

    @Override
    public void payNowV2(Activity activity, VivoPayInfo info, VivoPayCallback callback, int payType) {
        if (initialized) {
            if (impl != null) {
                impl.payNowV2(activity, info, callback, payType);
            }
        } else {
            UnionManager.getInstance().payNow(activity, info, callback, payType);
        }
    }

    @Override
    public void paySign(Activity activity, SignPayInfo signPayInfo, SignPayResultCallback callback) {
        if (initialized) {
            if (impl != null) {
                impl.paySign(activity, signPayInfo, callback);
            }
        } else {
            UnionManager.getInstance().startSignPay(activity, signPayInfo, callback);
        }
    }

    @Override
    public void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        if (initialized) {
            if (impl != null) {
                impl.payV2(activity, info, callback);
            }
        } else {
            UnionManager.getInstance().payWithPush(activity, info, callback);
        }
    }

    @Override
    public void payWithhold(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        if (initialized) {
            if (impl != null) {
                impl.payWithhold(activity, info, callback);
            }
        } else {
            UnionManager.getInstance().payWithHold(activity, info, callback);
        }
    }

    @Override
    public void queryOrderResult(String orderNumber) {
        if (initialized) {
            if (impl != null) {
                impl.queryOrderResult(orderNumber);
            }
        } else {
            UnionManager.getInstance().queryOrderResult(orderNumber);
        }
    }

    @Override
    public void queryVibrateStatus(VibrateStatusCallback callback) {
        if (initialized) {
            if (impl != null) {
                impl.queryVibrateStatus(callback);
            }
        } else {
            UnionManager.getInstance().queryVibrateStatus(callback);
        }
    }

    @Override
    public void recharge(Activity activity, VivoRechargeInfo info, VivoPayCallback callback) {
        if (initialized) {
            if (impl != null) {
                impl.recharge(activity, info, callback);
            }
        } else {
            // Before activation recharge goes to UnionManager's startRecharge.
            UnionManager.getInstance().startRecharge(activity, info, callback);
        }
    }

    @Override
    public void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        if (initialized) {
            if (impl != null) {
                impl.registerAccountCallback(activity, callback);
            }
        } else {
            UnionManager.getInstance().registerAccountCallback(activity, callback);
        }
    }

    @Override
    public void registerLoginInfo(Activity activity, String openId, String authToken, String gameExt, String spareSign) {
        if (initialized) {
            if (impl != null) {
                impl.registerLoginInfo(activity, openId, authToken, gameExt, spareSign);
            }
        } else {
            // The UnionManager method is registerLogin and receives all four login values
            // unchanged.
            UnionManager.getInstance().registerLogin(activity, openId, authToken, gameExt, spareSign);
        }
    }

    @Override
    public void registerOrderResultEventHandler(Context context, MissOrderEventHandler handler) {
        // In a secondary process the handler is dropped on both paths, just as initSdk skips
        // UnionManager init there.
        if (!otherProcess) {
            if (initialized) {
                if (impl != null) {
                    impl.registerOrderResultEventHandler(context, handler);
                }
            } else {
                UnionManager.getInstance().registerOrderResultHandler(context, handler);
            }
        }
    }

    @Override
    public void registerSecretaryHandler(Context context, SecretaryHandler handler) {
        if (initialized) {
            if (impl != null) {
                impl.registerSecretaryHandler(context, handler);
            }
        } else {
            UnionManager.getInstance().registerSecretaryHandler(context, handler);
        }
    }

    @Override
    public void reportOrderComplete(List<String> orderIds, boolean success) {
        if (initialized) {
            if (impl != null) {
                impl.reportOrderComplete(orderIds, success);
            }
        } else {
            // On the UnionManager path only the order ids are passed, to queryOrderResults; the
            // success flag reaches only the local client.
            UnionManager.getInstance().queryOrderResults(orderIds);
        }
    }

    @Override
    public void reportRoleInfo(VivoRoleInfo info) {
        if (initialized) {
            if (impl != null) {
                impl.reportRoleInfo(info);
            }
        } else {
            UnionManager.getInstance().reportRoleInfo(info);
        }
    }

    @Override
    public void requestCommunityInfo(VivoCommunityCallback callback) {
        if (initialized) {
            if (impl != null) {
                impl.requestCommunityInfo(callback);
            }
        } else {
            // The UnionManager method for community info is requestCommunity.
            UnionManager.getInstance().requestCommunity(callback);
        }
    }

    @Override
    public void reset() {
        if (initialized) {
            if (impl != null) {
                impl.reset();
            }
        } else {
            // Before activation reset releases UnionManager's context; after activation it resets
            // only the local client and leaves UnionManager alone.
            UnionManager.getInstance().releaseContext();
        }
    }

    @Override
    public void sendCommand(Context context, String type, String msg, VivoCallback callback) {
        if (initialized) {
            if (impl != null) {
                impl.sendCommand(context, type, msg, callback);
            }
        } else {
            UnionManager.getInstance().sendCommand(context, type, msg, callback);
        }
    }

    @Override
    public void showCoolLight(int level) {
        if (initialized) {
            if (impl != null) {
                impl.showCoolLight(level);
            }
        } else {
            UnionManager.getInstance().showCoolLight(level);
        }
    }

    public void activateLocal() {
        // The flag is set before the client is built so that guestMode below is true; a repeat
        // call keeps the flag and skips the block because impl already exists.
        initialized = true;
        if (impl == null) {
            impl = new UnionSdkClient();
            impl.guestMode = initialized;
            // The local client is initialized with the same inherited appId, extra parameters and
            // callbacks that initSdk received.
            impl.initSdk(context, appId, extraParams, sdkInitCallback, initCallback);
            // This client registers itself with UnionManager only after the local client has been
            // initialized.
            UnionManager.getInstance().setSdkClient(this);
        }
    }

}
