/*
 * Paged list adapter for moment feeds, which also receives the user actions its rows report.
 * createNetScene requests a page with SquareTagMomentsScene from pageCursor and lastTime, and
 * prefetchNext takes both values from the last item. parseItems and parseEnd turn the reply into
 * FeedItems and an end flag. Likes, deletions and comments are sent as net scenes through
 * SceneCenter. When a listener is attached, its success branch finds the item by id, changes it
 * and refreshes its row on the UI thread. A FeedItem with f_feedId -1 serves as the loading footer
 * row.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SquareTagMomentsScene;
import com.tencent.gamehelper.ui.moment.feed.FeedItemView;
import com.tencent.gamehelper.ui.moment.feed.FeedListAdapter;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;
import com.tencent.gamehelper.ui.moment.model.MomentConfig;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentFeedAdapter extends FeedListAdapter<FeedItem> {

    /**
     * Time of the last loaded item, sent with pageCursor as the second paging bound and kept only
     * while the cursor is non-zero.
     */
    protected long lastTime;

    /**
     * Applies a confirmed like or unlike to the local item. sceneData is the map built in
     * onFeedShare, so the keys and boxed types here must match it. Success means flag 0 and
     * errCode 0.
     */
    private OnNetEndListener likeListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseDataJson, Object sceneData) {
            if (flag == 0 && errCode == 0) {
                Map<String, Object> data = (Map<String, Object>) sceneData;
                long roleId = (long) data.get("roleId");
                long momentId = (long) data.get("momentId");
                int type = (int) data.get("type");

                FeedItem item = findItemById(momentId);
                if (item != null) {
                    item.addOrRemoveLike(type, host.userId, roleId, host.nickname);
                    refreshItem(item, 2);
                }
            }
        }
    };

    /**
     * sceneData is the FeedItem set as user data in onFeedComment; the list entry with the same id
     * is removed.
     */
    private OnNetEndListener deleteFeedListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseDataJson, Object sceneData) {
            if (flag == 0 && errCode == 0) {
                if (sceneData != null && sceneData instanceof FeedItem) {
                    FeedItem feedItem = (FeedItem) sceneData;
                    removeFeedItem(feedItem);
                }
            }
        }
    };

    /**
     * The comment id comes from the response's data object, not from the CommentInfo that was
     * sent. It is attached before the row refreshes with property 3. A response without a data
     * object only prints the stack trace.
     */
    private OnNetEndListener commentListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseDataJson, Object sceneData) {
            if (flag == 0 && errCode == 0) {
                Map<String, Object> data = (Map<String, Object>) sceneData;
                long momentId = (long) data.get("momentId");
                CommentInfo info = (CommentInfo) data.get("comment");

                FeedItem item = findItemById(momentId);
                if (item != null && info != null) {
                    try {
                        JSONObject origin = responseDataJson.getJSONObject("data");
                        long commentId = origin.optLong("commentId");
                        item.addComment(commentId, info);
                        refreshItem(item, 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Removes the comment by the id stored in onCommentDelete and refreshes with property 3, the
     * same value used after adding a comment.
     */
    private OnNetEndListener deleteCommentListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseDataJson, Object sceneData) {
            if (flag == 0 && errCode == 0) {
                Map<String, Object> data = (Map<String, Object>) sceneData;
                long momentId = (long) data.get("momentId");
                long commentId = (long) data.get("commentId");

                FeedItem item = findItemById(momentId);
                if (item != null) {
                    item.deleteComment(commentId);
                    refreshItem(item, 3);
                }
            }
        }
    };

    public MomentFeedAdapter(Activity activity, ListView listView, MomentParams controller) {
        super(activity, listView, controller);
        // feedFilter holds the page size from MomentConfig, and parseEnd compares page lengths
        // against it.
        feedFilter = MomentConfig.getMomentPageNum();
    }

    @Override
    public BaseNetScene createNetScene() {
        // A cursor of 0 means the first page, where the time bound must also be 0.
        lastTime = pageCursor == 0 ? 0 : lastTime;
        return new SquareTagMomentsScene(host.gameId, host.targetUserId, pageCursor, lastTime, "");
    }

    @Override
    public void pauseLoading() {
        int size = items.size();
        // The footer is added only when the list is empty or its last item is not already the
        // footer, so repeated pauses leave a single footer.
        if (size <= 0 || items.get(size - 1).f_feedId != -1) {
            FeedItem loadingItem = new FeedItem();
            loadingItem.f_feedId = -1;
            items.add(loadingItem);
            notifyDataSetChanged();
        }
    }

    @Override
    public void resumeLoading() {
        if (items.size() == 0) {
            return;
        }
        FeedItem lastItem = items.get(items.size() - 1);
        // Only a trailing footer is removed; when the last item is a real feed, the list is left
        // unchanged.
        if (lastItem.f_feedId == -1) {
            items.remove(lastItem);
            notifyDataSetChanged();
        }
    }

    @Override
    public List<FeedItem> parseItems(JSONObject body) {
        List<FeedItem> newItems = new ArrayList<>();
        try {
            JSONArray array = body.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                FeedItem feedItem = FeedItem.initFromJson(object);
                feedItem.parseFeedData();
                newItems.add(feedItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newItems;
    }

    @Override
    public boolean parseEnd(List<FeedItem> list, JSONObject body) {
        // -1 means hasMore is absent or unreadable, and then a short page is the last one: with
        // feedFilter 10, 7 items end the feed and 10 do not. Otherwise hasMore 0 ends the feed.
        int ended = -1;
        try {
            if (body.has("hasMore")) {
                ended = body.getInt("hasMore");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean end = false;
        if (ended == -1) {
            end = list.size() < feedFilter;
        } else {
            end = ended == 0;
        }

        return end;
    }

    @Override
    public void prefetchNext() {
        int size = items.size();
        // An empty list resets both bounds, so the next request starts from the top.
        if (size <= 0) {
            pageCursor = 0;
            lastTime = 0;
            return;
        }
        FeedItem lastItem = items.get(size - 1);
        // The next page starts after the last item, with its id as the cursor and its f_time as
        // lastTime.
        pageCursor = lastItem.f_feedId;
        lastTime = lastItem.f_time;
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
        // There are two view types, footer 0 and feed row 1, so the ListView only hands back a
        // convertView of the same kind of row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).f_feedId == -1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedItem feedItem = items.get(position);

        View existView = convertView;
        int type = getItemViewType(position);
        // Views are inflated only when none is recycled, and FeedItemView rows are bound to the
        // activity and host once, at inflation.
        if (existView == null) {
            if (feedItem.f_feedId == -1) {
                existView = LayoutInflater.from(activity).inflate(R.layout.loading_foot, null);
            } else {
                existView = LayoutInflater.from(activity).inflate(R.layout.feed_item_view, null);
                ((FeedItemView) existView).bind(activity, host);
            }
        }

        // Only feed rows take item data; the footer layout stays static.
        if (type > 0) {
            ((FeedItemView) existView).setItem(feedItem);
        }
        return existView;
    }

    @Override
    public void initState() {

    }

    @Override
    public void bindListView(ListView listView) {

    }

    /**
     * Finds the listed item with newItem's id. newItem is parsed for the property on the calling
     * thread. Then, on the UI thread, the change is copied into the listed item and its row
     * updates in place if it is on screen. Nothing happens when newItem is null, no id matches or
     * activity is null.
     */
    public void refreshItem(final FeedItem newItem, final int property) {
        if (newItem != null) {
            for (int i = 0; i < items.size(); i++) {
                final FeedItem existing = items.get(i);
                if (newItem.f_feedId == existing.f_feedId) {
                    newItem.parseFeedData(property);
                    if (activity != null) {
                        final int position = i;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View view = getChildViewAt(position);
                                existing.setAlter(newItem, property);
                                if (view != null && view instanceof FeedItemView) {
                                    ((FeedItemView) view).updateComment(existing, property);
                                }
                            }
                        });
                    }
                    return;
                }
            }
        }
    }

    /**
     * The index is found now and removed later on the UI thread, followed by a full redraw. No
     * match, or a null activity, leaves the list unchanged.
     */
    public void removeFeedItem(final FeedItem feedItem) {
        if (feedItem != null) {
            for (int i = 0; i < items.size(); i++) {
                FeedItem existing = items.get(i);
                if (existing.f_feedId == feedItem.f_feedId) {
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
                    return;
                }
            }
        }
    }

    /**
     * Maps an adapter position to its on-screen child, counting header rows. E.g. position 3 with
     * one header is list position 4, and with first visible 2 the child at index 2 is returned.
     * Positions outside the visible range give null.
     */
    public View getChildViewAt(int position) {
        int pos = position + listView.getHeaderViewsCount();
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        View view = null;
        if (pos >= first && pos <= last) {
            view = listView.getChildAt(pos - first);
        }
        return view;
    }

    @Override
    public void onFeedShare(FeedItem item) {
        int type;
        // Toggles the like: type 1 when the item is not yet liked, 0 when it is.
        if (item.f_isLike == 0) {
            type = 1;
        } else {
            type = 0;
        }
        Role role = AccountMgr.getInstance().getCurrentRole();
        // Without a current role, the request carries role id 0.
        long roleId = role == null ? 0 : role.f_roleId;

        MomentLikeNetScene netScene = new MomentLikeNetScene(item.f_gameId, host.userId, host.nickname, roleId, item.f_feedId, type);

        // The listener and its user data are attached only when FeedManager holds no item with
        // this id, so only then does the local list change on success.
        if (!FeedManager.getInstance().existItem(item.f_feedId)) {
            netScene.setListener(likeListener);
            Map<String, Object> params = new HashMap<>();
            params.put("roleId", roleId);
            params.put("momentId", item.f_feedId);
            params.put("type", type);
            netScene.setUserData(params);
        }
        SceneCenter.getInstance().send(netScene);
    }

    @Override
    public void onFeedComment(final FeedItem item) {
        // The delete scene is sent only from the confirmation's right button, and activity must be
        // a BaseActivity for the cast below.
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setRightTextColor(R.color.r_btn_orange_orange);
        dialog.setFunctionTip(activity.getResources().getString(R.string.moment_feed_delete));
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DelMomentNetScene netScene = new DelMomentNetScene(item.f_gameId, host.userId, item.f_feedId);
                if (!FeedManager.getInstance().existItem(item.f_feedId)) {
                    netScene.setListener(deleteFeedListener);
                    netScene.setUserData(item);
                }
                SceneCenter.getInstance().send(netScene);
            }
        });
        dialog.show(((BaseActivity) activity).getSupportFragmentManager(), "feed_delete");
    }

    @Override
    public void onFeedLike(FeedItem item) {
        MomentNavigator.openFromParams(activity, host, item.f_userId, item.f_jumpType);
    }

    @Override
    public void onFeedDelete(FeedItem item) {
        // Opens SingleMomentActivity for this feed, passing the scene type, the feed's game id and
        // its id as extras.
        Intent intent = new Intent(activity, SingleMomentActivity.class);
        intent.putExtra("scene", host.commentType);
        intent.putExtra("feedGameId", item.f_gameId);
        intent.putExtra("feedId", item.f_feedId);
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onStatusChange(long id, int jumpType) {
        MomentNavigator.openFromParams(activity, host, id, jumpType);
    }

    @Override
    public void onUserClick(final long userId) {
        // Confirmation dialog whose right button passes userId to MomentNavigator.addToBlacklist.
        final CustomDialogFragment dialog = new CustomDialogFragment();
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

    // 评论
    @Override
    public void onReplyComment(final long momentId, final CommentInfo comment) {
        // Same pattern as onFeedShare: commentListener and its map are attached only when
        // FeedManager has no item for momentId.
        AddCommentNetScene netScene = new AddCommentNetScene(comment, host.gameId, momentId);
        if (!FeedManager.getInstance().existItem(momentId)) {
            netScene.setListener(commentListener);
            Map<String, Object> params = new HashMap<>();
            params.put("momentId", momentId);
            params.put("comment", comment);
            netScene.setUserData(params);
        }
        SceneCenter.getInstance().send(netScene);
    }

    // 删除评论
    @Override
    public void onCommentDelete(final long momentId, final CommentInfo comment) {
        // comment must be non-null; its commentId is both sent and kept in the user data for
        // deleteCommentListener.
        DelCommentNetScene netScene = new DelCommentNetScene(host.gameId, host.userId, momentId, comment.commentId);
        if (!FeedManager.getInstance().existItem(momentId)) {
            netScene.setListener(deleteCommentListener);
            Map<String, Object> params = new HashMap<>();
            params.put("momentId", momentId);
            params.put("commentId", comment.commentId);
            netScene.setUserData(params);
        }
        SceneCenter.getInstance().send(netScene);
    }

    /**
     * Linear scan that returns the first item with this id, or null when none matches.
     */
    private FeedItem findItemById(long feedId) {
        FeedItem result = null;
        for (FeedItem item : items) {
            if (item.f_feedId == feedId) {
                result = item;
                break;
            }
        }
        return result;
    }
}
