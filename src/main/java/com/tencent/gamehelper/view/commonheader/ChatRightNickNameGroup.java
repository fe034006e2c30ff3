/*
 * Right-side chat nickname row. It keeps every binding and setter of ComNickNameGroup and only
 * returns the chat_right_nickname_view layout, which the parent constructor inflates before
 * looking up its child views.
 */
package com.tencent.gamehelper.view.commonheader;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.gamehelper.codol.R;

public class ChatRightNickNameGroup extends ComNickNameGroup {
    public ChatRightNickNameGroup(Context context) {
        this(context, null);
    }

    public ChatRightNickNameGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRightNickNameGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_right_nickname_view;
    }
}
