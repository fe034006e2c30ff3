/*
 * Reads account and role records from RoleStorage and sends the network scenes that refresh them.
 * Rows whose f_roleId is -1 are treated as accounts and all other rows as game roles, so most
 * queries filter on that value. Startup fetches run through a TaskQueue of inner tasks, each of
 * which sends one scene and reports back through runResult from onNetEnd. updateInitDataFromNet
 * instead blocks a ThreadManager thread on a CountDownLatch until its scenes answer, then posts an
 * init event. Other checks parse JSON kept on the game item or on the role.
 */
package com.tencent.gamehelper.manager;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.task.TaskQueue;
import com.tencent.gamehelper.task.Task;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.RemarkScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.GameSettingNetScene;
import com.tencent.gamehelper.netscene.AllUinNetScene;
import com.tencent.gamehelper.netscene.UserInfoScene;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来管理角色的manager
 */
public class RoleManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile RoleManager sInstance = null;

    /**
     * Lazy singleton; the second null check inside the lock stops two threads that both passed the
     * first check from each creating a manager.
     */
    public static RoleManager getInstance() {
        if (sInstance == null) {
            synchronized (RoleManager.class) {
                if (sInstance == null) {
                    sInstance = new RoleManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to get the manager.
     */
    private RoleManager() {

    }

    /**
     * Queues the platform user's contact request, then the game list, then all uins; runNextTask
     * starts the first, and each task reports its result through runResult in its onNetEnd. Only
     * GetAllUinTask posts the success event.
     */
    public void getInitDataFromNet() {
        List<Task> taskList = new ArrayList<>();
        taskList.add(new GetMyselfContactTask());
        taskList.add(new GetAllGameTask());
        taskList.add(new GetAllUinTask());
        TaskQueue queue = new TaskQueue(taskList);
        queue.runNextTask();
    }

    /**
     * Same queue mechanism with a single remark task; its result is not reported by any event.
     */
    public void getRemarksFromNet() {
        List<Task> taskList = new ArrayList<>();
        taskList.add(new GetRemarkTask());
        TaskQueue queue = new TaskQueue(taskList);
        queue.runNextTask();
    }

    /**
     * 更新游戏列表和账号角色数据，需要时两个接口同时进行
     * @param notify 是否发送初始化成功事件
     */
    public void updateInitDataFromNet(final boolean notify) {
        // Runs off the caller's thread because cd.await below blocks until the scenes call back;
        // waiting on the caller's thread would stall it for the length of the requests.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // The uin list is fetched when the flag asks for it (true when unset) or when no
                // account rows are stored yet; otherwise only the game list is refreshed.
                boolean needGetAllUin = GlobalPreferences.getInstance().getBooleanOrDefault("KEY_ALL_UIN", true);
                List<Role> roleList = RoleManager.getInstance().getAccounts();
                if (needGetAllUin || roleList == null || roleList.size() <= 0) {

                    // One count per scene sent below. The shared listener counts down on every
                    // callback, success or failure, so await returns once both scenes have ended.
                    final CountDownLatch cd = new CountDownLatch(2);

                    OnNetEndListener listener = new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int result, int returnCode, String returnMsg, JSONObject jsonObject, Object addInfo) {
                            cd.countDown();
                        }
                    };

                    //更新用户关联的角色列表
                    AllUinNetScene allUinScene = new AllUinNetScene();
                    allUinScene.setListener(listener);
                    SceneCenter.getInstance().send(allUinScene);

                    //更新游戏列表
                    GameSettingNetScene netScene = new GameSettingNetScene(true);
                    netScene.setListener(listener);
                    SceneCenter.getInstance().send(netScene);

                    try {
                        // An interrupt ends the wait early and is ignored, so the code below can
                        // run before both scenes have ended.
                        cd.await();
                    } catch (InterruptedException e) {

                    }
                    // Posted whatever the outcome of the requests, since the listener ignores
                    // result and returnCode.
                    if (notify) {
                        EventCenter.getInstance().postEvent(EventId.ON_INIT_GAME_AND_ROLE_SUCCESS, null);
                    }

                } else {
                    // Count of one because only the game-list scene is sent in this branch.
                    final CountDownLatch cd = new CountDownLatch(1);
                    OnNetEndListener listener = new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int result, int returnCode, String returnMsg, JSONObject jsonObject, Object addInfo) {
                            cd.countDown();
                        }
                    };
                    //更新游戏列表
                    GameSettingNetScene netScene = new GameSettingNetScene(true);
                    netScene.setListener(listener);
                    SceneCenter.getInstance().send(netScene);

                    try {
                        cd.await();
                    } catch (InterruptedException e) {

                    }
                    if (notify) {
                        EventCenter.getInstance().postEvent(EventId.ON_INIT_GAME_AND_ROLE_SUCCESS, null);
                    }
                }

                // Runs after either branch. The remark scene is sent with no listener, so nothing
                // here waits for it or checks its result.
                if (GlobalPreferences.getInstance().getBoolean("KEY_NEED_REMAKR")) {
                    RemarkScene remarkScene = new RemarkScene();
                    SceneCenter.getInstance().send(remarkScene);
                }
            }
        });

    }

    public List<Role> getAllRole() {
        // Every row that is not an account, which means all roles across all games.
        return RoleStorage.getInstance().getSelectItemList("f_roleId != ?", new String[] {"-1"});
    }

    /**
     * 得到某个游戏下的所有QQ的账号数据
     */
    public List<Role> getQQAccountsByGameId(int gameId) {
        // QQ accounts have f_accountType "1". The two passes put main accounts first and then the
        // rest, each group keeping storage order; for example [A plain, B main, C plain] becomes
        // [B, A, C]. A null result from storage gives an empty list.
        List<Role> roleList = RoleStorage.getInstance().getSelectItemList("f_gameId = ? AND f_roleId = ? AND f_accountType = ?", new String[]{"" + gameId, "-1", "1"});
        List<Role> sortedRoles = new ArrayList<Role>();
        if (roleList != null) {
            for (Role role : roleList) {
                if (role.f_main == true) {
                    sortedRoles.add(role);
                }
            }
            for (Role role : roleList) {
                if (role.f_main == false) {
                    sortedRoles.add(role);
                }
            }
        }
        return sortedRoles;
    }

    /**
     * 得到某个游戏下的所有账号数据
     */
    public List<Role> getAccountsByGameId(int gameId) {
        // Same main-first ordering as getQQAccountsByGameId but without the account type filter.
        List<Role> roleList = RoleStorage.getInstance().getSelectItemList("f_gameId = ? AND f_roleId = ?", new String[]{"" + gameId, "-1"});
        List<Role> sortedRoles = new ArrayList<Role>();
        if (roleList != null) {
            for (Role role : roleList) {
                if (role.f_main) {
                    sortedRoles.add(role);
                }
            }
            for (Role role : roleList) {
                if (role.f_main == false) {
                    sortedRoles.add(role);
                }
            }
        }
        return sortedRoles;
    }

    /**
     * 得到全部账号
     */
    public List<Role> getAccounts() {
        return RoleStorage.getInstance().getSelectItemList("f_roleId = ?", new String[]{"-1"});
    }

    /**
     * 得到账号
     */
    public Role getAccountByGameIdAndUin(int gameId, String uin) {
        // The list is used without a null check; when several rows match, the first one returned
        // by storage wins.
        List<Role> roleList = RoleStorage.getInstance().getSelectItemList("f_gameId = ? AND f_uin = ? AND f_roleId = ?", new String[]{"" + gameId, "" + uin, "-1"});
        if (roleList.size() > 0) {
            return roleList.get(0);
        }
        return null;
    }

    public List<Role> getRoleByGameIdAndUin(int gameId, String uin) {
        // Roles only (f_roleId not -1), sorted by f_order ascending.
        return RoleStorage.getInstance().getSelectItemList("f_gameId = ? AND f_uin = ? AND f_roleId != ?", new String[]{"" + gameId, "" + uin, "-1"}, "f_order asc", null);
    }

    public Role getMainAccountByGameId(int gameId) {
        // f_main is matched as the string "1". Returns the first main account or null when there
        // is none.
        List<Role> roleList = RoleStorage.getInstance().getSelectItemList("f_gameId = ? AND f_main = ? AND f_roleId = ?", new String[]{"" + gameId, "1", "-1"});
        if (roleList != null && roleList.size() > 0) {
            return roleList.get(0);
        }
        return null;
    }

    /**
     * 获取该游戏登录的软件账号下的所有游戏角色列表
     */
    public List<Role> getRolesByGameId(int gameId) {
        // Roles only, sorted by f_order ascending.
        return RoleStorage.getInstance().getSelectItemList("f_gameId = ? AND f_roleId != ?", new String[]{"" + gameId, "-1"}, "f_order asc", null);
    }


    /**
     * Narrows the game's roles to the servers listed in the game item's f_param JSON under
     * enableServerId. For example, with {"enableServerId":[3,0,5]} serverIds becomes [3,5], and
     * roles on servers 3 and 4 reduce to the server-3 role. The full list is returned when there
     * is no item, no param, no key, no positive id, no matching role, or a parse error.
     */
    public List<Role> getRolesByGameIdAndEnableserverId(int gameId) {
        List<Role> roles = getRolesByGameId(gameId);

        GameItem item = GameManager.getInstance().getGameItemById(gameId);
        if (item != null && !TextUtils.isEmpty(item.f_param)) {
            // Any exception while parsing falls through to returning the unfiltered roles.
            try {
                JSONObject params = new JSONObject(item.f_param);
                if (params.has("enableServerId")) {
                    List<Integer> serverIds = new ArrayList<>();
                    JSONArray array = params.getJSONArray("enableServerId");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // optInt yields 0 for entries that are not numbers, and the > 0 check
                            // then drops them along with zero and negative ids.
                            int serverid = array.optInt(i);
                            if (serverid > 0) {
                                serverIds.add(serverid);
                            }
                        }
                    }
                    if (serverIds.size() > 0) {
                        List<Role> formatRoles = new ArrayList<Role>();
                        for (Role role : roles) {
                            if (serverIds.contains(role.f_serverId)) {
                                formatRoles.add(role);
                            }
                        }
                        if (formatRoles.size() > 0) {
                            return formatRoles;
                        }
                    }
                }
            } catch (Exception e) {}
        }
        return roles;
    }

    /**
     * Matches any row with this id, so passing -1 is true whenever any account is stored.
     */
    public boolean containsRole(long roleId) {
        List<Role> roles = RoleStorage.getInstance().getSelectItemList("f_roleId = ?", new String[]{"" + roleId});
        return (roles != null && roles.size() != 0);
    }

    @Nullable
    public Role getRoleByRoleId(long roleId) {
        // -1 marks account rows, so it returns null instead of an account.
        if (roleId != -1) {
            List<Role> roles = RoleStorage.getInstance().getSelectItemList("f_roleId = ?", new String[]{"" + roleId});
            if (roles != null && roles.size() > 0) {
                return roles.get(0);
            }
        }
        return null;
    }

    public Role getMainRoleByGameId(int gameId) {
        // Uses f_isMainRole, a different column from the f_main used for accounts, and does not
        // filter on f_roleId.
        List<Role> list = RoleStorage.getInstance().getSelectItemList("f_gameId = ? AND f_isMainRole = ?", new String[]{"" + gameId, "1"});
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 该游戏是否绑定角色
     */
    public boolean isGameBindRole(int gameId) {
        // True only when the game item exists, its f_role flag is set, and at least one role row
        // is stored for it.
        GameItem item = GameManager.getInstance().getGameItemById(gameId);
        if (item != null && item.f_role) {
            List<Role> list = RoleManager.getInstance().getRolesByGameId(item.f_gameId);
            if (list != null && list.size() > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 通过UIN获取账号
     */
    public Role getAccountByUIN(String uin) {
        // Searches accounts across every game, so when the same uin has accounts in several games
        // the first row from storage is returned.
        List<Role> list = RoleStorage.getInstance().getSelectItemList("f_uin = ? AND f_roleId = ?", new String[]{"" + uin, "-1"});
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 查找所有微信账号
     */
    public List<Role> getAllWxAccounts() {
        // WeChat accounts are account rows with f_accountType "2".
        return RoleStorage.getInstance().getSelectItemList("f_roleId = ? AND f_accountType = ?",
                new String[]{"-1", "2"});
    }

    /**
     * 检测当前角色的某项功能是否可用
     */
    public boolean checkFunctionLimit(int index) {
        // Checks against the role AccountMgr currently reports as active.
        return checkFunctionLimit(index,AccountMgr.getInstance().getCurrentRole());
    }

    /**
     * f_disLimit holds a JSON array of ints indexed by function, and a value of 0 or less disables
     * that function. With "[1,0,1]", index 1 gives false, index 0 gives true, and index 5 gives
     * true because it is out of range. A null role, an empty string, malformed JSON, or a non-int
     * entry all give true, because the JSONException is caught and the method falls through.
     */
    public boolean checkFunctionLimit(int index,Role role) {
        if (role != null) {
            String disLimit = role.f_disLimit;
            if (disLimit != null && !TextUtils.isEmpty(disLimit)) {
                try {
                    JSONArray jsonArray = new JSONArray(disLimit);
                    if (index < jsonArray.length()) {
                        int limit = jsonArray.getInt(index);
                        if (limit <= 0) {
                            return false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * The only task in the startup queue that posts the success event; on failure it posts the
     * same error event as the other tasks.
     */
    private static class GetAllUinTask extends Task implements OnNetEndListener {
        @Override
        protected void startItemTask() {
            AllUinNetScene netScene = new AllUinNetScene();
            netScene.setListener(this);
            SceneCenter.getInstance().send(netScene);
        }

        @Override
        public void onNetEnd(int result, int returnCode, String returnMsg, JSONObject jsonObject, Object addInfo) {
            if (result == 0 && returnCode == 0) {
                EventCenter.getInstance().postEvent(EventId.ON_GET_INIT_DATA_FROM_NET_SUCCESS, null);
                runResult(true);
            } else {
                EventCenter.getInstance().postEvent(EventId.ON_GET_INIT_DATA_FROM_NET_ERROR, null);
                runResult(false);
            }
        }
    }

    /**
     * Sends GameSettingNetScene with false, while updateInitDataFromNet sends it with true.
     */
    private static class GetAllGameTask extends Task implements OnNetEndListener {
        @Override
        protected void startItemTask() {
            GameSettingNetScene netScene = new GameSettingNetScene(false);
            netScene.setListener(this);
            SceneCenter.getInstance().send(netScene);
        }

        @Override
        public void onNetEnd(int result, int returnCode, String returnMsg, JSONObject jsonObject, Object addInfo) {
            // Logs the raw result and return code before branching, so failed game-list requests
            // can be traced.
            LogUtil.d("test", "GetAllGameTask resutl = " + result + "  returnCode = " + returnCode + "  returnMsg = " + returnMsg);
            if (result == 0 && returnCode == 0) {
                runResult(true);
            } else {
                //发送获取数据失败事件
                EventCenter.getInstance().postEvent(EventId.ON_GET_INIT_DATA_FROM_NET_ERROR, null);
                runResult(false);
            }
        }
    }

    /**
     * The platform user id string is turned into a long with StringUtils.parseLong. The info
     * returned by AccountMgr is used without a null check.
     */
    private static class GetMyselfContactTask extends Task implements OnNetEndListener {
        @Override
        protected void startItemTask() {
            AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
            UserInfoScene netScene = new UserInfoScene(StringUtils.parseLong(info.userId));
            netScene.setListener(this);
            SceneCenter.getInstance().send(netScene);
        }

        @Override
        public void onNetEnd(int result, int returnCode, String returnMsg, JSONObject jsonObject, Object addInfo) {
            if (result == 0 && returnCode == 0) {
                runResult(true);
            } else {
                //发送获取数据失败事件
                EventCenter.getInstance().postEvent(EventId.ON_GET_INIT_DATA_FROM_NET_ERROR, null);
                runResult(false);
            }
        }
    }

    /**
     * Posts no events; it only reports success or failure back to the queue.
     */
    private static class GetRemarkTask extends Task implements OnNetEndListener {

        @Override
        protected void startItemTask() {
            RemarkScene netScene = new RemarkScene();
            netScene.setListener(this);
            SceneCenter.getInstance().send(netScene);
        }

        @Override
        public void onNetEnd(int result, int returnCode, String returnMsg, JSONObject jsonObject, Object addInfo) {
            if (result == 0 && returnCode == 0) {
                runResult(true);
            } else {
                runResult(false);
            }
        }
    }
}
