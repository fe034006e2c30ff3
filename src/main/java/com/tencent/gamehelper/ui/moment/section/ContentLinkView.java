/*
 * Shows an article-card feed item as an optional picture and title, and opens the card's link in
 * WebViewActivity when tapped. bind must come before a click, since the click reads gameId from
 * the stored MomentParams. setData expects contentForm to be an ArticleCard, and it stores the
 * card's link for the click handler. bind also subscribes the view to MSG_TEST through a new
 * MsgRegistry.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.model.ArticleCard;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgRegistry;
import com.tencent.gamehelper.webview.WebViewActivity;

public class ContentLinkView extends ContentBaseView<FeedItem> implements MsgListener {

    private Context context = null;
    private MyImageLoader myImageLoader = null;
    private ImageView picView = null;
    private TextView titleView = null;
    /**
     * Link of the last card set; the click handler sends it as the open_url extra, so it is null
     * until setData runs.
     */
    private String linkUrl = null;
    private MsgRegistry msgRegistry;
    private MomentParams momentContext;

    public ContentLinkView(final Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.feed_content_link_view, this, true);
        picView = (ImageView)view.findViewById(R.id.link_pic);
        titleView = (TextView)view.findViewById(R.id.link_title);

        // Set once in the constructor, but it reads linkUrl and momentContext only when tapped, so
        // it follows later setData and bind calls.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown here, including one from a null momentContext before bind,
                // is caught and ignored, and the tap does nothing.
                try {
                    Intent intent = new Intent(ContentLinkView.this.context, WebViewActivity.class);
                    intent.putExtra("open_url", linkUrl);
                    intent.putExtra("game_ID", momentContext.gameId);
                    ContentLinkView.this.context.startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });

        myImageLoader = MyImageLoader.getInstance(this.context, MyImageLoader.Type.FREQUENT);
    }

    @Override
    public void onMessage(MsgId msgId, Object msg) {

    }

    @Override
    public void bind(Activity activity, MsgCenter msgCenter, MomentParams params) {
        setMsgCenter(msgCenter);
        momentContext = params;
    }

    @Override
    public void setData(FeedItem item) {
        ArticleCard articleCard = (ArticleCard) item.contentForm;
        linkUrl = articleCard.link;
        if (articleCard.image != null && !TextUtils.isEmpty(articleCard.image)) {
            picView.setVisibility(VISIBLE);
            myImageLoader.displayImage(articleCard.image, picView, MyImageLoader.displayOptions);
        } else {
            // With no image, the picture is reset to resource 0 and the view hidden, so no earlier
            // picture remains.
            picView.setImageResource(0);
            picView.setVisibility(GONE);
        }

        if (articleCard.title != null && !TextUtils.isEmpty(articleCard.title)) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(articleCard.title);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    @Override
    protected void setMsgCenter(MsgCenter msgCenter) {
        this.msgCenter = msgCenter;
        // Each call builds a new MsgRegistry; when the view is bound again, MsgCenter's set still
        // holds this view only once for MSG_TEST.
        this.msgRegistry = new MsgRegistry(msgCenter);
        this.msgRegistry.subscribe(MsgId.MSG_TEST, this);
    }
}
