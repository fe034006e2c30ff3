/*
 * Renders the like list and the inline comment list under a feed item, and shows a triangle
 * pointer while either part is visible. bind must come first: it stores the MomentParams, creates
 * the CommentActionHandler, MomentSpanFactory and MomentSpanBuilder that turn likes and comments
 * into clickable spans, and sets visibility by page kind. renderItem then redraws likes, comments
 * or both, and each part recomputes the triangle afterwards. On kind 3 the comment area stays
 * hidden, and this view's bottom margin tracks whether likes are shown.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.moment.CommentActionHandler;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.MomentSpanBuilder;
import com.tencent.gamehelper.ui.moment.ReplyDecorator;
import com.tencent.gamehelper.ui.moment.common.DelayedLinkMovementMethod;
import com.tencent.gamehelper.ui.moment.common.MomentSpanFactory;
import com.tencent.gamehelper.ui.moment.common.TriangleView;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgRegistry;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewInjector;

/**
 * 自定义 View：实现一些个性化需求
 */

public class CommentSimpleView extends SectionView<FeedItem> implements View.OnClickListener, MsgListener {
    @InjectView(value = R.id.feed_comment_like)
    private TextView likeView;
    @InjectView(value = R.id.feed_comment_container)
    private ViewGroup commentContainer;
    @InjectView(value = R.id.feed_comment_content)
    private TextView contentView;
    @InjectView(value = R.id.triangle_view)
    private TriangleView triangleView;
    @InjectView(value = R.id.feed_more_container)
    private ViewGroup moreContainer;
    @InjectView(value = R.id.feed_comment_more)
    private TextView moreView;
    private FeedItem feedItem;
    private MsgRegistry msgRegistry;
    private MomentSpanBuilder spanBuilder;
    private MomentParams params;
    private MomentSpanFactory spanFactory;
    /**
     * Returns the feedItem field at call time, so the span factory sees the latest item rendered
     * rather than the one present when it was built.
     */
    public MomentSpanFactory.FeedItemProvider commentListener = new MomentSpanFactory.FeedItemProvider() {
        @Override
        public FeedItem getFeedItem() {
            return feedItem;
        }
    };
    private Context context;
    private CommentActionHandler actionHandler;
    /**
     * Reply template: the current user is the author, and the target comment's id and author
     * fields are copied into the reply fields, so the reply is addressed to that comment's writer.
     */
    private ReplyDecorator replyDecorator = new ReplyDecorator() {
        @Override
        public CommentInfo buildReply(CommentInfo comment) {
            Role role = AccountMgr.getInstance().getCurrentRole();
            CommentInfo info = new CommentInfo();
            info.commentId = comment.commentId;
            info.userId = params.userId;
            info.roleId = role == null ? 0 : role.f_roleId;
            info.name = params.nickname;
            info.vBadge = params.vipTips;
            info.color = params.nickNameColor;
            info.userLevel = params.userLevel;
            info.jumpType = 0;
            info.replyRoleId = comment.roleId;
            info.replyUserId = comment.userId;
            info.replyName = comment.name;
            info.replyVBadge = comment.vBadge;
            info.replyColor = comment.color;
            info.replyUserLevel = comment.userLevel;
            info.replyJumpType = comment.jumpType;
            return info;
        }
    };
    /**
     * Pixel margin read once from resources; on kind 3 it becomes the bottom margin while likes
     * are visible.
     */
    private final int likeBottomMargin;

    public CommentSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.feed_comment_simple_view, this, true);
        ViewInjector.from(this).inject(); // 针对该 xml 绑定所有控件
        this.context = context;
        // getDimension gives pixels as a float and the cast truncates them, so 10.5 becomes 10.
        likeBottomMargin = (int) context.getResources().getDimension(R.dimen.feed_like_pb);
    }

    @Override
    public void bind(Activity activity, MsgCenter msgCenter, MomentParams params) {
        setMsgCenter(msgCenter);
        this.activity = activity;
        this.params = params;
        moreView.setOnClickListener(this);
        actionHandler = new CommentActionHandler(context, this.params, replyDecorator);
        // The factory needs the action handler and the item provider, and the builder needs the
        // factory, so these three are created in this order.
        spanFactory = new MomentSpanFactory(context, this.params, actionHandler, commentListener);
        spanBuilder = new MomentSpanBuilder(context, spanFactory);

        // 按场景决定点赞区与评论区的显示
        if (this.params.commentType == 1) {
            likeView.setVisibility(VISIBLE);
            commentContainer.setVisibility(VISIBLE);
        } else if (this.params.commentType == 2) {
            likeView.setVisibility(VISIBLE);
            commentContainer.setVisibility(VISIBLE);
        } else if (this.params.commentType == 5) {
            likeView.setVisibility(VISIBLE);
            commentContainer.setVisibility(VISIBLE);
        } else if (this.params.commentType == 3) {
            likeView.setVisibility(VISIBLE);
            // Kind 3 hides the comments here, and renderComment never shows them again for that
            // kind.
            commentContainer.setVisibility(GONE);
        }
    }

    @Override
    protected void setMsgCenter(MsgCenter msgCenter) {
        this.msgCenter = msgCenter;
        this.msgRegistry = new MsgRegistry(msgCenter);
        this.msgRegistry.subscribe(MsgId.MSG_TEST, this);
    }

    @Override
    public void setData(FeedItem data) {
        renderItem(data, 1);
    }

    /**
     * Same flag scheme as the attach row: 1 redraws both parts, 2 likes only, 3 comments only.
     */
    public void renderItem(FeedItem item, int flag) {
        this.feedItem = item;
        if (flag == 1 || flag == 2)
            renderLike(item);
        if (flag == 1 || flag == 3)
            renderComment(item);

    }

    public void renderLike(FeedItem item) {
        // An empty like list clears the text and hides the view, so no earlier item's likes remain
        // on screen.
        if (item.likeItems.size() > 0) {
            likeView.setVisibility(VISIBLE);
            SpannableStringBuilder spannable = spanBuilder.buildLikeSpans(item.likeItems, item.f_likeTotal);
            likeView.setText(spannable);
            // The movement method is what makes the link spans respond to taps.
            likeView.setMovementMethod(new DelayedLinkMovementMethod());
        } else {
            likeView.setText("");
            likeView.setVisibility(GONE);
        }
        // On kind 3, getLayoutParams is cast to MarginLayoutParams, so this view must already hold
        // margin-capable layout params from its parent.
        if (params.commentType == 3) {
            // 更新间距
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            if (likeView.getVisibility() == VISIBLE) {
                layoutParams.bottomMargin = this.likeBottomMargin;
            } else {
                layoutParams.bottomMargin = 0;
            }
            setLayoutParams(layoutParams);
        }
        updateVisibility();
    }

    public void renderComment(FeedItem item) {
        // showMore stays true when the total isn't an integer string. For example, f_commentTotal
        // "12" with 5 comment items gives 12 > 5, so the more row shows; "5" with 5 items hides
        // it.
        boolean showMore = true;
        if (StringUtils.isInteger(item.f_commentTotal)) {
            long commentTotal = StringUtils.parseLong(item.f_commentTotal);
            showMore = commentTotal > item.commentItems.size();
        }
        // Kind 3 skips this whole block, so the container stays hidden as bind left it and the
        // triangle isn't recomputed here.
        if (params.commentType != 3) {
            if (item.commentItems.size() > 0) {
                commentContainer.setVisibility(VISIBLE);
                SpannableStringBuilder spannable = spanBuilder.buildReplySpans(item.commentItems, false);
                contentView.setText(spannable);
                contentView.setMovementMethod(new DelayedLinkMovementMethod());
                if (showMore) {
                    moreContainer.setVisibility(VISIBLE);
                } else {
                    moreContainer.setVisibility(GONE);
                }
            } else {
                commentContainer.setVisibility(GONE);
                // The text is cleared as well as hidden, so no earlier item's comments remain in
                // the view.
                contentView.setText("");
            }
            updateVisibility();
        }
    }

    private void updateVisibility() {

        // On kind 3 the triangle keeps whatever visibility it already has.
        if (this.params.commentType != 3) {
            if (commentContainer.getVisibility() == GONE
                    && likeView.getVisibility() == GONE) {
                triangleView.setVisibility(GONE);
            } else {
                triangleView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onMessage(MsgId msgId, Object msg) {
        switch (msgId) {

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feed_comment_more: // 更多评论
                this.params.sceneCallback.onFeedDelete(feedItem);
                break;

            default:
                break;
        }
    }
}
