package com.vivo.unionsdk.net;

import java.io.InputStream;

/**
 * Answer of a download: the body stream, open while onStreamLoaded runs.
 */
public interface StreamLoadListener {

    /**
     * Runs on the worker thread. An exception thrown here reaches onDataLoadFailed.
     */
    void onStreamLoaded(InputStream is);

    void onDataLoadFailed(HttpError error);
}
