package com.tencent.honor_img;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * One honour picture card: the picture (local file when there is one, else the small uploaded
 * image) with a choice marker in its corner for the edit mode.
 */
public class HonorImageCardView extends FrameLayout {
    public ImageView pictureImage;
    public ImageView choiceImage;

    public HonorImageCardView(Context context) {
        this(context, null);
    }

    public HonorImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pictureImage = new ImageView(context);
        pictureImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(pictureImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        choiceImage = new ImageView(context);
        addView(choiceImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    /**
     * A null picture clears the image.
     */
    public void setPicInfo(HonorPicInfo picInfo, DisplayImageOptions options) {
        if (picInfo == null) {
            ImageLoader.getInstance().cancelDisplayTask(pictureImage);
            pictureImage.setImageDrawable(null);
            return;
        }
        String uri;
        if (!TextUtils.isEmpty(picInfo.f_honorPicPath) && new File(picInfo.f_honorPicPath).exists()) {
            uri = "file://" + picInfo.f_honorPicPath;
        } else if (!TextUtils.isEmpty(picInfo.f_imageSmallUrl)) {
            uri = picInfo.f_imageSmallUrl;
        } else {
            uri = picInfo.f_imageUrl;
        }
        ImageLoader.getInstance().displayImage(uri, pictureImage, options);
    }
}
