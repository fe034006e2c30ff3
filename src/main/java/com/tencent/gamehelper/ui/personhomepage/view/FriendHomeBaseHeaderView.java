/*
 * Decides how the viewer relates to the page owner (their own page, app friend, blacklisted or
 * stranger) and shows or hides the add-game-friend, send-message and remove-blacklist buttons to
 * match. onAttached reads the fragment's page config, classifies the pair through
 * AppFriendShipManager, writes pageType back with setPageConfig and then sets button visibility;
 * onConfigChanged reapplies visibility from whatever pageType the config holds. The three view
 * fields are not assigned in this class, so they must already hold views before onAttached or
 * onConfigChanged runs. User actions (chat, add friend, remove from blacklist) read the same page
 * config and go to the presenter or fragment.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.List;

/**
 * 该类处理关于好友的相关操作
 */

public class FriendHomeBaseHeaderView extends BaseHomeHeaderView {

    // ui widget
    protected View  addGameFriendView;
    protected View  sendMsgView;
    /**
     * Shown only when the page type is BLACKLIST, in both onConfigChanged and
     * updateButtonVisibility.
     */
    protected View  delBlacklistView;

    public FriendHomeBaseHeaderView(Context context,int from, long hostId, long userId, boolean isSelfHomePage) {
        super(context,from, hostId, userId, isSelfHomePage);

    }

    @Override
    public void onConfigChanged(final HomePageInfo pageInfo) {
        // Add and message buttons follow the config flags first; the blacklist button then depends
        // only on pageType.
        updateFriendButtons();

        if(pageInfo.pageType != HomePageBaseFragment.HomePageType.BLACKLIST) {
            delBlacklistView.setVisibility(View.GONE);
        }else {
            delBlacklistView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindViews(View rootView) {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onAttached() {
        HomePageInfo pageInfo = fragment.getPageConfig();
        // Both lookups use the same argument order: the page owner's id first, then the viewer's
        // id.
        boolean isFriend = AppFriendShipManager.getInstance().isAppFriend(pageInfo.userId, pageInfo.myUserId);
        boolean isBlacklist = AppFriendShipManager.getInstance().isAppBlacklist(pageInfo.userId,pageInfo.myUserId);

        // The order of checks sets priority: the viewer's own page is MYSELF even if ship records
        // exist, and a pair that is both friend and blacklisted is treated as APPFRIEND.
        if(pageInfo.userId == pageInfo.myUserId){
            pageInfo.pageType = HomePageBaseFragment.HomePageType.MYSELF;
        }else if(isFriend){
            pageInfo.pageType = HomePageBaseFragment.HomePageType.APPFRIEND;
        }else if(isBlacklist){
            pageInfo.pageType = HomePageBaseFragment.HomePageType.BLACKLIST;
        }else {
            pageInfo.pageType = HomePageBaseFragment.HomePageType.STRANGER;
        }
        // Written back so that later getPageConfig calls, including the one inside
        // updateFriendButtons, see the new pageType.
        fragment.setPageConfig(pageInfo);
        updateButtonVisibility(pageInfo);
    }

    private void updateButtonVisibility(HomePageInfo pageInfo) {
        switch (pageInfo.pageType){
            case MYSELF:
                // Hides everything directly; updateFriendButtons would change nothing here because
                // it skips pages where userId equals myUserId.
                addGameFriendView.setVisibility(View.GONE);
                sendMsgView.setVisibility(View.GONE);
                delBlacklistView.setVisibility(View.GONE);
                break;
            case APPFRIEND:
                delBlacklistView.setVisibility(View.GONE);
                updateFriendButtons();
                break;
            case STRANGER:
                List<AppFriendShip> shipList = AppFriendShipManager.getInstance().getAppFriendShipByUserId(pageInfo.myUserId);
                // Example: with the preference at 50 and 50 ship records for the viewer, the limit
                // branch is taken; a null list always takes the else branch.
                int maxFriendNum = GlobalPreferences.getInstance().getInt("MAX_APPFRIEND_NUM");
                if(shipList != null && shipList.size() >= maxFriendNum) {
                    AppFriendShip existed = AppFriendShipManager.getInstance().getShip(pageInfo.userId, pageInfo.myUserId);
                    // A record for this owner under the viewer is stored with f_type 1 only when
                    // none exists yet, so repeated visits do not add duplicates.
                    if(existed == null) {
                        AppFriendShip appFriendShip = new AppFriendShip();
                        appFriendShip.f_userId = pageInfo.userId;
                        appFriendShip.f_belongToUserId = pageInfo.myUserId;
                        appFriendShip.f_type = 1;
                        AppFriendShipStorage.getInstance().addOrUpdate(appFriendShip);
                    }
                    // Both branches finish with the same button updates; they differ only in the
                    // storage write above.
                    updateFriendButtons();
                    delBlacklistView.setVisibility(View.GONE);
                }else {
                    updateFriendButtons();
                    delBlacklistView.setVisibility(View.GONE);
                }

                break;
            case BLACKLIST:

                delBlacklistView.setVisibility(View.VISIBLE);
                updateFriendButtons();
                break;
        }
    }

    //自己和别人对话
    protected void logAdminInfo(){
        // Starts a chat with the page owner's user and role ids, the current user id parsed from
        // ViewUtils, and the current role id or 0 when no role is selected.
        Role role = AccountMgr.getInstance().getCurrentRole();
        HomePageInfo pageInfo = fragment.getPageConfig();
        if(pageInfo != null && context instanceof Activity){
            ChatActivity.startChat((Activity) context,pageInfo.userId,pageInfo.roleId, StringUtils.parseLong(ViewUtils.getCurrentUserId()),role != null?role.f_roleId:0,true,null);
        }
        // Runs even when no chat was started because the context is not an Activity.
        fragment.finishHost();

    }

    /**
     * 添加好友
     */
    protected void addFriend(){
        HomePageInfo pageInfo = fragment.getPageConfig();
        // The second argument is the progress text passed to the presenter along with the owner's
        // id.
        presenter.addFriend(pageInfo.userId,"正在添加好友");
    }

    /**
     * 移除黑名单
     */
    protected void showRemoveBlacklistDialog() {
        final HomePageInfo pageInfo = fragment.getPageConfig();
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setRightTextColor(R.color.r_btn_black_orange);
        dialog.setTitle("取消黑名单");
        dialog.setFunctionTip(getResources().getText(R.string.cancel_blacklist_content));
        dialog.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request is sent; only the right button
                // triggers removal.
                dialog.dismiss();
                presenter.removeBlacklist(pageInfo.userId, "取消黑名单");
            }
        });
        // The tag lets the fragment manager identify this dialog.
        dialog.show(fragment.getManager(),"del_blacklist");
    }

    private void updateFriendButtons() {
        final HomePageInfo pageInfo = fragment.getPageConfig();
        // On the viewer's own page the add and message buttons are left as they are, so MYSELF
        // handling must hide them itself.
        if (pageInfo.userId != pageInfo.myUserId) {
            if (!pageInfo.showAddGameFriend)
                addGameFriendView.setVisibility(View.GONE);
            else
                addGameFriendView.setVisibility(View.VISIBLE);

            if (!pageInfo.showSendMsg)
                sendMsgView.setVisibility(View.GONE);
            else
                sendMsgView.setVisibility(View.VISIBLE);
        }
    }
}
