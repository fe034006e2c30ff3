/*
 * Builds one feed row from fixed title, attach and comment sections plus a swappable middle
 * content view at child index 1. bind must run before setItem, because it looks up the sections
 * and wires them to the activity, the host params and one MsgCenter shared by all of them. setItem
 * then refreshes every section and rebuilds the middle view only when the feed type changes.
 */
package com.tencent.gamehelper.ui.moment.feed;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;
import com.tencent.gamehelper.ui.moment.section.AttachSimpleView;
import com.tencent.gamehelper.ui.moment.section.CommentSimpleView;
import com.tencent.gamehelper.ui.moment.section.ContentBaseView;
import com.tencent.gamehelper.ui.moment.section.TitleSimpleView;

public class FeedItemView extends LinearLayout {
    private TitleSimpleView titleView;
    private CommentSimpleView commentView;
    private AttachSimpleView attachView;
    private ContentBaseView contentView;
    private ContentViewFactory contentFactory;
    /**
     * Shared by every section bound in this row, including each newly created content view.
     */
    private MsgCenter actions = new MsgCenter();
    private Activity activity;
    private MomentParams momentHost;
    private FeedItem feedItem;

    public FeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentFactory = new ContentViewFactory(context);
    }

    public void bind (Activity activity, MomentParams params) {
        this.activity = activity;
        this.momentHost = params;
        this.titleView = (TitleSimpleView) findViewById(R.id.feed_title);
        this.attachView = (AttachSimpleView) findViewById(R.id.feed_attach);
        this.commentView = (CommentSimpleView) findViewById(R.id.feed_comment);
        this.titleView.bind(activity, actions, params);
        this.attachView.bind(activity, actions, params);
        this.commentView.bind(activity, actions, params);
    }

    public void setItem (FeedItem item) {
        titleView.setData(item);
        attachView.setData(item);
        commentView.setData(item);
        // The middle view is reused while rows keep the same f_type. On the first call, or when
        // the type changes, the child at index 1 is removed and a freshly bound view is inserted
        // there, so the layout must already have a child at that index.
        if (feedItem == null || feedItem.f_type != item.f_type) {
            removeContentView(1);
            contentView = contentFactory.createContentView(item);
            contentView.bind(activity, actions, momentHost);
            addView(contentView, 1);
        }
        contentView.setData(item);

        // Kept only to compare f_type on the next call.
        feedItem = item;
    }


    public void updateComment(FeedItem item, int flag) {
        attachView.renderItem(item, flag);
        commentView.renderItem(item, flag);
    }

    private void removeContentView (int index) {
        View target = getChildAt(index);
        if (target != null && target instanceof ContentBaseView) {

        }
        this.removeViewAt(index);
    }
}
