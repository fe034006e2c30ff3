/*
 * Static builders for the app's styled dialogs. Each one creates a CommonDialog, loads one layout,
 * fills or hides its parts, wires the clicks and shows the dialog before returning it. The
 * returned dialog is already showing, so callers use it to dismiss or read state, not to set
 * layout params. The option dialogs report back through OnOptionClickListener with code -1 and a
 * checkbox state; the others use DialogInterface.OnClickListener with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE.
 */
package com.tencent.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.utils.DisplayUtils;

public class DialogHelper {

    /**
     * Both callers here pass code -1; isChecked carries the checkbox state.
     */
    public interface OnOptionClickListener {
        void onResult(int code, boolean isChecked);
    }

    /**
     * Chooses which guide image is shown and whether the dialog sits at the bottom or the top.
     */
    public enum SLIDE_GUIDE_TYPE {
        SLIDE_GUIDE_TYPE_MENU, SLIDE_GUIDE_TYPE_LEFT, SLIDE_GUIDE_TYPE_MAIN
    }

    /**
     * Layouts without a close view are left as they are. When shown, the close view dismisses the
     * dialog without calling any listener.
     */
    private static void setCloseButtonVisible(boolean visible, final CommonDialog dialog) {
        ImageView close = (ImageView) dialog.findViewById(R.id.close);
        if (close != null) {
            if (visible) {
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                close.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike showNormalDialog, the button handlers do not dismiss the dialog, so the listener has
     * to dismiss it. An outside tap cancels without calling the listener.
     */
    public static CommonDialog showCustomDialog(@NonNull Context ctx, @NonNull View customView, @NonNull String message
            , @NonNull String negative, @NonNull String positive, @NonNull final DialogInterface.OnClickListener listener) {
        final CommonDialog dialog = new CommonDialog(ctx, R.style.smoba_dialog);
        dialog.setContentView(R.layout.dialog_customview_layout);
        dialog.setCanceledOnTouchOutside(true);

        setCloseButtonVisible(false, dialog);

        View title = dialog.findViewById(R.id.title_container);
        title.setVisibility(View.GONE);

        LinearLayout customViewContainer = (LinearLayout) dialog.findViewById(R.id.custom_view_container);
        // customView must not already have a parent, because addView throws for a view that has
        // one.
        customViewContainer.addView(customView);

        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        messageView.setText(message);

        TextView negativeView = (TextView) dialog.findViewById(R.id.negative_text);
        TextView positiveView = (TextView) dialog.findViewById(R.id.positive_text);

        negativeView.setText(negative);
        positiveView.setText(positive);

        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });

        dialog.show();


        return dialog;
    }

    /**
     * A null title, message or button pair hides that part. For example, a null title with a
     * message and only a positive label shows the message and one button. Both buttons dismiss
     * before calling the listener, which may be null.
     */
    public static CommonDialog showNormalDialog(Context ctx, String title, CharSequence message, CharSequence positive, CharSequence negative, final DialogInterface.OnClickListener listener) {
        final CommonDialog dialog = new CommonDialog(ctx, R.style.smoba_dialog);
        dialog.setContentView(R.layout.dialog_normal_layout);

        dialog.setCanceledOnTouchOutside(true);

        setCloseButtonVisible(false, dialog);

        if (title != null) {
            TextView titleView = (TextView) dialog.findViewById(R.id.title);
            titleView.setText(title);
        } else {
            View titleContainer = dialog.findViewById(R.id.title_container);
            titleContainer.setVisibility(View.GONE);
        }

        if (message != null) {
            TextView messageView = (TextView) dialog.findViewById(R.id.message);
            messageView.setText(message);
        } else {
            View messageContainer = dialog.findViewById(R.id.message_container);
            messageContainer.setVisibility(View.GONE);
        }

        if (positive != null || negative != null) {
            // The divider is shown only when at least one button is present; the else branch below
            // hides it.
            dialog.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
            if (positive != null) {
                TextView positiveView = (TextView) dialog.findViewById(R.id.positive_text);
                positiveView.setText(positive);
                View positiveContainer = dialog.findViewById(R.id.action_positive);
                positiveContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                dialog.findViewById(R.id.action_positive).setVisibility(View.GONE);
            }

            if (negative != null) {
                TextView negativeView = (TextView) dialog.findViewById(R.id.negative_text);
                negativeView.setText(negative);

                View negativeContainer = dialog.findViewById(R.id.action_negative);
                negativeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                dialog.findViewById(R.id.action_negative).setVisibility(View.GONE);
            }
        } else {
            View actionBar = dialog.findViewById(R.id.dialog_action_container);
            actionBar.setVisibility(View.GONE);
            View linearLayout = dialog.findViewById(R.id.bottom_divider);
            linearLayout.setVisibility(View.GONE);
        }


        // This builder always hides the layout's item list.
        View dialogItems = dialog.findViewById(R.id.dialog_items);
        dialogItems.setVisibility(View.GONE);

        dialog.show();

        return dialog;
    }


    /**
     * Neither back nor an outside tap closes this dialog, so the go button is the only way out.
     */
    public static CommonDialog showBattleInfoTip(Context ctx, String positive, final OnOptionClickListener listener) {
        final CommonDialog dialog = new CommonDialog(ctx, R.style.smoba_dialog);
        dialog.setContentView(R.layout.dialog_battle_info_tip);

        dialog.setCanceledOnTouchOutside(false);

        setCloseButtonVisible(false, dialog);

        dialog.setCancelable(false);

        final CheckBox mCheckBox1 = (CheckBox) dialog.findViewById(R.id.cb_select_box_1);
        final CheckBox mCheckBox2 = (CheckBox) dialog.findViewById(R.id.cb_select_box_2);

        // A stored 1, or no stored value, starts both boxes checked; any other value starts both
        // unchecked. Nothing here writes the choice back; it only reaches the listener.
        int selectSetting = GlobalPreferences.getInstance().getIntOrDefault("player_privacy_info", 1);

        if (selectSetting == 1) {
            mCheckBox1.setChecked(true);
            mCheckBox2.setChecked(true);
        } else {
            mCheckBox1.setChecked(false);
            mCheckBox2.setChecked(false);
        }

        // The two boxes mirror each other, so reading box 1 for the result gives the state of
        // both.
        mCheckBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBox1.isChecked()) {
                    mCheckBox2.setChecked(true);
                } else {
                    mCheckBox2.setChecked(false);
                }
            }
        });

        mCheckBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBox2.isChecked()) {
                    mCheckBox1.setChecked(true);
                } else {
                    mCheckBox1.setChecked(false);
                }
            }
        });

        Button goButton = (Button) dialog.findViewById(R.id.battle_info_go);
        goButton.setText(positive);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int resultCode = -1;
                    boolean checked = mCheckBox1.isChecked();
                    listener.onResult(resultCode, checked);
                }
                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }


    public static CommonDialog showSlideGuide(Context ctx, SLIDE_GUIDE_TYPE layout, int offsetX, int offsetY, final OnOptionClickListener listener) {
        // A null type returns null and shows nothing. The layout params are set before show so
        // that CommonDialog.onCreate applies them.
        if (layout == null)
            return null;
        final CommonDialog dialog = new CommonDialog(ctx, R.style.slider_guide_dialog);
        dialog.setContentView(R.layout.dialog_slider_guide);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTouchModal(true);
        dialog.setOffset(offsetX, offsetY);

        // Width is the screen width less 32 dp. For example, if dipToPx gives 96 and screenWidth
        // gives 1080, the width is 984.
        int offset = DisplayUtils.dipToPx(ctx, 32);
        int width = DisplayUtils.screenWidth(ctx) - offset;

        dialog.setWidth(width);

        ImageView mTopLeft = (ImageView) dialog.findViewById(R.id.iv_top_left);
        ImageView mLeftBottom = (ImageView) dialog.findViewById(R.id.iv_left_bottom);
        ImageView mBottomCenter = (ImageView) dialog.findViewById(R.id.iv_bottom_center);

        // MENU and LEFT sit at the bottom with the bottom-centre or left-bottom image; MAIN sits
        // at the top with the top-left image.
        if (SLIDE_GUIDE_TYPE.SLIDE_GUIDE_TYPE_MENU.equals(layout)) {
            dialog.setGravity(Gravity.BOTTOM);
            mTopLeft.setVisibility(View.GONE);
            mLeftBottom.setVisibility(View.GONE);
            mBottomCenter.setVisibility(View.VISIBLE);
        } else if (SLIDE_GUIDE_TYPE.SLIDE_GUIDE_TYPE_LEFT.equals(layout)) {
            dialog.setGravity(Gravity.BOTTOM);
            mTopLeft.setVisibility(View.GONE);
            mLeftBottom.setVisibility(View.VISIBLE);
            mBottomCenter.setVisibility(View.GONE);
        } else if (SLIDE_GUIDE_TYPE.SLIDE_GUIDE_TYPE_MAIN.equals(layout)) {
            dialog.setGravity(Gravity.TOP);
            mTopLeft.setVisibility(View.VISIBLE);
            mLeftBottom.setVisibility(View.GONE);
            mBottomCenter.setVisibility(View.GONE);
        }

        final CheckBox noMoreCB = (CheckBox) dialog.findViewById(R.id.cb_no_more);

        TextView noMoreTextView = (TextView) dialog.findViewById(R.id.tv_no_more);
        // Tapping the label flips the checkbox, so the text works as part of it.
        noMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noMoreCB.setChecked(!noMoreCB.isChecked());
            }
        });

        TextView closeButton = (TextView) dialog.findViewById(R.id.tv_close);
        // Outside taps do not cancel this dialog, though back still does, without calling the
        // listener. This button reports -1 and whether the no-more box is checked, then dismisses.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int resultCode = -1;
                    boolean isChecked = noMoreCB.isChecked();
                    listener.onResult(resultCode, isChecked);
                }
                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }
}
