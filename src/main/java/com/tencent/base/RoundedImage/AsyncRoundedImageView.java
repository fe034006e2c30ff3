package com.tencent.base.RoundedImage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A RoundedImageView that loads its picture from a URL.
 */
public class AsyncRoundedImageView extends RoundedImageView {
    private String url;

    public AsyncRoundedImageView(Context context) {
        super(context);
    }

    public AsyncRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the picture; the same URL again is not reloaded, an empty one clears the picture.
     */
    public void setImageUrl(String imageUrl) {
        if (TextUtils.equals(url, imageUrl)) {
            return;
        }
        url = imageUrl;
        if (TextUtils.isEmpty(imageUrl)) {
            setImageDrawable(null);
            return;
        }
        ImageLoader.getInstance().displayImage(imageUrl, this);
    }
}
