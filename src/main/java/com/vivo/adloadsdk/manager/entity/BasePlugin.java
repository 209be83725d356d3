package com.vivo.adloadsdk.manager.entity;

import com.vivo.adloadsdk.JsonParser2;

import org.json.JSONObject;

/**
 * The base plugin that an update response names: the version and file a plugin builds on.
 */
public class BasePlugin {
    public int pluginSv;
    public int pluginApiVersion;
    public String url;
    public String md5;

    public BasePlugin(JSONObject object) {
        pluginSv = JsonParser2.getInt("pluginSv", object, 0);
        pluginApiVersion = JsonParser2.getInt("pluginApiVersion", object, 0);
        url = JsonParser2.getString("url", object);
        md5 = JsonParser2.getString("md5", object);
    }
}
