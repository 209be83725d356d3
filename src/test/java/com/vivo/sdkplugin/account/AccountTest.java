/*
 * Tests AccountManager's mapping of accounts to packages, its lookup by sub open id, and
 * AccountMasker's masking of account names.
 */
package com.vivo.sdkplugin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static AccountInfo account(String subOpenId) {
        AccountInfo info = new AccountInfo();
        info.setSubOpenId(subOpenId);
        return info;
    }

    @Test
    public void accountsAreKeptPerPackage() {
        Context ctx = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.getInstance();
        manager.init(ctx);
        AccountInfo main = account("sub1");
        AccountInfo second = account("sub2");
        // A login for another package gives this manager no account for that package.
        manager.onRemoteLogin("com.other.game", main, null);
        assertNull(manager.getAccountForPkg("com.other.game"));
        manager.onRemoteLogin(ctx.getPackageName(), main, second);
        assertSame(main, manager.getAccountForPkg(ctx.getPackageName()));
        // The second account is found by its sub open id, "sub2".
        assertSame(second, manager.getAccount("sub2"));
        // After the mapping is removed the package has no account; an empty package name has none
        // either.
        manager.removePkgMapping(ctx.getPackageName(), 0);
        assertNull(manager.getAccountForPkg(ctx.getPackageName()));
        assertNull(manager.getAccountForPkg(""));
    }

    @Test
    public void maskHidesTheMiddleOfNames() {
        // An email masks only the part before the "@", and a three-letter local part stays whole.
        // An 11-digit number starting with 1 keeps its first three and last four digits, the same
        // length starting with 2 is masked another way, and null gives an empty string.
        assertEquals("abcd**h@mail.com", AccountMasker.maskAccount("abcdefgh@mail.com"));
        assertEquals("abc@mail.com", AccountMasker.maskAccount("abc@mail.com"));
        assertEquals("138****5678", AccountMasker.maskAccount("13812345678"));
        assertEquals("2381**8", AccountMasker.maskAccount("23812345678"));
        assertEquals("abc**f", AccountMasker.maskAccount("abcdef"));
        assertEquals("a*c", AccountMasker.maskAccount("abc"));
        assertEquals("a*", AccountMasker.maskAccount("ab"));
        assertEquals("a", AccountMasker.maskAccount("a"));
        assertEquals("", AccountMasker.maskAccount(null));
    }
}
