/*
 * Holds the process-wide current game, current role and platform login account, and keeps the role
 * choice in step with storage events. On construction the singleton subscribes to game-change,
 * login-database-ready and role add/modify/delete events. eventProc reacts to them by picking a
 * role for the current game through RoleManager and passing it to setCurrentRole. setCurrentGame
 * and setCurrentRole save the chosen game id and the per-game role id through UserConfigManager,
 * so the login-ready handler can restore them later. They post ON_GAME_SELECT_CHANGED and
 * ON_ACCOUNT_SWITCH only when asked to notify, and the account info is cached after its first read
 * from GlobalPreferences.
 */
package com.tencent.gamehelper.manager;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.utils.LoginSessionHolder;

import java.util.List;

public class AccountMgr implements EventListener {

    /**
     * Role currently selected for mCurGame, or null when the game has no roles or none has been
     * chosen yet.
     */
    private Role mCurRole;
    /**
     * Game loaded from GameStorage by setCurrentGame; the game-change and role-storage handlers in
     * eventProc only pick a role while it is non-null.
     */
    private GameItem mCurGame;
    /**
     * Cached account, filled lazily by getPlatformAccountInfo or replaced by
     * setPlatformAccountInfo.
     */
    private PlatformAccountInfo mPlatformAccountInfo;
    private static volatile AccountMgr sInstance = null;
    private static final String TAG = AccountMgr.class.getSimpleName();
    /**
     * Plain holder of login details; getPlatformAccountInfo builds one from preferences with
     * isLogin false and uin taken from the stored account name.
     */
    public static class PlatformAccountInfo {
       public boolean isLogin = false;
       public String uin;
       public String token;
       public String userId;
       public String nickName;
       public int loginType;
    }

    /**
     * Double-checked lazy singleton; the volatile field lets the unsynchronized first check see a
     * fully built instance.
     */
    public static AccountMgr getInstance() {
        if (sInstance == null) {
            synchronized (AccountMgr.class) {
                if (sInstance == null) {
                    sInstance = new AccountMgr();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private and only called from getInstance, so the five listener registrations happen once per
     * process.
     */
    private AccountMgr() {
        EventCenter.getInstance().addListener(EventId.ON_GAME_SELECT_CHANGED, this);
        EventCenter.getInstance().addListener(EventId.ON_PLATFORM_ACCOUNT_LOGIN_DB_READY, this);
        EventCenter.getInstance().addListener(EventId.ON_STG_ROLE_ADD, this);
        EventCenter.getInstance().addListener(EventId.ON_STG_ROLE_MOD, this);
        EventCenter.getInstance().addListener(EventId.ON_STG_ROLE_DEL, this);
    }

    public @Nullable synchronized Role getCurrentRole(){
        return mCurRole;
    }

    public void setCurrentRole(Role role) {
       setCurrentRole(role, true);
    }

    /**
     * A role id of -1 is ignored. A role with the same id as the current one just replaces the
     * stored object, with no saving and no event, so refreshed role data never triggers
     * ON_ACCOUNT_SWITCH. Any other role, including null, becomes current, and ON_ACCOUNT_SWITCH is
     * posted with it when needNotify is true.
     */
    public synchronized void  setCurrentRole(Role role, boolean needNotify) {
        if(role != null && role.f_roleId == -1){
            return;
        }
        if(mCurRole != null && role != null && mCurRole.f_roleId == role.f_roleId) {
            mCurRole = role;
            return;
        }
        mCurRole = role;
        //切换到新的角色，保存记录
        if(mCurRole != null && mCurGame != null) {
            UserConfigManager.getInstance().putLong(UserConfigManager.KEY_CURRENT_SELECTED_ROLEID + mCurGame.f_gameId, role.f_roleId);
        }
        if(needNotify) {
            EventCenter.getInstance().postEvent(EventId.ON_ACCOUNT_SWITCH, role);
        }
    }

    /**
     * Passing null clears the cache, so the next getPlatformAccountInfo call rebuilds it from
     * GlobalPreferences; the crash-report user data is only updated for a non-null account.
     */
    public void setPlatformAccountInfo(PlatformAccountInfo info) {
        this.mPlatformAccountInfo = info;
        LoginSessionHolder.setAccount(info);
        if (info != null) {
            CrashReport.putUserData(PushManager.getInstance().getContext(), "userId", info.userId);
            CrashReport.putUserData(PushManager.getInstance().getContext(), "uin", info.uin);
        }
    }

    public PlatformAccountInfo getPlatformAccountInfo() {
        // Built once from stored preferences and then returned as the same object on later calls
        // until setPlatformAccountInfo replaces it, so this never returns null.
        if (mPlatformAccountInfo == null) {
            mPlatformAccountInfo = new PlatformAccountInfo();
            String token = GlobalPreferences.getInstance().getString("token");
            String userId = GlobalPreferences.getInstance().getString("user_id");
            String accountName = GlobalPreferences.getInstance().getString("account_name");
            int loginType =  GlobalPreferences.getInstance().getInt("g_last_login_account_type");
            mPlatformAccountInfo.isLogin = false;
            mPlatformAccountInfo.token = token;
            mPlatformAccountInfo.uin = accountName;
            mPlatformAccountInfo.userId = userId;
            mPlatformAccountInfo.nickName =  GlobalPreferences.getInstance().getString("nickname");
            mPlatformAccountInfo.loginType = loginType;
        }
        return mPlatformAccountInfo;
    }

    @Override
    public void eventProc(EventId id, Object event) {
        switch (id) {
            // The event payload is not read; the role is chosen for mCurGame, which setCurrentGame
            // assigns before it posts this event.
            case ON_GAME_SELECT_CHANGED: {
                if (mCurGame != null) {
                    Role curRole = null;
                    // The saved role id wins if it is in the list, else the main role, else the
                    // first role. For roles [id 5, id 7 main] and saved id 9 nothing matches, so
                    // the pick starts at id 5 and moves to id 7 as the main role. With several
                    // matches the last one in the list wins.
                    long roleId = UserConfigManager.getInstance().getLong(UserConfigManager.KEY_CURRENT_SELECTED_ROLEID + mCurGame.f_gameId);
                    List<Role> roles = RoleManager.getInstance().getRolesByGameId(mCurGame.f_gameId);
                    Role finalCurRole = null;
                    if (!CollectionUtils.isEmpty(roles)) {
                        for (Role role : roles) {
                            if (role.f_roleId == roleId) {
                                finalCurRole = role;
                            }
                        }
                        if (finalCurRole == null) {
                            finalCurRole = roles.get(0);
                            for (Role role : roles) {
                                if (role.f_isMainRole) {
                                    finalCurRole = role;
                                }
                            }
                        }
                        curRole = finalCurRole;
                    }
                    // This call notifies, so an empty role list clears the current role and posts
                    // ON_ACCOUNT_SWITCH with null.
                    setCurrentRole(curRole);
                }
                break;
            }
            // Restores the last session: the saved game id first, else the first game from
            // getSelectedGameListByOrder.
            case ON_PLATFORM_ACCOUNT_LOGIN_DB_READY: {
                //按照上次的记录，切换到上次操作的游戏和角色
                int gameId = UserConfigManager.getInstance().getInt(UserConfigManager.KEY_CURRENT_SELECTED_GAME_ID);
                GameItem game = GameStorage.getInstance().getItemByGameId(gameId);
                if (game == null) {
                    List<GameItem> gameList = GameManager.getInstance().getSelectedGameListByOrder();
                    if (gameList != null && gameList.size() > 0) {
                        game = gameList.get(0);
                    }
                }
                if (game != null) {
                    // Passing false keeps ON_GAME_SELECT_CHANGED from being posted, so the role is
                    // chosen here rather than by that handler. Listeners learn of both changes
                    // through the single ON_UPDATE_GAME_AND_ROLE posted below.
                    setCurrentGame(game.f_gameId, false);
                    Role curRole = null;
                    // Same choice as in the game-change case: the saved id, then the main role,
                    // then the first role.
                    long roleId = UserConfigManager.getInstance().getLong(UserConfigManager.KEY_CURRENT_SELECTED_ROLEID + game.f_gameId);
                    List<Role> roles = RoleManager.getInstance().getRolesByGameId(game.f_gameId);
                    Role finalCurRole = null;
                    if (!CollectionUtils.isEmpty(roles)) {
                        for (Role role : roles) {
                            if (role.f_roleId == roleId) {
                                finalCurRole = role;
                            }
                        }
                        if (finalCurRole == null) {
                            finalCurRole = roles.get(0);
                            for (Role role : roles) {
                                if (role.f_isMainRole) {
                                    finalCurRole = role;
                                }
                            }
                        }
                        curRole = finalCurRole;
                    }
                    setCurrentRole(curRole, false);
                    EventCenter.getInstance().postEvent(EventId.ON_UPDATE_GAME_AND_ROLE, null);
                } else {
                    // Posted when neither the saved id nor the selected game list yields a game.
                    EventCenter.getInstance().postEvent(EventId.ON_INIT_GAME_AND_ROLE_FAILS, null);
                }
                break;
            }
            // Role storage changes re-check the current role against the stored roles of the
            // current game.
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL: {
                if (mCurGame != null) {
                    // With no current role, the main role, or else the first role, is chosen and
                    // announced; an empty list only logs an error.
                    if (mCurRole == null) {
                        //这里只是要设置一个初始化角色
                        List<Role> roles = RoleManager.getInstance().getRolesByGameId(mCurGame.f_gameId);
                        Role curRole = null;
                        if (!CollectionUtils.isEmpty(roles)) {
                            curRole = roles.get(0);
                            for (Role role : roles) {
                                if (role.f_isMainRole) {
                                    curRole = role;
                                }
                            }
                        }
                        if (curRole != null) {
                            setCurrentRole(curRole);
                        } else {
                            TLog.e(TAG, "竟然连主角色都没有？");
                        }
                    } else {
                        List<Role> roles = RoleManager.getInstance().getRolesByGameId(mCurGame.f_gameId);
                        Role finalCurRole = null;
                        if (!CollectionUtils.isEmpty(roles)) {
                            for (Role role : roles) {
                                // A stored role is the same only if uin, role id and game id all
                                // match. A match is swapped in without an event, refreshing the
                                // object.
                                if (TextUtils.equals(mCurRole.f_uin, role.f_uin)
                                        && mCurRole.f_roleId == role.f_roleId
                                        && mCurRole.f_gameId == role.f_gameId) {
                                    finalCurRole = role;
                                }
                            }

                            // The current role is no longer among the stored roles, so the main or
                            // first role replaces it and ON_ACCOUNT_SWITCH is posted.
                            if (finalCurRole == null) {
                                finalCurRole = roles.get(0);
                                for (Role role : roles) {
                                    if (role.f_isMainRole) {
                                        finalCurRole = role;
                                    }
                                }
                                setCurrentRole(finalCurRole);
                            } else {
                                setCurrentRole(finalCurRole, false);
                            }
                        } else {
                            // No roles are left for the game, so the current role is cleared and
                            // null is announced.
                            setCurrentRole(null);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The game id is saved before the lookup, so it is stored even when GameStorage has no such
     * game and mCurGame becomes null. The change event carries a two-element array of old and new
     * game, and either may be null.
     */
    public synchronized void setCurrentGame(int gameId, boolean needNotify) {
        TLog.f(TAG, "AccountMgr setCurrentGame f_gameId = "+ gameId + "  sendEvent = " + needNotify);

        //切换到新的游戏，保存记录
        UserConfigManager.getInstance().putInt(UserConfigManager.KEY_CURRENT_SELECTED_GAME_ID, gameId);
        GameItem old = mCurGame;
        mCurGame = GameStorage.getInstance().getItemByGameId(gameId);
        if (needNotify) {
            EventCenter.getInstance().postEvent(EventId.ON_GAME_SELECT_CHANGED, new GameItem[]{old, mCurGame});
        }
        // A failure while setting the crash-report tag is printed and ignored, so it never stops
        // the game switch.
        try {
            CrashReport.setUserSceneTag(PushManager.getInstance().getContext(), gameId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null until a game is set, or when the saved id has no stored game.
     */
    public GameItem getCurrentGameInfo() {
        return mCurGame;
    }
}
