/*
 * Fetches one moment's full detail, rebuilds a FeedItem from the reply, saves it to FeedStorage
 * and posts either an add or a modify event. Two flags set at construction steer the outcome.
 * isNew picks ON_STG_FEED_ITEM_ADD over ON_STG_FEED_ITEM_MOD, and alwaysShowError decides whether
 * one specific error is toasted.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.storage.FeedStorage;
import com.tencent.gamehelper.ui.moment.model.MomentConfig;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentDetailNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();
    private boolean isNew;
    private boolean alwaysShowError;

    public MomentDetailNetScene(int gameId, long userId, long roleId, long momentId){
        // The short form leaves both flags false, so it posts a modify event and stays silent on
        // the status 1, code -31007 reply.
        this(gameId, userId, roleId, momentId, false, false);
    }

    public MomentDetailNetScene(int gameId, long userId, long roleId, long momentId, boolean isNew, boolean alwaysShowError){
        params.put("gameId", gameId);
        params.put("userId", userId);
        params.put("roleId", roleId);
        params.put("momentId", momentId);
        this.isNew = isNew;
        this.alwaysShowError = alwaysShowError;
    }

    @Override
    protected String getCmdPath() {
        return "/moment/detail";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int cgiErrCode, String cgiErrCodeDescription, JSONObject response) {
        if(status == 0 && cgiErrCode == 0) {
            try {
                JSONObject data = response.getJSONObject("data");
                FeedItem feedItem = FeedItem.initFromJson(data);
                // Display data is refreshed using MomentConfig's two counts before storing, so
                // both the saved item and the posted event see the refreshed state.
                feedItem.refreshDisplayData(MomentConfig.getDislikeNum(), MomentConfig.getDisCommentNum());
                FeedStorage.getInstance().addOrUpdate(feedItem, false);
                if (isNew) {
                    EventCenter.getInstance().postEvent(EventId.ON_STG_FEED_ITEM_ADD, feedItem);
                } else {
                    EventCenter.getInstance().postEvent(EventId.ON_STG_FEED_ITEM_MOD, feedItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(!alwaysShowError && status == 1 && cgiErrCode == -31007){
            // 该错误不提示
        }else {
            TGTToast.showToast(cgiErrCodeDescription + "");
        }
        return 0;
    }
}
