/*
 * Gives static and singleton entry points that pass logging, the channel lookup, and reading or
 * replacing the JsonStrObject straight through to c.e_3, returning its results unchanged.
 */
package com.example.rqGame;

import a.a.a.c.c;

import com.example.rqGame.Datas.JsonStrObject;

public class RqGameInside {
    public static final String TAG = "RqGameInside";
    public static RqGameInside instance = new RqGameInside();

    public static void log(String method, String msg) {
        c.e_3.a(method, msg);
    }

    public String getUmengChannel() {
        return c.e_3.a();
    }

    public JsonStrObject getJsonStrObject() {
        return c.e_3.b();
    }

    public void revertJsonStrObject(JsonStrObject jsonStrObject) {
        c.e_3.a(jsonStrObject);
    }
}
