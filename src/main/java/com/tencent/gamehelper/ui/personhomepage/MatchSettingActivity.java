/*
 * Shows and changes whether the current role's match record is hidden, starting from the state,
 * role id and tip texts passed in the launch intent. A tap on the toggle asks for confirmation in
 * a dialog, and confirming sends a SetHideMatchScene. Only a successful reply changes matchHidden
 * and the toggle icon. On back, if matchHidden now differs from the value at launch, an
 * ON_MATCH_VISIBLE_CHANGE event carries the new state to listeners.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetHideMatchScene;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;

import org.json.JSONObject;

public class MatchSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView toggleButton;
    /**
     * Current hidden state shown by the toggle. It changes only after the server accepts a change.
     */
    private boolean matchHidden = false;
    private long roleId;
    /**
     * Read from the intent and only passed on in the back-press event.
     */
    private boolean fromOthers;
    /**
     * Snapshot of matchHidden at launch. onBackPressed compares against it to decide whether to
     * post the change event.
     */
    private boolean initialHidden = false;
    private TextView functionTip;
    private String openTips;
    private String closeTips;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.match_setting_layout);
        // initViews must run first, because loadIntentData writes to functionTip and toggleButton,
        // which are still null before it.
        this.initViews();
        this.loadIntentData();
    }

    private void initViews() {
        this.setTitle("战绩设置");
        this.toggleButton = (ImageView)this.findViewById(R.id.match_setting_btn);
        this.toggleButton.setOnClickListener((View.OnClickListener)this);
        this.functionTip = (TextView)this.findViewById(R.id.function_tip);
    }

    private void loadIntentData() {
        this.matchHidden = this.getIntent().getBooleanExtra("IS_MATCH_HIDDEN", false);
        this.initialHidden = this.matchHidden;
        this.roleId = this.getIntent().getLongExtra("ROLE_ID", 0L);
        this.fromOthers = this.getIntent().getBooleanExtra("FROM_OTHERS", false);
        String openTipsExtra = this.getIntent().getStringExtra("OPEN_TIPS");
        String closeTipsExtra = this.getIntent().getStringExtra("CLOSE_TIPS");
        // Each tip falls back to its string resource when the extra is missing or empty.
        if (TextUtils.isEmpty((CharSequence)openTipsExtra)) {
            this.openTips = this.getResources().getString(R.string.open_match_tips);
        } else {
            this.openTips = openTipsExtra;
        }
        if (TextUtils.isEmpty((CharSequence)closeTipsExtra)) {
            this.closeTips = this.getResources().getString(R.string.close_match_tips);
        } else {
            this.closeTips = closeTipsExtra;
        }
        // The tip view shows both texts joined, close tip first.
        this.functionTip.setText(this.closeTips + this.openTips);
        this.updateToggleIcon(this.matchHidden);
    }

    /**
     * hidden is the target state, not the current one. The dialog shows closeTips when hiding and
     * openTips when showing.
     */
    private void showConfirmDialog(final boolean hidden) {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitle("战绩显示");
        if (hidden) {
            dialog.setContent(this.closeTips);
        } else {
            dialog.setContent(this.openTips);
        }
        // Only the right button applies the change. The left one just dismisses, leaving state and
        // icon untouched.
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MatchSettingActivity.this.updateMatchVisibility(hidden);
            }
        });
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(this.getSupportFragmentManager(), "permission_modify_dialog");
    }

    private void updateMatchVisibility(final boolean hidden) {
        this.showProgress("设置中...");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // Falls back to game id 0 when there is no current game.
        int gameId = 0;
        if (gameItem != null) {
            gameId = gameItem.f_gameId;
        }
        // The target state goes to the server as 1 for hidden and 0 for visible.
        SetHideMatchScene setHideMatchScene = new SetHideMatchScene(this.roleId,  gameId, hidden ? 1 : 0, 0);
        setHideMatchScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int code, final int subCode, final String errorMsg, JSONObject jsonObject, Object callbackObject) {
                // Moves to the UI thread before touching progress, toast and icon views.
                MatchSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MatchSettingActivity.this.hideProgress();
                        // Either non-zero code counts as failure. Then only errorMsg is shown and
                        // matchHidden keeps its old value, so the icon stays as it was.
                        if (code != 0 || subCode != 0) {
                            MatchSettingActivity.this.showToast(errorMsg);
                        } else {
                            AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
                            if (hidden) {
                                MatchSettingActivity.this.matchHidden = true;
                                // The report runs only when account info exists. The hide and show
                                // paths use different report calls.
                                if (info != null) {
                                    GameStatReporter.reportUserEvent22711(StringUtils.parseLong(info.userId));
                                }
                            } else {
                                MatchSettingActivity.this.matchHidden = false;
                                if (info != null) {
                                    GameStatReporter.reportUserEvent22710(StringUtils.parseLong(info.userId));
                                }
                            }

                            MatchSettingActivity.this.updateToggleIcon(MatchSettingActivity.this.matchHidden);
                        }

                    }
                });
            }
        });
        SceneCenter.getInstance().send(setHideMatchScene);
    }

    private void updateToggleIcon(boolean matchHidden) {
        // toggle_on means the record is visible, that is, not hidden.
        if (!matchHidden) {
            this.toggleButton.setBackgroundResource(R.drawable.toggle_on);
        } else {
            this.toggleButton.setBackgroundResource(R.drawable.toggle_off);
        }
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.match_setting_btn:
                // Asks for the opposite of the current state. For example, while hidden (true) it
                // asks to show (false).
                if (this.matchHidden) {
                    this.showConfirmDialog(false);
                } else {
                    this.showConfirmDialog(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Bundle data = new Bundle();
        // No event if the state ended where it started. For example, launched hidden, then shown,
        // then hidden again: matchHidden equals initialHidden, so nothing is posted.
        if(matchHidden!=initialHidden) {
            data.putBoolean("FROM_OTHERS",fromOthers);
            data.putBoolean("IS_MATCH_HIDDEN",matchHidden);
            data.putLong("ROLE_ID",roleId);
            EventCenter.getInstance().postEvent(EventId.ON_MATCH_VISIBLE_CHANGE, data);
        }
        // If the default back handling throws, the activity is closed with finish() instead.
        try{super.onBackPressed();}catch(Exception e){finish();}

    }
}
