/*
 * Decides which app shortcuts to keep by checking a version-exclusion list, a version range and a
 * time window against the installed version of a hardcoded package. Filtering either reports the
 * ids of already-published ShortcutInfo entries to remove or prunes a ShortcutItem list in place,
 * and both paths use the same three static checks. Two further helpers decide whether a request
 * should be held back until a remote-configured interval has passed, and whether the app-disable
 * menu may be shown.
 */
package com.vivo.unionsdk.shortcut;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.ConfigManager;
import com.vivo.unionsdk.config.RemoteConfig;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DynamicShortcutsUtils {
    private static final String TAG = "DynamicShortcutsUtils";

    // 过滤，返回需要移除的快捷方式 id
    public static List<String> filterLastShortcuts(Context context, List<ShortcutInfo> shortcutInfoList) {
        LOG.d(TAG, "filterLastShortcuts before size " + shortcutInfoList.size());
        List<String> removeIdList = new ArrayList<>();
        // Read once before the loop so every shortcut is judged against the same version code.
        int versionCode = Helpers.getAppVersionCode(context, "com.vivo.game");
        for (ShortcutInfo shortcutInfo : shortcutInfoList) {
            // 7.1 及以上 且 id 以 vivo_union_shortcut_ 开头
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && shortcutInfo.getId().startsWith("vivo_union_shortcut_")) {
                if (shortcutInfo.getIntent() != null) {
                    // 版本排除，如果不存在【true】，存在则判断版本
                    boolean isVersionNotExclude = isVersionNotExcluded(versionCode, shortcutInfo.getIntent().getStringExtra("gameCenterVersionExclude"));
                    if (!isVersionNotExclude) {
                        removeIdList.add(shortcutInfo.getId());
                        // The checks run in a fixed order, and continue stops at the first failure
                        // so an id is added at most once.
                        continue;
                    }
                    boolean isVersionInRange = isVersionInRange(versionCode, shortcutInfo.getIntent().getStringExtra("gameCenterVersionRange"));
                    if (!isVersionInRange) {
                        removeIdList.add(shortcutInfo.getId());
                        continue;
                    }
                    // A missing "effectiveBefore" extra defaults to 0, so the window ends at epoch
                    // 0 and the shortcut is always removed unless that extra is set.
                    boolean isWithinEffectiveTime = isWithinEffectiveTime(shortcutInfo.getIntent().getLongExtra("effectiveAfter", 0L), shortcutInfo.getIntent().getLongExtra("effectiveBefore", 0));
                    if (!isWithinEffectiveTime) {
                        removeIdList.add(shortcutInfo.getId());
                        continue;
                    }
                }
            }
        }
        LOG.d(TAG, "filterLastShortcuts need remove " + removeIdList.size());
        return removeIdList;
    }

    /**
     * Mutates the caller's list, so the caller must pass a modifiable list.
     */
    public static void filterShortcuts(Context context, List<ShortcutItem> shortcutItemList) {
        LOG.d(TAG, "filterShortcuts before size " + shortcutItemList.size());
        int versionCode = Helpers.getAppVersionCode(context, "com.vivo.game");
        // Removal goes through the iterator, because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<ShortcutItem> iterator = shortcutItemList.iterator();
        while (iterator.hasNext()) {
            ShortcutItem shortcutInfo = iterator.next();
            // 版本排除，如果不存在为[true]，存在则判断版本；然后判断版本范围和有效时间
            if (isVersionNotExcluded(versionCode, shortcutInfo.getVersionExclude())
                    && isVersionInRange(versionCode, shortcutInfo.getVersionRange())
                    && isWithinEffectiveTime(shortcutInfo.getEffectiveAfter(), shortcutInfo.getEffectiveBefore())) {
                // 都是true 不需要过滤掉
                continue;
            }
            // 满足某个条件 需要过滤掉
            iterator.remove();
        }
        LOG.d(TAG, "filterShortcuts after size " + shortcutItemList.size());
    }

    // 判断版本 是否在 [lower,upper] 之间
    public static boolean isVersionInRange(int versionCode, String versionRangeStr) {
        if (TextUtils.isEmpty(versionRangeStr)) {
            // 空 或 字符串长度为0
            return true;
        }
        try {
            // The regex splits on a comma plus any following spaces: "100, 200" gives
            // ["100","200"] and ",999" gives ["","999"]. Trailing empty strings are dropped, so
            // "100," becomes ["100"] and is treated as a lower bound only.
            String[] versions = versionRangeStr.split(",\\s*");
            if (versions.length == 1) {
                // 只有一个，作为最小值
                int single = Integer.parseInt(versions[0]);
                return versionCode >= single;
            } else if (versions.length == 2 && TextUtils.isEmpty(versions[0])) {
                // 只有上限：[0] 为空，[1] 为最大值，比如 ",999"
                int single = Integer.parseInt(versions[1]);
                return versionCode <= single;// 小于等于最大值
            } else {
                // 有两个
                int lowerLimit = Integer.parseInt(versions[0]);
                // With three or more parts, such as "1,2,3", only the first two are used. A
                // leading empty part, as in ",999", is handled by the branch above.
                int upperLimit = Integer.parseInt(versions[1]);
                return versionCode >= lowerLimit && versionCode <= upperLimit;
            }
        } catch (NumberFormatException e) {
            // Any non-numeric part, such as "abc,200", makes the range accept every version.
            LOG.e(TAG, "checkVersionRange exception", e);
            // 出现异常，默认true
            return true;
        }
    }

    public static boolean isWithinEffectiveTime(long effectiveAfter, long effectiveBefore) {
        long now = System.currentTimeMillis();
        // Both ends are inclusive. A window of 0 to Long.MAX_VALUE accepts any time after epoch.
        return now >= effectiveAfter && now <= effectiveBefore;
    }

    public static boolean isVersionNotExcluded(int versionCode, String versionExcludeStr) {
        if (TextUtils.isEmpty(versionExcludeStr)) {
            // 版本排除没有，默认都支持。
            return true;
        }
        try {
            // Matching is by exact string after splitting, so a space before the first entry, as
            // in " 100", never matches version 100.
            String[] versions = versionExcludeStr.split(",\\s*");
            Set<String> excludedVersionSet = new HashSet<>(Arrays.asList(versions));
            // 转为set，便于搜索。
            boolean res = excludedVersionSet.contains(String.valueOf(versionCode));
            // 包含不支持
            return !res;
        } catch (Exception e) {
            LOG.e(TAG, "checkVersionExclude exception", e);
            // If parsing fails, nothing is treated as excluded, which keeps the shortcut.
            return true;
        }
    }

    /**
     * Returns true while the current time is still inside the configured interval measured from
     * the last config update. With a last update time of 0, this is false for any realistic
     * interval.
     */
    public static boolean shouldInterceptRequest(Context context) {
        long lastUpdateTime = ConfigManager.getInstance(context).getLastUpdateTime();
        try {
            // The remote value is parsed as an int and then scaled by millisPerMinute. A
            // value that cannot be parsed lands in the catch, and the request is then not
            // intercepted.
            long intervalTime = Integer.parseInt(RemoteConfig.getInstance().getConfig("contextMenuInterval", String.valueOf(RemoteConfig.defaultIntervalMinutes))) * RemoteConfig.millisPerMinute;
            LOG.d(TAG, "interceptRequest intervalTime : " + intervalTime + " lastUpdateTime : " + lastUpdateTime + " currentTime : " + System.currentTimeMillis());
            // Strict greater-than, so at exactly lastUpdateTime + intervalTime the request is no
            // longer intercepted.
            if (lastUpdateTime + intervalTime > System.currentTimeMillis()) {
                return true;
            }
        } catch (Exception e) {
            LOG.e(TAG, "interceptRequest: interval error " + e);
        }
        return false;
    }

    /**
     * All four conditions must hold. If either package is missing, its flag stays false and the
     * menu is hidden.
     */
    public static boolean shouldShowAppDisableMenu(Context context){
        boolean isUnionApkSupport = false;
        if (PackageUtils.isPackageInstalled("com.vivo.sdkplugin", context.getPackageManager())) {
            String isSupport = PackageUtils.getMetaDataFromApp(context, "com.vivo.sdkplugin", "SUPPORT_APP_DISABLE");
            // The metadata value must be exactly the string "1". A null or any other value counts
            // as unsupported.
            isUnionApkSupport = "1".equals(isSupport);
        }
        boolean isGameCenterSupport = false;
        if (PackageUtils.isPackageInstalled("com.vivo.game", context.getPackageManager())) {
            isGameCenterSupport = PackageUtils.supportVersion(context, "com.vivo.game", "SUPPORT_NEW_FUNCTION_FOR_UNION", 4);
        }
        boolean isVivoMobile = Helpers.isVivoMobile();
        boolean isInCloneEnv = PackageUtils.isInCloneEnv(context);
        LOG.d(TAG, "showAppDisableMenu isUnionApkSupport " + isUnionApkSupport + " isGameCenterSupport " +
                isGameCenterSupport + " isVivoMobile " + isVivoMobile + " isInCloneEnv " + isInCloneEnv);
        return isUnionApkSupport && isGameCenterSupport && isVivoMobile && !isInCloneEnv;
    }
}
