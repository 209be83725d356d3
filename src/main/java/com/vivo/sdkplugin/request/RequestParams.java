package com.vivo.sdkplugin.request;

import com.vivo.unionsdk.cmd.BaseCommand;

import java.util.HashMap;

/**
 * Asks the service app for the authentication status of the given account; the answer comes
 * back as a QueryAuthenticStatusCallback.
 */
public class RequestParams extends BaseCommand {

    public RequestParams() {
        super(10028);
    }

    /**
     * A null map adds nothing, and a repeated key replaces the earlier value.
     */
    public void setParams(HashMap<String, String> params) {
        addParams(params);
    }
}
