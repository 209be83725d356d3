package com.vivo.unionsdk.net;

/**
 * Why a request failed: an HTTP status, a server result code, or one of the codes below.
 */
public class HttpError extends Exception {

    /**
     * Negative, so they never collide with HTTP statuses.
     */
    public static final int NETWORK_ERROR = -1;
    public static final int PARSE_ERROR = -2;

    private final int code;

    public HttpError(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + code + ", message=" + getMessage() + "}";
    }
}
