/*
 * Sends a like or unlike for a moment and, on success, applies the same change to the locally
 * cached feed item. The constructor stores the request fields in params. parseResult reads them
 * back from that map after the reply, so the local update matches what was sent. The nickname is
 * kept apart because it is not sent.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.storage.FeedStorage;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 赞操作
 */
public class MomentLikeNetScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<String, Object>();
    private String nickname;

    public MomentLikeNetScene(int gameId, long userId, String nickname, long roleId, long momentId, int type)
    {
        params.put("gameId", gameId);
        params.put("userId", userId);
        params.put("roleId", roleId);
        params.put("momentId", momentId);
        params.put("type", type);
        this.nickname = nickname;
    }

    @Override
    protected int parseResult(int errorCode, int serviceErrorCode, String rsp, JSONObject jsonRsp)
    {
        if (errorCode == 0 && serviceErrorCode == 0)
        {
            // These casts rely on the constructor having boxed roleId and momentId as Long and
            // type as Integer. userId instead goes through a string parse.
            long selfRoleId = (Long) params.get("roleId");
            long userId = StringUtils.parseLong(String.valueOf(params.get("userId")));
            long momentId = (Long) params.get("momentId");
            FeedItem item = FeedManager.getInstance().getItemById(momentId);
            // Only moments already held by FeedManager are updated, stored and announced through
            // EventCenter. Any other momentId is left untouched.
            if (item != null)
            {
                item.addOrRemoveLike((Integer)params.get("type"),userId,selfRoleId,nickname);
                FeedStorage.getInstance().addOrUpdate(item,false);
                EventCenter.getInstance().postEvent(EventId.ON_STG_FEED_LIKE_MOD,item);
            }
        } else
        {
            // On failure nothing local changes; only the server message is shown.
            TGTToast.showToast("" + rsp);
        }
        return 0;
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected String getCmdPath()
    {
        return "/moment/like";
    }
}
