/*
 * Deletes a moment on the server. On success it deletes the cached FeedItem from FeedStorage and
 * posts ON_STG_FEED_ITEM_DEL with the item itself rather than a map. The moment id is read back
 * from params, so that entry must remain a Long.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.storage.FeedStorage;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DelMomentNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();

    public DelMomentNetScene(int gameId, long userId, long momentId){
        params.put("gameId", gameId);
        params.put("userId", userId);
        params.put("momentId", momentId);
    }

    @Override
    protected String getCmdPath() {
        return "/moment/del";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject jsonObject) {
        if(errType == 0 && errCode == 0){
            long momentId = (long) params.get("momentId");
            FeedItem feedItem = FeedManager.getInstance().getItemById(momentId);
            // When FeedManager no longer holds the feed, nothing is removed and no event is
            // posted, even though the server call succeeded.
            if(feedItem != null){
                FeedStorage.getInstance().del(feedItem, false);
                EventCenter.getInstance().postEvent(EventId.ON_STG_FEED_ITEM_DEL, feedItem);
            }
        } else {
            TGTToast.showToast(errMsg + "");
        }
        return 0;
    }
}
