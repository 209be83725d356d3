/*
 * Keeps, per game package, the set of page type codes the service app reports open; every method
 * is synchronized on the singleton, so reports and lookups from different threads share one
 * consistent map.
 */
package com.vivo.unionsdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The pages of the service app that are open for each game package, as the app reports them
 * (1005 is the account-frozen page).
 */
public class SessionManager {

    private static SessionManager instance;

    private final Map<String, Set<Integer>> pages = new HashMap<>();

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * The set is created on the first report, so even a close report for an unknown package leaves
     * an empty set; repeated opens collapse in the set.
     */
    public synchronized void onPageState(String pkgName, int pageType, boolean open) {
        Set<Integer> set = pages.get(pkgName);
        if (set == null) {
            set = new HashSet<>();
            pages.put(pkgName, set);
        }
        if (open) {
            set.add(pageType);
        } else {
            set.remove(pageType);
        }
    }

    public synchronized boolean hasPage(String pkgName, int pageType) {
        Set<Integer> set = pages.get(pkgName);
        return set != null && set.contains(pageType);
    }

    public synchronized void clear(String pkgName) {
        pages.remove(pkgName);
    }
}
