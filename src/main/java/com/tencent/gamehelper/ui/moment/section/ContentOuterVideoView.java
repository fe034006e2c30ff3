/*
 * Shows a feed item's text above a grid of up to nine video thumbnails, and opens a player when a
 * cell is tapped. The constructor inflates the layout, injects the text and container views, and
 * reads three pixel dimensions. bind then sets the text's line cap and subscribes to the message
 * center. setData must run before any tap, because it stores the item that onClick reads. It also
 * rebuilds the grid through layoutImages, which sizes the container and creates cells through the
 * chained addCell0/addUpToCellN helpers. Each cell's view id is 10000 plus its index, and both the
 * RelativeLayout rules and onClick depend on that.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.model.TextImageContent;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgCenter;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgRegistry;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.video.SimplePlayerActivity;
import com.tencent.skin.SkinThemeManager;

import java.util.List;

public class ContentOuterVideoView extends ContentBaseView<FeedItem> implements View.OnClickListener, MsgListener {
    /**
     * Set by setData and read by onClick for its rawContent, so setData must have run before a
     * cell can be tapped.
     */
    private FeedItem feedItem = null;
    private Context context = null;
    @InjectView(R.id.feed_content_layout)
    private RelativeLayout contentLayout = null;
    @InjectView(R.id.feed_content_text)
    private TextView contentText = null;
    /**
     * One cell per shown thumbnail, reallocated by each layoutImages call and indexed in row order
     * to match the ids 10000 plus index.
     */
    private RelativeLayout[] videoLayouts = null;
    /**
     * Parallel to videoLayouts: entry i holds the size, margins and position rules of cell i.
     */
    private RelativeLayout.LayoutParams[] layoutParams = null;
    private MyImageLoader myImageLoader = null;
    private MsgRegistry msgRegistry;
    private MomentParams momentConfig;

    /**
     * Upper bound for the longer side of a lone thumbnail; only scaleSize reads it.
     */
    private int maxImgSize;
    /**
     * Side of every cell when there are two or more thumbnails, and the lower bound for a lone
     * one.
     */
    private int normalImgSize;
    /**
     * Gap in pixels between neighbouring cells, applied as left and top margins.
     */
    private int gridSpace;
    /**
     * Current cell size: reset to a normalImgSize square at the start of layoutImages, and changed
     * only by scaleSize when there is a single thumbnail.
     */
    private int itemHeight = 0;
    private int itemWidth = 0;

    public ContentOuterVideoView(Context context) {
        super(context);
        this.context = context;
        // With attachToRoot true, the inflated views become children of this view, so inflation
        // has to come before the injector looks up the @InjectView ids.
        LayoutInflater.from(context).inflate(R.layout.feed_content_outer_video_view, this, true);
        ViewInjector.from(this).inject();
        myImageLoader = MyImageLoader.getInstance(this.context, MyImageLoader.Type.FREQUENT);
        maxImgSize = context.getResources().getDimensionPixelSize(R.dimen.feed_max_img_size);
        normalImgSize = context.getResources().getDimensionPixelSize(R.dimen.feed_normal_img_size);
        gridSpace = context.getResources().getDimensionPixelSize(R.dimen.moment_gridview_space);
    }

    /**
     * Sets the text cap to 24 lines when commentType equals 3 and to 8 lines otherwise; each call
     * also builds a fresh MsgRegistry through setMsgCenter.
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
        // Stored in the inherited msgCenter field; the subscription to MSG_TEST has no effect on
        // the view, because onMessage ignores every message.
        this.msgCenter = msgCenter;
        msgRegistry = new MsgRegistry(this.msgCenter);
        msgRegistry.subscribe(MsgId.MSG_TEST, this);
    }

    @Override
    public void setData(FeedItem feedItem) {
        this.feedItem = feedItem;
        // Old cells are removed first, so a reused view does not keep the previous item's
        // thumbnails next to the new ones.
        contentLayout.removeAllViews();
        // This cast requires the item's contentForm to be a TextImageContent; any other type
        // throws ClassCastException.
        TextImageContent contentForm = (TextImageContent) feedItem.contentForm;
        // text
        if (contentForm.text != null && !TextUtils.isEmpty(contentForm.text)) {
            contentText.setVisibility(View.VISIBLE);
            // The shown text is whatever imageLoader.appendTag builds from the item's f_corner
            // value and the content text.
            contentText.setText(imageLoader.appendTag(feedItem.f_corner, contentForm.text));
        } else {
            // GONE rather than INVISIBLE, so missing text takes no space above the grid.
            contentText.setVisibility(View.GONE);
        }
        // thumbnails
        if (contentForm.thumbs.size() > 0) {
            // An empty thumbnail list skips the grid, so layoutImages is only reached with a size
            // of at least 1.
            layoutImages(contentForm.thumbs.size(), contentForm.width, contentForm.height, contentForm.thumbs);
        }
    }

    @Override
    public void onMessage(MsgId key, Object arg) {}

    @Override
    public void onClick(View view) {
        TextImageContent contentForm = (TextImageContent) feedItem.contentForm;

        // cell ids start at 10000
        int index = view.getId() - 10000;
        // The id minus 10000 is the tapped cell's index. For example, id 10004 sends "start" 4,
        // and the content's rawContent is passed unchanged as "playInfo".
        Intent intent = new Intent(context, SimplePlayerActivity.class);
        intent.putExtra("start", index);

        intent.putExtra("playInfo", contentForm.rawContent);
        context.startActivity(intent);
        // The stat event is reported after startActivity has been called.
        GameStatReporter.reportEvent23404();
    }

    /**
     * Picks the cell count, builds the cells with the matching helper, then sizes contentLayout to
     * fit them exactly; width and height only matter for one thumbnail. For example, with
     * normalImgSize 100 and gridSpace 4, five thumbnails give rows of three and two, so the
     * container becomes 100*3+4*2 = 308 wide and 100*2+4 = 204 tall.
     */
    private void layoutImages(int size, int width, int height, List<String> thumbs) {
        size = Math.min(size, 9);
        videoLayouts = new RelativeLayout[size];
        layoutParams = new RelativeLayout.LayoutParams[size];
        itemWidth = normalImgSize;
        itemHeight = itemWidth;
        // A new params object is built from the container's current params on every call, and its
        // width and height are then overwritten per case.
        RelativeLayout.LayoutParams prl = new RelativeLayout.LayoutParams(contentLayout.getLayoutParams());
        // Keeps the grid positioned under the text view.
        prl.addRule(RelativeLayout.BELOW, R.id.feed_content_text);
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
            // Four thumbnails form a 2 by 2 square rather than three plus one, so the width spans
            // two columns.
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
            // Seven to nine thumbnails use three rows; the third row hangs below cell 3.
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
            // More than nine thumbnails are capped to nine above, so only the first nine are shown.
            default:
                break;
        }

        ImageView imageView;
        for (int i = 0; i < size; i++) {
            // One listener, this view, serves every cell; onClick tells the cells apart by their
            // ids.
            videoLayouts[i].setOnClickListener(this);
            // A cell is a RelativeLayout, so its thumbnail ImageView is found by the id that
            // createCell gave it.
            imageView = (ImageView) videoLayouts[i].findViewById(R.id.feed_video_image);
            // CENTER_CROP fills the whole cell and crops the thumbnail when its aspect ratio
            // differs from the cell's.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            myImageLoader.displayImage(thumbs.get(i), imageView, MyImageLoader.displayOptions);
        }
    }

    /**
     * Caps the longer side at maxImgSize and scales the other side in proportion, with a floor of
     * half of normalImgSize; if both sides still end below normalImgSize, the cell becomes a
     * normalImgSize square. Example with max 300 and normal 200: 600x150 becomes 300x75, the floor
     * lifts 75 to 100, and the result is 300x100.
     */
    private void scaleSize(int width, int height) {
        int max = maxImgSize;
        int half = normalImgSize;
        itemWidth = width;
        itemHeight = height;
        // Equal width and height take the else branch, so a square larger than max is scaled
        // through its height.
        if (width > height) {
            if (width > max) {
                itemWidth = max;
                // Float math keeps the fraction until the cast truncates it: 300*1.0f/600*150
                // gives 75.0, which becomes 75.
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
        // This check runs whether or not a branch above scaled anything, so a small or 0x0 image,
        // or one like 50x80, ends up as a normalImgSize square.
        if (itemWidth < half && itemHeight < half) {
            itemWidth = half;
            itemHeight = half;
        }
    }

    /**
     * Cell 0 gets no position rules, so it sits at the container's top-left corner.
     */
    private void addCell0() {
        videoLayouts[0] = createCell();
        // The id has to be set before any later cell names it in a RIGHT_OF or BELOW rule.
        videoLayouts[0].setId(10000);
        layoutParams[0] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        videoLayouts[0].setLayoutParams(layoutParams[0]);
        contentLayout.addView(videoLayouts[0], layoutParams[0]);
    }

    /**
     * Each addUpToCellN first builds the earlier cells by calling the previous helper, then adds
     * its own; this one puts cell 1 right of cell 0, one gridSpace apart.
     */
    private void addUpToCell1(int gridSpace) {
        addCell0();
        videoLayouts[1] = createCell();
        videoLayouts[1].setId(10001);
        layoutParams[1] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[1].leftMargin = gridSpace;
        layoutParams[1].addRule(RelativeLayout.RIGHT_OF, videoLayouts[0].getId());
        videoLayouts[1].setLayoutParams(layoutParams[1]);
        contentLayout.addView(videoLayouts[1], layoutParams[1]);
    }

    /**
     * Extends the first row to three cells by placing cell 2 right of cell 1.
     */
    private void addUpToCell2(int gridSpace) {
        addUpToCell1(gridSpace);
        videoLayouts[2] = createCell();
        videoLayouts[2].setId(10002);
        layoutParams[2] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[2].leftMargin = gridSpace;
        layoutParams[2].addRule(RelativeLayout.RIGHT_OF, videoLayouts[1].getId());
        videoLayouts[2].setLayoutParams(layoutParams[2]);
        contentLayout.addView(videoLayouts[2], layoutParams[2]);
    }

    /**
     * Builds the 2 by 2 layout. It chains from addUpToCell1, not addUpToCell2, so cell 2 starts a
     * second row under cell 0 instead of joining the first row. Cells 2 and 3 both use cell 0 as
     * their BELOW anchor, which keeps the second row level.
     */
    private void addUpToCell3(int gridSpace) {
        addUpToCell1(gridSpace);
        videoLayouts[2] = createCell();
        videoLayouts[2].setId(10002);
        layoutParams[2] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[2].topMargin = gridSpace;
        layoutParams[2].addRule(RelativeLayout.BELOW, videoLayouts[0].getId());
        videoLayouts[2].setLayoutParams(layoutParams[2]);
        contentLayout.addView(videoLayouts[2], layoutParams[2]);

        videoLayouts[3] = createCell();
        videoLayouts[3].setId(10003);
        layoutParams[3] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[3].topMargin = gridSpace;
        layoutParams[3].leftMargin = gridSpace;
        layoutParams[3].addRule(RelativeLayout.BELOW, videoLayouts[0].getId());
        layoutParams[3].addRule(RelativeLayout.RIGHT_OF, videoLayouts[2].getId());
        videoLayouts[3].setLayoutParams(layoutParams[3]);
        contentLayout.addView(videoLayouts[3], layoutParams[3]);
    }


    /**
     * Takes the three-cell first row from addUpToCell2, then opens the second row below cell 0
     * with cells 3 and 4.
     */
    private void addUpToCell4(int gridSpace) {
        addUpToCell2(gridSpace);
        videoLayouts[3] = createCell();
        videoLayouts[3].setId(10003);
        layoutParams[3] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[3].topMargin = gridSpace;
        layoutParams[3].addRule(RelativeLayout.BELOW, videoLayouts[0].getId());
        videoLayouts[3].setLayoutParams(layoutParams[3]);
        contentLayout.addView(videoLayouts[3], layoutParams[3]);

        videoLayouts[4] = createCell();
        videoLayouts[4].setId(10004);
        layoutParams[4] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[4].topMargin = gridSpace;
        layoutParams[4].leftMargin = gridSpace;
        layoutParams[4].addRule(RelativeLayout.BELOW, videoLayouts[0].getId());
        layoutParams[4].addRule(RelativeLayout.RIGHT_OF, videoLayouts[3].getId());
        videoLayouts[4].setLayoutParams(layoutParams[4]);
        contentLayout.addView(videoLayouts[4], layoutParams[4]);
    }

    /**
     * Completes the second row by placing cell 5 right of cell 4.
     */
    private void addUpToCell5(int gridSpace) {
        addUpToCell4(gridSpace);
        videoLayouts[5] = createCell();
        videoLayouts[5].setId(10005);
        layoutParams[5] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[5].topMargin = gridSpace;
        layoutParams[5].leftMargin = gridSpace;
        layoutParams[5].addRule(RelativeLayout.BELOW, videoLayouts[0].getId());
        layoutParams[5].addRule(RelativeLayout.RIGHT_OF, videoLayouts[4].getId());
        videoLayouts[5].setLayoutParams(layoutParams[5]);
        contentLayout.addView(videoLayouts[5], layoutParams[5]);
    }

    /**
     * Starts the third row below cell 3; cell 6 has no RIGHT_OF rule, so it stays at the left
     * edge.
     */
    private void addUpToCell6(int gridSpace) {
        addUpToCell5(gridSpace);
        videoLayouts[6] = createCell();
        videoLayouts[6].setId(10006);
        layoutParams[6] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[6].topMargin = gridSpace;
        layoutParams[6].addRule(RelativeLayout.BELOW, videoLayouts[3].getId());
        videoLayouts[6].setLayoutParams(layoutParams[6]);
        contentLayout.addView(videoLayouts[6], layoutParams[6]);
    }

    /**
     * Places cell 7 in the third row, right of cell 6.
     */
    private void addUpToCell7(int gridSpace) {
        addUpToCell6(gridSpace);
        videoLayouts[7] = createCell();
        videoLayouts[7].setId(10007);
        layoutParams[7] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[7].topMargin = gridSpace;
        layoutParams[7].leftMargin = gridSpace;
        layoutParams[7].addRule(RelativeLayout.BELOW, videoLayouts[3].getId());
        layoutParams[7].addRule(RelativeLayout.RIGHT_OF, videoLayouts[6].getId());
        videoLayouts[7].setLayoutParams(layoutParams[7]);
        contentLayout.addView(videoLayouts[7], layoutParams[7]);
    }

    /**
     * Places cell 8 right of cell 7, filling the third row.
     */
    private void addUpToCell8(int gridSpace) {
        addUpToCell7(gridSpace);
        videoLayouts[8] = createCell();
        videoLayouts[8].setId(10008);
        layoutParams[8] = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams[8].topMargin = gridSpace;
        layoutParams[8].leftMargin = gridSpace;
        layoutParams[8].addRule(RelativeLayout.BELOW, videoLayouts[3].getId());
        layoutParams[8].addRule(RelativeLayout.RIGHT_OF, videoLayouts[7].getId());
        videoLayouts[8].setLayoutParams(layoutParams[8]);
        contentLayout.addView(videoLayouts[8], layoutParams[8]);
    }

    /**
     * Builds one cell from three full-size or centred layers: the thumbnail, an overlay tinted
     * with the black_20 colour, and an icon from the skin theme. Children added later draw on top,
     * so this order puts the icon above the tint and the tint above the image.
     */
    private RelativeLayout createCell() {
        RelativeLayout relativeLayout = new RelativeLayout(context);

        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.feed_video_image);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(imageView);

        View whiteView = new View(context);
        whiteView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        whiteView.setBackgroundColor(ContextCompat.getColor(context, R.color.black_20));
        relativeLayout.addView(whiteView);

        ImageView icon = new ImageView(context);
        icon.setId(R.id.feed_video_tag);
        icon.setImageResource(SkinThemeManager.getInstance().getResId(58));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(lp);
        relativeLayout.addView(icon);

        return relativeLayout;
    }
}
