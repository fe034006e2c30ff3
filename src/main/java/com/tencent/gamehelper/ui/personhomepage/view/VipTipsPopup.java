/*
 * Shows a short tip text in a popup beside an anchor view and dismisses it after 2000 ms through
 * the main thread handler. showAboveWithOffset narrows the popup so it stays centred on the anchor
 * within the screen. It then drops its reference, so the same instance shows nothing afterwards.
 * showAtPosition keeps the reference.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.common.collection.MainThreadHandler;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.DisplayUtils;

public class VipTipsPopup {
    private Context context;
    private PopupWindow popupWindow;

    public VipTipsPopup(Context context, String tips) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.vip_toast_layout, null);
        TextView vipTip = (TextView) view.findViewById(R.id.vip_tip);
        vipTip.setText(tips);
        // A focusable popup that also dismisses on outside touches, with a transparent background
        // set alongside the outside-touch flag.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(View anchor) {
        showAboveWithOffset(anchor, 0);
    }

    public void showAboveWithOffset(View anchor, int offsetY) {
        if (popupWindow != null) {
            View contentView = popupWindow.getContentView();
            // An unspecified measure gives the popup's natural width.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(widthSpec, heightSpec);
            Rect outRect = new Rect();
            anchor.getGlobalVisibleRect(outRect);
            int screenWidth = DisplayUtils.screenWidth(PushManager.getInstance().getContext());
            int leftWidth = outRect.left;
            int rightWidth = screenWidth - outRect.right;
            int realWidth;
            // The widest popup that can be centred on the anchor is the anchor width plus twice
            // the smaller side gap. Example: on a 1080 screen with the anchor from 100 to 300, the
            // gaps are 100 and 780, so realWidth = 2*100 + 200 = 400.
            if (leftWidth > rightWidth) {
                realWidth = 2 * rightWidth + anchor.getWidth();
            } else {
                realWidth = 2 * leftWidth + anchor.getWidth();
            }
            if (contentView.getMeasuredWidth() > realWidth) {
                // When too wide, the popup is re-measured at exactly realWidth and the text width
                // is capped at realWidth minus twice the left padding dimension, so the text wraps
                // instead.
                contentView.measure(View.MeasureSpec.makeMeasureSpec(realWidth, View.MeasureSpec.EXACTLY), heightSpec);
                TextView vipTip = (TextView) contentView.findViewById(R.id.vip_tip);
                vipTip.setMaxWidth((int) (realWidth - PushManager.getInstance().getContext().getResources().getDimension(R.dimen.vip_toast_padding_left) * 2));
            }
            // The x offset centres the popup: a 400 wide popup on a 200 wide anchor starts 100 to
            // its left.
            popupWindow.showAsDropDown(anchor, (anchor.getWidth() - contentView.getMeasuredWidth()) / 2, offsetY);
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any IllegalArgumentException from dismiss is printed, and the reference
                        // is cleared in every case.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } finally {
                        popupWindow = null;
                    }
                }
            }, 2000);
        }
    }

    /**
     * Centres the popup horizontally on centerX relative to the anchor, with no width limit. Since
     * the reference is kept, the popup can be shown again.
     */
    public void showAtPosition(View anchor, int centerX, int y) {
        if (popupWindow != null) {
            View contentView = popupWindow.getContentView();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(widthSpec, heightSpec);
            popupWindow.showAsDropDown(anchor, centerX - contentView.getMeasuredWidth() / 2, y);
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }, 2000);
        }
    }
}
