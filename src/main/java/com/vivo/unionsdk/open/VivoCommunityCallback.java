/*
 * Receives a task-center flag together with an error code and message.
 */
package com.vivo.unionsdk.open;

public interface VivoCommunityCallback {

    void onCommunityResult(boolean taskCenter, String errCode, String errMsg);
}
