/*
 * Hot-moments adapter that also records in HotFeedStorage which feeds it has shown. Each request
 * carries the feed-id string HotFeedManager gives for times after 24 hours ago. Each parsed page
 * prunes that store: every record is deleted when the page is shorter than feedFilter, otherwise
 * only records older than 24 hours.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.gamehelper.manager.HotFeedManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.HotFeedItem;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.SquareTagMomentsScene;
import com.tencent.gamehelper.storage.HotFeedStorage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotFeedAdapter extends MomentFeedAdapter {

    /**
     * Ids already written to HotFeedStorage by this adapter instance, so scrolling back to a row
     * does not write it again.
     */
    private Set<Long> shownFeedIds = new HashSet<>();

    public HotFeedAdapter(Activity activity, ListView listView, MomentParams controller) {
        super(activity, listView, controller);
    }

    @Override
    public BaseNetScene createNetScene() {
        long createTime = System.currentTimeMillis() - 86400000L;
        String afterFeedIds = HotFeedManager.getInstance().getAfterFeedId(createTime);
        // A zero cursor marks the first page, so the time bound is reset along with it.
        lastTime = pageCursor == 0 ? 0 : lastTime;
        return new SquareTagMomentsScene(host.gameId, host.targetUserId, pageCursor, lastTime, afterFeedIds);
    }

    @Override
    public List<FeedItem> parseItems(JSONObject body) {
        List<FeedItem> list = new ArrayList<>();
        try {
            JSONArray array = body.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                FeedItem feedItem = FeedItem.initFromJson(object);
                feedItem.parseFeedData();
                list.add(feedItem);
            }

            // Pruning runs only if the whole list parsed; a JSON error earlier returns the partial
            // list without pruning.
            if (list.size() < feedFilter) {
                HotFeedManager.getInstance().deleteAll();
            } else {
                long createTime = System.currentTimeMillis() - 86400000L;
                HotFeedManager.getInstance().deleteBeforeTime(createTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedItem feedItem = items.get(position);

        if (!shownFeedIds.contains(feedItem.f_feedId)) {
            // The record is stamped with the current time before the base class builds the row.
            HotFeedItem hotItem = HotFeedItem.initFromObject(feedItem, System.currentTimeMillis());
            HotFeedStorage.getInstance().addOrUpdate(hotItem, false);
            shownFeedIds.add(feedItem.f_feedId);
        }

        return super.getView(position, convertView, parent);
    }
}
