/*
 * Static checks for whether a string looks like an email address or a mainland mobile number; null
 * or empty input returns false before any regex runs.
 */
package com.vivo.sdkplugin.account.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class AccountValidator {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** Mainland mobile numbers: 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && PHONE.matcher(text).matches();
    }
}
