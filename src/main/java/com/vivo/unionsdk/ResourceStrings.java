package com.vivo.unionsdk;

/**
 * The server addresses the client reads and the key of the account cookie.
 */
public class ResourceStrings {

    /**
     * The one address setting: when set (system property "unionsdk.server" or this field, e.g.
     * "http://127.0.0.1:8080"), HttpClient sends every request to it instead of the scheme and
     * host written in the url. Unset, the urls go where they are written.
     */
    public static volatile String serverAddress = System.getProperty("unionsdk.server");

    public static final String configUrl = "https://api.example/base/config/query";
    public static final String frozenStateUrl = "https://account-service.example/account/frozenState";
    public static final String SHORTCUTS_URL = "https://api.example/base/shortcuts";
    public static final String statUrl = "https://stat.example/report";

    public static final String accountKey = "union_account";

    /**
     * The url with its scheme and host replaced by serverAddress when that is set.
     */
    public static String resolve(String url) {
        // Read once, so a concurrent change cannot mix two addresses in one call.
        String base = serverAddress;
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        // A url without "://" is returned unchanged.
        if (schemeEnd < 0) {
            return url;
        }
        // Keeps everything from the first slash after the host: a path "/base/config/query"
        // follows serverAddress unchanged. A url with no path becomes serverAddress alone.
        int pathStart = url.indexOf('/', schemeEnd + 3);
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * Receives hidden text and returns it unchanged.
     */
    public static String decode(String text) {
        return text;
    }
}
