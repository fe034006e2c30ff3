/*
 * Lists comment messages page by page for the base message adapter. buildNetScene, isLastPage and
 * parseItems build the request and turn each JSON response into CommentMsg rows kept in items.
 * onScrollNearEnd appends a placeholder message with f_id -1, which getView draws as a loading
 * footer, and onLoadFinished takes it off again. Each real row is a newly inflated
 * CommentMsgItemView bound with no CommentParams.
 */
package com.tencent.gamehelper.ui.information.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.CommentsScene;
import com.tencent.gamehelper.ui.common.BaseNewMsgAdapter;
import com.tencent.gamehelper.ui.information.comment.view.CommentMsgItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论消息列表
 */

public class CommentNewMsgAdapter extends BaseNewMsgAdapter<CommentMsg> {
    protected CommentNewMsgAdapter(Context param) {
        super(param);
    }

    @Override
    protected void reloadData() {
    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    public BaseNetScene buildNetScene() {
        // pageIndex comes from the base class, and the request is for the page after it, so
        // pageIndex 0 asks for page 1.
        return new CommentsScene(pageIndex + 1);
    }

    @Override
    public void onScrollNearEnd() {
        // The footer is added only when there are at least two rows and the last is not already a
        // placeholder, so repeated calls add one footer at most; with zero or one row nothing is
        // added.
        if (items != null && items.size() > 1) {
            CommentMsg lastItem = items.get(items.size() - 1);
            if (lastItem.f_id != -1) {
                CommentMsg placeholder = new CommentMsg();
                placeholder.f_id = -1;
                items.add(placeholder);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadFinished() {
        // Removes the footer only if it is still the last row, under the same more-than-one-row
        // check used to add it.
        if (items != null && items.size() > 1) {
            CommentMsg lastItem = items.get(items.size() - 1);
            if (lastItem.f_id == -1) {
                items.remove(items.size() - 1);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isLastPage(JSONObject data) {
        // A null response counts as not last; a response with no data object, or with hasMore
        // missing or false, is last. For example {"data":{"hasMore":true}} gives false and
        // {"data":{}} gives true.
        boolean isLastPage = false;
        if (data != null) {
            JSONObject jsonObject = data.optJSONObject("data");
            if (jsonObject == null || !jsonObject.optBoolean("hasMore")) {
                isLastPage = true;
            }
        }
        return isLastPage;
    }

    @Override
    public List parseItems(JSONObject data) {
        // Returns an empty list when the response, its data object or commentInfos is missing;
        // otherwise returns one CommentMsg per array element, in server order.
        List<CommentMsg> msgs = new ArrayList<>();
        if (data != null) {
            JSONObject jsonObject = data.optJSONObject("data");
            if (jsonObject != null) {
                JSONArray comments = jsonObject.optJSONArray("commentInfos");
                if (comments != null && comments.length() > 0) {
                    for (int idx = 0; idx < comments.length(); idx++) {
                        msgs.add(CommentMsg.parseCommentMsg(comments.optJSONObject(idx)));
                    }
                }
            }
        }
        return msgs;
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
        CommentMsg item = items.get(position);
        // The placeholder's f_id of -1 selects the loading-footer type; all other rows use type 0.
        if (item.f_id == -1) {
            return -1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0: {
                CommentMsgItemView itemView = (CommentMsgItemView) LayoutInflater.from(context).
                        inflate(R.layout.comment_msg_item_view, null);
                itemView.bindConfig(null);
                itemView.setTitleContext(context);
                itemView.bindMsg(items.get(position));
                return itemView;
            }
            case -1:
                convertView = LayoutInflater.from(context).inflate(R.layout.loading_foot, null);
                convertView.setTag(null);
                convertView.setOnClickListener(null);
                break;
            default:
                break;
        }
        return convertView;
    }
}
