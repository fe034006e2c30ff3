/*
 * Builds a request to /user/addfriend in one of two modes, chosen by the constructor. Batch mode
 * joins a set of user ids into one "|"-separated string. Single mode sends one friend id, plus
 * role and group ids where they are positive. The constructor fills params once, and getParams
 * hands that map over unchanged. On success in single mode, parseResult stores a friendship row,
 * refreshes the cached contact's main-role fields from the response and posts a session-folder
 * change event. Batch success changes nothing locally, and any failure shows errMsg as a toast.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AddFriendScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<>();
    /**
     * Set by each constructor; parseResult writes local friendship and contact data only when this
     * is false.
     */
    private boolean batch;
    /**
     * Assigned only by the single-friend constructor, so it stays 0 in batch mode and is never
     * read there.
     */
    private long friendUid;

    public AddFriendScene(Set<Long> userIds)
    {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();

        // A set holding 12 and 34 becomes "12|34", in the set's own iteration order; an empty set
        // yields an empty string.
        String friendUserIds = TextUtils.join("|", userIds.toArray());
        params.put("userId", info.userId);
        params.put("friendUserId", friendUserIds);

        // With no current game, the gameId key is simply left out of the request.
        if(gameItem != null)
        {
            params.put("gameId", gameItem.f_gameId);
        }

        batch = true;
    }

    public AddFriendScene(String friendUserId, long friendRoleId, long roleId, long groupId)
    {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();

        params.put("userId", info.userId);
        params.put("friendUserId", friendUserId);

        if(gameItem != null)
        {
            params.put("gameId", gameItem.f_gameId);
        }
        // Non-positive ids are omitted, so callers pass 0 to mean "none" for group, friend role
        // and own role.
        if(groupId > 0)
        {
            params.put("groupId", groupId);
        }
        if(friendRoleId > 0)
        {
            params.put("friendRoleId", friendRoleId);
        }
        if(roleId >0 )
        {
            params.put("roleId", roleId);
        }
        // Kept as a number because the friendship row and the contact lookup in parseResult are
        // keyed by a long id.
        friendUid = StringUtils.parseLong(friendUserId);

        batch = false;
    }

    public AddFriendScene(String friendUserId, long groupId)
    {
        // Passes 0 for both role ids, which the positive checks drop, so only friendUserId,
        // userId, gameId and a positive groupId are sent.
        this(friendUserId, 0L, 0L, groupId);
    }

    @Override
    protected String getCmdPath()
    {
        return "/user/addfriend";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int parseResult(int result, int subErrCode, String errMsg, JSONObject data)
    {
        if(result == 0 && subErrCode == 0)
        {
            if(!batch)
            {
                AppFriendShip friendShip = new AppFriendShip();
                // Reads the user id back out of params as text; Long.valueOf throws
                // NumberFormatException if that text is not a number.
                friendShip.f_belongToUserId = Long.valueOf("" + params.get("userId"));
                friendShip.f_userId = friendUid;
                friendShip.f_type = 0;
                AppFriendShipStorage.getInstance().addOrUpdate(friendShip);

                // The contact is refreshed only when it is already cached and the response carries
                // data.data with a roleId. The friendship row and the event below happen either
                // way.
                AppContact appContact = AppContactManager.getInstance().getAppContact(friendUid);
                if (appContact != null && data != null) {
                    JSONObject dataObject = data.optJSONObject("data");
                    if (dataObject != null && dataObject.has("roleId")) {
                        appContact.f_mainRoleId = StringUtils.getJsonLong(dataObject, "roleId");
                        appContact.f_mainRoleLevel = dataObject.optString("level");
                        appContact.f_mainRoleJob = dataObject.optString("roleJob");
                        appContact.f_mainRoleDesc = dataObject.optString("roleDesc");
                        appContact.f_mainRoleName = dataObject.optString("roleName");
                        appContact.f_appOnline = dataObject.optInt("appOnline");
                        appContact.f_gameOnline = dataObject.optInt("gameOnline");
                        appContact.f_onlineStatus = dataObject.optInt("online");
                        appContact.f_offlineTimeStr = dataObject.optString("offlineTime");
                        AppContactStorage.getInstance().addOrUpdate(appContact);
                    }
                }

                // Posted on every successful single-mode add, whether or not a contact was
                // updated.
                EventCenter.getInstance().postEvent(EventId.ON_SESSION_FOLDER_DATA_CHANGE, null);
            }
        }
        else
        {
            // Concatenating with "" turns a null errMsg into the text "null" rather than failing.
            TGTToast.showToast(errMsg + "");
        }
        return 0;
    }
}
