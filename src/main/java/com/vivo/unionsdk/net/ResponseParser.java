package com.vivo.unionsdk.net;

import org.json.JSONObject;

/**
 * Turns an answer's JSON into a result. Unless ignorResultCodeCheck says otherwise, an answer
 * whose "code" is not 0 is a failure and parseData is not called.
 */
public abstract class ResponseParser<T> {

    protected boolean ignorResultCodeCheck() {
        return false;
    }

    protected abstract T parseData(JSONObject json);

    public T parse(String body) throws HttpError {
        JSONObject json;
        try {
            // An empty, HTML or otherwise non-JSON body fails with PARSE_ERROR.
            json = new JSONObject(body);
        } catch (Exception e) {
            throw new HttpError(HttpError.PARSE_ERROR, "not json: " + e.getMessage());
        }
        if (!ignorResultCodeCheck()) {
            // A missing or non-numeric "code" reads as PARSE_ERROR (-2), so such an answer fails
            // rather than passing as 0.
            int code = json.optInt("code", HttpError.PARSE_ERROR);
            if (code != 0) {
                // The server's code and msg are passed on. msg is "" when absent.
                throw new HttpError(code, json.optString("msg"));
            }
        }
        return parseData(json);
    }
}
