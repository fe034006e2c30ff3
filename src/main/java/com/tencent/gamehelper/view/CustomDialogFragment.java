/*
 * Builds a confirmation dialog with one or two buttons. The title, body, custom view, button
 * texts, colors and click handlers are only stored by the setters and are applied to views in
 * onCreateView, so every setter must be called before the dialog is shown. A button with no
 * listener falls back to a shared listener, created in onAttach, that dismisses the dialog. An
 * optional countdown posts a Runnable to a main-looper Handler once a second; until it reaches
 * zero it keeps the right button disabled and shows the seconds left. Cancel and dismiss events
 * are passed on to an optional DismissCallback.
 */
package com.tencent.gamehelper.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;

public class CustomDialogFragment extends DialogFragment {

    /**
     * A cancel from the back key or an outside touch goes through onCancel and then the dialog's
     * dismissal, so the receiver can get onCancelled followed by onDismissed for the same close.
     */
    public interface DismissCallback {

        /**
         * 弹出框关闭的回调
         */
        void onDismissed();

        /**
         * 点击取消的回调
         */
        void onCancelled();
    }

    private CharSequence title;
    private CharSequence functionTip;

    private CharSequence content;

    /**
     * The default labels are plain text, not string resources, and setLeftText/setRightText
     * replace them.
     */
    private CharSequence leftText = "取消";
    private CharSequence rightText = "确认";
    private int leftBackground = R.drawable.default_dialog_left_btn_selector;
    private int rightBackground = R.drawable.default_dialog_right_btn_selector;
    /**
     * Color fields hold color resource ids, not ARGB values, because they are resolved with
     * getColorStateList.
     */
    private int leftTextColor = R.color.black;
    private int rightTextColor = R.color.black;

    private int titleLayoutVisibility = View.VISIBLE;
    /**
     * The body text stays GONE until setContent switches it to VISIBLE.
     */
    private int contentTipVisibility = View.GONE;
    private int functionTipVisibility = View.VISIBLE;

    private boolean singleButton = false;

    private boolean countdownEnabled = false;

    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    /**
     * Seconds remaining. countdownTask decrements this field in place on each tick, so it also
     * records how far the countdown has got.
     */
    private int countdown = 60;
    private int countdownColor = R.color.info_item_text;

    /**
     * The Handler is bound to the main looper, so countdown ticks run on the UI thread and can
     * touch rightButton directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * This listener is the fallback for both buttons and for the right button when the countdown
     * ends. It is built in onAttach, which runs before onCreateView reads it.
     */
    private View.OnClickListener dismissListener;

    private View contentView;

    private View rootView;

    private TextView leftButton;
    private TextView rightButton;

    private DismissCallback dismissCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // FragmentManager throws IllegalStateException when a commit happens after the host
            // has saved its state. It is caught here, so showing the dialog at that moment does
            // nothing.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The superclass handles the cancel first, and only then is the callback notified.
        super.onCancel(dialog);
        if (dismissCallback != null) {
            dismissCallback.onCancelled();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    /**
     * 是否启动倒时计功能
     */
    public void setCountdownEnabled(boolean enable) {
        // This only takes effect if it is set before onCreateView, which is where the countdown is
        // started.
        this.countdownEnabled = enable;
    }

    /**
     * 设置倒时计时间，单位秒
     */
    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    /**
     * 设置弹出框主题
     */
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * 弹出框正文，设置后显示正文区域
     */
    public void setContent(CharSequence content) {
        this.content = content;
        // Setting content is the only thing that makes the body area visible.
        this.contentTipVisibility = View.VISIBLE;
    }

    /**
     * 一句人话的提示
     */
    public void setFunctionTip(CharSequence tip) {
        this.functionTip = tip;
    }

    /**
     * 单按钮
     */
    public void setSingleButton(boolean single) {
        this.singleButton = single;
    }

    /**
     * 左按钮点击，默认关闭弹出框，如果需要特殊处理需自己设置dismiss
     */
    public void setLeftClickListener(View.OnClickListener l) {
        this.leftClickListener = l;
    }

    /**
     * 右按钮点击，默认关闭弹出框，如果需要特殊处理需自己设置dismiss
     */
    public void setRightClickListener(View.OnClickListener l) {
        this.rightClickListener = l;
    }

    /**
     * 支持自定义的Dialog显示内容，会增加到默认内容区域中
     */
    public void setCustomContent(View view) {
        this.contentView = view;
    }

    /**
     * 左按钮文字
     */
    public void setLeftText(CharSequence text) {
        this.leftText = text;
    }

    /**
     * 右按钮文字
     */
    public void setRightText(CharSequence text) {
        this.rightText = text;
    }

    /**
     * 左按钮文字颜色资源
     */
    public void setLeftTextColor(int color) {
        this.leftTextColor = color;
    }

    /**
     * 右按钮文字颜色资源
     */
    public void setRightTextColor(int color) {
        this.rightTextColor = color;
    }

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    /**
     * 标题区域的可见性
     */
    public void setTitleLayoutVisibility(int visibility) {
        this.titleLayoutVisibility = visibility;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Features must be requested before the dialog's content is set, which DialogFragment does
        // after onCreateView returns. The transparent window background lets the inflated layout's
        // own shape show.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.default_dialog_layout, container, false);
        rootView.findViewById(com.cyvadex.x52support.R.id.title_layout).setVisibility(titleLayoutVisibility);
        ViewGroup contentLayout = (ViewGroup) rootView.findViewById(R.id.content_layout);

        rootView.findViewById(R.id.content_tip).setVisibility(contentTipVisibility);

        ((TextView) rootView.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.function_tip)).setText(functionTip);
        rootView.findViewById(R.id.function_tip).setVisibility(functionTipVisibility);

        // The body text is only set when it is non-null. Title and function tip are set
        // unconditionally, so a null clears them.
        if (content != null) {
            ((TextView) rootView.findViewById(R.id.content_tip)).setText(content);
        }

        if (contentView != null) {
            // The custom view must not already have a parent, because addView throws
            // IllegalStateException otherwise.
            contentLayout.addView(contentView);
        }

        leftButton = (TextView) rootView.findViewById(R.id.left_btn);
        leftButton.setBackgroundResource(leftBackground);
        leftButton.setText(leftText);
        leftButton.setTextColor(getResources().getColorStateList(leftTextColor));
        // A caller-supplied listener replaces the dismiss fallback, so that listener has to
        // dismiss the dialog itself if it should close.
        if (leftClickListener != null) {
            leftButton.setOnClickListener(leftClickListener);
        } else {
            leftButton.setOnClickListener(dismissListener);
        }

        rightButton = (TextView) rootView.findViewById(R.id.right_btn);
        rightButton.setBackgroundResource(rightBackground);
        rightButton.setText(rightText);
        rightButton.setTextColor(getResources().getColorStateList(rightTextColor));
        if (rightClickListener != null) {
            rightButton.setOnClickListener(rightClickListener);
        } else {
            rightButton.setOnClickListener(dismissListener);
        }

        // The first tick runs immediately, so the label shows the full count at once (for example
        // 60), and then another tick is posted. Each run of the task removes pending copies of
        // itself, so this extra post does not double the tick rate.
        if (countdownEnabled && countdown > 0) {
            countdownTask.run();
            handler.postDelayed(countdownTask, 1000);
        }

        // Single-button mode hides the right button and the divider. It also overrides any left
        // background with the single-button shape.
        if (singleButton) {
            rightButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.divider).setVisibility(View.GONE);
            leftButton.setBackgroundResource(R.drawable.default_dialog_single_btn_shape);
        }

        return rootView;
    }

    @Override
    public void dismiss() {
        try {
            // Any exception from dismissing is caught and ignored, for example when the fragment
            // is no longer in a state that allows dismissal.
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * On each tick the task either restores the right button or shows "N秒后" plus the label,
     * decrements the count and posts itself again one second later. Trace with countdown 2: the
     * first tick shows 2 (count becomes 1), the next shows 1 (count 0), and the third restores the
     * label, color, clickability and listener.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Both calls remove the same Runnable, which clears a pending copy posted from
            // onCreateView before this tick posts its own.
            handler.removeCallbacks(this);
            handler.removeCallbacks(countdownTask);
            // Once the fragment is detached, ticking stops without touching the button again.
            if (isDetached()) {
                return;
            }
            if (countdown <= 0) {
                rightButton.setText(rightText);
                // Colors here are resolved through the context held by PushManager rather than the
                // fragment's own resources.
                rightButton.setTextColor(PushManager.getInstance().getContext().getResources().getColorStateList(rightTextColor));
                rightButton.setClickable(true);
                rightButton.setOnClickListener(rightClickListener != null ? rightClickListener : dismissListener);
            } else {
                rightButton.setText(countdown + "秒后" + rightText);
                --countdown;
                rightButton.setTextColor(PushManager.getInstance().getContext().getResources().getColorStateList(countdownColor));
                // While counting down, the right button is neither clickable nor has a listener.
                // Both are restored only in the zero branch.
                rightButton.setClickable(false);
                rightButton.setOnClickListener(null);
                handler.postDelayed(this, 1000);
            }
        }
    };

}
