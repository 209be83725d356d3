package com.vivo.adloadsdk.loader;

/**
 * An activity that a plugin declares.
 */
public class ActivityInfo {
    /**
     * The name as the plugin declares it; it is null until set.
     */
    public String name;
}
