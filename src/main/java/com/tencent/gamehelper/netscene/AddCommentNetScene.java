/*
 * Posts a new comment on a moment. Once the server accepts it, the comment is added to the cached
 * feed item, the item is saved to FeedStorage, and ON_STG_FEED_COMMENT_ADD is posted with the feed
 * and the comment. The constructor fills params, which getParams hands out as the same map.
 * parseResult later reads that map back for the moment id and the CommentInfo, so those two
 * entries must stay in place and keep their types.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.storage.FeedStorage;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();

    public AddCommentNetScene(CommentInfo commentInfo, long gameId, long momentId){
        params.put("comment", commentInfo);
        params.put("roleId", commentInfo.roleId);
        // The comment's own commentId is sent as the id being replied to.
        params.put("replyCommentId", commentInfo.commentId);
        params.put("links", commentInfo.links);
        params.put("text", commentInfo.text);
        params.put("gameId", gameId);
        params.put("momentId", momentId);
    }

    @Override
    protected String getCmdPath() {
        return "/moment/addcomment";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int retCode, int errCode, String errMsg, JSONObject jsonObject) {
        if(retCode == 0 && errCode == 0){
            // 更新本地数据
            long momentId = (long)params.get("momentId");
            FeedItem feedItem = FeedManager.getInstance().getItemById(momentId);
            CommentInfo commentInfo = (CommentInfo) params.get("comment");
            if(feedItem != null && commentInfo != null){
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // optLong yields 0 when data has no commentId. A reply with no data object
                    // throws JSONException instead, which is caught below and leaves the cached
                    // feed unchanged.
                    long commentId = data.optLong("commentId");
                    feedItem.addComment(commentId, commentInfo);
                    FeedStorage.getInstance().addOrUpdate(feedItem, false);
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("feed", feedItem);
                    hashMap.put("comment", commentInfo);
                    EventCenter.getInstance().postEvent(EventId.ON_STG_FEED_COMMENT_ADD, hashMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Concatenating with an empty literal turns a null errMsg into the text "null" rather
            // than passing null on.
            TGTToast.showToast(errMsg + "");
        }
        return 0;
    }
}
