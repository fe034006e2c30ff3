/*
 * Left-side chat nickname row. It keeps every binding and setter of ComNickNameGroup and only
 * returns the chat_left_nickname_view layout, which the parent constructor inflates before looking
 * up its child views.
 */
package com.tencent.gamehelper.view.commonheader;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.gamehelper.codol.R;

public class ChatLeftNickNameGroup extends ComNickNameGroup {
    public ChatLeftNickNameGroup(Context context) {
        this(context, null);
    }

    public ChatLeftNickNameGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLeftNickNameGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_left_nickname_view;
    }
}
