// Stand-in for the virtual-view renderer's line node (com.vivo.advv.vaf): a plain ViewBase.
package com.vivo.advv.vaf.virtualview.view.line;

import com.vivo.advv.vaf.virtualview.core.ViewBase;

public class NativeLine extends ViewBase {

    public NativeLine(String name) {
        super(name);
    }
}
