/*
 * Shows, for one game at a time, the login accounts bound to the user and the game roles under
 * each. It lets the user add an account, delete a secondary account, mark a role as hidden, make a
 * role the main one and remove a role. RoleManager and GameManager data is copied into roleList
 * and gameList, which back roleAdapter and GameListAdapter; currentGameId is the key for every
 * reload and for most scenes sent. Changes go out as scenes through SceneCenter, and their
 * callbacks show toasts or change a Role in place, while the ON_STG_ROLE_* events bound in
 * onCreate rebuild the whole role list. When GlobalConfig.gameId is 0, tapping the title switches
 * between the role panel and a game picker, and picking a game reloads both lists.
 */
package com.tencent.gamehelper.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AddGameUinScene;
import com.tencent.gamehelper.netscene.DelGameUinScene;
import com.tencent.gamehelper.netscene.LoadRolesNetScene;
import com.tencent.gamehelper.netscene.NetSceneRemoveCommonRole;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetMainRoleScene;
import com.tencent.gamehelper.netscene.SetRoleReceiveScene;
import com.tencent.gamehelper.netscene.SetRoleVestScene;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.ui.login.WxAuthCallback;
import com.tencent.gamehelper.ui.main.GameListAdapter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.ChatActionPopup;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.List;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONObject;

/**
 * 账号信息
 */
public class AccountManageActivity2 extends BaseActivity implements EventListener
{
    /**
     * Log tag for TLog; here it is only used when the role to remove is missing.
     */
    private static final String TAG = "accountdev|" + AccountManageActivity2.class.getSimpleName();
    private ListView roleListView;  // 该账号下的游戏角色
    private EventBinder eventManager;
    /**
     * Static, so every instance of this activity shares it and other classes can read it; initData
     * and each game pick overwrite it, and the value stays set after the activity is destroyed.
     */
    public static int currentGameId = -1;   // 当前显示的游戏id
    private GameItem currentGame;   // 当前显示的游戏
    /**
     * Default cap of 4; initData replaces it only with a positive MAX_CHAT_ROLE_NUM preference.
     */
    private int maxChatRoleNum = 4;     // 最大聊天角色数
    /**
     * True while a WeChat login started from the rebind dialog is in flight. The auth callbacks
     * clear it, and onResume also clears it so the progress indicator does not stay up if the user
     * comes back without a callback.
     */
    private boolean loginPending;
    /**
     * Set by the long-press handler on a non-main account row and read by
     * deleteAccountClickListener and its network callback.
     */
    private String deleteUin;   // 删除的小号
    /**
     * Set by the long-press handler on a non-main role row and read by deleteRoleClickListener
     * when it builds the removal scene.
     */
    private Role deleteRole;    //要删除的普通角色
    /**
     * Last popup opened by a long press; both delete listeners dismiss it before they show their
     * confirmation dialog.
     */
    private PopupWindow popupWindow;
    private LinearLayout roleLayout;
    private ListView gameListView;
    private GameListAdapter gameAdapter;
    /**
     * Flat list that mixes account rows (negative f_roleId) and role rows, with each account
     * followed by its roles in the order loadRoleList builds.
     */
    private List<Role> roleList = new ArrayList<Role>();
    /**
     * Current game first, then the other selected games in their saved order.
     */
    private List<GameItem> gameList = new ArrayList<GameItem>();
    /**
     * Tracks which panel toggleListView last showed; it starts on the role panel.
     */
    private boolean showRoleList = true;
    /**
     * Shared listener for every AddGameUinScene sent by requestAddAccount; its userData is the
     * loginId passed there. Success needs no work here, so only errors are handled. Error -30005
     * offers to unbind the account and add it again, and any other error is shown as a toast.
     */
    private OnNetEndListener loginCallback = new OnNetEndListener()
    {
        @Override
        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseData, Object userData)
        {
            // A nonzero value in either field counts as a failure; errType 0 with errCode 0 falls
            // through with no action.
            if (errType != 0 || errCode != 0)
            {
                switch (errCode)
                {
                    case -30005: // 账号已绑定到另外一个登录账号
                        // The reply can arrive after the screen was left; a dialog needs a live
                        // activity.
                        if (isDestroyed_())
                        {
                            break;
                        }
                        // The loginId that requestAddAccount stored with setUserData: the QQ uin
                        // or account name, or the WeChat auth code.
                        String account = (String) userData;
                        // 1 means QQ and 2 means WeChat, the same values requestAddAccount takes
                        // as accountType; the choice rests only on ViewUtils.isQqAccount of the
                        // stored string.
                        final int type;
                        if (ViewUtils.isQqAccount(account))
                        {
                            type = 1;
                        }
                        else
                        {
                            type = 2;
                        }
                        AlertDialog dialog = new AlertDialog.Builder(AccountManageActivity2.this)
                                .setTitle("绑定提醒")
                                .setMessage("该账号已绑定到另外一个登录账号，是否确定解绑并添加?")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // For WeChat the earlier code is not sent again: a new
                                        // WeChat login is started, and the fresh code from it is
                                        // what gets resubmitted.
                                        if (type == 2)
                                        {
                                            showProgress(getString(R.string.login_loading));
                                            // Set before the login starts, so that onResume can
                                            // still clear the progress if the user returns without
                                            // either auth callback running.
                                            loginPending = true;
                                            LoginUtil.startWxLogin(new WxAuthCallback()
                                            {
                                                @Override
                                                public void onAuthSuccess(SendAuth.Resp authResp)
                                                {
                                                    loginPending = false;
                                                    hideProgress();
                                                    if (authResp != null)
                                                    {
                                                        String code = authResp.code;
                                                        // A response with an empty code is treated as a
                                                        // failed login; a null response just ends the wait
                                                        // with no message.
                                                        if (TextUtils.isEmpty(code))
                                                        {
                                                            showToast(getString(R.string.login_exp));
                                                        }
                                                        else
                                                        {
                                                            // The third argument true carries the unbind
                                                            // confirmation the dialog asked for into
                                                            // AddGameUinScene.
                                                            requestAddAccount(code, type, true);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onAuthFailure(SendAuth.Resp authResp)
                                                {
                                                    loginPending = false;
                                                    hideProgress();
                                                    showToast("登录账号失败");
                                                }
                                            });
                                        }
                                        else if (type == 1)
                                        {
                                            // QQ retries with the same loginId; requestAddAccount
                                            // looks up its stored tickets again.
                                            requestAddAccount(account, type, true);
                                        }
                                    }
                                }).create();
                        dialog.show();
                        break;
                    default:
                        // Concatenating with an empty string turns a null message into the text
                        // "null", so the toast does not fail on null.
                        showToast("" + errMsg);
                        break;
                }
            }
        }
    };
    /**
     * Reacts only to the three role storage events bound in onCreate. The reload is posted to the
     * UI thread so that roleList and the adapter are only changed there, whatever thread posts the
     * event, and it is skipped once the activity is destroyed.
     */
    @Override
    public void eventProc(EventId id, Object param)
    {
        switch (id)
        {
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL:
            {
                if (!isDestroyed_())
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            refreshRoles();
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Passes -1, which tells initData to use AccountMgr's current game.
     */
    public static void start(Context context)
    {
        start(context, -1);
    }

    public static void start(Context context, int gameId)
    {
        if (context == null)
            return;

        Intent intent = new Intent(context, AccountManageActivity2.class);
        intent.putExtra("current_gameId", gameId);

        // A Context that is not an Activity cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage2);
        // Without an intent, initData cannot read the game id, so the screen closes at once.
        if (getIntent() == null)
        {
            finish();
        }
        else
        {
            initData();
            // initData calls finish() when it finds no game. Returning here skips building the
            // views and binding events, and eventManager stays null.
            if (isFinishing())
            {
                return;
            }
            initViews();

            // Events are bound only after initViews, so refreshRoles never runs before roleAdapter
            // is attached.
            eventManager = new EventBinder();
            eventManager.bind(EventId.ON_STG_ROLE_ADD, this);
            eventManager.bind(EventId.ON_STG_ROLE_MOD, this);
            eventManager.bind(EventId.ON_STG_ROLE_DEL, this);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A flag still set on resume means the user came back from the WeChat login without an
        // auth callback, so the progress is dropped and the keyboard hidden.
        if (loginPending)
        {
            hideProgress();
            loginPending = false;
            SoftKeyboardUtils.hideKeyboard(findViewById(R.id.select_game_layout));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unbinding here keeps the EventCenter from holding this activity after it is destroyed.
        // eventManager is only created when getIntent() was non-null and initData did not finish.
        if (eventManager != null)
        {
            eventManager.unbindAll();
        }
    }

    private void initData()
    {
        currentGameId = getIntent().getIntExtra("current_gameId", -1);
        // -1 means no game was passed in, so the current game from AccountMgr is used instead. If
        // there is no current game the activity finishes, and onCreate builds no views.
        if (currentGameId == -1)
        {
            GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
            if (item == null)
            {
                finish();
                return;
            }
            currentGameId = item.f_gameId;
        }

        // Only a positive preference value replaces the default; a value of 0, for example, keeps
        // the cap at 4.
        int size = GlobalPreferences.getInstance().getInt("MAX_CHAT_ROLE_NUM");
        if (size > 0)
        {
            maxChatRoleNum = size;
        }

        // The game list loads first so that currentGame is set; both loads read currentGameId.
        loadGameList();
        loadRoleList();
    }

    /**
     * Rebuilds gameList with the game for currentGameId first and marked selected, then the other
     * selected games in saved order with their flags cleared. For example, with saved order [A, B,
     * C] and current B, the list becomes [B, A, C]. The flags are written on the GameItem objects
     * GameManager returns. If no game matches the id, currentGame becomes null and only the other
     * games are listed.
     */
    private void loadGameList()
    {
        gameList.clear();
        List<GameItem> orderList = GameManager.getInstance().getSelectedGameListByOrder();
        currentGame = GameManager.getInstance().getGameItemById(currentGameId);
        if (currentGame != null)
        {
            currentGame.f_isSelected = true;
            gameList.add(currentGame);
        }

        for (GameItem gameItem : orderList)
        {
            if (gameItem.f_gameId != currentGameId)
            {
                gameItem.f_isSelected = false;
                gameList.add(gameItem);
            }
        }
    }

    /**
     * Each main account (f_main) is added straight away, followed by its roles. Other accounts and
     * their roles are collected in otherList and appended at the end. For example, accounts [X, M]
     * with M main give [M, M's roles, X, X's roles]. Account rows come from getAccountsByGameId
     * and are told apart from roles by a negative f_roleId.
     */
    private void loadRoleList()
    {
        roleList.clear();
        List<Role> roles = RoleManager.getInstance().getAccountsByGameId(currentGameId);
        List<Role> otherList = new ArrayList<Role>();   // 非大号
        for (Role account : roles)
        {
            if (account.f_main)
            {
                roleList.add(account);
                List<Role> list = getRolesByUin(account.f_uin);
                roleList.addAll(list);
            }
            else
            {
                otherList.add(account);
                List<Role> list = getRolesByUin(account.f_uin);
                otherList.addAll(list);
            }
        }
        roleList.addAll(otherList);
    }

    /**
     * Keeps the server order of the account's roles but moves each role flagged f_isMainRole to
     * the front, so [r1, r2(main), r3] becomes [r2, r1, r3]. If several roles carried the flag,
     * the last one seen would end up first.
     */
    private List<Role> getRolesByUin(String uin)
    {
        List<Role> roleList = new ArrayList<Role>();
        List<Role> roles = RoleManager.getInstance().getRoleByGameIdAndUin(currentGameId, uin);
        for (Role role : roles)
        {
            if (role.f_isMainRole)
            {
                roleList.add(0, role);
            }
            else
            {
                roleList.add(role);
            }
        }
        return roleList;
    }

    private void initViews()
    {
        // The title doubles as the game-picker switch only when GlobalConfig.gameId is 0;
        // otherwise it shows a fixed title and does nothing when tapped.
        if (GlobalConfig.gameId == 0)
        {
            // A game id that is not found leaves currentGame null; the title then stays unset.
            if (currentGame != null)
            {
                setTitle(currentGame.f_gameName);
            }
            TextView textView = getTitleView();
            textView.setCompoundDrawablePadding(DisplayUtils.dipToPx(getApplicationContext(), 5));
            textView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            // Registers a right-side drawable on the title with the skin manager; toggleListView
            // switches it between this attribute id and 97 as the panels change.
            SkinThemeManager.getInstance().addSkinAttr(textView, new int[] { 96 }, SkinSupportType.TextDrawableRight);
            getTitleView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleListView();
                }
            });
        }
        else
        {
            setTitle("大小号管理");
        }

        TextView functionView = getFunctionView();
        functionView.setText("角色恢复");
        functionView.setVisibility(View.VISIBLE);
        functionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RemovedRoleActivity.start(AccountManageActivity2.this, currentGameId);
            }
        });

        roleLayout = findViewById(R.id.ll_role);
        roleListView = (ListView) roleLayout.findViewById(R.id.role_list);    // 角色列表
        // roleAdapter is a field initializer, so it already exists when onCreate reaches this
        // line.
        roleListView.setAdapter(roleAdapter);
        View addButton = roleLayout.findViewById(R.id.tv_add_btn); // 添加小号等按钮
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startAddAccount();
            }
        });

        gameListView = findViewById(R.id.game_list);
        gameAdapter = new GameListAdapter(this, gameList);
        gameAdapter.setSelectedGame(currentGame);
        gameListView.setAdapter(gameAdapter);
        // The chosen id is written before refreshGames, so that loadGameList moves that game to
        // the front and sets currentGame, which the title update then reads. The game panel stays
        // visible; tapping the title again returns to the roles.
        gameAdapter.setOnItemClickListener(new GameListAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                if (position < gameList.size())
                {
                    currentGameId = gameList.get(position).f_gameId;
                    refreshGames();
                    refreshRoles();
                    if (currentGame != null)
                    {
                        setTitle(currentGame.f_gameName);
                    }
                }
            }
        });
    }

    /**
     * Switches between the role panel and the game list. INVISIBLE keeps the hidden panel's layout
     * space. The title's skin drawable and the function view's label change with the panel.
     */
    private void toggleListView()
    {
        if (showRoleList)
        {
            TextView textView = getTitleView();
            textView.setCompoundDrawablePadding(DisplayUtils.dipToPx(getApplicationContext(), 5));
            textView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            SkinThemeManager.getInstance().addSkinAttr(textView, new int[] { 97 }, SkinSupportType.TextDrawableRight);

            showRoleList = false;
            getFunctionView().setText("");
            roleLayout.setVisibility(View.INVISIBLE);
            gameListView.setVisibility(View.VISIBLE);
        }
        else
        {
            TextView textView = getTitleView();
            textView.setCompoundDrawablePadding(DisplayUtils.dipToPx(getApplicationContext(), 5));
            textView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            SkinThemeManager.getInstance().addSkinAttr(textView, new int[] { 96 }, SkinSupportType.TextDrawableRight);

            showRoleList = true;
            getFunctionView().setText("角色恢复");
            roleLayout.setVisibility(View.VISIBLE);
            gameListView.setVisibility(View.INVISIBLE);
        }
    }

    //添加账号
    private void startAddAccount()
    {
        GameItem gameItem = GameManager.getInstance().getGameItemById(currentGameId);
        if (gameItem != null)
        {
            Intent intent = new Intent();
            intent.putExtra("HAS_BACK", 1);
            if (gameItem.f_gameType == 0)
            {
                intent.putExtra("REQUEST_TYPE", 7);
                intent.setClass(AccountManageActivity2.this, LoginActivity.class);
                startActivityForResult(intent, 100);
            }
            else if (gameItem.f_gameType == 1)
            {
                intent.putExtra("REQUEST_TYPE", 4);
                intent.setClass(AccountManageActivity2.this, LoginActivity.class);
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Rebuilds roleList from RoleManager before notifying, so the list always redraws from stored
     * data.
     */
    private void refreshRoles()
    {
        loadRoleList();
        roleAdapter.notifyDataSetChanged();
    }

    /**
     * setSelectedGame must follow loadGameList, because loadGameList replaces currentGame.
     */
    private void refreshGames()
    {
        loadGameList();
        gameAdapter.setSelectedGame(currentGame);
        gameAdapter.notifyDataSetChanged();
    }

    /**
     * Handles only a successful result for request 100. The returned REQUEST_TYPE picks the
     * account kind: 1 brings a QQ account name, 2 brings a WeChat auth code; any other value is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ((requestCode == 100) && (resultCode == RESULT_OK))
        {
            if (data == null)
            {
                return;
            }
            int requestType = data.getIntExtra("REQUEST_TYPE", -1);
            if (requestType == 1)
            {
                String qq = data.getStringExtra("account_name");
                String qqUin = "";
                WtloginHelper wtloginHelper = new WtloginHelper(getApplicationContext());
                // Looks for the account's uin among the accounts wtlogin already holds. The last
                // entry whose mAccount equals the name wins; for example, "abc" with an entry of
                // mAccount "abc" and mUin 12345 gives "12345".
                List<WloginLoginInfo> loginInfos = wtloginHelper.GetAllLoginInfo();
                if (loginInfos != null)
                {
                    for (WloginLoginInfo userInfo : loginInfos)
                    {
                        qqUin = qq.equals(userInfo.mAccount) ? (userInfo.mUin + "") : qqUin;
                    }
                }
                // If no entry matched, qqUin is still empty and the raw account name is sent
                // instead.
                requestAddAccount(TextUtils.isEmpty(qqUin) ? qq : qqUin,  1,false);
            }
            else if (requestType == 2)
            {
                String code = data.getStringExtra("WX_AUTH_CODE");
                if (!TextUtils.isEmpty(code))
                {
                    // An empty or missing code sends no request and only shows a retry message.
                    requestAddAccount(code, 2, false);
                }
                else
                {
                    showToast("添加失败，请稍候重试");
                }
            }
        }
    }

    /**
     * Sends an AddGameUinScene for the current game, with loginCallback as listener and loginId as
     * userData so the -30005 branch can retry. delete is false on a first attempt and true after
     * the user confirms unbinding. Any accountType other than 1 or 2 sends nothing.
     */
    private void requestAddAccount(String loginId, int accountType, boolean delete)
    {
        if (accountType == 1)
        {
            // Both tickets are looked up by loginId; a missing ticket is sent as an empty string,
            // not left out.
            Ticket a2 = GlobalPreferences.getInstance().getLocalTicket(loginId + "", 64);
            Ticket skey = GlobalPreferences.getInstance().getLocalTicket(loginId + "", 4096);
            AddGameUinScene addGameUinScene = new AddGameUinScene(currentGameId, loginId, a2 == null ? "" : util.buf_to_string(a2._sig), skey == null ? "" : new String(skey._sig), delete, accountType);
            addGameUinScene.setListener(loginCallback);
            addGameUinScene.setUserData(loginId);
            SceneCenter.getInstance().send(addGameUinScene);
        }
        else if (accountType == 2)
        {
            // For WeChat the account argument is empty, and the auth code takes the argument slot
            // that carries the first ticket for QQ.
            AddGameUinScene addGameUinScene = new AddGameUinScene(currentGameId, "", loginId, "", delete, accountType);
            addGameUinScene.setListener(loginCallback);
            addGameUinScene.setUserData(loginId);
            SceneCenter.getInstance().send(addGameUinScene);
        }
    }

    // 账号与角色列表，账号行和角色行使用不同的视图
    private BaseAdapter roleAdapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return roleList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return roleList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        // Two view types let ListView recycle account rows and role rows separately.
        // getItemViewType must use the same f_roleId < 0 test as getView, or a recycled view from
        // the other layout would be handed in.
        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public int getItemViewType(int position)
        {
            Role role = roleList.get(position);
            // A negative f_roleId marks an account row (type 0); zero or above is a role row (type
            // 1).
            return role.f_roleId < 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final Role role = roleList.get(position);
            // Inflates only when nothing is recycled; a recycled view always has the right layout
            // because of getItemViewType.
            if (convertView == null)
            {
                if (role.f_roleId < 0) // 使用负数表示账号
                {
                    convertView = LayoutInflater.from(AccountManageActivity2.this).inflate(R.layout.account_item_view, null);
                }
                else
                {
                    convertView = LayoutInflater.from(AccountManageActivity2.this).inflate(R.layout.account_role_item_view, null);
                }
            }

            if (role.f_roleId < 0)
            {
                ImageView roleIcon = ViewHolderUtil.findViewCached(convertView, R.id.role_icon);
                ImageLoader.getInstance().displayImage(role.f_roleIcon, roleIcon, DisplayUtils.emptyOptions);
                TextView name = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.role_name);
                if (!TextUtils.isEmpty(role.f_roleName))
                {
                    name.setText(role.f_roleName);
                }
                else
                {
                    // Falls back to the uin when the account has no display name.
                    name.setText(role.f_uin);
                }
                TextView type = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.role_type);
                // Only accountType 2 is labeled WeChat; any other value is labeled QQ.
                if (role.f_accountType == 2)
                {
                    type.setText("(微信帐号)");
                }
                else
                {
                    type.setText("(QQ帐号)");
                }
                ImageView addBtn = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.role_add);
                // The uin in the tag is what addAccountClickListener reads with
                // getTag().toString().
                addBtn.setTag(role.f_uin);
                addBtn.setOnClickListener(addAccountClickListener);
                // Only non-main accounts can be deleted by long press. The main account's listener
                // is set to null because a recycled view may still hold another row's listener.
                if (!role.f_main)
                {
                    convertView.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {
                            deleteUin = role.f_uin;
                            popupWindow = ChatActionPopup.showSingleAction(AccountManageActivity2.this, v, 0, 0, "删除", deleteAccountClickListener);
                            // Returning false leaves the long click unconsumed.
                            return false;
                        }
                    });
                }
                else
                {
                    convertView.setOnLongClickListener(null);
                }
            }
            else
            {
                TextView roleNameView = ViewHolderUtil.findViewCached(convertView, R.id.tv_role_name);
                roleNameView.setText(role.f_roleName);
                TextView areaView = ViewHolderUtil.findViewCached(convertView, R.id.tv_role_area);
                areaView.setText(role.f_serverName);
                ImageView jobSepView = ViewHolderUtil.findViewCached(convertView, R.id.iv_job_sep);
                TextView jobView = ViewHolderUtil.findViewCached(convertView, R.id.tv_role_area_job);
                // Each optional field resets both the separator and the text, so a recycled row
                // shows no value left from another role.
                if (!TextUtils.isEmpty(role.f_roleJob))
                {
                    jobSepView.setVisibility(View.VISIBLE);
                    jobView.setText(role.f_roleJob);
                }
                else
                {
                    jobSepView.setVisibility(View.GONE);
                    jobView.setText("");
                }

                ImageView levelSepView = ViewHolderUtil.findViewCached(convertView, R.id.iv_level_sep);
                TextView levelView = ViewHolderUtil.findViewCached(convertView, R.id.tv_role_level);
                if (!TextUtils.isEmpty(role.f_stringLevel))
                {
                    levelSepView.setVisibility(View.VISIBLE);
                    levelView.setText("Lv." + role.f_stringLevel);
                }
                else
                {
                    levelSepView.setVisibility(View.GONE);
                    levelView.setText("");
                }

                TextView majiaTextView = ViewHolderUtil.findViewCached(convertView, R.id.set_majia);
                TextView mainRoleTextView = ViewHolderUtil.findViewCached(convertView, R.id.set_main);
                TextView tvRecover = ViewHolderUtil.findViewCached(convertView, R.id.tv_recover);
                // The recover button is always hidden on this screen.
                tvRecover.setVisibility(View.GONE);
                // The main role shows the set-main button as active with a skin background, while
                // the hide button shows inactive and only explains why. Its long press is removed,
                // so the main role cannot be removed here.
                if (role.f_isMainRole) // 大号不能设为马甲
                {
                    majiaTextView.setTextColor(getResources().getColor(R.color.c4));
                    majiaTextView.setBackgroundResource(R.drawable.accountmanager_majia_unchoosed);
                    mainRoleTextView.setTextColor(getResources().getColor(R.color.c1));
                    SkinThemeManager.getInstance().addSkinAttr(mainRoleTextView, new int[] { 7 }, SkinSupportType.Background);
                    majiaTextView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            TGTToast.showToast("该角色已为大号，无法设置为马甲");
                        }
                    });
                    mainRoleTextView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                }
                else
                {
                    // f_vest 0 shows the hide button unselected, and any other value shows it
                    // selected; the set-main button is unselected either way.
                    if (role.f_vest == 0) // 隐藏帐号。0表示不隐藏，1表示隐藏
                    {
                        majiaTextView.setTextColor(getResources().getColor(R.color.c4));
                        majiaTextView.setBackgroundResource(R.drawable.accountmanager_majia_unchoosed);
                        mainRoleTextView.setTextColor(getResources().getColor(R.color.c4));
                        mainRoleTextView.setBackgroundResource(R.drawable.accountmanager_main_unchoosed);
                    }
                    else
                    {
                        majiaTextView.setTextColor(getResources().getColor(R.color.c3));
                        majiaTextView.setBackgroundResource(R.drawable.accountmanager_majia_choosed);
                        mainRoleTextView.setTextColor(getResources().getColor(R.color.c4));
                        mainRoleTextView.setBackgroundResource(R.drawable.accountmanager_main_unchoosed);
                    }
                    // The Role goes in each tag so the shared listeners know which row was tapped.
                    majiaTextView.setOnClickListener(hiddenRoleClickListener);
                    majiaTextView.setTag(role);
                    mainRoleTextView.setOnClickListener(mainRoleClickListener);
                    mainRoleTextView.setTag(role);
                    convertView.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {
                            deleteRole = role;
                            popupWindow = ChatActionPopup.showSingleAction(AccountManageActivity2.this, v, 0, 0, "删除", deleteRoleClickListener);
                            return false;
                        }
                    });
                }
            }
            return convertView;
        }
    };

    // 为账号添加角色
    private View.OnClickListener addAccountClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            GameItem game = GameManager.getInstance().getGameItemById(currentGameId);
            final String account = v.getTag().toString();
            if (game != null && game.f_gameType == 1)
            {
                showProgress("加载中...");
                LoadRolesNetScene loadRolesNetScene = new LoadRolesNetScene(currentGameId, game.f_gameName, account);
                loadRolesNetScene.setListener(new OnNetEndListener()
                {
                    @Override
                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseData, Object userData)
                    {
                        hideProgress();
                        if (errType == 0 && errCode == 0)
                        {
                            showToast("加载角色完毕");
                        }
                        else
                        {
                            showToast("" + errMsg);
                            // Starting an activity needs a live one; the reply may arrive after
                            // the screen has closed.
                            if (!isDestroyed_()) {
                                Intent intent = new Intent(AccountManageActivity2.this, RoleServerActivity.class);
                                intent.putExtra("account", account);
                                startActivity(intent);
                            }
                        }
                    }
                });
                SceneCenter.getInstance().send(loadRolesNetScene);
            }
            else
            {
                Intent intent = new Intent(AccountManageActivity2.this, RoleServerActivity.class);
                intent.putExtra("account", account);
                startActivity(intent);
            }
        }
    };

    // 删除帐号
    private View.OnClickListener deleteAccountClickListener = new View.OnClickListener()
    {
        // Closes the long-press popup, asks for confirmation, then sends DelGameUinScene for
        // deleteUin in the current game. Stats are reported when the request is sent and again for
        // success or failure.
        @Override
        public void onClick(View v)
        {
            popupWindow.dismiss();
            final CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitle("提示");
            dialog.setFunctionTip("是否确认删除小号？");
            dialog.setRightClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    showProgress("删除中...");
                    GameStatReporter.reportEvent20408("" + deleteUin);
                    DelGameUinScene delScene = new DelGameUinScene(currentGameId, deleteUin);
                    delScene.setListener(new OnNetEndListener()
                    {
                        @Override
                        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseData, Object userData)
                        {
                            hideProgress();
                            if (errType == 0 && errCode == 0)
                            {
                                showToast("已删除帐号");
                                GameStatReporter.reportEvent20410("" + deleteUin);
                            }
                            else
                            {
                                showToast("" + errMsg);
                                GameStatReporter.reportEvent20409("" + deleteUin, errType, errCode, errMsg, responseData);
                            }
                        }
                    });
                    SceneCenter.getInstance().send(delScene);
                }
            });
            dialog.show(getSupportFragmentManager(), "del_account");
        }
    };

    // 设置聊天角色
    private View.OnClickListener chatRoleClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final Role role = (Role) v.getTag();
            final boolean addChatRole = role.f_receive == 1 ? false : true;
            if (addChatRole)
            {
                int count = 0;
                for (Role item : roleList)
                {
                    if (item.f_roleId > 0 && item.f_receive == 1)
                    {
                        count++;
                    }
                }
                if (count >= maxChatRoleNum)
                {
                    if (AccountManageActivity2.this != null)
                    {
                        Toast.makeText(AccountManageActivity2.this, "当前聊天角色数量已经是" + maxChatRoleNum + "个，不能再添加聊天角色", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            SetRoleReceiveScene scene = new SetRoleReceiveScene(role);
            // A final copy is needed because the anonymous listener below reads it.
            final boolean finalAddChatRole = addChatRole;
            scene.setListener(new OnNetEndListener()
            {
                @Override
                public void onNetEnd(final int errType, final int errCode, final String errMsg, JSONObject responseData, Object userData)
                {
                    if (AccountManageActivity2.this != null)
                    {
                        AccountManageActivity2.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                hideProgress();
                                if (errType == 0 && errCode == 0)
                                {
                                    role.f_receive = finalAddChatRole ? 1 : 0;
                                    roleAdapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    Toast.makeText(AccountManageActivity2.this, "" + errMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });
            SceneCenter.getInstance().send(scene);
            showProgress("设置中，请稍候...");
        }
    };

    // 隐藏帐号
    private View.OnClickListener hiddenRoleClickListener = new View.OnClickListener()
    {
        // The target state is the opposite of f_vest: 1 becomes 0, and any other value becomes 1.
        // The local Role changes only after the server accepts, and the reply is dropped if the
        // activity is gone.
        @Override
        public void onClick(View v)
        {
            final Role role = (Role) v.getTag();

            final int isVest = role.f_vest == 1 ? 0 : 1;
            final String tip = isVest == 0 ? "取消隐藏身份..." : "设置隐藏身份...";
            showProgress(tip);
            SetRoleVestScene vestScene = new SetRoleVestScene(role, isVest);
            vestScene.setListener(new OnNetEndListener()
            {
                @Override
                public void onNetEnd(final int errType, final int errCode, final String errMsg, JSONObject responseData, Object userData)
                {
                    if (!isDestroyed_())
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                hideProgress();
                                if (errType == 0 && errCode == 0)
                                {
                                    role.f_vest = isVest;
                                    if (isVest == 0)
                                    {
                                        showToast("已取消马甲号设置");
                                    }
                                    else
                                    {
                                        showToast("已设为马甲号，其他人只看到你的游戏帐号信息，\n无法查看助手帐号信息");
                                    }
                                    roleAdapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    showToast(errMsg);
                                }
                            }
                        });
                    }
                }
            });
            SceneCenter.getInstance().send(vestScene);
        }
    };

    // 设为大号
    private View.OnClickListener mainRoleClickListener = new View.OnClickListener()
    {
        // Confirms, then finds the current main role and sends SetMainRoleScene for the tapped
        // role. Stats are reported before sending and again for the result. On success
        // ON_MAIN_ROLE_CHANGE is posted with the new role. This listener changes no Role field
        // itself; the list changes only when refreshRoles runs, for example on an ON_STG_ROLE_*
        // event.
        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null && v.getTag() instanceof Role)
            {
                final Role targetRole = (Role) v.getTag();
                final CustomDialogFragment dialog = new CustomDialogFragment();
                dialog.setTitle("提示");
                dialog.setFunctionTip("确定把该角色设为大号吗？");
                dialog.setRightClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        showProgress("请稍后...");

                        Role orgMainRole = null;
                        // 找出现有的大号
                        for (int i = 0; i < roleList.size(); i++)
                        {
                            // Takes the first role row flagged main from the top of roleList; with
                            // loadRoleList's ordering, roles under the main account come first. It
                            // stays null if no role is flagged.
                            Role role = roleList.get(i);
                            if (role.f_roleId > 0 && role.f_isMainRole)
                            {
                                orgMainRole = role;
                                break;
                            }
                        }

                        // 大小号设置数据采集
                        GameStatReporter.reportRoleChange20414(orgMainRole, targetRole);
                        GameStatReporter.reportRoleChange20417(orgMainRole, targetRole);

                        // A final copy is needed because the inner callbacks cannot read the
                        // loop-assigned local.
                        final Role finalOrgMainRole = orgMainRole;
                        SetMainRoleScene setMainRoleScene = new SetMainRoleScene(currentGameId, targetRole.f_roleId, targetRole.f_uin);
                        setMainRoleScene.setListener(new OnNetEndListener()
                        {
                            @Override
                            public void onNetEnd(final int errType, final int errCode, final String errMsg, JSONObject responseData, Object userData)
                            {
                                if (!isDestroyed_())
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            hideProgress();
                                            if (errType == 0 && errCode == 0)
                                            {
                                                showToast("已设为大号，则为默认显示的帐号");
                                                EventCenter.getInstance().postEvent(EventId.ON_MAIN_ROLE_CHANGE, targetRole);

                                                // 大小号设置数据采集
                                                GameStatReporter.reportRoleChange20416(finalOrgMainRole, targetRole);
                                                GameStatReporter.reportRoleChange20419(finalOrgMainRole, targetRole);
                                            }
                                            else
                                            {
                                                showToast(errMsg);

                                                // 大小号设置数据采集
                                                GameStatReporter.reportRoleChangeResult20415(finalOrgMainRole, targetRole, errType, errCode, errMsg, responseData);
                                                GameStatReporter.reportRoleChangeResult20418(finalOrgMainRole, targetRole, errType, errCode, errMsg, responseData);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        SceneCenter.getInstance().send(setMainRoleScene);
                    }
                });
                dialog.show(getSupportFragmentManager(), "change_main_role");
            }
        }
    };

    // 移除常用角色
    private View.OnClickListener deleteRoleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed first in every case, even when no role is set.
            popupWindow.dismiss();
            if (deleteRole == null) {
                TLog.e(TAG, "mmDeleteRole is null");
                return;
            }

            final CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitle("提示");
            dialog.setFunctionTip("确定移除角色吗？");
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showProgress("移除常用角色...");
                    // Sends the stored role's id, uin, name, area, server and level string for the
                    // current game.
                    NetSceneRemoveCommonRole scene = new NetSceneRemoveCommonRole(currentGameId, deleteRole.f_roleId, deleteRole.f_uin, deleteRole.f_roleName, 0, deleteRole.f_areaId, deleteRole.f_serverId, deleteRole.f_stringLevel);
                    scene.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(final int errType, final int errCode, final String errMsg, JSONObject responseData, Object userData) {
                            if (!isDestroyed_()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        // Success only redraws roleList as it stands; the row
                                        // changes only once refreshRoles reloads the list from
                                        // storage.
                                        if (errType == 0 && errCode == 0) {
                                            showToast("已删除角色");
                                            roleAdapter.notifyDataSetChanged();
                                        } else {
                                            showToast(errMsg);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    SceneCenter.getInstance().send(scene);
                }
            });
            dialog.show(getSupportFragmentManager(), "change_common_role");
        }
    };
}
