/*
 * Turns the comments of one information item into a flat list of typed rows for a paged list view,
 * mixing rows read from local storage with rows fetched over the network. Three source lists (the
 * user's own, hot and normal comments) are merged into the inherited items list by rebuildItems,
 * which adds the section headers and the "more" row. Each network listener parses the reply into
 * Comment objects and writes them to InfoCommentStorage. List changes and item-view refreshes
 * triggered from listeners are posted through a shared handler. The constructor registers the
 * adapter as params.callback, which is how the "more" row's click reaches loadMoreComments, and
 * the adapter also handles deleting, liking and expanding replies.
 */
package com.tencent.gamehelper.ui.information.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.netscene.AddCommentLikeScene;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.DelInfoCommentScene;
import com.tencent.gamehelper.netscene.InfoCommentsScene;
import com.tencent.gamehelper.netscene.MyInfoCommentsScene;
import com.tencent.gamehelper.netscene.InfoHotAndMyCommentsScene;
import com.tencent.gamehelper.netscene.InfoSubCommentsScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.InfoCommentStorage;
import com.tencent.gamehelper.ui.information.comment.config.CommentConfig;
import com.tencent.gamehelper.ui.information.comment.view.CommentViewItem;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.pagerlistview.PageAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each row's f_type selects its view: 0 normal comment, 1 hot comment, 2 own comment, 3 hot
 * header, 4 newest header, 5 own-comments header, 6 "look at more of mine" row, 7 loading footer.
 */
public class InfoCommentAdapter extends PageAdapter<Comment> implements CommentListCallback {
    /**
     * Ids of the normal comments that came in through appendItems, used to drop duplicates between
     * pages; clearItems empties it so page 1 is accepted again after a reset.
     */
    private List<String> commentIds;
    private Context context;
    /**
     * The hot, normal and user lists are the only source of truth; items is rebuilt from them, so
     * editing items directly is lost on the next rebuildItems.
     */
    private List<Comment> hotComments;
    /**
     * Set from the hot-and-mine reply or a user-comment page; decides whether a type-6 "more" row
     * follows the own-comments section. clearItems does not reset it.
     */
    private boolean hasMore;

    /**
     * Shared with every comment row through bindConfig; its callback field points back at this
     * adapter after construction.
     */
    private CommentParams params;

    private List<Comment> normalComments;
    private List<Comment> userComments;

    /**
     * The network listeners post list changes and item-view refreshes through this handler instead
     * of applying them inside the listener.
     */
    private Handler mainHandler;

    public InfoCommentAdapter(Context context, CommentParams params){
        super(context);
        this.userComments = new ArrayList<Comment>();
        this.hotComments = new ArrayList<Comment>();
        this.normalComments = new ArrayList<Comment>();
        mainHandler = PushManager.getInstance().getHandler();
        commentIds = new ArrayList<String>();
        this.params = params;
        this.context = context;
        // The type-6 row's click calls params.callback.loadMoreComments, so this assignment is
        // what makes that click land in this adapter.
        params.callback = this;
    }

    /**
     * Builds the request for one page of normal comments at the current pageIndex; the reply
     * carries data.commentInfos and data.hasMore, which parseItems and isLastPage read.
     */
    @Override
    public BaseNetScene buildNetScene() {
        return (new InfoCommentsScene(this.params.infoId, this.pageIndex));
    }

    /**
     * Builds the request for the hot and own comments; its reply has the userCommentInfos and
     * hotCommentInfos arrays that parseUserAndHotComments reads. This class never sends it itself.
     */
    public BaseNetScene createInfoCommentsScene() {
        return (new InfoHotAndMyCommentsScene(this.params.infoId));
    }

    /**
     * Adds a single type-7 loading footer; the last-row check stops repeated scroll events from
     * stacking footers, and with zero or one row no footer is added.
     */
    @Override
    public void onScrollNearEnd() {
        if ((this.items != null) && (this.items.size() > 1) && this.items.get(this.items.size() - 1).f_type != 7) {
            Comment comment = new Comment();
            comment.f_type = 7;
            this.items.add(comment);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Removes the footer added by onScrollNearEnd under the same "more than one row" rule. A
     * rebuildItems call also drops any footer, because it clears items first.
     */
    @Override
    public void onLoadFinished() {
        if ((this.items != null) && (this.items.size() > 1) && this.items.get(-1 + this.items.size()).f_type == 7) {
            this.items.remove(-1 + this.items.size());
            this.notifyDataSetChanged();
        }
    }

    /**
     * A null reply counts as not the last page; a reply without data, or with data.hasMore false
     * or missing, counts as the last page. For example {"data":{"hasMore":true}} gives false.
     */
    @Override
    public boolean isLastPage(JSONObject response) {
        boolean lastPage = false;
        if (response != null) {
            JSONObject data = response.optJSONObject("data");
            if (data == null || !data.optBoolean("hasMore")) {
                lastPage = true;
            }
        }
        return lastPage;
    }

    /**
     * Empties the id set along with all lists so a fresh load is not filtered out as duplicates.
     */
    @Override
    public void clearItems() {
        this.commentIds.clear();
        this.normalComments.clear();
        this.userComments.clear();
        this.hotComments.clear();
        this.items.clear();
    }

    /**
     * Resets paging to 1 and fills the list from the local cache first (up to 10 hot, 3 own and 10
     * normal rows) so something shows before the network replies; the list is redrawn only when
     * the cache produced at least one row.
     */
    @Override
    public void onPageAttached() {
        this.pageIndex = 1;
        loadLocalComments();
        loadNormalComments();
        if (this.items.size() > 0) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns an empty list when data or commentInfos is missing or empty; otherwise every entry
     * becomes a type-0 comment tagged with params.targetId, and the whole batch is written to
     * storage before returning.
     */
    @Override
    public List parseItems(JSONObject response) {
        List<Comment> comments = new ArrayList<Comment>();
        if (response != null) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                JSONArray commentInfos = data.optJSONArray("commentInfos");
                if ((commentInfos == null) || (commentInfos.length() <= 0)) {
                    return comments;
                }
                // The loop body parses one entry per index; once i reaches the array length it
                // stores the batch and the break ends the loop, so the store runs exactly once
                // after all entries are parsed.
                for (int i = 0; ; i++) {
                    if (i >= commentInfos.length()) {
                        InfoCommentStorage.getInstance().addOrUpdateList(comments);
                    } else {
                        Comment comment = Comment.parseComment(commentInfos.optJSONObject(i));
                        comment.f_targetId = params.targetId;
                        comment.f_type = 0;
                        comments.add(comment);
                        continue;
                    }
                    break;
                }
            }
        }
        return comments;
    }

    /**
     * Appends a fetched page to the normal section, skipping any comment whose id was seen on an
     * earlier page. For example, pages with ids a,b and then b,c leave a,b,c. It rebuilds items
     * but does not call notifyDataSetChanged.
     */
    @Override
    public void appendItems(List<Comment> comments) {
        if (comments == null || comments.size() == 0) {
            return;
        }
        Iterator<Comment> iterator = comments.iterator();
        while (iterator.hasNext()) {
            Comment comment = iterator.next();
            // Only ids recorded here are checked, and loadNormalComments adds cached rows without
            // recording their ids.
            if (!this.commentIds.contains(comment.f_commentId)) {
                this.commentIds.add(comment.f_commentId);
                this.normalComments.add(comment);
            }
        }
        rebuildItems();
    }

    /**
     * Clears both lists up front, but they stay empty until addHotAndUserComments splits the
     * returned list. Own comments (type 2) come first in the result, then hot comments (type 1,
     * flagged f_isHotComment), all tagged with params.targetId.
     */
    public List parseUserAndHotComments(JSONObject response) {
        this.userComments.clear();
        this.hotComments.clear();
        List<Comment> comments = new ArrayList<Comment>();
        if (response != null) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                // hasMore here refers to the user's own comments, because rebuildItems uses it
                // only for the "more" row under that section.
                this.hasMore = data.optBoolean("hasMore");
                JSONArray userCommentInfos = data.optJSONArray("userCommentInfos");
                if ((userCommentInfos != null) && (userCommentInfos.length() > 0)) {
                    for (int i = 0; i < userCommentInfos.length(); i++) {
                        Comment userComment = Comment.parseComment(userCommentInfos.optJSONObject(i));
                        userComment.f_type = 2;
                        userComment.f_targetId = params.targetId;
                        comments.add(userComment);
                    }
                }
                JSONArray hotCommentInfos = data.optJSONArray("hotCommentInfos");
                if ((hotCommentInfos != null) && (hotCommentInfos.length() > 0)) {
                    for (int j = 0; j < hotCommentInfos.length(); j++) {
                        Comment hotComment = Comment.parseComment(hotCommentInfos.optJSONObject(j));
                        hotComment.f_targetId = params.targetId;
                        hotComment.f_type = 1;
                        hotComment.f_isHotComment = true;
                        comments.add(hotComment);
                    }
                }
            }
        }
        // Runs even when the list is empty, for example when the reply or data was missing.
        InfoCommentStorage.getInstance().addOrUpdateList(comments);
        return comments;
    }

    /**
     * Splits a parsed list by f_type into the hot and own lists and ignores other types. It
     * appends rather than replaces, so it relies on parseUserAndHotComments having cleared both
     * lists. It rebuilds items without notifying.
     */
    public void addHotAndUserComments(List<Comment> comments) {
        if (comments == null || comments.size() == 0){
            return;
        }
        Iterator<Comment> iterator = comments.iterator();
        while(true){
            if(iterator.hasNext()){
                Comment comment = iterator.next();
                if (comment.f_type == 1)
                    this.hotComments.add(comment);
                else if (comment.f_type == 2)
                    this.userComments.add(comment);
            }else {
                rebuildItems();
                return;
            }
        }
    }

    /**
     * Puts a newly written comment at the head of the own section so it appears right under that
     * header; the caller has to notify the list.
     */
    public void addUserComment(Comment comment) {
        this.userComments.add(0, comment);
        rebuildItems();
    }

    /**
     * Rebuilds items in a fixed order: header 5, own comments, then row 6 when hasMore is set;
     * header 3 and hot comments; header 4 and normal comments. An empty section gets no header.
     * For example 2 own, hasMore true, 0 hot and 3 normal gives [5,u,u,6,4,n,n,n], 8 rows. It
     * never notifies.
     */
    private synchronized void rebuildItems() {

        Comment header;

        // Clearing first also drops a type-7 footer that is still showing.
        this.items.clear();
        if (this.userComments.size() > 0) {
            header = new Comment();
            header.f_type = 5;
            this.items.add(0, header);
            this.items.addAll(this.userComments);
            // The "more" row exists only inside a non-empty own section, because its click handler
            // uses the last own comment as the paging cursor.
            if (this.hasMore) {
                Comment moreRow = new Comment();
                moreRow.f_type = 6;
                this.items.add(moreRow);
            }
        }
        if (this.hotComments.size() > 0) {
            header = new Comment();
            header.f_type = 3;
            this.items.add(header);
            this.items.addAll(this.hotComments);
        }
        if (this.normalComments.size() > 0) {
            header = new Comment();
            header.f_type = 4;
            this.items.add(header);
            this.items.addAll(this.normalComments);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Uses the position as the id, so ids move whenever rows are inserted above.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * f_type is returned as the view type as is, so it has to stay within 0..7 to agree with
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).f_type;
    }

    /**
     * Must stay larger than the highest f_type in use, which is 7.
     */
    @Override
    public int getViewTypeCount() {
        return 8;
    }

    /**
     * Builds each row from scratch for its f_type; comment rows get the shared params and their
     * Comment, and header, more and footer rows are built here.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
            case 1:
            case 2:
                Comment comment = (Comment) getItem(position);
                // A new view is inflated for every row and convertView is never reused.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.comment_item_view, null);
                CommentViewItem commentViewItem = (CommentViewItem) convertView;
                // bindConfig is called before bindComment, so the shared params are already set
                // when the comment is bound.
                commentViewItem.bindConfig(this.params);
                commentViewItem.bindComment(comment);
                View divider = commentViewItem.findViewById(R.id.comment_divider);
                // The divider is hidden under the last comment of its own section, found by
                // comparing object identity with the tail of the hot, own or normal list. A
                // different object carrying the same id does not count as last.
                if (viewType == 1) {
                    int hotCount = this.hotComments.size();

                    if (hotCount > 0) {
                        if (this.hotComments.get(hotCount - 1) == comment) {
                            divider.setVisibility(View.INVISIBLE);
                        } else {
                            divider.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (viewType == 2) {
                    int userCount = this.userComments.size();

                    if (userCount > 0)
                        if (this.userComments.get(userCount - 1) == comment) {
                            divider.setVisibility(View.INVISIBLE);
                        } else {
                            divider.setVisibility(View.VISIBLE);
                        }
                } else {
                    int normalCount = this.normalComments.size();

                    if (normalCount > 0)
                        if (this.normalComments.get(normalCount - 1) == comment) {
                            divider.setVisibility(View.INVISIBLE);
                        } else {
                            divider.setVisibility(View.VISIBLE);
                        }
                }
                break;
            case 3:
                // The hot header's top divider shows only when the own section sits above it.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.common_textview, null);
                TextView hotTitle = (TextView) convertView.findViewById(R.id.comment_title);
                hotTitle.setText(this.context.getString(R.string.comment_hot));
                hotTitle.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.hot_comment_logo), null, null, null);
                View hotTopDivider = convertView.findViewById(R.id.top_divider);
                if (this.userComments.size() > 0) {
                    hotTopDivider.setVisibility(View.VISIBLE);
                } else {
                    hotTopDivider.setVisibility(View.GONE);
                }
                convertView.setTag(null);
                convertView.setOnClickListener(null);
                break;
            case 4:
                convertView = LayoutInflater.from(this.context).inflate(R.layout.common_textview, null);
                TextView newestTitle = (TextView) convertView.findViewById(R.id.comment_title);
                newestTitle.setText(this.context.getString(R.string.comment_newest));
                newestTitle.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.new_comment_logo), null, null, null);
                View newestTopDivider = convertView.findViewById(R.id.top_divider);
                // The newest header needs a top divider whenever either the own or the hot section
                // precedes it.
                if (this.hotComments.size() > 0 || this.userComments.size() > 0) {
                    newestTopDivider.setVisibility(View.VISIBLE);
                } else {
                    newestTopDivider.setVisibility(View.GONE);
                }
                convertView.setTag(null);
                convertView.setOnClickListener(null);
                break;
            case 5:
                // The own header is always the first row when present, so it has no top divider to
                // toggle.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.common_textview, null);
                TextView mineTitle = (TextView) convertView.findViewById(R.id.comment_title);
                mineTitle.setText(this.context.getString(R.string.comment_mine));
                mineTitle.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.mine_comment_logo), null, null, null);
                convertView.setTag(null);
                convertView.setOnClickListener(null);
                break;
            case 6:
                // The "more" row is a TextView built in code: right-aligned blue text with a
                // drop-down icon on the right, 5dp icon padding, 10dp right padding and a text
                // size read from a dimension in pixels.
                TextView moreView = new TextView(this.context);
                convertView = moreView;
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                moreView.setCompoundDrawablePadding(DisplayUtils.dipToPx(this.context, 5));
                Drawable drawableRight = this.context.getResources().getDrawable(R.drawable.drop_down_blue);
                // setCompoundDrawables draws the drawable with its current bounds, unlike the
                // WithIntrinsicBounds variant used for the headers, so the bounds must be set here
                // or the icon has zero size.
                drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
                moreView.setCompoundDrawables(null, null, drawableRight, null);
                moreView.setLayoutParams(layoutParams);
                moreView.setText(this.context.getString(R.string.look_mine_more));
                moreView.setGravity(Gravity.RIGHT);
                moreView.setTextColor(this.context.getResources().getColor(R.color.feed_text_blue));
                moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.textsize_21px));
                moreView.setPadding(0, 0, DisplayUtils.dipToPx(this.context, 10), 0);
                // Uses the last own comment as the cursor for the next page; if the own list has
                // become empty the click does nothing.
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InfoCommentAdapter.this.userComments.size() != 0) {
                            InfoCommentAdapter.this.params.callback.loadMoreComments(InfoCommentAdapter.this.userComments.get(InfoCommentAdapter.this.userComments.size() - 1));
                        }
                    }
                });
                break;
            //加载更多
            case 7:
                convertView = LayoutInflater.from(this.context).inflate(R.layout.loading_foot, null);
                convertView.setTag(null);
                convertView.setOnClickListener(null);
                break;
        }
        // A view type outside 0..7 returns convertView unchanged, possibly null.
        return convertView;
    }

    /**
     * Confirms, then deletes. A comment without an id is ignored. The confirmation closes as soon
     * as the request is sent, without waiting for the reply.
     */
    @Override
    public void deleteComment(final Comment target, final CommentItemView itemView) {
        if (TextUtils.isEmpty(target.f_commentId)) {
            return;
        }
        final CustomDialogFragment customDialog = new CustomDialogFragment();
        customDialog.setTitleLayoutVisibility(View.GONE);
        customDialog.setRightTextColor(R.color.r_btn_orange_orange);
        customDialog.setContent(context.getResources().getString(R.string.comment_del_tips));
        customDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both ids are parsed to long through StringUtils before being sent with the info
                // id.
                DelInfoCommentScene scene = new DelInfoCommentScene(params.infoId, StringUtils.parseLong(target.f_userId), StringUtils.parseLong(target.f_commentId));
                scene.setOnNetEndListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                        // Success requires no error type, no error code and a reply whose data
                        // field is true; anything else shows errMsg in a toast.
                        if (errType == 0 && errCode == 0 && response != null && response.optBoolean("data")) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A comment without a parent id is a top-level comment and is
                                    // removed from all three lists. A sub comment only changes its
                                    // parent's reply data.
                                    if (TextUtils.isEmpty(target.f_parentCommentId)) {
                                        if (InfoCommentAdapter.this.userComments.size() > 0) {
                                            ArrayList kept = new ArrayList();
                                            Iterator iterator = InfoCommentAdapter.this.userComments.iterator();
                                            while(iterator.hasNext()) {
                                                Comment comment = (Comment) iterator.next();
                                                // Matching is by id, so every copy is dropped, for
                                                // example when the same comment is in both the own
                                                // and the hot list.
                                                if (!target.f_commentId.equals(comment.f_commentId)) {
                                                    kept.add(comment);
                                                }
                                            }
                                            InfoCommentAdapter.this.userComments.clear();
                                            InfoCommentAdapter.this.userComments.addAll(kept);
                                        }
                                        if (InfoCommentAdapter.this.hotComments.size() > 0) {
                                            ArrayList kept = new ArrayList();
                                            Iterator iterator = InfoCommentAdapter.this.hotComments.iterator();
                                            while(iterator.hasNext()) {
                                                Comment comment = (Comment) iterator.next();
                                                if (!target.f_commentId.equals(comment.f_commentId)) {
                                                    kept.add(comment);
                                                }
                                            }
                                            InfoCommentAdapter.this.hotComments.clear();
                                            InfoCommentAdapter.this.hotComments.addAll(kept);
                                        }
                                        if (InfoCommentAdapter.this.normalComments.size() > 0) {
                                            ArrayList kept = new ArrayList();
                                            Iterator iterator = InfoCommentAdapter.this.normalComments.iterator();
                                            while(iterator.hasNext()) {
                                                Comment comment = (Comment) iterator.next();
                                                if (!target.f_commentId.equals(comment.f_commentId)) {
                                                    kept.add(comment);
                                                }
                                            }
                                            InfoCommentAdapter.this.normalComments.clear();
                                            InfoCommentAdapter.this.normalComments.addAll(kept);
                                        }
                                        // Rebuilding is needed because the filtered lists no
                                        // longer match items; the notify then redraws the list.
                                        InfoCommentAdapter.this.rebuildItems();
                                        InfoCommentAdapter.this.notifyDataSetChanged();
                                    } else {
                                        // Only the own list is searched for the parent. Neither
                                        // items nor storage is changed, and each matching parent's
                                        // row view is refreshed through itemView.
                                        String subCommentInfos = "";
                                        boolean removed = false;
                                        Iterator iterator = InfoCommentAdapter.this.userComments.iterator();
                                        while(iterator.hasNext()) {
                                            Comment comment = (Comment) iterator.next();
                                            // The sub comment is removed once, on the first
                                            // matching parent, and later matches are given the
                                            // same resulting reply string, so all copies stay in
                                            // step.
                                            if (target.f_parentCommentId.equals(comment.f_commentId)) {
                                                // Later copies of the parent take over the sub comments of the first one
                                                if (removed) {
                                                    comment.f_subCommentInfos = subCommentInfos;
                                                } else {
                                                    comment.removeSubComment(target.f_commentId);
                                                    subCommentInfos = comment.f_subCommentInfos;
                                                    removed = true;
                                                }
                                                if (itemView != null) {
                                                    itemView.onCommentUpdated(comment);
                                                }
                                            }
                                        }
                                    }
                                }
                            });

                        } else {
                            // Prefixing with an empty string turns a null errMsg into the text
                            // "null" instead of passing null.
                            TGTToast.showToast("" + errMsg);
                        }
                    }
                });
                SceneCenter.getInstance().send(scene);
                customDialog.dismiss();
            }
        });
        // params.activity must be a BaseActivity, or this cast throws.
        customDialog.show(((BaseActivity) params.activity).getSupportFragmentManager(), "comment_delete");
    }

    /**
     * The last shown own comment's id, parsed to long, becomes the cursor for the next page of own
     * comments.
     */
    @Override
    public void loadMoreComments(Comment lastComment) {
        loadUserComments(StringUtils.parseLong(lastComment.f_commentId));
    }

    /**
     * Reveals replies in two stages: first those already held in f_subCommentInfos, a page at a
     * time; once all are shown and f_moreReply is set, it fetches the next batch from the server.
     * A parent with no stored replies does nothing.
     */
    @Override
    public void expandSubComments(final Comment parent, final CommentItemView itemView) {
        if (TextUtils.isEmpty(parent.f_subCommentInfos)) {
            return;
        }
        if (parent.f_totalReplyNum > parent.showReplyNum) {
            // Example with 12 replies, 3 shown and a page size of 5: 3 becomes 8, then 13 is
            // clamped to 12. After that the next call takes the network branch.
            parent.showReplyNum = (CommentConfig.getReplyPageSize() + parent.showReplyNum);
            if (parent.showReplyNum >= parent.f_totalReplyNum)
                parent.showReplyNum = parent.f_totalReplyNum;
            parent.subCommentList = Comment.getSubCommentList(parent);
            if (itemView != null)
                itemView.onCommentUpdated(parent);
        } else {
            try {
                // With every local reply shown and no more on the server, nothing is left to load.
                if (parent.f_moreReply == 0) {
                    return;
                }
                // f_subCommentInfos is a JSON array string; a malformed string throws here, and
                // the catch below only prints the error.
                final JSONArray subComments = new JSONArray(parent.f_subCommentInfos);

                if (subComments.length() <= 0)
                    return;
                // mineFlag 1 marks the parent as one of the user's own comments (type 2) in the
                // request.
                int mineFlag = 0;
                if (parent.f_type == 2) {
                    mineFlag = 1;
                }
                // The last stored reply gives both the time and the id cursor, so the server
                // continues right after it.
                Comment comment = Comment.parseComment(subComments.optJSONObject(-1 + subComments.length()));

                InfoSubCommentsScene scene = new InfoSubCommentsScene(params.infoId, StringUtils.parseLong(parent.f_commentId), comment.f_commentTime, StringUtils.parseLong(comment.f_commentId), mineFlag);

                scene.setOnNetEndListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                        if (errType == 0 && errCode == 0 && response != null) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                // f_moreReply is updated and the row refreshed even when the reply
                                // has no new sub comments.
                                parent.f_moreReply = (data.optBoolean("hasMore") ? 1 : 0);
                                JSONArray replies = data.optJSONArray("subCommentInfos");
                                if ((replies != null) && (replies.length() > 0)) {
                                    for (int i = 0; i < replies.length(); i++) {
                                        subComments.put(replies.optJSONObject(i));
                                    }
                                    parent.f_subCommentInfos = subComments.toString();
                                    // Both counters grow by the fetched count, so every new reply
                                    // shows at once. For example 12 of 12 plus 5 fetched gives 17
                                    // of 17. The parent is then written back to storage.
                                    parent.showReplyNum = (parent.showReplyNum + replies.length());
                                    parent.f_totalReplyNum = (replies.length() + parent.f_totalReplyNum);
                                    InfoCommentStorage.getInstance().update(parent);
                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (itemView != null)
                                            itemView.onCommentUpdated(parent);
                                    }
                                });
                            }
                        }
                    }
                });
                SceneCenter.getInstance().send(scene);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the current like state (1 when already liked) and then reconciles the local state and
     * storage in the reply listener.
     */
    @Override
    public void toggleLike(final Comment comment, final CommentItemView itemView) {
        AddCommentLikeScene scene = new AddCommentLikeScene(this.params.infoId, comment.f_commentId, comment.f_isGood ? 1 : 0);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                boolean success = (errType == 0) && (errCode == 0) && (response != null) && (response.optBoolean("data"));

                // The like state is flipped locally only when the request did not succeed
                if (!success) {
                    // Example: liked with a count of 0 gives a delta of -1, the count is clamped
                    // back to 0 and the state becomes not liked; not liked with 4 becomes liked
                    // with 5.
                    int delta = comment.f_isGood ? -1 : 1;
                    comment.f_goodAmount += delta;
                    if (comment.f_goodAmount < 0) {
                        comment.f_goodAmount = 0;
                    }
                    comment.f_isGood = !comment.f_isGood;
                    InfoCommentStorage.getInstance().addOrUpdate(comment);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (itemView != null)
                                itemView.onCommentUpdated(comment);
                        }
                    });
                }
                // Runs for every reply, successful or not, after any local change above.
                InfoCommentStorage.getInstance().update(comment);
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Both user-tap callbacks build a RoleInfo from the tapped comment and pass it to the shared
     * avatar-click handler.
     */
    @Override
    public void showCommentUser(Comment comment) {
        ComAvatarViewGroup.handleAvatarClick(this.context, RoleInfo.fromComment(comment));
    }

    @Override
    public void showReplyUser(Comment comment) {
        ComAvatarViewGroup.handleAvatarClick(this.context, RoleInfo.fromComment(comment));
    }

    /**
     * Appends cached hot rows (type 1, newest first, at most 10) and own rows (type 2, at most 3)
     * for this info id; only rows with f_isNew 1 match. It adds to the lists, so calling it twice
     * without clearItems doubles them.
     */
    private void loadLocalComments() {
        List cached = InfoCommentStorage.getInstance().getComments("f_iInfoId = ? AND f_type = ? AND f_isNew = ?", new String[]{(this.params.infoId+""), "1", "1"}, 0, 10, "f_commentTime DESC");
        if ((cached != null) && (cached.size() > 0)) {
            this.hotComments.addAll(cached);
        }
        // The query arguments are strings, so the info id is concatenated with "" to convert it.
        cached = InfoCommentStorage.getInstance().getComments("f_iInfoId = ? AND f_type = ? AND f_isNew = ? ", new String[]{(this.params.infoId+""), "2", "1"}, 0, 3, "f_commentTime DESC");
        if ((cached != null) && (cached.size() > 0)) {
            this.userComments.addAll(cached);
        }
        rebuildItems();
    }

    /**
     * Uses the number of normal comments already held as the offset, so each call reads the next
     * 10 cached rows, for example rows 10 to 19 when 10 are held. It returns how many were added
     * (0 when none) and rebuilds only in that case.
     */
    public int loadNormalComments() {
        int added = 0;
        List cached = InfoCommentStorage.getInstance().getComments("f_iInfoId = ? AND f_type = ? AND f_isNew = ? ", new String[]{(this.params.infoId+""), "0", "1"}, this.normalComments.size(), 10, "f_commentTime DESC");
        if ((cached != null) && (cached.size() > 0)) {
            this.normalComments.addAll(cached);
            rebuildItems();
            added = cached.size();
        }
        return added;
    }

    /**
     * Fetches the page of own comments after lastCommentId. The parsed rows are stored right away
     * in the listener, but adding them to the list is posted through the handler.
     */
    public void loadUserComments(long lastCommentId) {
        MyInfoCommentsScene scene = new MyInfoCommentsScene(this.params.infoId, lastCommentId);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                if ((errType == 0) && (errCode == 0) && (response != null)) {
                    final JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        // hasMore is assigned inside the listener itself, before the posted
                        // rebuild reads it.
                        hasMore = data.optBoolean("hasMore");
                        JSONArray commentInfos = data.optJSONArray("commentInfos");
                        final ArrayList comments = new ArrayList();
                        if ((commentInfos != null) && (commentInfos.length() > 0)) {
                            // Same loop shape as in parseItems: the batch is stored once, after
                            // the last entry is parsed.
                            for (int i = 0; ; i++) {
                                if (i >= commentInfos.length()) {
                                    InfoCommentStorage.getInstance().addOrUpdateList(comments);
                                    break;
                                }
                                Comment comment = Comment.parseComment(commentInfos.optJSONObject(i));
                                comment.f_targetId = params.targetId;
                                comment.f_type = 2;
                                comments.add(comment);
                            }
                        }
                        // Posted even when no comments came back, so a change in hasMore still
                        // adds or removes the "more" row.
                        mainHandler.post(new Runnable() {
                            public void run() {
                                userComments.addAll(comments);
                                rebuildItems();
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }


    /**
     * Returns the adapter's own items list, not a copy, so changing it changes what the list shows
     * until the next rebuildItems.
     */
    public List<Comment> getDisplayComments() {
        return items;
    }
}
