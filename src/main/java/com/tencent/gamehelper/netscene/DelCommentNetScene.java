/*
 * Deletes one comment on the server. On success it removes the comment from the cached feed item,
 * persists the item to FeedStorage and posts ON_STG_FEED_COMMENT_DEL carrying the feed and the
 * comment id. Local changes happen only when both codes are 0 and the feed is still cached; any
 * failure code toasts the server message instead.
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

public class DelCommentNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();
    /**
     * Kept outside params, so the moment id is used only to find the cached feed and is not one of
     * the request parameters.
     */
    private long momentId;

    public DelCommentNetScene(int gameId, long userId, long momentId, long commentId){
        params.put("gameId", gameId);
        params.put("userId", userId);
        params.put("commentId", commentId);
        this.momentId = momentId;
    }

    @Override
    protected String getCmdPath() {
        return "/moment/delcomment";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject jsonObject) {
        if(errType == 0 && errCode == 0){
            // 更新本地数据
            FeedItem feedItem = FeedManager.getInstance().getItemById(momentId);
            if(feedItem != null){
                // Read back from params as a boxed Long; storing the entry as any other type would
                // make this cast throw.
                long commentId = (long)params.get("commentId");
                feedItem.deleteComment(commentId);
                FeedStorage.getInstance().addOrUpdate(feedItem, false);
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("feed", feedItem);
                hashMap.put("commentId", commentId);
                EventCenter.getInstance().postEvent(EventId.ON_STG_FEED_COMMENT_DEL, hashMap);
            }
        } else {
            TGTToast.showToast(errMsg + "");
        }
        return 0;
    }
}
