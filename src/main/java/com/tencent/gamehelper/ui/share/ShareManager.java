/*
 * Sends share requests from app screens to QQ, QZone, WeChat, an in-app friends screen and the
 * moment composer, and provides bitmap helpers that prepare share images. getInstance must run
 * before any instance method is used, because that first call fills the static context, app name
 * and both SDK handles that the share paths read. The QQ paths and the WeChat webpage path first
 * check that the client app is installed and show a toast instead when it is missing. WeChat
 * shares build their thumbnail asynchronously and send the request from a callback, after the
 * public method has returned. Friends and moment shares pack their arguments into Intent extras
 * and start an activity, and several paths report a stat event after dispatching.
 */
package com.tencent.gamehelper.ui.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.log.R;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.moment.SubmitMomentActivity;
import com.tencent.gamehelper.ui.smoba.view.SmobaShareBottomView;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose SDK handles, context and app name are static and are assigned only inside the
 * first getInstance call.
 */
public class ShareManager {

    private static ShareManager instance;

    /**
     * QQ SDK handle created with the app id looked up for this package name, and the WeChat handle
     * registered under its own id; both stay null until getInstance runs.
     */
    private static Tencent tencentApi;
    private static IWXAPI wxApi;

    /**
     * Taken from PushManager on the first getInstance call; every toast, resource lookup and cache
     * directory in the instance methods goes through it.
     */
    private static Context appContext;
    /**
     * Localised app name string, sent under the appName key in QQ share bundles.
     */
    private static String appName;

    private ShareManager() {
    }

    /**
     * Lazily builds the single instance and, on that first call only, sets up the context, both
     * SDK handles and appName. The method is static synchronized, so it already holds the
     * ShareManager.class lock, and the inner synchronized block re-enters that same lock.
     */
    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                    appContext = PushManager.getInstance().getContext();
                    String packageName = appContext.getPackageName();
                    // The QQ and WeChat app ids are chosen by package name, so they depend on
                    // which package the app is built as.
                    String qqAppId = ShareAppIds.getAppId(packageName);
                    String wxAppId = ShareAppIds.getWxAppId(packageName);
                    tencentApi = Tencent.createInstance(qqAppId, appContext);
                    wxApi = WXAPIFactory.createWXAPI(appContext, wxAppId);
                    // Registers the id with the WeChat SDK before any sendReq call is made through
                    // wxApi.
                    wxApi.registerApp(wxAppId);
                    appName = appContext.getResources().getString(R.string.app_name);
                }
            }
        }
        return instance;
    }

    // ------------------------------------- QQ ------------------------------------------

    public void shareImageToQQ(Activity activity, String imagePath){
        // Passes cflag 2; shareImageToQZone differs only by passing cflag 1.
        sendQQImage(activity, imagePath, 2);
    }

    public void shareImageToQZone(Activity activity, String imagePath){
        sendQQImage(activity, imagePath, 1);
    }

    /**
     * Shares a local image file through the QQ SDK in a bundle carrying req_type 5 and the
     * caller's cflag. When QQ is not installed only a toast is shown and nothing is sent. No
     * listener is given to shareToQQ, so the result does not come back to this class.
     */
    private void sendQQImage(Activity activity, String imagePath, int cflag){
        if (!ViewUtils.isPackageInstalled("com.tencent.mobileqq")) {
            TGTToast.showToast(appContext, appContext.getString(com.tencent.gamehelper.codol.R.string.share_no_qq), Toast.LENGTH_SHORT);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("imageLocalUrl", imagePath);
            bundle.putString("appName", appName);
            bundle.putInt("req_type", 5);
            bundle.putInt("cflag", cflag);
            tencentApi.shareToQQ(activity, bundle, null);
        }
    }

    public void shareWebpageToQQ(Activity activity, String title, String description, String link,
                                 String thumbUrl){
        if (!ViewUtils.isPackageInstalled("com.tencent.mobileqq")) {
            TGTToast.showToast(appContext, appContext.getString(com.tencent.gamehelper.codol.R.string.share_no_qq), Toast.LENGTH_SHORT);
        } else {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);                                                //分享的标题
            params.putString("targetUrl", link);                                             //跳转链接
            if (!TextUtils.isEmpty(description)) {
                params.putString("summary", description);                                    //分享的摘要
            }else {
                params.putString("summary", title);                                          //分享的摘要
            }
            if (TextUtils.isEmpty(thumbUrl)) {
                thumbUrl = getDefaultLogoPath();
            }else if (!isValidUrl(thumbUrl)){
                thumbUrl = getDefaultLogoPath();
            }
            // getDefaultLogoPath returns null when the logo cannot be saved, hence the null check;
            // in that case imageUrl is put as null.
            if (thumbUrl != null && thumbUrl.startsWith("file://")) {
                thumbUrl = thumbUrl.replace("file://", "");
            }
            params.putString("imageUrl", thumbUrl);
            params.putString("appName", appName);
            tencentApi.shareToQQ(activity, params, null);

            GameStatReporter.reportShareEvent21704(link, title, description);
        }
    }

    private boolean isValidUrl(String url){
        Pattern pattern = Pattern.compile("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
        return url != null && pattern.matcher(url).matches();
    }

    /**
     * QZone variant that takes a list of thumbnails. A null or empty list becomes a one-element
     * list holding the default logo path, and each entry is validated on its own, so invalid
     * entries are swapped for the default logo while valid ones keep their position.
     */
    public void shareWebpageToQzone(Activity activity, String title, String description, String link,
                                    ArrayList<String> thumbUrls){
        if (!ViewUtils.isPackageInstalled("com.tencent.mobileqq")) {
            TGTToast.showToast(appContext, appContext.getString(com.tencent.gamehelper.codol.R.string.share_no_qq), Toast.LENGTH_SHORT);
        } else {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);                                                       //分享的标题
            params.putString("targetUrl", link);                                                    //跳转链接
            if (!TextUtils.isEmpty(description)) {
                params.putString("summary", description);                                           //分享的摘要
            }else {
                params.putString("summary", title);
            }
            if (thumbUrls == null || thumbUrls.size() == 0) {
                thumbUrls = new ArrayList<>();
                thumbUrls.add(getDefaultLogoPath());
            }
            ArrayList<String> resultThumbUrls = new ArrayList<>();
            // default logo path, resolved once on the first invalid url
            String defaultLogoPath = "";
            for (String thumbUrl : thumbUrls) {
                String url;
                if (isValidUrl(thumbUrl)){
                    url = thumbUrl;
                }else {
                    // If getDefaultLogoPath returns null, the emptiness check stays true, and the
                    // lookup is retried for each later invalid entry.
                    if (TextUtils.isEmpty(defaultLogoPath)) {
                        defaultLogoPath = getDefaultLogoPath();
                    }
                    url = defaultLogoPath;
                }
                if (url != null && url.startsWith("file://")) {
                    url = thumbUrl.replace("file://", "");
                }
                resultThumbUrls.add(url);
            }
            // Sent as a string list under imageUrl, unlike the single string the QQ link share
            // uses.
            params.putStringArrayList("imageUrl", resultThumbUrls);
            tencentApi.shareToQzone(activity, params, null);
            GameStatReporter.reportShareEvent21705(link, title, description);
        }
    }

    /**
     * Result listener for QQ shares: completion shows the success toast and reports a stat event,
     * an error shows the failure toast, and a cancel does nothing. As a non-static inner class, it
     * can only be created through a ShareManager instance.
     */
    public class QQShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            TGTToast.showToast(appContext, appContext.getString(com.tencent.gamehelper.codol.R.string.share_succeeded), Toast.LENGTH_SHORT);
            GameStatReporter.reportShareEvent21706();
        }

        @Override
        public void onError(UiError e) {
            TGTToast.showToast(appContext, appContext.getString(com.tencent.gamehelper.codol.R.string.share_failed), Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
        }
    }

    // ----------------------------------- WeChat ---------------------------------------

    public void shareWebpageToWeChat(String title, String description, String url, String imgUrl){
        // Chat (session) scene. The stat event is reported right after the call whether or not
        // WeChat is installed, and before the thumbnail has loaded or the request has been sent.
        sendWebpageToWeChat(title, description, url, imgUrl, SendMessageToWX.Req.WXSceneSession);
        GameStatReporter.reportShareEvent21702(url, title, description);
    }

    /**
     * The flag varargs are forwarded; a first element of 1 makes the timeline message use the
     * description as its title.
     */
    public void shareWebpageToWeChatMoments(String title, String description, String url, String imgUrl, Integer... flag){
        sendWebpageToWeChat(title, description, url, imgUrl, SendMessageToWX.Req.WXSceneTimeline, flag);
        GameStatReporter.reportShareEvent21703(url, title, description);
    }

    /**
     * Builds a WeChat webpage message whose description falls back to the title, then loads imgUrl
     * through the image loader and sends the request only from the loading callbacks. On load
     * failure the bundled share drawable becomes the thumbnail. On success the loaded image is
     * used, unless it cannot be brought under the size cap. A cancelled load sends nothing and
     * shows no toast.
     */
    private void sendWebpageToWeChat(String title, String description, String url, String imgUrl,
                                     final int scene, Integer... flag){
        if (!ViewUtils.isPackageInstalled("com.tencent.mm")) {
            TGTToast.showToast(appContext, appContext.getString(com.tencent.gamehelper.codol.R.string.share_no_wechat), Toast.LENGTH_SHORT);
        } else {
            final WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            if (!TextUtils.isEmpty(description)) {
                msg.description = description;
            }else {
                msg.description = title;
            }
            // Only for the timeline scene, a first flag of 1 replaces the title with the raw
            // description argument rather than the title fallback, so an empty or null description
            // gives an empty or null title.
            if (scene == SendMessageToWX.Req.WXSceneTimeline) {
                if (flag != null && flag.length >= 1 && flag[0] == 1) {
                    msg.title = description;
                }
            }

            ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Fallback thumbnail. The share drawable is JPEG-encoded with the value in
                    // width as quality, starting at 100 and dropping by 10 each pass while the
                    // bytes exceed 32,000. Example: if qualities 100 and 90 are over the cap and
                    // 80 fits, the loop runs twice and stops at 80. Once quality reaches 0 the
                    // loop ends whatever the size.
                    try {
                        Bitmap thumbBitmap = BitmapFactory.decodeResource(appContext.getResources(), com.tencent.gamehelper.codol.R.drawable.app_share);
                        ByteArrayOutputStream thumbData = new ByteArrayOutputStream();
                        int width = 100;
                        thumbBitmap.compress(Bitmap.CompressFormat.JPEG, width, thumbData);

                        while (thumbData.toByteArray().length > (32 * 1000) && width > 0){
                            thumbData.reset();
                            width -= 10;
                            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, width, thumbData);
                        }
                        // Only the encoded bytes are needed after this, so the decoded drawable
                        // bitmap is recycled here.
                        thumbBitmap.recycle();
                        byte[] thumb = thumbData.toByteArray();
                        thumbData.close();
                        msg.thumbData = thumb;
                        // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "webpage" + System.currentTimeMillis(); // transaction字段用于唯一标识一个请求
                        req.message = msg;
                        req.scene = scene;
                        // 发送请求
                        wxApi.sendReq(req);
                    } catch (IOException e) {
                        // The only checked IOException in this block comes from closing the byte
                        // stream, which happens before sendReq; on failure the failure toast is
                        // shown and no request is sent.
                        e.printStackTrace();
                        TGTToast.showToast(appContext, appContext.getString(com.tencent.gamehelper.codol.R.string.share_failed), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Uses the loaded image only when it is non-null and not recycled, with the
                    // same 32,000-byte quality stepping as the failure path, here counted in sign.
                    try {
                        byte[] thumb = null;
                        if (loadedImage != null && !loadedImage.isRecycled()) {
                            ByteArrayOutputStream thumbData = new ByteArrayOutputStream();
                            int sign = 100;
                            loadedImage.compress(Bitmap.CompressFormat.JPEG, sign, thumbData);
                            while (thumbData.toByteArray().length > (32 * 1000) && sign > 0){
                                thumbData.reset();
                                sign -= 10;
                                loadedImage.compress(Bitmap.CompressFormat.JPEG, sign, thumbData);
                            }
                            thumb = thumbData.toByteArray();
                            try {
                                thumbData.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Falls back to the share drawable when no usable image arrived, or when
                        // even quality 0 left the loaded image above 32,000 bytes.
                        if (thumb == null || (thumb != null && thumb.length > (32 * 1000))){
                            Bitmap thumbBitmap = BitmapFactory.decodeResource(appContext.getResources(), com.tencent.gamehelper.codol.R.drawable.app_share);
                            ByteArrayOutputStream thumbData = new ByteArrayOutputStream();
                            int width = 100;
                            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, width, thumbData);
                            while (thumbData.toByteArray().length > (32 * 1000) && width > 0){
                                thumbData.reset();
                                width -= 10;
                                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, width, thumbData);
                            }
                            thumbBitmap.recycle();
                            thumb = thumbData.toByteArray();
                            thumbData.close();
                        }
                        // The transaction string is a prefix plus the current time in
                        // milliseconds.
                        msg.thumbData = thumb;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "webpage" + System.currentTimeMillis(); // transaction字段用于唯一标识一个请求
                        req.message = msg;
                        req.scene = scene;
                        // 发送请求
                        wxApi.sendReq(req);
                    } catch (IOException e) {
                        e.printStackTrace();
                        TGTToast.showToast(appContext, appContext.getString(com.tencent.gamehelper.codol.R.string.share_failed), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Chat scene; shareImageToWeChatMoments differs only in passing the timeline scene.
     */
    public void shareImageToWeChat(String imgPath){
        sendImageToWeChat(imgPath, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareImageToWeChatMoments(String imgPath){
        sendImageToWeChat(imgPath, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Shares a local image file to WeChat. An empty path does nothing, not even a toast, and this
     * path makes no install check. Otherwise an AsyncTask builds the thumbnail off the main
     * thread, and onPostExecute sends a request that references the full image by path. The
     * thumbnail bytes are null when compression threw.
     */
    private void sendImageToWeChat(final String imgPath,final int scene){
        if (!TextUtils.isEmpty(imgPath)) {
            new AsyncTask<Void, Void, byte[]> () {

                @Override
                protected byte[] doInBackground(Void... params) {
                    return compressImage(params);
                }

                @Override
                protected void onPostExecute(byte[] thumbData) {
                    sendImageMessage(thumbData);
                }

                // Decodes the file and encodes it with BitmapUtils.compressToBytes. If the result
                // exceeds 32 KiB (32,768 bytes), it repeatedly scales the original bitmap by ratio
                // and encodes it as JPEG at quality 100, until the bytes fit or ratio falls below
                // minRatio. Any exception, including the one raised when decodeFile returns null
                // for an unreadable file, makes the result null.
                protected byte[] compressImage(Void... params){
                    byte[] thumbData = null;
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        thumbData = BitmapUtils.compressToBytes(bitmap);

                        float ratio = 0.8f;
                        double minRatio = 0.00001;
                        int origLen = thumbData.length;
                        long userTime = System.currentTimeMillis();
                        int times = 1;

                        if (thumbData.length > 32 * 1024){
                            while (thumbData.length > 32 * 1024 && ratio >= minRatio) {
                                int w = (int)(width * ratio);
                                int h = (int)(height * ratio);
                                Bitmap cBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                cBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                thumbData = baos.toByteArray();
                                cBitmap.recycle();
                                // After each pass, a result above 320 KiB multiplies times by 5
                                // and divides ratio by 5 for a coarse jump. Ratio then shrinks by
                                // 0.1/times, unless that would leave it at or below 0.001.
                                // Example: from 0.8 with a 400 KiB result, ratio becomes 0.16 with
                                // times 5 and step 0.02, so the next pass scales to 0.14. From 0.8
                                // with 100 KiB, it simply becomes 0.7.
                                if (thumbData.length > 32 * 10 * 1024){
                                    times *= 5;
                                    ratio /= 5;
                                }
                                double step = 0.1 / times;
                                if (ratio - step > 0.001){
                                    ratio -= step;
                                }
                                LogUtil.d("compress", "size: " + thumbData.length + "\t ratio: " + ratio
                                        + "\t scale: " + (thumbData.length * 1.0 / origLen) + "\t useTime: " + (System.currentTimeMillis() - userTime));
                            }
                        }
                        // The original is recycled only after every scaled copy has been made from
                        // it.
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                        thumbData = null;
                    }
                    return thumbData;
                }

                // Runs on the main thread from onPostExecute. The image object points at the
                // original file path, and only the thumbnail carries the compressed bytes.
                protected void sendImageMessage(byte[] thumbData){
                    super.onPostExecute(thumbData);
                    WXImageObject imageObject = new WXImageObject();
                    imageObject.imagePath = imgPath;
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObject;
                    msg.thumbData = thumbData;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "img" + System.currentTimeMillis();
                    req.message = msg;
                    req.scene = scene;
                    wxApi.sendReq(req);
                }
            }.execute();
        }
    }

    // ---------------------------------- Friends --------------------------------------

    public void shareToFriendsType5(Activity activity, String title, String description, String link, String imgUrl, Bundle moduleData, long otherRoleId){
        // Opens ShareToFriendsActivity with the title, summary, link and image URL written into
        // moduleData (a new Bundle when null) under KEY_SHARE_BUNDLE, plus SHARE_TYPE 5 and the
        // other role id. A non-null caller Bundle is itself modified. The type 6 and 7 methods are
        // identical apart from SHARE_TYPE, and all three report the same stat event.
        Intent intent = new Intent(activity, ShareToFriendsActivity.class);
        if (moduleData == null) {
            moduleData = new Bundle();
        }
        moduleData.putString("KEY_SHARE_TITLE", title);
        moduleData.putString("KEY_SHARE_SUMMARY", description);
        moduleData.putString("KEY_SHARE_LINK", link);
        moduleData.putString("KEY_SHARE_IMG_URL", imgUrl);
        intent.putExtra("KEY_SHARE_BUNDLE", moduleData);
        intent.putExtra("SHARE_TYPE", 5);
        intent.putExtra("SHARE_ROLEID", otherRoleId);
        activity.startActivity(intent);

        GameStatReporter.reportShareEvent21701(link, title, description);
    }

    public void shareToFriendsType6(Activity activity, String title, String description, String link, String imgUrl, Bundle moduleData, long otherRoleId){
        // Same as type 5 except that SHARE_TYPE is 6.
        Intent intent = new Intent(activity, ShareToFriendsActivity.class);
        if (moduleData == null) {
            moduleData = new Bundle();
        }
        moduleData.putString("KEY_SHARE_TITLE", title);
        moduleData.putString("KEY_SHARE_SUMMARY", description);
        moduleData.putString("KEY_SHARE_LINK", link);
        moduleData.putString("KEY_SHARE_IMG_URL", imgUrl);
        intent.putExtra("KEY_SHARE_BUNDLE", moduleData);
        intent.putExtra("SHARE_TYPE", 6);
        intent.putExtra("SHARE_ROLEID", otherRoleId);
        activity.startActivity(intent);

        GameStatReporter.reportShareEvent21701(link, title, description);
    }

    public void shareToFriendsType7(Activity activity, String title, String description, String link, String imgUrl, Bundle moduleData, long otherRoleId){
        // Same as type 5 except that SHARE_TYPE is 7.
        Intent intent = new Intent(activity, ShareToFriendsActivity.class);
        if (moduleData == null) {
            moduleData = new Bundle();
        }
        moduleData.putString("KEY_SHARE_TITLE", title);
        moduleData.putString("KEY_SHARE_SUMMARY", description);
        moduleData.putString("KEY_SHARE_LINK", link);
        moduleData.putString("KEY_SHARE_IMG_URL", imgUrl);
        intent.putExtra("KEY_SHARE_BUNDLE", moduleData);
        intent.putExtra("SHARE_TYPE", 7);
        intent.putExtra("SHARE_ROLEID", otherRoleId);
        activity.startActivity(intent);

        GameStatReporter.reportShareEvent21701(link, title, description);
    }

    public void shareImageToFriendsType5(Activity activity, String imgPath, Bundle moduleData, long otherRoleId){
        // Each image variant delegates to startShareToFriends with its own type number.
        startShareToFriends(activity, moduleData, imgPath, otherRoleId, 5);
    }

    public void shareImageToFriendsType6(Activity activity, String imgPath, Bundle moduleData, long otherRoleId){
        startShareToFriends(activity, moduleData, imgPath, otherRoleId, 6);
    }

    public void shareImageToFriendsType7(Activity activity, String imgPath, Bundle moduleData, long otherRoleId){
        startShareToFriends(activity, moduleData, imgPath, otherRoleId, 7);
    }

    private void startShareToFriends(Context context, Bundle moduleData, String imgPath, long otherRoleId, int type){
        // Unlike the link variants, this stores only the image path, marks the bundle with
        // KEY_SHARE_DATA_TYPE 1, sets no title, summary or link, and reports no stat event.
        Intent intent = new Intent(context, ShareToFriendsActivity.class);
        if (moduleData == null) {
            moduleData = new Bundle();
        }
        moduleData.putString("KEY_SHARE_IMG_URL", imgPath);
        moduleData.putInt("KEY_SHARE_DATA_TYPE", 1);
        intent.putExtra("KEY_SHARE_BUNDLE", moduleData);
        intent.putExtra("SHARE_TYPE", type);
        intent.putExtra("SHARE_ROLEID", otherRoleId);
        context.startActivity(intent);
    }

    // ---------------------------------- Moment --------------------------------------

    public void shareToMoment(Activity activity, String title, String description, Bundle moduleData){
        // Opens the moment composer only when the current game has the moment function; otherwise
        // it shows a not-supported toast. SubmitMomentActivity.putShareExtras fills the share
        // extras, and FROM_SHARE is set to true.
        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        if (!GameManager.getInstance().hasMomentFunction(gameInfo)) {
            TGTToast.showToast(activity.getString(com.tencent.gamehelper.codol.R.string.share_not_support));
        } else {
            Intent intent = new Intent(activity, SubmitMomentActivity.class);
            SubmitMomentActivity.putShareExtras(intent, title, description, moduleData);
            intent.putExtra("FROM_SHARE", true);
            activity.startActivity(intent);
        }
    }

    public void shareImagesToMoment(Activity activity, List<String> imgList, Bundle moduleData){
        // Defaults needCompress to true.
        shareImagesToMoment(activity, imgList, moduleData, true);
    }

    public void shareImagesToMoment(Activity activity, List<String> imgList, Bundle moduleData, boolean needCompress){
        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        if (!GameManager.getInstance().hasMomentFunction(gameInfo)) {
            TGTToast.showToast(activity.getString(com.tencent.gamehelper.codol.R.string.share_not_support));
        } else {
            // Builds the publishData JSON. Every moduleData entry becomes a top-level key, and the
            // image paths go in an images array that overwrites any moduleData key named images.
            // With a null or empty imgList neither step runs, so moduleData is ignored and
            // publishData is "{}". A JSONException stops the copying part way, but the activity is
            // still started with whatever was put before it.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (imgList != null && imgList.size() > 0) {
                for (String imgPath : imgList) {
                    jsonArray.put(imgPath);
                }
                try {
                    if (moduleData != null && moduleData.keySet() != null) {
                        for (String k : moduleData.keySet()) {
                            jsonObject.put(k, moduleData.get(k));
                        }
                    }
                    jsonObject.put("images", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent(activity, SubmitMomentActivity.class);
            intent.putExtra("NEED_COMPRESS", needCompress);
            intent.putExtra("FROM_SHARE", true);
            intent.putExtra("PUBLISH_MODE", 0);
            intent.putExtra("publishData", jsonObject.toString());
            activity.startActivity(intent);
        }
    }


    // ---------------------------------- others --------------------------------------

    public Tencent getTencentApi(){
        return tencentApi;
    }

    public IWXAPI getWxApi(){
        return wxApi;
    }

    @SuppressLint("NewApi")
    public String getDefaultLogoPath(){
        String cachePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO
                && !Environment.isExternalStorageRemovable())) {
            File externalFileDir = appContext.getExternalCacheDir();
            if (externalFileDir != null) {
                cachePath = externalFileDir.getPath();
            }else {
                cachePath = "/cache";
            }
        } else {
            cachePath = appContext.getCacheDir().getPath();
        }

        String path = cachePath + File.separator + "share_default_logo.png";
        File file = new File(path);
        if (file.exists()) {
            return Uri.fromFile(file).getPath();
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), com.tencent.gamehelper.codol.R.drawable.app_share);
            if (FileUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)){
                return Uri.fromFile(file).getPath();
            }
        }
        return null;
    }

    /**
     * Returns a new RGB_565 bitmap 128dp taller than the input. The input is drawn at the top on
     * white, and a SmobaShareBottomView inside an off-screen vertical LinearLayout is measured,
     * laid out and drawn into the extra strip below it. The input bitmap is only read.
     */
    public static Bitmap appendShareBottomView(Context context, Bitmap bitmap) {
        int totalHeight = DisplayUtils.dipToPx(context, 128);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap b = Bitmap.createBitmap(width, height + totalHeight, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint paint = new Paint();

        c.drawBitmap(bitmap, 0, 0, paint);

        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width + (1 << 30), totalHeight);

        SmobaShareBottomView bottomView = new SmobaShareBottomView(context);

        layout.addView(bottomView, layoutParams);

        // measure(0, 0) passes UNSPECIFIED specs, so the layout sizes itself from its child's
        // layout params. The layout call at the measured size must come before draw, because a
        // view that has never been laid out has zero width and height.
        layout.measure(0, 0);

        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        // Shifts the canvas origin to the top of the added strip, so the layout draws below the
        // copied image.
        c.translate(0, height);
        layout.draw(c);
        return b;
    }

    /**
     * Scales the bitmap to at most 4096 px tall, passes it through BitmapUtils.limitSize, and
     * writes it as a quality-100 JPEG named after the current time in milliseconds in the public
     * DCIM directory. Returns the absolute path on success, and null when the input is null or the
     * write fails or throws.
     */
    public static String saveBitmapToAlbum(Bitmap bitmap) {
        String sharePhotoPath = null;
        Bitmap b = scaleBitmapForShare(bitmap);
        if (b != null) {
            b = BitmapUtils.limitSize(b);
            boolean result = false;
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                    String.valueOf(System.currentTimeMillis()) + ".jpg");

            try {
                result = saveBitmapToFile(b, new File(file.getAbsolutePath()), Bitmap.CompressFormat.JPEG, 100);
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }

            if (result) {
                sharePhotoPath = file.getAbsolutePath();
            }
        }

        return sharePhotoPath;
    }

    /**
     * Caps the height at 4096 while keeping the aspect ratio, with the width truncated to an int;
     * for example, 1000x8192 becomes 500x4096. A bitmap no taller than 4096 is still passed to
     * createScaledBitmap at its own size. Null input returns null.
     */
    public static Bitmap scaleBitmapForShare(Bitmap bitmap) {
        Bitmap b = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            if (height > 4096) {
                width = (int) (width * ((float) 4096 / height));
                height = 4096;
            }
            b = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return b;
    }

    /**
     * Creates missing parent directories and returns false if that fails. A null format defaults
     * to JPEG, and a quality outside 0 to 100 becomes 100. Returns true once compress has returned
     * without throwing; errors while closing the stream are ignored.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file, Bitmap.CompressFormat type, int quality) {
        boolean result = false;
        if (bitmap != null && file != null) {
            FileOutputStream os = null;
            try {
                File parentDir = file.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    if (!parentDir.mkdirs()) {
                        return false;
                    }
                }

                os = new FileOutputStream(file.getAbsolutePath());

                if (type == null) {
                    type = Bitmap.CompressFormat.JPEG;
                }
                if (quality < 0 || quality > 100) {
                    quality = 100;
                }
                bitmap.compress(type, quality, os);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null)
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
            }
        }
        return result;
    }
}
