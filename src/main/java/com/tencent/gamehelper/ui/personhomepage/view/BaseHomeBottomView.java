/*
 * Bottom action bar of a personal home page: it shows send-message, add-friend, add-game-friend
 * and remove-blacklist buttons according to how the viewed user relates to the current one.
 * bindFragment classifies that relation, writes the resulting page type back into the fragment's
 * page config and sets button visibility. Fragment selection callbacks later recompute visibility
 * from a game-friend flag. Clicks are dispatched by view id to actions that delegate to the
 * HomePageController from setPresenter, so both a fragment and a presenter must be supplied before
 * any button is used.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePageController;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.List;

public abstract class BaseHomeBottomView extends LinearLayout implements View.OnClickListener, HomePageBaseFragment.SelectionListener {

    protected HomePageBaseFragment fragment;

    /**
     * The four button views and bottomContainer must be assigned by the subclass in initViews; the
     * visibility code dereferences them without null checks.
     */
    protected View sendMsgView;

    protected View addFriendView;

    protected View removeBlacklistView;

    protected View addGameFriendView;

    protected View bottomContainer;

    protected HomePageController presenter;

    public BaseHomeBottomView(Context context) {
        this(context, null);
    }

    public BaseHomeBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHomeBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The subclass layout is attached directly to this LinearLayout and then initViews runs.
        // Both happen inside this constructor, so subclass field initializers have not run yet
        // when initViews executes.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    /**
     * refreshRelation runs at once and dereferences fragment, so this must come before any
     * relation or click path is used.
     */
    public void bindFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
        refreshRelation();
    }

    public void setPresenter(HomePageController presenter) {
        this.presenter = presenter;
    }

    /**
     * Precedence is self, then app friend, then blacklist, then stranger: a user who is both an
     * app friend and blacklisted is classified APPFRIEND. The page config object is changed in
     * place and handed back to the fragment before the buttons are updated.
     */
    public void refreshRelation() {
        HomePageInfo homePageInfo = fragment.getPageConfig();

        boolean isAppFriend = AppFriendShipManager.getInstance().isAppFriend(homePageInfo.userId, homePageInfo.myUserId);
        boolean isAppBlacklist = AppFriendShipManager.getInstance().isAppBlacklist(homePageInfo.userId, homePageInfo.myUserId);

        if (homePageInfo.userId == homePageInfo.myUserId) {
            homePageInfo.pageType = HomePageBaseFragment.HomePageType.MYSELF;
        } else if (isAppFriend) {
            homePageInfo.pageType = HomePageBaseFragment.HomePageType.APPFRIEND;
        } else if (isAppBlacklist) {
            homePageInfo.pageType = HomePageBaseFragment.HomePageType.BLACKLIST;
        } else {
            homePageInfo.pageType = HomePageBaseFragment.HomePageType.STRANGER;
        }
        fragment.setPageConfig(homePageInfo);
        updateButtons(homePageInfo);
    }

    /**
     * Every non-self branch ends in updateGameFriendState, which sets all four buttons and the
     * container through updateBottomViews. The MYSELF branch hides everything directly.
     */
    protected void updateButtons(HomePageInfo homePageInfo) {
        switch (homePageInfo.pageType) {
            case MYSELF:
                bottomContainer.setVisibility(View.GONE);
                addGameFriendView.setVisibility(View.GONE);
                sendMsgView.setVisibility(View.GONE);
                addFriendView.setVisibility(View.GONE);
                removeBlacklistView.setVisibility(View.GONE);
                break;
            case APPFRIEND:
                removeBlacklistView.setVisibility(View.GONE);
                updateGameFriendState();
                break;
            // For a stranger with no stored friendship record, a record with f_type 1 for this
            // user pair is created and persisted through AppFriendShipStorage before the buttons
            // are set.
            case STRANGER: {
                List<AppFriendShip> shipList = AppFriendShipManager.getInstance().getAppFriendShipByUserId(homePageInfo.myUserId);
                AppFriendShip ship = AppFriendShipManager.getInstance().getShip(homePageInfo.userId, homePageInfo.myUserId);
                if (ship == null) {
                    ship = new AppFriendShip();
                    ship.f_userId = homePageInfo.userId;
                    ship.f_belongToUserId = homePageInfo.myUserId;
                    ship.f_type = 1;
                    AppFriendShipStorage.getInstance().addOrUpdate(ship);
                }

                // The stored limit is compared with the current user's friendship count; a null
                // list counts as under the limit.
                final int maxNum = GlobalPreferences.getInstance().getInt("MAX_APPFRIEND_NUM");

                if (shipList == null || shipList.size() < maxNum) {
                    removeBlacklistView.setVisibility(View.GONE);
                    updateGameFriendState();
                } else {
                    removeBlacklistView.setVisibility(View.GONE);
                    updateGameFriendState();
                }
            }
            break;
            case BLACKLIST:
                removeBlacklistView.setVisibility(View.VISIBLE);
                updateGameFriendState();
                break;
        }
    }

    /**
     * The game-friend flag falls back to false when the fragment has no role model yet.
     */
    private void updateGameFriendState() {
        RoleModel roleModel = fragment.getRoleModel();
        boolean canAddGameFriend = false;
        if (roleModel != null) {
            canAddGameFriend = roleModel.mCanAddGameFriend;
        }

        updateBottomViews(canAddGameFriend);
    }

    /**
     * On one's own page this does nothing, leaving what the MYSELF case set. A blacklisted user
     * gets only the remove-blacklist button. Otherwise add-friend follows canAdd and send-message
     * follows canChat. Add-game-friend appears only when it is allowed and canAdd is false: with
     * canAdd true and canAddGameFriend true, add-friend shows but add-game-friend does not.
     */
    private void updateBottomViews(boolean canAddGameFriend) {
        HomePageInfo homePageInfo = fragment.getPageConfig();
        if (homePageInfo.userId != homePageInfo.myUserId ) {
            boolean isFromBlacklist = AppFriendShipManager.getInstance().isAppBlacklist(homePageInfo.userId, homePageInfo.myUserId);

            if (isFromBlacklist) {
                sendMsgView.setVisibility(View.GONE);
                addFriendView.setVisibility(View.GONE);
                addGameFriendView.setVisibility(View.GONE);
                removeBlacklistView.setVisibility(View.VISIBLE);
            } else {
                removeBlacklistView.setVisibility(View.GONE);
                if (homePageInfo.canAdd) {
                    addFriendView.setVisibility(View.VISIBLE);
                } else {
                    addFriendView.setVisibility(View.GONE);
                }

                if (homePageInfo.canChat) {
                    sendMsgView.setVisibility(View.VISIBLE);
                } else {
                    sendMsgView.setVisibility(View.GONE);
                }

                if (canAddGameFriend && !homePageInfo.canAdd) {
                    addGameFriendView.setVisibility(View.VISIBLE);
                } else {
                    addGameFriendView.setVisibility(View.GONE);
                }
            }

            // The container is shown when at least one of the four buttons is visible, so a bar
            // with every button hidden takes no space.
            if (sendMsgView.getVisibility() == View.VISIBLE || addFriendView.getVisibility() == View.VISIBLE ||
                    addGameFriendView.getVisibility() == View.VISIBLE || removeBlacklistView.getVisibility() == View.VISIBLE) {
                bottomContainer.setVisibility(View.VISIBLE);
            } else {
                bottomContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The ids must match the views that the subclass wires to this listener in initViews;
        // clicks with other ids are ignored.
        switch (view.getId()) {
            case R.id.send_msg_btn:
                sendMessage();
                break;
            case R.id.del_blacklist_btn:
                removeFromBlacklist();
                break;
            case R.id.add_friend_btn:
                addFriend();
                break;
            case R.id.add_game_friend_btn:
                addGameFriend();
                break;
        }
    }

    /**
     * Opens a chat with the viewed user and role, passing the current role's id or 0 when there is
     * none. It then asks the fragment to finish its host 500 ms later through PushManager's shared
     * handler. Nothing happens when the fragment is unset or has no activity.
     */
    protected void sendMessage() {
        if (fragment != null && fragment.getActivity() != null) {
            HomePageInfo homePageInfo = fragment.getPageConfig();
            Role role = AccountMgr.getInstance().getCurrentRole();
            if (role != null) {
                ChatActivity.startChat(fragment.getActivity(), homePageInfo.userId, homePageInfo.roleId, StringUtils.parseLong(ViewUtils.getCurrentUserId()), role.f_roleId, true, null);
            } else {
                ChatActivity.startChat(fragment.getActivity(), homePageInfo.userId, homePageInfo.roleId, StringUtils.parseLong(ViewUtils.getCurrentUserId()), 0L, true, null);
            }
            PushManager.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.finishHost();
                }
            }, 500L);
        }
    }

    /**
     * roleId and uid stay 0 unless the viewed role model allows adding a game friend; even then
     * the presenter is called, with the zeros.
     */
    protected void addGameFriend() {
        long roleId = 0L;
        long uid = 0L;
        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        RoleModel roleModel = fragment.getRoleModel();
        boolean canAddGameFriend = false;
        if (roleModel != null) {
            canAddGameFriend = roleModel.mCanAddGameFriend;
        }
        if (canAddGameFriend) {
            roleId = roleModel.f_roleId;
            uid = currentRole != null ? currentRole.f_roleId : 0L;
        }
        presenter.addGameFriend(roleId, uid, "正在添加游戏好友");
    }

    /**
     * Applies the same roleId and uid rules as addGameFriend and adds the viewed user's id from
     * the page config.
     */
    protected void addFriend() {
        long roleId = 0L;
        long uid = 0L;
        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        RoleModel roleModel = fragment.getRoleModel();
        boolean canAddGameFriend = false;
        if (roleModel != null) {
            canAddGameFriend = roleModel.mCanAddGameFriend;
        }
        if (canAddGameFriend) {
            roleId = roleModel.f_roleId;
            uid = currentRole != null ? currentRole.f_roleId : 0L;
        }
        HomePageInfo homePageInfo = fragment.getPageConfig();
        presenter.addFriend(homePageInfo.userId, roleId, uid, "正在添加好友");
    }

    /**
     * Only the dialog's right button triggers removal. The page config is captured when the dialog
     * is built, so the user id used is the one shown at that moment.
     */
    protected void removeFromBlacklist() {

        final HomePageInfo homePageInfo = fragment.getPageConfig();
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setRightTextColor(R.color.r_btn_black_orange);
        dialog.setTitle("取消黑名单");
        dialog.setContent(getResources().getText(R.string.cancel_blacklist_content));
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                presenter.removeBlacklist(homePageInfo.userId, "取消黑名单");
            }
        });
        dialog.show(fragment.getManager(), "del_blacklist");
    }

    @Override
    public void onSelected(HomePageInfo pageInfo) {
        updateGameFriendState();
    }

    @Override
    public void onSelectedChanged(HomePageInfo pageInfo, boolean canAddGameFriend) {
        updateBottomViews(canAddGameFriend);
    }

    /**
     * Called from the constructor right after inflation to find the button views and assign the
     * protected fields.
     */
    public abstract void initViews();

    public abstract int getLayoutId();

}
