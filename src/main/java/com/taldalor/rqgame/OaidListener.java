/*
 * Forwards the OAID from an IIdentifierListener result to an OaidCallback. timeoutMs is the wait
 * used by OaidTimeoutTask.
 */
package com.taldalor.rqgame;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OaidListener implements IIdentifierListener {
  public interface OaidCallback {
    void onOaidReceived(String oaid);
  }

  public OaidCallback callback;
  public int timeoutMs = 10000;

  public OaidListener(OaidCallback callback) {
    this.callback = callback;
  }

  @Override
  public void OnSupport(boolean isSupport, IdSupplier supplier) {
    // With a null supplier, the callback is never called.
    if (supplier != null) {
      String oaid = supplier.getOAID();
      if (callback != null) {
        callback.onOaidReceived(oaid);
      }
    }
  }
}
