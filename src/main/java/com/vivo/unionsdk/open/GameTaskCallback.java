/*
 * Receives the start, failure or end of a game task, keyed by task id.
 */
package com.vivo.unionsdk.open;

public interface GameTaskCallback {

    void onGameTaskStart(String taskId);

    void onGameTaskFail(String taskId, int reason);

    void onGameTaskEnd(String taskId, int endReason);
}
