/*
 * Bottom-anchored, full-width dialog that lets the user pick one entry of a string list on a wheel
 * and reports the pick through OnWheelDialogListener. The constructor lays out the dialog, injects
 * the two buttons and the wheel, and gives the wheel a WheelAdapter backed by an empty list that
 * setItems later fills. The wheel's selection callback keeps selectedValue and the adapter's
 * highlighted row in step. Either button hands selectedValue to the listener and closes the
 * dialog.
 */
package com.tencent.gamehelper.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.feedback.WheelView;
import com.tencent.gamehelper.feedback.WheelViewAdapter;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class WheelDialog extends Dialog implements View.OnClickListener {


    @InjectView(R.id.tv_left)
    private TextView leftButton;
    @InjectView(R.id.tv_right)
    private TextView rightButton;

    @InjectView(R.id.wheel_view)
    private WheelView wheelView;

    private Context context;
    /**
     * Stays 0 until the wheel reports a selection, so a button pressed before any scroll reports
     * 0.
     */
    private int selectedValue;

    private OnWheelDialogListener listener;

    private WheelAdapter adapter;
    public WheelDialog(Context ctx) {
        super(ctx, R.style.loading_dialog);
        context = ctx;

        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_wheel);
        // Window attributes are changed after setContentView so the dialog sits at the bottom edge
        // and spans the screen width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // Injection fills the @InjectView fields from the content view, so it must follow
        // setContentView and come before any use of those fields.
        ViewInjector.from(this).inject();
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        wheelView.setWheelBackground(R.drawable.wheel_bg);
        wheelView.setWheelForeground(R.drawable.wheel_val);
        wheelView.setVisibleItems(4);
        wheelView.setShadowColor( 0xEEFFFFFF, 0xCCFFFFFF, 0x55FFFFFF);

        List<String> data = new ArrayList<>();
        adapter = new WheelAdapter(data);
        wheelView.setViewAdapter(adapter);
        wheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheelView, int index, int value) {
                // value, not index, is both kept for the listener and used as the adapter's
                // highlighted position.
                selectedValue = value;
                if (adapter != null) {
                    adapter.setSelectedIndex(value);
                }
            }
        });
    }

    /**
     * A null list is ignored. Otherwise the entries are copied into the adapter's own list, so
     * later changes to the caller's list don't show.
     */
    public void setItems(List<String> items) {
        if (adapter != null) {
            adapter.updateItems(items);
        }
    }

    public void setCurrentIndex(int index) {
        wheelView.setCurrentItem(index);
    }

    public void setOnWheelDialogListener(OnWheelDialogListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // tv_left confirms and tv_right cancels; both hand the last selected value to the
            // listener when one is set, then close the dialog.
            case R.id.tv_left:
                if (listener != null) {
                    listener.onConfirm(selectedValue);
                }
                dismiss();
                break;
            case R.id.tv_right:
                if (listener != null) {
                    listener.onCancel(selectedValue);
                }
                dismiss();
                break;
        }
    }

    public interface OnWheelDialogListener {
        void onConfirm(int currentValue);

        void onCancel(int currentValue);
    }
    private class WheelAdapter extends WheelViewAdapter {

        private List<String> items;
        /**
         * Defaults to 0, so the first row is highlighted until a selection arrives.
         */
        private int selectedIndex;

        public  WheelAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows keep their view; text, size and selected state are set again on every
            // call so nothing carries over from a previous position.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_wheel, null);
            }
            final TextView tv = (TextView) view.findViewById(R.id.tv_wheel_item);
            tv.setText(items.get(position));
            if (position == selectedIndex) {
                // The highlighted row uses the larger 40px dimension and the selected state; all
                // other rows use 32px.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.n_textsize_40px));
                view.setSelected(true);
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.n_textsize_32px));
                view.setSelected(false);
            }
            return view;
        }

        public void updateItems(List<String> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            // Notifying redraws the rows so the larger text moves to the new position.
            notifyDataSetChanged();
        }
    }
}
