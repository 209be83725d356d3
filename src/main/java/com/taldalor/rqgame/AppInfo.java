package com.taldalor.rqgame;

/**
 * Device and app values that SdkCore collects on the first run (or loads from local values on
 * later runs) and GameApi sends to the server.
 */
public class AppInfo {
    public String baseUrl;
    public RqGame.Source source;
    public String channel;
    public int version;
    /**
     * The string identifiers start empty rather than null, and pid starts at 0.
     */
    public String imei = "";
    public String mac = "";
    public String packageName = "";
    public String androidId = "";
    public String oaid = "";
    public int pid = 0;
}
