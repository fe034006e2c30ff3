/*
 * A dialog pinned to the bottom of the screen at full screen width, showing a column of text rows
 * above a cancel view. The constructor inflates the layout named by getContentLayoutId and hands
 * it to initViews; subclasses can override both. setItems then fills the top container with one
 * row per BottomItem, colouring each title by its colorResId and wiring it to its own listener.
 * ItemClickListener is the callback the sheet builders use to report the tapped item's type.
 */
package com.tencent.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;

import java.util.List;

public class BottomDialog extends Dialog {
    public static class BottomItem {
        public String title;
        public int type;
        /**
         * Colour resource for the row title; each item can set its own.
         */
        public int colorResId = R.color.c3;

        public View.OnClickListener listener;
    }

    public interface ItemClickListener {
        public void onItemClick(int type);
    }

    private LinearLayout topContainer;
    private Context context;

    /**
     * getContentLayoutId and initViews run inside this constructor, so a subclass override runs
     * before that subclass's own field initializers.
     */
    public BottomDialog(Context context) {
        super(context, R.style.loading_dialog);

        // These params only size the content view; the window itself is sized further down.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;

        View v = LayoutInflater.from(context).inflate(getContentLayoutId(), null);
        setContentView(v, lp);
        this.context = context;
        initViews(v);

        if (getWindow() != null) {
            WindowManager.LayoutParams dialogParams = getWindow().getAttributes();
            // Width is taken in pixels from the display metrics, so the window spans the whole
            // screen width.
            dialogParams.width = context.getResources().getDisplayMetrics().widthPixels;
            dialogParams.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(dialogParams);
        }

    }

    protected int getContentLayoutId() {
        return R.layout.bottom_dialog_layout;
    }

    /**
     * The layout must contain bottom_dialog_top_container and bottom_dialog_cancel. The cancel
     * view calls cancel rather than dismiss, so cancel listeners fire.
     */
    protected void initViews(View root) {
        topContainer = root.findViewById(R.id.bottom_dialog_top_container);
        View cancelView = root.findViewById(R.id.bottom_dialog_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Null or empty input returns without touching existing rows; otherwise every row is replaced.
     * Null entries are skipped.
     */
    public void setItems(List<BottomItem> items) {
        if (items == null || items.size() <= 0)
            return;

        topContainer.removeAllViews();

        for (BottomItem item : items) {
            if (item == null)
                continue;

            View itemRoot = LayoutInflater.from(context).inflate(R.layout.bottom_dialog_item, topContainer, false);
            TextView itemTitle = itemRoot.findViewById(R.id.item_title);
            itemTitle.setText(item.title);
            // The colour is resolved with the context held by PushManager, not the dialog's own
            // context.
            itemTitle.setTextColor(ContextCompat.getColor(PushManager.getInstance().getContext(), item.colorResId));
            // The listener goes on the title view, so only taps on the text reach it.
            itemTitle.setOnClickListener(item.listener);
            topContainer.addView(itemRoot);
        }
    }
}
