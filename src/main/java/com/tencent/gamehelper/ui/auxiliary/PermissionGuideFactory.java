/*
 * Builds an ordered list of PermissionItem entries, each with a title, description and type code
 * from 1 to 5. buildGuideList always adds the screenshot, call-block and float-window items in
 * that order, puts the startup item first on devices AppUtil reports as Huawei or Vivo, and
 * appends the notification item on Oppo.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.app.Application;

import com.tencent.game.pluginmanager.accessibility.v2.AppUtil;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.auxiliary.PermissionSettingGuidActivityFragment.PermissionItem;

import java.util.ArrayList;
import java.util.List;

public class PermissionGuideFactory {
    /**
     * Taken at construction; only createBindStartupItem reads it, for a string resource.
     */
    private Application application = MainApplication.getMainApplication().getApplication();

    public List<PermissionItem> buildGuideList() {
        List<PermissionItem> ret = new ArrayList<>();

        if(AppUtil.isHuawei() || AppUtil.isVivo()) {
            ret.add(createBindStartupItem());
        }

        ret.add(createScreenshotItem());
        ret.add(createCallBlockItem());
        ret.add(createFloatWindowItem());

        if(AppUtil.isOppo()) {
            ret.add(createNotificationItem());
        }

        return ret;
    }


    public PermissionItem createBindStartupItem() {
        PermissionItem item = new PermissionItem();
        item.title = "对局先知/屏蔽电话/截图";
        item.description = application.getResources().getString(R.string.bind_start_up_tips);
        // Each create method sets its own type code, so callers can tell entries apart by type.
        item.type = 1;
        return item;
    }

    public PermissionItem createScreenshotItem() {
        PermissionItem item = new PermissionItem();
        item.title = "荣誉截图";
        item.description = "需要打开自启动权限";
        item.type = 2;
        return item;
    }

    public PermissionItem createFloatWindowItem(){
        PermissionItem item = new PermissionItem();
        item.title = "对局先知";
        item.description = "需要开启悬浮框权限";
        item.type = 3;
        return item;
    }

    public PermissionItem createCallBlockItem(){
        PermissionItem item = new PermissionItem();
        item.title = "屏蔽电话";
        item.description = "需要开启拨打电话权限";
        item.type = 4;
        return item;
    }

    public PermissionItem createNotificationItem(){
        PermissionItem item = new PermissionItem();
        item.title = "上线通知/活动通知";
        item.description = "需要开启通知权限";
        item.type = 5;
        return item;
    }
}
