// Stand-in for the virtual-view renderer's view node (com.vivo.advv.vaf): a named node with a
// visibility (1 shown, 2 hidden), child nodes found by name, the native view it draws into and its
// click area.
package com.vivo.advv.vaf.virtualview.core;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewBase {
    private final String name;
    private int visibility = 1;
    private final List<ViewBase> children = new ArrayList<>();
    private View nativeView;
    private int clickArea;

    public ViewBase(String name) {
        this.name = name;
    }

    public ViewBase addChild(ViewBase child) {
        children.add(child);
        return this;
    }

    /**
     * Depth-first search of this node and its children for the given name; null when none has it.
     */
    public ViewBase findViewBaseByName(String name) {
        if (this.name != null && this.name.equals(name)) {
            return this;
        }
        for (ViewBase child : children) {
            ViewBase found = child.findViewBaseByName(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public View getNativeView() {
        return nativeView;
    }

    public int getClickArea() {
        return clickArea;
    }

    public void setClickArea(int clickArea) {
        this.clickArea = clickArea;
    }
}
