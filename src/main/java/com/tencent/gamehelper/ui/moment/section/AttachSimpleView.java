/*
 * Renders the time, relation, like and comment row under a feed item, and wires its delete, like
 * and comment buttons. bind must run before any data is set: it stores the MomentParams, builds
 * the CommentActionHandler and subscribes to MSG_TEST, and renderItem then reads params. Delete
 * visibility is set first by page kind in bind, then again per item in renderItem for kinds 3 and
 * 5. Clicks pass the current feedItem to the params' sceneCallback or to the action handler.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.moment.CommentActionHandler;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.ReplyDecorator;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgRegistry;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.skin.SkinThemeManager;

/**
 * 自定义 View：实现一些个性化需求
 */

public class AttachSimpleView extends SectionView<FeedItem> implements View.OnClickListener, MsgListener {
    /**
     * The last item rendered; the click handlers act on it, so it stays null until setData or
     * renderItem runs.
     */
    private FeedItem feedItem;
    @InjectView(value = R.id.feed_attach_time)
    private TextView timeView;
    @InjectView(value = R.id.feed_attach_relation)
    private TextView relationView;
    @InjectView(value = R.id.feed_attach_delete)
    private TextView deleteView;
    @InjectView(value = R.id.feed_attach_like)
    private TextView likeView;
    @InjectView(value = R.id.feed_attach_comment)
    private TextView commentView;
    private MomentParams params;
    private Context context;
    private CommentActionHandler actionHandler;
    /**
     * Builds the reply template passed to the CommentActionHandler: the current user's id, name,
     * badge, colour and level from params.
     */
    private ReplyDecorator replyDecorator = new ReplyDecorator() {
        @Override
        public CommentInfo buildReply(CommentInfo commentInfo) {
            Role role = AccountMgr.getInstance().getCurrentRole();
            CommentInfo reply = new CommentInfo();
            reply.userId = params.userId;
            // Falls back to roleId 0 when AccountMgr has no current role.
            reply.roleId = role == null ? 0 : role.f_roleId;
            reply.name = params.nickname;
            reply.vBadge = params.vipTips;
            reply.color = params.nickNameColor;
            reply.userLevel = params.userLevel;
            reply.jumpType = 0;
            return reply;
        }
    };

    private MsgRegistry msgRegistry;

    public AttachSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.feed_attach_simple_view, this, true);
        // The @InjectView fields used below are set by this call, so it must come after inflate
        // and before they are read.
        ViewInjector.from(this).inject(); // 针对该 xml 绑定所有控件

        deleteView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        commentView.setOnClickListener(this);
    }


    @Override
    public void bind(Activity activity, MsgCenter msgCenter, MomentParams momentItem) {
        setMsgCenter(msgCenter);
        this.activity = activity;
        this.params = momentItem;
        // Built on each bind, so it always carries the params just stored.
        actionHandler = new CommentActionHandler(context, this.params, replyDecorator);

        // 按场景决定是否显示删除按钮: the page kind (1 mine, 2 a contact's, 3 one moment, 5 the friend
        // feed) is the params' commentType, as the pages set it (initFromAccount, SingleMomentActivity).
        if (this.params.commentType == 1) {
            deleteView.setVisibility(VISIBLE);
        } else if (this.params.commentType == 2) {
            deleteView.setVisibility(GONE);
        } else if (this.params.commentType == 3) {
            // Kind 3 shows delete only when the target user is the current user. Kinds not listed
            // here, such as 5, leave visibility unchanged, and renderItem later decides it per
            // item for kinds 3 and 5.
            if (this.params.targetUserId == this.params.userId) {
                deleteView.setVisibility(VISIBLE);
            } else {
                deleteView.setVisibility(GONE);
            }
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
        // Flag 1 redraws both the like part and the comment part.
        renderItem(data, 1);
    }

    /**
     * flag chooses what to redraw: 1 both, 2 likes only, 3 comments only. Any other value updates
     * only the texts and delete visibility. For example, renderItem(item, 2) refreshes the like
     * count and icon but leaves the comment count as it was.
     */
    public void renderItem(FeedItem item, int flag) {
        this.feedItem = item;
        timeView.setText(item.f_timeDesc);
        relationView.setText(item.f_relDesc);

        // The friend feed (5) and one moment's page (3, whose target user is never set) decide
        // delete visibility per item, since ownership depends on the feed's author.
        if (params.commentType == 5 || params.commentType == 3) {
            // 仅当动态属于当前用户时显示删除按钮
            if (params.userId == item.f_userId) {
                deleteView.setVisibility(VISIBLE);
            } else {
                deleteView.setVisibility(GONE);
            }
        }

        if (flag == 1 || flag == 2)
            renderLike(item);
        if (flag == 1 || flag == 3)
            renderComment(item);
    }

    private void renderLike(FeedItem item) {
        likeView.setText(item.f_likeTotal);
        // f_isLike 0 picks skin resource 20 and any other value picks 95; SkinThemeManager
        // resolves these keys, so the icon follows the current skin.
        int like = item.f_isLike == 0 ?
                SkinThemeManager.getInstance().getResId(20) :
                SkinThemeManager.getInstance().getResId(95);
        Drawable drawable = ContextCompat.getDrawable(getContext(), like);
        // Places the icon at the start of the text at its intrinsic size.
        likeView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void renderComment(FeedItem item) {
        commentView.setText(item.f_commentTotal);
    }

    @Override
    public void onClick(View view) {
        // Each case passes on the item last set by renderItem, so a click before any data arrives
        // passes null.
        switch (view.getId()) {
            case R.id.feed_attach_delete: // 删除
                params.sceneCallback.onFeedComment(feedItem);
                break;
            case R.id.feed_attach_like: // 赞
                 params.sceneCallback.onFeedShare(feedItem);
                break;
            case R.id.feed_attach_comment: // 评论
                // Comments go through the action handler built in bind, keyed by the feed's id.
                actionHandler.commentMoment(feedItem.f_feedId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(MsgId msgId, Object msg) {
        switch (msgId) {

            default:
                break;
        }
    }
}
