package com.tencent.gamehelper.view.commonheader;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.gamehelper.codol.R;

/**
 * Default left-aligned nickname header; it only supplies its own layout.
 */
public class ComLeftNickNameGroup extends ComNickNameGroup {
    public ComLeftNickNameGroup(Context context) {
        this(context, null);
    }

    public ComLeftNickNameGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComLeftNickNameGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_left_nickname_view;
    }
}
