package com.vivo.adloadsdk.loader;

/**
 * A broadcast receiver that a plugin declares.
 */
public class ReceiverInfo {
    /**
     * The name as the plugin declares it; it is null until set.
     */
    public String name;
}
