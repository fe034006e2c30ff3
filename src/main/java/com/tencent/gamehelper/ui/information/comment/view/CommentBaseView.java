/*
 * Common RelativeLayout base for the comment views. Each subclass inflates its own layout and must
 * implement bindConfig, which it may use to keep CommentParams or may ignore.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.gamehelper.ui.information.comment.CommentParams;

public abstract class CommentBaseView<T> extends RelativeLayout {

    public CommentBaseView(Context context) {
        super(context);
    }

    public CommentBaseView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    abstract void bindConfig(CommentParams config);
}
