/*
 * Shows an information item as a "pk" row. The title is prefixed with a 15dp skin icon drawn over
 * a two-character placeholder, placed after a top badge when the item is pinned. The item's icon
 * is loaded into a wide image whose height follows the source aspect ratio. setData injects the
 * views and builds the icon span and the loader options, so it must run before setItem and
 * bindTitle use them. highlightText finds where the title text begins from the end of that span,
 * so a keyword match skips the badge and placeholder.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.VerticalImageSpan;
import com.tencent.skin.SkinThemeManager;

public class InfoPkItemView extends InfoItemView {

    @InjectView(R.id.iv_pk)
    private ImageView pkImage;

    /**
     * Icon span that covers the "pk" placeholder in the title. It is created once in setData and
     * reused on every bindTitle call.
     */
    private VerticalImageSpan imageSpan;

    protected DisplayImageOptions displayOptions;

    public InfoPkItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_info_pk;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.info_title;
    }

    @Override
    protected int getTimeCommentViewId() {
        return R.id.info_time_comment_view;
    }

    @Override
    public void setItem(InfoItemModel item) {
        super.setItem(item);
        // The view is sized from the item's imgW/imgH before the load starts.
        resizePkImage();
        if (item != null && item.information != null) {
            ImageLoader.getInstance().displayImage(item.information.f_icon, pkImage, displayOptions);
        }
    }

    @Override
    protected void bindTitle() {
        if (infoItem == null || infoItem.information == null || titleView == null) return;
        InformationBean information = infoItem.information;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Span range for the placeholder is 0..2 when nothing precedes it. With a top badge it is
        // the last two characters appended; for example, a badge adding 3 characters gives a
        // builder length of 5 and the range 3..5.
        int start = 0, end = 2;
        if (information.f_isTop == 1) {
            addTopBadge(builder);
            builder.append("pk");
            end = builder.length();
            start = end - 2;
        } else {
            builder.append("pk");
        }

        builder.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // One leading space separates the icon from the title. It is written back into the bean,
        // and the startsWith check keeps repeated binds from adding more spaces.
        if (!information.f_title.startsWith(" ")) {
            information.f_title = " " + information.f_title;
        }
        builder.append(information.f_title);
        titleView.setText(builder);
    }

    @Override
    public void setData(InformationListState data) {
        super.setData(data);

        ViewInjector.from(this).inject();

        // The skin drawable is decoded and scaled to a 15dp square for the title icon, for example
        // 45×45 px at density 3.
        Bitmap imageBitmap = BitmapFactory.decodeResource(context.getResources(), SkinThemeManager.getInstance().getResId(32));
        int pkLength = DisplayUtils.dipToPx(context, 15);
        imageBitmap = Bitmap.createScaledBitmap(imageBitmap, pkLength, pkLength, true);
        imageSpan = new VerticalImageSpan(context, imageBitmap, 2);

        // The same skin drawable is shown while loading, for an empty URL and on failure.
        int defRes = SkinThemeManager.getInstance().getResId(43, context);
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageForEmptyUri(defRes).showImageOnFail(defRes)
                .showImageOnLoading(defRes).build();
    }

    /**
     * 高亮文字显示
     */
    @Override
    public void highlightText(int color, String keywords) {
        // Only the first occurrence of the keywords after the placeholder is colored. Nothing
        // changes for empty keywords, a missing title view, an empty title or no match.
        if (!TextUtils.isEmpty(keywords) && titleView != null) {
            String title = titleView.getText().toString();
            if (!TextUtils.isEmpty(title)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(titleView.getText());
                // The search starts right after the "pk" placeholder, found through its icon span,
                // so neither the placeholder nor a top badge in front of it is highlighted.
                int placeholderEnd = builder.getSpanEnd(imageSpan);
                // getSpanEnd returns -1 when the span isn't in this text, and the search then
                // starts at 2, the placeholder end for an unpinned item.
                int index = title.indexOf(keywords, placeholderEnd >= 0 ? placeholderEnd : 2);
                if (index != -1) {
                    // The color span is added to a copy of the current styled text, so the icon
                    // span and other existing spans stay in place.
                    builder.setSpan(new ForegroundColorSpan(color), index, index + keywords.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleView.setText(builder);
                }
            }
        }
    }

    /**
     * 调整pk图片大小
     */
    private void resizePkImage() {
        if (pkImage != null) {
            try {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pkImage.getLayoutParams();
                int width = infoItem.information.imgW;
                int height = infoItem.information.imgH;

                // Without a positive source size the layout is left untouched. Otherwise the
                // height keeps imgH/imgW; for example, imgW 600, imgH 300 and a 1000px width give
                // 1000×500.
                if (width > 0 && height > 0) {
                    int imageWidth = pkImage.getWidth();
                    // A zero width means the view hasn't been laid out yet, so the width is
                    // estimated as the screen width minus the image margins and the container
                    // padding.
                    if (imageWidth == 0) {
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_pk_container);
                        int margin = layoutParams.leftMargin + layoutParams.rightMargin + layout.getPaddingLeft() + layout.getPaddingRight();
                        imageWidth = screenWidth - margin;
                    }

                    double scale = height * 1.0 / width;
                    height = (int) (scale * imageWidth);

                    layoutParams.width = imageWidth;
                    layoutParams.height = height;

                    pkImage.setLayoutParams(layoutParams);
                }
            } catch (Throwable e) {
                // Any failure, such as a layout-params cast or a missing container, is only
                // logged.
                e.printStackTrace();
            }
        }
    }
}
