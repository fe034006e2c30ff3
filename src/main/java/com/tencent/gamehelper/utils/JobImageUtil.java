package com.tencent.gamehelper.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.imagesave.MyImageLoader;

public class JobImageUtil {

    public static void loadRoleIcon(final ImageView imageView, int roleId, int jobId) {
        if (imageView == null) {
            return;
        }
        final String data = getIconUrl(roleId, jobId);
        // The tag holds the latest requested URL. A recycled ImageView then ignores bitmaps from
        // older requests that finish late, and only a matching, non-null bitmap is shown.
        imageView.setTag(data);
        loadIcon(roleId, jobId, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Object tag = imageView.getTag();
                if (s != null && !TextUtils.isEmpty(s) && tag != null && tag instanceof String &&
                        TextUtils.equals(s, (String) tag) && bitmap != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Does nothing when no loader instance is available.
     */
    public static void loadIcon(int roleId, int jobId, ImageLoadingListener listener) {
        String data = getIconUrl(roleId, jobId);
        MyImageLoader loader =
                MyImageLoader.getInstance(PushManager.getInstance().getContext(),
                        MyImageLoader.Type.NORMAL);
        if (loader != null) {
            loader.loadImage(data, listener);
        }
    }

    /**
     * Role 1 uses the sicon folder. Every other role uses licon. The file is named by jobId.
     */
    public static String getIconUrl(int roleId, int jobId) {
        String url;
        if (roleId == 1) {
            url = "http://cdn.example/images/rolejob/20001/sicon/" + jobId + ".png";
        } else {
            url = "http://cdn.example/images/rolejob/20001/licon/" + jobId + ".png";
        }
        return url;
    }
}
