package com.vivo.unionsdk.manager;

import android.content.Context;

/**
 * Whether the player agreed to the game's privacy policy. Nothing reaches the service app before
 * that: an init that finished earlier is kept and replayed on agreement, and with the listener
 * registered the agreement itself starts the init.
 */
public class PrivacyManager {

    private static PrivacyManager instance;

    private boolean privacyAgreed;
    /**
     * -1 means no init is waiting, so -1 itself can never be kept as an init code.
     */
    private int pendingInitCode = -1;
    private Context listenContext;

    public static synchronized PrivacyManager getInstance() {
        if (instance == null) {
            instance = new PrivacyManager();
        }
        return instance;
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public void setPendingInitCode(int initCode) {
        pendingInitCode = initCode;
    }

    public void registerListener(Context context) {
        listenContext = context.getApplicationContext();
    }

    public void setPrivacy(boolean agreed, int appType) {
        this.privacyAgreed = agreed;
        // Withdrawing agreement keeps any waiting init code, and an init already run stays done.
        if (!agreed) {
            return;
        }
        if (pendingInitCode != -1) {
            int initCode = pendingInitCode;
            // Cleared before the replay, so a second agreement does not replay the same init.
            pendingInitCode = -1;
            UnionManager.getInstance().onSdkInitFinished(initCode);
        } else if (listenContext != null) {
            UnionManager.getInstance().invokerInit();
        }
    }
}
