/*
 * Runs the guide screen for a battle-info feature. On view creation it sets up the title bar for
 * the host activity, loads two checkboxes from GlobalPreferences, makes part of the description a
 * link to a help page, and fills an image list for three thumbnails. Tapping launch starts the
 * game directly once "isOpenFloatWindow" is set. Otherwise it shows a detection dialog and a test
 * float window, and queues message 0 to show a failure dialog after 3 s. Tapping launch inside the
 * test window cancels that message and records success. The dialogs, their views and the float
 * window are built on first use and kept in fields for later taps.
 */
package com.tencent.gamehelper.ui.window;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetBattleConfScene;
import com.tencent.gamehelper.service.HelperService;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryFragment;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the single click listener for the launch button, the thumbnails and both checkboxes,
 * and as an EventListener for contact changes that refresh the toolbar avatar.
 */
public class BattleInfoGuideFragment extends BaseContentFragment implements View.OnClickListener, EventListener {
    private Button launchGameButton = null;
    private ImageView thumbnail1v1 = null;
    private ImageView thumbnail3v3 = null;
    private ImageView thumbnail5v5 = null;
    private CheckBox addLaunchGameCheckBox = null;
    private CheckBox openFunctionCheckBox = null;
    private Dialog detectDialog = null;
    private View detectView = null;
    private Dialog detectFailDialog = null;
    private View detectFailView = null;
    private RelativeLayout launchGameLayout = null;
    private FloatWindow floatWindow = null;
    private ArrayList<ImgUri> battleImages = new ArrayList<>();
    private EventBinder eventBinder;
    /**
     * Runs on the main looper, so the failure dialog is shown on the UI thread. Message 0 is the
     * float-window detection timeout. It is posted from onClick, and removeMessages(0) clears
     * every queued copy, including those from repeated launch taps.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showDetectFailDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.activity_battle_info_guide, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity)getActivity()).getSupportActionBar().hide();
        ((TextView)view.findViewById(R.id.title)).setText(R.string.battle_info_guide);
        // Inside MainActivity the avatar replaces the back button and opens the left menu. In any
        // other host, back just finishes the activity.
        if (getActivity() instanceof MainActivity) {
            view.findViewById(R.id.back).setVisibility(View.GONE);
            view.findViewById(R.id.tb_user_icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tb_user_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time because the fragment may be detached or
                    // re-hosted by then.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity)getActivity()).toggleLeftMenu();
                        GameStatReporter.reportEvent20903();
                    }
                }
            });
            CircleImageView userIconView = (CircleImageView) view.findViewById(R.id.tb_user_icon);
            BaseActivity.initUserIcon(userIconView, AppContactManager.getInstance().getMySelfContact());
        }
        else {
            view.findViewById(R.id.back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tb_user_icon).setVisibility(View.GONE);
            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        launchGameButton = (Button) view.findViewById(R.id.bt_launchGame);
        launchGameButton.setOnClickListener(this);
        thumbnail1v1 = (ImageView) view.findViewById(R.id.thumbnail_1v1);
        thumbnail1v1.setOnClickListener(this);
        thumbnail3v3 = (ImageView) view.findViewById(R.id.thumbnail_3v3);
        thumbnail3v3.setOnClickListener(this);
        thumbnail5v5 = (ImageView) view.findViewById(R.id.thumbnail_5v5);
        thumbnail5v5.setOnClickListener(this);
        launchGameLayout = (RelativeLayout) view.findViewById(R.id.rl_launch_game);
        addLaunchGameCheckBox = (CheckBox) view.findViewById(R.id.add_launch_game_button);
        // Each checkbox shows its stored flag, and a flag that was never written counts as false.
        if (GlobalPreferences.getInstance().getBooleanOrDefault("addLaunchGameButton", false)) {
            addLaunchGameCheckBox.setChecked(true);
        } else {
            addLaunchGameCheckBox.setChecked(false);
        }
        addLaunchGameCheckBox.setOnClickListener(this);

        // The launch-button option is shown only after a successful float-window test. That test
        // sets "isOpenFloatWindow" in showFloatWindowTest.
        if (GlobalPreferences.getInstance().getBooleanOrDefault("isOpenFloatWindow", false)) {
            launchGameLayout.setVisibility(View.VISIBLE);
        } else {
            launchGameLayout.setVisibility(View.GONE);
        }
        openFunctionCheckBox = (CheckBox) view.findViewById(R.id.add_open_function_button);
        if (GlobalPreferences.getInstance().getBooleanOrDefault("isOpenFunction", false)) {
            openFunctionCheckBox.setChecked(true);
        } else {
            openFunctionCheckBox.setChecked(false);
        }
        openFunctionCheckBox.setOnClickListener(this);

        TextView desc = (TextView) view.findViewById(R.id.tv_description);
        SpannableString spannableString = new SpannableString(desc.getText());
        ClickableSpan requireSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openStrategy();
            }
        };
        // Fixed character range of the description text that links to the strategy page
        spannableString.setSpan(requireSpan, 57, 70, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        desc.setText(spannableString);
        // Without LinkMovementMethod the TextView never passes taps to the ClickableSpan.
        desc.setMovementMethod(LinkMovementMethod.getInstance());

        // Cleared first because onViewCreated runs again whenever the view is recreated on the
        // same fragment instance. Positions 0, 1 and 2 are the start indices onClick passes for
        // the 3v3, 5v5 and 1v1 thumbnails.
        battleImages.clear();
        battleImages.add(0, new ImgUri("0", "http://static.example/images/battle_3v3.jpg"));
        battleImages.add(1, new ImgUri("1", "http://static.example/images/battle_5v5.jpg"));
        battleImages.add(2, new ImgUri("2", "http://static.example/images/battle_1v1.jpg"));

        GameStatReporter.reportRoleJob508("22107", null);

        // A new binder is made per view and released in onDestroyView, so a destroyed view gets no
        // contact events.
        eventBinder = new EventBinder();
        eventBinder.bind(EventId.ON_STG_APPCONTACT_MOD, this);
    }

    @Override
    public void onDestroyView() {
        if (eventBinder!=null) {
            eventBinder.unbindAll();
        }
        // a pending float-window timeout would open its dialog on the closed screen
        handler.removeMessages(0);
        super.onDestroyView();
    }

    @Override
    public void onContentRefresh() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_launchGame:
                // If the float window already passed its test, it launches at once and forces the
                // function checkbox on, matching the "isOpenFunction" flag that launchGame writes.
                // Game id 20001 is the same id launchGame uses to look up roles.
                if (GlobalPreferences.getInstance().getBooleanOrDefault("isOpenFloatWindow", false)) {
                    openFunctionCheckBox.setChecked(true);
                    launchGame(getActivity(), "com.tencent.tmgp.sgame");
                    SetBattleConfScene setBattleConfScene = new SetBattleConfScene(20001, 1);
                    SceneCenter.getInstance().send(setBattleConfScene);
                    GameStatReporter.reportRoleJob508("22108", null);
                } else {
                    // The test path works as a race. If the test window's launch text is tapped
                    // within 3000 ms, message 0 is removed; otherwise the handler opens the
                    // failure dialog over the detection dialog.
                    showDetectDialog();
                    showFloatWindowTest();
                    handler.sendEmptyMessageDelayed(0, 3000);
                }
                break;
            case R.id.thumbnail_3v3:
                // The second argument is the start index into battleImages, so each thumbnail
                // opens the pager on its own image.
                HeadPagerActivity.launchImg(getActivity(), 0, true, battleImages);
                break;
            case R.id.thumbnail_5v5:
                HeadPagerActivity.launchImg(getActivity(), 1, true, battleImages);
                break;
            case R.id.thumbnail_1v1:
                HeadPagerActivity.launchImg(getActivity(), 2, true, battleImages);
                break;
            case R.id.add_launch_game_button:
                // CompoundButton toggles before it calls the click listener, so isChecked() is
                // already the new state here.
                if (addLaunchGameCheckBox.isChecked()) {
                    GlobalPreferences.getInstance().putBoolean("addLaunchGameButton", true);
                    // Tells the left slide menu whether to show or hide its launch entry; the
                    // boolean carries the new state.
                    EventCenter.getInstance().postEvent(EventId.ON_LEFT_SLIDE_MENU_CHANGE, true);
                    GameStatReporter.reportRoleJob508("22102", null);
                } else {
                    GlobalPreferences.getInstance().putBoolean("addLaunchGameButton", false);
                    EventCenter.getInstance().postEvent(EventId.ON_LEFT_SLIDE_MENU_CHANGE, false);
                    GameStatReporter.reportRoleJob508("22103", null);
                }
                break;
            case R.id.add_open_function_button:
                // Stores the flag locally and sends the same on/off state to the server, 1 when
                // checked and 0 when unchecked.
                if (openFunctionCheckBox.isChecked()) {
                    GlobalPreferences.getInstance().putBoolean("isOpenFunction", true);
                    SetBattleConfScene setBattleConfScene = new SetBattleConfScene(20001, 1);
                    SceneCenter.getInstance().send(setBattleConfScene);
                    GameStatReporter.reportRoleJob508("22104", null);
                } else {
                    GlobalPreferences.getInstance().putBoolean("isOpenFunction", false);
                    SetBattleConfScene setBattleConfScene = new SetBattleConfScene(20001, 0);
                    SceneCenter.getInstance().send(setBattleConfScene);
                    GameStatReporter.reportRoleJob508("22105", null);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The view is inflated and its radar animation started only once. Later calls reshow the same
     * cancelable-false dialog, so only the failure or success paths can close it. The cast needs
     * the radar drawable to be an AnimationDrawable.
     */
    private void showDetectDialog() {
        if (detectView == null) {
            detectView = getActivity().getLayoutInflater().inflate(R.layout.detect_float_window, null);
            ImageView imageView = (ImageView) detectView.findViewById(R.id.radar);
            AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
            drawable.start();
        }
        if (detectDialog == null) {
            detectDialog = new AlertDialog.Builder(getActivity()).create();
            detectDialog.setCancelable(false);
        }
        // Content is set after show() because AlertDialog installs its own layout when first
        // shown, and a view set earlier would be replaced.
        detectDialog.show();
        detectDialog.setContentView(detectView);
    }

    /**
     * Builds the failure dialog once. Both buttons close the detection dialog, the test window and
     * the failure dialog itself; the strategy button also opens the help page.
     */
    private void showDetectFailDialog() {
        if (detectFailView == null) {
            detectFailView = getActivity().getLayoutInflater().inflate(R.layout.check_float_window_fail, null);

            Button cancelButton = (Button) detectFailView.findViewById(R.id.bt_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Failure appears on top of the still-open detect dialog, so both are closed,
                    // along with the test window.
                    if (detectDialog != null && detectDialog.isShowing()) {
                        detectDialog.dismiss();
                    }
                    if (floatWindow != null) {
                        floatWindow.dismiss(false);
                    }
                    // Never null here, because the dialog is created below before show() can be
                    // reached and before any button can be tapped.
                    detectFailDialog.dismiss();
                }
            });

            Button strategyButton = (Button) detectFailView.findViewById(R.id.bt_strategy);
            strategyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detectDialog != null && detectDialog.isShowing()) {
                        detectDialog.dismiss();
                    }
                    if (floatWindow != null) {
                        floatWindow.dismiss(false);
                    }
                    detectFailDialog.dismiss();
                    openStrategy();
                }
            });
        }
        if (detectFailDialog == null) {
            detectFailDialog = new AlertDialog.Builder(getActivity()).create();
            detectFailDialog.setCancelable(false);
        }
        // Same ordering as in showDetectDialog: show first, then replace the content.
        detectFailDialog.show();
        detectFailDialog.setContentView(detectFailView);
    }

    /**
     * Builds the test window once, and tapping its launch text is the success path. On every call
     * the window is sized and placed again before it is shown.
     */
    private void showFloatWindowTest() {
        if (floatWindow == null) {
            floatWindow = new FloatWindow(getActivity());
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.float_window_test, null);
            TextView launchGame = (TextView) contentView.findViewById(R.id.tv_launchGame);
            launchGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording success makes later launch-button taps skip the test and go
                    // straight to the game.
                    GlobalPreferences.getInstance().putBoolean("isOpenFloatWindow", true);
                    // Cancels the pending timeout so the failure dialog does not appear after a
                    // success.
                    handler.removeMessages(0);
                    if (detectDialog != null && detectDialog.isShowing()) {
                        detectDialog.dismiss();
                    }
                    if (detectFailDialog != null && detectFailDialog.isShowing()) {
                        detectFailDialog.dismiss();
                    }
                    floatWindow.dismiss(false);
                    openFunctionCheckBox.setChecked(true);
                    launchGameLayout.setVisibility(View.VISIBLE);
                    launchGame(getActivity(), "com.tencent.tmgp.sgame");
                    SetBattleConfScene setBattleConfScene = new SetBattleConfScene(20001, 1);
                    SceneCenter.getInstance().send(setBattleConfScene);
                    GameStatReporter.reportRoleJob508("22108", null);
                }
            });
            contentView.setFocusable(true);
            floatWindow.setView(contentView);
        }
        // The window is 345 by 180 dp. Despite their names, y is the horizontal leftover and x the
        // vertical offset. On a 1080 by 1920 px screen at density 3, width is 1035 px and y is 45,
        // so 22 is passed; height is 540 px, so x is (1920-540)/2-30 = 660.
        int width = DisplayUtils.dipToPx(getActivity(), 345);
        int height = DisplayUtils.dipToPx(getActivity(), 180);
        int y = DisplayUtils.screenWidth(getActivity())- width;
        int x = (DisplayUtils.screenHeight(getActivity()) - height) / 2 - DisplayUtils.dipToPx(getActivity(), 10);
        floatWindow.show(width, height, y / 2 ,x);
    }

    private void openStrategy() {
        AuxiliaryFragment.openHelpPage(getActivity(), 3, "player_info");
    }

    /**
     * Static so any Context can start the game. It sets "isOpenFunction" before launching, then
     * starts HelperService with the package name and the role ids for game 20001.
     */
    public static void launchGame(Context context, String name) {
        try {
            GlobalPreferences.getInstance().putBoolean("isOpenFunction", true);

            PackageManager pkgManager = context.getPackageManager();
            // Returns null when the package isn't installed. The putExtra call then throws, and
            // the catch shows the need_install_game toast.
            Intent intent = pkgManager.getLaunchIntentForPackage(name);
            intent.putExtra("startFrom", context.getPackageName());
            context.startActivity(intent);
            Log.i("BattleInfoGuideFragment", "Launch game: " + name);
            // Stays null when no roles exist for game 20001, so the service gets a null "rolesId"
            // extra.
            long[] rolesId = null;
            List<Role> roles = RoleManager.getInstance().getRolesByGameId(20001);
            if (roles != null && roles.size() > 0) {
                rolesId = new long[roles.size()];
                for (int i = 0; i < roles.size();i ++) {
                    rolesId[i] = roles.get(i).f_roleId;
                }
            }
            Intent infoIntent = new Intent(context, HelperService.class);
            infoIntent.putExtra("gamePackageName", name);
            infoIntent.putExtra("rolesId", rolesId);
            context.startService(infoIntent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.need_install_game, Toast.LENGTH_LONG).show();
            Log.w("BattleInfoGuideFragment", "Launch game has exception: " + e.getMessage());
        }
    }

    @Override
    public void eventProc(EventId id, Object data) {
        // The payload may be a single AppContact or a List whose first element is used. An empty
        // list throws inside the try and is dropped, and only the current user's own contact
        // refreshes the avatar.
        switch (id) {
            case ON_STG_APPCONTACT_MOD:{
                if(data!=null){
                    try {
                        AppContact installAppContact = null;
                        if (data instanceof AppContact) {
                            installAppContact = (AppContact) data;
                        }else if(data instanceof List){
                            installAppContact = ((List<AppContact>)data).get(0);
                        }
                        if(installAppContact!=null && getActivity()!=null)
                        {
                            if (TextUtils.equals(installAppContact.f_userId+"", ViewUtils.getCurrentUserId())) {
                                final AppContact finalInstallAppContact = installAppContact;
                                // The event may arrive off the main thread, so the view update is
                                // posted to the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The view may be destroyed between posting and running,
                                        // and outside MainActivity the avatar is hidden but still
                                        // updated.
                                        if (getView() == null) {
                                            return;
                                        }
                                        if (getView().findViewById(R.id.tb_user_icon) != null) {
                                            if (getView().findViewById(R.id.tb_user_icon) instanceof ImageView) {
                                                BaseActivity.initUserIcon((ImageView) (getView().findViewById(R.id.tb_user_icon)),
                                                        finalInstallAppContact);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e)
                    {
                    }
                }
                break;
            }
        }
    }

}
