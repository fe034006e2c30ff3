/*
 * Prepares the role list shown on the home page and requests extra data for it. loadRoleModels
 * builds RoleModel copies from the local RoleManager with the main role first. attachRoleCards,
 * updateRoleCard and mergeRoleList fill in cached role-card JSON from RoleCardManager, and
 * mergeRoleList also reconciles the server list with local roles. The request methods send
 * RoleCardScene, SmobaRoleScene or DnfRoleScene through SceneCenter and return their replies
 * asynchronously to the presenter through one of the two listeners. Methods that index by select
 * assume the list holds RoleModel instances.
 */
package com.tencent.gamehelper.ui.personhomepage.model;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.RoleCardManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.DnfRoleScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.RoleCardScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SmobaRoleScene;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePagePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads, merges and fills in role cards for the roles shown on the home page. Replies to
 * extra-data requests go to onPageResult and replies to role-card requests go to onResponse.
 */
public class RoleListHelper {
    /**
     * Receives every reply and refresh call; it is set only by the constructor.
     */
    protected HomePagePresenter view;
    /**
     * Used for the game-specific extra-data requests in requestRoleExtra; replies go to
     * onPageResult.
     */
    OnNetEndListener roleListCallback = new OnNetEndListener() {

        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseObject, Object userData) {
            view.onPageResult(flag, errCode, errMsg, responseObject, userData);
        }
    };

    /**
     * Shared by all RoleCardScene requests; replies go to onResponse with the role id as userData.
     */
    OnNetEndListener roleCallback = new OnNetEndListener() {

        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseObject, Object userData) {
            view.onResponse(flag, errCode, errMsg, responseObject, userData);
        }
    };

    public RoleListHelper(HomePagePresenter presenter) {
        this.view = presenter;
    }

    /**
     * Copies the cached card JSON, and extraData when present, onto the selected model in place.
     * The view is refreshed and given the list even when no card is cached. Nothing happens when
     * select is out of range.
     */
    public void updateRoleCard(List<Role> roles, int gameId, int select) {
        if (roles.size() > 0 && roles.size() > select) {
            RoleModel roleModel = (RoleModel) roles.get(select);
            RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(roleModel.f_roleId, gameId);
            if (roleCard != null) {
                String json = roleCard.f_jsonData;
                String extraData = roleCard.f_extraData;
                if (!TextUtils.isEmpty(json)) {
                    roleModel.roleCardJSon = json;
                    // extraData is taken only when the card JSON is also present, so a card with
                    // empty JSON leaves the model unchanged.
                    if (!TextUtils.isEmpty(extraData)) {
                        roleModel.extraData = extraData;
                    }
                    roles.set(select, roleModel);
                }
            }
            view.onRoleCardRefresh();
            view.setRoleList(roles);
        }
    }

    /**
     * Requests the card of the selected role as seen from currentRoleId in the given area. An
     * out-of-range select or a null entry sends nothing.
     */
    public void requestRoleDetail(List<Role> roles, int currentGameId,
                                  long currentRoleId, int current_area, int select) {
        if (roles.size() > 0 && roles.size() > select) {
            RoleModel model = (RoleModel) roles.get(select);
            if (model != null) {
                RoleCardScene scene = new RoleCardScene(currentGameId,
                        model.f_roleId, currentRoleId, current_area);
                scene.setUserData(model.f_roleId);
                scene.setListener(roleCallback);
                SceneCenter.getInstance().send(scene);
            }
        }
    }

    /**
     * Differs from requestRoleDetail by passing area value 4 together with the target user id to
     * the scene.
     */
    public void requestRoleDetailWithExtra(int currentGameId,
                                           long currentRoleId, long roleId, long user_id) {
        RoleCardScene scene = new RoleCardScene(currentGameId,
                roleId, currentRoleId, 4, user_id);
        scene.setUserData(roleId);
        scene.setListener(roleCallback);
        SceneCenter.getInstance().send(scene);
    }

    public void requestRoleCard(long roleId, int gameId) {
        requestRoleCardWithFlag(roleId, gameId, false);
    }

    /**
     * Sends nothing unless roleId is positive. ignoreCache is passed to the scene unchanged;
     * requestRoleCard always passes false.
     */
    public void requestRoleCardWithFlag(long roleId, int gameId, boolean ignoreCache) {
        if (roleId > 0) {
            RoleCardScene scene = new RoleCardScene(gameId, roleId, 4);
            scene.setIgnoreCache(ignoreCache);
            scene.setUserData(roleId);
            scene.setListener(roleCallback);
            SceneCenter.getInstance().send(scene);
        }
    }

    /**
     * Only two game ids send anything. 20001 sends SmobaRoleScene with the whole roles list as
     * userData, and 10014 sends DnfRoleScene with just the role id. Any other game, or a role id
     * of zero or below, sends nothing.
     */
    public void requestRoleExtra(List<Role> roles, int gameId,
                                 long userId, int select) {
        if (roles.size() > 0 && roles.size() > select) {
            RoleModel role = (RoleModel) roles.get(select);
            if (role != null && role.f_roleId > 0) {
                if (gameId == 20001) {
                    SmobaRoleScene scene = new SmobaRoleScene(userId,
                            gameId, role.f_roleId);
                    scene.setUserData(roles);
                    scene.setListener(roleListCallback);
                    SceneCenter.getInstance().send(scene);
                } else if (gameId == 10014) {
                    DnfRoleScene scene = new DnfRoleScene(userId, role.f_roleId, gameId);
                    scene.setUserData(role.f_roleId);
                    scene.setListener(roleListCallback);
                    SceneCenter.getInstance().send(scene);
                }
            }
        }
    }

    /**
     * Returns a new list of RoleModel copies with the main role at index 0 and the other roles
     * after it in stored order. For stored [A, B(main), C] the result is [B, A, C]. If several
     * roles are flagged main, only the last one is kept, and the earlier ones are left out of the
     * result. Null entries are skipped, and a null or empty store gives an empty list.
     */
    public List<Role> loadRoleModels(int selectedGameId) {
        List<Role> result = new ArrayList<>();
        List<Role> list = RoleManager.getInstance().getRolesByGameId(selectedGameId);
        if (list != null && list.size() > 0) {
            Role main = null;
            for (int i = 0; i < list.size(); ++i) {
                Role role = list.get(i);
                if (role != null) {
                    if (role.f_isMainRole) {
                        main = role;
                    } else {
                        // Non-main copies leave f_isMainRole at its default; only the main copy
                        // sets it.
                        RoleModel roleModel = new RoleModel();
                        roleModel.f_roleId = role.f_roleId;
                        roleModel.f_roleName = role.f_roleName;
                        roleModel.f_roleIcon = role.f_roleIcon;
                        roleModel.f_areaName = role.f_areaName;
                        roleModel.f_serverName = role.f_serverName;
                        result.add(roleModel);
                    }
                }
            }
            if (main != null) {
                RoleModel roleModel = new RoleModel();
                roleModel.f_roleId = main.f_roleId;
                roleModel.f_roleName = main.f_roleName;
                roleModel.f_roleIcon = main.f_roleIcon;
                roleModel.f_areaName = main.f_areaName;
                roleModel.f_serverName = main.f_serverName;
                roleModel.f_isMainRole = main.f_isMainRole;
                result.add(0, roleModel);
            }
        }
        return result;
    }

    /**
     * Mutates and returns the same list object passed in, writing each cached non-empty card JSON
     * onto its model. The loop runs over a copy, so the set calls do not disturb the iteration. A
     * null list is returned as null.
     */
    public List<Role> attachRoleCards(List<Role> roles, int gameId) {
        if (roles != null) {
            List<Role> tempList = new ArrayList<>();
            tempList.addAll(roles);
            for (int i = 0; i < tempList.size(); ++i) {
                Role model = tempList.get(i);
                RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(model.f_roleId, gameId);
                if (roleCard != null) {
                    String json = roleCard.f_jsonData;
                    if (!TextUtils.isEmpty(json)) {
                        RoleModel roleModel = (RoleModel) model;
                        // For the main role, isMainRole=true is injected into the card's data
                        // object. If the JSON lacks data or fails to parse, the exception is
                        // printed and the original string is kept, because json is only reassigned
                        // after put succeeds.
                        if (roleModel.f_isMainRole) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONObject data = jsonObject.getJSONObject("data");
                                data.put("isMainRole", true);
                                jsonObject.put("data", data);
                                json = jsonObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        roleModel.roleCardJSon = json;
                        roles.set(i, roleModel);
                    }
                }
            }
        }
        return roles;
    }

    /** 合并服务器角色列表与本地角色列表 */
    public List<Role> mergeRoleList(List<Role> responseRoles, int gameId, int select) {
        // Reconciles the server list with the local roles for gameId. It returns null when the
        // input is null or empty, when select is out of range, when the selected entry is null, or
        // when no local list exists. Otherwise responseRoles may be rewritten in place.
        if (responseRoles != null && responseRoles.size() > 0 && responseRoles.size() > select) {
            List<Role> tempList = new ArrayList<>();
            tempList.addAll(responseRoles);
            Role selectedRole = responseRoles.get(select);
            if (selectedRole != null) {
                // 缓存当前选中的角色
                long roleId = selectedRole.f_roleId;
                // 获取游戏的角色列表
                List<Role> localRoleLists = RoleManager.getInstance().getRolesByGameId(gameId);
                if (localRoleLists == null) return null;
                // 检查获取到的本地角色是否在服务端的列表中 不存在则要合并到服务端列表中
                for (Role model : localRoleLists) {
                    if (model != null) {
                        boolean isContains = false;
                        for (Role p : responseRoles) {
                            // Ids are compared as strings, which is equivalent to comparing the
                            // long values.
                            if (TextUtils.equals("" + p.f_roleId, "" + model.f_roleId)) {
                                isContains = true;
                                break;
                            }
                        }
                        if (!isContains) {
                            RoleModel roleModel = new RoleModel();
                            roleModel.f_roleId = model.f_roleId;
                            roleModel.f_roleName = model.f_roleName;
                            roleModel.f_roleIcon = model.f_roleIcon;
                            roleModel.f_areaName = model.f_areaName;
                            roleModel.f_serverName = model.f_serverName;
                            roleModel.f_isMainRole = model.f_isMainRole;

                            RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(model.f_roleId, gameId);
                            if (roleCard != null) {
                                roleModel.roleCardJSon = roleCard.f_jsonData;
                            }
                            // Local-only roles are appended after the server roles, so server
                            // order is kept first.
                            tempList.add(roleModel);
                        }
                    }
                }
                List<Role> mergeList = new ArrayList<>();
                mergeList.addAll(tempList);
                // 遍历合并过的列表
                for (Role m : tempList) {
                    boolean isContains = false;
                    // 检查是否在本地角色里面
                    for (Role p : localRoleLists) {
                        if (TextUtils.equals("" + p.f_roleId, "" + m.f_roleId)) {
                            isContains = true;
                            break;
                        }
                    }
                    // 不在本地角色里面的就移除
                    if (!isContains) {
                        mergeList.remove(m);
                    }
                }
                // 为true表示当前选中的角色不在合并过的角色列表里面
                boolean isContains = true;
                Role curLocalRole = null;
                // 获取主角色，并在合并过的列表中标记主角色
                Role mainRole = RoleManager.getInstance().getMainRoleByGameId(gameId);
                // 检查本地前选中的角色是否在合并过的列表里面
                for (Role model : mergeList) {
                    // 检查id是否相等
                    if (TextUtils.equals("" + roleId, "" + model.f_roleId)) {
                        isContains = false;
                    }
                    // 如果主角色存在，检查主角色的id是否相等
                    if (mainRole != null && TextUtils.equals("" + mainRole.f_roleId, "" + model.f_roleId)) {
                        model.f_isMainRole = true;
                        curLocalRole = model;
                    }
                    // 如果主角色存在并且主角色的id与当前遍历到的id不一样，那么将当前遍历到的角色设为非主角色
                    if (mainRole != null && mainRole.f_roleId != model.f_roleId) {
                        model.f_isMainRole = false;
                    }
                }
                // 如果当前选中的角色不在合并过的列表里面并且主角色存在，那么将主角色放到第一位
                if (isContains && curLocalRole != null) {
                    mergeList.remove(curLocalRole);
                    mergeList.add(0, curLocalRole);// 将主角色放到第一位
                    responseRoles.clear();
                    responseRoles.addAll(mergeList);
                    return mergeList;
                } else {
                    // With an empty merge result, responseRoles is returned unchanged, so the
                    // caller still gets the original server list.
                    if (mergeList.size() > 0) {
                        // 遍历合并的查找卡牌
                        for (int i = 0; i < mergeList.size(); i++) {
                            RoleModel model = (RoleModel) mergeList.get(i);
                            if (model != null) {
                                RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(model.f_roleId, gameId);
                                // Only a non-empty cached card overwrites roleCardJSon; otherwise
                                // any JSON set during the first merge pass stays.
                                if (roleCard != null && !TextUtils.isEmpty(roleCard.f_jsonData)) {
                                    model.roleCardJSon = roleCard.f_jsonData;
                                }
                            }
                        }
                        responseRoles.clear();
                        responseRoles.addAll(mergeList);
                    }
                    return responseRoles;
                }
            }
        }
        return null;
    }
}
