/*
 * The header row of a feed item: avatar, nickname with badge and VIP spans, server text, and
 * either a lock label or a report icon. bind stores the MomentParams and chooses lock or report
 * from commentType. setData then fills the row from the FeedItem and overrides that choice by
 * comparing the poster with the viewer, so bind must run before setData. Taps on the report icon,
 * avatar and name spans are forwarded to momentState.sceneCallback. The VIP span opens a tips
 * popup.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.common.BadgeSpan;
import com.tencent.gamehelper.ui.moment.common.ClickableForegroundColorSpan;
import com.tencent.gamehelper.ui.moment.common.ClickablePopup;
import com.tencent.gamehelper.ui.moment.common.SpanBinding;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgRegistry;
import com.tencent.gamehelper.ui.personhomepage.view.VipTipsPopup;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.commonheader.ComNickNameGroup;

public class TitleSimpleView extends SectionView<FeedItem> implements View.OnClickListener, MsgListener {
    @InjectView(value = R.id.feed_title_avatar)
    private ComAvatarViewGroup avatarView;
    @InjectView(value = R.id.feed_title_lock)
    private TextView lockText;
    @InjectView(value = R.id.feed_title_report)
    private ImageView reportIcon;
    @InjectView(value = R.id.feed_title_name_layout)
    private ComNickNameGroup nameGroup;
    @InjectView(value = R.id.feed_title_server)
    private TextView serverText;
    /**
     * This is the item currently shown; the span and click handlers read it when tapped.
     */
    private FeedItem feedItem;
    private MsgRegistry msgRegistry;
    private MomentParams momentState;
    /**
     * Holds the badge and VIP spans fixed in the constructor, plus a color span replaced on every
     * setData.
     */
    private SpanBinding nameStyle;

    public TitleSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.feed_title_simple_view, this, true);
        ViewInjector.from(this).inject();
        this.reportIcon.setOnClickListener(this);
        this.nameStyle = new SpanBinding();
        // The badge has white text, c2 fill and stroke, corner radius 6, and a crown icon. Its
        // margins, icon offset and spacing are converted from dp so they scale with screen
        // density.
        BadgeSpan.BadgeStyle style = new BadgeSpan.BadgeStyle().setTextColor(ContextCompat.getColor(context, R.color.white)).setFillColor(ContextCompat.getColor(context, R.color.c2)).setStrokeColor(ContextCompat.getColor(context, R.color.c2)).setCornerRadius(6).setMarginLeft(0).setMarginRight(DisplayUtils.dipToPx(context, 2)).setTextSize(context.getResources().getDimensionPixelSize(R.dimen.t7)).setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.crown_normal)).setIconOffsetY(DisplayUtils.dipToPx(context, 2)).setIconSpacing(DisplayUtils.dipToPx(context, 1));
        this.nameStyle.bind(new TitleSimpleView.UserNameSpan(style), new VipTipsSpan(context, R.drawable.smoba_vip, DisplayUtils.dipToPx(context, 4), 0));
    }// end constructor

    @Override
    public void bind(Activity activity, MsgCenter msgCenter, MomentParams state) {
        this.setMsgCenter(msgCenter);
        this.activity = activity;
        this.momentState = state;
        // commentType 1 and 5 give fixed results, lock and report respectively, and 2 also shows
        // report. For 3, the lock shows only when targetUserId equals userId, for example when
        // viewing one's own page. Any other value leaves both views as they were.
        if (this.momentState.commentType == 1) {
            this.lockText.setVisibility(VISIBLE);
            this.reportIcon.setVisibility(GONE);
        } else if (this.momentState.commentType == 2) {
            this.lockText.setVisibility(GONE);
            this.reportIcon.setVisibility(VISIBLE);
        } else if (this.momentState.commentType == 3) {
            if (this.momentState.targetUserId == this.momentState.userId) {
                this.lockText.setVisibility(VISIBLE);
                this.reportIcon.setVisibility(GONE);
            } else {
                this.lockText.setVisibility(GONE);
                this.reportIcon.setVisibility(VISIBLE);
            }
        } else if (this.momentState.commentType == 5) {
            this.lockText.setVisibility(GONE);
            this.reportIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void setMsgCenter(MsgCenter msgCenter) {
        this.msgCenter = msgCenter;
        this.msgRegistry = new MsgRegistry(this.msgCenter);
        // onMessage has no cases, so messages received under this subscription are ignored.
        this.msgRegistry.subscribe(MsgId.MSG_TEST, this);
    }

    @Override
    public void setData(FeedItem feedItem) {
        this.feedItem = feedItem;
        this.avatarView.bind(this.getContext(), RoleInfo.fromFeedItem(feedItem));
        NameTagSpan nameSpan;
        // A non-empty f_nickNameColor is parsed by StringUtils.parseColorId. Otherwise the name
        // uses color c3.
        if (!TextUtils.isEmpty(this.feedItem.f_nickNameColor)) {
            int color = StringUtils.parseColorId(this.feedItem.f_nickNameColor);
            nameSpan = new NameTagSpan(color);
        } else {
            nameSpan = new NameTagSpan(ContextCompat.getColor(this.getContext(), R.color.c3));
        }
        this.nameStyle.setColorSpan(nameSpan);
        this.nameGroup.bind(this.getContext(), RoleInfo.fromFeedItem(feedItem));
        this.nameGroup.setNicknameSize(1, 16f);
        // For the viewer's own post, the report icon is hidden and the lock shows f_secret, but
        // the lock's visibility stays as bind set it. For anyone else's post, report is shown and
        // the lock hidden, whatever commentType chose.
        if (feedItem.f_userId == this.momentState.userId) {
            this.reportIcon.setVisibility(GONE);
            this.lockText.setText(feedItem.f_secret);
        } else {
            this.reportIcon.setVisibility(VISIBLE);
            this.lockText.setVisibility(GONE);
        }
        // Server text appears only when the feed's game matches the current game. Otherwise it is
        // cleared and hidden so a recycled row shows no stale server.
        if (this.momentState.gameId == this.feedItem.f_gameId) {
            this.serverText.setText(feedItem.f_desc);
            this.serverText.setVisibility(View.VISIBLE);
        } else {
            this.serverText.setText("");
            this.serverText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessage(MsgId msgId, Object param) {
        switch (msgId) {
            default:
                break;
        }
    }// end onMessage

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_title_avatar:
                // An avatar tap sends the feed to onFeedLike and then records an avatar-click
                // stat.
                this.momentState.sceneCallback.onFeedLike(feedItem);
                GameStatReporter.reportAvatarClick();
                break;
            case R.id.feed_title_report:
                // The report icon, the only view given this listener in the constructor, forwards
                // the feed to onFeedOpen.
                this.momentState.sceneCallback.onFeedOpen(feedItem);
                break;
            default:
                break;
        }
    }

    class UserNameSpan extends BadgeSpan {
        public UserNameSpan(BadgeStyle badgeStyle) {
            super(badgeStyle);
        }

        @Override
        public void onRelease(View view, Rect rect) {
            // Releasing on the badge name span reports the same onFeedLike callback as the avatar.
            TitleSimpleView.this.momentState.sceneCallback.onFeedLike(feedItem);
        }
    }

    public class NameTagSpan extends ClickableForegroundColorSpan {
        public NameTagSpan(@ColorInt int color) {
            super(color);
        }

        @Override
        public void onRelease(View view, Rect rect) {
            // The colored name span, created fresh in each setData, forwards to onFeedLike with
            // the current feedItem.
            TitleSimpleView.this.momentState.sceneCallback.onFeedLike(feedItem);
        }
    }

    public class VipTipsSpan extends ClickablePopup {
        public VipTipsSpan(Context context, int icon, int padding, int iconTopMargin) {
            super(context, icon, padding, iconTopMargin);
        }

        @Override
        public void onRelease(View view, Rect rect) {
            // The popup text is read from feedItem when tapped, so it always matches the item most
            // recently set. The popup is anchored to the tapped view.
            VipTipsPopup popup = new VipTipsPopup(TitleSimpleView.this.getContext(), TitleSimpleView.this.feedItem.f_vipTips);
            popup.show(view);
        }
    }
}// end class
