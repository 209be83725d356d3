// Stand-in for the vendor's service app (a sign-in and billing host): the bound service that the
// SDK's CommandClient sends its commands to through a Messenger. It answers each command from its
// content with the result messages the SDK turns into cmd.Callbacks: login gets an account made
// from the game package, pay is answered unpaid (-1) unless setPayResult says otherwise.
package com.vivo.sdkplugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UnionService extends Service {

    /** The commands received, in order; each bundle holds "what" and the command params. */
    public final List<Bundle> received = new ArrayList<>();
    public final Set<String> abilities = new LinkedHashSet<>(Arrays.asList("secretary", "coolLight",
            "vibrate", "orderAccess", "signPay", "gameTask", "faceQuery", "msChannelQuery",
            "phoneNumQuery", "authentic"));
    private final Map<String, String> openIds = new HashMap<>();
    private int payResult = -1;
    private boolean exitConfirm = true;
    private Messenger client;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle data = new Bundle(msg.getData());
                    data.putInt("what", msg.what);
                    received.add(data);
                    client = msg.replyTo;
                    answer(msg.what, msg.getData());
                    return true;
                }
            }));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** The pay (and sign-pay) result code the player's next payments end with. */
    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }

    public void setExitConfirm(boolean exitConfirm) {
        this.exitConfirm = exitConfirm;
    }

    /** Sends a result the app starts by itself (pushed miss orders, logouts, unread counts...). */
    public void push(int callbackId, Bundle data) {
        reply(callbackId, data);
    }

    private static String hash(String text) {
        return UUID.nameUUIDFromBytes(String.valueOf(text).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 16);
    }

    private void reply(int callbackId, Bundle data) {
        if (client == null) {
            return;
        }
        Message message = Message.obtain(null, callbackId);
        message.setData(data);
        try {
            client.send(message);
        } catch (RemoteException ignored) {
        }
    }

    private void answer(int what, Bundle in) {
        String pkg = in.getString("pkgName");
        String openId = openIds.get(pkg);
        Bundle out = new Bundle();
        out.putString("pkgName", pkg);
        switch (what) {
            case 10001: // launch: the abilities of this app
                out.putString("abilities", String.join(",", abilities));
                reply(50001, out);
                break;
            case 10003: // restore login
            case 10007: // register login
                openIds.put(pkg, in.getString("openId"));
                break;
            case 10005: // logout request
                openIds.remove(pkg);
                out.putString("result", "2");
                out.putString("logoutType", in.getString("logoutType"));
                reply(50002, out);
                break;
            case 10012: // register secretary
                out.putString("enable", String.valueOf(abilities.contains("secretary")));
                out.putString("pushStatus", "0");
                reply(50010, out);
                break;
            case 10017: // vibrate status: 0 on, 2 unsupported
                out.putString("status", abilities.contains("vibrate") ? "0" : "2");
                reply(50007, out);
                break;
            case 10018: // community: the task center needs a login
                out.putString("taskCenter", String.valueOf(openId != null));
                out.putString("errCode", openId != null ? "0" : "1");
                reply(50008, out);
                break;
            case 10020: // real-name info: an age made from the open id, -1 without a login
                out.putString("isRealName", String.valueOf(openId != null));
                out.putString("age", openId != null ? String.valueOf(18 + (openId.hashCode() & 0x1f)) : "-1");
                reply(50006, out);
                break;
            case 10021: // game command: echoed back with code 0
                out.putString("type", in.getString("type"));
                out.putString("code", "0");
                out.putString("msg", in.getString("msg"));
                reply(50009, out);
                break;
            case 10022: // game task notify: "start" starts, "end" ends, anything else fails
                String status = in.getString("status");
                out.putString("id", in.getString("id"));
                out.putString("type", "start".equals(status) ? "onGameTaskStart"
                        : "end".equals(status) ? "onGameTaskEnd" : "onGameTaskFail");
                out.putString("errorCode", "start".equals(status) || "end".equals(status) ? "0" : "-1");
                reply(50011, out);
                break;
            case 10023: // face verify: 0 for a logged-in player, 2 otherwise
                out.putString("failStatus", openId != null ? "0" : "2");
                out.putString("failTime", "0");
                reply(50012, out);
                break;
            case 10024: // MS channel of the package
                out.putString("errCode", "0");
                out.putString("msChannel", "ms_" + pkg);
                reply(50014, out);
                break;
            case 10025: // phone number made from the open id; 5 without a login
                if (openId != null) {
                    out.putString("errCode", "0");
                    out.putString("phoneNum", "1" + String.format("%010d", (long) (openId.hashCode() & 0x7fffffff)));
                    out.putString("phoneAuth", hash(openId + in.getString("openId")));
                } else {
                    out.putString("errCode", "5");
                    out.putString("errInfo", "not login");
                }
                reply(50013, out);
                break;
            case 10027:
                answerJump(Integer.parseInt(in.getString("jumpType")), pkg, in, out);
                break;
            case 10028: // authentication: passed when the account is the one logged in here
                String asked = in.getString("openId");
                out.putString("authenticOriginCode", asked != null && asked.equals(openId) ? "0" : "-500");
                out.putString("authenticResultCode", asked != null && asked.equals(openId) ? "0" : "-500");
                reply(50202, out);
                break;
            default:
                break;
        }
    }

    private void answerJump(int jumpType, String pkg, Bundle in, Bundle out) {
        Bundle page = new Bundle();
        page.putString("pkgName", pkg);
        page.putString("pageType", String.valueOf(jumpType));
        page.putString("open", "true");
        reply(50016, page);
        switch (jumpType) {
            case 2: // login: an account made from the package
                String openId = hash(pkg);
                openIds.put(pkg, openId);
                out.putString("result", "0");
                out.putString("openId", openId);
                out.putString("uid", "u" + openId);
                out.putString("name", "player" + openId.substring(0, 6));
                out.putString("authToken", hash(openId + received.size()));
                reply(50002, out);
                break;
            case 3:
            case 27:
            case 39:
            case 40:
            case 45: // pay
                String order = in.getString("cpOrderNumber");
                out.putString("result", String.valueOf(payResult));
                out.putString("cpOrderNumber", order);
                out.putString("transNo", "T" + hash(order));
                out.putString("productPrice", in.getString("orderAmount"));
                reply(50003, out);
                break;
            case 13: // recharge, known by its trans no
                out.putString("result", String.valueOf(payResult));
                out.putString("transNo", in.getString("transNo"));
                reply(50003, out);
                break;
            case 31: // exit dialog
                out.putString("confirm", String.valueOf(exitConfirm));
                reply(50005, out);
                break;
            case 49: // sign pay
                String agreement = in.getString("cpAgreementNo");
                out.putString("result", String.valueOf(payResult));
                out.putString("agreementNo", "A" + hash(agreement));
                out.putString("cpAgreementNo", agreement);
                reply(50004, out);
                break;
            default:
                break;
        }
    }
}
