/*
 * Takes the server's shortcut list for one request and installs it. The list is copied, filtered
 * and trimmed on the thread that delivers the answer. Then one UI-thread task has the UnionManager
 * remove the old dynamic shortcuts and add the new ones.
 */
package com.vivo.unionsdk.manager;

import android.content.Context;

import com.vivo.unionsdk.net.HttpError;
import com.vivo.unionsdk.net.ResponseListener;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.shortcut.DynamicShortcutsUtils;
import com.vivo.unionsdk.shortcut.ShortcutItem;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcuts server's answer: the items that fail the version and time checks are dropped, and
 * as many as there is room for are added on the UI thread after the outdated ones are removed.
 */
public class ShortcutDataCallback implements ResponseListener<List<ShortcutItem>> {

    private final UnionManager manager;
    private final Context context;
    private final DynamicShortcutsCallback callback;
    private final int remainCount;

    public ShortcutDataCallback(UnionManager manager, Context context, DynamicShortcutsCallback callback,
                                int remainCount) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
        this.remainCount = remainCount;
    }

    @Override
    public void onDataLoadSucceeded(List<ShortcutItem> result) {
        // Working on a copy leaves the listener's argument untouched by the filter and the trim.
        final List<ShortcutItem> items = new ArrayList<>(result);
        DynamicShortcutsUtils.filterShortcuts(context, items);
        // Keeps the first remainCount items. With 5 items left after filtering and remainCount 3,
        // the last two are removed. With remainCount 0 the list ends up empty, but the UI task
        // still runs and removes the old shortcuts.
        while (items.size() > remainCount) {
            items.remove(items.size() - 1);
        }
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                manager.filterLastDynamicShortcuts(context);
                manager.addDynamicShortcuts(context, items, callback);
            }
        });
    }

    @Override
    public void onDataLoadFailed(HttpError error) {
        // A failure is only logged; the shortcuts callback is not told.
        LOG.e("ShortcutDataCallback", "getDynamicShortcutsData failed: " + error);
    }
}
