/*
 * Receives a face verify result: an int code and a long time.
 */
package com.vivo.unionsdk.open;

public interface FaceVerifyCallback {

    void onGetFaceVerifyResult(int retCode, long time);
}
