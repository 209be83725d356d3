/*
 * Gates an SDK behind the static OPEN flag: init records the flag and, only when it is true, sets
 * DEBUG and forwards the context, channel id and version code. sendEvent and getPid return at once
 * while OPEN is false, but restartRecordTime and stopRecordTime forward without checking it.
 */
package com.example.rqGame;

import a.a.a.c.b;
import a.a.a.c.c;

import android.content.Context;

public class RqGame {
    public static final String TAG = "RqGame";
    public static RqGame instance = new RqGame();
    public static boolean DEBUG = false;
    public static boolean OPEN = false;

    /**
     * Initializes the SDK; does nothing further unless {@code open} is true.
     */
    public void init(Context context, String channelId, int versionCode, boolean debug, boolean open) {
        // Stored before the check, so a later call with false also silences sendEvent and getPid.
        OPEN = open;
        if (!OPEN) {
            return;
        }
        try {
            DEBUG = debug;
            c.e_3.a(context, channelId, versionCode);
        } catch (Exception e) {
            RqGameInside.log(null, e.toString());
        }
    }

    public enum SendEventName {
        actorid,
        login,
        exception,
        onlinetime,
        splash,
        intervedio,
        inter,
        target,
        cash,
        pay,
        rewardvediofinish,
        rewardvediounfinish,
        maxlevel,
    }

    public void sendEvent(SendEventName name, String value) {
        if (!OPEN) {
            return;
        }
        try {
            // The key is the constant's name, so SendEventName.cash sends "cash".
            String key = name.toString();
            c.e_3.b(key, value);
        } catch (Exception e) {
            RqGameInside.log(null, e.toString());
        }
    }

    public void restartRecordTime() {
        c.e_3.c();
    }

    public void stopRecordTime() {
        c.e_3.d();
    }

    public interface Event {
        void cb(String pid);
    }

    /**
     * Registers the callback and invokes it immediately if the pid is already known.
     */
    public void getPid(Event event) {
        if (!OPEN) {
            return;
        }
        // Replaces any earlier callback; when b.g is above zero it is passed at once as a decimal
        // string, such as 42 becoming "42".
        c.e_3.b_3 = event;
        if (b.g > 0) {
            c.e_3.b_3.cb(b.g + "");
        }
    }
}
