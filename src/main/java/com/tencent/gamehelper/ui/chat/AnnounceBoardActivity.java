/*
 * Shows or edits a chat group's announcement, chosen by the JSON passed in the intent. It needs a
 * non-zero "groupId" and a non-empty "data" extra; without them the screen closes at once. A
 * non-manager sees a read-only block with the notice text, author and time. A manager gets an
 * input prefilled with the notice and a submit button that sends SetGroupNoticeScene. A successful
 * submit broadcasts a local destroy-parent intent and finishes, while a failure shows the server
 * message.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetGroupNoticeScene;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;

import org.json.JSONObject;

public class AnnounceBoardActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText mInputView;
    private long groupId;
    /**
     * Blocks a second submit while one request is in flight. Cleared when the response arrives and
     * in onResume.
     */
    private boolean mSubmitting;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_board);
        mInputView = (EditText) findViewById(R.id.text_input);
        if (getFunctionView() != null) {
            getFunctionView().setText("提交");
        }
        Intent intent = getIntent();
        String dataJson = intent.getStringExtra("data");
        groupId = intent.getLongExtra("groupId", 0);
        // Finishing here returns before any view is filled in, so the rest of onCreate can assume
        // a group and a payload.
        if (groupId == 0 || TextUtils.isEmpty(dataJson)) {
            finish();
            return;
        }
        // Starts as an empty object so that bad JSON falls back to defaults: isManager false and
        // noticeTime 0, which gives the read-only view with placeholder text.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isManager = jsonObject.optBoolean("isManager");
        long noticeTime = jsonObject.optLong("noticeTime");
        String noticeContent = getResources().getString(R.string.notice_content_empty);
        String noticeManager = getResources().getString(R.string.notice_manager_default);
        String noticeTimeTxt = "";
        // A noticeTime of 0 means no notice, so the placeholder strings stay and the time label is
        // blank. Otherwise the time is shown after a full-width colon.
        if (noticeTime != 0) {
            noticeContent = jsonObject.optString("notice");
            noticeManager = jsonObject.optString("managerName");
            noticeTimeTxt = "：" + TimeUtils.formatTimestamp(noticeTime, "MM-dd HH:mm");
        }
        if (!isManager) {
            setTitle(R.string.group_announce_title);
            findViewById(R.id.text_show).setVisibility(View.VISIBLE);
            findViewById(R.id.text_input).setVisibility(View.GONE);
            if (getFunctionView() != null) {
                getFunctionView().setVisibility(View.GONE);
            }
            ((TextView)findViewById(R.id.notice_manager)).setText(noticeManager);
            ((TextView)findViewById(R.id.notice_time)).setText(noticeTimeTxt);
            ((TextView)findViewById(R.id.notice_content)).setText(noticeContent);
        } else {
            // Manager mode: the read-only block is hidden and the function view becomes the submit
            // trigger.
            setTitle(R.string.group_announce_edit_title);
            findViewById(R.id.text_show).setVisibility(View.GONE);
            findViewById(R.id.text_input).setVisibility(View.VISIBLE);
            if (getFunctionView() != null) {
                getFunctionView().setVisibility(View.VISIBLE);
                getFunctionView().setOnClickListener(this);
            }
            // Prefilled even when no notice exists, in which case the input holds the placeholder
            // text from the resources.
            mInputView.setText(noticeContent);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Also clears a guard left set if the activity was paused while a request was in flight.
        mSubmitting = false;
        // The keyboard opens only in manager mode, where the input is visible.
        if (mInputView.getVisibility() == View.VISIBLE) {
            SoftKeyboardUtils.showKeyboard(mInputView);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the function view's id leads to a submit. Clicks on any other view do nothing.
            case R.id.funcation: {
                submitNotice();
                break;
            }
        }
    }
    
    private void submitNotice() {
        if (!mSubmitting) {
            int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
            // The role key includes the game id. For example, game 20001 reads
            // "key_current_selected_roleid_20001".
            long roleId = UserConfigManager.getInstance().getLong("key_current_selected_roleid_" + gameId);
            String notice = mInputView.getText().toString();
            // Empty text sends nothing.
            if (!TextUtils.isEmpty(notice)) {
                mSubmitting = true;
                SetGroupNoticeScene scene = new SetGroupNoticeScene(gameId, roleId, groupId, notice);
                scene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(final int errType, final int errCode, final String errMsg, JSONObject jsonObject, Object userData) {
                        // The result is handled through runOnUiThread because the callback touches
                        // views and finishes the activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (errType == 0 && errCode == 0) {
                                    showToast("提交成功");
                                    SoftKeyboardUtils.hideKeyboard(mInputView);
                                    // The local broadcast, sent before finish, lets the screen
                                    // that opened this one close as well.
                                    Intent intent = new Intent("com.tencent.gamehelper.destroy_parent_activity");
                                    LocalBroadcastManager.getInstance(AnnounceBoardActivity.this).sendBroadcast(intent);
                                    finish();
                                } else {
                                    showToast(errMsg);
                                }
                                // Runs on both success and failure, so a failed submit can be
                                // retried.
                                mSubmitting = false;
                            }
                        });
                    }
                });
                SceneCenter.getInstance().send(scene);
            }
        }
    }
}
