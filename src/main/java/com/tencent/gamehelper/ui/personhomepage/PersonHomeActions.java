/*
 * Sends profile network scenes for one user id through SceneCenter: FriendAvatarsScene refreshes
 * the data, while followUser sends DeleteAvatarNetScene and unfollowUser sends
 * AdjustAvatarNetScene. Both actions run only when the logged-in platform account is that same
 * user. They share one listener, which sends the refresh scene again after a response whose code
 * and subCode are both 0.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.AdjustAvatarNetScene;
import com.tencent.gamehelper.netscene.DeleteAvatarNetScene;
import com.tencent.gamehelper.netscene.FriendAvatarsScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;

import org.json.JSONObject;

public class PersonHomeActions {
    private String userId;
    public PersonHomeActions(String userId){
        this.userId = userId;
    }


    public void refreshUserInfo() {
        FriendAvatarsScene extras = new FriendAvatarsScene(this.userId);
        SceneCenter.getInstance().send(extras);
    }

    public void followUser( String identityId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // With no account info, or an account for another user, the call returns without sending
        // anything and without any callback.
        if (info == null || !TextUtils.equals(info.userId, this.userId)) {
            return;
        }
        DeleteAvatarNetScene scene;
        scene = new DeleteAvatarNetScene(this.userId, identityId);
        if (netCallback != null) {
            scene.setListener(netCallback);
        }
        SceneCenter.getInstance().send(scene);
    }

    public void unfollowUser( String identityId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        if (info == null || !TextUtils.equals(info.userId, this.userId)) {
            return;
        }

        AdjustAvatarNetScene scene;
        scene = new AdjustAvatarNetScene(this.userId, identityId);
        if (netCallback != null) {
            scene.setListener(netCallback);
        }
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before either
     * action can be called.
     */
    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int code, int subCode, String desc, JSONObject json, Object userdata) {
            if (code == 0 && subCode == 0){
                refreshUserInfo();
            }
        }
    };

}
