/*
 * Picks a CallHandler for an SdkCall by its call name, creating a new handler for each request;
 * any name not listed gets a DefaultCallHandler.
 */
package com.vivo.unionsdk.m.a.d;

import com.vivo.unionsdk.open.template.SdkCall;

public class CallHandlerFactory {

    public static CallHandler createHandler(SdkCall call) {
        // A switch on a String throws NullPointerException if getCall() returns null, so it never
        // reaches the default branch.
        switch (call.getCall()) {
            case "onGameTaskNotify":
                return new GameTaskNotifyHandler();
            case "registerGameTaskCallback":
                return new GameTaskRegisterHandler();
            case "queryFaceVerifyResult":
                return new FaceVerifyQueryHandler();
            case "setOaidEnable":
                return new OaidEnableHandler();
            case "setDynamicShortcuts":
                return new DynamicShortcutsHandler();
            case "queryPhoneNumResult":
                return new PhoneNumQueryHandler();
            case "queryMsChannelResult":
                return new MsChannelQueryHandler();
            case "getRealNameInfo":
                return new RealNameInfoHandler();
            default:
                break;
        }
        return new DefaultCallHandler();
    }
}
