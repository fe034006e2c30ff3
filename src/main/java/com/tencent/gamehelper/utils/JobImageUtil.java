/*
 * Builds and loads job icon URLs for roles. getIconUrl picks one of two CDN paths by roleId, and
 * loadIcon hands that URL to the shared MyImageLoader. loadRoleIcon also puts the URL in the
 * ImageView's tag, so a finished load is shown only if the view still expects that image.
 */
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
        // The tag marks which URL this view expects. A view reused for another role gets a new
        // tag, so a late result for the old URL is dropped in onLoadingComplete.
        imageView.setTag(data);
        loadIcon(roleId, jobId, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Object tag = imageView.getTag();
                if (imageUri != null && !TextUtils.isEmpty(imageUri) && tag != null && tag instanceof String &&
                        TextUtils.equals(imageUri, (String) tag) && bitmap != null) {
                    // Visibility is set only on success; a failed or cancelled load leaves the
                    // view as it was.
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public static void loadIcon(int roleId, int jobId, ImageLoadingListener listener) {
        String data = getIconUrl(roleId, jobId);
        MyImageLoader loader =
                MyImageLoader.getInstance(PushManager.getInstance().getContext(),
                        MyImageLoader.Type.NORMAL);
        // With no loader nothing is requested and the listener is never called.
        if (loader != null) {
            loader.loadImage(data, listener);
        }
    }

    public static String getIconUrl(int roleId, int jobId) {
        String url;
        // Example: roleId 1 and jobId 7 give .../sicon/7.png; any other roleId gives
        // .../licon/7.png.
        if (roleId == 1) {
            url = "http://cdn.example/images/rolejob/20001/sicon/" + jobId + ".png";
        } else {
            url = "http://cdn.example/images/rolejob/20001/licon/" + jobId + ".png";
        }
        return url;
    }
}
