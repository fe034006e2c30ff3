package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with an action icon at its right end (the layout's drawableRight, or getRightDrawable()).
 * A tap on the icon calls onRightDrawableClick, which clears the text unless a subclass does
 * something else. When isRightDrawableEnabled() is true the icon shows only while there is text
 * (a clear button); otherwise it always shows.
 */
public class DrawRightEditText extends EditText implements TextWatcher {
    protected Context context;
    private Drawable rightDrawable;

    public DrawRightEditText(Context context) {
        this(context, null);
    }

    public DrawRightEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DrawRightEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        rightDrawable = getCompoundDrawables()[2];
        addTextChangedListener(this);
        updateRightDrawable();
    }

    /** Called when the right icon is tapped. */
    public void onRightDrawableClick() {
        setText("");
    }

    /** True: the icon is a clear button shown only while there is text. */
    protected boolean isRightDrawableEnabled() {
        return true;
    }

    protected Drawable getRightDrawable() {
        return rightDrawable;
    }

    private void updateRightDrawable() {
        Drawable drawable = getRightDrawable();
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        boolean show = !isRightDrawableEnabled() || length() > 0;
        Drawable[] current = getCompoundDrawables();
        setCompoundDrawables(current[0], current[1], show ? drawable : null, current[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            onRightDrawableClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (context != null) {
            updateRightDrawable();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
