/*
 * Drives the slide-menu home screen for the currently selected game. It loads the game from
 * GameStorage, paints its background and title, and parses the game's config into function
 * buttons. It then shows either a main-role card for role games or a swipeable account pager for
 * account games. setCurrentGame is the hub: onContentRefresh, storage events and the refresh
 * button all lead to it or to showRoleFrame, which branches to showMainRole/showMainRoleData or
 * setupAccountPager. Network replies arrive through OnNetEndListener callbacks and storage events
 * through eventProc, so view changes are pushed back to the main thread. currentGame, accounts and
 * selectedAccountIndex are shared state read by the click handlers and nulled or reset on
 * teardown, and initViews must bind the views before any refresh runs.
 */
package com.tencent.gamehelper.ui.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.RoleCardManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.netscene.GameSubButtonsScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.RoleCardScene;
import com.tencent.gamehelper.netscene.RoleRefreshEvent;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.ChatRolesScene;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.account.AccountManageActivity;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.adapter.AccountAdapter;
import com.tencent.gamehelper.ui.adapter.HomeFunctionAdapter;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.RoleCardActivity;
import com.tencent.gamehelper.ui.scannercode.ScannerCodeActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as an EventListener for six storage events in onCreateView. The inherited tabIndex
 * picks which config tab is shown, and the inherited needsRefresh decides whether storage events
 * redraw the screen.
 */
public class SlideMenuContentFragment extends BaseContentFragment implements EventListener
{
    /**
     * Starts as an empty GameItem so handlers that read it before the first load have an object.
     * setCurrentGame replaces it with the stored game, and onDestroyView sets it to null, which
     * the posted runnables and network callbacks check for.
     */
    private GameItem currentGame = new GameItem();

    /**
     * Created in onCreateView and unbound in onDestroyView, so eventProc only runs while a view
     * exists.
     */
    private EventBinder eventRegistry;

    private ImageView backgroundImage;

    private ViewPager accountPager;

    private TextView titleView;

    private TextView pagerTip;

    private ListView roleListView;

    private View refreshView;

    private ProgressBar progressBar;

    // 当前选中的账号索引
    private int selectedAccountIndex = 0;

    /**
     * Backs the function-button list; setAccountList feeds it ButtonInfo items and onDestroy
     * clears it.
     */
    private HomeFunctionAdapter listAdapter;

    /**
     * Accounts for the current game from RoleManager, reloaded by showRoleFrame. The pager pages,
     * the scanner case and onPageSelected all index into it with the same positions.
     */
    protected List<Role> accounts;

    /**
     * Bound to the main looper so runnables posted from storage events or from the refresh worker
     * thread touch views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The same default drawable is used while loading, for an empty URI and on failure, so the
     * header always has a background image.
     */
    @SuppressWarnings("deprecation")
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.main_default_game_bg).showImageForEmptyUri(R.drawable.main_default_game_bg).showImageOnFail(R.drawable.main_default_game_bg).build();

    // 广播接收类
    private BroadcastReceiver roleReceiver = new BroadcastReceiver() {
        // Any broadcast matching the filter registered in onViewCreated just redraws the function
        // list from the adapter's current items.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Inflates with no parent, hence the lint suppression, and binds the role and game storage
     * events. Only role add/mod/del and game mod are acted on in eventProc. The stat event begun
     * here is ended in onDestroy.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.slide_menu_content, null);
        eventRegistry = new EventBinder();
        eventRegistry.bind(EventId.ON_STG_ROLE_ADD, this);
        eventRegistry.bind(EventId.ON_STG_ROLE_MOD, this);
        eventRegistry.bind(EventId.ON_STG_ROLE_DEL, this);
        eventRegistry.bind(EventId.ON_STG_GAME_ADD, this);
        eventRegistry.bind(EventId.ON_STG_GAME_DEL, this);
        eventRegistry.bind(EventId.ON_STG_GAME_MOD, this);
        GameStatReporter.beginEvent20900();
        return view;
    }

    /**
     * initViews runs here rather than in onCreateView because it looks views up through getView(),
     * which is only set once onCreateView has returned.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Paired with the unregister call in onDestroy.
        getActivity().registerReceiver(roleReceiver, new IntentFilter("UPDATE_GRIDVIEW_ACTION"));
    }

    /**
     * Binds views and click handlers, then calls onContentRefresh last. setCurrentGame clears
     * refreshView's animation and writes to titleView and backgroundImage, so all of them must be
     * assigned first.
     */
    protected void initViews()
    {
        titleView = (TextView) getView().findViewById(R.id.tgt_id_main_title);
        accountPager = (ViewPager) getView().findViewById(R.id.tgt_id_main_account_viewpager);
        pagerTip = (TextView) getView().findViewById(R.id.pager_tip);

        roleListView = (ListView) getView().findViewById(R.id.scrollView);
        listAdapter = new HomeFunctionAdapter(getActivity(), this);
        roleListView.setAdapter(listAdapter);
        backgroundImage = (ImageView) getView().findViewById(R.id.tgt_id_game_bg_image);

        View startCodeView = getView().findViewById(R.id.tgt_id_main_scanner_code_image);
        View accountManager = getView().findViewById(R.id.tgt_main_account_manager);
        // Page changes save the chosen account and update the "(n/m)" tip.
        accountPager.setOnPageChangeListener(pageChangeListener);

        progressBar = (ProgressBar) getView().findViewById(R.id.role_frame_progress);
        refreshView = getView().findViewById(R.id.refresh);

        getView().findViewById(R.id.tgt_id_main_small_avatar).setOnClickListener(clickListener);
        startCodeView.setOnClickListener(clickListener);
        accountManager.setOnClickListener(clickListener);
        getView().findViewById(R.id.add_main_role).setOnClickListener(clickListener);
        getView().findViewById(R.id.home_role_manager).setOnClickListener(clickListener);
        getView().findViewById(R.id.page_left_arrow).setOnClickListener(clickListener);
        getView().findViewById(R.id.page_right_arrow).setOnClickListener(clickListener);
        getView().findViewById(R.id.add_main_account).setOnClickListener(clickListener);
        refreshView.setOnClickListener(clickListener);
        onContentRefresh();
    }

    /**
     * Reloads the game whose id is stored under the selected-game key, with requery true so the
     * function buttons are also requested from the network.
     */
    @Override
    public void onContentRefresh()
    {
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        setCurrentGame(gameId, true);
    }

    /**
     * Despite the name, fills the function-button list. Null or empty data hides the list and
     * shows the content progress view instead, so a game with no buttons configured shows a
     * loading indicator rather than an empty list.
     */
    public void setAccountList(List<ButtonInfo> data)
    {
        if (data != null && data.size() > 0) {
            getView().findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.content_progress).setVisibility(View.GONE);
            listAdapter.setItems(data);
        } else {
            getView().findViewById(R.id.scrollView).setVisibility(View.GONE);
            getView().findViewById(R.id.content_progress).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Casts without a check; a null activity yields null, which setCurrentGame checks before use.
     */
    private MainActivity getMainActivity()
    {
        return (MainActivity) getActivity();
    }

    /**
     * Nulls backgroundImage, accountPager and currentGame so late callbacks see null and skip
     * work. Unbinding the events here stops eventProc from reaching the released views.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onDestroyView()
    {
        // Clearing the background resource and the pager adapter drops the image and the account
        // page views along with the fragment's view.
        backgroundImage.setBackgroundResource(0);
        backgroundImage = null;
        accountPager.setAdapter(null);
        accountPager = null;
        currentGame = null;
        eventRegistry.unbindAll();
        refreshView.clearAnimation();
        super.onDestroyView();
    }

    /**
     * A failed unregister is printed and ignored, so the stat event still ends and the adapter
     * still drops its items.
     */
    @Override
    public void onDestroy()
    {
        try {
            getActivity().unregisterReceiver(roleReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameStatReporter.endEvent20900();
        listAdapter.setItems(null);
        super.onDestroy();
    }

    /**
     * Storage events may arrive off the main thread, so each handled case re-posts its work to the
     * UI thread. Nothing is done while needsRefresh is false, and game add/delete fall through to
     * default untouched.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void eventProc(EventId id, final Object data)
    {
        switch (id) {
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL: {
                if (needsRefresh) {
                    // Redraws the role frame from stored data only (needQuery false). currentGame
                    // is checked inside the runnable because the view may be destroyed before it
                    // runs.
                    handler.post(new Runnable() {

                        @Override
                        public void run()
                        {
                            if (currentGame != null) {
                                showRoleFrame(currentGame.f_gameId, false);
                            }
                        }

                    });
                }
                break;
            }
            case ON_STG_GAME_MOD: {
                if (needsRefresh && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run()
                        {
                            try {
                                // data is expected to be the list of modified games; a wrong type
                                // or a null field throws inside the try and is only printed.
                                for (GameItem game : (List<GameItem>) data) {
                                    if (currentGame != null) {
                                        // Only a change to the current game's config string causes
                                        // a redraw. requery is false, so the new config is
                                        // reparsed without sending another buttons request.
                                        if (game.f_gameId == currentGame.f_gameId && !game.f_gameConfig.equals(currentGame.f_gameConfig)) {
                                            LogUtil.d("", "ON_STG_GAME_MOD");
                                            setCurrentGame(currentGame.f_gameId, false);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * If the id is not in GameStorage, only the refresh spin is stopped. Otherwise it optionally
     * requests fresh buttons, stores the game as currentGame, shows its background and title, and
     * builds the button list from the config for the inherited tabIndex. It then redraws the role
     * frame with a network query.
     */
    private void setCurrentGame(int gameId, boolean requery)
    {
        LogUtil.d("", "SlideMenuContentFragment setCurrentGame gameId = " + gameId);
        refreshView.clearAnimation();
        GameItem game = GameStorage.getInstance().getItemByGameId(gameId);
        if (game != null) {
            if (requery) {
                // No listener is set on this request; the method goes on immediately with the
                // config already in storage.
                GameSubButtonsScene scene = new GameSubButtonsScene(gameId, tabIndex);
                SceneCenter.getInstance().send(scene);
            }

            currentGame = game;
            // Loads the background URL asynchronously into the header image with the
            // default-drawable options above.
            ImageLoader.getInstance().displayImage(currentGame.f_background, backgroundImage, displayOptions);
            String gameStr = currentGame.f_gameConfig;
            LogUtil.d("", "gameStr==" + gameStr);
            JSONObject mapObj;
            try {
                mapObj = new JSONObject(gameStr);
                // The config is a JSON object keyed by the tab index as text. With tabIndex 2, the
                // value under "2" is taken, or "" if it is absent. If the config does not parse as
                // an object, gameStr keeps the whole raw text and the next step tries it as an
                // array.
                gameStr = mapObj.optString(((Integer) tabIndex).toString(), "");
            } catch (Exception e) {
                // 解析失败
            }

            if (TextUtils.isEmpty(gameStr)) {
                setAccountList(new ArrayList<ButtonInfo>());
            } else {
                try {
                    List<ButtonInfo> accountList = new ArrayList<>();
                    // Each array element is read as a string and wrapped in a ButtonInfo. Any
                    // parse error falls back to an empty list, which setAccountList shows as the
                    // progress view.
                    JSONArray itemArray = new JSONArray(gameStr);
                    for (int i = 0; i < itemArray.length(); i++) {
                        accountList.add(new ButtonInfo(itemArray.getString(i)));
                    }
                    setAccountList(accountList);
                } catch (Exception e) {
                    e.printStackTrace();
                    setAccountList(new ArrayList<ButtonInfo>());
                }
            }
            titleView.setText(currentGame.f_gameName);
            // needQuery true here makes showMainRole request a fresh role card even when one is
            // cached.
            showRoleFrame(currentGame.f_gameId, true);

            if (getMainActivity() != null) {
                // Hides the soft keyboard each time a game is shown.
                ViewUtils.toggleKeyboard(getMainActivity(), false);
            }
        }
    }

    /**
     * Shared by the header controls, the arrows, the add buttons and, once a role card is bound,
     * the role frame. Cases read currentGame and accountPager, which are only set while the view
     * exists.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v)
        {
            switch (v.getId()) {
                case R.id.tgt_id_main_small_avatar: {
                    getMainActivity().toggleDrawer();
                    GameStatReporter.reportEvent20903();
                    break;
                }
                case R.id.refresh: {
                    // One full turn around the icon's centre per second, repeated until cleared;
                    // the stop time below is aligned to this period.
                    RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    animation.setRepeatCount(Animation.INFINITE);// 设置一次播放还是重复播放
                    animation.setDuration(1000L);
                    animation.setInterpolator(new LinearInterpolator());
                    v.startAnimation(animation);
                    final long start = System.currentTimeMillis();
                    // The blocking work goes to a low-priority worker so that latch.await below
                    // does not stall the UI thread.
                    ThreadManager.getInstance().postLowPriority(new Runnable() {

                        @Override
                        public void run()
                        {
                            // Runs on a background thread from ThreadManager, so currentGame is
                            // read once here and may already be null after onDestroyView.
                            final GameItem game = currentGame;
                            if (game == null) {
                                v.clearAnimation();
                                return;
                            } else {
                                // Three slots: the buttons request, then the chat-roles or
                                // role-refresh request, then the main-role card request. A branch
                                // that sends nothing counts down at once, so the latch opens only
                                // after exactly three countdowns.
                                final CountDownLatch latch = new CountDownLatch(3);
                                GameSubButtonsScene scene = new GameSubButtonsScene(game.f_gameId, tabIndex);
                                scene.setListener(new OnNetEndListener() {

                                    @Override
                                    public void onNetEnd(int errorCode, int responseCode, String errorMessage, JSONObject jsonResponse, Object data)
                                    {
                                        latch.countDown();
                                    }
                                });
                                SceneCenter.getInstance().send(scene);

                                // Chat games refresh chat roles; otherwise role games send a role
                                // refresh; games with neither flag skip the second request.
                                if (game.f_chat) {
                                    ChatRolesScene chatScene = new ChatRolesScene(game.f_gameId, false, false);
                                    chatScene.setListener(new OnNetEndListener() {

                                        @Override
                                        public void onNetEnd(int errorCode, int responseCode, String errorMessage, JSONObject jsonResponse, Object data)
                                        {
                                            latch.countDown();
                                        }
                                    });
                                    SceneCenter.getInstance().send(chatScene);

                                } else if (game.f_role) {
                                    RoleRefreshEvent event = new RoleRefreshEvent(game.f_gameId, game.f_gameName);
                                    event.setListener(new OnNetEndListener() {

                                        @Override
                                        public void onNetEnd(int errorCode, int responseCode, String errorMessage, JSONObject jsonResponse, Object data)
                                        {
                                            latch.countDown();
                                        }
                                    });
                                    SceneCenter.getInstance().send(event);
                                } else {
                                    latch.countDown();
                                }

                                Role mainRole = null;
                                List<Role> roleList = RoleManager.getInstance().getRolesByGameId(game.f_gameId);
                                if (roleList != null) {
                                    // There is no break, so the last role flagged as main wins if
                                    // several are flagged.
                                    for (Role role : roleList) {
                                        if (role.f_isMainRole) {
                                            mainRole = role;
                                        }
                                    }
                                }

                                if (mainRole == null) {
                                    latch.countDown();
                                } else {
                                    // The game id stored as user data lets the callback drop a
                                    // reply for a game the user has since switched away from.
                                    RoleCardScene roleCardScene = new RoleCardScene(mainRole.f_gameId, mainRole.f_roleId, 3);
                                    roleCardScene.setUserData(Integer.valueOf(mainRole.f_gameId));
                                    roleCardScene.setListener(new OnNetEndListener() {

                                        @Override
                                        public void onNetEnd(int errorCode, int responseCode, String errorMessage, JSONObject jsonResponse, Object data)
                                        {
                                            // Counts down before checking the result, so a failed
                                            // card request still releases the latch.
                                            latch.countDown();
                                            if (errorCode == 0 && responseCode == 0 && jsonResponse != null) {
                                                if (data != null && data instanceof Integer && currentGame != null && ((Integer) data).intValue() == currentGame.f_gameId) {
                                                    showMainRoleData(jsonResponse.toString());
                                                }
                                            }
                                        }
                                    });
                                    SceneCenter.getInstance().send(roleCardScene);
                                }
                                try {
                                    // No timeout: the spinner keeps turning until all three
                                    // requests have reported back.
                                    latch.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The delay ends the spin on a whole-second boundary, so the icon
                                // stops at its starting angle. For example, after 2300 ms elapsed
                                // the delay is 1000 - 300 = 700 ms, stopping at 3000 ms. At
                                // exactly 2000 ms it waits a full 1000 ms.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run()
                                    {
                                        refreshView.clearAnimation();
                                    }
                                }, 1000L - (System.currentTimeMillis() - start) % 1000L);

                            }
                        }
                    });

                    break;
                }
                case R.id.tgt_id_main_scanner_code_image: {
                    // Only game type 0 supports scan login; any other type just shows a toast.
                    if (currentGame.f_gameType != 0) {
                        showToast("只有PC游戏才支持扫码登录");
                    } else {
                        if (accounts != null && accounts.size() > 0) {
                            Intent intent = new Intent(getActivity(), ScannerCodeActivity.class);
                            // selectedAccountIndex follows the pager page, so the account on the
                            // visible page is passed along with the game id.
                            intent.putExtra("account", accounts.get(selectedAccountIndex).f_uin);
                            intent.putExtra("game_ID", currentGame.f_gameId);
                            GameStatReporter.reportEvent20901();
                            startActivity(intent);
                        } else {
                            final CustomDialogFragment fragment = new CustomDialogFragment();
                            fragment.setTitle("绑定账号提示");
                            fragment.setFunctionTip("扫码登录功能需要先绑定QQ账号");
                            fragment.setRightText("绑定QQ账号");
                            fragment.setLeftText("看看其他的");
                            fragment.setRightTextColor(R.color.r_btn_orange_orange);
                            fragment.setRightClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v)
                                {
                                    if (getView() != null) {
                                        // Simulates a tap on the role manager button, which routes
                                        // through the account-manager case below.
                                        getView().findViewById(R.id.home_role_manager).performClick();
                                    }
                                    fragment.dismiss();
                                }
                            });
                            fragment.show(getFragmentManager(), "tgt_id_main_scanner_code_image");
                        }
                    }
                    break;
                }
                case R.id.add_main_role:
                case R.id.tgt_main_account_manager:
                case R.id.home_role_manager:
                case R.id.add_main_account: {
                    GameStatReporter.reportEvent20902();
                    // Role games and type-1 games open the second account screen with no extras;
                    // all other games open the first one with the game id.
                    if (currentGame.f_role || currentGame.f_gameType == 1) {
                        Intent intent = new Intent(getActivity(), AccountManageActivity2.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                        intent.putExtra("game_ID", currentGame.f_gameId);
                        startActivity(intent);
                    }

                    break;
                }
                case R.id.page_left_arrow: {
                    // Steps back only while above the first page; onPageSelected then saves the
                    // account and updates the tip.
                    int index = accountPager.getCurrentItem();
                    if (index > 0) {
                        accountPager.setCurrentItem(index - 1);
                    }

                    break;
                }
                case R.id.page_right_arrow: {
                    // Steps forward only while below count - 1, so with a single account the right
                    // arrow does nothing.
                    int count = accountPager.getAdapter().getCount();
                    int index = accountPager.getCurrentItem();
                    if (index < count - 1) {
                        accountPager.setCurrentItem(index + 1);
                    }

                    break;
                }
                // Only reachable after showMainRoleData attaches this listener to the role frame,
                // which it does only when card data was bound.
                case R.id.role_frame_content: {
                    if (getActivity() != null && currentGame != null) {
                        Intent intent = new Intent(getActivity(), RoleCardActivity.class);
                        getActivity().startActivity(intent);
                    }

                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Returns early when the game is unknown or the view is gone. It reloads the game's accounts
     * and resets the selection to 0 before branching. Role games get the main-role card. Account
     * games get the pager, with the add-account button shown when there are no accounts and the
     * pager shown otherwise.
     */
    public void showRoleFrame(int gameId, boolean needQuery)
    {
        LogUtil.d("test", "@@@@@@@@@@@@@@@@showRoleFrame");
        GameItem game = GameStorage.getInstance().getItemByGameId(gameId);
        if (game != null) {
            // 角色框
            if (getView() == null) {
                return;
            }
            accounts = RoleManager.getInstance().getAccountsByGameId(gameId);
            selectedAccountIndex = 0;
            // 角色游戏
            if (game.f_role) {
                getView().findViewById(R.id.role_frame).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.norole_frame).setVisibility(View.GONE);

                Role mainRole = null;
                List<Role> roleList = RoleManager.getInstance().getRolesByGameId(gameId);
                if (roleList != null) {
                    for (Role role : roleList) {
                        if (role.f_isMainRole) {
                            mainRole = role;
                        }
                    }
                }
                // Passing null when no role is flagged makes showMainRole choose between a spinner
                // and the add-role button.
                showMainRole(mainRole, needQuery);
            }
            // 账号游戏
            else {
                getView().findViewById(R.id.role_frame).setVisibility(View.GONE);
                getView().findViewById(R.id.norole_frame).setVisibility(View.VISIBLE);
                setupAccountPager(gameId);
                if (accounts == null || accounts.size() <= 0) {
                    getView().findViewById(R.id.add_main_account).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.account_pager).setVisibility(View.INVISIBLE);
                } else {
                    getView().findViewById(R.id.add_main_account).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.account_pager).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Clears the role frame's click listener first, so a stale card can't be opened while new data
     * loads.
     */
    private void showMainRole(Role mainRole, final boolean needQuery)
    {
        if (currentGame != null) {
            getView().findViewById(R.id.role_frame_content).setOnClickListener(null);
            if (mainRole == null) {
                // This per-game preference tells whether roles were ever fetched. False keeps the
                // spinner up while waiting; true means the fetch ran and found no main role, so
                // the add button is shown.
                boolean hasQuery = GlobalPreferences.getInstance().getBoolean("GAME_HAS_GET_ROLE_" + currentGame.f_gameId);
                if (!hasQuery) {
                    getView().findViewById(R.id.role_frame_content).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.add_main_role).setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.role_frame_content).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.add_main_role).setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }

            } else {
                getView().findViewById(R.id.role_frame_content).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.role_frame_content).setOnClickListener(null);
                getView().findViewById(R.id.add_main_role).setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Cached card data is shown at once. With no cache, an empty string keeps the
                // spinner visible until the request below answers.
                final RoleCard card = RoleCardManager.getInstance().getRoleCardByRoleId(mainRole.f_roleId, mainRole.f_gameId);
                if (card != null) {
                    showMainRoleData(card.f_jsonData);
                } else {
                    showMainRoleData("");
                }
                // Queries when asked to or when nothing is cached; the redraws from eventProc pass
                // false and so rely on the cache.
                if (needQuery || card == null) {
                    LogUtil.d("test", "HomeRoleScene");
                    RoleCardScene scene = new RoleCardScene(mainRole.f_gameId, mainRole.f_roleId, 3);
                    scene.setUserData(Integer.valueOf(mainRole.f_gameId));
                    scene.setListener(new OnNetEndListener() {

                        @Override
                        public void onNetEnd(int errorCode, int responseCode, String errorMessage, JSONObject jsonResponse, Object data)
                        {
                            if (errorCode == 0 && responseCode == 0 && jsonResponse != null) {
                                if (data != null && data instanceof Integer && currentGame != null && ((Integer) data).intValue() == currentGame.f_gameId) {
                                    showMainRoleData(jsonResponse.toString());
                                }
                            } else if (card == null) {
                                showMainRoleData("");
                            }
                        }
                    });
                    SceneCenter.getInstance().send(scene);

                }
            }
        }
    }

    /**
     * Called from both the UI thread and network callbacks, so all view work is posted to the UI
     * thread, and getView() is checked there because the view may be gone by then. An empty string
     * means no data yet and shows the spinner. Otherwise a fresh card view for the current game
     * replaces any previous one and the frame becomes clickable.
     */
    private void showMainRoleData(final String roleJson)
    {
        LogUtil.d("", ">>>>>>>>>>>>>>>>>>>>>showMainRoleData");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run()
                {
                    if (getView() != null) {
                        getView().findViewById(R.id.add_main_role).setVisibility(View.INVISIBLE);
                        if (TextUtils.isEmpty(roleJson)) {
                            getView().findViewById(R.id.role_frame_content).setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            getView().findViewById(R.id.role_frame_content).setOnClickListener(clickListener);
                            getView().findViewById(R.id.role_frame_content).setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            ViewGroup frame = (ViewGroup) getView().findViewById(R.id.role_frame_content);
                            // Built from currentGame as it is when the runnable runs, not when it
                            // was posted.
                            BaseRoleCardView roleCard = BaseRoleCardView.createCard(currentGame.f_gameId, 0, getActivity());
                            roleCard.bindRole(roleJson, currentGame.f_gameId, 1, 0);
                            if (frame.getChildCount() > 0) {
                                frame.removeAllViews();
                            }
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER;
                            params.leftMargin = DisplayUtils.dipToPx(getActivity(), 15);
                            roleCard.setLayoutParams(params);
                            frame.addView(roleCard);
                        }
                    }
                }
            });
        }
    }

    /**
     * Gives the pager a new adapter over accounts and restores the page saved for this game. If
     * the saved id is empty or not found, selectedAccountIndex stays at 0 from showRoleFrame. When
     * accountPager is null, only the tip update runs, and its exception is caught.
     */
    private void setupAccountPager(int gameId)
    {
        AccountAdapter adapter = new AccountAdapter(getActivity(), accounts);
        if (accountPager != null) {
            accountPager.setAdapter(adapter);
            if (accounts.size() > 0) {
                // 设置上次选中的
                String lastAccount = UserConfigManager.getInstance().getString("key_current_selected_account_" + currentGame.f_gameId);
                if (!TextUtils.isEmpty(lastAccount)) {
                    for (int i = 0; i < accounts.size(); i++) {
                        if (TextUtils.equals(accounts.get(i).f_uin, lastAccount)) {
                            // Setting the index before setCurrentItem means the resulting
                            // onPageSelected sees an unchanged position and does not rewrite the
                            // saved account.
                            selectedAccountIndex = i;
                            break;
                        }
                    }
                    if (selectedAccountIndex < accounts.size()) {
                        accountPager.setCurrentItem(selectedAccountIndex);
                    }
                }
            }
        }
        updatePageIndicator();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        // Saves the selected account only when the page actually changes. For example, swiping
        // from page 0 to 1 stores accounts[1].f_uin under the selected-account key for the current
        // game id.
        @Override
        public void onPageSelected(int position)
        {
            if (currentGame != null && selectedAccountIndex != position) {
                UserConfigManager.getInstance().putString("key_current_selected_account_" + currentGame.f_gameId, accounts.get(position).f_uin);
                System.out.println("保存了：" + position);
            }
            selectedAccountIndex = position;
            updatePageIndicator();
        }
    };

    /**
     * Shows the 1-based page over the page count; current item 0 of 3 gives "(1/3)". A null
     * adapter or pager throws inside the try and leaves the old text.
     */
    private void updatePageIndicator()
    {
        try {
            int count = accountPager.getAdapter().getCount();
            int index = accountPager.getCurrentItem();
            String text = "(" + (index + 1) + "/" + count + ")";
            pagerTip.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
