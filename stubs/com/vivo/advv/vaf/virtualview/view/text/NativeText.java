// Stand-in for the virtual-view renderer's text node (com.vivo.advv.vaf): a ViewBase holding its
// text.
package com.vivo.advv.vaf.virtualview.view.text;

import com.vivo.advv.vaf.virtualview.core.ViewBase;

public class NativeText extends ViewBase {
    private String text;

    public NativeText(String name) {
        super(name);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
