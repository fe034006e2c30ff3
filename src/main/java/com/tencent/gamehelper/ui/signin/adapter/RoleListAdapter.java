/*
 * Supplies a horizontal list of role or account cells for the current game, followed by "add"
 * cells. The constructor loads data by mode: accounts, common roles or chat roles, and caps
 * accounts and chat roles at limits read from GlobalPreferences. getCount and getItemViewType add
 * trailing add cells from calcFooterCount unless the list sits exactly at its cap. selectByRoleId
 * and setSelectedPosition choose the cell getView marks, and selectByRoleId also saves the
 * fallback main role to the preference. With no current game, mode becomes 0 and nothing is shown.
 */
package com.tencent.gamehelper.ui.signin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RoleListAdapter extends BaseAdapter {

    /**
     * The mode picks the data source, the cell layouts and the cell height: MODE_ACCOUNT loads
     * accounts, MODE_ROLE loads common roles and MODE_CHAT_ROLE loads roles up to
     * MAX_CHAT_ROLE_NUM.
     */
    public static final int MODE_ACCOUNT = 1;
    public static final int MODE_ROLE = 2;
    public static final int MODE_CHAT_ROLE = 3;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Cell size in pixels, set in initData; every inflated cell gets these layout params.
     */
    private int itemWidth;
    private int itemHeight;

    //模式，角色选择列表/大小号选择列表
    private int mode = 0;

    /**
     * getView compares this with the chat role management title to decide whether unread badges
     * appear.
     */
    private String title = "";

    /**
     * Caps read from GlobalPreferences; getCount and getItemViewType treat a list of exactly this
     * size as full.
     */
    private int maxSmallUinNum;
    private int maxChatRoleNum;
    /**
     * Set from the current game in initData, and stays 0 when there is none.
     */
    private int gameId;

    /**
     * setRoles changes this list in place, so callers holding it from getRoles see the new
     * contents.
     */
    private List<Role> roles;

    private List<Integer> unreadCounts = new ArrayList<Integer>();

    /**
     * Number of trailing add cells, as computed by calcFooterCount.
     */
    private int footerCount;

    /**
     * The cell index getView marks as selected; it is not range-checked against roles.
     */
    private int selectedPosition = 0;

    /**
     * Cleared by disableSelection; when false, getView leaves the selected tag and background
     * untouched.
     */
    private boolean showSelection = true;

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    /**
     * Scans every role: the last role whose id string equals roleId is selected, and the last main
     * role is remembered. Example: ids 11 and 22 with 22 as the main role and roleId "33" give no
     * match, so position 1 is selected and "22" is saved. With no match and no main role,
     * selectedPosition keeps its old value. roleId must be non-null.
     */
    public void selectByRoleId(String roleId) {
        int size = roles.size();
        int mainPos = 0;
        Role selected = null;
        Role main = null;
        for (int i = 0; i < size; i++) {
            Role role = roles.get(i);
            if (roleId.equals("" + role.f_roleId)) {
                selectedPosition = i;
                selected = role;
            }
            if (role.f_isMainRole) {
                mainPos = i;
                main = role;
            }
        }
        if (selected == null && main != null) {
            selectedPosition = mainPos;
            GlobalPreferences.getInstance().putString("SIGN_IN_CURRENT_ROLE", "" + main.f_roleId);
        }
        notifyDataSetChanged();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * In chat or account mode, a list longer than the cap keeps only its first cap entries;
     * otherwise all entries are copied and the footer count is recomputed. The capped branches can
     * skip computeFooterCount because a list at its cap shows no footers. Example: a cap of 5 in
     * account mode with 7 accounts keeps the first 5.
     */
    public void setRoles(List<Role> roles, int mode) {
        this.mode = mode;
        maxSmallUinNum = com.tencent.gamehelper.global.GlobalPreferences.getInstance().getInt("max_small_uin_num");
        maxChatRoleNum = com.tencent.gamehelper.global.GlobalPreferences.getInstance().getInt("MAX_CHAT_ROLE_NUM");

        if (roles.size() > maxChatRoleNum && mode == MODE_CHAT_ROLE) {
            this.roles.clear();
            for (int i = 0; i < maxChatRoleNum; i++) {
                this.roles.add(roles.get(i));
            }
        } else if (roles.size() > maxSmallUinNum && mode == MODE_ACCOUNT) {
            this.roles.clear();
            for (int i = 0; i < maxSmallUinNum; i++) {
                this.roles.add(roles.get(i));
            }
        } else {
            this.roles.clear();
            this.roles.addAll(roles);
            computeFooterCount();
        }
    }

    /**
     * Returns the internal list itself, so changes made by either side are shared.
     */
    public List<Role> getRoles() {
        return roles;
    }

    public void disableSelection() {
        showSelection = false;
    }

    /**
     * 设置大小号条目的宽度
     */
    public void updateItemSize() {
        //动态获取屏幕的宽度
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (screenWidth < 500) { //如果是手机，一屏幕显示3个帐号
            // Example: a 480px screen gives 160px cells, while screens 500px and wider divide by
            // 4, so 1080px gives 270px.
            itemWidth = screenWidth / 3;
        } else { //如果是大屏，一屏幕显示4个帐号
            itemWidth = screenWidth / 4;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * mode is stored before initData because both loading and cell height branch on it.
     */
    public RoleListAdapter(Context context, int mode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        initData();
    }

    private void initData() {
        // With no current game the mode drops to 0, so the list is empty and getCount returns 0.
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        if (item == null) {
            mode = 0;
        } else {
            gameId = item.f_gameId;
        }
        switch (mode) {
            case 0: {
                loadEmptyRoles();
                break;
            }
            case MODE_ACCOUNT: {
                loadAccounts();
                break;
            }
            case MODE_ROLE:
            case MODE_CHAT_ROLE: {
                loadRoles();
                break;
            }
            default:
                break;
        }

        // The footer count and cell width are computed after loading, since the footer count
        // depends on how many roles were loaded.
        computeFooterCount();
        updateItemSize();
        // Mode 0 and unknown modes leave itemHeight at 0.
        if (mode == MODE_ACCOUNT) {
            itemHeight = DisplayUtils.dipToPx(context, 95);
        } else if (mode == MODE_ROLE || mode == MODE_CHAT_ROLE) {
            itemHeight = DisplayUtils.dipToPx(context, 125);
        }
    }

    private void computeFooterCount() {
        footerCount = calcFooterCount();
    }

    /**
     * Pads the first screen with add cells: grids is 3 below 500px and 4 otherwise, matching
     * updateItemSize, and at least one is kept. Example: 4 grids and 2 roles give 2 footers, and 6
     * roles give 1.
     */
    private int calcFooterCount() {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int grids = 3;
        if (screenWidth >= 500) {
            grids = 4;
        }
        int col = roles.size();
        int diff = grids - col;
        if (diff <= 0) {
            diff = 1; //最少要补一个
        }
        return diff;
    }

    @Override
    public int getCount() {
        // Mode 0 means there is no current game, so no cells are shown.
        if (mode == 0) {
            return 0;
        }
        // Once at the cap, no "add" cell is shown. These checks and getItemViewType's must stay in step.
        if (mode == MODE_CHAT_ROLE && roles.size() == maxChatRoleNum) {
            return maxChatRoleNum;
        } else if (mode == MODE_ACCOUNT && roles.size() == maxSmallUinNum) { //大小号管理的最大个数
            return maxSmallUinNum;
        } else {
            return roles.size() + footerCount;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a role or account cell and type 1 an add cell; at the cap every cell is type
        // 0.
        if (mode == MODE_CHAT_ROLE && roles.size() == maxChatRoleNum) {
            return 0;
        } else if (mode == MODE_ACCOUNT && roles.size() == maxSmallUinNum) {//大小号管理的最大个数
            return 0;
        } else {
            int type = 0;

            if (position < roles.size()) {
                type = 0;
            } else {
                type = 1;
            }
            return type;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types make sure a recycled view is only reused for a cell of the same kind.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Not used for data; SignInPopup reads roles by position from getRoles instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = view;
        int type = getItemViewType(position);
        RoleViewHolder holder;
        // For a new view, inflate by type and mode, cache the child views in a holder and size the
        // cell; a recycled view already matches the type because of getViewTypeCount.
        if (v == null) {
            holder = new RoleViewHolder();
            switch (type) {
                case 0: {
                    if (mode == MODE_ACCOUNT) {
                        v = inflater.inflate(R.layout.account_item, viewGroup, false);
                    } else if (mode == MODE_ROLE || mode == MODE_CHAT_ROLE) {
                        v = inflater.inflate(R.layout.role_item, viewGroup, false);
                    }
                    if (v != null) {
                        holder.roleImg = (ImageView) v.findViewById(R.id.role_img);
                        //消息数量
                        holder.msgNum = (TextView) v.findViewById(R.id.msg_num);
                        holder.mainAccountTag = (ImageView) v.findViewById(R.id.main_account_role_tag);
                        holder.roleName = (TextView) v.findViewById(R.id.role_name);
                        holder.accountUinOrServer = (TextView) v.findViewById(R.id.account_uin_or_server);
                        holder.jobLevel = (TextView) v.findViewById(R.id.joblevel);
                        holder.selectedTag = (TextView) v.findViewById(R.id.selected_tag);


                        // Every cell is forced to itemWidth by itemHeight, so 3 or 4 fit across
                        // the screen.
                        v.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
                    }
                    break;
                }
                case 1: {
                    if (mode == MODE_ACCOUNT) {
                        v = inflater.inflate(R.layout.account_manager, viewGroup, false);
                    } else if (mode == MODE_ROLE || mode == MODE_CHAT_ROLE) {
                        v = inflater.inflate(R.layout.role_manager, viewGroup, false);
                    }
                    if (v != null) {
                        holder.selectedTag = (TextView) v.findViewById(R.id.selected_tag);
                        // Add cells reuse the role_name id for their label.
                        holder.manageRoleName = (TextView) v.findViewById(R.id.role_name);

                        v.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
                    }
                    break;
                }
            }
            if (v != null) {
                v.setTag(holder);
            }
        } else {
            holder = (RoleViewHolder) v.getTag();
        }

        switch (type) {
            case 0: {
                // Type 0 positions are always below roles.size(), so this index is in range.
                Role role = roles.get(position);
                if (mode == MODE_ACCOUNT) {
                    // For account type 2 the role name is shown in place of the uin.
                    if (role.f_accountType == 2) {
                        holder.accountUinOrServer.setText("" + role.f_roleName);
                    } else {
                        holder.accountUinOrServer.setText("" + role.f_uin);
                    }
                    if (role.f_main) {
                        holder.mainAccountTag.setVisibility(View.VISIBLE);
                    } else {
                        holder.mainAccountTag.setVisibility(View.INVISIBLE);
                    }
                } else if (mode == MODE_ROLE || mode == MODE_CHAT_ROLE) {
                    // Example: server S1 and area East give "S1(East)".
                    String accountUinOrServerStr = "";
                    String tmpServer = "";
                    if (!TextUtils.isEmpty(role.f_serverName)) {
                        tmpServer = role.f_serverName + "(";
                    }
                    accountUinOrServerStr += tmpServer;
                    if (!TextUtils.isEmpty(role.f_areaName)) {
                        accountUinOrServerStr += role.f_areaName + ")";
                    }
                    holder.accountUinOrServer.setText(accountUinOrServerStr);

                    // Example: level 30 and job Mage give "Lv30Mage ".
                    String roleStringInfo = "Lv" + role.f_stringLevel;
                    String roleJob = "";
                    if (!TextUtils.isEmpty(role.f_roleJob)) {
                        roleJob += role.f_roleJob + " ";
                    }
                    roleStringInfo += roleJob;
                    holder.jobLevel.setVisibility(View.VISIBLE);
                    holder.jobLevel.setText(roleStringInfo);

                    if (role.f_isMainRole) {
                        holder.mainAccountTag.setVisibility(View.VISIBLE);
                    } else {
                        holder.mainAccountTag.setVisibility(View.GONE);
                    }
                }

                if (role != null) {
                    // The icon loads asynchronously through Universal Image Loader with the shared
                    // avatar options.
                    ImageLoader.getInstance().displayImage(role.f_roleIcon, holder.roleImg, DisplayUtils.avatarOptions);
                }
                // unreadCounts is never filled here, so missing entries count as zero.
                if (title.equals("聊天角色管理")) {
                    int unreadCount = position < unreadCounts.size() ? unreadCounts.get(position) : 0;
                    // Counts above 99 show as "99+", so 120 shows "99+" and 7 shows "7".
                    if (unreadCount > 0) {
                        holder.msgNum.setVisibility(View.VISIBLE);
                        if (unreadCount > 99) {
                            holder.msgNum.setText("99+");
                        } else {
                            holder.msgNum.setText(unreadCount + "");
                        }
                    } else {
                        holder.msgNum.setVisibility(View.GONE);
                    }
                }
                // When showSelection is off, the tag and background keep whatever the inflated or
                // recycled view already had.
                if (showSelection) {
                    //显示选中状态
                    if (selectedPosition == position) {
                        // The selected cell gets the flat item_background colour, and the others
                        // get the normal selector.
                        holder.selectedTag.setVisibility(View.VISIBLE);
                        if (v != null) {
                            v.setBackgroundResource(R.color.item_background);
                        }
                    } else {
                        holder.selectedTag.setVisibility(View.INVISIBLE);
                        if (v != null) {
                            v.setBackgroundResource(R.drawable.account_role_item_normal_selector);
                        }
                    }
                }

                //设置角色名
                if (role != null && mode != MODE_ACCOUNT) {
                    // Account cells show their label in accountUinOrServer instead, so roleName is
                    // skipped in that mode.
                    holder.roleName.setText(role.f_roleName);
                }
                break;
            }
            case 1: {
                // Footer cells read "add account" or "add role" depending on the mode.
                if (mode == MODE_ACCOUNT) {
                    holder.manageRoleName.setText("添加帐号");
                } else {
                    holder.manageRoleName.setText("添加角色");
                }
                break;
            }
        }

        return v;
    }

    /**
     * Type 1 holders fill only selectedTag and manageRoleName, and the other fields stay null.
     */
    static class RoleViewHolder {
        ImageView roleImg;
        TextView msgNum;
        ImageView mainAccountTag;
        TextView roleName;
        TextView accountUinOrServer;
        TextView jobLevel;
        TextView selectedTag;
        TextView manageRoleName;
    }

    /**
     * Gives an empty list rather than null, so the size-based methods still work.
     */
    private void loadEmptyRoles() {
        roles = new ArrayList<Role>();

    }

    /**
     * Empty results fall back to a fresh empty list, results over max_small_uin_num keep their
     * first entries, and the rest keep the returned list object itself. Example: a cap of 4 with 6
     * accounts keeps the first 4.
     */
    private void loadAccounts() {
        maxSmallUinNum = com.tencent.gamehelper.global.GlobalPreferences.getInstance().getInt("max_small_uin_num");
        List<Role> tmpRoles = RoleManager.getInstance().getAccountsByGameId(gameId);
        if (tmpRoles.size() <= 0) {
            loadEmptyRoles();
        } else if (tmpRoles.size() > maxSmallUinNum) {
            roles = new ArrayList<Role>();
            for (int i = 0; i < maxSmallUinNum; i++) {
                roles.add(tmpRoles.get(i));
            }
        } else {
            roles = tmpRoles;
        }

    }

    /**
     * Branch order matters: empty results first, then the chat-mode cap, then the common filter
     * for MODE_ROLE, which applies no cap; chat lists within the cap keep the returned list
     * object. Example: in MODE_ROLE, 5 roles with 2 marked common give a list of 2.
     */
    private void loadRoles() {
        maxChatRoleNum = com.tencent.gamehelper.global.GlobalPreferences.getInstance().getInt("MAX_CHAT_ROLE_NUM");
        List<Role> tmpRoles = RoleManager.getInstance().getRolesByGameId(gameId);
        if (tmpRoles.size() <= 0) {
            loadEmptyRoles();
        } else if (tmpRoles.size() > maxChatRoleNum && mode == MODE_CHAT_ROLE) {
            roles = new ArrayList<Role>();
            for (int i = 0; i < maxChatRoleNum; i++) {
                roles.add(tmpRoles.get(i));
            }
        }
        else if(mode == MODE_ROLE)
        {
            roles = new ArrayList<Role>();
            for (Role r:tmpRoles) {

                if(r.f_common==1)
                {
                    roles.add(r);
                }
            }
        }
        else {
            roles = tmpRoles;
        }
    }
}
