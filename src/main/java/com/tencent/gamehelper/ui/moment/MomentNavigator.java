/*
 * Static helpers that either open the moment list or profile page for a user or send a blacklist
 * request. A jumpType of 1 opens the moment list and any other value opens the profile page. Both
 * pages get source 1 when the target is the viewer and 2 otherwise. Nothing opens when the
 * activity is null.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gamehelper.netscene.AddBlacklistNetScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;

public class MomentNavigator {
    public static void addToBlacklist(long targetId) {
        AddBlacklistNetScene scene = new AddBlacklistNetScene(targetId);
        // The request is only handed to SceneCenter, and no result is handled here.
        SceneCenter.getInstance().send(scene);
    }

    public static void openMomentOrProfile(Activity activity, long userId, long targetUserId, int scene, int jumpType) {
        if (jumpType == 1) {
            openMomentMain(activity, userId, targetUserId, scene);
        } else {
            openHomePage(activity, userId, targetUserId, scene);
        }
    }

    public static void openFromParams(Activity activity, MomentParams params, long targetUserId, int jumpType) {
        if (jumpType == 1) {
            // The params' commentType is passed on as the scene value.
            openMomentMain(activity, params.userId, targetUserId, params.commentType);
        } else {
            openHomePage(activity, params.userId, targetUserId, params.commentType);
        }
    }

    public static void openMomentMain(Activity activity, long userId, long targetUserId, int scene) {
        int source;
        // Viewing oneself gives source 1, for example userId 5 and targetUserId 5. Any other
        // target gives 2.
        if (targetUserId == userId) {
            source = 1;
        } else {
            source = 2;
        }
        if (activity != null) {
            MomentMainActivity.startFriendMoment(activity, targetUserId, source, scene);
        }
    }

    public static void openHomePage(Activity activity, long userId, long targetUserId, int scene) {
        // 跳转到个人主页
        int source;
        if (targetUserId == userId) {
            source = 1;
        } else {
            source = 2;
        }

        // The intent is only built and used when activity is
        // non-null.
        if (activity == null) {
            return;
        }
        // Target, source and scene go into the intent, which HomePageActivity.start receives along
        // with targetUserId.
        Intent args = new Intent(activity, HomePageActivity.class);
        args.putExtra("friendUserId", targetUserId);
        args.putExtra("sourceType", source);
        args.putExtra("scene", scene);

        if (activity != null) {
            HomePageActivity.start(activity, args, targetUserId);
        }
    }


}
