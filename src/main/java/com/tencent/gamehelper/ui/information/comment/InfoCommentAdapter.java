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
import com.tencent.gamehelper.netscene.InfoCommentsScene2;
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
 * List adapter that merges three comment groups (mine, hot, newest) into one flat item list with
 * header and footer rows; f_type picks the row kind: 0 newest, 1 hot, 2 mine, 3 hot header, 4
 * newest header, 5 mine header, 6 "more of mine" row, 7 loading footer.
 */
public class InfoCommentAdapter extends PageAdapter<Comment> implements CommentListCallback {
    /**
     * Ids of comments already in normalComments, so a page that overlaps an earlier one adds no
     * duplicates.
     */
    private List<String> commentIds;
    private Context context;
    private List<Comment> hotComments;
    private boolean hasMore;

    private CommentParams params;

    private List<Comment> normalComments;
    private List<Comment> userComments;

    private Handler mainHandler;

    public InfoCommentAdapter(Context paramContext, CommentParams paramParams){
        super(paramContext);
        this.userComments = new ArrayList<Comment>();
        this.hotComments = new ArrayList<Comment>();
        this.normalComments = new ArrayList<Comment>();
        mainHandler = PushManager.getInstance().getHandler();
        commentIds = new ArrayList<String>();
        this.params = paramParams;
        this.context = paramContext;
        // Registers this adapter as the callback that item views and the "more" row go through, so
        // every action on a comment lands here.
        paramParams.callback = this;
    }

    @Override
    public BaseNetScene buildNetScene() {
        return (new InfoCommentsScene(this.params.infoId, this.pageIndex));
    }

    public BaseNetScene createInfoCommentsScene() {
        return (new InfoHotAndMyCommentsScene(this.params.infoId));
    }

    @Override
    public void onScrollNearEnd() {
        // Adds a single loading footer; the last-item check stops a second footer while one is
        // already shown, and lists of one item or fewer never get one.
        if ((this.items != null) && (this.items.size() > 1) && ((Comment) this.items.get(this.items.size() - 1)).f_type != 7) {
            Comment comment = new Comment();
            comment.f_type = 7;
            this.items.add(comment);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinished() {
        // Removes the footer only if it is still the last row, so a rebuild that already dropped
        // it removes no real comment.
        if ((this.items != null) && (this.items.size() > 1) && ((Comment) this.items.get(-1 + this.items.size())).f_type == 7) {
            this.items.remove(-1 + this.items.size());
            this.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isLastPage(JSONObject paramJSONObject) {
        boolean bool = false;
        if (paramJSONObject != null) {
            JSONObject localJSONObject = paramJSONObject.optJSONObject("data");
            // A missing data object counts as the last page, so paging stops on a malformed reply;
            // a null reply counts as not last.
            if (localJSONObject == null || !localJSONObject.optBoolean("hasMore")) {
                bool = true;
            }
        }
        return bool;
    }

    @Override
    public void clearItems() {
        this.commentIds.clear();
        this.normalComments.clear();
        this.userComments.clear();
        this.hotComments.clear();
        this.items.clear();
    }

    @Override
    public void onPageAttached() {
        // Paging restarts at 1, and cached hot, mine and newest comments fill the list before any
        // network reply arrives.
        this.pageIndex = 1;
        loadLocalComments();
        loadNormalComments();
        if (this.items.size() > 0) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public List parseItems(JSONObject paramJSONObject) {
        List<Comment> localArrayList = new ArrayList<Comment>();
        if (paramJSONObject != null) {
            JSONObject localJSONObject = paramJSONObject.optJSONObject("data");
            if (localJSONObject != null) {
                JSONArray localJSONArray = localJSONObject.optJSONArray("commentInfos");
                if ((localJSONArray == null) || (localJSONArray.length() <= 0)) {
                    return localArrayList;
                }
                // Every parsed comment is forced to type 0 so it renders as a newest row; the
                // whole page is saved to storage once, after the loop.
                for (int i = 0; ; i++) {
                    if (i >= localJSONArray.length()) {
                        InfoCommentStorage.getInstance().addOrUpdateList(localArrayList);
                    } else {
                        Comment localComment = Comment.parseComment(localJSONArray.optJSONObject(i));
                        localComment.f_targetId = params.targetId;
                        localComment.f_type = 0;
                        localArrayList.add(localComment);
                        continue;
                    }
                    break;
                }
            }
        }
        return localArrayList;
    }

    @Override
    public void appendItems(List<Comment> paramList) {
        if (paramList == null || paramList.size() == 0) {
            return;
        }
        Iterator<Comment> iterator = paramList.iterator();
        while (iterator.hasNext()) {
            Comment comment = (Comment)iterator.next();
            // Duplicates are dropped by comment id; the first copy seen wins.
            if (!this.commentIds.contains(comment.f_commentId)) {
                this.commentIds.add(comment.f_commentId);
                this.normalComments.add(comment);
            }
        }
        // Headers are recomputed from all three lists each time; the caller has to call
        // notifyDataSetChanged itself.
        rebuildItems();
    }

    public List parseUserAndHotComments(JSONObject paramJSONObject) {
        // Both lists are cleared before parsing, so a reply with no user or hot arrays still
        // empties them.
        this.userComments.clear();
        this.hotComments.clear();
        List<Comment> localArrayList = new ArrayList<Comment>();
        if (paramJSONObject != null) {
            JSONObject localJSONObject1 = paramJSONObject.optJSONObject("data");
            if (localJSONObject1 != null) {
                // hasMore here controls the "more of mine" row in rebuildItems, not paging of
                // newest comments.
                this.hasMore = localJSONObject1.optBoolean("hasMore");
                JSONArray localJSONArray1 = localJSONObject1.optJSONArray("userCommentInfos");
                if ((localJSONArray1 != null) && (localJSONArray1.length() > 0)) {
                    for (int i = 0; i < localJSONArray1.length(); i++) {
                        Comment localComment2 = Comment.parseComment(localJSONArray1.optJSONObject(i));
                        localComment2.f_type = 2;
                        localComment2.f_targetId = params.targetId;
                        localArrayList.add(localComment2);
                    }
                }
                JSONArray localJSONArray2 = localJSONObject1.optJSONArray("hotCommentInfos");
                if ((localJSONArray2 != null) && (localJSONArray2.length() > 0)) {
                    for (int j = 0; j < localJSONArray2.length(); j++) {
                        Comment localComment1 = Comment.parseComment(localJSONArray2.optJSONObject(j));
                        localComment1.f_targetId = params.targetId;
                        localComment1.f_type = 1;
                        // Hot comments are saved as type 1 with the hot flag; loadLocalComments
                        // reads them back by that type.
                        localComment1.f_isHotComment = true;
                        localArrayList.add(localComment1);
                    }
                }
            }
        }
        InfoCommentStorage.getInstance().addOrUpdateList(localArrayList);
        return localArrayList;
    }

    /**
     * Sorts the parsed comments into the hot and mine lists by f_type; comments of any other type
     * are ignored.
     */
    public void addHotAndUserComments(List<Comment> paramList) {
        if (paramList == null || paramList.size() == 0){
            return;
        }
        Iterator<Comment> iterator = paramList.iterator();
        while(true){
            if(iterator.hasNext()){
                Comment comment = (Comment)iterator.next();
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

    public void addUserComment(Comment paramComment) {
        // A newly posted comment goes to the top of my comments.
        this.userComments.add(0, paramComment);
        rebuildItems();
    }

    /**
     * Rebuilds the flat list in a fixed order: mine header, my comments, optional "more" row, hot
     * header, hot comments, newest header, newest comments. A group with no comments gets no
     * header. Any loading footer is lost on rebuild.
     */
    private synchronized void rebuildItems() {

        Comment localComment1;

        this.items.clear();
        if (this.userComments.size() > 0) {
            localComment1 = new Comment();
            localComment1.f_type = 5;
            this.items.add(0, localComment1);
            this.items.addAll(this.userComments);
            if (this.hasMore) {
                Comment localComment2 = new Comment();
                localComment2.f_type = 6;
                this.items.add(localComment2);
            }
        }
        if (this.hotComments.size() > 0) {
            localComment1 = new Comment();
            localComment1.f_type = 3;
            this.items.add(localComment1);
            this.items.addAll(this.hotComments);
        }
        if (this.normalComments.size() > 0) {
            localComment1 = new Comment();
            localComment1.f_type = 4;
            this.items.add(localComment1);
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
    public Object getItem(int paramInt) {
        return this.items.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        // The position is the id, so ids are not stable across a rebuild.
        return paramInt;
    }

    @Override
    public int getItemViewType(int paramInt) {
        // The view type is f_type itself, so every f_type used must stay within 0..7 to match
        // getViewTypeCount.
        return ((Comment) this.items.get(paramInt)).f_type;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover f_type values 0 through 7; a larger type would break view recycling in the
        // list.
        return 8;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        int i = getItemViewType(paramInt);
        switch (i) {
            case 0:
            case 1:
            case 2:
                Comment localComment = (Comment) getItem(paramInt);
                // A new view is inflated for every row and paramView is never reused.
                paramView = LayoutInflater.from(this.context).inflate(R.layout.comment_item_view, null);
                CommentViewItem commentViewItem = (CommentViewItem) paramView;
                commentViewItem.bindConfig(this.params);
                commentViewItem.bindComment(localComment);
                View localView3 = commentViewItem.findViewById(R.id.comment_divider);
                // The divider is hidden under the last comment of its group so it does not double
                // up with the next header. Rows are matched by reference, so an equal but separate
                // object still shows its divider.
                if (i == 1) {
                    int j3 = this.hotComments.size();

                    if (j3 > 0) {
                        if (this.hotComments.get(j3 - 1) == localComment) {
                            localView3.setVisibility(View.INVISIBLE);
                        } else {
                            localView3.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (i == 2) {
                    int j2 = this.userComments.size();

                    if (j2 > 0)
                        if (this.userComments.get(j2 - 1) == localComment) {
                            localView3.setVisibility(View.INVISIBLE);
                        } else {
                            localView3.setVisibility(View.VISIBLE);
                        }
                } else {
                    int j1 = this.normalComments.size();

                    if (j1 > 0)
                        if (this.normalComments.get(j1 - 1) == localComment) {
                            localView3.setVisibility(View.INVISIBLE);
                        } else {
                            localView3.setVisibility(View.VISIBLE);
                        }
                }
                break;
            case 3:
                paramView = LayoutInflater.from(this.context).inflate(R.layout.common_textview, null);
                TextView localTextView2 = (TextView) paramView.findViewById(R.id.comment_title);
                localTextView2.setText(this.context.getString(R.string.comment_hot));
                localTextView2.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.hot_comment_logo), null, null, null);
                View localView2 = paramView.findViewById(R.id.top_divider);
                // The divider above the hot header shows only when my comments sit above it.
                if (this.userComments.size() > 0) {
                    localView2.setVisibility(View.VISIBLE);
                } else {
                    localView2.setVisibility(View.GONE);
                }
                paramView.setTag(null);
                paramView.setOnClickListener(null);
                break;
            case 4:
                paramView = LayoutInflater.from(this.context).inflate(R.layout.common_textview, null);
                TextView localTextView1 = (TextView) paramView.findViewById(R.id.comment_title);
                localTextView1.setText(this.context.getString(R.string.comment_newest));
                localTextView1.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.new_comment_logo), null, null, null);
                View localView1 = paramView.findViewById(R.id.top_divider);
                // The newest header gets a top divider whenever any group is above it.
                if (this.hotComments.size() > 0 || this.userComments.size() > 0) {
                    localView1.setVisibility(View.VISIBLE);
                } else {
                    localView1.setVisibility(View.GONE);
                }
                paramView.setTag(null);
                paramView.setOnClickListener(null);
                break;
            case 5:
                paramView = LayoutInflater.from(this.context).inflate(R.layout.common_textview, null);
                TextView localTextView = (TextView) paramView.findViewById(R.id.comment_title);
                localTextView.setText(this.context.getString(R.string.comment_mine));
                localTextView.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.mine_comment_logo), null, null, null);
                paramView.setTag(null);
                paramView.setOnClickListener(null);
                break;
            case 6:
                TextView moreView = new TextView(this.context);
                paramView = moreView;
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                moreView.setCompoundDrawablePadding(DisplayUtils.dipToPx(this.context, 5));
                Drawable drawableRight = this.context.getResources().getDrawable(R.drawable.drop_down_blue);
                drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
                moreView.setCompoundDrawables(null, null, drawableRight, null);
                moreView.setLayoutParams(layoutParams);
                moreView.setText(this.context.getString(R.string.look_mine_more));
                moreView.setGravity(Gravity.RIGHT);
                moreView.setTextColor(this.context.getResources().getColor(R.color.feed_text_blue));
                moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.textsize_21px));
                moreView.setPadding(0, 0, DisplayUtils.dipToPx(this.context, 10), 0);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Loads my comments older than the last one shown; with none shown the
                        // click does nothing.
                        if (InfoCommentAdapter.this.userComments.size() != 0) {
                            InfoCommentAdapter.this.params.callback.loadMoreComments(InfoCommentAdapter.this.userComments.get(InfoCommentAdapter.this.userComments.size() - 1));
                        }
                    }
                });
                break;
            //加载更多
            case 7:
                paramView = LayoutInflater.from(this.context).inflate(R.layout.loading_foot, null);
                paramView.setTag(null);
                paramView.setOnClickListener(null);
                break;
        }
        return paramView;
    }

    @Override
    public void deleteComment(final Comment paramComment, final CommentItemView paramCommentViewItem) {
        // Comments with no id are not sent to the server for deletion.
        if (TextUtils.isEmpty(paramComment.f_commentId)) {
            return;
        }
        final CustomDialogFragment customDialog = new CustomDialogFragment();
        customDialog.setTitleLayoutVisibility(View.GONE);
        customDialog.setRightTextColor(R.color.r_btn_orange_orange);
        customDialog.setContent(context.getResources().getString(R.string.comment_del_tips));
        customDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                DelInfoCommentScene localDelInfoCommentScene = new DelInfoCommentScene(params.infoId, StringUtils.parseLong(paramComment.f_userId), StringUtils.parseLong(paramComment.f_commentId));
                localDelInfoCommentScene.setOnNetEndListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int paramAnonymous2Int1, int paramAnonymous2Int2, String paramAnonymous2String, JSONObject paramAnonymous2JSONObject, Object extra) {
                        // The server must report data true; anything else shows the message as a
                        // toast, prefixed with "" so a null message prints as "null".
                        if (paramAnonymous2Int1 == 0 && paramAnonymous2Int2 == 0 && paramAnonymous2JSONObject != null && paramAnonymous2JSONObject.optBoolean("data")) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A top-level comment is removed by id from all three lists,
                                    // since the same comment can be in more than one group.
                                    if (TextUtils.isEmpty(paramComment.f_parentCommentId)) {
                                        if (InfoCommentAdapter.this.userComments.size() > 0) {
                                            ArrayList localArrayList2 = new ArrayList();
                                            Iterator localIterator2 = InfoCommentAdapter.this.userComments.iterator();
                                            while(localIterator2.hasNext()) {
                                                Comment comment2 = (Comment) localIterator2.next();
                                                if (!paramComment.f_commentId.equals(comment2.f_commentId)) {
                                                    localArrayList2.add(comment2);
                                                }
                                            }
                                            InfoCommentAdapter.this.userComments.clear();
                                            InfoCommentAdapter.this.userComments.addAll(localArrayList2);
                                        }
                                        if (InfoCommentAdapter.this.hotComments.size() > 0) {
                                            ArrayList localArrayList1 = new ArrayList();
                                            Iterator localIterator1 = InfoCommentAdapter.this.hotComments.iterator();
                                            while(localIterator1.hasNext()) {
                                                Comment comment1 = (Comment) localIterator1.next();
                                                if (!paramComment.f_commentId.equals(comment1.f_commentId)) {
                                                    localArrayList1.add(comment1);
                                                }
                                            }
                                            InfoCommentAdapter.this.hotComments.clear();
                                            InfoCommentAdapter.this.hotComments.addAll(localArrayList1);
                                        }
                                        if (InfoCommentAdapter.this.normalComments.size() > 0) {
                                            ArrayList localArrayList = new ArrayList();
                                            Iterator localIterator = InfoCommentAdapter.this.normalComments.iterator();
                                            while(localIterator.hasNext()) {
                                                Comment comment = (Comment) localIterator.next();
                                                if (!paramComment.f_commentId.equals(comment.f_commentId)) {
                                                    localArrayList.add(comment);
                                                }
                                            }
                                            InfoCommentAdapter.this.normalComments.clear();
                                            InfoCommentAdapter.this.normalComments.addAll(localArrayList);
                                        }
                                        InfoCommentAdapter.this.rebuildItems();
                                        InfoCommentAdapter.this.notifyDataSetChanged();
                                    } else {
                                        // A reply is removed only from its parent in my comments;
                                        // hot and newest copies of the parent keep the reply.
                                        String subCommentInfos = "";
                                        boolean bool = false;
                                        Iterator commentIterator = InfoCommentAdapter.this.userComments.iterator();
                                        while(commentIterator.hasNext()) {
                                            Comment comment = (Comment) commentIterator.next();
                                            // The reply is removed from the first matching parent
                                            // only; the updated reply text is then copied into
                                            // later copies of the same parent.
                                            if (paramComment.f_parentCommentId.equals(comment.f_commentId)) {
                                                // Later copies of the parent take over the sub comments of the first one
                                                if (bool) {
                                                    comment.f_subCommentInfos = subCommentInfos;
                                                } else {
                                                    comment.removeSubComment(paramComment.f_commentId);
                                                    subCommentInfos = comment.f_subCommentInfos;
                                                    bool = true;
                                                }
                                                if (paramCommentViewItem != null) {
                                                    paramCommentViewItem.onCommentUpdated(comment);
                                                }
                                            }
                                        }
                                    }
                                }
                            });

                        } else {
                            TGTToast.showToast("" + paramAnonymous2String);
                        }
                    }
                });
                SceneCenter.getInstance().send(localDelInfoCommentScene);
                customDialog.dismiss();
            }
        });
        customDialog.show(((BaseActivity) params.activity).getSupportFragmentManager(), "comment_delete");
    }

    @Override
    public void loadMoreComments(Comment paramComment) {
        loadUserComments(StringUtils.parseLong(paramComment.f_commentId));
    }

    @Override
    public void expandSubComments(final Comment paramComment, final CommentItemView paramCommentViewItem) {
        if (TextUtils.isEmpty(paramComment.f_subCommentInfos)) {
            return;
        }
        // While fewer replies are shown than are held locally, the next page is revealed locally
        // with no network call. Example: 10 total, 3 shown, page size 5 gives 8; the next tap
        // gives 13, which is capped to 10.
        if (paramComment.f_totalReplyNum > paramComment.showReplyNum) {
            paramComment.showReplyNum = (CommentConfig.getReplyPageSize() + paramComment.showReplyNum);
            if (paramComment.showReplyNum >= paramComment.f_totalReplyNum)
                paramComment.showReplyNum = paramComment.f_totalReplyNum;
            paramComment.subCommentList = Comment.getSubCommentList(paramComment);
            if (paramCommentViewItem != null)
                paramCommentViewItem.onCommentUpdated(paramComment);
        } else {
            try {
                // Once every held reply is shown, replies are fetched from the server only if it
                // said more exist.
                if (paramComment.f_moreReply == 0) {
                    return;
                }
                final JSONArray subComments = new JSONArray(paramComment.f_subCommentInfos);

                if (subComments.length() <= 0)
                    return;
                int k = 0;
                // The last flag tells the server the parent is one of my comments.
                if (paramComment.f_type == 2) {
                    k = 1;
                }
                // The last held reply's time and id serve as the cursor for the next page.
                Comment comment = Comment.parseComment(subComments.optJSONObject(-1 + subComments.length()));

                InfoSubCommentsScene localInfoSubCommentsScene = new InfoSubCommentsScene(params.infoId, StringUtils.parseLong(paramComment.f_commentId), comment.f_commentTime, StringUtils.parseLong(comment.f_commentId), k);

                localInfoSubCommentsScene.setOnNetEndListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int paramAnonymous2Int1, int paramAnonymous2Int2, String paramAnonymous2String, JSONObject paramAnonymous2JSONObject, Object extra) {
                        if (paramAnonymous2Int1 == 0 && paramAnonymous2Int2 == 0 && paramAnonymous2JSONObject != null) {
                            JSONObject localJSONObject = paramAnonymous2JSONObject.optJSONObject("data");
                            if (localJSONObject != null) {
                                paramComment.f_moreReply = (localJSONObject.optBoolean("hasMore") ? 1 : 0);
                                JSONArray localJSONArray = localJSONObject.optJSONArray("subCommentInfos");
                                if ((localJSONArray != null) && (localJSONArray.length() > 0)) {
                                    for (int i = 0; i < localJSONArray.length(); i++) {
                                        // New replies are appended to the held JSON array and then
                                        // stored as text, so expanding again continues after them.
                                        subComments.put(localJSONArray.optJSONObject(i));
                                    }
                                    paramComment.f_subCommentInfos = subComments.toString();
                                    Comment localComment = paramComment;
                                    paramComment.showReplyNum = (paramComment.showReplyNum + localJSONArray.length());
                                    // Fetched replies are shown at once and added to the local
                                    // total, so showReplyNum and f_totalReplyNum advance together.
                                    localComment.f_totalReplyNum = (localJSONArray.length() + localComment.f_totalReplyNum);
                                    InfoCommentStorage.getInstance().update(paramComment);
                                }
                                // The view is refreshed even when no replies came back, so the
                                // hasMore change shows.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (paramCommentViewItem != null)
                                            paramCommentViewItem.onCommentUpdated(paramComment);
                                    }
                                });
                            }
                        }
                    }
                });
                SceneCenter.getInstance().send(localInfoSubCommentsScene);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    @Override
    public void toggleLike(final Comment paramComment, final CommentItemView paramCommentViewItem) {
        // The current like state is sent, so the server works out the toggle itself.
        AddCommentLikeScene scene = new AddCommentLikeScene(this.params.infoId, paramComment.f_commentId, paramComment.f_isGood ? 1 : 0);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int paramAnonymous2Int1, int paramAnonymous2Int2, String paramAnonymous2String, JSONObject paramAnonymous2JSONObject, Object extra) {
                boolean bool2 = (paramAnonymous2Int1 == 0) && (paramAnonymous2Int2 == 0) && (paramAnonymous2JSONObject != null) && (paramAnonymous2JSONObject.optBoolean("data"));

                // The like state is flipped locally only when the request did not succeed
                if (!bool2) {
                    // Flips the like and adjusts the count, never below 0. Example: liked with
                    // count 0 becomes unliked with 0, not -1.
                    int i = paramComment.f_isGood ? -1 : 1;
                    paramComment.f_goodAmount += i;
                    if (paramComment.f_goodAmount < 0) {
                        paramComment.f_goodAmount = 0;
                    }
                    paramComment.f_isGood = !paramComment.f_isGood;
                    InfoCommentStorage.getInstance().addOrUpdate(paramComment);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (paramCommentViewItem != null)
                                paramCommentViewItem.onCommentUpdated(paramComment);
                        }
                    });
                }
                // Stored again on every reply, whether or not anything changed.
                InfoCommentStorage.getInstance().update(paramComment);
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    @Override
    public void showCommentUser(Comment paramComment) {
        RoleInfo localRoleInfo = RoleInfo.fromComment(paramComment);
        ComAvatarViewGroup.handleAvatarClick(this.context, localRoleInfo);
    }

    @Override
    public void showReplyUser(Comment paramComment) {
        RoleInfo localRoleInfo = RoleInfo.fromComment(paramComment);
        ComAvatarViewGroup.handleAvatarClick(this.context, localRoleInfo);
    }

    private void loadLocalComments() {
        // Cached hot comments: up to 10 for this info id, newest first.
        List localList = InfoCommentStorage.getInstance().getComments("f_iInfoId = ? AND f_type = ? AND f_isNew = ?", new String[]{(this.params.infoId+""), "1", "1"}, 0, 10, "f_commentTime DESC");
        if ((localList != null) && (localList.size() > 0)) {
            this.hotComments.addAll(localList);
        }
        // Cached user comments: up to 3, newest first.
        localList = InfoCommentStorage.getInstance().getComments("f_iInfoId = ? AND f_type = ? AND f_isNew = ? ", new String[]{(this.params.infoId+""), "2", "1"}, 0, 3, "f_commentTime DESC");
        if ((localList != null) && (localList.size() > 0)) {
            this.userComments.addAll(localList);
        }
        rebuildItems();
    }

    public int loadNormalComments() {
        int i = 0;
        // The offset is the number already loaded, so each call reads the next 10 cached newest
        // comments; the return value is how many were added.
        List localList = InfoCommentStorage.getInstance().getComments("f_iInfoId = ? AND f_type = ? AND f_isNew = ? ", new String[]{(this.params.infoId+""), "0", "1"}, this.normalComments.size(), 10, "f_commentTime DESC");
        if ((localList != null) && (localList.size() > 0)) {
            this.normalComments.addAll(localList);
            rebuildItems();
            i = localList.size();
        }
        return i;
    }

    /**
     * Fetches my comments older than the given id and adds them after the ones shown; the lists
     * are changed on the main thread.
     */
    public void loadUserComments(long paramCommentId) {
        InfoCommentsScene2 localScene = new InfoCommentsScene2(this.params.infoId, paramCommentId);
        localScene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int paramAnonymous2Int1, int paramAnonymous2Int2, String paramAnonymous2String, JSONObject paramAnonymous2JSONObject, Object extra) {
                if ((paramAnonymous2Int1 == 0) && (paramAnonymous2Int2 == 0) && (paramAnonymous2JSONObject != null)) {
                    final JSONObject localJSONObject = paramAnonymous2JSONObject.optJSONObject("data");
                    if (localJSONObject != null) {
                        // Updated before the main-thread rebuild, so the "more" row follows the
                        // latest reply.
                        hasMore = localJSONObject.optBoolean("hasMore");
                        JSONArray localJSONArray = localJSONObject.optJSONArray("commentInfos");
                        final ArrayList localCommon = new ArrayList();
                        if ((localJSONArray != null) && (localJSONArray.length() > 0)) {
                            for (int i = 0; ; i++) {
                                if (i >= localJSONArray.length()) {
                                    InfoCommentStorage.getInstance().addOrUpdateList(localCommon);
                                    break;
                                }
                                Comment localComment = Comment.parseComment(localJSONArray.optJSONObject(i));
                                localComment.f_targetId = params.targetId;
                                // Saved as type 2 so later cache loads treat them as my comments.
                                localComment.f_type = 2;
                                localCommon.add(localComment);
                            }
                        }
                        mainHandler.post(new Runnable() {
                            public void run() {
                                userComments.addAll(localCommon);
                                rebuildItems();
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
        SceneCenter.getInstance().send(localScene);
    }


    /**
     * Returns the live item list, headers and footer included, not a copy.
     */
    public List<Comment> getDisplayComments() {
        return items;
    }
}
