/*
 * Shows the role picker panel of the home page. bindViews wires an account-management entry, shown
 * only on the viewer's own page, and a list backed by the inner RoleAdapter. setRoles feeds that
 * adapter a copy of the role items, which mix title rows (account header) with normal role rows.
 * Choosing a role, either by list item click or by the normal row's own click listener, ends in
 * fragment.selectRole with an index into the adapter's list, followed by fragment.onLeavePage.
 * Calling setRoles before bindViews does nothing, because the adapter does not exist yet.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.RoleItem;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.JobImageUtil;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.skin.SkinThemeManager;
import com.tencent.skin.SkinThemeResolver;

import java.util.ArrayList;
import java.util.List;

public class RoleManageView extends BaseRoleManageView implements View.OnClickListener {
    private ListView roleListView;
    private RoleAdapter adapter;

    public RoleManageView(Context context, HomePageBaseFragment fragment) {
        super(context, fragment);
    }

    @Override
    public void bindViews(View rootView) {
        View roleManage = rootView.findViewById(R.id.role_manage);

        HomePageInfo config = fragment.getPageConfig();

        // Only the viewer's own page shows the manage entry. When it is GONE it gets no clicks,
        // even though the listener below is set.
        if (config.userId == config.myUserId) {
            roleManage.setVisibility(View.VISIBLE);
        } else {
            roleManage.setVisibility(View.GONE);
        }
        roleManage.setOnClickListener(this);

        roleListView = (ListView) rootView.findViewById(R.id.role_manage_list_view);
		adapter = new RoleAdapter();
        roleListView.setAdapter(adapter);

        // The list position goes to selectRole unchanged, so title rows count toward the index,
        // matching the index onClick computes.
        roleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fragment.selectRole(position);
                fragment.onLeavePage();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.smoba_role_manage_layout;
    }


    @Override
    public void setRoles(List<RoleItem> roles) {
        if (adapter != null) {
            adapter.setRoles(roles);
        }
    }

    @Override
    public void onContextReady(Context context,int gameId) {
        int theme = SkinThemeResolver.getActivityThemeStyle(gameId);
        SkinThemeManager.getInstance().setTheme(context,theme);
    }

    @Override
    public void onClick(View v) {

        // Only normal rows carry a RoleItem tag, set in getView. The role is located by roleId
        // rather than by the clicked view, and the first match's index is used: with [title, role
        // 5, role 7], tapping role 7 selects index 2. A view with no tag, such as the manage
        // entry, falls through to the id switch.
        Object tag = v.getTag(R.id.role_manage_item);

        if (tag != null && tag instanceof RoleItem) {
            RoleItem item = (RoleItem) tag;
            if (!item.isTitle && adapter != null) {
                List<RoleItem> roles = adapter.getRoles();
                for (int i = 0; i < roles.size(); i++) {
                    if (roles.get(i).roleId == item.roleId) {
                        fragment.selectRole(i);
                        fragment.onLeavePage();
                        return;
                    }
                }
            }
        }

        switch (v.getId()) {
            case R.id.role_manage:
                openAccountManage();
                GameStatReporter.reportRoleEvent580("23001", -1L);
                break;
        }
    }

    /**
     * Leaving the page after starting the account screen matches the role-selection paths, which
     * also end in onLeavePage.
     */
    private void openAccountManage() {
        HomePageInfo config = fragment.getPageConfig();
        AccountManageActivity2.start(context, config.gameId);
        fragment.onLeavePage();
    }

    private class RoleAdapter extends BaseAdapter {
        /**
         * The adapter's own list. setRoles clears it and copies the caller's items in, so later
         * changes to the caller's list are not seen; getRoles hands out this same live list.
         */
        private List<RoleItem> roles = new ArrayList<>();

        /**
         * A null list is ignored and keeps the current rows; an empty list clears them.
         */
        public void setRoles(List<RoleItem> roles) {
            if (roles != null) {
                this.roles.clear();
                this.roles.addAll(roles);
                notifyDataSetChanged();
            }
        }

        public List<RoleItem> getRoles() {
            return roles;
        }

        @Override
        public int getCount() {
            return roles.size();
        }

        @Override
        public Object getItem(int position) {
            return roles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            Object object = getItem(position);
            if (object instanceof RoleItem) {
                RoleItem item = (RoleItem) object;
                return item.isTitle ? 0 : 1;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // Inflates only when nothing is recycled; the per-type recycling guarantees a recycled
            // view already has the layout this kind needs.
            if (convertView == null) {
                if (type == 0) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.role_manage_title_item, parent, false);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.role_manage_normal_item, parent, false);
                }
            }

            RoleItem item = roles.get(position);

            // Read on every bind so the selection mark tracks the fragment's current role even
            // after it changes.
            RoleModel currentRole = fragment.getRoleModel();
            if (type == 0) {
                ImageView headIcon = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.head_icon);
                TextView userName = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.user_name);
                TextView accountType = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.account_type);

                ImageLoader.getInstance().displayImage(item.headUrl, headIcon, DisplayUtils.avatarOptions);
                userName.setText(item.userName);
                accountType.setText(item.accountType);
            } else {
                View itemView = ViewHolderUtil.findViewCached(convertView, R.id.role_manage_normal_item);
                TextView roleName = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.role_name);
                ImageView roleIcon = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.main_role);
                ImageView jobImg = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.job_img);
                LinearLayout area_server_name = (LinearLayout) ViewHolderUtil.findViewCached(convertView, R.id.area_server_name);
                // A recycled row still holds the previous role's server labels, so they are
                // cleared before new ones are added.
                area_server_name.removeAllViews();
                ImageView isSelect = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.is_select);

                roleName.setText(item.roleName);

                HomePageInfo pageInfo = fragment.getPageConfig();
                if (pageInfo.gameType == 20001) {
                    jobImg.setVisibility(View.GONE);
                    JobImageUtil.loadRoleIcon(jobImg, 2, item.jobId);
                } else {
                    jobImg.setVisibility(View.GONE);
                }

                if(item.isMainRole)
                {
                    roleIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    roleIcon.setVisibility(View.GONE);
                }

                // One 12sp label per area name, with a " | " separator only between names; for
                // example, [S1, S2, S3] becomes S1 | S2 | S3. A null or empty array leaves the row
                // empty.
                if(item.areaNames != null && item.areaNames.length > 0) {
                    for (int i = 0; i < item.areaNames.length; i++) {
                        TextView serverView = new TextView(context);
                        serverView.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c4));
                        serverView.setTextSize(12);
                        serverView.setText(item.areaNames[i]);
                        area_server_name.addView(serverView);
                        if(i < item.areaNames.length-1){
                            TextView splitView = new TextView(context);
                            splitView.setText(" | ");
                            splitView.setTextSize(12);
                            splitView.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c7));
                            area_server_name.addView(splitView);
                        }
                    }
                }

                // The mark is selected for the row whose roleId equals the current role's f_roleId
                // and cleared on all others, which a recycled row needs.
                if (currentRole != null && currentRole.f_roleId == item.roleId) {
                    isSelect.setSelected(true);
                } else {
                    isSelect.setSelected(false);
                }

                // The listener and tag are reset on each bind so a recycled row reports the item
                // it now shows to onClick.
                itemView.setOnClickListener(RoleManageView.this);

                itemView.setTag(R.id.role_manage_item, item);
            }

            return convertView;
        }
    }
}
