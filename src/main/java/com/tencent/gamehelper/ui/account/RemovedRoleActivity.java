/*
 * Lists one game's roles that the server reports as removed, grouped under one header row per
 * account uin, and lets the user restore a role after confirming a dialog. start() passes the game
 * id, and onCreate closes the screen when the id is missing. initListView then wires the adapter
 * and the PageStateController before loadRemovedRoles sends RemovedRoleListScene. roleCallback
 * parses the reply, refreshRoles rebuilds the shared roles list with account headers inserted, and
 * the adapter draws header rows and role rows from separate layouts. Tapping a row's recover text
 * sends NetSceneRemoveCommonRole with flag 1 and, on success, reloads the whole list from the
 * server.
 */
package com.tencent.gamehelper.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.collection.CollectionUtils;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetSceneRemoveCommonRole;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.RemovedRoleListScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.ui.information.PageStateController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemovedRoleActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private int gameId;
    private PageStateController pageStateController;
    /**
     * Holds the flattened rows, with account header entries placed before their roles; the adapter
     * draws rows with a negative f_roleId as headers, and only refreshRoles writes this list.
     */
    private List<Role> roles = new ArrayList<>();

    /**
     * A null context is ignored; a non-Activity context, such as an application context, needs
     * FLAG_ACTIVITY_NEW_TASK for startActivity to work.
     */
    public static void start(Context context, int gameId) {
        if (context != null) {
            Intent intent = new Intent(context, RemovedRoleActivity.class);
            intent.putExtra("KEY_GAME_ID", gameId);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_removed_role);
        setTitle("角色恢复");
        if (getIntent() == null) {
            finish();
            return;
        }
        gameId = getIntent().getIntExtra("KEY_GAME_ID", -1);
        // The -1 default marks a missing KEY_GAME_ID extra, and in that case the screen closes
        // without loading anything.
        if (gameId == -1) {
            finish();
            return;
        }
        // initListView must run first, because loadRemovedRoles calls
        // pageStateController.showLoading.
        initListView();
        loadRemovedRoles();
    }

    /**
     * Used both for the first load and after each successful restore; roleCallback handles the
     * reply.
     */
    private void loadRemovedRoles() {
        pageStateController.showLoading();
        RemovedRoleListScene scene = new RemovedRoleListScene(gameId);
        scene.setListener(roleCallback);
        SceneCenter.getInstance().send(scene);
    }
    /**
     * Field initializers run before onCreate, so roleCallback and roleAdapter already exist when
     * initListView and loadRemovedRoles use them.
     */
    private OnNetEndListener roleCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errorCode, int subErrorCode, final String errorMsg, JSONObject data, Object responseData) {
            if (errorCode == 0 && subErrorCode == 0) {
                // This local list shadows the field; it is filled here and reaches the field only
                // on the UI thread, through refreshRoles.
                final List<Role> roles = new ArrayList<>();
                // A JSON error, such as a missing data array or a non-object element, ends parsing
                // early, but roles parsed before it are still shown.
                try {
                    JSONArray jsonArray = data.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Role role = Role.parseRole(jsonArray.getJSONObject(i));
                        roles.add(role);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRoles(roles);
                        roleAdapter.notifyDataSetChanged();
                        // The check uses the rebuilt field, so an empty reply shows the empty
                        // state; otherwise the state view is hidden so the list shows.
                        if (RemovedRoleActivity.this.roles.size() == 0) {
                            pageStateController.showEmpty("该列表没有可显示的内容");
                        } else  {
                            pageStateController.hide();
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a server error, the error message itself is shown in the empty-state
                        // view.
                        pageStateController.showEmpty(errorMsg);
                    }
                });
            }
        }
    };

    private void initListView() {
        listView = (ListView) findViewById(R.id.role_list);
        pageStateController = new PageStateController(getApplicationContext(),
                (LinearLayout) findViewById(R.id.tips_view), listView);
        listView.setAdapter(roleAdapter);
    }

    private BaseAdapter roleAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return roles.size();
        }

        @Override
        public Object getItem(int index) {
            return roles.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Returning 0 for headers and 1 for roles, together with a view type count of 2, makes the
        // ListView pass back only a convertView of the same kind. getView relies on this, because
        // it picks a layout only when convertView is null.
        @Override
        public int getItemViewType(int position) {
            Role role = roles.get(position);
            if (role.f_roleId < 0) {//是帐号条目
                return 0;
            } else {//是角色条目
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Role role = roles.get(position);

            if (convertView == null) {
                if (role.f_roleId < 0) {
                    convertView = LayoutInflater.from(RemovedRoleActivity.this).inflate(R.layout.account_item_view, null);
                } else {
                    convertView = LayoutInflater.from(RemovedRoleActivity.this).inflate(R.layout.account_role_item_view, null);
                }
            }
            // Header rows show the account icon, the uin and the account type, where f_accountType
            // 2 gets one label and any other value gets the other; the add icon is hidden because
            // header rows offer no action.
            if (role.f_roleId < 0) {
                ImageView header = ViewHolderUtil.findViewCached(convertView, R.id.role_icon);
                ImageLoader.getInstance().displayImage(role.f_roleIcon, header, DisplayUtils.emptyOptions);
                ((TextView) ViewHolderUtil.findViewCached(convertView, R.id.role_name)).setText(role.f_uin);
                TextView roleType = ViewHolderUtil.findViewCached(convertView, R.id.role_type);
                if (role.f_accountType == 2) {
                    roleType.setText("(微信帐号)");
                } else {
                    roleType.setText("(QQ帐号)");
                }
                ((ImageView) ViewHolderUtil.findViewCached(convertView, R.id.role_add)).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_role_name)).setText(role.f_roleName);
                ((TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_role_area)).setText(role.f_serverName);
                ImageView ivJobSep = ViewHolderUtil.findViewCached(convertView, R.id.iv_job_sep);
                TextView tvJob = ViewHolderUtil.findViewCached(convertView, R.id.tv_role_area_job);
                // Job and level each hide their separator and clear their text when empty, so a
                // recycled row keeps no stale values; for example, a level of "12" shows as Lv.12.
                if (!TextUtils.isEmpty(role.f_roleJob)) {
                    ivJobSep.setVisibility(View.VISIBLE);
                    tvJob.setText(role.f_roleJob);
                } else {
                    ivJobSep.setVisibility(View.GONE);
                    tvJob.setText("");
                }
                ImageView ivLevelSep = ViewHolderUtil.findViewCached(convertView, R.id.iv_level_sep);
                TextView tvLevel = ViewHolderUtil.findViewCached(convertView, R.id.tv_role_level);
                if (!TextUtils.isEmpty(role.f_stringLevel)) {
                    ivLevelSep.setVisibility(View.VISIBLE);
                    tvLevel.setText("Lv."+role.f_stringLevel);
                } else {
                    ivLevelSep.setVisibility(View.GONE);
                    tvLevel.setText("");
                }
                TextView majia = ViewHolderUtil.findViewCached(convertView, R.id.set_majia);
                TextView set_main = ViewHolderUtil.findViewCached(convertView, R.id.set_main);
                TextView tv_recover = ViewHolderUtil.findViewCached(convertView, R.id.tv_recover);
                // On this screen the majia and set_main views are hidden and only recover is
                // offered; the Role goes on the recover view's tag for onClick to read.
                majia.setVisibility(View.GONE);
                set_main.setVisibility(View.GONE);
                tv_recover.setVisibility(View.VISIBLE);
                tv_recover.setTag(role);
                tv_recover.setOnClickListener(RemovedRoleActivity.this);
            }
            return convertView;
        }
    };

    @Override
    public void onClick(View v) {
        // Only the recover view is registered with this listener, and its tag holds the Role bound
        // in getView.
        switch (v.getId()) {
            case R.id.tv_recover:
                showRecoverDialog((Role) v.getTag());
                break;
        }
    }

    // 按uin分组：每个uin第一次出现时，先在其角色前插入对应的帐号条目
    private void refreshRoles(List<Role> originRoles) {
        // Clearing first means an empty or null reply leaves no rows. For example, uins A, A, B
        // become [header A, role 1, role 2, header B, role 3], with each header fetched from
        // RoleManager for this game and uin. Because containsUin treats an empty uin as unseen,
        // every role with an empty uin gets its own header.
        roles.clear();
        if (CollectionUtils.isEmpty(originRoles)) {
            return;
        }
        // containsUin scans the seen uins linearly, so each role costs one pass over the accounts
        // seen so far.
        List<String> markUins = new ArrayList<>();//保存处理过的uin
        for (int i = 0; i < originRoles.size(); i++) {
            if (containsUin(originRoles.get(i).f_uin, markUins)) {
                roles.add(originRoles.get(i));
            } else {
                markUins.add(originRoles.get(i).f_uin);
                Role letter = RoleManager.getInstance().getAccountByGameIdAndUin(gameId, originRoles.get(i).f_uin);
                roles.add(letter);
                roles.add(originRoles.get(i));
            }
        }
    }

    /**
     * Returns false for an empty uin or an empty list, so those inputs never count as already
     * seen; otherwise it compares uins with equals.
     */
    private boolean containsUin(String uin, List<String> uins) {
        if (TextUtils.isEmpty(uin) || CollectionUtils.isEmpty(uins)) {
            return false;
        }
        for (int i = 0; i < uins.size(); i++) {
            if (uin.equals(uins.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The request uses the role's own uin, area and server rather than screen-level values,
     * because rows here can belong to different accounts.
     */
    private void showRecoverDialog(final Role role) {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitle("提示");
        dialog.setFunctionTip("确定恢复角色吗？");
        // The restore request is sent only from the dialog's right button; closing the dialog any
        // other way sends nothing.
        dialog.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showProgress("恢复常用角色...");
                NetSceneRemoveCommonRole scene = new NetSceneRemoveCommonRole(
                        gameId, role.f_roleId, role.f_uin, role.f_roleName, 1, role.f_areaId, role.f_serverId, role.f_stringLevel);
                scene.setListener(new OnNetEndListener() {

                    @Override
                    public void onNetEnd(final int errCode, final int subCode, final String errMsg,
                                         JSONObject data, Object responseData) {
                        if (RemovedRoleActivity.this == null) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (errCode == 0 && subCode == 0) {
                                    // On success the list is fetched again rather than edited
                                    // locally, so the rows and their grouping are rebuilt from the
                                    // server's current reply.
                                    loadRemovedRoles();
                                } else {
                                    showToast(errMsg);
                                }
                            }
                        });
                    }
                });
                SceneCenter.getInstance().send(scene);
            }
        });
        dialog.show(getSupportFragmentManager(), "change_common_role");
    }
}
