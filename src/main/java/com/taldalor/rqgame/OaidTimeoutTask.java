/*
 * Sleeps for the listener's timeoutMs, then logs and calls SdkCore's registerUser. An interrupt
 * only ends the sleep early, so registration still happens.
 */
package com.taldalor.rqgame;

public class OaidTimeoutTask implements Runnable {
  public final OaidListener listener;

  public OaidTimeoutTask(OaidListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    try {
      Thread.sleep(listener.timeoutMs);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    SdkCore.instance.log(SdkCore.LogLevel.info, "MittHelper", "超过获取oaid等待时长，直接注册");
    SdkCore.instance.registerUser();
  }
}
