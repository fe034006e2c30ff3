/*
 * Text-only content section. The constructor inflates its layout, and each bind call stores the
 * params and subscribes to MSG_TEST through a new MsgRegistry. onMessage's switch has only an
 * empty default branch, so no message changes the view.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgRegistry;

public class ContentTextView extends ContentBaseView<FeedItem> implements MsgListener {

    private MsgRegistry msgRegistry;
    private MomentParams momentConfig;

    public ContentTextView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.feed_content_text_view, this, true);
    }

    @Override
    public void bind(Activity activity, MsgCenter msgCenter, MomentParams momentConfig) {
        setMsgCenter(msgCenter);
        this.momentConfig = momentConfig;
    }

    @Override
    protected void setMsgCenter(MsgCenter msgCenter) {
        this.msgCenter = msgCenter;
        msgRegistry = new MsgRegistry(this.msgCenter);
        msgRegistry.subscribe(MsgId.MSG_TEST, this);
    }

    /**
     * Reads no field of the item, so the view keeps the layout inflated in the constructor.
     */
    @Override
    public void setData(FeedItem feedItem) {
    }

    @Override
    public void onMessage(MsgId key, Object arg) {
        switch (key) {
            default:
                break;
        }
    }

}
