/*
 * Screen with two switches and a start-game button. The notification box mirrors whether this app
 * is an enabled notification listener, which only the system settings screen can change, so it is
 * resynced in onResume. The call box is stored in the "preventCall" preference. Whenever either
 * state changes, a SetPlayingScene sends mode 1 if either is on and 0 otherwise. The start button
 * starts HelperService with the game package read from the screen's JSON param, then launches that
 * game. A contact-change event refreshes the user icon.
 */
package com.tencent.gamehelper.ui.window;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetPlayingScene;
import com.tencent.gamehelper.service.HelperService;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.webview.WebViewActivity;

import java.util.List;

import org.json.JSONObject;

public class PreventFragment extends BaseContentFragment implements View.OnClickListener, EventListener {

    private String gamePackageName = null;
    private CheckBox notificationCheckBox = null;
    private CheckBox callCheckBox = null;
    private Button startGameButton = null;
    private String userId = null;
    private int gameId = 0;
    private EventBinder eventRegistry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_start_game, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity)getActivity()).getSupportActionBar().hide();
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.assist_function);
        // Inside MainActivity the toolbar shows the user icon, which toggles the drawer; as a
        // standalone screen it shows a back button that finishes the activity.
        if (getActivity() instanceof MainActivity) {
            View back = view.findViewById(R.id.back);
            back.setVisibility(View.GONE);
            CircleImageView userIcon =  (CircleImageView) view.findViewById(R.id.tb_user_icon);
            userIcon.setVisibility(View.VISIBLE);
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).toggleDrawer();
                    GameStatReporter.reportEvent20903();
                }
            });
            BaseActivity.initUserIcon(userIcon,AppContactManager.getInstance().getMySelfContact());
        } else {
            view.findViewById(R.id.back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tb_user_icon).setVisibility(View.GONE);
            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();   
                }
            });
        }
        notificationCheckBox = (CheckBox)view.findViewById(R.id.prevent_notification);
        callCheckBox = (CheckBox)view.findViewById(R.id.prevent_call);
        startGameButton = (Button)view.findViewById(R.id.bt_start_game);
        notificationCheckBox.setOnClickListener(this);
        callCheckBox.setOnClickListener(this);
        startGameButton.setOnClickListener(this);

        TextView tvFeedback = (TextView)view.findViewById(R.id.tv_function_feedback);
        SpannableString sp = new SpannableString(tvFeedback.getText());
        // The span covers the whole feedback text, and LinkMovementMethod is what makes a tap on
        // it call the span's onClick.
        sp.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                openFeedbackPage();
            }
        }, 0, tvFeedback.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvFeedback.setText(sp);
        tvFeedback.setMovementMethod(LinkMovementMethod.getInstance());

        userId = AccountMgr.getInstance().getPlatformAccountInfo().userId;
        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        // Needs a current game: if getCurrentGameInfo returns null, this line throws.
        gameId = gameInfo.f_gameId;

        String param = null;
        // Shown as a menu tab, the tab's configuration gives the param; opened as its own screen
        // (a home grid button), the activity intent extra does.
        ButtonInfo menuInfo = GameMenuManager.getInstance().getMenuItem(gameId, tabIndex);
        if (getActivity() instanceof MainActivity && menuInfo != null && menuInfo.param != null) {
            param = menuInfo.param.toString();
        } else {
            param = getActivity().getIntent().getStringExtra("KEY_HOMEPAGEFUNCTION_PARAM");
        }
        // A param such as {"packageName":"com.example.game"} sets gamePackageName. A null param,
        // bad JSON or a missing key is caught and leaves it null.
        try {
            JSONObject obj = new JSONObject(param);
            gamePackageName = obj.getString("packageName");
        } catch (Exception e) {
            Log.w("PreventFragment", "Get gamePackageName has err: " + e.getMessage());
        }

        //监听用户头像更改事件
        eventRegistry = new EventBinder();
        // Bound here and unbound in onDestroyView, so events only arrive while the view exists.
        eventRegistry.bind(EventId.ON_STG_APPCONTACT_MOD, this);
    }

    @Override
    public void onDestroyView() {
        if (eventRegistry != null) {
            eventRegistry.unbindAll();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The box still holds the state from the last resume or click, so a difference means the
        // listener was changed in system settings meanwhile; only then are the mode and a report
        // sent. On the first resume, the box holds whatever the layout gave it.
        boolean isEnabled = isNotificationListenerEnabled(getContext());
        if (isEnabled != notificationCheckBox.isChecked()) {
            int mode = 0;
            // callCheckBox still shows its earlier value here, because it is restored from
            // preferences only below.
            if (isEnabled || callCheckBox.isChecked()) {
                mode = 1;
            }
            SetPlayingScene startScene = new SetPlayingScene(userId, gameId, mode);
            SceneCenter.getInstance().send(startScene);
            GameStatReporter.reportSwitches("20905", isEnabled ? 1 : 0);
        }
        notificationCheckBox.setChecked(isEnabled);
        boolean bPreventCall = GlobalPreferences.getInstance().getBooleanOrDefault("preventCall", false);
        callCheckBox.setChecked(bPreventCall);
    }

    @Override
    public void onContentRefresh() {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevent_notification: {
                // A CheckBox click has already toggled the box before onClick runs, so this undoes
                // the toggle. The box then changes only when onResume reads the real listener
                // state.
                notificationCheckBox.setChecked(!notificationCheckBox.isChecked());

                try {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);

                    // This check runs at click time, before anything changes in settings. If the
                    // listener is off, the guide activity starts 500 ms after the settings screen
                    // was started.
                    if (!isNotificationListenerEnabled(getContext())) {
                        startGameButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getContext(), AuthorityGuideActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                        }, 500L);
                    }
                } catch (Exception e) {
                    // startActivity throws ActivityNotFoundException where no settings screen
                    // handles the action; any exception here shows the unsupported toast.
                    Toast.makeText(getContext(), R.string.no_support_function, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.prevent_call: {
                // The click has already toggled the box, so isChecked is the new value that gets
                // saved and sent.
                GlobalPreferences.getInstance().putBoolean("preventCall", callCheckBox.isChecked());

                int mode = 0;
                boolean isEnabled = notificationCheckBox.isChecked();
                // Mode is 1 when either box is checked: call on and notification off gives 1, and
                // both off gives 0.
                if (isEnabled || callCheckBox.isChecked()) {
                    mode = 1;
                }
                SetPlayingScene startScene = new SetPlayingScene(userId, gameId, mode);
                SceneCenter.getInstance().send(startScene);
                GameStatReporter.reportSwitches("20906", callCheckBox.isChecked() ? 1 : 0);
                break;
            }
            case R.id.bt_start_game: {
                // Start float helper service.
                Intent serviceIntent = new Intent(getContext(), HelperService.class);
                serviceIntent.putExtra("gamePackageName", gamePackageName);
                // The service is started before the launch attempt, so it runs even when the game
                // can't be launched.
                getContext().startService(serviceIntent);
                // Check if game is installed or not.
                try {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher entry. putExtra on null then throws into the catch, which
                    // shows the install toast.
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(gamePackageName);
                    intent.putExtra("startFrom", getContext().getPackageName());
                    getContext().startActivity(intent);
                    Log.i("PreventFragment", "Launch game: " + gamePackageName);
                } catch (Exception e) {
                    Toast.makeText(getContext(), R.string.need_install_game, Toast.LENGTH_LONG).show();
                    Log.w("PreventFragment", "Launch game has exception: " + e.getMessage());
                }
                // Reported on every press, whether or not the game launched.
                GameStatReporter.reportSwitches("20907", 1);
                break;
            }
            default:
                break;
        }
    }

    private void openFeedbackPage() {
        try {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("open_url", "http://forum.example/app/community/topicdetail/yxzj?tid=2435035");
            intent.putExtra("game_ID", gameId);
            intent.putExtra("key_webview_title", getString(R.string.prevent_feedback_posts));
            // Any failure to open the page is ignored without a message.
            startActivity(intent);
        } catch (Exception e) {}
    }
    /**
     * 判断是否开启了通知拦截权限
     *
     * @param context
     * @return true 表示开启
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        // The secure setting holds flattened component names separated by colons, as in
        // "pkg.a/.Svc:pkg.b/pkg.b.L"; an empty or absent value gives false.
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that do not parse give null and are skipped; the first entry in this
                // app's package returns true.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_STG_APPCONTACT_MOD: {
                //用户头像更改
                if (param != null) {
                    try {
                        AppContact contact = null;
                        // The event may carry one AppContact or a List whose first element is
                        // used. An empty list or a wrong element type throws, and the catch below
                        // ignores it.
                        if (param instanceof AppContact) {
                            contact = (AppContact) param;
                        } else if (param instanceof List) {
                            List<AppContact> appContacts = (List<AppContact>)param;
                            contact = appContacts.get(0);
                        }
                        if (contact == null || getActivity() == null) {
                            return;
                        }
                        // Only the current user's own contact refreshes the icon; the ids are
                        // compared as strings.
                        if (!TextUtils.equals("" + contact.f_userId, ViewUtils.getCurrentUserId())) {
                            return;
                        }
                        final AppContact appContact = contact;
                        // Runs on the UI thread whichever thread delivered the event; getView is
                        // checked inside because the view may be gone by the time the runnable
                        // runs.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null && getView().findViewById(R.id.tb_user_icon) != null
                                        && getView().findViewById(R.id.tb_user_icon) instanceof ImageView) {
                                    BaseActivity.initUserIcon((ImageView)getView().findViewById(R.id.tb_user_icon),
                                            appContact);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
