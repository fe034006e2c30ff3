/*
 * Converts between dp, sp and pixels using the context's display metrics and reports the screen
 * size in pixels. It also holds shared Universal Image Loader option sets, each picking
 * placeholder drawables for the loading, empty-URI and failed states of one kind of image.
 */
package com.tencent.gamehelper.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.gamehelper.codol.R;

public class DisplayUtils {

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and
     * adding 0.5 gives 5.
     */
    public static int dipToPx(Context context, int dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * density + 0.5f);
    }

    /**
     * Same rounding in reverse: 7 px at density 2.0 is 3.5, and adding 0.5 truncates to 4 dp.
     */
    public static int pxToDip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * applyDimension scales sp by the metrics' scaledDensity, which follows the user's font size;
     * the float is truncated, not rounded.
     */
    public static int spToPx(Context context, int spValue) {
        Resources r = context.getResources();
        Float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, r.getDisplayMetrics());
        return px.intValue();
    }

    /**
     * The half-pixel offset stays in the float result, so 2 dp at density 2.0 gives 4.5.
     */
    public static float dipToPxFloat(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (dipValue * density + 0.5f);
    }

    public static int screenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int screenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Loading, empty URI and failure all show the same default avatar; caching and bitmap settings
     * stay at the builder defaults.
     */
    public static DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_avatar_icon)                     // 设置图片加载过程中显示的图片
            .showImageForEmptyUri(R.drawable.default_avatar_icon)
            .showImageOnFail(R.drawable.default_avatar_icon)
            .build();

    public static DisplayImageOptions emptyOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.empty)                     // 设置图片加载过程中显示的图片
            .showImageForEmptyUri(R.drawable.empty)
            .showImageOnFail(R.drawable.empty)
            .build();

    public static DisplayImageOptions qrCodeOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_two_dimension_code)                     // 设置图片加载过程中显示的图片
            .showImageForEmptyUri(R.drawable.default_two_dimension_code)
            .showImageOnFail(R.drawable.default_two_dimension_code)
            .build();

    /**
     * Unlike the other sets, this one shows a different drawable while loading than when the URI
     * is empty or the load fails.
     */
    public static DisplayImageOptions roleOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.home_page_common_role_loading_bg)                     // 设置图片加载过程中显示的图片
            .showImageForEmptyUri(R.drawable.home_page_common_role_default_bg)
            .showImageOnFail(R.drawable.home_page_common_role_default_bg)
            .build();

    /**
     * The only set here that caches downloads in memory and on disk and decodes as RGB_565, which
     * drops alpha and uses two bytes per pixel.
     */
    public static DisplayImageOptions errorOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.mis_default_error)                     // 设置图片加载过程中显示的图片
            .showImageForEmptyUri(R.drawable.mis_default_error)
            .showImageOnFail(R.drawable.mis_default_error)
            .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static DisplayImageOptions adOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_ad_banner)                     // 设置图片加载过程中显示的图片
            .showImageForEmptyUri(R.drawable.default_ad_banner)
            .showImageOnFail(R.drawable.default_ad_banner)
            .build();

}
