package com.tencent.gamehelper.ui.rolecard;

/**
 * Callback for a click on card content. The meaning of flag is set by the caller.
 */
public interface OnContentClickListener {
    void onClickContent(Object source, int flag);
}
