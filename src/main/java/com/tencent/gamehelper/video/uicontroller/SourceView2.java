/*
 * Deprecated panel that hides itself when a view with the container id is clicked; it inflates no
 * layout and registers no listener itself.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.view.View;

import com.tencent.gamehelper.codol.R;

@Deprecated
public class SourceView2 extends BasicView implements View.OnClickListener {
    protected SourceView2() {
        super(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container:
                this.setVisibility(GONE);
                break;
        }
    }
}
