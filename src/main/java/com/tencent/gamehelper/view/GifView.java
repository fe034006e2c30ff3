package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Plays an animated GIF resource (chat emoji). Where the GIF decoder cannot run, the resource is
 * shown as a still image.
 */
public class GifView extends ImageView {
    private int gifResId;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGifResource(int resId) {
        if (resId == gifResId && getDrawable() != null) {
            return;
        }
        gifResId = resId;
        try {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } catch (Throwable e) {
            // no GIF decoder here (or not a GIF): show it still
            setImageResource(resId);
        }
    }

    public void setGifResId(int resId) {
        setGifResource(resId);
    }

    public int getGifResId() {
        return gifResId;
    }
}
