/*
 * Friend feed adapter that keeps its scroll and paging state across visits. The state is stored as
 * a JSON string in GlobalPreferences under a key suffixed with controller.replyGameId.
 * bindListView writes the state that saveState builds from the list, and initState reads it back.
 * initState falls back to the top of the feed when the stored state is older than five minutes or
 * already at position 0. Each page request sends the id and version of every locally cached item
 * after the cursor.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.widget.ListView;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.FeedListNetScene;
import com.tencent.gamehelper.ui.moment.model.MomentConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFeedAdapter extends UserMomentFeedAdapter {

    private String stateKey;

    public FriendFeedAdapter(Activity activity, ListView listView, MomentParams controller) {
        super(activity, listView, controller);
        stateKey = "key_feed_friend_state" + controller.replyGameId;
    }

    @Override
    public BaseNetScene createNetScene() {
        // The cursor item's f_time becomes the request's update time, or 0 when no item with that
        // id is cached.
        FeedItem item = FeedManager.getInstance().getItemById(pageCursor);
        long updateTime = item == null ? 0 : item.f_time;
        List<FeedItem> list = FeedManager.getInstance().getAfterLimitData(pageCursor, feedFilter, host.replyGameId, host.targetUserId);
        JSONArray array = new JSONArray();
        for (FeedItem feed : list) {
            JSONArray temp = new JSONArray();
            temp.put(feed.f_feedId);
            temp.put(feed.f_version);
            array.put(temp);
        }
        return new FeedListNetScene(host.commentType,
                host.replyGameId, host.roleId, updateTime, pageCursor, array, feedFilter);    }

    @Override
    public void bindListView(ListView listView) {
        JSONObject object = saveState(listView);
        GlobalPreferences.getInstance().putString(stateKey, object.toString());
    }

    @Override
    public void initState() {
        String state = GlobalPreferences.getInstance().getString(stateKey);
        if (state != null) {
            try {
                // Fields are read with opt*, so a missing key yields 0; a malformed string leaves
                // every field at its previous value.
                JSONObject object = new JSONObject(state);
                savedPosition = object.optInt("position");
                savedOffset = object.optInt("distance");
                pageCursor = object.optLong("updateId");
                lastRequestTime = object.optLong("leaveTime");
                feedFilter = object.optInt("itemCount");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 判断缓存过期就加载最新
        if (System.currentTimeMillis() - lastRequestTime > 300000L) {
            // E.g. a leaveTime six minutes ago gives 360000 > 300000 ms, so position drops to 0
            // and the next block also clears offset and cursor and restores the page size.
            savedPosition = 0;
        }
        if (savedPosition == 0) {
            savedOffset = 0;
            pageCursor = 0;
            feedFilter = MomentConfig.getMomentPageNum();
        }
    }
}
