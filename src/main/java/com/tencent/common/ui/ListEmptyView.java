package com.tencent.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * What a list shows in place of its rows: a spinner while loading (status 0), the empty text
 * once loaded with nothing (status 1), or the error text (status 2).
 */
public class ListEmptyView extends LinearLayout {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_EMPTY = 1;
    public static final int STATUS_ERROR = 2;

    private final ProgressBar progressBar;
    private final TextView textView;
    private CharSequence emptyText = "暂无内容";
    private CharSequence errorText = "加载失败，请稍后重试";
    private int status = STATUS_LOADING;

    public ListEmptyView(Context context) {
        this(context, null);
    }

    public ListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setStatus(STATUS_LOADING);
    }

    public void setStatus(int status) {
        this.status = status;
        progressBar.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        textView.setVisibility(status == STATUS_LOADING ? View.GONE : View.VISIBLE);
        textView.setText(status == STATUS_ERROR ? errorText : emptyText);
    }

    public void setState(int status) {
        setStatus(status);
    }

    public int getStatus() {
        return status;
    }

    public void setEmptyText(CharSequence text) {
        emptyText = text;
        setStatus(status);
    }

    public void setErrorText(CharSequence text) {
        errorText = text;
        setStatus(status);
    }
}
