/*
 * Describes one plugin: its version numbers, download url and md5, push details, allowed network
 * types, installed status and local file path. It is filled either by the constructor or by
 * parseJson from a server JSON response. PluginUpdater looks entries up by pluginSv and compares
 * status with the installed state. getApkName derives a name from url, and getPluginFilePath hands
 * the entity to PluginFileUtils to find its local file.
 */
package com.vivo.adloadsdk.manager.entity;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.adloadsdk.JsonParser;
import com.vivo.adloadsdk.Logger;
import com.vivo.adloadsdk.file.PluginFileUtils;
import com.vivo.adloadsdk.loader.ActivityInfo;
import com.vivo.adloadsdk.loader.ReceiverInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginEntity {
    /**
     * Used as the key when PluginUpdater looks up an already registered plugin.
     */
    public int pluginSv;
    public int pluginApiVersion;
    /**
     * Starts as true, and neither parseJson nor the constructor changes it.
     */
    public boolean needPreLoad = true;
    public String apkFilePath;
    public String classPaths;
    public String pluginName;
    public String url;
    public String md5;
    /**
     * PluginUpdater compares this with PluginManager.STATUS_INSTALLED to choose between refreshing
     * the existing entry and downloading a new one.
     */
    public int status;
    public List<ActivityInfo> activityInfos;
    public List<ReceiverInfo> receiverInfos;
    /**
     * Stays null unless the constructor or an applyNetType array in the JSON supplies a list.
     */
    public List<Integer> applyNetTypes;
    public BasePlugin basePlugin;
    public int pushType;
    public String pushId;
    public boolean extractSo;
    public long nextRequestTime;

    public PluginEntity() {
    }

    /**
     * Leaves status, file paths, component lists and basePlugin at their defaults, and needPreLoad
     * at true.
     */
    public PluginEntity(int pluginSv, int pluginApiVersion, List<Integer> applyNetTypes, String pushId, String url, String md5, int pushType) {
        this.pluginSv = pluginSv;
        this.pluginApiVersion = pluginApiVersion;
        this.applyNetTypes = applyNetTypes;
        this.pushId = pushId;
        this.url = url;
        this.md5 = md5;
        this.pushType = pushType;
    }

    public boolean isNeedPreLoad() {
        return needPreLoad;
    }

    public int getPluginApiVersion() {
        return pluginApiVersion;
    }

    public int getPluginSv() {
        return pluginSv;
    }

    public String getClassPaths() {
        return classPaths;
    }

    public String getApkFilePath() {
        return apkFilePath;
    }

    public String getUrl() {
        return url;
    }

    public long getNextRequestTime() {
        return nextRequestTime;
    }

    public void setApkFilePath(String apkFilePath) {
        this.apkFilePath = apkFilePath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPluginSv(int pluginSv) {
        this.pluginSv = pluginSv;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setExtractSo(boolean extractSo) {
        this.extractSo = extractSo;
    }

    public boolean isExtractSo() {
        return extractSo;
    }

    public List<Integer> getApplyNetTypes() {
        return applyNetTypes;
    }

    @Override
    public String toString() {
        return "Plugin" +
                "{" +
                ", pluginSv=" + pluginSv +
                ", apkFilePath='" + apkFilePath + '\'' +
                ", classPaths='" + classPaths + '\'' +
                ", url='" + url + '\'' +
                ", needPreLoad=" + needPreLoad +
                ", md5='" + md5 + '\'' +
                ", activityInfos=" + activityInfos +
                ", receiverInfos=" + receiverInfos +
                ", extractSo=" + extractSo +
                '}';
    }

    /**
     * 从 url 中截取 apk 名（从最后一个 / 起，去掉 .apk 后缀），不符合时返回空串
     */
    public String getApkName() {
        // A null or empty url, or one that does not end in ".apk", gives the empty string.
        if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
            int lastIndexOf = url.lastIndexOf("/");
            // No slash (-1) or a slash only at index 0 also gives "", for example "plug.apk".
            if (lastIndexOf > 0) {
                // Starts at the slash and cuts the last four characters; for "a/p.apk",
                // lastIndexOf is 1 and length is 7, so substring(1, 3) gives "/p".
                return url.substring(lastIndexOf, url.length() - 4);
            }
        }
        return "";
    }

    public String getPluginFilePath(Context context) {
        return PluginFileUtils.getPluginFilePath(context, this);
    }

    public boolean needsSoExtraction() {
        return extractSo;
    }

    /**
     * Missing int keys become 0, while a missing array or basePlugin object leaves the previous
     * value in place. Invalid JSON is logged rather than thrown, and any fields assigned before
     * the failure keep their new values.
     */
    public void parseJson(String response) {
        try {
            JSONObject object = new JSONObject(response);
            pluginSv = JsonParser.getInt("pluginSv", object, 0);
            pluginApiVersion = JsonParser.getInt("pluginApiVersion", object, 0);
            url = JsonParser.getString("url", object);
            md5 = JsonParser.getString("md5", object);
            JSONArray array = JsonParser.getJsonArray("applyNetType", object);
            if (array != null) {
                applyNetTypes = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // optInt stores 0 for any element that is not a number.
                    applyNetTypes.add(array.optInt(i));
                }
            }
            JSONObject basePluginObject = JsonParser.getJsonObject("basePlugin", object);
            if (null != basePluginObject) {
                basePlugin = new BasePlugin(basePluginObject);
            }
            pushType = JsonParser.getInt("pushType", object, 0);
            pushId = JsonParser.getString("pushId", object);
            // The current nextRequestTime is passed as the default, so a response without this key
            // keeps the earlier value.
            nextRequestTime = JsonParser.getLong("nextRequestTime", object, nextRequestTime);
        } catch (Exception e) {
            Logger.error("Plugin", "toJson error ", e);
        }
    }
}
