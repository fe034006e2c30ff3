/*
 * Fetches a user's avatar URLs in small and origin sizes from "/user/avatars". The returned array
 * is stored as JSON text on that user's AppContact, and a new contact is created when none is
 * cached. f_avatar is also set, but only when the user is the signed-in account: it takes the
 * first entry's smallUrl, or the "avatar" preference when that URL is empty.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendAvatarsScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public FriendAvatarsScene(String friendUserId) {
        params.put("friendUserId", friendUserId);
        params.put("types", "smallUrl,originUrl");
        params.put("apiVersion", 2);
    }


    @Override
    protected String getCmdPath() {
        return "/user/avatars";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int status, String message, JSONObject data) {
        try {

            if (code == 0 && status == 0) {
                // Starts as an empty array, so a missing or unreadable "data" stores "[]" as
                // f_avatars.
                JSONArray array = new JSONArray();
                // Stays empty when the array is empty or cannot be read, which selects the
                // preference fallback below.
                String tempAvatar = "";
                try {
                    array = data.getJSONArray("data");
                    if (array.length() > 0) {
                        tempAvatar = array.getJSONObject(0).optString("smallUrl");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The constructor stored friendUserId as a String, so this cast holds; the text is
                // parsed back to a number.
                long friendUserId = StringUtils.parseLong((String) params.get("friendUserId"));
                AppContact mAppContact = AppContactManager.getInstance().getAppContact(friendUserId);
                if (mAppContact == null) {
                    mAppContact = new AppContact();
                }

                mAppContact.f_userId = friendUserId;
                AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
                // With signed-in userId "123" and friendUserId 123 the account's own avatar is
                // updated. For any other user f_avatar keeps its cached value.
                if (platformAccountInfo != null && StringUtils.parseLong(platformAccountInfo.userId) == friendUserId) {
                    if (!TextUtils.isEmpty(tempAvatar)) {
                        mAppContact.f_avatar = tempAvatar;
                    } else {
                        mAppContact.f_avatar = GlobalPreferences.getInstance().getString("avatar");
                    }
                }
                mAppContact.f_avatars = array.toString();
                AppContactStorage.getInstance().addOrUpdate(mAppContact);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

}
