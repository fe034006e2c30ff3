/*
 * Base for home page fragments: it applies the current game's skin theme when its view is created,
 * then on view creation builds a HomePageEventHandler that owns the HomePageInfo. That info is
 * filled from the host intent's TO_USER_ID, roleId and scene extras and from the logged-in
 * account, and the page is classified as the user's own, an app friend's, a blacklisted user's or
 * a stranger's. Most other methods are hooks with empty or default bodies for subclasses, or thin
 * delegates to the controller or presenter that fall back to defaults when those are null. This
 * class never assigns presenter, so its delegates do nothing until a subclass sets it.
 * HomePageActivity calls saveState, restoreState and onResultHandled, plus the back-press
 * interception that subclasses must implement.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.clipimage.ImageChooser;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.moment.model.TaggedText;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.LabeledItem;
import com.tencent.gamehelper.ui.personhomepage.model.RoleInfoItem;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePageController;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePageEventHandler;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePagePresenter;
import com.tencent.gamehelper.ui.personhomepage.view.commonview.BaseRoleCardFragment;
import com.tencent.gamehelper.ui.personhomepage.winstreak.WinStreakAnimator;
import com.tencent.gamehelper.ui.rolecard.JsonCallback;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.skin.SkinThemeManager;
import com.tencent.skin.SkinThemeResolver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人主页基础Fragment
 */
public abstract class HomePageBaseFragment extends BaseContentFragment
        implements View.OnClickListener, HomePageActivity.BackInterceptor, JsonCallback {

    /**
     * Decided once in initPresenter; null before onViewCreated.
     */
    protected HomePageType pageType;                   // 主页类型
    /**
     * Created in initPresenter; owns the HomePageInfo object that pageData refers to.
     */
    protected HomePageController controller; // 事件处理器，持有主页数据
    /**
     * Never assigned in this class, which is why every delegate below checks it for null.
     */
    protected HomePagePresenter presenter;         // 处理基础业务逻辑
    /**
     * The same object as controller.getPageInfo() at initPresenter time; setPageConfig does not
     * update this field.
     */
    protected HomePageInfo pageData;                 // 主页数据
    protected LabeledItem tabInfo;                 // Tab项信息
    protected ImageChooser imageCropper;
    /**
     * True by default and not changed anywhere in this class.
     */
    protected boolean active = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        // With no current game, game id 0 is passed to the theme lookup.
        int gameId = currentGameInfo != null ? currentGameInfo.f_gameId : 0;
        int styleId = SkinThemeResolver.getActivityThemeStyle(gameId);
        // The theme is set on the activity before delegating to the superclass view creation.
        SkinThemeManager.getInstance().setTheme(activity, styleId);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, so a recreated view builds a new controller and new page
        // data.
        initPresenter();
    }

    /**
     * 初始化事件处理器和主页数据，并判断主页类型
     */
    public void initPresenter() {
        controller = new HomePageEventHandler(this);
        // pageData is the controller's page info object, so the fields set below are visible to
        // the controller as well.
        pageData = controller.getPageInfo();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Defaults to false without arguments, which makes canShowPage return true.
            pageData.enterFromBottom = arguments.getBoolean("is_enter_from_bottom", false);
        }
        FragmentActivity ownerActivity = getActivity();
        // Requires the fragment to be attached; the extras are the ones written by
        // HomePageActivity.start.
        Intent intent = ownerActivity.getIntent();
        long toUserId = intent.getLongExtra("TO_USER_ID", 0L);
        long roleId = ownerActivity.getIntent().getLongExtra("roleId", 0L);
        // Set now and overwritten a few lines below when the id is 0.
        pageData.userId = toUserId;
        pageData.roleId = roleId;
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        String userId = "";
        if(platformAccountInfo != null){
            userId = platformAccountInfo.userId;
        }
        // An empty or missing login id leaves myUserId at its default value, so toUserId 0 then
        // resolves to that default.
        if (!TextUtils.isEmpty(userId)) {
            pageData.myUserId = StringUtils.parseLong(userId);
        }
        if (toUserId == 0) {
            toUserId = pageData.myUserId;
            pageData.userId = toUserId;
        }
        // Must come after pageData is assigned, since initScene writes into it.
        initScene();
        boolean isAdd = AppFriendShipManager.getInstance().isAppFriend(toUserId, pageData.myUserId);
        boolean isBlacklist = AppFriendShipManager.getInstance().isAppBlacklist(toUserId, pageData.myUserId);
        // Checks run in order, so a user who is both an app friend and blacklisted becomes
        // APPFRIEND. Example: myUserId 100 with toUserId 0 resolves to 100 and gives MYSELF;
        // toUserId 200 that is neither friend nor blacklisted gives STRANGER.
        if (toUserId == pageData.myUserId) {
            pageType = HomePageType.MYSELF;
        } else if (isAdd == true) {
            pageType = HomePageType.APPFRIEND;
        } else if (isBlacklist == true) {
            pageType = HomePageType.BLACKLIST;
        } else {
            pageType = HomePageType.STRANGER;
        }
        // Only MYSELF and STRANGER pages are reported; app-friend and blacklist pages send
        // nothing.
        if (pageType == HomePageType.MYSELF) {
            GameStatReporter.reportUserEvent21500();
        } else if (pageType == HomePageType.STRANGER) {
            // The target id is reported as its decimal string.
            GameStatReporter.reportTaEvent21600(toUserId + "");
        }
    }

    public void initScene() {
        Intent intent = getActivity().getIntent();
        int scene = intent.getIntExtra("scene", 0);
        // Scene 1 is reset to 0 whenever GlobalConfig.gameId is positive: scene 1 with gameId 10
        // stores 0, scene 1 with gameId 0 stores 1, and a missing extra stores 0.
        if(scene == 1 && GlobalConfig.gameId > 0) scene = 0;
        pageData.scene = scene;
    }

    public boolean isActive() {
        return active;
    }

    public void loadExtraInfo() {
        // Looks up by pageData.menuId and the inherited tabIndex; gameName keeps its previous
        // value when no item is found.
        ButtonInfo item = GameMenuManager.getInstance().getMenuItem(pageData.menuId, tabIndex);
        if (item != null) {
            pageData.gameName = item.name;
        }
    }

    public void onPreload() {
    }

    public void setFlags(boolean mainTab, boolean topVisible) {

    }

    public void onMomentChanged(TaggedText blogInfo) {

    }

    public boolean hasPendingWork() {
        return false;
    }

    public void onRefreshRequested() {

    }

    public List<Role> getRoles() {
        // Returns a fresh empty list rather than null when there is no presenter, so callers can
        // iterate without a check.
        return presenter == null ? new ArrayList<>() : presenter.getRoleList();
    }

    public void setRoleModel(RoleModel roleModel) {
        if (presenter != null) {
            presenter.setCurrentRole(roleModel);
        }
    }

    public RoleModel getRoleModel() {
        return presenter == null ? null : presenter.getCurrentRole();
    }

    public String getRoleCardJson() {
        return presenter == null ? "" : presenter.getRoleCardJson();
    }

    public int getPageSize() {
        return presenter == null ? 0 : presenter.getPageSize();
    }

    public RoleInfoItem getHeaderData() {
        // Without a presenter callers get a new empty RoleInfoItem rather than null.
        return presenter == null ? new RoleInfoItem() : presenter.getPageParams();
    }

    public boolean hasPlayGameInfo() {
        return presenter == null ? false : presenter.hasPlayGameInfo();
    }

    public void refreshPage() {
        if (presenter != null) {
            presenter.resetPaging();
        }
    }

    public void loadRoleInfo(long roleId) {
        if (presenter != null) {
            presenter.loadRoleInfo(roleId);
        }
    }

    public void refreshCurrentRole(Object data) {
        if (presenter != null) {
            presenter.refreshCurrentRole(data);
        }
    }

    public void updateFriendState(boolean isAdd, boolean isBlackList, long toUserId) {
        if (presenter != null) {
            presenter.onDataChanged(isAdd, isBlackList, toUserId);
        }
    }

    public void selectRole(int position) {
        if (presenter != null) {
            presenter.selectRole(position);
        }
    }

    public WinStreakAnimator getWinStreakAnimator() {
        return presenter == null ? null : presenter.getWinStreakAnimator();
    }

    /**
     * 从底部导航进入时，当前游戏为空或为20001、10014、10012时不显示
     */
    public boolean canShowPage() {
        // Reads pageData, so this must only be called after initPresenter has run.
        if (pageData.enterFromBottom) {
            GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
            if(currentGameInfo == null) return false;
            int gameId = currentGameInfo.f_gameId;
            // Example: game 10014 gives false, while game 10020 gives true.
            return gameId != 20001 && gameId != 10014 && gameId != 10012;
        }
        return true;
    }

    protected void setBackground(boolean isAdvance, View view) {
        if (view != null) {
            Context context = PushManager.getInstance().getContext();
            // A non-advance background is always transparent, whatever the game.
            if (!isAdvance) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            } else {
                // Chooses by pageData.gameId; games without their own case get color c13.
                switch (pageData.gameId) {
                    case 10020:
                        view.setBackgroundResource(R.drawable.top_layout_bg_xw);
                        break;
                    case 10021:
                        view.setBackgroundResource(R.drawable.top_layout_bg_x52);
                        break;
                    case 10032:
                        view.setBackgroundResource(R.drawable.top_layout_bg_nfsol);
                        break;
                    case 20001:
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        break;
                    case 10014:
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.c13_dnf));
                        break;
                    default:
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.c13));
                        break;
                }

            }
        }
    }

    public HomePageInfo getPageConfig() {
        // With no controller a new HomePageInfo is returned on each call, so changes made to it
        // are not kept.
        return controller == null ? new HomePageInfo() : controller.getPageInfo();
    }

    public void setPageConfig(HomePageInfo currentConfig) {
        if (controller != null) {
            // pageData still points to the old info object after this call.
            controller.setPageInfo(currentConfig);
        }
    }

    public void addBlacklist(long userId, String tips) {
        if (controller != null) {
            controller.addBlacklist(userId, tips);
        }
    }

    public void deleteFriend(long userId, String tips) {
        if (controller != null) {
            controller.deleteFriend(userId, tips);
        }
    }

    public ViewGroup getContainer() {
        return null;
    }

    public void onReset() {

    }

    public int getHeaderHeight() {
        return 0;
    }

    public int getStatusBarHeight() {
        return 0;
    }

    public int getTabHeight() {
        return 0;
    }

    public int getBottomHeight() {
        return 0;
    }

    public void reloadGameData() {
        // loadGameData is an empty hook here, so this does nothing unless a subclass overrides it.
        loadGameData(false);
    }

    public void loadGameData(boolean onlyIfGameChanged) {
    }

    public void onLoadCurrent() {
    }

    public void onDataRefreshed() {
    }

    public void onEnterPage() {

    }

    public void onLeavePage() {
    }

    public void showLoadingFooter() {
    }

    public void hideFooter() {
    }

    public void onRefresh() {
    }

    public void rebuildHeader() {
    }

    public boolean isInMainActivity() {
        // Passes the host activity to the inherited check.
        return isMainActivity(getActivity());
    }

    /**
     * 通知Tab变化，触发页面刷新
     */
    public void notifyTab() {
        if (tabInfo != null && presenter != null) {
            // Refreshes for tabInfo.type; the call is dropped unless both a tab and a presenter
            // are present.
            presenter.refreshPage(tabInfo.type);
        }
    }

    /**
     * 设置Tab信息
     * @param labeledItem 标签项
     */
    public void setTabInfo(LabeledItem labeledItem){
        this.tabInfo = labeledItem;
    }

    /**
     * 获取Tab信息
     * @return 当前标签项
     */
    public LabeledItem getTabInfo() {
        return tabInfo;
    }

    /**
     * 获取Tab索引
     * @return Tab类型索引，没有Tab信息时返回0
     */
    public int getTabIndex() {
        return tabInfo == null ? 0 : tabInfo.type;
    }

    public void onFragmentInit() {

    }

    public void onSwitchIn() {

    }

    public void onSwitchOut() {

    }

    public void showLoadedAllFooter(boolean hideText) {

    }

    public void setLoading(boolean loading) {

    }

    public int findPosition(int type) {
        return -1;
    }

    public Object getItem(int nBizId) {
        return null;
    }

    public boolean canEdit() {
        return false;
    }

    public void onHide() {

    }

    public void onShow() {

    }

    public void setEditMode(boolean isEdit) {

    }

    @Override
    public void onJsonResult(JSONObject json) {
    }

    public void onClear() {

    }

    public void setQrCodeUrl(String qrCodeUrl) {

    }

    public boolean isRefreshNeeded() {
        // needsRefresh is inherited state that this class only reads.
        return needsRefresh;
    }

    public void hideProgressMessage() {
        // Both progress methods forward to inherited dialog helpers; showMessage shows a progress
        // dialog with the given text.
        hideProgressDialog();
    }

    public void showMessage(String message) {
        showProgressDialog(message);
    }

    public void onEnd() {

    }

    public void onFinished() {

    }

    /**
     * 保存状态
     */
    public Bundle saveState() {
        // The default state is an empty Bundle; HomePageActivity stores what this returns and
        // offers it back in restoreState and onResultHandled.
        return new Bundle();
    }

    /**
     * No-op by default; receives the Bundle that saveState produced before the activity was
     * recreated.
     */
    public void restoreState(Bundle bundle) {
    }

    /**
     * 处理结果
     */
    public void onResultHandled(Bundle tag, int requestCode, int resultCode, Intent data) {
    }

    public FragmentManager getManager() {
        return getFragmentManager();
    }

    /**
     * Empty body, so permission results reaching this fragment are ignored unless a subclass
     * overrides it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void finishHost() {
        // getActivity returns null once the fragment is detached, and finishing is then skipped.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void onPageConfigChanged(HomePageInfo currentConfig){}

    public FragmentManager getChildManager() {
        return getChildFragmentManager();
    }

    /**
     * 打开账号管理界面并上报
     */
    public void openAccountManage(){
        // Uses pageData.gameId for both the screen and the report, so pageData must already be
        // set.
        AccountManageActivity2.start(getContext(), pageData.gameId);
        GameStatReporter.reportGameEvent21519(pageData.gameId);
    }

    public void onAccountChanged() {
    }

    public void onDataLoaded(JSONObject jsonObject) {

    }

    public void onReady(){

    }

    public boolean needsLogin() {
        return false;
    }

    public void setNote(String note) {

    }

    /**
     * Chosen in initPresenter, checked in the order MYSELF, APPFRIEND, BLACKLIST, STRANGER.
     */
    public enum HomePageType {
        MYSELF,//我的主页
        APPFRIEND,//他人主页
        BLACKLIST,//他人主页
        /**
         * Fallback when the target is neither the user, an app friend nor blacklisted; reported on
         * entry.
         */
        STRANGER
    }

    public interface ActionCallback {
        void onAction();
    }

    public interface ConfigListener {
        void onNote(String note);

        void onEnabled(boolean enable);

        void onConfig(HomePageInfo currentConfig);
    }

    public interface RoleCardProvider {
        BaseRoleCardFragment getRoleCard();
    }


    public interface RoleListener {

        void onRoleStateChanged(RoleModel roleModel, boolean force);

        void refreshHeadIcon(boolean force);

        void onConfigChanged(HomePageInfo currentConfig);

        void onRoleIndexChanged(RoleModel roleModel, int nRet);

        void onIndexChanged(int position);

        void onConfigUpdated(HomePageInfo currentConfig);
    }

    public interface SelectionListener {
        void onSelectedChanged(HomePageInfo currentConfig, boolean canAddGameFriend);

        void onSelected(HomePageInfo currentConfig);
    }

    public interface ViewCallback {
        void onStart();

        void onIndex(int time);

        void onMoment(TaggedText info);

        void onText(CharSequence c);

        void onStateIndex(boolean type, int index);

        void onStateFlags(boolean zoomOut, boolean moveUp, int keyboardVisibility);

        void onEnd();

        void onEndIndex(int contentType);
    }
}
