/*
 * Drives a setup screen that lets the user choose between mode 0 and mode 1 and, in mode 1, a
 * clarity of 900, 1200 or 1600, then hands the choice to a PublishListener. The start button
 * checks the network and asks for confirmation when not on Wi-Fi. Mode 1 also needs API level 21
 * or higher. It also runs a float-window probe unless the "hasOpenFloatWindow" preference is
 * already true. The probe shows a detect dialog and a FloatWindow, then posts message 0 one second
 * later. Pressing the FloatWindow's confirm button first cancels that message and saves the flag.
 * Otherwise the handler opens a failure dialog that can send the user to overlay settings.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.ui.window.FloatWindow;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;

import java.lang.reflect.Field;

public class PublishSettingFragment extends BaseFragment {
    private PublishListener listener;
    /**
     * Current mode, 0 or 1. Only onViewCreated and the two mode buttons write it. Mode 0 calls
     * startLive and mode 1 calls startLiveWithClarity.
     */
    private int mode = 0;
    /**
     * Starts at 1200, which marks the middle selector. Buttons only ever set 900, 1200 or 1600,
     * and it survives view recreation, unlike mode.
     */
    private int clarity = 1200;
    /**
     * Read once, in onViewCreated, so setCoverUrl must be called before the view is created to
     * have any effect.
     */
    private String coverUrl = "";

    /**
     * The probe's views and dialogs are built lazily on first use and reused on later start
     * presses.
     */
    private View detectView = null;
    private View checkFailView = null;
    private Dialog detectDialog = null;
    private Dialog checkFailDialog = null;
    private FloatWindow floatWindow = null;
    /**
     * Runs on the main looper, so the probe timeout can touch dialogs. Message 0 is the only one
     * handled, and onDestroyView removes it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached only if the FloatWindow confirm button was not pressed within the
                // one-second delay, since that click removes message 0.
                case 0: {
                    showCheckFailDialog();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * startLive serves mode 0, startLiveWithClarity serves mode 1 with the selected clarity, and
     * close serves the close button.
     */
    public interface PublishListener {
        void startLive();

        void startLiveWithClarity(int clarity);

        void close();
    }

    public void setListener(PublishListener listener) {
        this.listener = listener;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.liveroom_publish_setting_layout, null);
    }

    @Override
    public void onViewCreated(final View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Mode is reset to 0 on every view creation, so the mode buttons are repainted here.
        // Clarity keeps its earlier value and is only repainted.
        mode = 0;
        updateModeButtons();
        updateClarityButtons();

        ImageLoader.getInstance().displayImage(coverUrl, (ImageView) rootView.findViewById(R.id.cover), DisplayUtils.avatarOptions);

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.close();
                }
            }
        });
        // Every start path below is silently skipped while no listener is set. Checks run in order
        // and the first failing one returns.
        rootView.findViewById(R.id.setting_start).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    if (mode == 0) {
                        if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
                            TGTToast.showToast("网络不可用，请检查网络");
                            return;
                        }
                        // Off Wi-Fi, the live call moves into the dialog's right button.
                        // Dismissing the dialog any other way starts nothing.
                        if (!NetworkUtils.isWifi(PushManager.getInstance().getContext())) {
                            final CustomDialogFragment fragment = new CustomDialogFragment();
                            fragment.setTitleLayoutVisibility(View.GONE);
                            fragment.setFunctionTip("当前为非WIFI环境，是否继续进行直播？");
                            fragment.setRightClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fragment.dismiss();
                                    listener.startLive();
                                }
                            });
                            fragment.show(getFragmentManager(), "dialog");
                            return;
                        }
                        listener.startLive();
                    } else {
                        // Mode 1 checks the API level before the network. For example, on API 19
                        // the toast shows and nothing else runs.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            TGTToast.showToast("当前安卓系统版本过低，仅支持5.0及以上系统");
                            return;
                        }
                        if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
                            TGTToast.showToast("网络不可用，请检查网络");
                            return;
                        }
                        if (!NetworkUtils.isWifi(PushManager.getInstance().getContext())) {
                            final CustomDialogFragment fragment = new CustomDialogFragment();
                            fragment.setTitleLayoutVisibility(View.GONE);
                            fragment.setFunctionTip("当前为非WIFI环境，是否继续进行直播？");
                            fragment.setRightClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fragment.dismiss();
                                    listener.startLiveWithClarity(clarity);
                                }
                            });
                            fragment.show(getFragmentManager(), "dialog");
                            return;
                        }
                        // Once the flag is true, the probe is skipped and mode 1 starts as soon as
                        // the network checks pass.
                        if (GlobalPreferences.getInstance().getBooleanOrDefault("hasOpenFloatWindow", false)) {
                            listener.startLiveWithClarity(clarity);
                            return;
                        }
                        // 检查是否具有悬浮窗权限
                        showDetectDialog();
                        showCheckFloatWindow();
                        // Starts the one-second timeout. If the confirm button in the FloatWindow
                        // is not pressed by then, showCheckFailDialog runs.
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        });
        rootView.findViewById(R.id.live).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mode = 0;
                updateModeButtons();
                // Hiding the clarity row is all mode 0 changes. The clarity value is left as it
                // was.
                rootView.findViewById(R.id.clarity).setVisibility(View.GONE);
            }
        });
        rootView.findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mode = 1;
                updateModeButtons();
                rootView.findViewById(R.id.clarity).setVisibility(View.VISIBLE);
                // Shows the clarity row and repaints it, so the row matches the stored clarity.
                updateClarityButtons();
            }
        });
        rootView.findViewById(R.id.clarity1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clarity = 900;
                updateClarityButtons();
            }
        });
        rootView.findViewById(R.id.clarity2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clarity = 1200;
                updateClarityButtons();
            }
        });
        rootView.findViewById(R.id.clarity3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clarity = 1600;
                updateClarityButtons();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removes a pending timeout so showCheckFailDialog cannot run after the view is gone, when
        // getActivity or getContext may no longer be usable.
        handler.removeMessages(0);
        super.onDestroyView();
    }

    /**
     * Inflates the radar layout once and starts its frame animation only at that moment. The
     * dialog is not cancelable, so only the confirm or fail-dialog buttons dismiss it.
     */
    private void showDetectDialog() {
        if (detectView == null) {
            detectView = getActivity().getLayoutInflater().inflate(R.layout.detect_float_window, null);
            ImageView imageView = detectView.findViewById(R.id.radar);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
        }
        if (detectDialog == null) {
            detectDialog = new Dialog(getContext(), R.style.loading_dialog);
            detectDialog.setCancelable(false);
            detectDialog.setContentView(detectView);
        }
        detectDialog.show();
    }

    /**
     * Builds the FloatWindow once from the fail layout, with cancel and divider hidden and the
     * strategy button used as confirm. It then shows the window centred on every call.
     */
    private void showCheckFloatWindow() {
        if (floatWindow == null) {
            floatWindow = new FloatWindow(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.check_float_window_fail, null);
            TextView tvTip = view.findViewById(R.id.tv_tip);
            tvTip.setText(R.string.check_tip);

            View btCancel = view.findViewById(R.id.bt_cancel);
            btCancel.setVisibility(View.GONE);
            View line = view.findViewById(android.support.v7.appcompat.R.id.middle);
            line.setVisibility(View.GONE);
            Button btStrategy = view.findViewById(R.id.bt_strategy);
            btStrategy.setText("    确认");
            btStrategy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persisting the flag makes later mode-1 starts skip the probe at the
                    // preference check.
                    GlobalPreferences.getInstance().putBoolean("hasOpenFloatWindow", true);
                    handler.removeMessages(0);
                    if (detectDialog != null && detectDialog.isShowing()) {
                        detectDialog.dismiss();
                    }
                    if (checkFailDialog != null && checkFailDialog.isShowing()) {
                        checkFailDialog.dismiss();
                    }
                    // Detect and fail dialogs are dismissed before starting, and the timeout is
                    // cancelled first so the fail dialog cannot appear afterwards.
                    floatWindow.dismiss(false);
                    listener.startLiveWithClarity(clarity);
                }
            });

            view.setFocusable(true);
            floatWindow.setView(view);
        }
        // The window is 345 by 180 dp, centred, then lifted by 20 dp. For example, if these
        // convert to 1035, 540 and 60 px on a 1080 by 1920 px screen, then x = 22 and y = 690 − 60
        // = 630.
        int tipWidth = DisplayUtils.dipToPx(getActivity(), 345);
        int tipHeight = DisplayUtils.dipToPx(getActivity(), 180);
        int x = (DisplayUtils.screenWidth(getActivity()) - tipWidth) / 2;
        int y = (DisplayUtils.screenHeight(getActivity()) - tipHeight) / 2 - DisplayUtils.dipToPx(getActivity(), 20);
        floatWindow.show(tipWidth, tipHeight, x, y);
    }

    /**
     * Built once with a cancel button and a "设置" button. Both dismiss the detect dialog and this
     * dialog. Neither starts publishing, so the user must press start again.
     */
    private void showCheckFailDialog() {
        if (checkFailView == null) {
            checkFailView = getActivity().getLayoutInflater().inflate(R.layout.check_float_window_fail, null);
            TextView tvTip = checkFailView.findViewById(R.id.tv_tip);
            tvTip.setText(R.string.check_result_tip);

            Button btCancel = checkFailView.findViewById(R.id.bt_cancel);
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detectDialog != null && detectDialog.isShowing()) {
                        detectDialog.dismiss();
                    }
                    checkFailDialog.dismiss();
                }
            });
            Button btStrategy = checkFailView.findViewById(R.id.bt_strategy);
            btStrategy.setText("设置");
            btStrategy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detectDialog != null && detectDialog.isShowing()) {
                        detectDialog.dismiss();
                    }
                    checkFailDialog.dismiss();
                    // Opened after the dialogs are dismissed, so they are not left on screen
                    // behind the settings activity.
                    openOverlaySettings();
                }
            });
        }
        if (checkFailDialog == null) {
            checkFailDialog = new Dialog(getContext(), R.style.loading_dialog);
            checkFailDialog.setContentView(checkFailView);
            checkFailDialog.setCancelable(false);
        }
        checkFailDialog.show();
    }

    /**
     * Reads ACTION_MANAGE_OVERLAY_PERMISSION by reflection. If the lookup or the activity start
     * throws, it falls back to this app's details settings. Failures of the fallback are only
     * printed.
     */
    private void openOverlaySettings() {
        try {
            Settings settings = new Settings();
            Field field = settings.getClass().getField("ACTION_MANAGE_OVERLAY_PERMISSION");
            Intent intent = new Intent((String) field.get(settings), Uri.parse("package:" + getActivity().getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while detached or before the view exists. Otherwise exactly one of the two mode
     * buttons gets the selected background.
     */
    private void updateModeButtons() {
        if (getActivity() != null && getView() != null) {
            TextView liveButton = (TextView) getView().findViewById(R.id.live);
            TextView recordButton = (TextView) getView().findViewById(R.id.record);
            if (mode == 0) {
                liveButton.setBackgroundResource(R.drawable.liveroom_oval_selectbtn_bg);
                recordButton.setBackgroundResource(R.drawable.liveroom_oval_btn_bg);
            } else {
                liveButton.setBackgroundResource(R.drawable.liveroom_oval_btn_bg);
                recordButton.setBackgroundResource(R.drawable.liveroom_oval_selectbtn_bg);
            }
        }
    }

    /**
     * Clears all three markers, then marks one. Any clarity other than 900 or 1200 marks the
     * third, so an unexpected value still shows a selection.
     */
    private void updateClarityButtons() {
        if (getActivity() != null && getView() != null) {
            final ImageView select1 = (ImageView) getView().findViewById(R.id.select1);
            final ImageView select2 = (ImageView) getView().findViewById(R.id.select2);
            final ImageView select3 = (ImageView) getView().findViewById(R.id.select3);

            select1.setImageResource(R.drawable.add_game_normal);
            select2.setImageResource(R.drawable.add_game_normal);
            select3.setImageResource(R.drawable.add_game_normal);
            if (clarity == 900) {
                select1.setImageResource(R.drawable.add_game_selected);
            } else if (clarity == 1200) {
                select2.setImageResource(R.drawable.add_game_selected);
            } else {
                select3.setImageResource(R.drawable.add_game_selected);
            }
        }
    }
}
