/*
 * Masks an account name for display, choosing the rule by whether it validates as an e-mail
 * address, a phone number or neither.
 */
package com.vivo.sdkplugin.account;

import android.text.TextUtils;

import com.vivo.sdkplugin.account.util.AccountValidator;

public class AccountMasker {
    // Hides the middle part of e-mail addresses, phone numbers and other account names with '*'.
    public static String maskAccount(String username) {
        if (TextUtils.isEmpty(username)) {
            return "";
        }
        if (AccountValidator.isEmail(username)) {
            String[] split = username.split("@");
            int length = split[0].length();
            if (length > 3) {
                return split[0].substring(0, length - 3 <= 4 ? length - 3 : 4) + "**" + split[0].substring(split[0].length() - 1) + "@" + split[1];
            }
        } else if (AccountValidator.isPhoneNumber(username)) {
            // An 11-digit number such as "13812345678" becomes "138****5678", keeping the first
            // three digits and everything from index 7.
            return username.substring(0, 3) + "****" + username.substring(7);
        } else {
            // For length 10 the first 4 characters are kept ("abcdefghij" becomes "abcd**j"); for
            // length 5 only 2 are kept ("ab**e").
            int length = username.length();
            if (length > 3) {
                return username.substring(0, length - 3 <= 4 ? length - 3 : 4) + "**" + username.substring(username.length() - 1);
            } else if (length == 3) {
                return username.substring(0, 1) + "*" + username.substring(username.length() - 1);
            } else if (length == 2) {
                return username.substring(0, 1) + "*";
            }
        }
        // Single-character names and short e-mail local parts reach this line unmasked.
        return username;
    }
}
