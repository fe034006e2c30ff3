/*
 * Feeds a grid of the current game's roles, followed by one extra "add account" cell. loadRoles
 * rebuilds the list from RoleManager and appends a placeholder Role with id -1. getItemViewType
 * treats any role whose id is not positive as that extra cell. Role cells show name, job, area,
 * server, level and avatar, with a mark on the role matching selectedRoleId; setSelectedRoleId
 * moves that mark without reloading. Every cell is tagged with its Role under R.id.gift_role.
 */
package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 选择角色gridview
 *
 */
public class RoleSelectAdapter extends BaseAdapter {

    /**
     * View type values; they must stay within 0 to getViewTypeCount() minus 1.
     */
    private final int typeRole = 0;
    private final int typeAddAccount = 1;
    private Context context;
    private List<Role> roles;
    /**
     * Role id whose cell shows the selection mark; set by loadRoles and setSelectedRoleId.
     */
    private long selectedRoleId;

    public RoleSelectAdapter(Context context, long roleId) {
        this.context = context;
        roles = new ArrayList<>();
        // No notify on first load, since the adapter cannot have observers while it is still being
        // constructed.
        loadRoles(roleId, false);
    }

    public void loadRoles(long roleId, boolean isRefresh) {
        // Clearing first keeps repeated loads from duplicating roles or placeholder cells.
        roles.clear();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // Game id 0 is used when no current game is set.
        List<Role> list = RoleManager.getInstance().getRolesByGameId(gameItem != null ? gameItem.f_gameId : 0);
        if (list != null) {
            roles.addAll(list);
        }

        selectedRoleId = roleId;
        // A placeholder with id -1 always ends the list, so getCount is at least 1 even with no
        // roles.
        Role addAccount = new Role();
        addAccount.f_roleId = -1;
        roles.add(addAccount);
        if (isRefresh)
            notifyDataSetChanged();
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Ids above 0 are real roles; the -1 placeholder, and any other non-positive id, gets the
        // add-account cell.
        return roles.get(position).f_roleId > 0 ? typeRole : typeAddAccount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        Role role = roles.get(position);
        if (type == typeRole) {
            // Recycled views are reused only for role cells; the list passes back a view of the
            // same type.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_role, null);
            }
            ImageView ivAvatar = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.iv_avatar);
            ImageView ivVip = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.iv_vip);
            ImageView ivSelect = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.iv_selected);
            TextView tvName = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_role_name);
            TextView tvJob = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_job);
            TextView tvLv = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_level);
            TextView tvArea = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_area);
            TextView tvServer = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_server);

            tvName.setText(role.f_roleName);
            if (!TextUtils.isEmpty(role.f_roleJob)) {
                tvJob.setVisibility(View.VISIBLE);
                tvJob.setText(role.f_roleJob);
            } else {
                tvJob.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(role.f_areaName)) {
                tvArea.setVisibility(View.VISIBLE);
                tvArea.setText(role.f_areaName);
            } else {
                tvArea.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(role.f_serverName)) {
                tvServer.setVisibility(View.VISIBLE);
                tvServer.setText(role.f_serverName);
            } else {
                tvServer.setVisibility(View.GONE);
            }

            // A purely numeric level gets a prefix, so 35 shows as Lv.35; any other text shows
            // unchanged.
            if (!TextUtils.isEmpty(role.f_stringLevel) && TextUtils.isDigitsOnly(role.f_stringLevel)) {
                tvLv.setText("Lv." + role.f_stringLevel);
            } else {
                tvLv.setText(role.f_stringLevel);
            }

            // Only the role matching selectedRoleId shows the selected mark.
            if (role.f_roleId == selectedRoleId) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
            }

            ivVip.setVisibility(View.GONE);

            // The avatar loads asynchronously by URL through Universal Image Loader.
            ImageLoader.getInstance().displayImage(role.f_roleIcon, ivAvatar);
        } else if (type == typeAddAccount) {
            // The add-account cell is rebuilt on every call and ignores convertView. It is a
            // centred white label with a leading icon, inside a full-width row 60dp high.
            TextView addAccountView = new TextView(context);
            float size = context.getResources().getDimension(R.dimen.textsize_26px);
            int padding = DisplayUtils.dipToPx(context, 5);
            addAccountView.setText(context.getString(R.string.signin_add_account));
            addAccountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            addAccountView.setTextColor(Color.WHITE);
            addAccountView.setGravity(Gravity.CENTER);
            Drawable drawable = context.getResources().getDrawable(R.drawable.foot_add);
            // Bounds must be set here because setCompoundDrawables draws with the drawable's
            // current bounds, unlike the intrinsic-bounds variant.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            addAccountView.setCompoundDrawables(drawable, null, null, null);
            addAccountView.setCompoundDrawablePadding(padding);

            LinearLayout linearLayout = new LinearLayout(context);
            convertView = linearLayout;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            params.height = DisplayUtils.dipToPx(context, 60);
            linearLayout.setLayoutParams(params);
            linearLayout.setBackgroundColor(context.getResources().getColor(R.color.c_b6d9ff));
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(addAccountView);
        }
        // Both cell types carry their Role here, so a click handler can tell the placeholder apart
        // by its -1 id.
        convertView.setTag(R.id.gift_role, role);
        return convertView;
    }

    /**
     * Only moves the selection mark; the role list is not reloaded.
     */
    public void setSelectedRoleId(long roleId) {
        selectedRoleId = roleId;
        notifyDataSetChanged();
    }
}
