/*
 * A FrameLayout subclass whose only constructor is protected and passes a null context up.
 */
package com.tencent.gamehelper.ui.share;

import android.widget.FrameLayout;

public class ShareTopView extends FrameLayout {
    protected ShareTopView() {
        super(null);
    }
}
