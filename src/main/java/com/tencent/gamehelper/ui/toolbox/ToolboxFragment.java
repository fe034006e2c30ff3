/*
 * Shows a per-game toolbox tab: a list of function buttons parsed from the stored game config for
 * the current tab, a header with the user icon, a scanner button and a main-role card, and a
 * background image in the host activity's drawer. onContentRefresh reads the selected game id and
 * its menu item, sets header visibility, then calls loadGameConfig to fill the adapter and
 * showRoleFrame to draw the role card from storage, optionally asking the server. Storage events
 * bound through EventBinder re-run these steps on the UI thread. ON_TOOLBOX_CHANGE_SIZE events
 * fill gameHeaderCache, and the list is resized only once a size entry exists for every button
 * style in gameIds. Listeners and the broadcast receiver are registered during view creation and
 * released in onDestroyView.
 */
package com.tencent.gamehelper.ui.toolbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.RoleCardManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.netscene.GameSubButtonsScene;
import com.tencent.gamehelper.netscene.RoleCardScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.account.AccountManageActivity;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.adapter.HomeFunctionAdapter;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.RoleCardActivity;
import com.tencent.gamehelper.ui.scannercode.ScannerCodeActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolboxFragment extends BaseContentFragment implements EventListener
{
    private ToolboxListView toolboxList;
    private PageStateController tipsHelper;
    /**
     * Starts as an empty GameItem so click handlers that read its fields before loadGameConfig
     * runs do not hit null; it is replaced only when storage holds the selected game.
     */
    private GameItem currentGame = new GameItem();
    /**
     * Maps a button style to the size list reported by ON_TOOLBOX_CHANGE_SIZE; updateGameList
     * prunes it to the styles in gameIds.
     */
    private Map<Integer, List> gameHeaderCache = new HashMap<Integer, List>();
    /**
     * Set back to true by every loadGameConfig call; other code reads and clears it through
     * setNeedReload and isNeedReload.
     */
    private boolean needReload = true;
    /**
     * Style values of the current buttons, rebuilt by each loadGameConfig; being a set, two
     * buttons with the same style count once toward the size entries needed before a resize.
     */
    private Set<Integer> gameIds = new HashSet<Integer>();
    /**
     * Accounts for the selected game, reloaded in onContentRefresh and showRoleFrame; the scanner
     * click needs at least one.
     */
    private List<Role> roles;
    private HomeFunctionAdapter adapter;
    /**
     * Taken from the menu item's "hasRole" param, default 1, and checked together with the game's
     * f_role before the role card is drawn.
     */
    private boolean hasRoleSection;
    private EventBinder eventRegistry;
    /**
     * The same placeholder drawable is used for an empty URL, a failed load and while loading, so
     * the drawer never shows a blank background.
     */
    private DisplayImageOptions backgroundOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageForEmptyUri(R.drawable.toolbox_bg)
            .showImageOnFail(R.drawable.toolbox_bg)
            .showImageOnLoading(R.drawable.toolbox_bg).build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.toolbox_layout, container, false);
        initViews(view);
        // All eight events route to eventProc; they are unbound first thing in onDestroyView so no
        // handler runs against a torn-down view.
        eventRegistry = new EventBinder();
        eventRegistry.bind(EventId.ON_TOOLBOX_CHANGE_SIZE, this);
        eventRegistry.bind(EventId.ON_STG_GAME_ADD, this);
        eventRegistry.bind(EventId.ON_STG_GAME_DEL, this);
        eventRegistry.bind(EventId.ON_STG_GAME_MOD, this);
        eventRegistry.bind(EventId.ON_STG_ROLE_ADD, this);
        eventRegistry.bind(EventId.ON_STG_ROLE_MOD, this);
        eventRegistry.bind(EventId.ON_STG_ROLE_DEL, this);
        eventRegistry.bind(EventId.ON_STG_APPCONTACT_MOD, this);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super .onViewCreated(view, savedInstanceState);
        // Makes the drawer container visible and adds the toolbox background layout once before
        // the first refresh draws into it.
        addBackgroundView();
        onContentRefresh();
        // Must be paired with the unregisterReceiver call in onDestroyView, or the activity keeps
        // a receiver pointing at this fragment's adapter.
        getActivity().registerReceiver(updateReceiver, new IntentFilter("UPDATE_GRIDVIEW_ACTION"));
    }
    public void initViews(View view) {
        View toolboxContainer = view.findViewById(R.id.tgt_id_toolbox);
        // The controller gets the tips container and the toolbox container; here it is used only
        // to show the load-error state.
        tipsHelper = new PageStateController(getActivity().getApplicationContext(), (LinearLayout) view.findViewById(R.id.toolbox_tips_view), toolboxContainer);
        toolboxList = (ToolboxListView) view.findViewById(R.id.scrollView);
        adapter = new HomeFunctionAdapter(getActivity(), this);
        toolboxList.setAdapter(adapter);
        view.findViewById(R.id.back).setVisibility(View.GONE);
        view.findViewById(R.id.nav_split).setVisibility(View.GONE);
        CircleImageView userIcon = (CircleImageView) view.findViewById(R.id.tb_user_icon);
        // Filled once with the current user's contact; ON_STG_APPCONTACT_MOD redraws it when that
        // contact changes.
        BaseActivity.initUserIcon(userIcon, AppContactManager.getInstance().getMySelfContact());
        userIcon.setOnClickListener(clickListener);
        userIcon.setVisibility(View.VISIBLE);
        view.findViewById(R.id.tgt_id_toolbox_scanner).setOnClickListener(clickListener);
        view.findViewById(R.id.tgt_toolbox_tv_no_role).setOnClickListener(clickListener);
    }
    @Override
    public void onContentRefresh() {
        // Each refresh restarts the list at full width with wrap-content height before new items
        // and sizes arrive.
        toolboxList.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        toolboxList.requestLayout();
        // tabIndex, inherited from the base fragment, picks which menu item and which config key
        // belong to this tab.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        roles = RoleManager.getInstance().getAccountsByGameId(gameId);
        ButtonInfo mainFootButton = GameMenuManager.getInstance().getMenuItem(gameId, tabIndex);
        if (mainFootButton != null) {
            // optInt defaults to 1, so a menu item without the key keeps the role section.
            hasRoleSection = mainFootButton.param.optInt("hasRole", 1) == 1;
            showBackgroundImage(mainFootButton.backgroundIcon);
            updateHeaderVisibility(mainFootButton);
            // Passing true sends GameSubButtonsScene and RoleCardScene requests in addition to
            // showing what storage holds now.
            loadGameConfig(gameId, true);
            showRoleFrame(gameId, true);
        } else {
            tipsHelper.showLoadError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

    }

    @Override
    protected void onVisibleShow() {
        // Every time the tab becomes visible the role card is redrawn and a fresh role card
        // request is sent.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        showRoleFrame(gameId, true);
    }

    private void showBackgroundImage(String url) {
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.drawer_background_image);
        // The image view lives in the activity layout, so it may be absent; then nothing is
        // loaded.
        if (imageView != null) ImageLoader.getInstance().displayImage(url, imageView, backgroundOptions);
    }
    private void updateHeaderVisibility(ButtonInfo gameInfo) {
        // Both flags default to 1. The divider shows only when both are 1; INVISIBLE keeps layout
        // space. Example: hasScan 0, hasRole 1 gives divider hidden, scanner hidden, role frame
        // shown.
        int hasScan = gameInfo.param.optInt("hasScan", 1);
        int hasRole = gameInfo.param.optInt("hasRole", 1);
        View scanner = getView().findViewById(R.id.tgt_id_toolbox_scanner);
        View roleFrame = getView().findViewById(R.id.tgt_toolbox_rolecard_view);
        View divider = getView().findViewById(R.id.tgt_id_toolbox_header_divider);
        if (hasScan == 1 && hasRole == 1) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.INVISIBLE);
        }
        if (hasScan == 0) {
            scanner.setVisibility(View.INVISIBLE);
        } else {
            scanner.setVisibility(View.VISIBLE);
        }
        if (hasRole == 0) {
            roleFrame.setVisibility(View.INVISIBLE);
        } else {
            roleFrame.setVisibility(View.VISIBLE);
        }
    }
    private void loadGameConfig(int gameId, boolean fetchFromServer) {
        // These resets happen before the storage lookup, so an unknown game leaves gameIds empty
        // while the list keeps its old items.
        needReload = true;
        gameIds = new HashSet<Integer> ();
        GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
        if (gameItem == null) return;

        if (fetchFromServer) {
            // The request goes out first, and the parsing below shows the stored config straight
            // away.
            GameSubButtonsScene scene = new GameSubButtonsScene(gameId, tabIndex);
            SceneCenter.getInstance().send(scene);
        }
        currentGame = gameItem;
        // f_gameConfig is expected to be a JSON object keyed by tab index; with tabIndex 2 the
        // value under "2" becomes the button array string. If parsing throws (for example on
        // null), the string keeps the whole config value, and a null config then takes the
        // empty-list path.
        String gameSubButtonsStr = currentGame.f_gameConfig;
        try {
            JSONObject json = new JSONObject(gameSubButtonsStr);
            // A missing key yields "", which clears the list below.
            gameSubButtonsStr = json.optString(Integer.valueOf(tabIndex).toString(), "");
        } catch (Exception e) {
            /* ignore */
        }
        // An empty list hides the list and header and shows the progress view.
        if (TextUtils.isEmpty(gameSubButtonsStr)) {
            updateGameList(new ArrayList<ButtonInfo> ());
        } else {
            try {
                List<ButtonInfo> gameItems = new ArrayList<ButtonInfo> ();
                JSONArray array = new JSONArray(gameSubButtonsStr);
                for (int i = 0; i < array.length(); i++) {
                    String menuItem = array.getString(i);
                    ButtonInfo gameInfo = new ButtonInfo(menuItem);
                    // When there is no server fetch (a local config change), the first button that
                    // has a background icon overrides the tab background. When there is a server
                    // fetch, onContentRefresh has already set the background from the menu item.
                    if (!fetchFromServer && i == 0 && !TextUtils.isEmpty(gameInfo.backgroundIcon)) {
                        showBackgroundImage(gameInfo.backgroundIcon);
                    }
                    gameItems.add(gameInfo);
                    // Every parsed button adds its style, which defines how many size entries
                    // updateGameList and eventProc wait for.
                    gameIds.add(gameInfo.style);
                }
                updateGameList(gameItems);
            } catch (Exception e) {
                // A parse error leaves the adapter unchanged, with gameIds holding the styles read
                // so far.
                e.printStackTrace();
            }
        }
    }

    public void updateGameList(List<ButtonInfo> gameList) {
        // Keeps only cached sizes whose style is still shown. Example: cache keys {1, 2, 5} and
        // gameIds {1, 2, 3} leave {1, 2}; 2 is not 3, so resizing waits for a style 3 size event.
        Map<Integer, List> tempCache = gameHeaderCache;
        gameHeaderCache = new HashMap<Integer, List>();
        for (Map.Entry<Integer, List> entry : tempCache.entrySet()) {
            Integer key = entry.getKey();
            List value = entry.getValue();
            if (gameIds.contains(key)) {
                gameHeaderCache.put(key, value);
            }
        }
        if (gameList != null && gameList.size() > 0) {
            // INVISIBLE rather than GONE, so the list stays laid out while the adapter takes the
            // new items.
            toolboxList.setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.content_progress).setVisibility(View.GONE);
            // the header the empty list hid comes back with the functions
            getView().findViewById(R.id.tgt_id_toolbox_header).setVisibility(View.VISIBLE);
            adapter.setItems(gameList);
            // updateItemSizes runs only when every style has a size entry.
            if (gameHeaderCache.size() == gameIds.size()) {
                toolboxList.updateItemSizes(getView(), gameHeaderCache);
            }
        } else {
            toolboxList.setVisibility(View.GONE);
            getView().findViewById(R.id.content_progress).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tgt_id_toolbox_header).setVisibility(View.GONE);
        }
    }
    protected void addBackgroundView() {
        // A detached fragment has no activity whose drawer could be changed.
        if (getActivity() == null) return;
        ViewGroup background = (ViewGroup) getActivity().findViewById(R.id.drawer_background);
        background.setVisibility(View.VISIBLE);
        // Looking the child up by id keeps repeated calls from adding a second copy.
        if (background.findViewById(R.id.tgt_id_toolbox_scroll_view) == null) {
            View backgroundView = View.inflate(getActivity(), R.layout.toolbox_background, null);
            background.addView(backgroundView);
        }
    }
    protected void removeBackgroundView() {
        if (getActivity() == null) return;
        ViewGroup background = (ViewGroup) getActivity().findViewById(R.id.drawer_background);
        View view = background.findViewById(R.id.tgt_id_toolbox_scroll_view);
        if (view != null) background.removeView(view);
        // The drawer container is hidden even if no toolbox view was found.
        background.setVisibility(View.GONE);
    }

    @Override
    protected void onLazyInit() {
        // The lazy-init hook takes the toolbox background out of the shared drawer container.
        removeBackgroundView();
    }

    public Drawable getItemBackground() {
        FragmentActivity activity = getActivity();
        // -1 means no themed resource; it stays -1 without an activity and then falls back to the
        // default border drawable.
        int styleId = -1;
        if (activity != null) {
            styleId = SkinThemeManager.getInstance().getResId(147, activity);
        }
        if (styleId == -1)
            styleId = R.drawable.toolbox_item_border;
        return ContextCompat.getDrawable(getActivity(), styleId);
    }
    @Override
    public void onDestroyView() {
        eventRegistry.unbindAll();
        // After unbinding events, the list is deactivated and adapter auto-scrolling stopped
        // before the view goes away.
        toolboxList.setActive(false);
        adapter.setAutoScrolling(false);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the failure is caught and only logged.
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Redraws the current adapter items without reloading config or storage.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void eventProc(EventId eventId, Object data) {
        // View changes in these cases are posted with runOnUiThread, and each posted task rechecks
        // that the view still exists.
        switch (eventId) {
            case ON_TOOLBOX_CHANGE_SIZE: {
                // data is a style-to-size map merged into the cache; tempCache is a copy from
                // before the merge. Example: cache {1: a}, data {1: a} stays equal, so no
                // relayout; data {2: b} with gameIds {1, 2} makes sizes 2 and 2 and a changed map,
                // so the list is resized.
                final HashMap<Integer, List> cache = (HashMap<Integer, List>) data;
                Map tempCache = new HashMap();
                tempCache.putAll(gameHeaderCache);
                gameHeaderCache.putAll(cache);
                // Both nested conditions must hold: the fragment is attached with a view, and the
                // cache is complete and changed.
                if (getActivity() != null && getView() != null && toolboxList != null)
                if (gameHeaderCache.size() == gameIds.size() && !gameHeaderCache.equals(tempCache)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null)
                                toolboxList.updateItemSizes(getView(), gameHeaderCache);
                        }
                    });
                }
            } break;
            case ON_STG_GAME_MOD: {
                // Ignored while needsRefresh is false or the fragment is detached.
                if (!needsRefresh || getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // data is the list of modified games; only the current game matters,
                            // and only when its config string differs from the one held.
                            List<GameItem> gameList = (List<GameItem>) data;
                            for (GameItem gameItem : gameList) {
                                if (currentGame != null && gameItem.f_gameId == currentGame.f_gameId) {
                                    if (!gameItem.f_gameConfig.equals(currentGame.f_gameConfig))
                                        loadGameConfig(currentGame.f_gameId, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } break;
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL: {
                // Any role add, change or delete redraws the role card from storage; a server
                // request follows only when no cached card exists.
                if (!needsRefresh || getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentGame != null) {
                            showRoleFrame(currentGame.f_gameId, false);
                        }
                    }
                });
            } break;
            case ON_STG_APPCONTACT_MOD: {
                // data is either one AppContact or a list whose first element is used; an empty
                // list throws and the catch drops the event.
                if (data != null) {
                    try {
                        AppContact contact = null;
                        if (data instanceof AppContact) {
                            contact = (AppContact) data;
                        } else if (data instanceof List) {
                            contact = (AppContact) ((List) data).get(0);
                        }
                        if (contact == null) break;
                        // The user id is compared as a string, so only the signed-in user's own
                        // contact redraws the header icon.
                        if (getActivity() != null && TextUtils.equals("" + contact.f_userId, ViewUtils.getCurrentUserId())) {
                            final AppContact appContact = contact;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The view may be gone by the time this task runs, so it is
                                    // looked up again and type-checked.
                                    if (getView() != null && getView().findViewById(R.id.tb_user_icon) != null && (getView().findViewById(R.id.tb_user_icon) instanceof ImageView))
                                        BaseActivity.initUserIcon((ImageView) getView().findViewById(R.id.tb_user_icon), appContact);
                                }
                            });
                        }
                    } catch (Exception ex) { }
                }
            } break;
        }
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    public boolean isNeedReload() {
        return needReload;
    }

    public void showRoleFrame(int gameId, boolean fetchFromServer) {
        // The role card is shown only when the game has roles (f_role) and the menu item allows a
        // role section.
        LogUtil.d("test", "@@@@@@@@@@@@@@@@showRoleFrame");
        GameItem game = GameStorage.getInstance().getItemByGameId(gameId);
        if (game == null || getView() == null) return;
        // Refreshing roles here keeps the scanner check in step with account changes from role
        // events.
        roles = RoleManager.getInstance().getAccountsByGameId(gameId);
        if (game.f_role && hasRoleSection) {
            getView().findViewById(R.id.tgt_toolbox_rolecard_view).setVisibility(View.VISIBLE);
            List<Role> list = RoleManager.getInstance().getRolesByGameId(gameId);
            Role role = null;
            // Each main role overwrites the previous pick, so the last one wins. Example: [A main,
            // B, C main] selects C; no main role gives null.
            if (list != null) for (Role r : list) {
                role = r.f_isMainRole? r : role;
            }
            updateRoleFrame(role, fetchFromServer);
        } else {
            getView().findViewById(R.id.tgt_toolbox_rolecard_view).setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Three states: no role and never fetched shows a spinner, no role but fetched shows the
     * no-role prompt, and a role shows the card area with a spinner until data arrives.
     */
    private void updateRoleFrame(Role role, boolean fetchFromServer) {
        if (currentGame == null) return;
        // Clicks are cleared so the card becomes clickable only after showMainRoleData binds real
        // data.
        getView().findViewById(R.id.role_frame_content).setOnClickListener(null);
        ProgressBar progressView = (ProgressBar) getView().findViewById(R.id.role_frame_progress);
        if (role == null) {
            // A per-game preference records whether roles were fetched before, which tells "still
            // loading" apart from "no role".
            boolean hasFetched = GlobalPreferences.getInstance().getBoolean("GAME_HAS_GET_ROLE_" + currentGame.f_gameId);
            if (!hasFetched) {
                getView().findViewById(R.id.role_frame_content).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.tgt_toolbox_tv_no_role).setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.role_frame_content).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.tgt_toolbox_tv_no_role).setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
            }
        } else {
            getView().findViewById(R.id.role_frame_content).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.role_frame_content).setOnClickListener(null);
            getView().findViewById(R.id.tgt_toolbox_tv_no_role).setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);

            final RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(role.f_roleId, role.f_gameId);
            if (roleCard != null) {
                // A cached card is drawn at once; an empty string keeps the spinner.
                showMainRoleData(roleCard.f_jsonData);
            } else {
                showMainRoleData("");
            }
            // A request is sent when forced or when nothing is cached; the game id travels as
            // userData so a reply for a game the user has left is dropped.
            if (fetchFromServer || roleCard == null) {
                LogUtil.d("test","HomeRoleScene");
                RoleCardScene homeRoleScene = new RoleCardScene(role.f_gameId, role.f_roleId, 3);
                homeRoleScene.setUserData(role.f_gameId);
                homeRoleScene.setCallback(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errCode, int businessCode, String errMsg, JSONObject responseObj, Object userData) {
                        if (errCode != 0 || businessCode != 0 || responseObj == null) {
                            // On failure the spinner is reset only when no cached card exists, so
                            // a cached card stays visible.
                            if (roleCard == null) showMainRoleData("");
                        } else {
                            if (userData != null && userData instanceof Integer
                                    && currentGame != null && (Integer) userData == currentGame.f_gameId) {
                                showMainRoleData(responseObj.toString());
                            }
                        }
                    }
                });
                SceneCenter.getInstance().send(homeRoleScene);
            }
        }
    }
    /**
     * Posts to the UI thread because it is also called from the network callback; an empty string
     * shows the spinner, otherwise a new card built for the current game replaces the frame's
     * content.
     */
    private void showMainRoleData(final String jsonData) {
        LogUtil.d("", ">>>>>>>>>>>>>>>>>>>>>showMainRoleData");
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) return;
                ProgressBar progressView = (ProgressBar) getView().findViewById(R.id.role_frame_progress);
                getView().findViewById(R.id.tgt_toolbox_tv_no_role).setVisibility(View.INVISIBLE);
                if (TextUtils.isEmpty(jsonData)) {
                    getView().findViewById(R.id.role_frame_content).setVisibility(View.INVISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.role_frame_content).setOnClickListener(clickListener);
                    getView().findViewById(R.id.role_frame_content).setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.INVISIBLE);
                    ViewGroup roleFrameView = (ViewGroup) getView().findViewById(R.id.role_frame_content);
                    BaseRoleCardView roleView = BaseRoleCardView.createCard(currentGame.f_gameId, 0, getActivity());
                    roleView.bindRole(jsonData, currentGame.f_gameId, 1, 0);
                    // Old children are removed before adding, so the frame holds one card.
                    if (roleFrameView.getChildCount() > 0) {
                        roleFrameView.removeAllViews();
                    }
                    // 15 dp is converted to pixels and used only as the card's left margin.
                    int allPadding = DisplayUtils.dipToPx(getActivity(), 15);
                    LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    viewParams.gravity = Gravity.CENTER;
                    viewParams.leftMargin = allPadding;
                    roleView.setLayoutParams(viewParams);
                    roleFrameView.addView(roleView);
                }
            }
        });
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The host activity is cast to MainActivity to open or close its drawer.
                case R.id.tb_user_icon: {
                    ((MainActivity) getActivity()).toggleDrawer();
                } break;
                case R.id.role_frame_content: {
                    // Opens the role card screen without extras.
                    if (getActivity() == null || currentGame == null) return;
                    Intent intent = new Intent(getActivity(), RoleCardActivity.class);
                    getActivity().startActivity(intent);
                } break;
                case R.id.tgt_id_toolbox_scanner: {
                    // Scanning is allowed only when f_gameType is 0; other types get a toast.
                    if (currentGame.f_gameType != 0) {
                        showToast("只有PC游戏才支持扫码登录");
                    } else {
                        // Without accounts a dialog is shown; its right button fires the no-role
                        // prompt's click, reaching the same binding screen as below, then
                        // dismisses.
                        if (roles == null || roles.size() <= 0) {
                            final CustomDialogFragment dialog = new CustomDialogFragment();
                            dialog.setTitle("绑定账号提示");
                            dialog.setFunctionTip("扫码登录功能需要先绑定QQ账号");
                            dialog.setRightText("绑定QQ账号");
                            dialog.setLeftText("看看其他的");
                            dialog.setRightTextColor(R.color.r_btn_orange_orange);
                            dialog.setRightClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (getView() != null)
                                        getView().findViewById(R.id.tgt_toolbox_tv_no_role).performClick();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show(getFragmentManager(), "tgt_id_toolbox_scanner");
                        } else {
                            // The account comes from a per-game config key; if empty, the first
                            // role's uin is used, which the size check above guarantees exists.
                            String roleId = UserConfigManager.getInstance().getString("key_current_selected_account_"+currentGame.f_gameId);
                            if (TextUtils.isEmpty(roleId)) {
                                roleId = roles.get(0).f_uin;
                            }
                            Intent intent = new Intent(getActivity(), ScannerCodeActivity.class);
                            intent.putExtra("account", roleId);
                            intent.putExtra("game_ID", currentGame.f_gameId);
                            startActivity(intent);
                            // The stat event is reported after the scanner screen is started.
                            GameStatReporter.reportEvent20901();
                        }
                    }
                } break;
                case R.id.tgt_toolbox_tv_no_role: {
                    //没角色时直接跳转绑定页面
                    GameStatReporter.reportEvent20902();

                    // Games with roles or with f_gameType 1 open AccountManageActivity2 without
                    // extras; others open AccountManageActivity with the game id.
                    if (currentGame.f_role || currentGame.f_gameType==1) {
                        Intent intent = new Intent(getActivity(), AccountManageActivity2.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                        intent.putExtra("game_ID", currentGame.f_gameId);
                        startActivity(intent);
                    }
                } break;
            }
        }
    };
}
