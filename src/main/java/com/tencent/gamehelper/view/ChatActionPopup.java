/*
 * Builds and immediately shows a small popup of one, two or three tappable text actions over a
 * chat view, all from the same chat_action_layout. showActions picks one of three static builders
 * by list size. Each builder inflates the layout, hides the action cells and dividers it does not
 * need, and binds the caller's text and listeners. It then measures the content and calls
 * showAsDropDown with offsets computed from that measured size. No state is shared between calls:
 * every call creates a new PopupWindow and returns it so the caller can dismiss it.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.List;

public class ChatActionPopup implements View.OnClickListener {
    /**
     * 根据名称数量显示一个、两个或三个操作
     */
    public static PopupWindow showActions(final Context context, View anchor,
                                          List<String> names, List<View.OnClickListener> listeners) {
        // Any size other than 1 or 2, including 0, takes the three-action path, which reads
        // indices 0 to 2 of both lists. There, names and listeners must each hold at least three
        // entries, or get throws IndexOutOfBoundsException. Entries beyond the third are ignored,
        // and listeners is read by the same index as names.
        PopupWindow popup = null;
        if (names.size() == 1) {
            // Passing 0,0 as the center makes showSingleAction use its default placement above the
            // anchor's middle.
            popup = showSingleAction(context, anchor, 0, 0, names.get(0), listeners.get(0));
        } else if (names.size() == 2) {
            popup = showTwoActions(context, anchor, names.get(0), names.get(1), listeners.get(0), listeners.get(1));
        } else {
            // The center is the anchor's horizontal midpoint with y = -anchor height, which
            // showThreeActions turns into offsets that put the popup's bottom edge on the anchor's
            // top edge, centered. Example: anchor 200x80 and popup 150x50 give an x offset of
            // 100-75 = 25 and a y offset of -80-50 = -130 from the anchor's bottom-left.
            popup = showThreeActions(context, anchor,
                    names.get(0),
                    names.get(1),
                    names.get(2),
                    anchor.getWidth() / 2,
                    -anchor.getHeight(),
                    listeners.get(0),
                    listeners.get(1),
                    listeners.get(2));
        }

        return popup;
    }

    /**
     * Shows only the funtion3 cell with the given text and listener. showAtCenterX/Y are offsets
     * from the anchor's bottom-left corner where the popup's bottom-center should sit.
     */
    public static PopupWindow showSingleAction(final Context context, View anchor,
                                               int showAtCenterX, int showAtCenterY,
                                               String text, View.OnClickListener clickListener) {
        View mContentView = LayoutInflater.from(context).inflate(
                R.layout.chat_action_layout, null);

        final PopupWindow popup = new PopupWindow(mContentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popup.setTouchable(true);
        // The transparent background together with outside-touchable lets a tap outside the popup
        // close it.
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));

        // All four other action cells are hidden, so funtion3 is the only visible cell.
        TextView name = (TextView) mContentView.findViewById(R.id.funtion1);
        TextView reply = (TextView) mContentView.findViewById(R.id.funtion2);
        name.setVisibility(View.GONE);
        reply.setVisibility(View.GONE);
        mContentView.findViewById(R.id.funtion4).setVisibility(View.GONE);
        mContentView.findViewById(R.id.funtion5).setVisibility(View.GONE);
        TextView copy = (TextView) mContentView.findViewById(R.id.funtion3);
        copy.setOnClickListener(clickListener);
        copy.setText(text);
        // 设置分割线不显示
        mContentView.findViewById(R.id.divider1).setVisibility(View.GONE);
        mContentView.findViewById(R.id.divider2).setVisibility(View.GONE);
        mContentView.findViewById(R.id.divider3).setVisibility(View.GONE);
        mContentView.findViewById(R.id.divider4).setVisibility(View.GONE);
        // 箭头隐藏
        mContentView.findViewById(R.id.triangle).setVisibility(View.GONE);

        // The single selector background and 10dp side padding replace the right-edge styling that
        // funtion3 gets in the multi-action popups. Top and bottom padding are read first so they
        // are kept.
        copy.setBackgroundResource(R.drawable.chat_action_single_selector);
        int paddingTop = copy.getPaddingTop();
        int paddingBom = copy.getPaddingBottom();
        //复制文字PaddingLeft设置成10dp, PaddingRight = PaddingLeft
        copy.setPadding(DisplayUtils.dipToPx(context, 10), paddingTop,
                DisplayUtils.dipToPx(context, 10), paddingBom);

        View popupView = popup.getContentView();
        // Measuring with UNSPECIFIED specs before showing gives the popup's natural size, since it
        // has not been laid out yet. Without this, getMeasuredWidth/Height return 0 and the
        // centering offsets below are off.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Both values must be nonzero to use the caller's center; if either is 0 the default
        // position is used.
        if (showAtCenterX != 0 && showAtCenterY != 0) {
            popup.showAsDropDown(anchor, showAtCenterX - popupView.getMeasuredWidth() / 2,
                    showAtCenterY - popupView.getMeasuredHeight());
        } else {
            // By default the popup is centered on the anchor's midpoint, with its bottom half the
            // anchor height above the anchor's bottom, plus a 15dp gap and 3 more pixels. Example
            // at density 2 (15dp = 30px): anchor 200x80 and popup 120x60 give x = 100-60 = 40 and
            // y = -40-60-30-3 = -133.
            popup.showAsDropDown(anchor, anchor.getWidth() / 2 - popupView.getMeasuredWidth() / 2,
                    0 - anchor.getHeight() / 2 - popupView.getMeasuredHeight() - DisplayUtils.dipToPx(context, 15) - 3);
        }

        return popup;
    }

    /**
     * Shows funtion1 (name) and funtion3 (copy) with divider1 between them. The popup is always
     * placed with the same default offsets that showSingleAction uses.
     */
    public static PopupWindow showTwoActions(final Context context, View anchor,
                                             String name,
                                             String copy,
                                             View.OnClickListener onclickName,
                                             View.OnClickListener onclickCopy) {
        View mContentView = LayoutInflater.from(context).inflate(
                R.layout.chat_action_layout, null);

        final PopupWindow popup = new PopupWindow(mContentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));

        TextView reply = (TextView) mContentView.findViewById(R.id.funtion2);
        reply.setVisibility(View.GONE);

        mContentView.findViewById(R.id.divider2).setVisibility(View.GONE);
        mContentView.findViewById(R.id.funtion4).setVisibility(View.GONE);
        mContentView.findViewById(R.id.funtion5).setVisibility(View.GONE);
        mContentView.findViewById(R.id.divider3).setVisibility(View.GONE);
        mContentView.findViewById(R.id.divider4).setVisibility(View.GONE);

        mContentView.findViewById(R.id.funtion3).setBackgroundResource(R.drawable.chat_action_right_selector);
        // 7dp is converted to pixels using the context held by PushManager, not the context
        // argument.
        int padding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 7);
        mContentView.findViewById(R.id.funtion3).setPadding(padding, padding, padding, padding);

        TextView nameTextView = (TextView) mContentView.findViewById(R.id.funtion1);
        nameTextView.setOnClickListener(onclickName);
        nameTextView.setText(name);
        TextView copyTextView = (TextView) mContentView.findViewById(R.id.funtion3);
        copyTextView.setOnClickListener(onclickCopy);
        copyTextView.setText(copy);

        View popupView = popup.getContentView();
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popup.showAsDropDown(anchor, anchor.getWidth() / 2 - popupView.getMeasuredWidth() / 2,
                0 - anchor.getHeight() / 2 - popupView.getMeasuredHeight() - DisplayUtils.dipToPx(context, 15) - 3);

        return popup;
    }

    /**
     * Shows funtion1, funtion2 and funtion3 with divider1 and divider2; funtion3 gets the
     * right-edge background and 7dp padding as in showTwoActions. This builder has no default
     * position: showAtCenterX/Y, offsets from the anchor's bottom-left, are always where the
     * popup's bottom-center lands, zero included.
     */
    public static PopupWindow showThreeActions(final Context context, View anchor,
                                               String name,
                                               String reply,
                                               String copy,
                                               int showAtCenterX, int showAtCenterY,
                                               View.OnClickListener onclickname,
                                               View.OnClickListener onclickreply,
                                               View.OnClickListener onClick) {
        View mContentView = LayoutInflater.from(context).inflate(
                R.layout.chat_action_layout, null);

        final PopupWindow popup = new PopupWindow(mContentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));

        // Only funtion4, funtion5 and their dividers are hidden, leaving three cells and two
        // dividers visible.
        mContentView.findViewById(R.id.funtion4).setVisibility(View.GONE);
        mContentView.findViewById(R.id.funtion5).setVisibility(View.GONE);
        mContentView.findViewById(R.id.divider3).setVisibility(View.GONE);
        mContentView.findViewById(R.id.divider4).setVisibility(View.GONE);

        mContentView.findViewById(R.id.funtion3).setBackgroundResource(R.drawable.chat_action_right_selector);
        int padding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 7);
        mContentView.findViewById(R.id.funtion3).setPadding(padding, padding, padding, padding);

        TextView nameTextView = (TextView) mContentView.findViewById(R.id.funtion1);
        nameTextView.setOnClickListener(onclickname);
        nameTextView.setText(name);
        TextView replyTextView = (TextView) mContentView.findViewById(R.id.funtion2);
        replyTextView.setOnClickListener(onclickreply);
        replyTextView.setText(reply);
        TextView copyTextView = (TextView) mContentView.findViewById(R.id.funtion3);
        copyTextView.setOnClickListener(onClick);
        copyTextView.setText(copy);

        View popupView = popup.getContentView();
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Subtracting half the measured width and the full measured height turns the center point
        // into showAsDropDown's top-left offset.
        popup.showAsDropDown(anchor, showAtCenterX - popupView.getMeasuredWidth() / 2,
                showAtCenterY - popupView.getMeasuredHeight());

        return popup;
    }

    @Override
    public void onClick(View view) {

    }
}
