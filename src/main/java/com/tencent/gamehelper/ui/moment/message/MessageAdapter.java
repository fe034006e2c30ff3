/*
 * Drives a paged list of moment messages: buildNetScene builds the request for the next page,
 * parseItems turns each response into FeedMsg rows joined with their moments, and isLastPage reads
 * the hasMore flag. A sentinel FeedMsg whose f_feedId is -1 serves as the loading footer.
 * onScrollNearEnd appends it, onLoadFinished removes it, and getItemViewType and getView render it
 * with its own layout. The refreshing flag and lastReadTime link the request and parse steps, so
 * setRefreshing has to be called before buildNetScene runs for a refresh to reset the paging
 * cursor. Tapping a message row opens SingleMomentActivity for that moment.
 */
package com.tencent.gamehelper.ui.moment.message;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.FeedMsg;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.UnreadMomentMsgListNetScene;
import com.tencent.gamehelper.ui.moment.SingleMomentActivity;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.feed.ContentViewFactory;
import com.tencent.gamehelper.ui.moment.feed.MomentFeedAdapter;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAdapter extends MomentFeedAdapter<FeedMsg> {

    private Activity activity;
    private boolean refreshing;
    /**
     * Passed unchanged into every UnreadMomentMsgListNetScene; it changes only through setScene,
     * which also clears the list.
     */
    private int scene;
    /**
     * 0 means not yet known; parseItems fills it from the first response that carries it, and a
     * refresh puts it back to 0.
     */
    private long lastReadTime;

    public MessageAdapter(Activity activity, MomentParams params) {
        super(activity, params);
        this.activity = activity;
        // host is inherited; getView hands it to each newly inflated MessageItemView.
        this.host = params;
        this.scene = 0;
        lastReadTime = 0;
    }

    @Override
    public BaseNetScene buildNetScene() {
        // Paging cursor: the time of the last real message, or 0 on a refresh or an empty list.
        // Example: items [A t=500, B t=400, footer] gives size 3, the last item is the footer, so
        // items[1].f_time = 400 is sent.
        long requestLastTime = 0;
        if (!refreshing) {
            int size = items.size();
            if (size > 0) {
                FeedMsg msg = items.get(size - 1);
                // the last item may be the loading footer (f_feedId == -1)
                if (msg.f_feedId != -1) {
                    requestLastTime = msg.f_time;
                } else if (size > 1) {
                    requestLastTime = items.get(size - 2).f_time;
                }
            }
        } else {
            // A refresh drops the stored read time so the next parseItems takes a fresh one from
            // the server.
            lastReadTime = 0;
        }
        return new UnreadMomentMsgListNetScene(scene, requestLastTime, lastReadTime);
    }

    @Override
    public void onScrollNearEnd() {
        // The footer is added only if it is not already last, so repeated near-end events never
        // stack footers.
        int size = items.size();
        if (size > 0) {
            FeedMsg feedMsg = items.get(size - 1);
            if (feedMsg.f_feedId == -1) {
                return;
            }
        }
        FeedMsg feedMsg = new FeedMsg();
        feedMsg.f_feedId = -1L;
        items.add(feedMsg);
        notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished() {
        // Removes the footer only when it sits at the end; otherwise nothing changes.
        if (items.size() != 0) {
            FeedMsg msg = items.get(items.size() - 1);
            if (msg.f_feedId == -1) {
                items.remove(msg);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPageAttached() {

    }

    @Override
    public List<FeedMsg> parseItems(JSONObject response) {
        // Works in two passes: moments are indexed by feedId with their content model prebuilt,
        // then each message is joined to its moment by momentId. A null response or a missing data
        // object returns an empty list.
        List<FeedMsg> msgList = new ArrayList<>();
        if (response != null) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                // Only the first response after a reset sets this; later pages keep it and send it
                // back through buildNetScene.
                if (lastReadTime == 0) {
                    lastReadTime = StringUtils.getJsonLong(data, "lastReadTime");
                }

                Map<Long, FeedItem> momentMap = new HashMap<>();
                JSONArray momentList = data.optJSONArray("momentList");
                if (momentList != null && momentList.length() > 0) {
                    for (int i = 0; i < momentList.length(); i++) {
                        JSONObject momentObj = momentList.optJSONObject(i);
                        FeedItem item = FeedItem.initFromJson(momentObj);
                        item.contentForm = ContentViewFactory.createModel(item);
                        // A later moment with the same id replaces an earlier one in the map.
                        momentMap.put(item.f_feedId, item);
                    }
                }

                JSONArray messageList = data.optJSONArray("list");
                if (messageList != null && messageList.length() > 0) {
                    for (int i = 0; i < messageList.length(); i++) {
                        JSONObject messageObj = messageList.optJSONObject(i);
                        long momentId = StringUtils.getJsonLong(messageObj, "momentId");
                        FeedItem item = momentMap.get(momentId);
                        // Messages whose moment is absent from momentList are dropped, so the
                        // result can be shorter than list.
                        if (item == null) {
                            continue;
                        }
                        String imageUrl = "";
                        // The thumbnail is the thumb of the first element of the moment's
                        // f_content array; if f_content is not a JSON array the exception is
                        // caught and the thumbnail stays "".
                        try {
                            JSONArray imageArray = new JSONArray(item.f_content);
                            if (imageArray.length() > 0) {
                                imageUrl = imageArray.optJSONObject(0).optString("thumb");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FeedMsg feedMsg = FeedMsg.parseJson(messageObj);
                        feedMsg.f_thumbnail = imageUrl;
                        feedMsg.f_momentText = item.f_text;
                        feedMsg.type = item.f_type;
                        feedMsg.contentForm = item.contentForm;
                        msgList.add(feedMsg);
                    }
                }
            }
        }
        return msgList;
    }

    @Override
    public boolean isLastPage(JSONObject response) {
        // A missing or 0 hasMore means last page; if data is absent, getJSONObject throws, the
        // exception is caught, and false is returned.
        boolean isLastPage = false;
        try {
            JSONObject data = response.getJSONObject("data");
            if (data.optInt("hasMore") == 0) {
                isLastPage = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLastPage;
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
        // The id is the position, so it changes whenever rows shift.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, 0 for the footer and 1 for a message, matching getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        FeedMsg msg = items.get(position);
        if (msg.f_feedId == -1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        View view = convertView;

        FeedMsg feedMsg = items.get(position);
        // A view is inflated only when none is recycled; the footer gets a null tag so the click
        // listener ignores it.
        if (view == null) {
            if (feedMsg.f_feedId == -1) {
                view = LayoutInflater.from(context).inflate(R.layout.loading_foot, null);
                view.setTag(null);
                view.setOnClickListener(null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.message_item_view, null);
                MessageItemView itemView = (MessageItemView) view;
                // bind runs only at inflation; a recycled view keeps the activity and params it
                // was first bound with.
                itemView.bind(activity, host);
                itemView.bindMsg(feedMsg);
                view.setTag(feedMsg);
                view.setOnClickListener(itemClickListener);
            }
        }
        // Message rows get bindMsg and a fresh tag on every call, so recycled views show the
        // current row's data.
        if (itemType > 0) {
            MessageItemView itemView = (MessageItemView) view;
            itemView.bindMsg(feedMsg);
            view.setTag(feedMsg);
        }
        return view;
    }

    public void setScene(int scene) {
        this.scene = scene;
        // Clearing keeps rows from the previous scene out of the new scene's list.
        clearItems();
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The row's FeedMsg comes from the tag set in getView; its f_gameId and f_feedId go to
            // SingleMomentActivity as the extras friendGameId and feedId.
            Object tag = view.getTag();
            if (tag != null && tag instanceof FeedMsg) {
                FeedMsg feedMsg = (FeedMsg) view.getTag();
                Intent intent = new Intent(context, SingleMomentActivity.class);
                intent.putExtra("friendGameId", feedMsg.f_gameId);
                intent.putExtra("feedId", feedMsg.f_feedId);
                context.startActivity(intent);
            }
        }
    };

}
