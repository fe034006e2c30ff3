/*
 * Builds the toolbox tab: a header with the user icon, an optional scan-login icon and a role card
 * area, above a list of entry sections built from the selected game's stored config.
 * onContentRefresh reads the selected game id and its menu button, sets the scanner icon and
 * header visibility, then calls loadGameConfig, which turns the per-tab JSON into section maps for
 * DiscoverAdapter and sends a GameSubButtonsScene. It then calls refreshGameRoles, which picks the
 * main role, shows its cached card and may request a fresh one through RoleCardScene. Events bound
 * in onCreateView reach eventProc and are posted to the UI thread, where they reload config, roles
 * or the user icon. currentGame and shownConfig are shared state: the loaders write them, and
 * onClick and eventProc read them.
 */
package com.tencent.gamehelper.ui.discover;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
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
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.RoleCardScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.account.AccountManageActivity;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.scannercode.ScannerCodeActivity;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具箱主界面
 */
public class DiscoverFragment extends BaseContentFragment implements View.OnClickListener, EventListener
{

    /**
     * Created in onCreateView and released by unbindAll in onDestroyView; every binding routes to
     * eventProc on this fragment.
     */
    private EventBinder eventCenter;
    private DiscoverListView listView;
    /**
     * Starts as an empty GameItem, so it is non-null before any load; loadGameConfig and
     * refreshGameRoles replace it with the stored item for the selected game.
     */
    private GameItem currentGame = new GameItem();
    // The entries' config as the list last showed it; refreshGameRoles replaces currentGame with
    // the stored item, which may already hold an answer that the list has not shown yet.
    private String shownConfig;
    /**
     * Receives currentGame together with the section list built in loadGameConfig, through
     * setData.
     */
    private DiscoverAdapter adapter;
    // True from onViewCreated to onDestroyView; storage events are handled only then.
    private boolean isActive = false;

    // 列表背景
    private DisplayImageOptions backgroundOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(
            ImageScaleType.EXACTLY_STRETCHED).showImageForEmptyUri(R.drawable.toolbox_bg).showImageOnFail(
            R.drawable.toolbox_bg).showImageOnLoading(R.drawable.toolbox_bg).build();

    /**
     * Shows the default avatar while loading, for an empty URI and on failure; unlike
     * backgroundOptions it sets no memory or disc caching.
     */
    protected DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(
            R.drawable.default_avatar_icon).showImageForEmptyUri(R.drawable.default_avatar_icon).showImageOnFail(
            R.drawable.default_avatar_icon).build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.discover_layout, container, false);
        initViews(contentView);

        // A new binder is made each time the view is created, and the previous one was unbound in
        // onDestroyView, so bindings do not pile up across view recreation.
        eventCenter = new EventBinder();
        eventCenter.bind(EventId.ON_STG_GAME_ADD, this);
        eventCenter.bind(EventId.ON_STG_GAME_DEL, this);
        eventCenter.bind(EventId.ON_STG_GAME_MOD, this);
        eventCenter.bind(EventId.ON_STG_ROLE_ADD, this);
        eventCenter.bind(EventId.ON_STG_ROLE_MOD, this);
        eventCenter.bind(EventId.ON_STG_ROLE_DEL, this);
        eventCenter.bind(EventId.ON_GAME_SELECT_CHANGED, this);

        eventCenter.bind(EventId.ON_STG_APPCONTACT_MOD, this);
        return contentView;
    }

    /**
     * The list gets the whole root view as its header view. The user icon is filled once here from
     * the current self contact; later changes arrive through ON_STG_APPCONTACT_MOD in eventProc.
     */
    private void initViews(View rootView)
    {
        listView = (DiscoverListView) rootView.findViewById(R.id.scrollView);
        listView.setHeaderView(rootView);
        adapter = new DiscoverAdapter(getActivity());
        listView.setDiscoverAdapter(adapter);

        // The avatar and the no-role text share a single branch in onClick, so both lead to the
        // same account screens.
        rootView.findViewById(R.id.dc_role_avatar).setOnClickListener(this);
        rootView.findViewById(R.id.tgt_toolbox_iv_scanner).setOnClickListener(this); // 扫码登录
        rootView.findViewById(R.id.tgt_toolbox_tv_no_role).setOnClickListener(this);

        CircleImageView userIcon = (CircleImageView) rootView.findViewById(R.id.tb_user_icon);
        userIcon.setOnClickListener(this);
        BaseActivity.initUserIcon(userIcon, AppContactManager.getInstance().getMySelfContact());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Set before onContentRefresh, so game and role events that arrive during the first load
        // are already handled.
        isActive = true;
        onContentRefresh();
    }

    // 根据当前选中的游戏刷新扫码图标、入口列表和角色区域
    @Override
    public void onContentRefresh()
    {
        // getView is null before onCreateView returns and after the view is destroyed; the whole
        // refresh is skipped then.
        if (getView() != null)
        {
            int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
            // The button is looked up by the selected game id and this fragment's tabIndex, so
            // each tab reads its own config slice.
            final ButtonInfo gameInfo = GameMenuManager.getInstance().getButton(gameId, tabIndex);
            // With no menu button for this game and tab, nothing on screen changes: scanner icon,
            // list, background and roles all keep their last state.
            if (gameInfo != null)
            {

                //是否显示摄像头的icon(扫码登录)
                int hasScan = 0;
                try
                {
                    // optInt gives the default 0 (icon hidden) when the key is absent or not
                    // numeric; the catch also absorbs a null param, leaving the default.
                    hasScan = gameInfo.param.optInt("hasScan", 0);
                } catch (Exception e)
                {

                }

                //是否有角色
                int hasRole = 1;
                try
                {
                    // The default of 1 keeps the role header visible unless the config explicitly
                    // sets hasRole to 0.
                    hasRole = gameInfo.param.optInt("hasRole", 1);
                } catch (Exception e)
                {

                }

                View iv = getView().findViewById(R.id.tgt_toolbox_iv_scanner);

                if (hasScan == 0)
                {
                    // 隐藏扫码登录的图标
                    iv.setVisibility(View.GONE);
                } else
                {
                    iv.setVisibility(View.VISIBLE);
                }

                if (getView() != null)
                {
                    if (gameInfo != null)
                    {
                        // Config is loaded before the header decision below; setData hides the
                        // header when the list is empty, and the hasRole branch afterwards sets it
                        // again, so on this path the hasRole setting wins. On the event path no
                        // such second step follows.
                        loadGameConfig(gameId, true);
                        setBackgroundImage(gameInfo.backgroundIcon);
                    }

                    if (hasRole == 0)
                    {
                        getView().findViewById(R.id.tgt_id_toolbox_header).setVisibility(View.GONE);
                    } else
                    {
                        getView().findViewById(R.id.tgt_id_toolbox_header).setVisibility(View.VISIBLE);
                        if (gameInfo != null)
                        {
                            refreshGameRoles(gameId, true);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onVisibleShow()
    {
        // Only roles are refreshed here, with a request, so a fresh role card is fetched each time
        // this callback runs; the entry list is not reloaded.
        final int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        refreshGameRoles(gameId, true);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // After unbindAll no further events reach eventProc; runnables already posted to the UI
        // thread still run.
        eventCenter.unbindAll();
        isActive = false;
        listView.setActive(false);
    }

    /**
     * The image view is looked up in the activity, not in this fragment's view; if it is not
     * found, nothing is loaded. Empty or failing URLs show toolbox_bg through backgroundOptions.
     */
    private void setBackgroundImage(String backgroundURL)
    {
        ImageView backgroundView = (ImageView) getActivity().findViewById(R.id.discover_background_image);
        if (backgroundView != null)
        {
            ImageLoader.getInstance().displayImage(backgroundURL, backgroundView, backgroundOptions);
        }
    }

    // 加载游戏入口的配置
    private void loadGameConfig(int gameId, boolean isRequest)
    {
        // If the game is not in storage nothing happens: no request is sent, and currentGame and
        // shownConfig keep their old values.
        GameItem item = GameStorage.getInstance().getItemByGameId(gameId);
        if (item != null)
        {
            ButtonInfo info = GameMenuManager.getInstance().getButton(gameId, tabIndex);
            // The list is configured from the menu button before the entries are parsed, even when
            // the entries later turn out empty.
            listView.applyConfig(info);
            if (isRequest)
            {
                // Only the isRequest true path sends this scene; eventProc calls with false, so a
                // storage update handled there does not send another request from this method.
                GameSubButtonsScene scene = new GameSubButtonsScene(gameId, tabIndex);
                SceneCenter.getInstance().send(scene);
            }

            currentGame = item;
            String content = currentGame.f_gameConfig;
            // The whole raw config is recorded, not the per-tab slice, because eventProc compares
            // it with the full f_gameConfig of the modified item.
            shownConfig = content;
            if (content != null)
            {
                try
                {
                    // f_gameConfig is a JSON object keyed by tab index as a string: for tabIndex 2
                    // the key "2" must hold a JSON array string, and a missing key gives "". If
                    // this parse throws, content keeps the whole config string and is handed to
                    // the array parse below.
                    JSONObject jsonObject = new JSONObject(content);
                    content = jsonObject.optString(Integer.valueOf(tabIndex).toString(), "");
                } catch (Exception e)
                {
                }
            } else
            {
                content = "";
            }

            if (TextUtils.isEmpty(content))
            {
                // An empty list makes setData show the progress view and hide the list and header.
                setData(new ArrayList<Object>());
            } else
            {

                try
                {
                    Resources resources = getActivity().getResources();
                    int paddingLeft = (int) resources.getDimension(R.dimen.dc_content_ml);
                    int paddingRight = (int) resources.getDimension(R.dimen.dc_content_ml);
                    int space = (int) resources.getDimension(R.dimen.dc_grid_space);
                    int screenWidth = DeviceInfo.getInstance().getScreenSize()[0];
                    // Width of one of two columns. For example, a 1080 screen with 30 padding on
                    // each side and a 20 gap gives (1080 - 30 - 30 - 20) / 2 = 500. Both paddings
                    // use dc_content_ml.
                    int imageWidth = (screenWidth - paddingLeft - paddingRight - space) / 2;

                    JSONArray array = null;
                    List<Object> allData = new ArrayList<Object>();
                    Map<String, Object> aAdapterData = null;
                    // Collects every style-1 entry in the array into this single section, wherever
                    // those entries appear.
                    Map<String, Object> oneSection = new HashMap<String, Object>();

                    array = new JSONArray(content);
                    // Entries with a style other than 1 or 6 are read but produce nothing in the
                    // list.
                    for (int i = 0; i < array.length(); i++)
                    {
                        ButtonInfo attr = new ButtonInfo(array.getString(i));
                        // The first entry's background is applied only on the event path
                        // (isRequest false). On the request path, onContentRefresh has already set the
                        // background from the menu button info.
                        if (!isRequest)
                        {
                            // 背景
                            if (i == 0 && !TextUtils.isEmpty(attr.backgroundIcon))
                            {
                                setBackgroundImage(attr.backgroundIcon);
                            }
                        }
                        // A map is made for every entry, but only style 6 adds it to allData.
                        aAdapterData = new HashMap<String, Object>();
                        // 样式1：合并到同一个区块
                        if (attr.style == 1)
                        {
                            // The first style-1 entry creates the section with its style and an
                            // empty content list; later ones only append.
                            if (oneSection.size() == 0)
                            {
                                oneSection.put("style", attr.style);
                                oneSection.put("content", new ArrayList<ButtonInfo>());
                            }
                            ((List<ButtonInfo>) oneSection.get("content")).add(attr);
                        }
                        // 样式6：带子入口的区块
                        else if (attr.style == 6)
                        {
                            JSONArray arraySub = attr.children;
                            List<ButtonInfo> contentArray = new ArrayList<ButtonInfo>();
                            // A null children array throws here, and the outer catch then drops
                            // the whole list without calling setData.
                            for (int iIndex = 0; iIndex < arraySub.length(); iIndex++)
                            {
                                contentArray.add(new ButtonInfo(arraySub.getString(iIndex)));
                            }

                            int imageHeight = 0;
                            try
                            {
                                // 1.0f forces float division. For example, a 300 wide, 200 high
                                // image at imageWidth 500 gives ratio 0.666 and height 333.
                                float ratio = 1.0f * attr.height / attr.width;
                                imageHeight = (int) (imageWidth * ratio);
                            } catch (Exception e)
                            {
                            }
                            aAdapterData.put("style", attr.style);
                            aAdapterData.put("buttonId", attr.buttonId);
                            aAdapterData.put("name", attr.name);
                            aAdapterData.put("content", contentArray);
                            aAdapterData.put("height", imageHeight);
                            allData.add(aAdapterData);
                        }
                    }

                    if (oneSection.size() > 0)
                    {
                        // Inserted at index 0, so the merged style-1 section comes before all
                        // style-6 sections; setData then puts the style-2 block ahead of it,
                        // giving [style 2, style 1, style 6...].
                        allData.add(0, oneSection);
                    }
                    setData(allData);
                } catch (Exception e)
                {
                    // On any failure in parsing, setData is not called, so the list keeps whatever
                    // it showed before.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns without effect when the view is gone. For data, it inserts a map holding only style
     * 2 at the front of the caller's own list, then hands that list to the adapter.
     */
    private void setData(List<Object> allData)
    {
        if (getView() == null)
        {
            return;
        }

        if (allData == null || allData.size() <= 0)
        {
            getView().findViewById(R.id.scrollView).setVisibility(View.GONE); // 没数据显示为空
            getView().findViewById(R.id.content_progress).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tgt_id_toolbox_header).setVisibility(View.GONE);
        } else
        {
            // 在列表头部插入样式为2的区块
            if (allData.size() > 0)
            {
                Map<String, Object> aAdapterData = new HashMap<String, Object>();
                aAdapterData.put("style", 2);
                allData.add(0, aAdapterData);
            }
            //隐藏
            getView().findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.content_progress).setVisibility(View.GONE);
            // The adapter gets currentGame, which loadGameConfig set just before building this
            // list.
            adapter.setData(currentGame, allData);
        }

    }

    // 刷新"我的"
    public void refreshGameRoles(final int gameId, boolean isRequest)
    {
        // Returns quietly if the game is not stored or the view is gone. A game without roles
        // shows the no-role state; otherwise the main role, or null when none is marked, goes to
        // showRoleInfo.
        GameItem item = GameStorage.getInstance().getItemByGameId(gameId);
        if (item != null)
        {
            if (getView() == null)
            {
                return;
            }

            // Replacing currentGame here means a role refresh also changes what onClick and
            // eventProc see.
            currentGame = item;

            if (!item.f_role)
            {
                showNoRoleState();
            } else
            {
                Role r = null;
                List<Role> roles = RoleManager.getInstance().getRolesByGameId(gameId);
                if (roles != null)
                {
                    // The loop does not stop at the first match, so if several roles are marked as
                    // main, the last one in the list wins.
                    for (Role eachone : roles)
                    {
                        if (eachone.f_isMainRole)
                        {
                            r = eachone;
                        }
                    }
                }
                getView().findViewById(R.id.tgt_toolbox_rolecard_view).setVisibility(View.VISIBLE);

                showRoleInfo(r, isRequest);
            }
        }

    }

    /**
     * For a null role it shows either the spinner alone or the no-role state, depending on a
     * per-game preference flag. For a real role it shows any cached card at once, then requests a
     * new card when asked to or when nothing is cached.
     */
    private void showRoleInfo(final Role role, boolean isRequest)
    {

        if (currentGame == null)
        {
            return;
        }

        View frameLayout = getView().findViewById(R.id.dc_role_info);
        View progressBar = getView().findViewById(R.id.role_frame_progress);
        View noticeText = getView().findViewById(R.id.dc_notice_text);
        View roleAvatar = getView().findViewById(R.id.dc_role_avatar);

        if (role == null)
        {
            // The flag key is built per game; for game 10 it is "GAME_HAS_GET_ROLE_10".
            if (!GlobalPreferences.getInstance().getBoolean("GAME_HAS_GET_ROLE_" + currentGame.f_gameId))
            {
                frameLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                noticeText.setVisibility(View.GONE);
                roleAvatar.setVisibility(View.GONE);
            } else
            {
                showNoRoleState();
            }
            return;
        }

        frameLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        noticeText.setVisibility(View.GONE);

        RoleCard roleCardMng = RoleCardManager.getInstance().getRoleCardByRoleId(role.f_roleId, role.f_gameId);
        // A cached card with empty JSON is not shown. Because the record exists, no request
        // follows unless isRequest is true, so the spinner set above stays.
        if (roleCardMng != null && !TextUtils.isEmpty(roleCardMng.f_jsonData))
        {
            showRoleCard(roleCardMng.f_jsonData);
        }
        // 需要请求或本地没有角色卡时拉取
        if (isRequest || roleCardMng == null)
        {
            RoleCardScene scene = new RoleCardScene(role.f_gameId, role.f_roleId, 0L, 4);
            // The game id travels as user data so the callback can check that the response matches
            // this role's game.
            scene.setUserData(Integer.valueOf(role.f_gameId));
            scene.setListener(new OnNetEndListener()
            {
                @Override
                public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject data, Object callbackData)
                {
                    // The response is dropped on any nonzero error code, missing data, user data
                    // that is not this role's game id, or a detached activity. Otherwise the card
                    // is drawn on the UI thread.
                    if (errCode == 0 && errSubCode == 0 && data != null && callbackData != null
                            && callbackData instanceof Integer && ((Integer) callbackData).intValue() == role.f_gameId
                            && getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showRoleCard(data.toString());
                            }
                        });
                    }
                }
            });
            SceneCenter.getInstance().send(scene);
        }
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        switch (viewId)
        {
        case R.id.tb_user_icon: // 头像
            ((MainActivity) getActivity()).toggleDrawer();
            break;

        case R.id.tgt_toolbox_iv_scanner: // 扫描登陆
            // Only a game type of 0 allows scan login; any other type shows a toast and stops.
            if (currentGame.f_gameType != 0)
            {
                showToast("只有PC游戏才支持扫码登录");
                return;
            }

            List<Role> roles = RoleManager.getInstance().getAccountsByGameId(currentGame.f_gameId);
            if (roles != null && roles.size() > 0)
            {
                // The stored account is kept per game, for example key
                // "key_current_selected_account_10"; when it is empty, the first account's f_uin
                // is used.
                String currentAcount = UserConfigManager.getInstance().getString(
                        "key_current_selected_account_" + currentGame.f_gameId);
                if (TextUtils.isEmpty(currentAcount))
                {
                    currentAcount = roles.get(0).f_uin;
                }

                Intent intent = new Intent(getActivity(), ScannerCodeActivity.class);
                intent.putExtra("account", currentAcount);
                intent.putExtra("game_ID", currentGame.f_gameId);
                startActivity(intent);
                // The event is reported only when the scanner screen is launched, not when the
                // bind dialog is shown.
                GameStatReporter.reportEvent20901();
            } else
            {
                final CustomDialogFragment dialog = new CustomDialogFragment();

                dialog.setTitle("绑定账号提示");
                dialog.setFunctionTip("扫码登录功能需要先绑定QQ账号");
                dialog.setRightText("绑定QQ帐号");
                dialog.setLeftText("看看其他的");
                dialog.setRightTextColor(R.color.r_btn_orange_orange);

                // The right button simulates a click on the no-role view, reusing the account
                // branch below, then closes the dialog.
                dialog.setRightClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (getView() != null)
                        {
                            getView().findViewById(R.id.tgt_toolbox_tv_no_role).performClick();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), "tgt_toolbox_iv_scanner");
            }
            break;

        case R.id.tgt_toolbox_tv_no_role:
        case R.id.dc_role_avatar:
            // A game with roles, or game type 1, opens AccountManageActivity2 with no extras;
            // otherwise AccountManageActivity opens with the game id.
            if (currentGame.f_role || currentGame.f_gameType == 1)
            {
                Intent accountManageIntent = new Intent(getActivity(), AccountManageActivity2.class);
                startActivity(accountManageIntent);
            } else
            {
                Intent channelBindingIntent = new Intent(getActivity(), AccountManageActivity.class);
                channelBindingIntent.putExtra("game_ID", currentGame.f_gameId);
                startActivity(channelBindingIntent);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void eventProc(EventId eventId, final Object data)
    {
        // Each handled case does its UI work inside runOnUiThread. Game and role events also
        // require isActive and an attached activity; the contact event requires only an attached
        // activity and non-null data.
        switch (eventId)
        {
            case ON_STG_GAME_MOD:
                if (isActive && getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // The data must be a List of GameItem. Another type, or an item
                                // with a null f_gameConfig, throws here and is printed by the
                                // catch below.
                                List<GameItem> list = (List<GameItem>) data;
                                for (GameItem gameItem : list)
                                {
                                    // The config is reloaded only for the current game, and only
                                    // when its config string differs from the one shown.
                                    if (currentGame != null && gameItem.f_gameId == currentGame.f_gameId
                                            && !gameItem.f_gameConfig.equals(shownConfig))
                                    {
                                        loadGameConfig(currentGame.f_gameId, false);
                                    }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;

            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL:
                if (isActive && getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (currentGame != null)
                            {
                                // Refreshes without a request, so a card is fetched only when none
                                // is cached for the main role.
                                refreshGameRoles(currentGame.f_gameId, false);
                            }
                        }
                    });
                }
                break;
            case ON_STG_APPCONTACT_MOD:
                if (data != null)
                {
                    try
                    {
                        AppContact appContact = null;
                        // Accepts a single contact or a list, using the list's first element; an
                        // empty list throws, and the catch ignores it.
                        if (data instanceof AppContact)
                        {
                            appContact = (AppContact) data;
                        } else if (data instanceof List)
                        {
                            appContact = ((List<AppContact>) data).get(0);
                        }
                        if (appContact != null && getActivity() != null)
                        {
                            // 属于自己更新了自己的userIcon
                            if (TextUtils.equals(appContact.f_userId + "", ViewUtils.getCurrentUserId()))
                            {
                                final AppContact icon = appContact;
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The view is checked again because the runnable runs
                                        // later, when the view may already be gone.
                                        if (getView() != null && getView().findViewById(R.id.tb_user_icon) != null
                                                && getView().findViewById(R.id.tb_user_icon) instanceof ImageView)
                                        {
                                            BaseActivity.initUserIcon(
                                                    (ImageView) getView().findViewById(R.id.tb_user_icon),
                                                    icon);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e)
                    {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty content only shows the spinner. Otherwise it shows the card area, loads the avatar
     * from data.roleIcon and rebuilds the card. Any exception, such as content lacking a data
     * object, is printed, and view changes made before it remain.
     */
    private void showRoleCard(String roleCardContent)
    {
        try
        {
            View progressBar = getView().findViewById(R.id.role_frame_progress);
            if (TextUtils.isEmpty(roleCardContent))
            {
                progressBar.setVisibility(View.VISIBLE);
            } else
            {
                ViewGroup roleInfo = (ViewGroup) getView().findViewById(R.id.dc_role_info);
                roleInfo.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                JSONObject obj = new JSONObject(roleCardContent);
                JSONObject jsonData = obj.getJSONObject("data");
                String roleIcon = jsonData.optString("roleIcon");

                ImageView dcRoleAvatar = (ImageView) getView().findViewById(R.id.dc_role_avatar);
                ImageLoader.getInstance().displayImage(roleIcon, dcRoleAvatar, avatarOptions);

                if (roleInfo.getChildCount() > 0)
                {
                    // Clearing first keeps a single card when this runs twice in a row, once for
                    // the cached card and again for the network response.
                    roleInfo.removeAllViews();
                }
                BaseRoleCardView cardView = BaseRoleCardView.createCard(currentGame.f_gameId,
                        2, getActivity());
                cardView.bindRole(roleCardContent, currentGame.f_gameId, 1, 0);
                roleInfo.addView(cardView);

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 无角色状态
     */
    private void showNoRoleState()
    {
        // Needs a live view; every caller checks getView first. The avatar stays visible with the
        // add image, so tapping it leads through onClick to the account screens.
        View frameLayout = getView().findViewById(R.id.dc_role_info);
        View progressBar = getView().findViewById(R.id.role_frame_progress);
        View noticeText = getView().findViewById(R.id.dc_notice_text);
        ImageView roleAvatar = (ImageView) getView().findViewById(R.id.dc_role_avatar);

        frameLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        noticeText.setVisibility(View.VISIBLE);
        roleAvatar.setVisibility(View.VISIBLE);
        roleAvatar.setImageResource(R.drawable.discover_add_avatar);
    }
}
