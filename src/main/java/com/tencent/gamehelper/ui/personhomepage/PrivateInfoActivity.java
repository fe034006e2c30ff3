/*
 * Shows the signed-in account's nickname, sex, head icon grid and the roles of the currently
 * selected game, and lets the user edit name and sex in EditActivity or upload head icons and role
 * avatars. Uploads go through one ImageChooser. Picking the add button or a role icon first
 * installs the matching crop callback, then requests camera permission, and onCameraPermissionGot
 * opens the picker sheet. onActivityResult then hands the result back to the chooser, which
 * reports to that callback. clickedHeadOrRole, clickedRoleId and the chooser's file name are saved
 * in instance state, so a re-created activity can reattach the right callback. Storage events for
 * contacts and roles re-run refreshData on the UI thread.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.base.dialog.BottomActionSheet;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.RoleCardScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.UserInfoScene;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.clipimage.CropResultListener;
import com.tencent.gamehelper.ui.clipimage.ImageChooser;
import com.tencent.gamehelper.ui.personhomepage.editor.EditActivity;
import com.tencent.gamehelper.ui.personhomepage.view.HeadIconGridView;
import com.tencent.gamehelper.upload.RoleAvatarUploader;
import com.tencent.gamehelper.upload.UploadCallback;
import com.tencent.gamehelper.upload.UserAvatarUploader;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PrivateInfoActivity extends BaseActivity implements View.OnClickListener, EventListener {
    private String nickname;
    private int sex;
    /**
     * Replaced as a whole by refreshData. The adapter reads this field on every call, so the new
     * list shows after notifyDataSetChanged.
     */
    private List<Role> roles = new ArrayList();
    private BaseAdapter roleAdapter = new BaseAdapter() {
        public int getCount() {
            return PrivateInfoActivity.this.roles.size();
        }

        public Object getItem(int position) {
            return PrivateInfoActivity.this.roles.get(position);
        }

        public long getItemId(int position) {
            return (long)position;
        }

        // Reuses convertView when given. ViewHolderUtil caches the child lookups per row view.
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(PrivateInfoActivity.this).inflate(R.layout.item_role_icon_edit, (ViewGroup)null);
            }

            Role role = (Role)this.getItem(position);
            TextView nameView = (TextView)ViewHolderUtil.findViewCached(view, R.id.name);
            ImageView mainIcon = (ImageView)ViewHolderUtil.findViewCached(view, R.id.main);
            ImageView iconView = (ImageView)ViewHolderUtil.findViewCached(view, R.id.icon);
            nameView.setText(role.f_roleName);
            iconView.setOnClickListener(PrivateInfoActivity.this);
            // The Role is stored as the icon's tag so that onClick can recover which role was
            // tapped.
            iconView.setTag(role);
            // The main-role marker is shown only for the main role and removed from layout
            // otherwise.
            if (role.f_isMainRole ) {
                mainIcon.setVisibility(View.VISIBLE);
            } else {
                mainIcon.setVisibility(View.GONE);
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(role.f_roleIcon, iconView);
            return view;
        }
    };
    /**
     * True when the pending crop is for a head icon, false when it is for a role avatar. It
     * decides which callback is rebuilt on restore.
     */
    private boolean clickedHeadOrRole;
    private String clickedRoleId;
    private HeadIconGridView headIconGrid;
    private ImageChooser cropper;
    /**
     * Holds the crop file name and click state across re-creation. It is nested in the outer state
     * under the key "PrivateInfoActivity".
     */
    private Bundle savedState = new Bundle();
    private CropResultListener headCropCallback;
    private CropResultListener roleCropCallback;
    private EventBinder eventHub;
    private AccountMgr.PlatformAccountInfo platformAccount;
    private ListView roleList;

    protected void onSaveInstanceState(Bundle outState) {
        if (this.cropper != null) {
            // The chooser's output file name is saved so that handleCropResult can restore it
            // after re-creation.
            this.savedState.putString("KEY_CROP_IMAGE_RESULT_PATH", this.cropper.getFileName());
        }

        this.savedState.putBoolean("mClickHeadOrRole", this.clickedHeadOrRole);
        this.savedState.putString("mClickRoleId", this.clickedRoleId);
        outState.putBundle("PrivateInfoActivity", this.savedState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The field is replaced with the restored bundle. onCreate has already created the
            // chooser by this point, so the callback can be reattached.
            this.savedState = savedInstanceState.getBundle("PrivateInfoActivity");
            if (this.savedState != null) {
                this.clickedHeadOrRole = this.savedState.getBoolean("mClickHeadOrRole");
                CropResultListener callback;
                // In head mode the shared head callback is reused. In role mode a new one is built
                // for the saved role id.
                if (this.clickedHeadOrRole) {
                    callback = this.getHeadCropCallback();
                } else {
                    this.clickedRoleId = this.savedState.getString("mClickRoleId");
                    callback = this.createRoleCropCallback(this.clickedRoleId);
                }

                if (this.cropper != null) {
                    this.cropper.setCallback(callback);
                }
            }
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_private_info);

        // The action bar is hidden. The layout has its own back view, handled as private_info_back
        // in onClick.
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        // Listens to contact and role storage changes. All six events lead to refreshData, and
        // onDestroy releases these bindings.
        this.eventHub = new EventBinder();
        this.eventHub.bind(EventId.ON_STG_APPCONTACT_ADD, this);
        this.eventHub.bind(EventId.ON_STG_APPCONTACT_MOD, this);
        this.eventHub.bind(EventId.ON_STG_APPCONTACT_DEL, this);
        this.eventHub.bind(EventId.ON_STG_ROLE_ADD, this);
        this.eventHub.bind(EventId.ON_STG_ROLE_MOD, this);
        this.eventHub.bind(EventId.ON_STG_ROLE_DEL, this);
        this.findViewById(R.id.name_item).setOnClickListener(this);
        this.findViewById(R.id.sex_item).setOnClickListener(this);
        this.findViewById(R.id.private_info_back).setOnClickListener(this);
        this.roleList = (ListView)this.findViewById(R.id.role_list);
        this.roleList.setOnItemClickListener(this.roleItemClickListener);
        this.roleList.setAdapter(this.roleAdapter);
        this.findViewById(R.id.role_manage).setOnClickListener(this);
        this.platformAccount = AccountMgr.getInstance().getPlatformAccountInfo();
        this.headIconGrid = (HeadIconGridView)this.findViewById(R.id.headicon_view);
        // Uses platformAccount.userId directly, so this screen needs account info at creation.
        this.headIconGrid.setup(this.platformAccount.userId, this, this.headIconClickListener);
        this.cropper = new ImageChooser(this);
        // refreshData shows what is stored now, and requestRoleList then sends a UserInfoScene for
        // the same user.
        this.refreshData();
        this.requestRoleList();
        final ScrollView scrollView = (ScrollView)this.findViewById(R.id.scrollview);
        // The listener removes itself after the first layout pass, which scrolls the view to the
        // top.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.icon:
                Object tag = v.getTag();
                // The instanceof check also rejects a null tag.
                if (tag != null && tag instanceof Role) {
                    this.selectRole((Role)tag);
                }
                break;
            case R.id.name_item:
                this.openNameEditor();
                break;
            case R.id.sex_item:
                this.openSexEditor();
                break;
            case R.id.role_manage:
                Intent intent = new Intent(this, AccountManageActivity2.class);
                this.startActivity(intent);
                break;
            case R.id.private_info_back:
              this.finish();
                break;
        }

    }

    private void openNameEditor() {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("userId", this.platformAccount.userId);
        intent.putExtra("title", this.getResources().getString(R.string.private_name));
        // Type 1 is sent by the name editor and type 2 by the sex editor. Both pass the current
        // nickname and sex values.
        intent.putExtra("type", 1);
        intent.putExtra("nickname", this.nickname);
        intent.putExtra("sex", this.sex);
        this.startActivity(intent);
    }

    private void openSexEditor() {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("userId", this.platformAccount.userId);
        intent.putExtra("title", this.getResources().getString(R.string.private_sex));
        intent.putExtra("type", 2);
        intent.putExtra("nickname", this.nickname);
        intent.putExtra("sex", this.sex);
        this.startActivity(intent);
    }

    private void refreshData() {
        this.showAppContactInfo();
        this.headIconGrid.loadIcons();
        // Roles are filtered by the game id saved under key_current_selected_game_id.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        this.roles = RoleManager.getInstance().getRolesByGameId(gameId);
        this.roleAdapter.notifyDataSetChanged();
    }

    protected void onDestroy() {
        super.onDestroy();
        this.eventHub.unbindAll();
    }

    public void selectRole(Role role) {
        // The role id is kept as a string so that it can be saved in instance state and passed to
        // the role uploader.
        this.clickedRoleId = String.valueOf(role.f_roleId);
        this.clickedHeadOrRole = false;
        this.cropper.setCallback(this.createRoleCropCallback(this.clickedRoleId));
        // The picker opens only once permission is granted, through onCameraPermissionGot.
        this.requestCameraPermission();
    }

    public void onCameraPermissionGot() {
        super.onCameraPermissionGot();
        // The chooser already holds the callback set by selectRole or the head icon listener.
        BottomActionSheet.showPhotoPickerSheet(this, this.cropper);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {
            this.handleCropResult(this.cropper, this.savedState, requestCode, resultCode, data);
        }

    }

    private void handleCropResult(ImageChooser cropper, Bundle savedState, int requestCode, int resultCode, Intent data) {
        // resultCode is always RESULT_OK here, because onActivityResult filters it first.
        if (cropper != null) {
            // Restores the output file name from savedState, which onSaveInstanceState fills. If
            // the state was never saved, the name the chooser gave stays.
            if (savedState.containsKey("KEY_CROP_IMAGE_RESULT_PATH")) {
                cropper.setFileName(savedState.getString("KEY_CROP_IMAGE_RESULT_PATH"));
            }
            cropper.handleActivityResult(requestCode, resultCode, data);
        }

    }

    private void showAppContactInfo() {
        // Nothing on screen or in the fields changes when no contact is stored for the user id.
        AppContact appContact = AppContactManager.getInstance().getAppContact(StringUtils.parseLong(this.platformAccount.userId));
        if (appContact != null) {
            TextView nickNameView = (TextView)this.findViewById(R.id.nick_name);
            TextView sexView = (TextView)this.findViewById(R.id.user_sex);
            // An empty stored nickname falls back to the one in GlobalPreferences.
            if (TextUtils.isEmpty(appContact.f_nickname)) {
                this.nickname = GlobalPreferences.getInstance().getString("nickname");
            } else {
                this.nickname = appContact.f_nickname;
            }

            nickNameView.setText(this.nickname);
            this.sex = appContact.f_sex;
            String sexStr;
            // The sex code maps 1 to male and 2 to female. Anything else, for example 0, shows as
            // unknown.
            switch(appContact.f_sex) {
                case 1:
                    sexStr = this.getResources().getString(R.string.male);
                    break;
                case 2:
                    sexStr = this.getResources().getString(R.string.female);
                    break;
                default:
                    sexStr = this.getResources().getString(R.string.sex_unknown);
            }

            sexView.setText(sexStr);
        }

    }

    /**
     * A tap anywhere on a role row opens account management, the same as the role_manage button.
     * The icon inside the row has its own click handler for avatar upload.
     */
    private AdapterView.OnItemClickListener roleItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(PrivateInfoActivity.this, AccountManageActivity2.class);
            PrivateInfoActivity.this.startActivity(intent);
        }
    };
    private void requestRoleList() {
        // Without account info no request is sent.
        if (null != this.platformAccount) {
            UserInfoScene userInfoScene = new UserInfoScene(StringUtils.parseLong(this.platformAccount.userId));
            SceneCenter.getInstance().send(userInfoScene);
        }

    }

    private void openHeadPhoto(int position) {
        // The user id is joined with an empty string to pass it as a String.
        HeadPagerActivity.launchHead(this, this.platformAccount.userId + "", position);
    }

    View.OnClickListener headIconClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The add button starts an upload, while any other cell opens the photo viewer at that
            // cell's index.
            if (PrivateInfoActivity.this.headIconGrid.isAddButton(v)) {
                // The picker opens while the grid reports 10 or fewer icons. For example, a count
                // of 10 still opens it and 11 shows the limit toast.
                if (PrivateInfoActivity.this.headIconGrid.getIconCount() <= 10) {
                    PrivateInfoActivity.this.clickedHeadOrRole = true;
                    PrivateInfoActivity.this.cropper.setCallback(PrivateInfoActivity.this.getHeadCropCallback());
                    PrivateInfoActivity.this.requestCameraPermission();
                } else {
                    PrivateInfoActivity.this.showToast("头像数量已达上限！");
                }
            } else {
                int position = PrivateInfoActivity.this.headIconGrid.indexOf(v);
                PrivateInfoActivity.this.openHeadPhoto(position);
            }

        }
    };
    /**
     * Created once and then reused, because head uploads need nothing per click.
     */
    private CropResultListener getHeadCropCallback() {
        if (this.headCropCallback == null) {
            this.headCropCallback = new CropResultListener() {
                @Override
                public void onCropResult(final int code, String path) {
                    UserAvatarUploader avatarUploader = new UserAvatarUploader(PrivateInfoActivity.this, path);
                    avatarUploader.setListener(new UploadCallback() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                        }

                        @Override
                        public void onSuccess() {
                            PrivateInfoActivity.this.headIconGrid.refresh();
                            if (code == 10001) {
                                GameStatReporter.reportUserEvent21511();
                            } else if (code == 10002) {
                                GameStatReporter.reportUserEvent21508();
                            }

                        }

                        @Override
                        public void onFailure() {
                            if (code == 10001) {
                                GameStatReporter.reportUserEvent21512();
                            } else if (code == 10002) {
                                GameStatReporter.reportUserEvent21509();
                            }

                        }
                    });
                    avatarUploader.upload();
                }
            };
        }

        return this.headCropCallback;
    }

    private CropResultListener createRoleCropCallback(final String selectedRoleId) {
        // A new callback is built each time, because it captures the role id chosen at that
        // moment.
        this.roleCropCallback = new CropResultListener() {
            @Override
            public void onCropResult(int code, String path) {
                RoleAvatarUploader roleAvatarUploader = new RoleAvatarUploader(PrivateInfoActivity.this, path, selectedRoleId);
                roleAvatarUploader.setListener(new UploadCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                    }

                    @Override
                    public void onSuccess() {
                        // After a successful upload, a RoleCardScene is sent for the role in the
                        // current game.
                        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
                        RoleCardScene roleCardScene = new RoleCardScene(gameId, StringUtils.parseLong(selectedRoleId), 3);
                        SceneCenter.getInstance().send(roleCardScene);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
                roleAvatarUploader.upload();
            }
        };
        return this.roleCropCallback;
    }

    public void eventProc(EventId id, Object param) {
        // Contact and role events both lead to the same refresh. It is posted to the UI thread
        // because refreshData touches views.
        switch(id) {
            case ON_STG_APPCONTACT_ADD:
            case ON_STG_APPCONTACT_MOD:
            case ON_STG_APPCONTACT_DEL:
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        PrivateInfoActivity.this.refreshData();
                    }
                });
                break;
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_DEL:
            case ON_STG_ROLE_MOD:
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        PrivateInfoActivity.this.refreshData();
                    }
                });
                break;
            default:
        }

    }
}
