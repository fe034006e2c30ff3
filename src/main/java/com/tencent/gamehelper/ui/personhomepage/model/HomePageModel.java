/*
 * Sends the person-home-page network requests and routes their replies back to the
 * HomePageController. Each request method builds one scene, attaches a fresh SceneCallback that
 * carries a HomePageScene tag, and hands the scene to the SceneCenter singleton. When a reply
 * arrives, the callback forwards it to the presenter's onResponse with that tag, so one presenter
 * method can handle every request type. hasOpenMoment is the one synchronous check: it reads
 * locally cached game parameters and sends no request.
 */
package com.tencent.gamehelper.ui.personhomepage.model;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.AddBlacklistNetScene;
import com.tencent.gamehelper.netscene.AddFriendScene;
import com.tencent.gamehelper.netscene.AllRoleListV2Scene;
import com.tencent.gamehelper.netscene.DelBlacklistScene;
import com.tencent.gamehelper.netscene.DelFriendScene;
import com.tencent.gamehelper.netscene.LastFeedScene;
import com.tencent.gamehelper.netscene.LastMomentScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.QrCodeScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SendProposeFriendScene;
import com.tencent.gamehelper.netscene.StrangersScene;
import com.tencent.gamehelper.netscene.UserInfoScene;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePageController;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends the network requests for a person's home page, and routes every reply to the
 * HomePageController given at construction, tagged with the HomePageScene that says which
 * request it answers.
 */
public class HomePageModel {
    /**
     * Receives every reply routed through SceneCallback; it is set once in the constructor and
     * never replaced.
     */
    private HomePageController presenter;

    public HomePageModel(HomePageController presenter) {
        this.presenter = presenter;
    }

    public void requestUserInfo(long userId) {
        UserInfoScene userInfoScene = new UserInfoScene(userId);
        userInfoScene.setListener(new SceneCallback(HomePageScene.USER_INFO));
        // The user id travels as userData, so the USER_INFO reply shows which user it answers.
        userInfoScene.setUserData(userId);
        SceneCenter.getInstance().send(userInfoScene);
    }

    public void requestAllRoleList(long userId) {
        // The scene takes the id as a string, so the long is concatenated with an empty string.
        AllRoleListV2Scene allRoleListScene = new AllRoleListV2Scene(userId + "");
        allRoleListScene.setListener(new SceneCallback(HomePageScene.GAME_ALL_ROLE_LIST));
        SceneCenter.getInstance().send(allRoleListScene);
    }

    public void requestTwoDimension() {
        QrCodeScene scene = new QrCodeScene();
        scene.setListener(new SceneCallback(HomePageScene.TWO_DIMENSION));
        SceneCenter.getInstance().send(scene);
    }

    public void requestAddFriend(long userId, long roleId, long gameId) {
        AddFriendScene addFriendScene = new AddFriendScene(userId + "",
                roleId, gameId, -1L);
        addFriendScene.setListener(new SceneCallback(HomePageScene.ADD_FRIEND));
        // userData is set to true only when both roleId and gameId are positive; otherwise it is
        // left unset, and the ADD_FRIEND reply carries that distinction to the presenter.
        if (roleId > 0 && gameId > 0)
            addFriendScene.setUserData(true);
        SceneCenter.getInstance().send(addFriendScene);
    }

    public void requestDelFriend(long userId) {
        DelFriendScene scene = new DelFriendScene(userId);
        scene.setListener(new SceneCallback(HomePageScene.DEL_FRIEND));
        SceneCenter.getInstance().send(scene);
    }

    public void requestAddGameFriend(long roleId, long userId) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // Falls back to game id 0 when no current game is set.
        SendProposeFriendScene scene = new SendProposeFriendScene(gameItem != null ? gameItem.f_gameId : 0, userId, roleId, 3);
        scene.setListener(new SceneCallback(HomePageScene.ADD_GAME_FRIEND));
        SceneCenter.getInstance().send(scene);
    }

    public void requestAddBlacklist(long userId) {
        AddBlacklistNetScene scene = new AddBlacklistNetScene(userId);
        scene.setListener(new SceneCallback(HomePageScene.ADD_BLACKLIST));
        SceneCenter.getInstance().send(scene);
    }

    public void requestDelBlacklist(long userId, OnNetEndListener callback) {
        DelBlacklistScene scene = new DelBlacklistScene(userId);
        // A caller-supplied callback replaces the presenter routing, so the reply then never
        // reaches onResponse with the DEL_BLACLLIST tag.
        if (callback == null)
            scene.setListener(new SceneCallback(HomePageScene.DEL_BLACLLIST));
        else
            scene.setListener(callback);
        SceneCenter.getInstance().send(scene);
    }

    public void requestLastMoment(int size, long userId, int game) {
        LastMomentScene lastMomentScene = new LastMomentScene(size, userId, game);
        lastMomentScene.setListener(new SceneCallback(HomePageScene.LAST_MOMENT));
        SceneCenter.getInstance().send(lastMomentScene);
    }

    public void requestLastFeed(int size, long userId, int game) {
        LastFeedScene lastFeedScene = new LastFeedScene(size, userId, game);
        lastFeedScene.setListener(new SceneCallback(HomePageScene.LAST_FEED));
        SceneCenter.getInstance().send(lastFeedScene);
    }

    public void requestUserStranger(int start, HomePageInfo info) {
        StrangersScene scene = new StrangersScene(start, false);
        scene.setListener(new SceneCallback(HomePageScene.USER_STRANGER));
        // The HomePageInfo passed in comes back untouched as userData in the USER_STRANGER reply.
        scene.setUserData(info);
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Tags that tell the presenter which request a reply belongs to; each request method uses its
     * own constant.
     */
    public enum HomePageScene {
        USER_INFO,
        GAME_ALL_ROLE_LIST,
        ADD_FRIEND,
        DEL_BLACLLIST,
        USER_STRANGER,
        LAST_MOMENT,
        TWO_DIMENSION,
        LAST_FEED,
        ADD_GAME_FRIEND,
        ADD_BLACKLIST,
        DEL_FRIEND
    }

    /**
     * Each request gets its own instance, so the tag is fixed per scene and concurrent requests
     * cannot mix up their tags.
     */
    private class SceneCallback implements OnNetEndListener {
        private HomePageScene scene;

        public SceneCallback(HomePageScene scene) {
            this.scene = scene;
        }

        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object userData) {
            presenter.onResponse(flag, errCode, errMsg, responseJson, userData, scene);
        }
    }

    /**
     * Returns true at the first game id whose cached item has an f_param JSON with openMoment
     * equal to 1. optInt yields 0 when the key is missing, so such games count as closed. A null
     * list, unknown ids and unparsable JSON all lead to false; bad JSON is printed and skipped
     * rather than thrown.
     */
    public boolean hasOpenMoment(List<Integer> gameIds) {
        if (gameIds != null) {
            Iterator<Integer> it = gameIds.iterator();
            while (it.hasNext()) {
                Integer gameId = it.next();
                GameItem item = GameManager.getInstance().getGameItemById(gameId);
                if (item != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(item.f_param);
                        int openMoment = jsonObject.optInt("openMoment");
                        if (openMoment == 1) {
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }
}
