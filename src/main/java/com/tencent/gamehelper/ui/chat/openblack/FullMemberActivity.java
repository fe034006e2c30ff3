/*
 * Shows a dialog telling the player that their teammates have all arrived, with one button to
 * ignore it and one to start the game. onCreate reads the game, group and role ids and a JSON mode
 * info from the intent. It finishes at once if the role or game item can't be found or the group
 * id is not positive. The right button sends a SponsorGameNetScene through SceneCenter. Its
 * listener passes the returned gameData to OpenBlackChatFragment.startGame on success, or toasts
 * the error, and then finishes the activity.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.tencent.gamehelper.TranslucentBaseActivity;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SponsorGameNetScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;

import org.json.JSONObject;

public class FullMemberActivity extends TranslucentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        // Missing extras default to -1; a missing GROUPID is then turned away by the groupId <= 0
        // check below.
        final int gameId = getIntent().getIntExtra("GAMEID", -1);
        final long groupId = getIntent().getLongExtra("GROUPID", -1);
        final long roleId = getIntent().getLongExtra("ROLEID", -1);
        final Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
        String modeInfo = getIntent().getStringExtra("KEY_MODELINFO");
        String modeID = "";
        // A missing or malformed KEY_MODELINFO throws here and the exception is ignored, so modeID
        // stays empty and is sent as such with the sponsor request.
        try {
            JSONObject jb = new JSONObject(modeInfo);
            modeID = jb.optString("modeId");
        }catch (Exception e){

        }
        // modeID is reassigned inside the try, so it is copied into a final local that the
        // anonymous click listener can capture.
        final String modeIdText =""+ modeID;
        // Each failed check ends the activity before any dialog is built, so no UI appears for bad
        // input.
        if (role == null){
            finish();
            return;
        }
        final GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
        if (gameItem == null){
            finish();
            return;
        }
        if (groupId <=0){
            finish();
            return;
        }
        // Only game 20001 gets the dialog; for any other valid game the activity finishes at
        // once.
        if (gameId == 20001){
            final CustomDialogFragment dialog = new CustomDialogFragment();
            // Both dismiss and cancel finish the activity, so the translucent host does not stay
            // open once its dialog has gone.
            dialog.setDismissCallback(new CustomDialogFragment.DismissCallback() {
                @Override
                public void onDismissed() {
                    FullMemberActivity.this.finish();
                }

                @Override
                public void onCancelled() {
                    FullMemberActivity.this.finish();
                }
            });
            dialog.setTitleLayoutVisibility(View.GONE);
            dialog.setFunctionTip("您的队友已经到齐，带领队友走向胜利！");
            dialog.setLeftText("忽略");
            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    FullMemberActivity.this.finish();
                }
            });
            SpannableString ss = new SpannableString("开启游戏");
            // Tints the full length of the right-button label.
            ss.setSpan(new ForegroundColorSpan(0xFFF95A08), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            dialog.setRightText(ss);
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showProgress("正在获取房间信息...");
                    SponsorGameNetScene sponsorGameNetScene = new SponsorGameNetScene(gameId, groupId, roleId,modeIdText);
                    sponsorGameNetScene.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(final int flag, final int code, final String errorMsg, final JSONObject resp, Object extra) {
                            // onNetEnd is not assumed to run on the main thread, so hiding the
                            // progress, toasting and starting the game are posted with
                            // runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    // gardData stays empty when the response has no data object or
                                    // no gameData key, and startGame is still called with it.
                                    String gardData = "";
                                    // Success needs both flag and code to be 0; a failure with an
                                    // empty errorMsg finishes without any message.
                                    if (flag == 0 && code == 0) {
                                        JSONObject data = resp.optJSONObject("data");
                                        if (data != null) {
                                            gardData = data.optString("gameData");
                                        }
                                        OpenBlackChatFragment.startGame(FullMemberActivity.this, gameItem, role, gardData);
                                    } else if (!TextUtils.isEmpty(errorMsg)) {
                                        TGTToast.showToast(errorMsg);
                                    }
                                    FullMemberActivity.this.finish();
                                }
                            });
                        }
                    });
                    SceneCenter.getInstance().send(sponsorGameNetScene);
                }
            });
            // Showing the dialog is the last step of onCreate; from here every path ends the
            // activity through one of the callbacks above.
            dialog.show(this.getSupportFragmentManager(), "dialog");
        } else {
            finish();
        }
    }
}
