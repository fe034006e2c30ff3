/*
 * An EditText that uses its right compound drawable as a clear button, shown only while the field
 * has focus and holds text. It registers itself as its own focus and text listener, and both paths
 * update the icon through setClearIconVisible. The hasFocus field records the last focus event so
 * that text changes know whether the icon may appear.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除功能的自定义EditText
 * 只有在获取焦点且输入内容的时候才能出现这个清除Button
 */
public class ClearEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {

    private Drawable clearIcon;
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right compound drawable; if none is set in the layout no icon is shown.
        // Bounds are fixed here because setCompoundDrawables uses them as given.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon != null) {
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
        setClearIconVisible(false);
        // View keeps a single focus listener, so a later external setOnFocusChangeListener call
        // replaces this one and the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // This checks the slot as currently set, so a tap on the area while the icon is hidden
            // does not clear the text.
            if (getCompoundDrawables()[2] != null) {
                // The hit area runs from the start of the right compound padding to the inner
                // padding edge. For example, with width 500, total right padding 80 and plain
                // right padding 20, a release at x between 420 and 480 counts.
                boolean touchable = event.getX() > getWidth() - getTotalPaddingRight() &&
                        event.getX() < getWidth() - getPaddingRight();
                if (touchable) {
                    this.setText("");
                }
            }
        }
        // The event is still passed on, so normal cursor and focus handling runs after clearing.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // The left, top and bottom drawables are passed back unchanged. Passing null for the right
        // slot removes the icon from layout as well as from view.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While the field is unfocused the icon stays hidden, even when text is set in code.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
