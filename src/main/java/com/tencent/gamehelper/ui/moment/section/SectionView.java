/*
 * An abstract RelativeLayout base for moment feed sections. bind gives each section its host
 * Activity and a MsgCenter, which subclasses store through setMsgCenter. setData then supplies the
 * item of type T that the section displays.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;

public abstract class SectionView<T> extends RelativeLayout {
    protected MsgCenter msgCenter;
    protected Activity activity;

    public SectionView(Context context) {
        super(context);
    }

    public abstract void bind(Activity activity, MsgCenter msgCenter, MomentParams message);

    protected abstract void setMsgCenter(MsgCenter msgCenter);

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }// end constructor

    public abstract void setData(T t);
}// end class
