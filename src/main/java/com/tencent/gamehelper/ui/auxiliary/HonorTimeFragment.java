package com.tencent.gamehelper.ui.auxiliary;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gamehelper.storage.HonorPicStorage;
import com.tencent.honor_img.HonorPicInfo;

import java.util.List;

/**
 * The timeline tab of honour pictures: all pictures of a role, newest first, grouped by day. In
 * HonorPicActivity it shows the activity's pictures (tab 0 loading); opened from HonorTimeActivity
 * (TAB_ID 6, "roleId", "userId" = open id) it reads the role's pictures from HonorPicStorage.
 */
public class HonorTimeFragment extends HonorPicFragment {
    private long roleId;
    private String openId;

    void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            roleId = args.getLong("roleId", 0L);
            openId = args.getString("userId");
        }
    }

    @Override
    protected void onRefreshChanged(boolean refreshing) {
        super.onRefreshChanged(refreshing);
        if (!(getActivity() instanceof HonorPicActivity)) {
            loadTimeline();
        }
    }

    private void loadTimeline() {
        parseArguments();
        picInfos.clear();
        List<HonorPicInfo> all = HonorPicStorage.getInstance().getAllItem();
        if (all != null) {
            for (HonorPicInfo info : all) {
                boolean sameOpenId = !TextUtils.isEmpty(openId) && openId.equals(info.f_openId);
                if (roleId != 0 ? info.f_roleId == roleId : sameOpenId) {
                    picInfos.add(info);
                }
            }
        }
        setItems(buildItems(picInfos));
    }
}
