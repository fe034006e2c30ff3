/*
 * Static helpers that show toasts by posting the work to the handler held by PushManager, using
 * its application context when none is given. Text overloads funnel into showToast(Context,
 * CharSequence, int), while view overloads wrap the supplied view in a new Toast. Empty text is
 * dropped, and text equal to s30003Text is routed to show30003Toast instead. When PushManager has
 * no handler, nothing is shown.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.DisplayUtils;

public class TGTToast {

    private static final String s30003Text = "登录态失效，请重新登录";

    /**
     * Built when the class is first loaded, so the context from PushManager must already be
     * available at that point.
     */
    private static Toast s30003Toast = Toast.makeText(PushManager.getInstance().getContext(), s30003Text, Toast.LENGTH_SHORT);

    public static void show30003Toast() {

    }

    public static void showToast(final Context context, final CharSequence text, final int duration) {
        if (!TextUtils.isEmpty(text)) {

            // This check runs before posting, so this exact text never reaches the handler.
            if (TextUtils.equals(s30003Text, text)) {
                show30003Toast();
            } else {
                Handler handler = PushManager.getInstance().getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The null check on context runs inside the posted task, when the
                            // toast is about to be shown.
                            if (context != null) {
                                Toast.makeText(context, text, duration).show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Centred variant. It shows for LENGTH_LONG whatever duration is passed.
     */
    public static void showToastCenter(final Context context, final CharSequence text, final int duration) {
        if (!TextUtils.isEmpty(text)) {
            if (TextUtils.equals(s30003Text, text)) {
                show30003Toast();
            } else {
                Handler handler = PushManager.getInstance().getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (context != null) {
                                Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Defaults to LENGTH_LONG and the application context.
     */
    public static void showToast(CharSequence message) {
        showToast(message, Toast.LENGTH_LONG);
    }
    
    public static void showToast(final CharSequence message, final int duration) {
        showToast(PushManager.getInstance().getContext(), message, duration);
    }

    /**
     * Inflates img_toast_layout, pads it by 20 dp horizontally and 16 dp vertically after
     * converting them to pixels, puts content in its text view, and shows it centred for
     * LENGTH_SHORT.
     */
    public static void showCenterPicToast(String content) {
        View view = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.img_toast_layout, null);
        int padding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 20);
        int paddingV = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 16);
        view.setPadding(padding, paddingV, padding, paddingV);
        TextView tv = (TextView) view.findViewById(R.id.toast_tip);
        tv.setText(content);
        showToast(view, Toast.LENGTH_SHORT);
    }

    /**
     * The view is attached to a new Toast centred on screen, and this happens when the posted task
     * runs.
     */
    public static void showToast(final View view, final int duration) {
        Handler handler = PushManager.getInstance().getHandler();
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Context context = PushManager.getInstance().getContext();
                    if (context != null) {
                        Toast toast = new Toast(context);
                        toast.setDuration(duration);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setView(view);
                        toast.show();
                    }
                }
            });
        }
    }
    
    /**
     * Works like the centred view toast, but places the toast at offset x, y from the top-left
     * corner.
     */
    public static void showToast(final View view, final int x, final int y, final int duration) {
        Handler handler = PushManager.getInstance().getHandler();
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Context context = PushManager.getInstance().getContext();
                    if (context != null) {
                        Toast toast = new Toast(context);
                        toast.setDuration(duration);
                        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
                        toast.setView(view);
                        toast.show();
                    }
                }
            });
        }
    }

    /**
     * Resolves the string resource against the context from PushManager right away on the calling
     * thread, then shows it as a long text toast.
     */
    public static void showToast(int messageId) {
        showToast(PushManager.getInstance().getContext().getString(messageId));
    }
}
