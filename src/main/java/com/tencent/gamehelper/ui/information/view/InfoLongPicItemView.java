/*
 * Shows a single full-width picture under the title, sized to the picture's stated aspect ratio
 * and switched to an animated view when the cached file is a GIF. setData injects the two image
 * views after the base class has inflated the layout, then builds picture-specific loader options
 * and records the screen width. setItem sizes both views first and then loads f_icon through the
 * image loader. The loader callbacks decide which of the two views is visible.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.skin.SkinThemeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class InfoLongPicItemView extends InfoItemView {

    @InjectView(value = R.id.image)
    private ImageView picImageView;

    @InjectView(value = R.id.gif_image)
    private GifImageView gifImageView;

    private DisplayImageOptions picImageOptions;

    private int screenWidth;

    public InfoLongPicItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_info_long_pic;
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
    public void setData(InformationListState data) {
        super.setData(data);
        ViewInjector.from(this).inject();
        int res = SkinThemeManager.getInstance().getResId(43, context);
        picImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .showImageForEmptyUri(res).showImageOnFail(res).showImageOnLoading(res).build();

        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void setItem(InfoItemModel item) {
        // Unlike the base class, this dereferences item.information, so it expects a non-null item
        // and bean.
        super.setItem(item);
        resizeImageViews();
        ImageLoader.getInstance().displayImage(item.information.f_icon, picImageView,
            picImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    gifImageView.setVisibility(View.GONE);
                    picImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                    FileInputStream fis = null;
                    try {
                        // The image is checked against its disc-cache file because the decoded
                        // bitmap does not say whether the source was animated. If the file is
                        // missing from the cache, the bitmap is shown as a static image.
                        File file = ImageLoader.getInstance().getDiscCache().get(url);
                        if (file == null) {
                            gifImageView.setVisibility(View.GONE);
                            picImageView.setVisibility(View.VISIBLE);
                            picImageView.setImageBitmap(bitmap);
                            return;
                        }
                        fis = new FileInputStream(file);
                        String imageType = ImageUtil.detectImageType(fis);
                        if ("gif".equals(imageType)) {
                            gifImageView.setVisibility(View.VISIBLE);
                            picImageView.setVisibility(View.GONE);

                            // The drawable is built from the cached file, not from the bitmap, so
                            // the animation frames are kept.
                            GifDrawable gifDrawable = new GifDrawable(file);
                            gifImageView.setImageDrawable(gifDrawable);
                        }
                        else {
                            gifImageView.setVisibility(View.GONE);
                            picImageView.setVisibility(View.VISIBLE);
                            picImageView.setImageBitmap(bitmap);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        gifImageView.setVisibility(View.GONE);
                        picImageView.setVisibility(View.VISIBLE);
                        picImageView.setImageBitmap(bitmap);
                    }
                    finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
    }

    /**
     * Runs only when the bean gives positive width and height, otherwise the layout sizes are left
     * as they are. Width is the view's measured width or, before layout when that is 0, the screen
     * width minus the view margins and root_container padding. Height keeps the aspect ratio: a
     * 600x900 image at w 1000 gets h 900/600*1000 = 1500.
     */
    private void resizeImageViews() {
        //处理图片大小
        try {
            int imgW = infoItem.information.imgW;
            int imgH = infoItem.information.imgH;
            int w = 0;
            int h = 0;
            boolean needSet = false;
            if (picImageView != null) {
                MarginLayoutParams iivlp =
                    (ViewGroup.MarginLayoutParams) picImageView.getLayoutParams();
                if (imgW > 0 && imgH > 0) {
                    needSet = true;
                    w = picImageView.getWidth();
                    if (w == 0) {
                        View contentLayout = findViewById(R.id.root_container);
                        w = screenWidth - (iivlp.leftMargin + iivlp.rightMargin + contentLayout.getPaddingLeft() + contentLayout.getPaddingRight());
                    }
                    h = (int) (imgH * 1.0 / imgW * w);
                    iivlp.width = w;
                    iivlp.height = h;
                    picImageView.setLayoutParams(iivlp);
                }
            }
            // The GIF view gets the same size only when the picture view was resized, so both
            // views occupy the same space when they are swapped.
            if (gifImageView != null && needSet) {
                MarginLayoutParams givlp =
                    (ViewGroup.MarginLayoutParams) gifImageView.getLayoutParams();
                givlp.width = w;
                givlp.height = h;
                gifImageView.setLayoutParams(givlp);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
