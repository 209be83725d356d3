package com.ss.android.download.api.config;

/**
 * Result of a permission request: u() when granted, u(permission) with the denied permission.
 */
public interface oz {
    void u();

    /**
     * Takes a single permission, the one that was denied.
     */
    void u(String permission);
}
