package com.vivo.adloadsdk.manager.entity;

import com.vivo.adloadsdk.JsonParser;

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
        // Absent int fields become 0, so an answer without pluginSv reads as version 0, the value
        // used for no plugin.
        pluginSv = JsonParser.getInt("pluginSv", object, 0);
        pluginApiVersion = JsonParser.getInt("pluginApiVersion", object, 0);
        url = JsonParser.getString("url", object);
        md5 = JsonParser.getString("md5", object);
    }
}
