/*
 * Right-side chat role line. It inherits all role-name, description and divider handling from
 * ComRoleDescGroup and only supplies the chat_right_role_desc layout, which the parent constructor
 * inflates before looking up its children.
 */
package com.tencent.gamehelper.view.commonheader;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.gamehelper.codol.R;

public class ChatRightRoleDescGroup extends ComRoleDescGroup{
    public ChatRightRoleDescGroup(Context context) {
        this(context, null);
    }

    public ChatRightRoleDescGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRightRoleDescGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_right_role_desc;
    }
}
