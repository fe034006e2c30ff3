/*
 * Maps a FeedItem's f_type to a matching middle-section pair: createContentView builds the view
 * and createModel parses the data object. Both switches use the same cases, so types 1 and 2 share
 * one branch, and any unlisted type, including 0 or a negative value, falls back to the text view
 * and the TextContent model.
 */
package com.tencent.gamehelper.ui.moment.feed;

import android.content.Context;

import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.model.ArticleCard;
import com.tencent.gamehelper.ui.moment.model.ImageGalleryContent;
import com.tencent.gamehelper.ui.moment.model.SummaryCard;
import com.tencent.gamehelper.ui.moment.model.TextContent;
import com.tencent.gamehelper.ui.moment.model.TextImageContent;
import com.tencent.gamehelper.ui.moment.model.VideoContent;
import com.tencent.gamehelper.ui.moment.section.ContentBaseView;
import com.tencent.gamehelper.ui.moment.section.ContentButtonView;
import com.tencent.gamehelper.ui.moment.section.ContentLinkView;
import com.tencent.gamehelper.ui.moment.section.ContentOuterVideoView;
import com.tencent.gamehelper.ui.moment.section.ContentPhotoView;
import com.tencent.gamehelper.ui.moment.section.ContentTextView;
import com.tencent.gamehelper.ui.moment.section.ContentVideoView;

/**
 * 中间内容视图工厂
 */
public class ContentViewFactory {
    /**
     * Context handed to every content view this factory builds; kept for the factory's lifetime.
     */
    private Context context;
    public ContentViewFactory (Context context) {
        this.context = context;
    }

    /**
     * Returns a new, unbound view on each call, so callers such as FeedItemView must bind it and
     * set its data themselves. Example: f_type 5 yields a ContentOuterVideoView, and f_type 9
     * yields a ContentTextView.
     */
    public ContentBaseView createContentView(FeedItem item) {
        ContentBaseView<FeedItem> contentView;
        switch (item.f_type) {
            case 1:
            case 2:
                contentView = new ContentPhotoView(context); break;
            case 3:
                contentView = new ContentVideoView(context); break;
            case 4:
                contentView = new ContentLinkView(context); break;
            case 5:
                contentView = new ContentOuterVideoView(context); break;
            case 6:
                contentView = new ContentButtonView(context); break;
            default:
                contentView = new ContentTextView(context); break;
        }
        return contentView;
    }

    /**
     * 根据item创建中间的model数据
     */
    public static Object createModel(FeedItem item) {
        // Static, so it needs no factory instance; the concrete type of the returned object
        // follows the same f_type cases as createContentView, so callers must cast according to
        // the type.
        Object model;
        switch (item.f_type) {
            case 1:
            case 2:
                model = ImageGalleryContent.parse(item); break;
            case 3:
                model = VideoContent.parse(item); break;
            case 4:
                model = ArticleCard.parse(item); break;
            case 5:
                model = TextImageContent.parse(item); break;
            case 6:
                model = SummaryCard.parse(item); break;
            default:
                model = TextContent.parse(item);break;
        }
        return model;
    }
}
