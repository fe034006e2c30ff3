/*
 * Holds the shared state that moment screens pass around: the viewing user's identity and display
 * details, the game and feed being shown, the request scene and comment type, and the FeedTag and
 * FeedMarker callbacks. Callers either set the public fields directly or call initFromAccount,
 * which fills them from the current account, cached contact and role. The two callbacks are set
 * through the two-argument constructor or setListeners.
 */
package com.tencent.gamehelper.ui.moment;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.moment.feedactions.FeedActionListener;
import com.tencent.gamehelper.ui.moment.feedactions.FeedMarker;
import com.tencent.gamehelper.ui.moment.feedactions.FeedTag;
import com.tencent.gamehelper.utils.StringUtils;

/**
 * 界面公共参数类
 */
public class MomentParams {

    // 当前游戏id
    public int gameId;
    // 当前用户id
    public long userId;
    // feed发布者的用户id
    public long targetUserId;
    // 当前角色id
    public long roleId;
    // 当前用户昵称
    public String nickname;
    // 当前用户等级
    public String userLevel;
    // 当前用户vip标识
    public String vipTips;
    // 当前用户昵称颜色
    public String nickNameColor;
    // scene为0时取当前游戏id，否则为0
    public int replyGameId;
    // feed所属游戏id
    public int feedGameId;
    // feed id
    public long feedId;
    public int commentType;
    // 请求来源场景
    public int scene;

    public FeedActionListener sceneCallback;

    public MomentParams() {
    }

    /**
     * Stores both callbacks; the no-argument constructor leaves them null until setListeners is
     * called.
     */
    public MomentParams(FeedTag listener, FeedMarker handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void setListeners(FeedTag listener, FeedMarker handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public FeedTag listener;

    public FeedMarker handler;

    /**
     * Does nothing unless both the current game info and the platform account info are available,
     * so in that case every field keeps its earlier value.
     */
    public void initFromAccount(long destUin, int scene, int commentType) {
        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        AccountMgr.PlatformAccountInfo userInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (gameInfo != null && userInfo != null) {
            long userId = StringUtils.parseLong(userInfo.userId);
            String me_nickname;
            String me_userLevel = "";
            String me_vipTips = "";
            String me_nickNameColor = "";

            AppContact me_contact = AppContactManager.getInstance().getAppContact(userId);
            if (me_contact != null) {
                me_nickname = me_contact.f_nickname;
                me_userLevel = me_contact.f_userLevel;
                me_vipTips = me_contact.f_vipTips;
                me_nickNameColor = me_contact.f_nickNameColor;
            } else {
                // With no cached contact, only the nickname comes from the account; level, VIP
                // tips and nickname colour stay empty strings.
                me_nickname = userInfo.nickName;

            }

            Role role = AccountMgr.getInstance().getCurrentRole();
            // Falls back to the game's main role when no current role is set; if that is also
            // missing, roleId becomes 0.
            if (role == null) {
                role = RoleManager.getInstance().getMainRoleByGameId(gameInfo.f_gameId);
            }

            this.scene = scene;
            this.commentType = commentType;
            this.gameId = gameInfo.f_gameId;
            this.userId = userId;
            // Example: scene 0 with current game 20 gives replyGameId 20, and any other scene
            // gives 0.
            this.replyGameId = this.scene == 0 ? this.gameId : 0;
            this.targetUserId = destUin;
            // feedGameId is reset to 0, while feedId keeps whatever was set before.
            this.feedGameId = 0;
            this.roleId = role == null ? 0 : role.f_roleId;
            this.nickname = me_nickname;
            this.userLevel = me_userLevel;
            this.vipTips = me_vipTips;
            this.nickNameColor = me_nickNameColor;
        }
    }
}
