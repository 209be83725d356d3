package com.vivo.unionsdk.webview;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells whether a page address lies on one of the vendor's domains, where the web screen may
 * navigate inside its own view.
 */
public class DomainChecker {

    private static final String[] TRUSTED_DOMAINS = {".vivo.com.cn", ".vivo.com"};

    public static boolean isTrusted(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (uri.getUserInfo() != null || host == null || host.contains("\\")) {
            return false;
        }
        for (String domain : TRUSTED_DOMAINS) {
            // The leading dot keeps a host like "xvivo.com" out, while "m.vivo.com.cn" matches.
            if (host.endsWith(domain)) {
                return true;
            }
        }
        return false;
    }
}
