/*
 * Maps each result id the service app sends to a Callback subclass that reads its string params,
 * parses them and forwards them, mostly to UnionManager, with Launch going to CommandClient, Login
 * also to AccountManager and PageState to SessionManager. registerAll binds ids 50001 to 50017 and
 * 50202 to their classes on the CommandClient, and each class shown passes to super the same id it
 * is registered under. Since every param is a string, numbers go through Helpers.stringToInt or
 * stringToLong with a per-field default, and flags through Boolean.parseBoolean, which gives true
 * only for the text "true" in any letter case.
 */
package com.vivo.unionsdk.cmd;

import android.content.Context;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.callback.QueryAuthenticStatusCallback;
import com.vivo.unionsdk.SessionManager;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.utils.Helpers;

/**
 * The results the service app sends back, one Callback per result id, each handed to
 * UnionManager. Pay results carry the cp order number, under which the pay callback is kept.
 */
public class ServerCallbacks {

    /**
     * A new result type needs both a Callback class that passes its id to super and a line here
     * binding that id to the class.
     */
    static void registerAll(CommandClient client) {
        client.registerCallback(50001, Launch.class);
        client.registerCallback(50002, Login.class);
        client.registerCallback(50003, PayResult.class);
        client.registerCallback(50004, SignPayResult.class);
        client.registerCallback(50005, ExitDialog.class);
        client.registerCallback(50006, RealNameInfo.class);
        client.registerCallback(50007, VibrateStatus.class);
        client.registerCallback(50008, Community.class);
        client.registerCallback(50009, CommandResult.class);
        client.registerCallback(50010, Secretary.class);
        client.registerCallback(50011, GameTask.class);
        client.registerCallback(50012, FaceVerify.class);
        client.registerCallback(50013, PhoneNum.class);
        client.registerCallback(50014, MsChannel.class);
        client.registerCallback(50015, MissOrder.class);
        client.registerCallback(50016, PageState.class);
        client.registerCallback(50017, AssistPosition.class);
        client.registerCallback(50202, QueryAuthenticStatusCallback.class);
    }

    /** The abilities of the service app, as a comma list. */
    public static class Launch extends Callback {
        public Launch() {
            super(50001);
        }

        /**
         * The abilities are passed on as the raw comma string, without splitting it here.
         */
        @Override
        protected void doExec(Context context, boolean success) {
            CommandClient.getInstance().setAbilities(getParam("abilities"));
        }
    }

    /** result 0 login (the account is recorded for the package), 1 cancel, 2 logout. */
    public static class Login extends Callback {
        public Login() {
            super(50002);
        }

        /**
         * Login and logout both key the account store by this process's own package name, taken
         * from the context.
         */
        @Override
        protected void doExec(Context context, boolean success) {
            // The default 1 makes a missing or non-numeric result fall into the cancel branch
            // rather than being taken as a login.
            int result = Helpers.stringToInt(getParam("result"), 1);
            if (result == 0) {
                AccountInfo account = new AccountInfo();
                account.setOpenId(getParam("openId"));
                // subOpenId takes the same openId value, and token below takes the authToken
                // value, so both pairs start out equal.
                account.setSubOpenId(getParam("openId"));
                account.setUid(getParam("uid"));
                account.setName(getParam("name"));
                account.setAuthToken(getParam("authToken"));
                account.setOpenToken(getParam("openToken"));
                account.setToken(getParam("authToken"));
                // The account is recorded for the package before the game is told, so the mapping
                // already exists when onUserLogin runs.
                AccountManager.getInstance().onRemoteLogin(context.getPackageName(), account, null);
                UnionManager.getInstance().onUserLogin(account, false, getParam("callbackJson"));
            } else if (result == 2) {
                // Logout drops this package's account mapping before the game is told; a missing
                // or non-numeric logoutType is passed on as 0.
                AccountManager.getInstance().removePkgMapping(context.getPackageName(), 0);
                UnionManager.getInstance().onUserLogout(Helpers.stringToInt(getParam("logoutType"), 0));
            } else {
                // Every result other than 0 and 2 lands here, for example 1 or an unparsable value
                // that took the default.
                UnionManager.getInstance().onUserLoginCancel(getParam("callbackJson"));
            }
        }
    }

    /** result 0 paid, -1 cancelled, any other code failed. */
    public static class PayResult extends Callback {
        public PayResult() {
            super(50003);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            OrderResultInfo info = new OrderResultInfo.Builder()
                    .cpOrderNumber(getParam("cpOrderNumber"))
                    .transNo(getParam("transNo"))
                    .productPrice(getParam("productPrice")).build();
            // The flag tells UnionManager whether there is a cp order number to find the kept pay
            // callback by.
            boolean useCpOrderNumber = info.getCpOrderNumber() != null;
            String result = getParam("result");
            // Results are compared as strings: "0" is success, "-1" is cancel, and anything else,
            // null included, goes to onPayFailed with the raw code.
            if ("0".equals(result)) {
                UnionManager.getInstance().onPaySuccess(info, useCpOrderNumber);
            } else if ("-1".equals(result)) {
                UnionManager.getInstance().onPayCancel(info, true, useCpOrderNumber);
            } else {
                UnionManager.getInstance().onPayFailed(info, result, useCpOrderNumber);
            }
        }
    }

    public static class SignPayResult extends Callback {
        public SignPayResult() {
            super(50004);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            UnionManager.getInstance().onSignPayResult(getParam("result"), getParam("agreementNo"),
                    getParam("cpAgreementNo"));
        }
    }

    public static class ExitDialog extends Callback {
        public ExitDialog() {
            super(50005);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            // A missing or unrecognised confirm value parses as false, so the dialog is treated as
            // dismissed rather than confirmed.
            if (Boolean.parseBoolean(getParam("confirm"))) {
                UnionManager.getInstance().onUnionExitDialogExitConfirm(getParam("pkgName"));
            } else {
                UnionManager.getInstance().onUnionExitDialogDismiss(getParam("pkgName"));
            }
        }
    }

    public static class RealNameInfo extends Callback {
        public RealNameInfo() {
            super(50006);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            // A missing isRealName parses as false, and a missing or non-numeric age is passed on
            // as -1.
            UnionManager.getInstance().onGetRealNameInfo(Boolean.parseBoolean(getParam("isRealName")),
                    Helpers.stringToInt(getParam("age"), -1));
        }
    }

    public static class VibrateStatus extends Callback {
        public VibrateStatus() {
            super(50007);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            // A missing or non-numeric status is passed on as 2.
            UnionManager.getInstance().onVibrateStatus(Helpers.stringToInt(getParam("status"), 2));
        }
    }

    public static class Community extends Callback {
        public Community() {
            super(50008);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            UnionManager.getInstance().onCommunityResult(Boolean.parseBoolean(getParam("taskCenter")),
                    getParam("errCode"), getParam("errMsg"));
        }
    }

    public static class CommandResult extends Callback {
        public CommandResult() {
            super(50009);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            UnionManager.getInstance().onCallbackResult(getParam("type"), getParam("code"), getParam("msg"));
        }
    }

    /** An "unread" count, or whether the secretary is enabled with its push status. */
    public static class Secretary extends Callback {
        public Secretary() {
            super(50010);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            // Whether an unread param is present chooses the kind of message; a present but
            // non-numeric unread is reported as 0.
            if (getParam("unread") != null) {
                UnionManager.getInstance().onSecretaryUnreadChanged(Helpers.stringToInt(getParam("unread"), 0));
            } else {
                // A missing enable flag parses as false, and pushStatus defaults to 0.
                UnionManager.getInstance().onSecretaryEnable(Boolean.parseBoolean(getParam("enable")),
                        Helpers.stringToInt(getParam("pushStatus"), 0));
            }
        }
    }

    public static class GameTask extends Callback {
        public GameTask() {
            super(50011);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            // A missing or non-numeric errorCode is passed on as 0.
            UnionManager.getInstance().onGameTaskCallback(getParam("type"), getParam("id"),
                    Helpers.stringToInt(getParam("errorCode"), 0));
        }
    }

    public static class FaceVerify extends Callback {
        public FaceVerify() {
            super(50012);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            // A missing failStatus becomes 2 and a missing failTime becomes 0, the time being
            // parsed as a long.
            UnionManager.getInstance().onGetFaceVerifyResult(Helpers.stringToInt(getParam("failStatus"), 2),
                    Helpers.stringToLong(getParam("failTime"), 0));
        }
    }

    public static class PhoneNum extends Callback {
        public PhoneNum() {
            super(50013);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            UnionManager.getInstance().onGetPhoneNumResult(getParam("errCode"), getParam("errInfo"),
                    getParam("phoneNum"), getParam("phoneAuth"));
        }
    }

    public static class MsChannel extends Callback {
        public MsChannel() {
            super(50014);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            UnionManager.getInstance().onGetMsChannelResult(getParam("errCode"), getParam("errInfo"),
                    getParam("msChannel"));
        }
    }

    /** An order result the game may have missed, as a JSON key. */
    public static class MissOrder extends Callback {
        public MissOrder() {
            super(50015);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            UnionManager.getInstance().handleMissOrderKey(getParam("key"));
        }
    }

    public static class PageState extends Callback {
        public PageState() {
            super(50016);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            // pageType defaults to -1 when missing, and open is true only for the text "true".
            SessionManager.getInstance().onPageState(getParam("pkgName"),
                    Helpers.stringToInt(getParam("pageType"), -1), Boolean.parseBoolean(getParam("open")));
        }
    }

    /** The player moved the assist view. */
    public static class AssistPosition extends Callback {
        public AssistPosition() {
            super(50017);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            // Missing or non-numeric coordinates become 0, so such a message stores the position
            // 0,0.
            UnionManager.getInstance().setAssitViewPosition(Helpers.stringToInt(getParam("x"), 0),
                    Helpers.stringToInt(getParam("y"), 0));
        }
    }
}
