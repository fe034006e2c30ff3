/*
 * Base class for the content of a floating overlay window. A subclass builds the View in
 * createView, and the constructor makes that view focusable so it can receive key events. A back
 * key press dismisses the owning FloatWindow as a user action. FloatWindow.attachView supplies
 * that window through setWindow, which must happen before any back key arrives.
 */
package com.tencent.gamehelper.ui.window;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.gamehelper.global.GlobalPreferences;

public abstract class FloatView {

    protected Context context = null;
    protected View view = null;
    protected FloatWindow floatWindow = null;
    protected long[] battleRoleIds = null;
    protected String tag = null;

    public FloatView(Context context) {
        this.context = context;
        // createView runs inside this superclass constructor, before any subclass field
        // initializer or constructor body, so implementations must not depend on subclass fields.
        view = createView();
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both the down and the up event of the back key land here; the second dismiss
                // does nothing because FloatWindow.dismiss only acts while attached.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    floatWindow.dismiss(true);
                    return true;
                }
                return false;
            }
        });
    }

    public void setWindow(FloatWindow window) {
        this.floatWindow = window;
    }

    public void setBattleRoleIds(long[] roleIds) {
        battleRoleIds = roleIds;
        // With no ids given, this falls back to the comma-separated "battleRoleId" preference, so
        // "12,34" becomes {12, 34}. A piece that is not a decimal long, such as the empty one in
        // "12,,34", makes Long.valueOf throw out of this method.
        if (battleRoleIds == null || battleRoleIds.length <= 0) {
            String ids = GlobalPreferences.getInstance().getString("battleRoleId");
            if (ids != null && ids.length() > 0) {
                String[] strs = ids.split(",");
                if (strs != null && strs.length > 0) {
                    battleRoleIds = new long[strs.length];
                    for (int i = 0; i < strs.length; ++i) {
                        battleRoleIds[i] = Long.valueOf(strs[i]);
                    }
                }
            }
        }
    }

    protected abstract View createView();

    public View getView() {
        return view;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
