/*
 * Builds the rows of a comment list that shows an optional "hot" section above a "newest" section,
 * each introduced by a title row. getItemViewType decides what each position is and also sets
 * hasHotComments, which getView reads afterwards when drawing the newest title, so that call has
 * to come first. Comment rows are filled from a cached CommentViewHolder. A tap on the like area
 * updates the row at once and sends a CommentPraiseScene. The callback for that request either
 * stores the server's like count or undoes the change.
 */
package com.tencent.gamehelper.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DataCallback;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.netscene.CommentPraiseScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.InfoCommentStorage;
import com.tencent.gamehelper.ui.information.CommentDbHelper;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.commonheader.ComNickNameGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.util.TextParser;

import org.json.JSONObject;

/**
 * Position layout with 2 hot and 3 newest comments: 0 is the hot title, 1..2 are hot comments, 3
 * is the newest title, and 4..6 are newest comments.
 */
public class CommentListAdapter extends BaseAdapter {

    public interface AdapterHost {

    }

    private Activity activity;

    private Context context;
    /**
     * This is the list object passed to the constructor, so changes the caller makes to it appear
     * here after the next notify.
     */
    private List<Comment> newestComments;
    private List<Comment> hotComments;
    private CommentDbHelper infoCommentManager;
    /**
     * Written by getItemViewType on every call and read by getView when it draws the newest title
     * row.
     */
    private boolean hasHotComments = false;
    private int pageFlag;
    private int sourceType;

    public CommentListAdapter(Context context, List<Comment> items, int pageFlag, int sourceType, AdapterHost host, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.newestComments = items;
        this.pageFlag = pageFlag;
        this.sourceType = sourceType;
        this.hotComments = new ArrayList<>();
        this.infoCommentManager = CommentDbHelper.getInstance();
    }

    @Override
    public int getCount() {
        // Each non-empty section adds one extra row for its title. For example, 2 hot and 3 newest
        // gives (2+1)+(3+1)=7, and an empty section adds nothing.
        int newestSize = newestComments.size()==0?0:newestComments.size()+1;
        int hotSize = hotComments.size()==0?0:hotComments.size()+1;
        LogUtil.d(""+getClass(),"total count "+(newestSize+hotSize));
        return newestSize + hotSize;
    }

    @Override
    public Object getItem(int i) {
        // Maps a list position back to a comment and returns null for title rows.
        int hotCount = hotComments.size();
        int commentCount = newestComments.size();
        if (hotCount > 0 && i > 0) {
            if (i <= hotCount) {
                return hotComments.get(i - 1);
            } else if (i > hotCount && commentCount > 0) {
                // Subtracts the hot title, the hot rows and the newest title. For example, with
                // hotCount 2, position 4 maps to newestComments index 0.
                return newestComments.get(i - hotCount - 2);
            }
        } else if (hotCount == 0 && commentCount > 0 && i > 0) {
            return newestComments.get(i - 1);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns 1 for the hot title, 2 for the newest title, 0 for a comment row, and -1 when both
     * lists are empty.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (hotComments.size() > 0) {
            hasHotComments = true;
            if (position == 0) {
                type = 1;
            } else if (position == hotComments.size() + 1) {
                type = 2;
            }
        } else {
            hasHotComments = false;
            if (newestComments.size() > 0 && position == 0) {
                type = 2;
            } else if (newestComments.size() > 0) {
                type = 0;
            } else {
                type =-1;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Looks up each child view once and stores the holder as the view's tag, so recycled comment
     * rows skip findViewById.
     */
    private CommentViewHolder createViewHolder(View v) {
        CommentViewHolder holder = new CommentViewHolder();
        holder.avatarView = v.findViewById(R.id.common_avatar_view);
        holder.nicknameView = v.findViewById(R.id.common_nickname_view);
        holder.commentView = v.findViewById(R.id.tgt_comment_tv_comment);
        holder.goodAmountView = v.findViewById(R.id.tgt_comment_tv_good_amount);
        holder.goodIconView = v.findViewById(R.id.tgt_comment_iv_good);
        holder.praiseLayout = v.findViewById(R.id.tgt_layout_praise);
        holder.timeView = v.findViewById(R.id.tgt_comment_time);

        holder.reviewedContentView = v.findViewById(R.id.tv_reviewed_content);
        holder.reviewedLayout = v.findViewById(R.id.tv_reviewed_layout);
        holder.reviewedNameView = v.findViewById(R.id.tv_reviewed_name);
        v.setTag(holder);
        return holder;
    }

    @SuppressLint({"SimpleDateFormat", "InflateParams", "CutPasteId"})
    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        switch (getItemViewType(i)) {
            case 0:
                CommentViewHolder holder = null;
                // A recycled view that is not a RelativeLayout is replaced by a freshly inflated
                // item_comment row.
                if (v == null || !(v instanceof RelativeLayout)) {
                    v = LayoutInflater.from(context).inflate(R.layout.item_comment, viewGroup, false);
                    holder = createViewHolder(v);
                } else {
                    holder = (CommentViewHolder) v.getTag();
                }
                // Covers a reused RelativeLayout whose tag does not hold a CommentViewHolder.
                if (holder == null) {
                    holder = createViewHolder(v);
                }
                Comment comment = (Comment) getItem(i);
                String date = TimeUtils.formatTimestampWithFormat(comment.f_commentTime, new SimpleDateFormat("yyyy-MM-dd"));
                holder.timeView.setText(date);
                holder.commentView.setText(comment.f_content);
                // The quoted reply block is shown only when both the reviewed name and the
                // reviewed content are non-empty. Otherwise it is hidden, so a recycled row does
                // not keep the previous quote.
                if (!TextUtils.isEmpty(comment.f_reviewedContent) && !TextUtils.isEmpty(comment.f_reviewedName)) {
                    holder.reviewedLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(comment.f_reviewedName)
                            && !TextUtils.isEmpty(comment.f_reviewedContent)) {
                        View.OnClickListener reviewedlistener = unsupportedClickListener;
                        // When the reviewed author has a positive id, a tap on the name goes
                        // through praiseClickListener's profile branch. Otherwise the tap only
                        // shows a toast.
                        if (comment.f_reviewedId > 0) {
                            reviewedlistener = praiseClickListener;
                        }
                        holder.reviewedNameView.setText("\" " + comment.f_reviewedName + "：");
                        holder.reviewedNameView.setTag(R.id.comment_role_id, comment);
                        holder.reviewedNameView.setOnClickListener(reviewedlistener);
                        TextParser textParser = new TextParser();
                        int textSize = DisplayUtils.spToPx(context, 13);
                        textParser.append("\" ", textSize, Color.parseColor("#a9a9a9"), null);
                        // The name segment uses a colour with zero alpha. Its text takes up width
                        // in reviewedContentView but cannot be seen there.
                        textParser.append(comment.f_reviewedName + "：", textSize, Color.parseColor("#00000000"), null);
                        textParser.append(comment.f_reviewedContent + "\"", textSize, Color.parseColor("#a9a9a9"), null);
                        textParser.parse(holder.reviewedContentView);
                    }
                } else {
                    holder.reviewedLayout.setVisibility(View.GONE);
                }

                RoleInfo roleinfo = RoleInfo.fromComment(comment);
                holder.nicknameView.bind(activity, roleinfo);
                holder.avatarView.bind(activity, roleinfo);
                holder.goodAmountView.setText(comment.f_goodAmount + "");
                if (comment.f_isGood == true) {
                    holder.goodIconView.setBackgroundResource(R.drawable.comment_good_check);
                    // A comment marked as liked never shows a count of 0. The count is raised to
                    // "1" on screen only.
                    if (comment.f_goodAmount == 0) {
                        holder.goodAmountView.setText("1");
                    }
                    GameStatReporter.reportInfoTarget540("22615", -1, null);
                } else {
                    holder.goodIconView.setBackgroundResource(R.drawable.comment_good_normal);
                    GameStatReporter.reportInfoTarget540("22615", -1, null);
                }

                // praiseClickListener reads both tags: the comment to like, and the layout whose
                // icon and count it changes.
                holder.praiseLayout.setTag(R.id.information_comment_bean, comment);
                holder.praiseLayout.setTag(R.id.information_comment_view_good, holder.praiseLayout);
                holder.praiseLayout.setOnClickListener(praiseClickListener);

                // Hides the bottom divider on the last hot comment. For example, with 2 hot
                // comments, position 2 sits directly above the newest title at position 3.
                if ((hotComments.size() > 0 && i == 0) || i == hotComments.size()) {
                    v.findViewById(R.id.tgt_comment_item_bottom_divider).setVisibility(View.INVISIBLE);
                } else {
                    v.findViewById(R.id.tgt_comment_item_bottom_divider).setVisibility(View.VISIBLE);
                }
                v.setTag(R.id.tgt_comment_tv_layout, comment);
                break;
            case 1:
                //热点评论
                v = LayoutInflater.from(context).inflate(R.layout.common_textview, null);
                TextView hotTitle = (TextView) v.findViewById(R.id.comment_title);
                hotTitle.setText(context.getString(R.string.comment_hot));
                Drawable drawableHot = context.getResources().getDrawable(R.drawable.hot_comment_logo);
                hotTitle.setCompoundDrawablesWithIntrinsicBounds(drawableHot, null, null, null);
                v.setOnClickListener(null);
                break;
            case 2:
                //最新评论
                v = LayoutInflater.from(context).inflate(R.layout.common_textview, null);
                TextView commentTitle = (TextView) v.findViewById(R.id.comment_title);
                commentTitle.setText(context.getString(R.string.comment_newest));
                Drawable drawableNew = context.getResources().getDrawable(R.drawable.new_comment_logo);
                commentTitle.setCompoundDrawablesWithIntrinsicBounds(drawableNew, null, null, null);
                // The divider above the newest title appears only when a hot section sits above
                // it. The flag was set by the getItemViewType call at the top of this method.
                if (hasHotComments) {
                    v.findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.top_divider).setVisibility(View.GONE);
                }
                v.setOnClickListener(null);
                break;
            case 3:
                //我的评论
                v = LayoutInflater.from(context).inflate(R.layout.common_textview, null);
                TextView mineCommentTitle = (TextView) v.findViewById(R.id.comment_title);
                mineCommentTitle.setText(context.getString(R.string.comment_hot));
                Drawable drawableMine = context.getResources().getDrawable(R.drawable.mine_comment_logo);
                mineCommentTitle.setCompoundDrawablesWithIntrinsicBounds(drawableMine, null, null, null);
                v.setOnClickListener(null);
                break;
        }
        return v;
    }

    /**
     * Replaces the hot list with the caller's list object and redraws at once.
     */
    public void setHotComments(List<Comment> hotComments) {
        this.hotComments = hotComments;
        notifyDataSetChanged();
    }

    public void clearHotComments() {
        // Empties the current hot list in place, which is also the list passed to setHotComments.
        // Unlike setHotComments, this does not call notifyDataSetChanged.
        this.hotComments.clear();
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Used for a reviewed name whose author has no positive id. On the listed view ids it shows a
     * toast and does nothing else.
     */
    private View.OnClickListener unsupportedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.avatar:
                case R.id.nickname:
                case R.id.tv_reviewed_name:
                case R.id.tv_reviewed_content:
                    TGTToast.showToast("Ta还没绑定角色，看不了详情哈", Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener praiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tgt_layout_praise:
                    Comment comment = (Comment) v.getTag(R.id.information_comment_bean);
                    // A comment that is already liked ignores further taps. This blocks repeat
                    // requests while one is still pending.
                    if (!comment.f_isGood) {
                        String targetId = comment.f_targetId;
                        String commentId = comment.f_commentId;
                        // These fields track the latest like; each request gets its own callback
                        // holding its comment, view and target.
                        CommentListAdapter.this.targetId = targetId;
                        currentComment = comment;
                        goodView = (View) v.getTag(R.id.information_comment_view_good);
                        // The like is applied on screen before the request is sent: the comment is
                        // flagged, the icon is checked and the count goes up by one. If the count
                        // text is not a number, it becomes "1".
                        currentComment.f_isGood = true;
                        goodView.findViewById(R.id.tgt_comment_iv_good).setBackgroundResource(R.drawable.comment_good_check);
                        TextView goodAmount = (TextView) goodView.findViewById(R.id.tgt_comment_tv_good_amount);
                        try {
                            int num = Integer.valueOf(goodAmount.getText().toString());
                            goodAmount.setText(num + 1 + "");
                        } catch (NumberFormatException e) {
                            goodAmount.setText("1");
                            e.printStackTrace();
                        }
                        // The callback captures this comment, view and target. When several
                        // requests are pending, each reply therefore changes only its own row.
                        CommentPraiseScene scene = new CommentPraiseScene(100, newPraiseCallback(currentComment, goodView, targetId), targetId, commentId, 0);
                        SceneCenter.getInstance().send(scene);
                        GameStatReporter.reportInfoTarget540("22615", -1, null);
                    }
                    break;
                case R.id.avatar:
                case R.id.nickname:
                case R.id.tv_reviewed_name:
                case R.id.tv_reviewed_content:
                    Object roleObj = v.getTag(R.id.comment_role_id);
                    // Opens a profile only when the view carries a comment under comment_role_id
                    // and an Activity was supplied.
                    if (roleObj == null || activity == null) {
                        return;
                    }
                    RoleInfo roleInfo = RoleInfo.fromComment((Comment) roleObj);
                    ComAvatarViewGroup.handleAvatarClick(activity, roleInfo);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * These three fields are overwritten on each like tap and point at the most recent like only.
     */
    private View goodView;

    private Comment currentComment;

    private String targetId;

    /**
     * The reply is applied to the comment and view captured when the request was sent.
     */
    private DataCallback<JSONObject> newPraiseCallback(final Comment currentComment, final View goodView, final String targetId) {
        return new DataCallback<JSONObject>() {
        @Override
        synchronized public void onData(int dataType, JSONObject data, Object headers) {
            // On success the like flag stays set. If the reply holds a "data" object, its comment
            // id is recorded locally under the current account name. The server's "up" count is
            // then stored, with 0 raised to 1. The comment is saved to InfoCommentStorage even
            // when "data" is missing.
            currentComment.f_isGood = true;
            JSONObject content = data.optJSONObject("data");
            if (content != null) {
                String commentId = content.optString("commentid");
                String account = GlobalPreferences.getInstance().getString("account_name");
                infoCommentManager.insertComment(targetId, commentId, true, account);
                int goodAmount = content.optInt("up");
                if (goodAmount == 0) {
                    goodAmount = 1;
                }
                currentComment.f_goodAmount = goodAmount;
            }
            InfoCommentStorage.getInstance().update(currentComment);
            // Report codes are offset from pageFlag: +34 here for a successful like, +35 below for
            // a failure.
            GameStatReporter.reportCommentEvent(targetId, currentComment.f_commentId, pageFlag+34, sourceType);
        }

        @Override
        synchronized public void onResult(int scene, int errorCode, String content) {
            // Always undoes the optimistic like on the comment. The view is changed only if it
            // still shows this comment, because the row may have been recycled for another comment
            // since the tap.
            currentComment.f_isGood = false;
            if (goodView.getTag(R.id.information_comment_bean) == currentComment) {
                goodView.findViewById(R.id.tgt_comment_iv_good).setBackgroundResource(R.drawable.comment_good_normal);
                TextView goodAmount = (TextView) goodView.findViewById(R.id.tgt_comment_tv_good_amount);
                try {
                    int num = Integer.valueOf(goodAmount.getText().toString());
                    // Takes back the one added on tap. If the text is not a number, it falls back
                    // to "1".
                    goodAmount.setText(num - 1 + "");
                } catch (NumberFormatException e) {
                    goodAmount.setText("1");
                    e.printStackTrace();
                }
            }
            switch (errorCode) {
                // Error code 12 gets its own toast about liking too often and is not reported. Any
                // other code shows a general failure toast and sends a failure report.
                case 12:
                    TGTToast.showToast(PushManager.getInstance().getContext(), "不能频繁点赞哦，休息一下吧", Toast.LENGTH_SHORT);
                    break;
                default:
                    TGTToast.showToast(PushManager.getInstance().getContext(), "点赞失败了，请稍后再试吧", Toast.LENGTH_SHORT);
                    GameStatReporter.reportCommentResult(targetId, currentComment.f_commentId, errorCode, content, pageFlag+35, sourceType);
                    break;
            }
        }
    };
    }


    /**
     * Holds the child views of one item_comment row, filled once by createViewHolder.
     */
    static class CommentViewHolder {
        ComAvatarViewGroup avatarView;
        ComNickNameGroup nicknameView;
        TextView commentView;
        TextView goodAmountView;
        ImageView goodIconView;
        LinearLayout praiseLayout;
        TextView timeView;

        TextView reviewedContentView;
        View reviewedLayout;
        TextView reviewedNameView;
    }

}
