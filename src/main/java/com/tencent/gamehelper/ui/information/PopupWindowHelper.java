/*
 * Wraps a PopupWindow around one inflated layout and lets callers set up views inside it by id.
 * The constructor creates a focusable window with wrap-content size that closes on outside touch.
 * Each setter looks up a child of contentView and skips ids that are absent; the text and drawable
 * setters also skip non-TextViews. showAtLocation and showAsDropDown place the window relative to
 * an anchor view, and dismiss closes it. Every setter works on the same contentView, so calls can
 * come before or after showing.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.ui.skin.Direction;

public class PopupWindowHelper {
    private Context context;
    //定义弹窗变量
    private PopupWindow popupWindow;
    private View contentView;

    //初始化弹窗内容
    public PopupWindowHelper(Context context, int layoutId) {
        this.context = context;
        //设置要显示的布局
        this.contentView = LayoutInflater.from(context).inflate(layoutId, null);
        this.popupWindow = new PopupWindow();
        //1,2属性，窗口大小
        this.popupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //设置点击弹窗以外的地方，关闭弹窗
        this.popupWindow.setTouchable(true);
        // A fully transparent background drawable is set so that outside touches can close the
        // window on platform versions that need a background for this.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0X00000000));
        this.popupWindow.setOutsideTouchable(true);
    }

    //设置控件监听事件
    public void setOnClickListener(int id, View.OnClickListener listener) {
        View v = contentView.findViewById(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    //设置控件内容
    public void setText(int id, String text) {
        View v = contentView.findViewById(id);
        if (v != null && v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    /**
     * setCompoundDrawables draws using the drawable's own bounds, so these are first set to its
     * minimum size. Only the chosen side gets the drawable; the other three are cleared. The
     * padding is in pixels and is applied even when the direction matches no case.
     */
    public void setCompoundDrawable(int id, int res, int padding, Direction direction) {
        View v = contentView.findViewById(id);
        if (v != null && v instanceof TextView) {
            TextView temp = (TextView) v;
            Drawable drawable = context.getResources().getDrawable(res);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置显示的位置大小
            switch (direction) {
                case LEFT:
                    temp.setCompoundDrawables(drawable, null, null, null);
                    break;
                case TOP:
                    temp.setCompoundDrawables(null, drawable, null, null);
                    break;
                case RIGHT:
                    temp.setCompoundDrawables(null, null, drawable, null);
                    break;
                case BOTTOM:
                    temp.setCompoundDrawables(null, null, null, drawable);
                    break;
                default:
                    break;
            }
            temp.setCompoundDrawablePadding(padding);
        }
    }

    /**
     * Replaces the padding on one side, given in pixels, and keeps the current values on the other
     * three; views that are not TextViews are left unchanged.
     */
    public void setPaddingForDirection(int id, int padding, Direction direction) {
        View v = contentView.findViewById(id);
        if (v != null && v instanceof TextView) {
            switch (direction) {
                case LEFT:
                    v.setPadding(
                            padding,// left padding
                            v.getPaddingTop(),// top padding
                            v.getPaddingRight(),// right padding
                            v.getPaddingBottom()// bottom padding
                    );
                    break;
                case TOP:
                    v.setPadding(
                            v.getPaddingLeft(),// left padding
                            padding,// top padding
                            v.getPaddingRight(),// right padding
                            v.getPaddingBottom()// bottom padding
                    );
                    break;
                case RIGHT:
                    v.setPadding(
                            v.getPaddingLeft(),// left padding
                            v.getPaddingTop(),// top padding
                            padding,// right padding
                            v.getPaddingBottom()// bottom padding
                    );
                    break;
                case BOTTOM:
                    v.setPadding(
                            v.getPaddingLeft(),// left padding
                            v.getPaddingTop(),// top padding
                            v.getPaddingRight(),// right padding
                            padding// bottom padding
                    );
                    break;
                default:
                    break;
            }
        }
    }

    //展示弹窗
    public void showAtLocation(View view, int x, int y) {
        //计算要展示的地方位置
        int[] location = new int[2];
        // Example: an anchor whose top is at screen y 300, with height 48 and y = 10, puts the
        // popup's top at 358.
        view.getLocationOnScreen(location);
        // x is the horizontal offset from the right edge, and y is
        // added below the anchor's bottom edge on screen.
        this.popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, x, location[1] + view.getHeight() + y);
    }

    /**
     * The content has not been laid out before the first show, so it is measured with unspecified
     * specs to get its natural size. The x offset centres it on the anchor, and the y offset lifts
     * it by both heights so it sits just above the anchor. For example, an anchor of 200x48 and
     * content of 120x60 give offsets of 40 and -108.
     */
    public void showAsDropDown(View anchor) {
        if (popupWindow != null) {
            View view = popupWindow.getContentView();
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            popupWindow.showAsDropDown(anchor, (anchor.getWidth() - view.getMeasuredWidth()) / 2, 0 - anchor.getHeight() - view.getMeasuredHeight());
        }
    }

    /**
     * visible takes a View visibility constant such as VISIBLE, INVISIBLE or GONE; an id not found
     * in the layout is ignored.
     */
    public void setVisibility(int id, int visible) {
        View v = contentView.findViewById(id);
        if (v != null) {
            v.setVisibility(visible);
        }
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }
}
