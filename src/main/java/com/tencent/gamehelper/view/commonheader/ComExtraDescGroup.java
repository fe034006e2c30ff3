/*
 * Single extra-text line for a header: bind puts the RoleInfo's uri string into the extra_text
 * view and hides the view when that string is empty, and callers can set the text size in pixels.
 */
package com.tencent.gamehelper.view.commonheader;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;

public class ComExtraDescGroup extends RelativeLayout implements HeaderBindable{
    protected TextView extraText;

    public ComExtraDescGroup(Context context) {
        this(context, null);
    }

    public ComExtraDescGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComExtraDescGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated before initViews so the extra_text lookup finds the inflated
        // child.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    public void initViews() {
        extraText = (TextView) findViewById(R.id.extra_text);
    }

    public int getLayoutId() {
        return R.layout.common_extra_desc;
    }

    @Override
    public void bind(Context context, RoleInfo roleInfo) {
        setExtraText(roleInfo.uri);
    }

    public void setExtraText(String text) {
        if (extraText != null) {
            if (TextUtils.isEmpty(text)) {
                extraText.setVisibility(GONE);
            } else {
                extraText.setVisibility(VISIBLE);
                extraText.setText(text);
            }
        }
    }

    public void setTextSize(float size) {
        // The size is taken as raw pixels, not as scaled pixels like the one-argument
        // TextView.setTextSize.
        extraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
