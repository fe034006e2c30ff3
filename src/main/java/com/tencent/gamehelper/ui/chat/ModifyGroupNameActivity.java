/*
 * Lets the user rename a group chat. The edit box is filled from the MODIFIED_GROUP_NAME extra,
 * and a text watcher caps it at 12 characters. Finish sends an UpdateSelfGroupScene built from the
 * role and group id extras and shows progress until the network callback runs. On success the
 * callback stores a local notice message, returns the new name as both the activity result and a
 * local broadcast, and closes the screen. On failure it toasts the server's error message.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.UpdateSelfGroupScene;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.TGTToast;

import org.json.JSONObject;

public class ModifyGroupNameActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(value = R.id.function_left)
    private TextView cancelButton;
    @InjectView(value = R.id.funcation)
    private TextView finishButton;
    @InjectView(value = R.id.edit_name)
    private EditText editName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_name);
        initViews();
    }

    private void initViews() {
        // Runs before any of the annotated view fields below are used.
        ViewInjector.from(this).inject();
        // getDimension returns pixels, so both buttons apply this size with COMPLEX_UNIT_PX.
        int textSize = (int) getResources().getDimension(R.dimen.textsize_22px);

        findViewById(R.id.back).setVisibility(View.GONE);

        finishButton.setVisibility(View.VISIBLE);
        finishButton.setBackgroundColor(Color.TRANSPARENT);
        finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        finishButton.setOnClickListener(this);
        String finishStr = getString(R.string.finish);
        finishButton.setText(finishStr);

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        String cancelStr = getString(R.string.cancel);
        cancelButton.setText(cancelStr);
        cancelButton.setOnClickListener(this);

        setTitle(getString(R.string.edit_group_name));

        Intent intent = getIntent();
        String name = intent.getStringExtra("MODIFIED_GROUP_NAME");
        if (!TextUtils.isEmpty(name)) {
            editName.setText(name);
            // Puts the caret after the prefilled name. Without the extra, the field starts empty.
            editName.setSelection(name.length());
        }

        // The watcher is added after the prefill, so an initial name longer than 12 characters is
        // not cut until the user edits it.
        editName.addTextChangedListener(nameWatcher);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.function_left:
                finish();
                break;
            case R.id.funcation:
                // Only a zero-length name is rejected. A name made only of spaces still goes
                // through.
                if (TextUtils.isEmpty(editName.getText().toString())) {
                    showToast("请出入群聊名称");
                    return;
                }
                // Progress stays up from submitNewName until the network callback hides it, so
                // taps during a pending request send nothing.
                if (!isShowingProgress()) {
                    submitNewName();
                }
                break;
        }
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the first 12 characters; for example, a 15-character paste keeps characters 0
            // to 11. setText fires this watcher again, but the length is then 12, so it stops. The
            // String cast works because String.subSequence returns a String.
            if (s.length() > 12) {
                CharSequence editable = s.toString().subSequence(0, 12);
                editName.setText(editable);
                editName.setSelection(((String) editable).length());
            }
        }
    };

    private void submitNewName() {
        showProgress("修改中...");
        Intent intent = getIntent();
        // Both ids fall back to 0 when the extra is absent.
        final long roleId = intent.getLongExtra("MODIFIED_ROLE_ID", 0);
        final long groupId = intent.getLongExtra("MODIFIED_GROUP_ID", 0);
        String name = editName.getText().toString();
        final String groupName = name;
        UpdateSelfGroupScene updateScene = new UpdateSelfGroupScene(roleId, groupId, name);
        updateScene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object reserver) {
                hideProgress();
                String msg;
                if (flag == 0 && errCode == 0) {
                    msg = getString(R.string.modify_success);
                    MsgInfo msgInfo = new MsgInfo();
                    msgInfo.f_fromRoleId = roleId;
                    msgInfo.f_toRoleId = 0;
                    msgInfo.f_groupId = groupId;
                    msgInfo.f_type = 7;
                    msgInfo.f_from = 2;
                    msgInfo.f_msgType = 0;
                    // Current time in seconds. The stored long_time_stamp offset is added before
                    // dividing by 1000, so it is in milliseconds.
                    long now = (GlobalPreferences.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000;
                    msgInfo.f_createTime = now;
                    // groupName is the name exactly as it was sent, captured for this callback.
                    msgInfo.f_content = "你将群聊名称修改为" + groupName;
                    MsgStorage.getInstance().add(msgInfo);
                    Intent data = new Intent("ACTION_MODIFY_SELF_GROUP_NAME");
                    data.putExtra("MODIFIED_GROUP_NAME", groupName);
                    // The same intent is both the activity result and the local broadcast, so the
                    // caller and any receiver get MODIFIED_GROUP_NAME.
                    setResult(RESULT_OK, data);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(data);
                    finish();
                } else {
                    msg = "" + errMsg;
                }
                // The toast shows in both branches; on success it comes after finish().
                TGTToast.showToast(msg);
            }
        });
        SceneCenter.getInstance().send(updateScene);
    }
}
