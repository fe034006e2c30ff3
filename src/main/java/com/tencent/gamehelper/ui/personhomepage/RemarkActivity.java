/*
 * Edits the remark shown for another user, or for a role when no user id is given. The current
 * remark is loaded from RemarkManager, and Save is enabled only while the edited text differs from
 * it. Saving sends an AddRemarksScene. On success the remark is written to local storage, the
 * screen closes and a toast is shown. openRemark is the entry point and refuses to open for the
 * signed-in user's own id.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.model.RoleRemarkItem;
import com.tencent.gamehelper.model.UserRemarkItem;
import com.tencent.gamehelper.netscene.AddRemarksScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.RoleRemarkStorage;
import com.tencent.gamehelper.storage.UserRemarkStorage;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import org.json.JSONObject;

public class RemarkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The last saved remark, used as the baseline for enabling Save. TextUtils handles it even if
     * RemarkManager returns null.
     */
    private String remark = "";
    private EditText remarkEdit;
    private TextView saveButton;
    private long userId;
    private long roleId;
    private View toastView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.remark_layout);
        // loadArguments must run first, because initViews fills the editor from remark.
        this.loadArguments();
        this.initViews();
    }

    private void loadArguments() {
        this.userId = this.getIntent().getLongExtra("USER_ID", 0L);
        this.roleId = this.getIntent().getLongExtra("ROLE_ID", 0L);
        this.remark = RemarkManager.getInstance().getRemark(this.userId, this.roleId);
    }

    private void initViews() {
        this.setTitle("备注");
        this.saveButton = (TextView)this.findViewById(R.id.funcation);
        this.saveButton.setText("保存");
        this.saveButton.setVisibility(View.VISIBLE);
        // Save starts disabled, and the watcher attaches its click listener the first time the
        // text differs.
        this.saveButton.setEnabled(false);
        this.findViewById(R.id.back).setOnClickListener(this);
        this.remarkEdit = (EditText)this.findViewById(R.id.remark_edit);
        // The watcher is added before setText, so filling in the saved remark runs it once with
        // equal text and Save stays disabled.
        this.remarkEdit.addTextChangedListener(this.remarkWatcher);
        if (!TextUtils.isEmpty(this.remark)) {
            this.remarkEdit.setText(this.remark);
            this.remarkEdit.setSelection(this.remark.length());
        }

        // The toast view is built here once and shown after a successful save. Padding is 40 dp
        // horizontally and 20 dp vertically, converted to pixels.
        toastView = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.img_toast_layout, null);
        int hPadding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 40);
        int vPadding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 20);
        toastView.setPadding(hPadding, vPadding, hPadding, vPadding);

    }
    private TextWatcher remarkWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // For example, with a remark of "abc", typing "abcd" enables Save, and deleting back
            // to "abc" disables it again.
            if (!TextUtils.equals(editable.toString(), remark)) {
                saveButton.setEnabled(true);
                saveButton.setOnClickListener(RemarkActivity.this);
            }else {
                saveButton.setEnabled(false);
            }
        }
    };

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.funcation:
                final String newRemark = this.remarkEdit.getText().toString();
                // Checked again here, so a click with unchanged text sends nothing.
                if (!TextUtils.equals(newRemark, this.remark)) {
                    this.saveRemark(newRemark);
                }
                break;
            case R.id.back:
              this.finish();
        }

    }

    private void saveRemark(final String newRemark) {
        this.showProgress("操作中...");
        AddRemarksScene addRemarksScene = new AddRemarksScene(this.userId, this.roleId, newRemark);
        addRemarksScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int code, int subCode, String errorMsg, JSONObject jsonObject, Object callbackObject) {
                RemarkActivity.this.hideProgress();
                // Either non-zero code counts as failure. Then only errorMsg is shown and the
                // screen stays open for another try.
                if (code != 0 || subCode != 0) {
                    TGTToast.showToast(errorMsg, Toast.LENGTH_SHORT);
                } else {
                    // Local storage is updated before the screen closes, so the next RemarkManager
                    // lookup can see the new remark.
                    RemarkActivity.this.storeRemark(newRemark);
                    RemarkActivity.this.runOnUiThread(new Runnable() {

                        public void run() {
                            RemarkActivity.this.saveButton.setEnabled(false);
                            RemarkActivity.this.finish();
                        }
                    });
                    TGTToast.showToast(toastView, Toast.LENGTH_SHORT);
                }
            }
        });
        SceneCenter.getInstance().send(addRemarksScene);
    }

    private void storeRemark(String newRemark) {
        this.remark = newRemark;
        // An empty remark only clears the in-memory value. Storage is left unchanged.
        if (!TextUtils.isEmpty(newRemark)) {
            UserRemarkItem userRemarkItem;
            // A positive user id takes priority over the role id. For example, userId 0 with
            // roleId 55 writes a role remark, and if both are 0 nothing is stored.
            if (this.userId > 0L) {
                // An existing item is updated in place. If there is none, a new one is created and
                // added.
                userRemarkItem = RemarkManager.getInstance().getUserItemByUserId(this.userId);
                if (userRemarkItem == null) {
                    userRemarkItem = new UserRemarkItem();
                }

                userRemarkItem.f_userId = this.userId;
                userRemarkItem.f_remark = newRemark;
                UserRemarkStorage.getInstance().addOrUpdate(userRemarkItem);
            } else if (this.roleId > 0L) {
                RoleRemarkItem roleRemarkItem = RemarkManager.getInstance().getRoleItemByRoleId(this.roleId);
                if (roleRemarkItem == null) {
                    roleRemarkItem = new RoleRemarkItem();
                }

                roleRemarkItem.f_roleId = this.roleId;
                roleRemarkItem.f_remark = newRemark;
                RoleRemarkStorage.getInstance().addOrUpdate(roleRemarkItem);
            }
        }

    }

    public static void openRemark(Context context, long userId, long roleId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // The own-id check uses 0 when there is no account info.
        long myUserId = info != null ? StringUtils.parseLong(info.userId) : 0;
        if (userId == myUserId) {
            TGTToast.showToast(context, "不能对自己进行备注", Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(context, RemarkActivity.class);
            intent.putExtra("USER_ID", userId);
            intent.putExtra("ROLE_ID", roleId);
            context.startActivity(intent);
        }
    }

    public static void openRemarkForUser(Context context, long userId) {
        // The role id is 0, so a positive user id always takes the user branch in storeRemark.
        openRemark(context, userId, 0L);
    }
}
