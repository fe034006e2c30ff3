/*
 * Connects a person home page fragment to HomePageModel: public methods forward user actions
 * (friend, blacklist, QR code, moment and feed queries, role list) to the model, and onResponse
 * sends each reply, by its scene, to one handler. Handlers update the shared pageInfo,
 * selectedGameIds and rolesByGame, then notify whichever listeners are set and the fragment. Most
 * handlers post their work to mainHandler; handleDelBlacklist works on the thread that called
 * onResponse, and handleUserStranger hides the progress there before posting. loadCurrentGameId
 * and loadSelectedGameIds should run before the role list reply, because the filtering and game
 * selection in that reply read the values they set. After release, each use of fragment becomes a
 * no-op.
 */
package com.tencent.gamehelper.ui.personhomepage.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.tencent.gamehelper.upload.RoleAvatarUploader;
import com.tencent.gamehelper.upload.UploadCallback;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.clipimage.CropResultListener;
import com.tencent.gamehelper.ui.clipimage.ImageChooser;
import com.tencent.gamehelper.ui.moment.model.TaggedText;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.PersonHomeActions;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageModel;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人主页控制器
 */
public abstract class HomePageController {

    /**
     * Receives pageInfo through onConfig after a successful user info reply and after
     * checkFriendShip settles the page type; while null, those notifications are skipped.
     */
    protected HomePageBaseFragment.ConfigListener  configListener;     // 页面配置变化监听器
    /**
     * Only used by the last moment and last feed handlers, which pass it the TaggedText built from
     * the reply.
     */
    protected HomePageBaseFragment.ViewCallback    viewCallback;       // 视图回调
    /**
     * Run once the role list reply is processed, in place of loadGameData, when the fragment
     * reports pending work.
     */
    protected HomePageBaseFragment.ActionCallback      actionCallback;     // 待执行操作回调
    /**
     * Told about pageInfo changes through onConfigChanged, and also onConfigUpdated after a user
     * info reply.
     */
    protected HomePageBaseFragment.RoleListener        roleListener;       // 角色信息变化回调
    /**
     * Gets onSelected after user info and friendship checks, and onSelectedChanged with the
     * can-add-game-friend flag after friend and blacklist replies.
     */
    protected HomePageBaseFragment.SelectionListener   selectionListener;  // 游戏选中变化回调

    /**
     * Set to null by release. Each use of it in this class is guarded by a null check, so replies
     * that arrive after release update pageInfo but touch no view.
     */
    protected HomePageBaseFragment fragment;  // 页面视图
    /**
     * Only read in release to unbind events; nothing in this class assigns it, so it stays null
     * unless a subclass sets it.
     */
    protected EventBinder eventBinder;
    /**
     * Filled from GameManager by loadSelectedGameIds (multi-game only), extended by the role list
     * reply and replaced outright by setSelectedGameIds. The getter hands out this same list, so
     * outside changes show here.
     */
    private List<Integer> selectedGameIds = new ArrayList<>();      // 选中的游戏Id列表
    /**
     * Rebuilt by prepareGameList in display order, with the role's game first when there are
     * several.
     */
    private List<GameItem> selectedGames = new ArrayList<>();       // 选中的游戏列表
    /**
     * Role lists keyed by game id. Each successful role list reply replaces the entry for every
     * visible game it contains; entries are never removed in this class.
     */
    private SparseArray<List<Role>> rolesByGame = new SparseArray<>();  // 按游戏分类的角色
    /**
     * Handler the reply handlers post to, so their UI updates run on that handler's thread instead
     * of the thread that delivered the reply.
     */
    protected Handler mainHandler = PushManager.getInstance().getHandler();
    /**
     * Shared mutable page state read and written by every handler; setPageInfo swaps the whole
     * object, and later replies write into the new one.
     */
    protected HomePageInfo pageInfo = new HomePageInfo();     // 页面信息
    /**
     * Built during field initialization with this controller, so at that moment the constructor
     * body has not run yet and fragment is still null.
     */
    private HomePageModel homePageModel = new HomePageModel(this);   // 逻辑对象


    /**
     * Field initializers have already run here, so the lists, pageInfo and the model exist before
     * the fragment is stored.
     */
    public HomePageController(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 设置页面配置变化监听器
     * @param listener
     */
    public void setConfigListener(HomePageBaseFragment.ConfigListener listener) {
        // Listeners may be set or replaced at any time; a reply handled while one is null simply
        // skips that notification.
        this.configListener = listener;
    }

    /**
     * 设置视图回调
     * @param callback
     */
    public void setViewCallback(HomePageBaseFragment.ViewCallback callback) {
        this.viewCallback = callback;
    }

    /**
     * 设置待执行操作回调
     * @param callback
     */
    public void setActionCallback(HomePageBaseFragment.ActionCallback callback) {
        this.actionCallback = callback;
    }

    /**
     * 设置角色信息变化回调
     * @param listener
     */
    public void setRoleListener(HomePageBaseFragment.RoleListener listener) {
        this.roleListener = listener;
    }

    /**
     * 设置游戏选中变化回调
     * @param listener
     */
    public void setSelectionListener(HomePageBaseFragment.SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Only the fragment link is dropped and events unbound; listeners, pageInfo and cached game
     * data stay, so runnables still queued on mainHandler will still run against them.
     */
    public void release() {
        if (fragment != null) {
            fragment = null;
        }
        if (eventBinder != null) {
            eventBinder.unbindAll();
        }
    }

    /**
     * 获取页面信息
     */
    public HomePageInfo getPageInfo() {
        // Returns the live object, so callers see later handler updates and their own edits reach
        // the handlers.
        return pageInfo;
    }

    /**
     * 设置页面信息
     */
    public void setPageInfo(HomePageInfo pageInfo) {
        // Must not be null: the handlers and isMomentOpen dereference pageInfo without checks.
        this.pageInfo = pageInfo;
    }

    /**
     * 刷新用户信息
     * @param userId
     */
    public void refreshUserInfo(long userId) {
        // Ids of zero or below do nothing, neither the action refresh nor the model request is
        // made.
        if (userId > 0) {
            // The id goes in as its decimal string, e.g. 42 becomes "42", before the model is
            // asked for the user info that handleUserInfo processes.
            new PersonHomeActions(userId + "").refreshUserInfo();
            homePageModel.requestUserInfo(userId);
        }
    }


    /**
     * 获取选中的游戏
     */
    public void loadSelectedGameIds() {
        // 获取选中的多个游戏
        List<Integer> gameIdList = GameManager.getInstance().getSelectedGameIdList();
        // Multi-game only when more than one id is selected. A null, empty or one-item list counts
        // as single and leaves selectedGameIds as it was.
        if (gameIdList != null && gameIdList.size() > 1) {
            pageInfo.singleGame = false;
            // 缓存多个游戏id
            selectedGameIds.clear();
            // Clearing and refilling keeps the same list object, so references taken through
            // getSelectedGameIds see the new ids.
            selectedGameIds.addAll(gameIdList);
        } else {
            pageInfo.singleGame = true;
        }
    }

    /**
     *
     *  换头像
     */
    public void onCropImageResult(ImageChooser imageChooser, Bundle bundle, int requestCode, int resultCode, Intent data) {
        // A null chooser drops the result. The bundle must be non-null; if the state was never
        // saved, the name the chooser gave stays.
        if (imageChooser != null) {
            if (bundle.containsKey("KEY_CROP_IMAGE_RESULT_PATH")) {
                imageChooser.setFileName(bundle.getString("KEY_CROP_IMAGE_RESULT_PATH"));
            }
            imageChooser.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     *  整理游戏列表，返回是否只有单个游戏
     * @param isSingle 是否是单个游戏
     * @param roleGameId 角色所属游戏id
     */
    public boolean prepareGameList(boolean isSingle, int roleGameId) {
        // In multi-game mode the selected ids are matched against the manager's full ordered game
        // list.
        if (!isSingle) {
            List<GameItem> gameItemList = GameManager.getInstance().getAllGameByOrder();
            List<GameItem> orderedGames = new ArrayList<>();
            // Outer loop over all games, inner over selected ids, so the result follows the
            // manager's order, not the selection order. Example: manager order [3, 1, 2] and
            // selected [2, 3] give [3, 2]; a selected id with no matching game is dropped.
            for (GameItem gameItem : gameItemList) {
                for (Integer integer : selectedGameIds) {
                    if (gameItem.f_gameId == integer) {
                        orderedGames.add(gameItem);
                    }
                }
            }
            selectedGames.clear();
            selectedGames.addAll(orderedGames);

            // 重新排序
            List<GameItem> reordered = new ArrayList<>(selectedGames);
            // Iterates selectedGames while editing the separate copy, so the list being walked is
            // never modified; break stops at the first match.
            Iterator<GameItem> iterator = selectedGames.iterator();
            while (iterator.hasNext()) {
                GameItem gameItem = iterator.next();
                if (gameItem.f_gameId == roleGameId) {
                    reordered.remove(gameItem);
                    reordered.add(0, gameItem);
                    break;
                }
            }
            selectedGames.clear();
            selectedGames.addAll(reordered);
        } else {
            // 单个游戏角色默认上方显示
            GameItem gameItem = GameManager.getInstance().getGameItemById(roleGameId);
            selectedGames.clear();
            selectedGames.add(gameItem);
        }

        // Returns false only in multi-game mode with two or more matched games. Otherwise it
        // reports single and forces pageInfo.singleGame true, e.g. multi-game mode where only one
        // selected id matched a game.
        if (selectedGames.size() > 1 && !isSingle) {
            return false;
        } else {
            pageInfo.singleGame = true;
            return true;
        }
    }

    /**
     * 设置动态样式
     * @param hideTabLayout
     */
    public void updateMomentState(boolean hideTabLayout) {
        // hideTabLayout also serves as isMomentOpen's reload flag, so hiding the tabs makes the
        // check read the manager's current selection rather than the cached ids.
        boolean openMoment = isMomentOpen(hideTabLayout);
        if (fragment != null) {
            fragment.setFlags(openMoment, hideTabLayout);
        }
    }


    /**
     * 是否打开动态勾子
     */
    private boolean isMomentOpen(boolean isReLoad) {
        boolean isOpen;
        // When useOverride is set, overrideResult decides and the model is not asked at all.
        if (!pageInfo.useOverride) {
            if (isReLoad) {
                // This local hides the field: a reload asks GameManager for the current list,
                // while the other branch uses the cached selectedGameIds.
                List<Integer> selectedGameIds = GameManager.getInstance().getSelectedGameIdList();
                isOpen = homePageModel.hasOpenMoment(selectedGameIds);
            } else {
                isOpen = homePageModel.hasOpenMoment(selectedGameIds);
            }
        } else {
            isOpen = pageInfo.overrideResult;
        }
        return isOpen;
    }


    /**
     * 上报动态区域的显示；页面没有配置事件号时不上报
     */
    public void reportMomentShow(int gameId, String eventId, String modId) {
        // Nothing is reported when eventId is null or empty or modId is null.
        if (!TextUtils.isEmpty(eventId) && modId != null) {
            GameStatReporter.reportCustomEvent(eventId, modId);
        }
    }

    /**
     * 上报动态区域的隐藏，规则同显示
     */
    public void reportMomentHide(int gameId, String eventId, String modId) {
        reportMomentShow(gameId, eventId, modId);
    }

    /**
     * 动态信息变化
     * @param taggedText
     */
    public void onMomentChanged(TaggedText taggedText) {
        // Passes the moment change to the fragment only while it is attached.
        if (fragment != null) {
            fragment.onMomentChanged(taggedText);
        }
    }

    /**
     * 设置角色标识
     * @param isSingle
     * @param isOpenMoment
     */
    public void setFlags(boolean isSingle, boolean isOpenMoment) {
        // Passed straight through; updateMomentState calls the same fragment method with the
        // computed moment flag and hideTabLayout.
        if (fragment != null) {
            fragment.setFlags(isSingle, isOpenMoment);
        }
    }


    /**
     * 请求游戏角色列表
     * @param userId
     */
    public void requestAllRoleList(long userId) {
        // Its result is processed by handleAllRoleList when onResponse gets the GAME_ALL_ROLE_LIST
        // scene.
        homePageModel.requestAllRoleList(userId);
    }

    /**
     * 获得根据游戏分类的角色
     * @return
     */
    public SparseArray<List<Role>> getRolesByGame() {
        // Returns the live array that handleAllRoleList fills; callers see later replies.
        return rolesByGame;
    }

    /**
     * 清除所有选择
     */
    public void clearSelectedGameIds() {
        // Empties the list in place; the object returned earlier by getSelectedGameIds is emptied
        // too.
        selectedGameIds.clear();
    }

    /**
     * 处理裁减结果监听器
     * @param roleId
     * @return
     */
    public CropResultListener createCropResultListener(Context context, String roleId) {
        // The listener keeps context and roleId; each crop result starts a separate upload of the
        // cropped file at path.
        return new CropResultListener() {
            @Override
            public void onCropResult(final int code, String path) {
                RoleAvatarUploader roleAvatarUploader = new RoleAvatarUploader(context, path, roleId);
                roleAvatarUploader.setListener(new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        if (fragment != null) {
                            // On success the card of the role id parsed from roleId is loaded again.
                            fragment.loadRoleInfo(StringUtils.parseLong(roleId));
                        }
                        // 上报结果
                        if (code == 10001)
                            GameStatReporter.reportUserEvent21511();
                        else if (code == 10002)
                            GameStatReporter.reportUserEvent21508();
                    }

                    @Override
                    public void onFailure() {
                        // Failure reports a matching event for the same two codes and reloads
                        // nothing; any other code reports no event on success or failure.
                        if (code == 10001)
                            GameStatReporter.reportUserEvent21512();
                        else if (code == 10002)
                            GameStatReporter.reportUserEvent21509();
                    }

                    @Override
                    public void onResponse(JSONObject response) {

                    }
                });
                // Started only after the listener is attached, so the upload outcome reaches the
                // callbacks above.
                roleAvatarUploader.upload();
            }
        };
    }

    /**
     * 更新编辑状态
     * @param isEditable
     */
    private void setEditMode(boolean isEditable) {
        // Private helper that keeps the fragment null check in one place for updateEditMode.
        if (fragment != null) {
            fragment.setEditMode(isEditable);
        }
    }

    /**
     * 是否显示编辑和二维码按钮
     * @param isHide
     */
    public void updateEditMode(boolean isHide) {
        // isHide true shows the edit entry, but only when the page config allows it; if it does
        // not, edit mode is left unchanged. isHide false always hides it.
        if (fragment != null) {
            if (isHide) {
                if (fragment.getPageConfig().showEditEntry) {
                    setEditMode(true); // 显示编辑
                }
            } else {
                setEditMode(false); // 隐藏编辑
            }
        }
    }

    /**
     * 请求二维码
     */
    public void requestTwoDimension() {
        // A non-empty reply is handed to the fragment as the QR code URL by handleTwoDimension.
        homePageModel.requestTwoDimension();
    }

    /**
     * 加好友
     * @param userId
     * @param tips
     */
    public void addFriend(long userId, String tips) {
        // Shorthand with source and qrCodeKey both 0.
        addFriend(userId, 0, 0, tips);
    }

    /**
     * 加好友
     * @param userId
     * @param source
     * @param qrCodeKey  二维码key
     * @param tips
     */
    public void addFriend(long userId, long source, long qrCodeKey, String tips) {
        // The tip is shown before the request, and only when it is non-empty and a fragment is
        // attached; the request is sent in every case.
        if (!TextUtils.isEmpty(tips) && fragment != null) {
            fragment.showMessage(tips);
        }
        // Reply handling, including hiding the progress and the success tip, happens in
        // handleAddFriend.
        homePageModel.requestAddFriend(userId, source, qrCodeKey);
    }


    /**
     * 删除应用好友关系
     * @param friendId
     * @param tips
     */
    public void deleteFriend(long friendId, String tips) {
        // Same pattern as addFriend; the reply goes to handleDelFriend, which on success starts a
        // stranger query.
        if (!TextUtils.isEmpty(tips) && fragment != null) {
            fragment.showMessage(tips);
        }
        homePageModel.requestDelFriend(friendId);
    }

    /**
     * 加为游戏好友
     * @param userId
     * @param source
     * @param tips
     */
    public void addGameFriend(long userId, long source, String tips) {
        // The reply goes to handleAddGameFriend, which hides the progress and shows a tip.
        if (!TextUtils.isEmpty(tips) && fragment != null) {
            fragment.showMessage(tips);
        }
        homePageModel.requestAddGameFriend(userId, source);
    }

    /**
     * 加入到黑名单
     * @param blackId
     * @param tips
     */
    public void addBlacklist(long blackId, String tips) {
        // The reply goes to handleAddBlacklist, which refreshes the chat and add flags.
        if (!TextUtils.isEmpty(tips) && fragment != null) {
            fragment.showMessage(tips);
        }
        homePageModel.requestAddBlacklist(blackId);
    }

    /**
     * 移出黑名单
     * @param blackId
     * @param tips
     */
    public void removeBlacklist(long blackId, String tips, OnNetEndListener listener) {
        // The listener is passed to the model; the DEL_BLACLLIST reply here also goes through
        // handleDelBlacklist.
        if (!TextUtils.isEmpty(tips) && fragment != null) {
            fragment.showMessage(tips);
        }
        homePageModel.requestDelBlacklist(blackId, listener);
    }

    /**
     * 移出黑名单，不带回调
     * @param friendId
     * @param tips
     */
    public void removeBlacklist(long friendId, String tips) {
        // Same as the three-argument form with no listener.
        removeBlacklist(friendId, tips, null);
    }


    /**
     * 查询最后一条动态
     * @param source
     * @param userId
     * @param roleId
     */
    public void requestLastMoment(int source, long userId, int roleId) {
        // The reply is turned into a TaggedText by handleLastMoment and passed to
        // viewCallback.onMoment.
        homePageModel.requestLastMoment(source, userId, roleId);
    }

    /**
     * 查询最后一条心情专栏
     * @param source
     * @param userId
     * @param roleId
     */
    public void requestLastFeed(int source, long userId, int roleId) {
        // Handled by handleLastFeed, which builds the same TaggedText shape and uses the same
        // viewCallback.onMoment as the moment query.
        homePageModel.requestLastFeed(source, userId, roleId);
    }

    /**
     * 返回选中游戏id列表
     * @return
     */
    public List<Integer> getSelectedGameIds() {
        // Live list; after setSelectedGameIds it is the caller's own list.
        return selectedGameIds;
    }

    /**
     * 保存游戏id列表
     * @param gameIds
     */
    public void setSelectedGameIds(List<Integer> gameIds) {
        // Keeps the caller's list, not a copy: later clear and add calls here change that list. It
        // must not be null, since the role list handling iterates it.
        selectedGameIds = gameIds;
    }

    /**
     * 返回游戏列表
     * @return
     */
    public List<GameItem> getSelectedGames() {
        // Live list rebuilt by prepareGameList.
        return selectedGames;
    }

    /**
     * 处理网络回调
     * @param errCode
     * @param statusCode
     * @param msg
     * @param jsonObj
     * @param userData
     */
    public void onResponse(final int errCode, final int statusCode, final String msg, final JSONObject jsonObj, final Object userData, HomePageModel.HomePageScene scene) {
        // One handler per scene; a scene without a case here is ignored. Which thread each
        // handler's work runs on depends on the handler, not on this switch.
        switch (scene) {
            case USER_INFO:
                // 处理用户信息
                handleUserInfo(errCode, statusCode, msg, jsonObj, userData);
                break;
            case GAME_ALL_ROLE_LIST:
                // 用户所有游戏角色信息
                handleAllRoleList(errCode, statusCode, msg, jsonObj, userData);
                break;
            case ADD_FRIEND:
                // 加好友处理
                handleAddFriend(errCode, statusCode, msg, jsonObj, userData);
                break;
            case DEL_BLACLLIST:
                // 删除黑名单
                handleDelBlacklist(errCode, statusCode, msg, jsonObj, userData);
                break;
            case USER_STRANGER:
                // 检查是否是应用好友或陌生人
                handleUserStranger(errCode, statusCode, msg, jsonObj, userData);
                break;
            case LAST_MOMENT:
                // 获取最后一条动态
                handleLastMoment(errCode, statusCode, msg, jsonObj, userData);
                break;
            case TWO_DIMENSION:
                // 获取二维码
                handleTwoDimension(errCode, statusCode, msg, jsonObj, userData);
                break;
            case LAST_FEED:
                // 查询最后一条心情专栏
                handleLastFeed(errCode, statusCode, msg, jsonObj, userData);
                break;
            case ADD_GAME_FRIEND:
                // 加为游戏好友
                handleAddGameFriend(errCode, statusCode, msg, jsonObj, userData);
                break;
            case ADD_BLACKLIST:
                // 黑名单
                handleAddBlacklist(errCode, statusCode, msg, jsonObj, userData);
                break;
            case DEL_FRIEND:
                // 删除好友
                handleDelFriend(errCode, statusCode, msg, jsonObj, userData);
                break;
        }
    }

    /**
     * 用户信息
     * @param errCode
     * @param statusCode
     * @param msg
     * @param jsonObj
     * @param userData
     */
    private void handleUserInfo(final int errCode, final int statusCode, final String msg, final JSONObject jsonObj, final Object userData) {
        // The reply arguments are final so the posted runnable can read them later on
        // mainHandler's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 处理结果
                if (errCode == 0 && statusCode == 0) {
                    if (jsonObj != null && jsonObj.optJSONObject("data") != null) {
                        // optBoolean gives false for a missing key, so a reply without canChat or
                        // canAdd turns that flag off. Without menuList only hasMenuList is
                        // cleared; the old menuList text is kept.
                        JSONObject dataObj = jsonObj.optJSONObject("data");
                        // 是否可以聊天
                        pageInfo.canChat = dataObj.optBoolean("canChat");
                        // 是否可以添加好友
                        pageInfo.canAdd = dataObj.optBoolean("canAdd");
                        // 是否有菜单列表
                        if (dataObj.has("menuList")) {
                            pageInfo.hasMenuList = true;
                            pageInfo.menuList = dataObj.optString("menuList");
                        } else {
                            pageInfo.hasMenuList = false;
                        }
                        // 配置页面信息
                        if (configListener != null) {
                            // Everyone gets the same pageInfo in a fixed order: config listener,
                            // role listener (changed, then updated), selection listener, then the
                            // fragment.
                            configListener.onConfig(pageInfo);
                        }
                        if (roleListener != null) {
                            roleListener.onConfigChanged(pageInfo);
                            roleListener.onConfigUpdated(pageInfo);
                        }
                        if (selectionListener != null) {
                            selectionListener.onSelected(pageInfo);
                        }
                        if (fragment != null) {
                            // 响应页面变化
                            fragment.onPageConfigChanged(pageInfo);
                        }
                    }
                } else {
                    // Failure shows the server message; status -30407 also finishes the hosting
                    // page.
                    TGTToast.showToast(msg, Toast.LENGTH_SHORT);
                    if (statusCode == -30407) {
                        if (fragment != null) {
                            fragment.finishHost();
                        }
                    }
                }
            }
        });
    }


    /**
     * 处理游戏角色信息
     * @param errCode
     * @param statusCode
     * @param msg
     * @param jsonObj
     * @param userData
     */
    private void handleAllRoleList(final int errCode, final int statusCode, final String msg, final JSONObject jsonObj, final Object userData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 处理结果
                if (errCode == 0 && statusCode == 0) {
                    if (jsonObj != null && jsonObj.optJSONObject("data") != null) {
                        JSONObject dataObj = jsonObj.optJSONObject("data");
                        // Each key is a game id in decimal text, parsed with Integer.parseInt
                        // before filtering.
                        Iterator<String> iterator = dataObj.keys();
                        while (iterator.hasNext()) {
                            String gameId = iterator.next();
                            int parsedGameId = Integer.parseInt(gameId);
                            // Games filtered out by isGameVisible are neither added to the
                            // selected ids nor stored in rolesByGame.
                            if (!isGameVisible(parsedGameId)) {
                                continue;
                            }
                            // 保存游戏id列表 (once: the selected games may hold it already)
                            if (!selectedGameIds.contains(parsedGameId)) selectedGameIds.add(parsedGameId);
                            // A new list is built per game, so the put below replaces any earlier
                            // roles of that game.
                            JSONArray jsonArray = dataObj.optJSONArray(gameId);
                            List<Role> roleList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                RoleModel roleModel = new RoleModel();
                                // Only the first role of each game's array is flagged as the main
                                // role.
                                if (i == 0) {
                                    roleModel.f_isMainRole = true; // 设置游戏的第一个角色是主角色
                                }
                                // 角色id
                                roleModel.f_roleId = StringUtils.parseLong(jsonObject.optString("roleId"));
                                // 角色名
                                roleModel.f_roleName = jsonObject.optString("roleName");
                                // 角色头像
                                roleModel.f_roleIcon = jsonObject.optString("roleIcon");
                                // 地区名字
                                roleModel.f_areaName = jsonObject.optString("areaName");
                                // 服务器名字
                                roleModel.f_serverName = jsonObject.optString("serverName");
                                // 角色职业Id
                                roleModel.jobId = jsonObject.optInt("roleJobId");

                                // roleText is optional; when it is absent the role keeps an empty
                                // text array.
                                JSONArray roleTextJson = jsonObject.optJSONArray("roleText");
                                List<String> textList = new ArrayList<>();
                                // The empty array only sets the element type: toArray returns a
                                // new array sized to the list, e.g. two texts give a String[2].
                                roleModel.roleTextArray = new String[]{};
                                if (roleTextJson != null) {
                                    for (int j = 0; j < roleTextJson.length(); j++) {
                                        textList.add(roleTextJson.optString(j));
                                    }
                                }
                                roleModel.roleTextArray = textList.toArray(roleModel.roleTextArray);

                                roleList.add(roleModel);
                            }
                            // 角色根据游戏归类
                            rolesByGame.put(parsedGameId, roleList);
                        }
                    }
                } else {
                    // On failure the flag is set and the message shown, but the steps below still
                    // run with whatever ids are cached.
                    pageInfo.roleListFailed = true;
                    TGTToast.showToast(msg, Toast.LENGTH_SHORT);
                }

                // 1.处理选中游戏
                checkSelectedGame(selectedGameIds);
                // 2.处理样式
                updateMomentState(false);
                // 3.刷新数据
                if (fragment != null) {
                    // 是否有待执行的操作
                    if (!fragment.hasPendingWork()) {
                        // With no pending work the game data load runs with true, the same flag
                        // loadGameData's parameter names.
                        loadGameData(true);
                    } else {
                        // 执行待处理的工作
                        if (actionCallback != null) {
                            // Pending work replaces the data load; if no action callback is set,
                            // neither runs.
                            actionCallback.onAction();
                        }
                    }
                }
            }
        });
    }


    /**
     * 是否显示角色信息
     * @param gameId
     */
    private boolean isGameVisible(int gameId) {
        // With restrictToCurrent only the previous game passes; otherwise every game does.
        // Example: restricted with previousGameId 5, a key of "7" is skipped.
        boolean isFilterGame = false;
        if (pageInfo.restrictToCurrent) {
            if (gameId == pageInfo.previousGameId) {
                isFilterGame = true;
            }
        } else {
            isFilterGame = true;
        }
        return isFilterGame;
    }

    /**
     * 当前游戏ID，从本地获取
     */
    public void loadCurrentGameId() {
        // previousGameId starts equal to the stored game id; isGameVisible and checkSelectedGame
        // later compare against it, and checkSelectedGame may change it.
        pageInfo.gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        pageInfo.previousGameId = pageInfo.gameId;
    }

    /**
     * 处理用户所有角色信息
     * @param gameIdList
     */
    private void checkSelectedGame(List<Integer> gameIdList) {
        // Keeps previousGameId when it is in the list; otherwise the first id is used. Example:
        // ids [3, 2] with previous 9 switch to 3. An empty list keeps the old value.
        boolean isExist = false;
        for (int gameId : gameIdList) {
            if (gameId == pageInfo.previousGameId) {
                isExist = true;
                break;
            }
        }
        // 上次选中的游戏不存在
        if (!isExist && gameIdList.size() > 0) {
            // 默认找一个存在的游戏
            pageInfo.previousGameId = gameIdList.get(0);
        }
        // 清除所有内容
        clearContent();
    }

    /**
     * Loads the current game's page data.
     * @param onlyIfGameChanged
     */
    public void loadGameData(boolean onlyIfGameChanged) {
        // Forwards the flag unchanged; does nothing after release.
        if (fragment != null) {
            fragment.loadGameData(onlyIfGameChanged);
        }
    }


    /**
     * 预加载内容
     */
    public void preload() {
        // preload, refresh and clearContent each forward to the matching fragment hook, but only
        // while a fragment is attached.
        if (fragment != null) {
            fragment.onPreload();
        }
    }


    /**
     * 刷新内容
     */
    public void refresh() {
        if (fragment != null) {
            fragment.onRefresh();
        }
    }

    /**
     * 清除所有内容
     */
    public void clearContent() {
        if (fragment != null) {
            fragment.onClear();
        }
    }

    /**
     * 加好友处理
     * @param errCode
     * @param statusCode
     * @param msg
     * @param jsonObj
     * @param userData
     */
    private void handleAddFriend(final int errCode, final int statusCode, final String msg, final JSONObject jsonObj, final Object userData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Hides the progress before the result is checked, so failure hides it too.
                if (fragment != null) {
                    fragment.hideProgressMessage();
                }
                if (errCode == 0 && statusCode == 0) {
                    // The event is reported as soon as both codes are zero, before any tip or
                    // flags are read.
                    GameStatReporter.reportEvent22811();

                    // 判断是否是游戏好友
                    boolean isGameFriend = false;
                    // A Boolean userData marks a request that also covered the game friend; the
                    // instanceof test already rejects null.
                    if (userData != null && userData instanceof Boolean) {
                        isGameFriend = (Boolean) userData;
                    }
                    // The server tip wins; if it is missing or empty, a built-in tip is used, the
                    // longer one when the request included a game friend.
                    String tip = "";
                    if (jsonObj != null && jsonObj.optJSONObject("data") != null) {
                        JSONObject dataObj = jsonObj.optJSONObject("data");
                        tip = dataObj.optString("tip");
                    }
                    if (TextUtils.isEmpty(tip)) {
                        if (isGameFriend) {
                            tip = "助手好友添加成功\n游戏好友已发送申请";
                        } else {
                            tip = "助手好友添加成功";
                        }
                    }
                    // The tip is shown even when the reply has no data object.
                    TGTToast.showCenterPicToast(tip);
                    // Flags and listeners are updated only when data is present, so a reply
                    // without data shows the tip but notifies no one.
                    if (jsonObj != null && jsonObj.optJSONObject("data") != null) {
                        JSONObject jsonObject = jsonObj.optJSONObject("data");
                        if (jsonObject != null) {
                            // 修改聊天标记
                            if (jsonObject.has("canChat")) {
                                pageInfo.canChat = jsonObject.optBoolean("canChat");
                            }
                            // 修改添加标记
                            if (jsonObject.has("canAdd")) {
                                pageInfo.canAdd = jsonObject.optBoolean("canAdd");
                            }
                        }
                        // The can-add-game-friend flag comes from the fragment's role model and is
                        // false when no fragment or role model is there.
                        RoleModel roleModel = null;
                        if (fragment != null) {
                            roleModel = fragment.getRoleModel();
                        }
                        // 是否可以添加游戏好友
                        boolean mCanAddGameFriend = false;
                        if (roleModel != null) {
                            mCanAddGameFriend = roleModel.mCanAddGameFriend;
                        }
                        if (roleListener != null) {
                            roleListener.onConfigChanged(pageInfo);
                        }
                        if (selectionListener != null) {
                            selectionListener.onSelectedChanged(pageInfo, mCanAddGameFriend);
                        }
                    }
                } else {
                    TGTToast.showToast(msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 删除黑名单
     * @param errCode
     * @param statusCode
     * @param msg
     * @param jsonObj
     * @param userData
     */
    private void handleDelBlacklist(final int errCode, final int statusCode, final String msg, final JSONObject jsonObj, final Object userData) {
        // This handler is not posted to mainHandler: it runs on the thread that called onResponse.
        if (errCode == 0 && statusCode == 0) {
            if (jsonObj != null) {
                JSONObject jsonObject = jsonObj.optJSONObject("data");
                if (jsonObject != null) {
                    // 修改聊天标记
                    if (jsonObject.has("canChat")) {
                        pageInfo.canChat = jsonObject.optBoolean("canChat");
                    }
                    // 修改添加标记
                    if (jsonObject.has("canAdd")) {
                        pageInfo.canAdd = jsonObject.optBoolean("canAdd");
                    }
                }
            }
            // 查询陌生人接口
            int gameId = 0;
            GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
            if (currentGameInfo != null) {
                gameId = currentGameInfo.f_gameId;
            }
            homePageModel.requestUserStranger(gameId, pageInfo);
        } else {
            // Only failure hides the progress here. On success, handleUserStranger hides it.
            if (fragment != null) {
                fragment.hideProgressMessage();
            }
            TGTToast.showToast(msg, Toast.LENGTH_SHORT);
        }
    }


    /**
     * 处理陌生人查询结果
     * @param errCode
     * @param statusCode
     * @param msg
     * @param jsonObj
     * @param userData
     */
    private void handleUserStranger(final int errCode, final int statusCode, final String msg, final JSONObject jsonObj, final Object userData) {
        // Hides the progress on the calling thread before the check is posted.
        if (fragment != null) {
            fragment.hideProgressMessage();
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a HomePageInfo userData triggers the check; any other value, or null,
                // leaves the page type as it is.
                if (userData != null && userData instanceof HomePageInfo) {
                    checkFriendShip();
                }
            }
        });
    }


    /**
     * 检查是否是应用好友或陌生人
     */
    private void checkFriendShip() {
        // Both ids must be positive. Friend status is checked first, so a user counted as both
        // friend and stranger becomes APPFRIEND; if neither, nothing changes and needsCheck keeps
        // its value.
        if (pageInfo.userId > 0 && pageInfo.myUserId > 0) {
            boolean isAppFriend = AppFriendShipManager.getInstance().isAppFriend(pageInfo.userId, pageInfo.myUserId);
            boolean isStranger = AppFriendShipManager.getInstance().isAppStranger(pageInfo.userId, pageInfo.myUserId);
            if (isAppFriend) {
                // Unlike the user info reply, the role listener here only gets onConfigChanged,
                // and the fragment is not told directly.
                pageInfo.pageType = HomePageBaseFragment.HomePageType.APPFRIEND;
                pageInfo.needsCheck = false;
                if (configListener != null) {
                    configListener.onConfig(pageInfo);
                }
                if (roleListener != null) {
                    roleListener.onConfigChanged(pageInfo);
                }
                if (selectionListener != null) {
                    selectionListener.onSelected(pageInfo);
                }
            } else if (isStranger) {
                pageInfo.pageType = HomePageBaseFragment.HomePageType.STRANGER;
                pageInfo.needsCheck = false;
                if (configListener != null) {
                    configListener.onConfig(pageInfo);
                }
                if (roleListener != null) {
                    roleListener.onConfigChanged(pageInfo);
                }
                if (selectionListener != null) {
                    selectionListener.onSelected(pageInfo);
                }
            }
        }
    }

    /**
     * 查询最后一条动态
     * @param errCode
     * @param statusCode
     * @param msg
     * @param jsonObj
     * @param userData
     */
    private void handleLastMoment(final int errCode, final int statusCode, final String msg, final JSONObject jsonObj, final Object userData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // onHide runs before the result check, so it happens on failure as well.
                if (fragment != null) {
                    fragment.onHide();
                }
                // 处理结果
                if (errCode == 0 && statusCode == 0) {
                    if (jsonObj != null && jsonObj.optJSONObject("data") != null) {
                        JSONObject jsonObject = jsonObj.optJSONObject("data");
                        // The moment object is parsed by TaggedText.fromJson, then reply fields
                        // are stored in its fields: isOpen in textSize, tips in textColor,
                        // unreadNum in textStyle, hasNewFeed in maxLines. Missing ints read as 0.
                        JSONObject moment = jsonObject.optJSONObject("moment");
                        TaggedText taggedText = TaggedText.fromJson(moment);
                        taggedText.textSize = jsonObject.optInt("isOpen"); // 是否打开动态
                        taggedText.textColor = jsonObject.optString("tips"); // 描述
                        // 未读数
                        taggedText.textStyle = jsonObject.optInt("unreadNum");
                        // 是否有新消息更新
                        taggedText.maxLines = jsonObject.optInt("hasNewFeed");
                        if (viewCallback != null) {
                            viewCallback.onMoment(taggedText);
                        }
                    }
                } else {
                    TGTToast.showToast(msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 查询最后一条专栏
     * @param errCode
     * @param statusCode
     * @param msg
     * @param jsonObj
     * @param userData
     */
    private void handleLastFeed(final int errCode, final int statusCode, final String msg, final JSONObject jsonObj, final Object userData) {
        // Same steps and field layout as handleLastMoment, reading the moment key from the feed
        // reply.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.onHide();
                }
                // 处理结果
                if (errCode == 0 && statusCode == 0) {
                    if (jsonObj != null && jsonObj.optJSONObject("data") != null) {
                        JSONObject jsonObject = jsonObj.optJSONObject("data");
                        JSONObject moment = jsonObject.optJSONObject("moment");
                        TaggedText taggedText = TaggedText.fromJson(moment);
                        taggedText.textSize = jsonObject.optInt("isOpen"); // 是否打开个人专栏
                        taggedText.textColor = jsonObject.optString("tips"); // 描述
                        // 未读数
                        taggedText.textStyle = jsonObject.optInt("unreadNum");
                        // 是否有新消息更新
                        taggedText.maxLines = jsonObject.optInt("hasNewFeed");
                        if (viewCallback != null) {
                            viewCallback.onMoment(taggedText);
                        }
                    }
                } else {
                    TGTToast.showToast(msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 获取二维码
     * @param errCode
     * @param statusCode
     * @param msg
     * @param jsonObj
     * @param userData
     */
    private void handleTwoDimension(final int errCode, final int statusCode, final String msg, final JSONObject jsonObj, final Object userData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 处理结果
                if (errCode == 0 && statusCode == 0) {
                    // 二维码数据
                    String data = jsonObj.optString("data");
                    // Only a non-empty data string is used; a failed or empty reply changes
                    // nothing and shows no toast.
                    if (!TextUtils.isEmpty(data)) {
                        if (fragment != null) {
                            fragment.setQrCodeUrl(data);
                        }
                    }
                }
            }
        });
    }

    /**
     * 加为游戏好友接口
     * @param errCode
     * @param statusCode
     * @param msg
     * @param jsonObj
     * @param userData
     */
    private void handleAddGameFriend(final int errCode, final int statusCode, final String msg, final JSONObject jsonObj, final Object userData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Hides the progress before the result is checked, whatever the outcome.
                if (fragment != null) {
                    fragment.hideProgressMessage();
                }
                if (errCode == 0 && statusCode == 0) {
                    // The tip and flags come from the data object; without one, the flags stay and
                    // the default tip is shown.
                    String tip = "";
                    if (jsonObj != null) {
                        JSONObject jsonObject = jsonObj.optJSONObject("data");
                        if (jsonObject != null) {
                            tip = jsonObject.optString("tip");
                            if (jsonObject.has("canChat")) {
                                pageInfo.canChat = jsonObject.optBoolean("canChat");
                            }
                            if (jsonObject.has("canAdd")) {
                                pageInfo.canAdd = jsonObject.optBoolean("canAdd");
                            }
                        }
                    }
                    RoleModel roleModel = null;
                    if (fragment != null) {
                        roleModel = fragment.getRoleModel();
                    }
                    // 是否可以添加游戏好友
                    boolean mCanAddGameFriend = false;
                    if (roleModel != null) {
                        mCanAddGameFriend = roleModel.mCanAddGameFriend;
                    }
                    // Only the selection listener is told here, before the tip toast; the role
                    // listener is not.
                    if (selectionListener != null) {
                        selectionListener.onSelectedChanged(pageInfo, mCanAddGameFriend);
                    }

                    if (TextUtils.isEmpty(tip)) {
                        // Built-in tip used when the server sends none.
                        tip = "游戏好友已发送申请";
                    }
                    TGTToast.showCenterPicToast(tip);
                } else {
                    TGTToast.showToast(msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 加入到黑名单接口
     * @param errCode
     * @param statusCode
     * @param msg
     * @param jsonObj
     * @param userData
     */
    private void handleAddBlacklist(final int errCode, final int statusCode, final String msg, final JSONObject jsonObj, final Object userData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Hides the progress whatever the outcome, before the flags are updated.
                if (fragment != null) {
                    fragment.hideProgressMessage();
                }
                if (errCode == 0 && statusCode == 0) {
                    // Only the selection listener is notified after the flags change; unlike the
                    // friend handlers, no tip is shown on success.
                    JSONObject jsonObject = jsonObj.optJSONObject("data");
                    if (jsonObject != null) {
                        // 修改聊天标记
                        if (jsonObject.has("canChat")) {
                            pageInfo.canChat = jsonObject.optBoolean("canChat");
                        }
                        // 修改添加标记
                        if (jsonObject.has("canAdd")) {
                            pageInfo.canAdd = jsonObject.optBoolean("canAdd");
                        }
                    }
                    RoleModel roleModel = null;
                    if (fragment != null) {
                        roleModel = fragment.getRoleModel();
                    }
                    // 是否可以添加游戏好友
                    boolean mCanAddGameFriend = false;
                    if (roleModel != null) {
                        mCanAddGameFriend = roleModel.mCanAddGameFriend;
                    }
                    if (selectionListener != null) {
                        selectionListener.onSelectedChanged(pageInfo, mCanAddGameFriend);
                    }
                } else {
                    TGTToast.showToast(msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 删除好友接口
     * @param errCode
     * @param statusCode
     * @param msg
     * @param jsonObj
     * @param userData
     */
    private void handleDelFriend(final int errCode, final int statusCode, final String msg, final JSONObject jsonObj, final Object userData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 处理结果
                if (errCode == 0 && statusCode == 0) {
                    // The success path does not hide the progress; the stranger query it starts
                    // leads to handleUserStranger, which hides it.
                    if (jsonObj != null) {
                        JSONObject jsonObject = jsonObj.optJSONObject("data");
                        if (jsonObject != null) {
                            // 修改聊天标记
                            if (jsonObject.has("canChat")) {
                                pageInfo.canChat = jsonObject.optBoolean("canChat");
                            }
                            // 修改添加标记
                            if (jsonObject.has("canAdd")) {
                                pageInfo.canAdd = jsonObject.optBoolean("canAdd");
                            }
                        }
                    }

                    // 查询陌生人接口
                    int gameId = 0;
                    GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                    if (currentGameInfo != null) {
                        gameId = currentGameInfo.f_gameId;
                    }
                    homePageModel.requestUserStranger(gameId, pageInfo);
                } else {
                    // Failure hides the progress right away, since no follow-up query is made.
                    if (fragment != null) {
                        fragment.hideProgressMessage();
                    }
                    TGTToast.showToast(msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

}
