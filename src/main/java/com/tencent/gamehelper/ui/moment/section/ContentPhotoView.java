/*
 * Shows a feed item's text above a grid of up to nine photos. Tapping a photo opens a pager over
 * the original pictures, and tapping text cut off at eight lines opens the single-moment page. The
 * constructor inflates the layout and finds the text view and grid container by id; bind sets the
 * text line cap and subscribes to the message center. setData sets the text and, once the text is
 * laid out, its click behaviour. It then calls layoutImages, which builds plain ImageView cells
 * with ids 10000 plus index and fills photoUris. onClick hands photoUris and the tapped index to
 * the pager.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.SingleMomentActivity;
import com.tencent.gamehelper.ui.moment.model.ImageGalleryContent;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgRegistry;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.util.ArrayList;
import java.util.List;

public class ContentPhotoView extends ContentBaseView<FeedItem> implements View.OnClickListener, MsgListener {
    private Context context = null;
    private RelativeLayout contentLayout = null;
    private TextView contentText = null;
    /**
     * Each ImageView is itself a grid cell, with no overlay layer; the array is reallocated by
     * every layoutImages call.
     */
    private ImageView[] imageViews = null;
    private RelativeLayout.LayoutParams[] layoutParams = null;
    /**
     * Rebuilt by layoutImages with one entry per shown photo, in cell order, so a cell's index is
     * also its position in this list.
     */
    private ArrayList<ImgUri> photoUris = new ArrayList<>();
    private MyImageLoader myImageLoader = null;
    private MsgRegistry msgRegistry;
    private MomentParams momentConfig;

    private int maxImgSize;
    private int normalImgSize;
    private int gridSpace;

    private int itemHeight = 0;
    private int itemWidth = 0;

    public ContentPhotoView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.feed_content_photo_view, this, true);
        // The views are looked up on the inflated root by id instead of being injected.
        contentLayout = (RelativeLayout) view.findViewById(R.id.pic_content);
        contentText = (TextView) view.findViewById(R.id.textView_content);
        myImageLoader = MyImageLoader.getInstance(this.context, MyImageLoader.Type.FREQUENT);
        maxImgSize = context.getResources().getDimensionPixelSize(R.dimen.feed_max_img_size);
        normalImgSize = context.getResources().getDimensionPixelSize(R.dimen.feed_normal_img_size);
        gridSpace = context.getResources().getDimensionPixelSize(R.dimen.moment_gridview_space);
    }


    /**
     * Sets the text cap to 24 lines when commentType equals 3 and to 8 lines otherwise, after
     * subscribing through setMsgCenter.
     */
    @Override
    public void bind(Activity activity, MsgCenter msgCenter, MomentParams momentConfig) {
        setMsgCenter(msgCenter);
        this.momentConfig = momentConfig;
        if (this.momentConfig.commentType == 3) {
            contentText.setMaxLines(24);
        } else {
            contentText.setMaxLines(8);
        }
    }

    @Override
    protected void setMsgCenter(MsgCenter msgCenter) {
        this.msgCenter = msgCenter;
        msgRegistry = new MsgRegistry(this.msgCenter);
        msgRegistry.subscribe(MsgId.MSG_TEST, this);
    }

    /**
     * feedItem is final so the posted Runnable, and the listener inside it, can capture it. The
     * cast requires contentForm to be an ImageGalleryContent.
     */
    @Override
    public void setData(final FeedItem feedItem) {
        contentLayout.removeAllViews();
        ImageGalleryContent contentForm = (ImageGalleryContent) feedItem.contentForm;
        if (contentForm.text != null && !TextUtils.isEmpty(contentForm.text)) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(imageLoader.appendTag(feedItem.f_corner, contentForm.text));
            // Posted because line count and layout are only known once the TextView has been laid
            // out; before that getLayout can be null, which the check also guards against.
            // Ellipsis on line index 7 means the eighth line was cut, so a text of exactly eight
            // full lines stays non-clickable.
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    // text cut off at the last line opens the full moment
                    if (contentText.getLineCount() == 8
                            && contentText.getLayout() != null
                            && contentText.getLayout().getEllipsisCount(7) > 0) {
                        // A reused view whose new text fits drops this listener below.
                        contentText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The moment page receives the comment type as "scene", plus the
                                // feed's game id and feed id.
                                Intent intent = new Intent(context, SingleMomentActivity.class);
                                intent.putExtra("scene", momentConfig.commentType);
                                intent.putExtra("feedGameId", feedItem.f_gameId);
                                intent.putExtra("feedId", feedItem.f_feedId);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        contentText.setOnClickListener(null);
                    }
                }
            });
        } else {
            // GONE, so missing text takes no space above the grid.
            contentText.setVisibility(View.GONE);
        }
        // photo
        if (contentForm.thumbs.size() > 0) {
            // Only a non-empty thumbnail list reaches layoutImages, so size there is at least 1.
            layoutImages(contentForm.thumbs.size(), contentForm.width, contentForm.height, contentForm.thumbs, contentForm.originals);
        }
    }

    @Override
    public void onMessage(MsgId key, Object arg) {}

    @Override
    public void onClick(View view) {
        // The id minus 10000 is the photo's position in photoUris. For example, id 10002 opens the
        // pager at the third photo, and the stat event is reported afterwards.
        int index = view.getId() - 10000;
        HeadPagerActivity.launchImg(context, index, false, photoUris);
        GameStatReporter.reportEvent23403();
    }

    /**
     * Same grid rules as the video section: width and height only matter for a single photo, and
     * more than nine photos are capped to the first nine.
     */
    private void layoutImages(int size, int width, int height, List<String> thumbs, List<String> pics) {
        size = Math.min(size, 9);
        imageViews = new ImageView[size];
        layoutParams = new RelativeLayout.LayoutParams[size];
        itemWidth = normalImgSize;
        itemHeight = itemWidth;
        // A new params object is built from the container's current params, then anchored below
        // the text, with width and height set per case.
        RelativeLayout.LayoutParams prl = new RelativeLayout.LayoutParams(contentLayout.getLayoutParams());
        prl.addRule(RelativeLayout.BELOW, R.id.textView_content);
        switch (size) {
            case 1:
                scaleSize(width, height);
                addCell0();
                prl.width = itemWidth;
                prl.height = itemHeight;
                contentLayout.setLayoutParams(prl);
                break;
            case 2:
                addUpToCell1(gridSpace);
                prl.width = itemWidth * 2 + gridSpace;
                prl.height = itemHeight;
                contentLayout.setLayoutParams(prl);
                break;
            case 3:
                addUpToCell2(gridSpace);
                prl.width = itemWidth * 3 + gridSpace * 2;
                prl.height = itemHeight;
                contentLayout.setLayoutParams(prl);
                break;
            // Four photos form a 2 by 2 square, so the width spans two columns.
            case 4:
                addUpToCell3(gridSpace);
                prl.width = itemWidth * 2 + gridSpace;
                prl.height = itemHeight * 2 + gridSpace;
                contentLayout.setLayoutParams(prl);
                break;
            case 5:
                addUpToCell4(gridSpace);
                prl.width = itemWidth * 3 + gridSpace * 2;
                prl.height = itemHeight * 2 + gridSpace;
                contentLayout.setLayoutParams(prl);
                break;
            case 6:
                addUpToCell5(gridSpace);
                prl.width = itemWidth * 3 + gridSpace * 2;
                prl.height = itemHeight * 2 + gridSpace;
                contentLayout.setLayoutParams(prl);
                break;
            // Seven to nine photos use three rows; the third row hangs below cell 3.
            case 7:
                addUpToCell6(gridSpace);
                prl.width = itemWidth * 3 + gridSpace * 2;
                prl.height = itemHeight * 3 + gridSpace * 2;
                contentLayout.setLayoutParams(prl);
                break;
            case 8:
                addUpToCell7(gridSpace);
                prl.width = itemWidth * 3 + gridSpace * 2;
                prl.height = itemHeight * 3 + gridSpace * 2;
                contentLayout.setLayoutParams(prl);
                break;
            case 9:
                addUpToCell8(gridSpace);
                prl.width = itemWidth * 3 + gridSpace * 2;
                prl.height = itemHeight * 3 + gridSpace * 2;
                contentLayout.setLayoutParams(prl);
                break;
            default:
                break;
        }

        // Cleared before refilling so list indexes match the new cells. pics must hold at least
        // size entries, because pics.get(i) is read for every shown cell.
        photoUris.clear();
        for (int i = 0; i < size; i++) {
            imageViews[i].setOnClickListener(this);
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            myImageLoader.displayImage(thumbs.get(i), imageViews[i], MyImageLoader.displayOptions);
            // Each ImgUri gets the cell index as a string id and the original picture URL, while
            // the cell itself shows thumbs.get(i).
            photoUris.add(i, new ImgUri(i + "", pics.get(i)));
        }
    }

    /**
     * Uses the same sizing rules as the video section. Example with max 300 and normal 200:
     * 120x900 becomes 300 tall, width (int)(300/900*120) = 40 is raised to the floor of 100, and
     * the result is 100x300, which is not turned into a square because 300 is not below 200.
     */
    private void scaleSize(int width, int height) {
        int max = maxImgSize;
        int half = normalImgSize;
        itemWidth = width;
        itemHeight = height;
        if (width > height) {
            if (width > max) {
                itemWidth = max;
                itemHeight = (int) (max * 1.0f / width * height);
                if (itemHeight < half / 2) {
                    itemHeight = half / 2;
                }
            }
        } else if (height > max) {
            itemHeight = max;
            itemWidth = (int) (max * 1.0f / height * width);
            if (itemWidth < half / 2) {
                itemWidth = half / 2;
            }
        }
        // A photo that scales to nothing, or stays small on both sides, such as 0x0 or 50x80,
        // becomes a normalImgSize square.
        if (itemWidth < half && itemHeight < half) {
            itemWidth = half;
            itemHeight = half;
        }
    }


    /**
     * Cell 0 has no position rules, so it sits at the container's top-left corner; later rules
     * refer to its id.
     */
    private void addCell0() {
        imageViews[0] = new ImageView(context);
        imageViews[0].setId(10000);
        layoutParams[0] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        imageViews[0].setLayoutParams(layoutParams[0]);
        contentLayout.addView(imageViews[0], layoutParams[0]);
    }

    /**
     * Each helper builds the earlier cells by calling the previous one, then adds its own; cell 1
     * goes right of cell 0, one gridSpace apart.
     */
    private void addUpToCell1(int gridSpace) {
        addCell0();
        imageViews[1] = new ImageView(context);
        imageViews[1].setId(10001);
        layoutParams[1] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[1].leftMargin = gridSpace;
        layoutParams[1].addRule(RelativeLayout.RIGHT_OF, imageViews[0].getId());
        imageViews[1].setLayoutParams(layoutParams[1]);
        contentLayout.addView(imageViews[1], layoutParams[1]);
    }

    private void addUpToCell2(int gridSpace) {
        addUpToCell1(gridSpace);
        imageViews[2] = new ImageView(context);
        imageViews[2].setId(10002);
        layoutParams[2] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[2].leftMargin = gridSpace;
        layoutParams[2].addRule(RelativeLayout.RIGHT_OF, imageViews[1].getId());
        imageViews[2].setLayoutParams(layoutParams[2]);
        contentLayout.addView(imageViews[2], layoutParams[2]);
    }

    /**
     * Chains from addUpToCell1, so cells 2 and 3 start a second row under cell 0 instead of
     * extending the first, which gives the 2 by 2 square.
     */
    private void addUpToCell3(int gridSpace) {
        addUpToCell1(gridSpace);
        imageViews[2] = new ImageView(context);
        imageViews[2].setId(10002);
        layoutParams[2] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[2].topMargin = gridSpace;
        layoutParams[2].addRule(RelativeLayout.BELOW, imageViews[0].getId());
        imageViews[2].setLayoutParams(layoutParams[2]);
        contentLayout.addView(imageViews[2], layoutParams[2]);

        imageViews[3] = new ImageView(context);
        imageViews[3].setId(10003);
        layoutParams[3] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[3].topMargin = gridSpace;
        layoutParams[3].leftMargin = gridSpace;
        layoutParams[3].addRule(RelativeLayout.BELOW, imageViews[0].getId());
        layoutParams[3].addRule(RelativeLayout.RIGHT_OF, imageViews[2].getId());
        imageViews[3].setLayoutParams(layoutParams[3]);
        contentLayout.addView(imageViews[3], layoutParams[3]);
    }


    /**
     * Builds a three-cell first row, then cells 3 and 4 begin the second row below cell 0.
     */
    private void addUpToCell4(int gridSpace) {
        addUpToCell2(gridSpace);
        imageViews[3] = new ImageView(context);
        imageViews[3].setId(10003);
        layoutParams[3] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[3].topMargin = gridSpace;
        layoutParams[3].addRule(RelativeLayout.BELOW, imageViews[0].getId());
        imageViews[3].setLayoutParams(layoutParams[3]);
        contentLayout.addView(imageViews[3], layoutParams[3]);

        imageViews[4] = new ImageView(context);
        imageViews[4].setId(10004);
        layoutParams[4] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[4].topMargin = gridSpace;
        layoutParams[4].leftMargin = gridSpace;
        layoutParams[4].addRule(RelativeLayout.BELOW, imageViews[0].getId());
        layoutParams[4].addRule(RelativeLayout.RIGHT_OF, imageViews[3].getId());
        imageViews[4].setLayoutParams(layoutParams[4]);
        contentLayout.addView(imageViews[4], layoutParams[4]);
    }

    /**
     * Cell 5 finishes the second row, right of cell 4.
     */
    private void addUpToCell5(int gridSpace) {
        addUpToCell4(gridSpace);
        imageViews[5] = new ImageView(context);
        imageViews[5].setId(10005);
        layoutParams[5] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[5].topMargin = gridSpace;
        layoutParams[5].leftMargin = gridSpace;
        layoutParams[5].addRule(RelativeLayout.BELOW, imageViews[0].getId());
        layoutParams[5].addRule(RelativeLayout.RIGHT_OF, imageViews[4].getId());
        imageViews[5].setLayoutParams(layoutParams[5]);
        contentLayout.addView(imageViews[5], layoutParams[5]);
    }

    /**
     * Cell 6 starts the third row below cell 3 at the left edge, since it has no RIGHT_OF rule.
     */
    private void addUpToCell6(int gridSpace) {
        addUpToCell5(gridSpace);
        imageViews[6] = new ImageView(context);
        imageViews[6].setId(10006);
        layoutParams[6] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[6].topMargin = gridSpace;
        layoutParams[6].addRule(RelativeLayout.BELOW, imageViews[3].getId());
        imageViews[6].setLayoutParams(layoutParams[6]);
        contentLayout.addView(imageViews[6], layoutParams[6]);
    }

    /**
     * Places cell 7 right of cell 6 in the third row.
     */
    private void addUpToCell7(int gridSpace) {
        addUpToCell6(gridSpace);
        imageViews[7] = new ImageView(context);
        imageViews[7].setId(10007);
        layoutParams[7] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[7].topMargin = gridSpace;
        layoutParams[7].leftMargin = gridSpace;
        layoutParams[7].addRule(RelativeLayout.BELOW, imageViews[3].getId());
        layoutParams[7].addRule(RelativeLayout.RIGHT_OF, imageViews[6].getId());
        imageViews[7].setLayoutParams(layoutParams[7]);
        contentLayout.addView(imageViews[7], layoutParams[7]);
    }

    /**
     * Places cell 8 right of cell 7, completing the 3 by 3 grid.
     */
    private void addUpToCell8(int gridSpace) {
        addUpToCell7(gridSpace);
        imageViews[8] = new ImageView(context);
        imageViews[8].setId(10008);
        layoutParams[8] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[8].topMargin = gridSpace;
        layoutParams[8].leftMargin = gridSpace;
        layoutParams[8].addRule(RelativeLayout.BELOW, imageViews[3].getId());
        layoutParams[8].addRule(RelativeLayout.RIGHT_OF, imageViews[7].getId());
        imageViews[8].setLayoutParams(layoutParams[8]);
        contentLayout.addView(imageViews[8], layoutParams[8]);
    }
}
