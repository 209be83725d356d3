package com.vivo.unionsdk.net;

/**
 * Answer of a request, called on the worker thread that ran it.
 */
public interface ResponseListener<T> {

    /**
     * Through HttpClient, a request reaches exactly one of these two methods.
     */
    void onDataLoadSucceeded(T result);

    void onDataLoadFailed(HttpError error);
}
