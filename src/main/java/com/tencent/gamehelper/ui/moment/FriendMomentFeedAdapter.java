/*
 * Pages through square-tag moments and remembers every feed ID already received, so each later
 * request can ask the server to leave those out. createNetScene builds the request from pageCursor
 * and lastTime. When pageCursor is 0 it resets both the set and lastTime. parseItems then adds
 * each returned ID to the set, so a request and its parse must alternate.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ListView;

import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.SquareTagMomentsScene;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendMomentFeedAdapter extends MomentFeedAdapter {

    // 已经加载的动态ID
    private Set<Long> loadedFeedIds = new HashSet<>();


    public FriendMomentFeedAdapter(Activity activity, ListView listView, MomentParams params) {
        super(activity, listView, params);
    }

    @Override
    public BaseNetScene createNetScene() {
        lastTime = pageCursor == 0 ? 0 : lastTime;
        // 已加载的动态ID随请求一起上传，刷新时清空
        if (pageCursor == 0) {
            loadedFeedIds.clear();
        }
        // The set is joined with "|" in no fixed order, so IDs 12 and 34 give "12|34" or "34|12".
        String excludeFeedIds = TextUtils.join("|", loadedFeedIds.toArray(new Long[loadedFeedIds.size()]));
        return new SquareTagMomentsScene(host.gameId, host.targetUserId, pageCursor, lastTime, excludeFeedIds);
    }

    @Override
    public List<FeedItem> parseItems(JSONObject json) {
        List<FeedItem> data = new ArrayList<>();
        try {
            JSONArray response = json.getJSONArray("list");
            for (int i = 0; i < response.length(); i++) {
                JSONObject itemJson = response.getJSONObject(i);
                FeedItem bean = FeedItem.initFromJson(itemJson);
                bean.parseFeedData();
                data.add(bean);

                // The ID is kept only after the item is built. If a JSONException stops the loop,
                // items parsed before it are still returned and their IDs stay in the set.
                loadedFeedIds.add(bean.f_feedId);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }


}
