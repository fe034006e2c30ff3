/*
 * Abstract home page header that holds the viewed user id, role id and page type, with a factory
 * that picks one of four concrete headers. The constructor inflates the subclass layout, lets the
 * subclass bind its views and installs a multi-click handler. setFragment later links the fragment
 * and runs the onInit, onAttached and onRefresh hooks in that order. The role-listener callbacks
 * and the other hooks are empty here so subclasses can override only what they need.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePageController;
import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.utils.ClickLimiter;
import com.tencent.gamehelper.utils.ViewUtils;

public abstract class BaseHomeHeaderView extends FrameLayout implements HomePageBaseFragment.RoleListener {

    protected long userId;

    protected long roleId;

    protected int type;

    protected boolean isSelf;

    protected HomePageBaseFragment fragment;

    protected HomePageController presenter;

    protected Context context;

    protected int selectedIndex = -1;

    /**
     * gameType 1 chooses the common headers and any other value the home headers. Within each
     * pair, userId equal to roleId picks the My variant and anything else the Friend variant:
     * gameType 2 with userId 5 and roleId 7 gives FriendHomeHeaderView. The result is never null.
     */
    public static BaseHomeHeaderView createHeader(Context context, int type,
                                                  long userId, long roleId, boolean isSelf, int gameType) {
        BaseHomeHeaderView headerView = null;
        if (gameType == 1) {
            if(userId == roleId) {
                headerView = new MyCommonHeaderView(context, type, userId, roleId, isSelf);
            } else {
                headerView = new FriendCommonHeaderView(context, type, userId, roleId, isSelf);
            }
        } else {
            if (userId == roleId) {
                headerView = new MyHomeHeaderView(context, type, userId, roleId, isSelf);
            } else {
                headerView = new FriendHomeHeaderView(context, type, userId, roleId, isSelf);
            }
        }
        return headerView;
    }

    public BaseHomeHeaderView(Context context, int type, long userId, long roleId, boolean isSelf) {
        super(context);
        this.context = context;
        this.type = type;
        this.userId = userId;
        this.roleId = roleId;
        this.isSelf = isSelf;

        // Inflating with a null root drops the layout_* attributes of the XML root. bindViews then
        // gets that root while this constructor is still running, before subclass field
        // initializers have run.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        addView(view);
        bindViews(view);
        logAdminInfo();
    }

    // Repeated clicks on the area/server layout hand the page's user and role info to admins
    private void logAdminInfo() {
        // Falls back to the whole header when the layout has no area_server_layout view.
        View clickView = findViewById(R.id.area_server_layout);
        if (clickView == null) {
            clickView = this;
        }
        new ClickLimiter().setMultiClickListener(clickView, 10, 5000L, new Callback() {
            @Override
            public void callback(Object... objs) {
                AppContact contact = null;
                contact = AppContactManager.getInstance().getMySelfContact();
                // Only admins receive the data. Each field keeps 0 or an empty string when the
                // fragment, role model, page config or contact is missing.
                if (contact != null && contact.f_isAdmin == 1) {
                    long roleId = 0;
                    String roleName = "";
                    long userId = 0;
                    String userName = "";

                    if (fragment != null) {
                        RoleModel roleModel = fragment.getRoleModel();
                        HomePageInfo homePageInfo = fragment.getPageConfig();
                        if (roleModel != null) {
                            roleId = roleModel.f_roleId;
                            roleName = roleModel.f_roleName;
                        }
                        if (homePageInfo != null) {
                            userId = homePageInfo.userId;
                            AppContact userContact = AppContactManager.getInstance().getAppContact(userId);
                            if (userContact != null) {
                                userName = userContact.f_nickname;
                            }

                        }
                    }

                    StringBuilder builder = new StringBuilder();
                    builder.append("userName: ")
                            .append(userName)
                            .append("\n")
                            .append("roleName: ")
                            .append(roleName)
                            .append("\n")
                            .append("userId: ")
                            .append(userId)
                            .append("\n")
                            .append("roleId: ")
                            .append(roleId);
                    // The four labelled lines are encoded with the platform default charset, then
                    // Base64 encoded with DEFAULT flags, which insert line breaks, before the
                    // result is copied to the clipboard.
                    ViewUtils.copyToClipboard(Base64.encodeToString(builder.toString().getBytes(), Base64.DEFAULT));
                }
            }
        });
    }

    public abstract void bindViews(View view);

    public abstract int getLayoutId();

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public void onContextReady(Context context, int type) {

    }

    /**
     * The hooks run in a fixed order right after the fragment is stored, so onInit can already
     * read fragment.
     */
    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;

        onInit();
        onAttached();
        onRefresh();
    }

    public void onInit() {

    }

    public void onAttached() {

    }

    public void onRefresh() {
    }

    public void onTabChanged(int position) {

    }

    @Override
    public void onConfigChanged(HomePageInfo homePageInfo) {

    }

    @Override
    public void refreshHeadIcon(boolean force) {

    }

    @Override
    public void onConfigUpdated(HomePageInfo homePageInfo) {

    }

    @Override
    public void onRoleIndexChanged(RoleModel roleModel, int index) {

    }

    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public void onRoleStateChanged(RoleModel roleModel, boolean force) {

    }

    public void setPresenter(HomePageController presenter) {
        this.presenter = presenter;
    }

    /**
     * Refreshing the header refreshes the head icon without forcing a reload.
     */
    public void refreshHeader() {
        refreshHeadIcon(false);
    }
}
