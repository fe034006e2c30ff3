/*
 * Shows a summary-card feed item as a thumbnail, an optional tagged title, the summary text and a
 * video tag, and makes the whole view run the card's button action. setData expects
 * item.contentForm to be a SummaryCard, and reads the isVideo flag from the JSON in f_content. A
 * click looks up the game by the item's game id, passes it to ActionRouter together with a
 * ButtonInfo built from the card's button, then reports a statistics event.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.model.SummaryCard;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListener;
import com.tencent.gamehelper.utils.ViewUtils;

import org.json.JSONObject;

/**
 * 自定义 View：实现一些个性化需求
 */

public class ContentButtonView extends ContentBaseView<FeedItem> implements MsgListener {

    private TextView replyView;
    private ImageView thumbnailView;
    private TextView summaryView;
    private Context context;
    /**
     * Used for every thumbnail load. RGB_565 takes two bytes per pixel against four for ARGB_8888.
     * Images are cached in memory and on disk and subsampled by an integer factor, and def_link is
     * shown while loading, for an empty URI and on failure.
     */
    private DisplayImageOptions displayOptions = (new DisplayImageOptions.Builder()).
            bitmapConfig(Bitmap.Config.RGB_565).
            cacheOnDisc(true).cacheInMemory(true).
            considerExifParams(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT).
            showImageOnLoading(R.drawable.def_link).
            showImageForEmptyUri(R.drawable.def_link).
            showImageOnFail(R.drawable.def_link).
            build();
    private MyImageLoader myImageLoader;

    public ContentButtonView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.message_content_view, this, true);

        this.replyView = (TextView) view.findViewById(R.id.reply_content);
        this.thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
        this.summaryView = (TextView) view.findViewById(R.id.summary);

        this.context = context;
        myImageLoader = MyImageLoader.getInstance(this.context, MyImageLoader.Type.FREQUENT);
    }

    @Override
    public void onMessage(MsgId msgId, Object msg) {

    }

    @Override
    public void bind(Activity activity, MsgCenter msgCenter, MomentParams params) {

    }

    @Override
    public void setData(FeedItem item) {
        // The cast throws ClassCastException if contentForm holds another card type, so this view
        // must only get items whose contentForm is a SummaryCard.
        final SummaryCard summaryCard = (SummaryCard) item.contentForm;
        myImageLoader.displayImage(summaryCard.icon, thumbnailView, displayOptions);
        if (!TextUtils.isEmpty(summaryCard.title)) {
            replyView.setVisibility(VISIBLE);
            // The title is passed with the item's f_corner to the TagIconHelper from the base
            // class.
            replyView.setText(imageLoader.appendTag(item.f_corner, summaryCard.title));
        } else {
            replyView.setVisibility(GONE);
        }
        summaryView.setText(summaryCard.summary);

        // f_content is parsed only to find the isVideo flag. When parsing fails, the video tag
        // stays hidden.
        try {
            View videoTagView = this.findViewById(R.id.video_tag);
            videoTagView.setVisibility(GONE);
            JSONObject object = new JSONObject(item.f_content);
            // optBoolean gives false when the key is missing or not a boolean, so only an explicit
            // true shows the tag.
            if (object.optBoolean("isVideo")) {
                videoTagView.setVisibility(VISIBLE);
            } else {
                videoTagView.setVisibility(GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Each setData installs a new listener that replaces the last one, so a click always acts
        // on the latest item and card.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GameItem gameItem = GameStorage.getInstance().getItemByGameId(item.f_gameId);
                // The activity comes from the clicked view; when none is found, the click does
                // nothing and no event is reported.
                Activity activity = ViewUtils.getActivity(v);
                if(activity != null){
                    ActionRouter.dispatch(activity, gameItem, new ButtonInfo(summaryCard.button));
                    GameStatReporter.reportEvent23405();
                }
            }
        });
    }

    @Override
    protected void setMsgCenter(MsgCenter msgCenter) {

    }

}
