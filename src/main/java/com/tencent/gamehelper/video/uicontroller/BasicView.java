/*
 * Base RelativeLayout for the player's pop-up panels, with a refresh hook that does nothing here.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;
import android.widget.RelativeLayout;

public class BasicView extends RelativeLayout {
    public BasicView(Context context) {
        super(context);
    }

    public void refresh() {
    }
}
