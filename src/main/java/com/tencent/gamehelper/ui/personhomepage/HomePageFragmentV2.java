/*
 * Builds a person home page as a fragment: a top area with a header, nickname view, game selector,
 * moment strip and role-manage overlay, and a swipe-refresh list whose items come from a per-game
 * HomePagePresenter. onViewCreated wires the views in initViews and then runs onContentRefresh,
 * which branches on whether pageData.userId equals myUserId and on canShowPage(). onContentRefresh
 * then ends in refreshTabState, which asks the controller for the role list. Header, nickname,
 * moment and list-adapter views are rebuilt only when the game id they were built for differs from
 * pageData.gameId, so repeated refreshes reuse them. Sharing runs from the ShareHelper callback
 * through showShareDialog and setNote to ImageShareActivity, with either a screenshot path or a
 * bitmap that createShareBitmap draws from the list.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import com.tencent.base.dialog.BottomActionSheet;
import com.tencent.common.collection.ActivityHelper;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.auxiliary.traffic.TrafficStatManager;
import com.tencent.gamehelper.ui.clipimage.CropResultListener;
import com.tencent.gamehelper.ui.clipimage.ImageChooser;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.moment.MomentMainActivity;
import com.tencent.gamehelper.ui.moment.model.TaggedText;
import com.tencent.gamehelper.ui.personhomepage.adapter.PersonHomeAdapter;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.ui.personhomepage.model.RoleItem;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePagePresenter;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomeBottomView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomeHeaderView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomePageAdapter;
import com.tencent.gamehelper.ui.personhomepage.view.BaseRoleManageView;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageBaseListView;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageRefreshLayout;
import com.tencent.gamehelper.ui.personhomepage.view.gameselectview.BaseGameSelectView;
import com.tencent.gamehelper.ui.personhomepage.view.momentview.BaseMomentView;
import com.tencent.gamehelper.ui.personhomepage.view.nicknameview.BaseNickNameView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleShareConfirmDialog;
import com.tencent.gamehelper.ui.share.ImageShareActivity;
import com.tencent.gamehelper.ui.share.ShareHelper;
import com.tencent.gamehelper.ui.smoba.view.SmobaShareBottomView;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.ThemeResources;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.skin.SkinThemeManager;
import com.tencent.skin.SkinThemeResolver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the refresh listener of its own HomePageRefreshLayout, so a pull calls
 * onRefresh; the click handling in onClick serves the moment strip and the role-manage container.
 */
public class HomePageFragmentV2 extends HomePageBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View topLayout;
    private View topLayoutBgView;
    private PageStateController tipsPresenter;
    private HomePageBaseListView listView;
    private PersonHomeAdapter listAdapter;
    private HomePageRefreshLayout refreshLayout;
    /**
     * Rebuilt in onAccountChanged with bounds of screen width by the game's role-card height, and
     * drawn first at the top of the share bitmap.
     */
    private Drawable roleCardBackground;
    private Activity activity;
    private CropResultListener cropTask;
    /**
     * Created in initViews with the views, cleared whenever the fragment is hidden, and stopped in
     * onDestroyView.
     */
    private ShareHelper shareHelper = null;
    /**
     * Created lazily and set back to null after a dialog result (except on a failed screenshot
     * path), so a later share builds a fresh dialog.
     */
    private SmobaBattleShareConfirmDialog shareConfirmDialog = null;

    private View headerLayout;
    private BaseHomeHeaderView headerView;
    private View homeBgView;
    private View gameSelectLayout;
    private BaseGameSelectView gameSelectView;
    /**
     * Points at either my_moment_layout or moment_layout; the choice follows the same rule here
     * and in resetMomentLayout, which re-picks it on each content refresh.
     */
    private View momentLayout;
    /**
     * Only assigned on another user's page; it stays null on the user's own page, which is why its
     * callers check for null.
     */
    private BaseHomeBottomView bottomView;
    private BaseMomentView momentView;
    /**
     * Rebuilt in loadGameData whenever its game type differs from pageData.gameId, and then handed
     * to listAdapter.
     */
    private BaseHomePageAdapter adapterHelper;
    private View roleManageContainer;
    /**
     * Created the first time the role-manage overlay opens and reused afterwards.
     */
    private BaseRoleManageView roleManageView;
    private View nickNameLayout;
    private BaseNickNameView nickNameView;
    /**
     * Replaced on every onViewCreated; the old instance is unregistered first.
     */
    private TrafficStatManager trafficStatManager;

    @Override
    protected void onVisibleHide() {
        // Drops the share screenshot whenever the page becomes invisible, so a later share does
        // not pick up a stale image.
        super.onVisibleHide();
        if (shareHelper != null) {
            shareHelper.clearShareImage();
        }
    }

    /**
     * Only a MainActivity host has a drawer; any other host reports closed, so the share dialog is
     * never suppressed there.
     */
    public boolean isHostDrawerOpen() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).isDrawerOpen();
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The container is not attached to here because the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.my_home_page_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before onContentRefresh, which reads homeBgView, headerLayout
        // and momentLayout.
        initViews(view);
        onContentRefresh();
        onClear();

        // A view recreated on the same fragment would otherwise leave the previous manager's
        // listener registered.
        if (trafficStatManager != null) {
            trafficStatManager.unregisterListener();
        }
        trafficStatManager = new TrafficStatManager(getActivity());
        trafficStatManager.registerListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the network statistics permission on every resume; the outcome comes back
        // through onActivityResult with the same request code.
        TrafficStatManager.requestNetStatPermission(getActivity(), 12345);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        trafficStatManager.unregisterListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //流量统计获取结果
        TrafficStatManager.checkPermissionResult(getActivity(), requestCode);
    }

    @Override
    public void onDestroyView() {
        // Controller and win streak animator are released before super so they let go of views
        // that are about to be torn down.
        if (controller != null) {
            controller.release();
        }
        if (getWinStreakAnimator() != null) {
            getWinStreakAnimator().stopAll();
        }
        // made with the views in onViewCreated
        if (shareHelper != null) {
            shareHelper.stop();
        }
        super.onDestroyView();
    }

    private void initViews(View view) {
        // Cached host used later by onEnterPage, onFragmentInit and getListVisibleHeight.
        activity = getActivity();

        ((BaseActivity) activity).getSupportActionBar().hide();

        topLayout = view.findViewById(R.id.top_layout);
        topLayoutBgView = view.findViewById(R.id.top_layout_bg_view);
        homeBgView = view.findViewById(R.id.iv_home_page_bg);
        // Background, header and game selector start hidden; onContentRefresh, rebuildHeader and
        // hasPendingWork decide when each shows.
        homeBgView.setVisibility(View.GONE);

        headerLayout = view.findViewById(R.id.home_header_layout);
        headerLayout.setVisibility(View.GONE);

        nickNameLayout = view.findViewById(R.id.nick_name_layout);

        gameSelectLayout = view.findViewById(R.id.game_select_layout);
        gameSelectLayout.setVisibility(View.GONE);
        gameSelectView = BaseGameSelectView.create(getActivity());
        // The selector and the controller are wired both ways: the controller calls back into the
        // view, and the view reports user actions to the controller.
        controller.setActionCallback(gameSelectView);
        gameSelectView.setPresenter(controller);
        ((ViewGroup)gameSelectLayout).addView(gameSelectView);

        // Own page without canShowPage() uses the separate own-moment layout; every other case
        // uses the shared moment layout.
        if (pageData.userId == pageData.myUserId && !canShowPage()) {
            momentLayout = view.findViewById(R.id.my_moment_layout);
        }
        else {
            momentLayout = view.findViewById(R.id.moment_layout);
        }
        momentLayout.setVisibility(View.GONE);
        // Clicks land in onClick, which reads the TaggedText that onMomentChanged stores as this
        // view's tag.
        momentLayout.setOnClickListener(this);

        roleManageContainer = view.findViewById(R.id.role_manage_container);
        roleManageContainer.setOnClickListener(this);
        roleManageContainer.setVisibility(View.GONE);

        // The bottom bar exists only on another user's page and is set up later in
        // setupBottomView.
        if (pageData.userId != pageData.myUserId) {
            bottomView = (BaseHomeBottomView) view.findViewById(R.id.bottom_layout);
        }

        refreshLayout = (HomePageRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setTargetViews(topLayout);
        listView = (HomePageBaseListView) view.findViewById(R.id.home_page_listview);
        refreshLayout.setOnRefreshListener(this);
        listAdapter = new PersonHomeAdapter(getActivity());
        listView.setHeaderScrollListener(controller);
        // Returning true while a refresh runs consumes every touch, so the list cannot scroll or
        // be tapped until onReady or onHide stops the spinner.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return refreshLayout.isRefreshing();
            }
        });
        listView.setAdapter(listAdapter);
        // Shows the loading, empty and load-error states for the page; hasPendingWork and
        // refreshTabState drive it.
        tipsPresenter = new PageStateController(getActivity().getApplicationContext(), (LinearLayout) view.findViewById(R.id.tips_view), refreshLayout);
        shareHelper = new ShareHelper(getActivity());
        // The image path passed in is not used; showShareDialog reads the path again from
        // shareHelper once the user confirms.
        shareHelper.setCallback(new ShareHelper.ShareCallback() {
            @Override
            public void onShare(String imagePath) {
                if (!isHostDrawerOpen()) {
                    showShareDialog();
                }
            }
        });
    }

    @Override
    public void onContentRefresh() {
        // The moment layout is re-picked first so the later steps and setFlags work on the layout
        // that matches the current page and canShowPage().
        resetMomentLayout();
        controller.loadCurrentGameId();
        loadExtraInfo();
        onAccountChanged();
        // The theme is chosen from pageData.gameId only after loadCurrentGameId has run, so it
        // follows the game now being shown.
        int themeStyle = SkinThemeResolver.getActivityThemeStyle(pageData.gameId);
        SkinThemeManager.getInstance().setTheme(getActivity(), themeStyle);
        //加载顶部View
        if (pageData.userId != pageData.myUserId) {
            // Another user's page always fetches user info, builds the header and bottom bar, then
            // the nickname view, then the game data.
            controller.refreshUserInfo(pageData.userId);
            homeBgView.setVisibility(View.GONE);
            rebuildHeader();
            setupBottomView();
            onPreload();
            reloadGameData();
        } else {
            // Own page without canShowPage() gets the static background and header only, with no
            // user-info request and no nickname view; both own-page branches still reload game
            // data.
            if (!canShowPage()) {
                homeBgView.setVisibility(View.VISIBLE);
                setBackground(false, topLayoutBgView);
                rebuildHeader();
            }
            else {
                controller.refreshUserInfo(pageData.userId);
                homeBgView.setVisibility(View.GONE);
                setBackground(true, topLayoutBgView);
                rebuildHeader();
                onPreload();
            }
            reloadGameData();
        }
        // Runs last so the role-list request starts after header and nickname views exist to
        // receive it.
        refreshTabState();
    }

    @Override
    public void onAccountChanged() {
        // Loaded from the application context instead of the activity. For example, on a
        // 1080-pixel-wide screen the bounds become 0,0 to 1080 by the game's role-card height.
        roleCardBackground = PushManager.getInstance().getContext().getResources().getDrawable(R.drawable.home_page_role_card_bg_smoba);
        int top = (int) ThemeResources.getDimension(pageData.gameId, R.dimen.home_page_my_role_card_height_common);
        roleCardBackground.setBounds(0, 0, DisplayUtils.screenWidth(PushManager.getInstance().getContext()), top);

        // The home background uses the same role-card height so it lines up with the card drawn
        // behind the share bitmap.
        int height = (int) ThemeResources.getDimension(pageData.gameId, R.dimen.home_page_my_role_card_height_common);
        ViewGroup.LayoutParams params = homeBgView.getLayoutParams();
        params.height = height;
        homeBgView.setLayoutParams(params);
    }

    private void resetMomentLayout() {
        // Stays false until onMomentChanged reports the moment state for this refresh.
        pageData.momentReady = false;
        View root = getView();
        // Before the view exists there is nothing to swap, and the layout picked in initViews
        // stays in place.
        if (root != null) {
            // The previous layout is hidden before switching so only the newly chosen one can
            // become visible later.
            momentLayout.setVisibility(View.GONE);
            if (pageData.userId == pageData.myUserId && !canShowPage()) {
                momentLayout = root.findViewById(R.id.my_moment_layout);
            }
            else {
                momentLayout = root.findViewById(R.id.moment_layout);
            }
            momentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreload() {
        // the own page's top takes the colour of the game now shown, as its first refresh gave it
        if (pageData.userId == pageData.myUserId && canShowPage()) {
            setBackground(true, topLayoutBgView);
        }
        // the own page's top bar is built for the game now shown (分享 is 王者荣耀's alone), as its first refresh built it
        if (pageData.userId == pageData.myUserId) {
            rebuildHeader();
        }
        // The nickname view is rebuilt when there is none, when it was built for another game, or
        // when matchesViewType rejects it; otherwise it is kept as is.
        if (nickNameView == null || nickNameView.getViewType() != pageData.gameId || !BaseNickNameView.matchesViewType(nickNameView, pageData.gameId)) {
            // The old avatar bitmap is carried over so the rebuilt view can show the avatar
            // without waiting for it to load again.
            Bitmap avatarHolder = null;
            if (nickNameView != null) {
                avatarHolder = nickNameView.getAvatarBitmap();
            }
            nickNameView = BaseNickNameView.create(getActivity(), (ViewGroup) nickNameLayout, pageData.gameId);
            controller.setConfigListener(nickNameView);
            nickNameView.setAvatarBitmap(avatarHolder);
            // pageType is copied into pageData before bindUserData so the new view binds with it.
            pageData.pageType = pageType;
            nickNameView.setListener(controller);
            nickNameView.bindUserData(pageData);
            // a name view rebuilt for the game now shown takes the page's config kept from the user info (its remark entry)
            nickNameView.onConfig(pageData);
            nickNameView.applySkin(getActivity(), pageData.gameId);
            // The container's height is taken from the new view, since name views for different
            // games can differ in height.
            ViewGroup.LayoutParams params = nickNameLayout.getLayoutParams();
            params.height = (int) nickNameView.getNickNameHeight();
            nickNameLayout.setLayoutParams(params);
            ((ViewGroup) nickNameLayout).removeAllViews();
            ((ViewGroup) nickNameLayout).addView(nickNameView);
        }
    }

    @Override
    public void setFlags(boolean mainTab, boolean topVisible) {
        if (mainTab) {
            // The moment view is rebuilt on a game change or when isSmobaMomentView rejects it for
            // this page; callbacks below are rewired even when it is kept.
            if (momentView == null || momentView.getViewType() != pageData.gameId || !BaseMomentView.isSmobaMomentView(momentView, pageData.userId, pageData.myUserId, canShowPage())) {
                momentView = BaseMomentView.createMomentView(getActivity(), (ViewGroup) momentLayout, pageData.userId, pageData.myUserId, pageData.gameId, canShowPage());
                ((ViewGroup) momentLayout).removeAllViews();
                ((ViewGroup) momentLayout).addView(momentView);
            }
            controller.setViewCallback(momentView);
            momentView.setModel(pageData);
            momentView.setPresenter(controller);
            // the strip shows the owner's latest moment: one's own feed, or the other user's moments
            if (pageData.userId == pageData.myUserId) {
                // The request's answer reaches onMomentChanged, which decides whether the strip
                // shows.
                controller.requestLastFeed(pageData.gameId, pageData.userId, pageData.scene);
            } else {
                controller.requestLastMoment(pageData.gameId, pageData.userId, pageData.scene);
            }
            if (topVisible) {
                momentView.reportHide();
            } else {
                momentView.reportShow();
            }
            // The presenter is null until loadGameData first runs; loadGameData also passes
            // momentView to a newly built list adapter.
            if (presenter != null) {
                presenter.setRefreshListener(momentView);
            }
        } else {
            // Outside the main tab the user's own strip is hidden and the refresh spinner is
            // stopped.
            if (momentView != null && momentView.isMine()) {
                momentLayout.setVisibility(View.GONE);
            }
            onReady();
        }
    }

    @Override
    public void onMomentChanged(TaggedText text) {
        // A null text or a textSize of 0 hides the strip and clears hasMoment; any other size
        // marks a moment as present.
        if (text != null) {
            if (text.textSize == 0) {
                momentLayout.setVisibility(View.GONE);
                pageData.hasMoment = false;
            } else {
                pageData.hasMoment = true;
                if (pageData.userId == pageData.myUserId) {
                    if (isMainActivity(getActivity())) {
                        // On the user's own page inside MainActivity the strip stays hidden when
                        // maxLines is 0 and the view is the own-moment kind; elsewhere it shows.
                        if (text.maxLines == 0 && momentView.isMine()) {
                            momentLayout.setVisibility(View.GONE);
                        } else {
                            momentLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        momentLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    momentLayout.setVisibility(View.VISIBLE);
                }
                // The tag is read back in onClick to decide whether a tap opens the moment page.
                momentLayout.setTag(text);
            }
        } else {
            momentLayout.setVisibility(View.GONE);
            pageData.hasMoment = false;
        }
        // Every branch marks the moment state ready before the page config and list are refreshed.
        pageData.momentReady = true;
        setPageConfig(pageData);
        onFragmentInit();
    }

    @Override
    public void rebuildHeader() {
        // A header for the same game and user is kept, so the repeated calls from onContentRefresh
        // and onPreload rebuild it only once per change.
        if ((headerView == null || headerView.getType() != pageData.gameId || headerView.getUserId() != pageData.userId)) {
            headerView = BaseHomeHeaderView.createHeader(getActivity(), pageData.gameId, pageData.userId, pageData.myUserId, true, 2);
            controller.setRoleListener(headerView);
            headerView.setFragment(this);
            headerView.setPresenter(controller);
            headerView.refreshHeader();
            headerView.onContextReady(getActivity(), pageData.gameId);
            ((ViewGroup) headerLayout).removeAllViews();
            ((ViewGroup) headerLayout).addView(headerView);
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupBottomView() {
        // Only called on another user's page, where initViews has assigned bottomView.
        bottomView.setVisibility(View.VISIBLE);
        controller.setSelectionListener(bottomView);
        bottomView.bindFragment(this);
        bottomView.setPresenter(controller);
    }

    private void refreshTabState() {
        if (pageData.userId == pageData.myUserId) {
            // The selected game ids are loaded before hasPendingWork reads them through
            // getSelectedGames.
            controller.loadSelectedGameIds();
            // On the user's own page the game data reloads when there is no pending work. Otherwise
            // the game selector reloads.
            if (!hasPendingWork()) {
                reloadGameData();
            } else {
                if (gameSelectView != null) {
                    gameSelectView.refresh();
                }
            }
            controller.updateMomentState(true);
            // the own roles by game, as for another user: the role card and battles start from them
            controller.requestAllRoleList(pageData.userId);
        } else {
            // Another user's page shows loading until the role list answers.
            tipsPresenter.showLoading();
            controller.requestAllRoleList(pageData.userId);
        }
    }

    @Override
    public boolean hasPendingWork() {
        // Returns true only when there are selected games and no load is running; in that case the
        // selector is shown and refreshed here.
        boolean refresh = false;
        // When prepareGameList returns true the selector is hidden first; a later branch can still
        // show it again.
        if (controller.prepareGameList(pageData.mainTab, pageData.gameId)) {
            gameSelectLayout.setVisibility(View.GONE);
        }

        // With no selected games: a failed load shows an error whose retry reruns
        // onContentRefresh, another user's page shows an empty tip, and the user's own page shows
        // no tip.
        if (controller.getSelectedGames().size() <= 0) {
            if (pageData.loadFailed) {
                tipsPresenter.showLoadError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onContentRefresh();
                    }
                });
            } else {
                if (pageData.userId != pageData.myUserId) {
                    tipsPresenter.showEmpty("Ta还没有绑定角色");
                }
            }
        } else {
            // Both branches hide the tips, but only a finished load shows and refreshes the
            // selector.
            if (pageData.loading) {
                tipsPresenter.hide();
            } else {
                tipsPresenter.hide();
                gameSelectLayout.setVisibility(View.VISIBLE);
                gameSelectView.refresh();
                refresh = true;
            }
        }
        return refresh;
    }

    @Override
    public void loadGameData(boolean onlyIfGameChanged) {
        // When only a changed game counts, an existing presenter for the same game type is kept as
        // is, with no reload.
        if (onlyIfGameChanged) {
            // The latest role list is pushed to the existing presenter even when the method
            // returns early below.
            if (presenter != null && controller != null && controller.getRolesByGame() != null) {
                presenter.updateRoleList(controller.getRolesByGame());
            }
            if (presenter != null && presenter.getGameType() == pageData.gameId) {
                return;
            }
        }
        // The presenter is recreated only on a game change; init runs only when the controller
        // already has roles by game.
        if (presenter == null || presenter.getGameType() != pageData.gameId) {
            presenter = HomePagePresenter.create(getActivity(), pageData.gameId, this);
            presenter.setRoleCardListener(this);
        }
        if (controller != null && controller.getRolesByGame() != null) {
            presenter.init(pageData.userId, pageData.myUserId, pageData.gameId, controller.getRolesByGame());
        }
        listView.setItemListener(presenter);
        // The adapter helper and its wiring to the header and moment views are rebuilt only when
        // the game changes; otherwise the existing helper stays on listAdapter.
        if (adapterHelper == null || adapterHelper.getGameType() != pageData.gameId) {
            adapterHelper = BaseHomePageAdapter.create(getActivity(), getActivity(), pageData.gameId);
            presenter.setRoleCardHolder(adapterHelper);
            presenter.setRoleUpdateListener(headerView);
            presenter.setRefreshListener(momentView);
            adapterHelper.setController(presenter);
            adapterHelper.setRoleIds(pageData.userId, pageData.myUserId);
            adapterHelper.setFragment(this);
            listAdapter.setPersonHomeView(adapterHelper);
        }
        // Reached on every call except the early return for an unchanged game.
        presenter.reloadData();
    }

    @Override
    public void onEnterPage() {
        // Outside MainActivity nothing happens, since only that host has the drawer.
        if (isMainActivity(activity)) {
            ((MainActivity) activity).toggleDrawer();
            GameStatReporter.reportEvent20903();
            GameStatReporter.reportGameShow(pageData.gameId);
        }
    }

    @Override
    public int getHeaderHeight() {
        // The top layout's height minus the header dimension, clamped to 0; for example 600 minus
        // 200 gives 400, and a top layout not yet laid out gives 0.
        int height = (int) (topLayout.getHeight() - PushManager.getInstance().getContext().getResources().getDimension(R.dimen.smoba_home_header_height));
        if (height <= 0) {
            height = 0;
        }
        return height;
    }

    @Override
    public int getStatusBarHeight() {
        if (getView() == null) {
            return 0;
        }
        // The root height minus the header view's height, or 0 while the fragment has no view.
        return getView().getHeight() - headerView.getHeight();
    }

    @Override
    public int getTabHeight() {
        if (getView() == null) {
            return 0;
        }
        // The root height minus the top layout's height, or 0 without a view.
        return getView().getHeight() - getBottomHeight();
    }

    @Override
    public int getBottomHeight() {
        return topLayout.getHeight();
    }

    @Override
    public void onLeavePage() {
        // Toggles the role-manage overlay: a visible overlay is hidden and the bottom bar
        // re-selected; otherwise the overlay is filled with the current roles and shown.
        if (roleManageContainer.getVisibility() == View.VISIBLE) {
            roleManageContainer.setVisibility(View.GONE);
            headerView.onTabChanged(View.GONE);
            if (bottomView != null) {
                bottomView.onSelected(pageData);
            }
        } else {
            if (roleManageView == null) {
                roleManageView = BaseRoleManageView.createView(getActivity(), this);
                ((ViewGroup) roleManageContainer).removeAllViews();
                ((ViewGroup) roleManageContainer).addView(roleManageView);
            }
            List<Role> roles = getRoles();
            List<RoleItem> roleItems = new ArrayList<>();
            // Each role must be a RoleModel, since the cast throws otherwise.
            for (Role role : roles) {
                RoleModel roleModel = (RoleModel) role;
                RoleItem item = new RoleItem();
                item.roleIcon = roleModel.f_roleIcon;
                item.roleId = roleModel.f_roleId;
                item.roleName = roleModel.f_roleName;
                item.isMainRole = roleModel.f_isMainRole;
                item.areaNames = roleModel.roleTextArray;
                try {
                    // A negative jobId means the job is read from the "data" object in
                    // roleCardJSon. optInt gives 0 when the key is missing. If parsing throws,
                    // item.jobId keeps its default value and the item is still added.
                    if (roleModel.jobId < 0) {
                        JSONObject roleJson = new JSONObject(roleModel.roleCardJSon);
                        JSONObject roleDataJson = roleJson.optJSONObject("data");
                        if (roleDataJson != null) {
                            item.jobId = roleDataJson.optInt("job");
                        }
                        else {
                            // With no "data" object a negative jobId is copied unchanged.
                            item.jobId = roleModel.jobId;
                        }
                    }
                    else {
                        item.jobId = roleModel.jobId;
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                roleItems.add(item);
            }
            // Roles are set before onContextReady so the view styles the filled list for the
            // current game.
            roleManageView.setRoles(roleItems);
            roleManageView.onContextReady(getActivity(), pageData.gameId);
            roleManageContainer.setVisibility(View.VISIBLE);
            headerView.onTabChanged(View.VISIBLE);
            // The own page and another user's page report different statistics events when the
            // overlay opens.
            if (pageData.userId == pageData.myUserId) {
                GameStatReporter.reportGameEvent21201(pageData.gameId);
            }
            else {
                GameStatReporter.reportEvent22800();
            }
        }
    }

    @Override
    public ViewGroup getContainer() {
        return getView() == null ? null : (ViewGroup) getView();
    }

    @Override
    public void onDataLoaded(JSONObject object) {
        if (bottomView != null) {
            bottomView.onSelected(pageData);
        }
    }

    @Override
    public void onCameraGranted() {
        super.onCameraGranted();
        // Opens the photo picker with the chooser that onDataRefreshed created for the current
        // role.
        BottomActionSheet.showPhotoPickerSheet(getActivity(), imageCropper);
    }

    @Override
    public void onDataRefreshed() {
        // With no current role nothing happens. The own page starts the avatar change: a new
        // chooser with a crop callback for the role id, then the camera permission, which leads to
        // onCameraGranted.
        RoleModel model = presenter.getCurrentRole();
        if (model != null) {
            if (pageData.userId == pageData.myUserId) {
                imageCropper = new ImageChooser(this);
                imageCropper.setCallback(createCropTask("" + model.f_roleId));
                requestCameraPermission();
            } else {
                // Another user's page views the big icon, falling back to the small icon; with
                // neither, no viewer opens.
                String path = model.roleBigIcon;
                if (TextUtils.isEmpty(path)) {
                    path = model.f_roleIcon;
                }
                if (!TextUtils.isEmpty(path)) {
                    ArrayList<ImgUri> picUris = new ArrayList<>();
                    picUris.add(new ImgUri("0", path));
                    HeadPagerActivity.launchImg(getActivity(), 0, false, picUris);
                }
            }
        }
    }

    private CropResultListener createCropTask(String roleId) {
        // Kept in a field so the listener stays referenced until the crop result arrives.
        cropTask = controller.createCropResultListener(getActivity(), roleId);
        return cropTask;
    }

    @Override
    public void onResultHandled(Bundle savedInstanceState, int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped without reaching the controller.
        if (resultCode == Activity.RESULT_OK) {
            controller.onCropImageResult(imageCropper, savedInstanceState, requestCode, resultCode, data);
        }
    }

    @Override
    public Bundle saveState() {
        // Returns an empty bundle while there is no view; the role id is stored as a string and
        // read back by restoreState.
        Bundle outState = new Bundle();
        if (getView() != null) {
            if (imageCropper != null) {
                outState.putString("KEY_CROP_IMAGE_RESULT_PATH", imageCropper.getFileName());
            }
            if (getRoleModel() != null) {
                outState.putString("mClickRoleId", getRoleModel().f_roleId + "");
            }
        }
        return outState;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // If the key was never saved, roleId is null and is still passed to createCropTask.
            String roleId = savedInstanceState.getString("mClickRoleId");
            CropResultListener task = createCropTask(roleId);
            if (imageCropper != null) {
                imageCropper.setCallback(task);
            }
        }
    }

    @Override
    public void onFragmentInit() {
        if (activity != null) {
            // Runs on the UI thread because it can be reached from moment callbacks. The list is
            // replaced only when the presenter has items, so an empty result keeps the current
            // list.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (presenter.getDisplayItems().size() > 0) {
                        List<Object> items = new ArrayList<>();
                        // For example, three display items on another user's page give the adapter
                        // four items, with the ListItem(12) entry first.
                        if (pageData.userId != pageData.myUserId || canShowPage()) {
                            items.add(new ListItem(12));
                        }
                        items.addAll(presenter.getDisplayItems());
                        listAdapter.setItems(items);
                    }
                }
            });
        }
    }

    @Override
    public void showLoadingFooter() {
        listView.showLoading();
    }

    @Override
    public void hideFooter() {
        listView.showEmpty();
    }

    @Override
    public void showLoadedAllFooter(boolean hideText) {
        listView.showLoadedAll(hideText);
    }

    @Override
    public void onReset() {
        if (listAdapter != null) {
            listAdapter.clearItems();
        }
    }

    @Override
    public int findPosition(int position) {
        // Returns the item's view type for the position, which createShareBitmap uses to filter
        // items.
        return listAdapter.getItemViewType(position);
    }

    @Override
    public Object getItem(int position) {
        return listAdapter.getItem(position);
    }

    private int getListVisibleHeight() {
        // Screen height minus the visible bottom of the top layout, minus the part covered by the
        // main tab bar. For example, 1920 minus 500 minus (1920 minus a tab top of 1770) gives
        // 1270.
        int screenHeight = PushManager.getInstance().getContext().getResources().getDisplayMetrics().heightPixels;
        Rect rect = new Rect();
        topLayout.getLocalVisibleRect(rect);
        int headerHeight = rect.bottom;
        int overlayHeight = 0;
        // The tab bar is subtracted only in the main tab of a MainActivity that returns a tab
        // group.
        if (pageData.mainTab) {
            if (isMainActivity(activity)) {
                MainActivity mainActivity = (MainActivity) activity;
                RadioGroup tabGroup = mainActivity.getTabGroup();
                if (tabGroup != null) {
                    Rect tabRect = new Rect();
                    tabGroup.getGlobalVisibleRect(tabRect);
                    overlayHeight = screenHeight - tabRect.top;
                }
            }
        }
        return screenHeight - headerHeight - overlayHeight;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moment_layout:
            case R.id.my_moment_layout: {
                // Only a TaggedText tag with textSize 1 opens the moment page.
                Object o = v.getTag();
                if (o != null && o instanceof TaggedText) {
                    TaggedText text = (TaggedText) o;
                    if (text.textSize == 1) {
                        openMomentPage();
                        // After opening, the user's own strip is hidden and the spinner stopped
                        // through setFlags(false, true), and the moment-enter event is posted.
                        if (pageData.userId == pageData.myUserId && momentView.isMine()) {
                            setFlags(false, true);
                        }
                        if (pageData.userId == pageData.myUserId) {
                            EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_HOMEPAGE_ENTER, pageData.userId);
                        }
                    } else {
                        getItem(text.textStyle);
                    }
                }
                break;
            }
            case R.id.role_manage_container:
                onLeavePage();
                break;
        }
    }

    private void openMomentPage() {
        // A non-negative sourceType in the host's intent opens the friend moment page with that
        // source, even on the user's own page; the default of -1 falls through to the own or
        // friend choice below.
        int sourceType = getActivity().getIntent().getIntExtra("sourceType", -1);
        if (sourceType >= 0) {
            long friendId = pageData.userId;
            MomentMainActivity.startFriendMoment(getActivity(), friendId, sourceType, pageData.scene);
        } else {
            if (pageData.userId == pageData.myUserId) {
                MomentMainActivity.startLobbyMoment(getActivity(), 0L, 5, pageData.scene);
            } else {
                long friendId = pageData.userId;
                MomentMainActivity.startFriendMoment(getActivity(), friendId, 2, pageData.scene);
            }
        }
        // Runs after the moment page is started, in every branch.
        momentView.onEnd();
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped and a toast shown, and this check runs before
        // the refreshable flag is read.
        if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
            refreshLayout.setRefreshing(false);
            showToast("网络不可用，请检查网络");
            return;
        }
        // A page that is not refreshable returns without touching the spinner.
        if (!pageData.refreshable) {
            return;
        }
        refreshLayout.setRefreshing(true);
        // onReady or onHide stops the spinner that was set just above.
        presenter.onPageReady();
        // The user's own page refreshes only when isInMainActivity() passes. Other users' pages
        // always refresh with false.
        if (pageData.userId == pageData.myUserId && isInMainActivity()) {
            controller.updateMomentState(true);
        } else if (pageData.userId != pageData.myUserId) {
            controller.updateMomentState(false);
        }
    }

    @Override
    public boolean interceptBackPress() {
        // Back closes an open role-manage overlay and consumes the press; otherwise the host
        // handles it.
        if (roleManageContainer != null && roleManageContainer.getVisibility() == View.VISIBLE) {
            roleManageContainer.setVisibility(View.GONE);
            headerView.onTabChanged(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void setEditMode(boolean isEdit) {
        // Pull-to-refresh is enabled exactly when isEdit is true.
        refreshLayout.setEnabled(isEdit);
    }

    @Override
    public void onShow() {
        // Scrolls the list back to its first item each time the page is shown.
        listView.setSelection(0);

    }

    @Override
    public void onHide() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean canEdit() {
        // Reports the refresh state, so it returns true only while a refresh runs.
        return refreshLayout.isRefreshing();
    }

    @Override
    public void onReady() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void setNote(String note) {
        if (listView == null) {
            return;
        }
        // An empty note means no screenshot path, so the list is drawn into a bitmap; otherwise
        // the path is shared directly.
        if (TextUtils.isEmpty(note)) {
            Bitmap bitmap = createShareBitmap();
            if (bitmap != null) {
                ImageShareActivity.launchWithBitmap(getActivity(), "我的战绩分享", bitmap);
            }
        } else {
            ImageShareActivity.launchWithPath(getActivity(), "我的战绩分享", note, true);
        }
    }

    private Bitmap createShareBitmap() {
        if (listView == null) {
            return null;
        }

        Bitmap share = null;
        ListAdapter adapter = this.listAdapter;
        // An adapter with no items shows a toast and returns null, so setNote launches nothing.
        if (adapter == null || adapter.getCount() == 0) {
            TGTToast.showToast("暂无分享内容！");
            return null;
        }

        int width = listView.getWidth();
        int height = 0;

        // The header view is the first piece; it is not measured here and uses the size it already
        // has on screen.
        List<View> itemViews = new ArrayList<>(adapter.getCount());
        itemViews.add(headerView);

        int rankingCount = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items of view type 8 are skipped, and of type 23 only the first ten are kept.
            int type = findPosition(i);
            // 只分享前10条数据
            if (type == 23) {
                rankingCount++;
                if (rankingCount > 10) {
                    continue;
                }
            }
            if (type == 8) {
                continue;
            }

            // Each item is inflated fresh with no recycled view, measured at exactly the list
            // width with unbounded height, and laid out at that size.
            View convertView = adapter.getView(i, null, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.UNSPECIFIED);
            convertView.layout(0, 0, width, convertView.getMeasuredHeight());
            itemViews.add(convertView);
        }
        for (View view : itemViews) {
            height += view.getMeasuredHeight();
        }

        // 128dp is added for the bottom tail; for example a header of 300, items of 200 and 400,
        // and a density of 3 give 300 plus 600 plus 384, so 1284 pixels.
        int minHeight = DisplayUtils.dipToPx(getContext(), 128);
        height += minHeight;

        // RGB_565 has no alpha, so the canvas is filled with white before drawing.
        share = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        if (share == null) {
            TGTToast.showToast("内存不够,生成分享图片错误！");
            return null;
        }
        Context context = getContext();
        LinearLayout tail = new LinearLayout(context);
        tail.setOrientation(LinearLayout.VERTICAL);
        tail.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width + View.MeasureSpec.EXACTLY,
                minHeight);
        SmobaShareBottomView smobaShareBottomView = new SmobaShareBottomView(context);
        tail.addView(smobaShareBottomView, params);
        // The tail is measured without limits and laid out at its own measured size.
        tail.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        tail.layout(0, 0, tail.getMeasuredWidth(), tail.getMeasuredHeight());
        Canvas canvas = new Canvas(share);
        canvas.drawColor(Color.WHITE);
        int statusBarHeight = (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.base_status_bar_height);
        // Shifting up by the status bar height moves the card background, which starts at 0, up by
        // that amount in the image.
        canvas.translate(0, -statusBarHeight);
        roleCardBackground.draw(canvas);
        // The translation before the loop is saved, so the loop's shifts are undone by restore
        // below.
        canvas.save();
        // Each view is drawn at the running offset, then the canvas moves down by its height; the
        // tail lands after the last item.
        for (View view : itemViews) {
            view.draw(canvas);
            canvas.translate(0, view.getMeasuredHeight());
        }
        tail.draw(canvas);
        canvas.restore();
        // After restore the canvas is back at the status-bar offset, so the header is drawn last
        // at the top of the image.
        headerView.draw(canvas);
        return share;
    }

    public void showShareDialog() {
        final FragmentActivity activity = getActivity();
        // Does nothing once the header layout is gone or the activity is finishing.
        if (headerLayout == null || ActivityHelper.isActivityFinished(activity)) {
            return;
        }
        // A dialog still waiting for a result is reused instead of being created again.
        if (shareConfirmDialog == null) {
            shareConfirmDialog = new SmobaBattleShareConfirmDialog(activity);
            shareConfirmDialog.setListener(new SmobaBattleShareConfirmDialog.ConfirmListener() {
                @Override
                public void onResult(boolean confirmed) {
                    if (confirmed) {
                        String note = shareHelper.getShareImagePath();
                        // On a missing screenshot path the method returns before the field is
                        // cleared, so the next call reuses this dialog.
                        if (TextUtils.isEmpty(note)) {
                            TGTToast.showToast("获取分享截图失败！");
                            return;
                        }
                        setNote(note);
                    }
                    // Cleared after a confirmed share or a cancel, so the next share builds a new
                    // dialog.
                    shareConfirmDialog = null;
                }
            });
        }
        shareConfirmDialog.show();
    }
}
