// Stand-in for the virtual-view renderer's context (com.vivo.advv.vaf): holds the Android context
// the template views are built in.
package com.vivo.advv.vaf.framework;

import android.content.Context;

public class VafContext {
    private final Context context;

    public VafContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
