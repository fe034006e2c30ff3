/*
 * A RelativeLayout that fills itself from one layout resource when it is created. All three
 * constructors route to init, which inflates that layout and attaches its views as children of
 * this view; init does not read attrs.
 */
package com.tencent.gamehelper.ui.smoba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.gamehelper.codol.R;

/**
 * KPL 英雄分享图底部布局视图
 */
public class SmobaShareBottomView extends RelativeLayout {
    public SmobaShareBottomView(Context context) {
        super(context);
        init(context, null);
    }

    public SmobaShareBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmobaShareBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    // 初始化数据
    private void init(Context context, AttributeSet attrs) {
        // 装配布局文件到自身视图中
        View.inflate(context, R.layout.smoba_battle_share_bottom, this);
    }
}
