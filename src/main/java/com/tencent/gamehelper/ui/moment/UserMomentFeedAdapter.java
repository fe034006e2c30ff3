/*
 * Shows one user's moments page by page and keeps a local feed cache in step with the server.
 * createNetScene sends the cached IDs and versions that follow pageCursor. parseItems merges each
 * returned moment into the cache by version and deletes cached feeds the server skipped, and
 * parseEnd decides from hasMore or the page size whether the list ended. prefetchNext moves
 * pageCursor to the last item's feed ID, and onResumeFeed rebuilds items from the cache. An item
 * with feed ID -1 is the loading row.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.common.collection.CollectionUtils;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AddCommentNetScene;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.DelCommentNetScene;
import com.tencent.gamehelper.netscene.DelMomentNetScene;
import com.tencent.gamehelper.netscene.MomentLikeNetScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.UserMomentsNetScene;
import com.tencent.gamehelper.storage.FeedStorage;
import com.tencent.gamehelper.ui.moment.feed.FeedItemView;
import com.tencent.gamehelper.ui.moment.feed.FeedListAdapter;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;
import com.tencent.gamehelper.ui.moment.model.MomentConfig;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserMomentFeedAdapter extends FeedListAdapter<FeedItem> {

    private final int maxLikeCount;
    private final int maxCommentCount;

    /**
     * feedFilter is the page size, and it is also the threshold parseEnd uses to decide whether a
     * short page ends the list. maxLikeCount and maxCommentCount are only passed on to
     * refreshDisplayData.
     */
    public UserMomentFeedAdapter(Activity activity, ListView listView, MomentParams params) {
        super(activity, listView, params);
        feedFilter = MomentConfig.getMomentPageNum();
        maxLikeCount = MomentConfig.getDislikeNum();
        maxCommentCount = MomentConfig.getDisCommentNum();
    }

    @Override
    public BaseNetScene createNetScene() {
        long outputThresholdTime = 0;
        // pageCursor holds a feed ID, not a page number. The cached feed with that ID supplies its
        // f_time as the time threshold, and 0 stays when no cached feed has that ID.
        final FeedItem item = FeedManager.getInstance().getItemById(this.pageCursor);
        if (item != null) {
            outputThresholdTime = item.f_time;
        }
        // 已经缓存的数据列表 统计出来
        List<FeedItem> loadedFeeds = FeedManager.getInstance().getAfterLimitData(this.pageCursor, feedFilter, host.replyGameId, host.targetUserId);
        // Each cached feed after pageCursor becomes a [feedId, version] pair, for example
        // [[105,3],[98,1]], with feedFilter passed as the limit.
        JSONArray ids = new JSONArray();
        for (FeedItem loadedFeed : loadedFeeds) {
            JSONArray idPair = new JSONArray();
            idPair.put(loadedFeed.f_feedId);
            idPair.put(loadedFeed.f_version);
            ids.put(idPair);
        }
        // 请求时取本地缓存的时间
        return new UserMomentsNetScene(host.commentType, host.replyGameId, host.targetUserId, host.roleId, outputThresholdTime, pageCursor, ids, feedFilter);
    }

    @Override
    public void pauseLoading() {
        // Appends the -1 loading row unless the last item already is one, so repeated pauses add
        // only one. An empty list always gets it.
        boolean needAdd = false;
        if (items.size() > 0) {
            FeedItem foot = items.get(items.size() - 1);
            if (foot.f_feedId != -1) {
                needAdd = true;
            }
        } else {
            needAdd = true;
        }

        if (needAdd) {
            FeedItem foot = new FeedItem();
            foot.f_feedId = -1;
            items.add(foot);
            notifyDataSetChanged();
        }
    }

    @Override
    public void resumeLoading() {
        // The loading row is removed only when it is the last item.
        if (items.size() == 0)
            return;

        FeedItem foot = items.get(items.size() - 1);

        if (foot.f_feedId == -1) {
            items.remove(foot);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onResumeFeed() {
        // Cursor 0 reloads the first feedFilter cached feeds, a positive cursor reloads cached
        // feeds up to that ID, and a negative cursor leaves items as they are.
        if (pageCursor == 0) {
            items = FeedManager.getInstance().getFirstLimitData(feedFilter, host.replyGameId, host.targetUserId);
        } else if (pageCursor > 0) {
            items = FeedManager.getInstance().getBeforeData(pageCursor, host.replyGameId, host.targetUserId, true);
        }

        // The manager's result replaces items even when it is null, which this check allows.
        if (items != null && items.size() > 0) {
            for (FeedItem item : items) {
                item.parseFeedData();
            }
        }
    }

    @Override
    public List<FeedItem> parseItems(JSONObject json) {
        List<FeedItem> data = new ArrayList<>();
        try {
            JSONArray response = json.getJSONArray("list");
            // lastUpdateId starts at pageCursor and then takes each parsed ID. On a later page,
            // cached feeds between two neighbouring server items are deleted; for example, cursor
            // 200 followed by item 180 drops cached feeds between 180 and 200.
            long lastUpdateId = this.pageCursor;
            for (int i = 0; i < response.length(); i++) {
                JSONObject itemJson = response.getJSONObject(i);
                long f_feedId = itemJson.optLong("momentId");
                long f_version = itemJson.optLong("version", -1);
                // 针对较早时间节点
                if (lastUpdateId > 0) {
                    List<FeedItem> delData = FeedManager.getInstance().getBetweenData(f_feedId, lastUpdateId, host.replyGameId,
                            host.targetUserId);
                    FeedStorage.getInstance().delList(delData, false);
                }
                FeedItem item = FeedManager.getInstance().getItemById(f_feedId);
                // With the same version only the parameters are refreshed and the display data is
                // recomputed with the like and comment limits. A different version rebuilds the
                // feed from content. A feed missing from the cache is built fresh from the JSON
                // whether or not "version" was present, since optLong turns an absent version into
                // -1.
                if (item != null && item.f_version == f_version) { // 版本相同
                    item.updateFromParams(itemJson);
                    item.refreshDisplayData(maxLikeCount, maxCommentCount);
                    item.parseFeedData();
                } else if (item != null && item.f_version != f_version) { // 版本不同
                    item.updateFromContent(itemJson);
                    item.parseFeedData();
                } else { // 本地不存在
                    if (f_version < 0) {
                        item = FeedItem.initFromJson(itemJson);
                        item.parseFeedData();
                    } else {
                        item = FeedItem.initFromJson(itemJson);
                        item.parseFeedData();
                    }
                }
                // Every parsed feed, new or updated, is written to FeedStorage before it is
                // returned.
                FeedStorage.getInstance().addOrUpdate(item, false);
                data.add(item);
                lastUpdateId = f_feedId;
            }

            // On the first page, cached feeds that getBeforeData returns for the first returned ID
            // are deleted. An empty first page uses 0 as that ID.
            if (this.pageCursor == 0) {
                long currentFeedId = 0;
                if (data.size() > 0) {
                    currentFeedId = data.get(0).f_feedId;
                }
                List<FeedItem> delData = FeedManager.getInstance().getBeforeData(currentFeedId, host.replyGameId,
                        host.targetUserId);
                FeedStorage.getInstance().delList(delData, false);
            }
            // A short page, for example 7 items with feedFilter 10, or an empty later page ends
            // the list. Cached feeds after the last returned ID, or after pageCursor when nothing
            // came back, are then deleted. An empty first page skips this step.
            if ((data.size() > 0 && data.size() < feedFilter) || (data.size() == 0 && this.pageCursor > 0)) {
                long currentFeedId = 0;
                if (data.size() == 0) {
                    currentFeedId = this.pageCursor;
                } else {
                    currentFeedId = data.get(data.size() - 1).f_feedId;
                }
                List<FeedItem> delData = FeedManager.getInstance().getAfterData(currentFeedId, host.replyGameId,
                        host.targetUserId);
                FeedStorage.getInstance().delList(delData, false);
            }
        } catch (JSONException e) {
            // Parsing stops at the error, and feeds already merged and stored are still returned.
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public boolean parseEnd(List<FeedItem> data, JSONObject json) {
        // A hasMore value from the server wins, and -1 marks it absent. In that case a page
        // shorter than feedFilter ends the list: 7 of 10 returns true and 10 of 10 returns false.
        // Any non-zero server value means more pages.
        int hasMore = -1;
        try {
            if (json.has("hasMore")) {
                hasMore = json.getInt("hasMore");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (hasMore == -1) {
            if (data.size() < feedFilter) {
                hasMore = 0;
            } else {
                hasMore = 1;
            }
        }
        return hasMore == 0;
    }

    @Override
    public void prefetchNext() {
        // The next request follows the last item's feed ID. An empty list resets the cursor to 0,
        // the first page.
        pageCursor = 0;
        if (this.items.size() > 0) {
            pageCursor = this.items.get(this.items.size() - 1).f_feedId;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the loading row (feed ID -1) and type 1 a feed row, matching the two types
        // declared, so a recycled view always has the right layout.
        return items.get(position).f_feedId == -1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FeedItem data = items.get(position);

        View view = convertView;
        int type = getItemViewType(position);
        // A view is inflated only when none is recycled. Feed rows are bound to the activity and
        // host once here, while setItem runs on every reuse. The loading row needs no data.
        if (view == null) {
            if (type <= 0) {
                view = LayoutInflater.from(activity).inflate(R.layout.loading_foot, null);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.feed_item_view, null);
                FeedItemView itemView = (FeedItemView) view;
                itemView.bind(activity, host);
            }
        }

        if (type > 0) {
            ((FeedItemView) view).setItem(data);
        }

        return view;
    }

    public void updateItem(final FeedItem item, final int reason) {
        if (item == null) {
            return;
        }

        // The cached copy, not the passed item, is what gets shown, and an item missing from the
        // cache is ignored.
        FeedItem existItem = FeedManager.getInstance().getItemById(item.f_feedId);
        if (existItem == null) {
            return;
        }

        final FeedItem updateItem = existItem;
        // maxId is the first listed feed ID, or 0 for an empty list. A cached feed with a larger
        // ID, for example 520 against maxId 500, is parsed and put at the top on the UI thread.
        final long maxId = items.size() > 0 ? items.get(0).f_feedId : 0;

        // 还没有下拉刷新之前的数据
        if (updateItem.f_feedId > maxId) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateItem.parseFeedData();
                        items.add(0, updateItem);
                        notifyDataSetChanged();
                    }
                });
            }
            return;
        }

        // Otherwise the matching row is found by feed ID. Parsing with the reason runs on the
        // calling thread, while the merge into the listed item and the row refresh run on the UI
        // thread. With no match nothing changes.
        for (int i = 0; i < items.size(); i++) {
            final FeedItem curItem = items.get(i);
            if (updateItem.f_feedId == curItem.f_feedId) {
                updateItem.parseFeedData(reason);

                if (activity != null) {
                    final int position = i;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getViewAt returns null for rows off screen. The merged item still
                            // reaches them through setItem when they are next drawn.
                            View view = getViewAt(position);
                            curItem.setAlter(updateItem, reason);

                            if (view != null && view instanceof FeedItemView) {
                                FeedItemView fiv = (FeedItemView) view;
                                fiv.updateComment(curItem, reason);
                            }
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Returns true as soon as a match is found, while the removal itself is posted to run later on
     * the UI thread.
     */
    public boolean removeItem(final FeedItem item) {
        if (item == null) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            final FeedItem curItem = items.get(i);
            if (item.f_feedId == curItem.f_feedId) {
                if (activity != null) {
                    final int position = i;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                }
                return true;
            }
        }
        return false;
    }

    public long getFirstFeedId() {
        long id = 0;
        if (!CollectionUtils.isEmpty(items)) {
            FeedItem curItem = items.get(0);
            id = curItem.f_feedId;
        }
        return id;
    }

    public View getViewAt(int position) {
        // Adapter positions are shifted by the header count and then made relative to the first
        // visible row. For example, 1 header, position 4 and first visible 3 give child 2.
        final int wantedPosition = listView.getHeaderViewsCount() + position;
        final int firstPosition = listView.getFirstVisiblePosition();
        final int lastPosition = listView.getLastVisiblePosition();

        if (wantedPosition < firstPosition || wantedPosition > lastPosition) {
            return null; // Position is not visible
        }

        return listView.getChildAt(wantedPosition - firstPosition);
    }

    @Override
    public void bindListView(ListView listView) {

    }

    @Override
    public void initState() {

    }

    /**
     * Stores the scroll position, the first child's top offset, pageCursor, the current time and
     * the page size both in the fields and in the returned JSON.
     */
    public JSONObject saveState(ListView listView) {
        JSONObject object = new JSONObject();
        lastRequestTime = System.currentTimeMillis();
        savedPosition = listView.getFirstVisiblePosition();
        // With no visible child, the offset is saved as 0.
        View firstChild = listView.getChildAt(0);
        savedOffset = firstChild == null ? 0 : firstChild.getTop();
        try {
            object.put("position", savedPosition);
            object.put("distance", savedOffset);
            object.put("updateId", pageCursor);
            object.put("leaveTime", lastRequestTime);
            object.put("itemCount", feedFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Reverses saveState. Missing keys read as 0, so JSON without "itemCount" sets feedFilter to
     * 0. Invalid JSON is logged and leaves every field unchanged, and null content does nothing.
     */
    public void restoreState(String content) {
        if (content != null) {
            JSONObject object = null;
            try {
                object = new JSONObject(content);
                savedPosition = object.optInt("position");
                savedOffset = object.optInt("distance");
                pageCursor = object.optLong("updateId");
                lastRequestTime = object.optLong("leaveTime");
                feedFilter = object.optInt("itemCount");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFeedShare(FeedItem item) {
        // Sends a like request that flips f_isLike: 0 becomes 1 and any other value becomes 0.
        // With no current role, roleId 0 is sent.
        int isLike = 1;
        if (item.f_isLike == 0) {
            isLike = 1;
        } else {
            isLike = 0;
        }
        Role role = AccountMgr.getInstance().getCurrentRole();
        long roleId = role == null ? 0 : role.f_roleId;

        MomentLikeNetScene like = new MomentLikeNetScene(item.f_gameId, host.userId, host.nickname, roleId, item.f_feedId, isLike);
        SceneCenter.getInstance().send(like);
    }

    @Override
    public void onFeedComment(final FeedItem item) {
        // Shows a confirm dialog with the delete text, and the delete request goes out only when
        // its right button is tapped. The activity must be a BaseActivity for the fragment manager
        // cast.
        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setRightTextColor(R.color.r_btn_orange_orange);
        dialog.setFunctionTip(activity.getResources().getString(R.string.moment_feed_delete));
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DelMomentNetScene scene = new DelMomentNetScene(item.f_gameId, host.userId, item.f_feedId);
                SceneCenter.getInstance().send(scene);
            }
        });
        dialog.show(((BaseActivity) activity).getSupportFragmentManager(), "feed_delete");
    }

    @Override
    public void onFeedLike(FeedItem item) {
        // 打开用户空间
        MomentNavigator.openFromParams(activity, host, item.f_userId, item.f_jumpType);
    }

    @Override
    public void onFeedDelete(FeedItem item) {
        // Opens SingleMomentActivity for this feed, with host.commentType as the scene plus the
        // feed's game and feed IDs.
        Intent intent = new Intent(activity, SingleMomentActivity.class);
        intent.putExtra("scene", host.commentType);
        intent.putExtra("feedGameId", item.f_gameId);
        intent.putExtra("feedId", item.f_feedId);
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onStatusChange(long userId, int jumpType) {
        // 打开用户空间
        MomentNavigator.openFromParams(activity, host, userId, jumpType);
    }

    @Override
    public void onUserClick(final long userId) {
        // Follows the same confirm pattern as the delete dialog, but the right button sends a
        // blacklist request for userId.
        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setRightTextColor(R.color.r_btn_orange_orange);
        dialog.setFunctionTip(activity.getResources().getString(R.string.moment_feed_addblack));
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MomentNavigator.addToBlacklist(userId);
            }
        });
        dialog.show(((BaseActivity) activity).getSupportFragmentManager(), "addblack");
    }

    @Override
    public void onReplyComment(long userId, CommentInfo fcInfo) {
        // Uses host.gameId and the given userId, and fcInfo is passed through as the caller built
        // it.
        AddCommentNetScene scene = new AddCommentNetScene(fcInfo, host.gameId, userId);
        SceneCenter.getInstance().send(scene);
    }

    @Override
    public void onCommentDelete(long feedId, CommentInfo fcInfo) {
        // Deletes by fcInfo.commentId within feedId for host.userId, so fcInfo must not be null.
        DelCommentNetScene delCommentNetScene = new DelCommentNetScene(host.gameId, host.userId, feedId, fcInfo.commentId);
        SceneCenter.getInstance().send(delCommentNetScene);
    }
}
