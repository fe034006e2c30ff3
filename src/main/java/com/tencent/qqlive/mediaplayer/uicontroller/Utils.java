/*
 * Static helpers for the player UI: loading images from assets, reading display metrics, checking
 * screen orientation and launching the video app or another package. loadDrawable keeps one
 * AssetManager in a static field, built on first use from an external assets path when one is
 * configured and exists, and otherwise taken from the context. It reads each image from a
 * subfolder chosen by the DIRECTORY value. initDisplayMetrics fills the public screen fields only
 * on its first call with a non-null context. Until then those fields stay 0, so callers that scale
 * by density need that call first.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.uicontroller.support.AssetsConfig;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Utils {

    /**
     * Each constant selects an asset subfolder in loadDrawable: Common/, ControllerBase/,
     * Recommend/ or Dlna/.
     */
    public static enum DIRECTORY {
        COMMON,          // 公用
        CONTROLLERBASE,  // 本地播放，在线播放
        RECOMMOND,       // 推荐页面
        DLNA             // dlna
    }

    /**
     * Cached across calls and shared by every caller. Once it holds a manager, the external path
     * is not tried again.
     */
    private static AssetManager externalAssets = null;

    public static float density;       // 屏幕密度（1x：160dpi, 1.5x: 240dpi, 2x: 320dpi）
    public static float densityDpi;    // 屏幕密度（120/160/240/320）
    public static int screenLongSide;  // 屏幕的长边
    public static int screenShortSide; // 屏幕的短边
    public static float xDpi;          // 水平物理密度
    public static float yDpi;          // 垂直物理密度

    /**
     * Set by the first initDisplayMetrics call with a non-null context; later calls then return at
     * once.
     */
    private static boolean assetsLoaded = false; // 屏幕参数是否已初始化

    /**
     * Returns null for a null context or an empty name, and when opening or decoding fails,
     * including out-of-memory. A valid nine-patch whose name contains .9.png is returned unscaled.
     * Any other image is scaled by scale and wrapped in a BitmapDrawable.
     */
    public static Drawable loadDrawable(String drawable, DIRECTORY dir, Context context, float scale) {
        if (context == null || TextUtils.isEmpty(drawable)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            StringBuilder s = new StringBuilder();
            if (externalAssets == null) {
                // externalAssets没有初始化，尝试加载外部资源路径下的assets
                if (!TextUtils.isEmpty(AssetsConfig.externalAssetsPath)) {
                    try {
                        boolean exists = new File(AssetsConfig.externalAssetsPath).exists();
                        if (exists) {
                            // addAssetPath is not public API, so a fresh manager is created and
                            // the path is added through reflection. The returned cookie is only
                            // logged.
                            Object assetManager = AssetManager.class.newInstance();
                            externalAssets = (AssetManager) assetManager;
                            Class assetManagerClass = assetManager.getClass();
                            Class paramTypes[] = {
                                String.class
                            };
                            Method method = assetManagerClass.getDeclaredMethod("addAssetPath", paramTypes);
                            method.setAccessible(true);
                            Object args[] = {
                                AssetsConfig.externalAssetsPath
                            };
                            int cookie = ((Integer) method.invoke(externalAssets, args)).intValue();
                            Logger.log("Utils.java", 100, 50, "MediaPlayerMgr",
                                "load external assets success, ret: " + cookie + ", path: " + AssetsConfig.externalAssetsPath);
                        }
                    } catch (Exception e) {
                        // Reset so that the check below falls back to the context's assets.
                        externalAssets = null;
                        Logger.log("Utils.java", 100, 20, "MediaPlayerMgr",
                            "load external assets failed, using default assets");
                        e.printStackTrace();
                    }
                }
            }
            // When no external path is configured, this replaces the cache with the context's
            // assets on every call.
            if (externalAssets == null || TextUtils.isEmpty(AssetsConfig.externalAssetsPath)) {
                // 如果之前初始化失败(=null)或默认参数为空，则加载本地assets
                externalAssets = context.getAssets();
            }
            // The asset path is folder plus name, e.g. COMMON with battery_full.png gives
            // Common/battery_full.png. A null dir adds no folder.
            StringBuilder s1 = s.append((new StringBuilder()).append((dir == DIRECTORY.COMMON) ? "Common/" : ((dir == DIRECTORY.CONTROLLERBASE) ? "ControllerBase/" : ((dir == DIRECTORY.RECOMMOND) ? "Recommend/" : ((dir != DIRECTORY.DLNA) ? "" : "Dlna/"))))
                .toString());
            String path = s1.append(drawable).toString();
            InputStream bitmapIs = externalAssets.open(path);
            try {
                // decodeStream returns null for data it cannot decode, which makes the final
                // result null.
                bitmap = BitmapFactory.decodeStream(bitmapIs);
            } finally {
                bitmapIs.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        if (bitmap != null) {
            try {
                //以下处理.9.png文件加载
                if (drawable.indexOf(".9.png") > 0 || drawable.indexOf(".9.PNG") > 0) {
                    byte chuck[] = bitmap.getNinePatchChunk();
                    if (NinePatch.isNinePatchChunk(chuck)) {
                        return new NinePatchDrawable(context.getResources(), bitmap, chuck, new Rect(), null);
                    }
                }
            } catch (Exception ex) {
                // If building the nine-patch fails, the plain bitmap is returned unscaled.
                ex.printStackTrace();
                return new BitmapDrawable(context.getResources(), bitmap);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        // 有一些png包含了9patch的信息，不能做图片缩放
        if (scale != 1.0f && bitmap != null) {
            try {
                int newHeight = (int) (bitmap.getHeight() * scale);
                int newWidth = (int) (bitmap.getWidth() * scale);
                Bitmap out = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                // createScaledBitmap may hand back the same bitmap when the size is unchanged, so
                // the source is recycled only when a new one was made.
                if (out != bitmap) {
                    bitmap.recycle();
                    bitmap = out;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
        BitmapDrawable drable = null;
        if (bitmap != null) {
            drable = new BitmapDrawable(context.getResources(), bitmap);
        }
        return drable;
    }

    /*
     * 获取屏幕比例（1：竖屏，2：横屏，3：宽高相等）
     */
    public static int getScreenOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = windowManager.getDefaultDisplay();
        // Uses the default display's current width and height, so the result follows rotation.
        if (mDisplay.getWidth() == mDisplay.getHeight()) {
            return 3;
        } else if (mDisplay.getWidth() < mDisplay.getHeight()) {
            return 1;
        } else {
            return 2;
        }
    }

    /*
     * 启动腾讯视频播放
     */
    public static boolean launchTenVideo(String source, String sender, Context context,
            String vid, String cid, boolean isPlay) {
        // Builds a URI in the app's scheme whose query carries the config id, the cover id and the
        // video id (as both v and video_id), then starts an ACTION_VIEW activity for it. When
        // UIconfig.isNewsApp is set, it uses action 1 and adds a sender; otherwise it uses action
        // 7. It returns false only when startActivity throws, for example when no installed app
        // handles the scheme.
        Uri uri;
        Map<String, String> map = new HashMap<String, String>();
        map.put("confid", DecoderSelector.getConfigId());
        map.put("cover_id", cid);
        map.put("v", vid);
        map.put("video_id", vid);

        String action = "";
        if (UIconfig.isNewsApp) {
            map.put("sender", "腾讯新闻");
            action = "tenvideo2://?action=1";
        } else {
            action = "tenvideo2://?action=7&vip=0&drm=0";
        }

        Uri.Builder builder = Uri.parse(action).buildUpon();
        Set keys = map.keySet();
        // The parameters come from a HashMap, so their order in the URI is not fixed.
        for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            builder.appendQueryParameter(key, map.get(key));
        }
        action = builder.toString();
        Intent intent;

        if (action != null && action.length() > 0) {
            uri = Uri.parse(action);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets a context that is not an Activity start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            if ("com.tencent.qqlive" != null && "com.tencent.qqlive".length() > 0)
                launchApp("com.tencent.qqlive", context);
            return true;
        }
        boolean launched = false;
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            return launched;
        }
        return true;
    }

    /*
     * 按包名启动应用，启动失败时提示
     */
    public static boolean launchApp(String packageName, Context context) {
        // Uses the package's launch intent. When there is none, it falls back to an intent whose
        // action is the package name, in the default category. Failure to start shows a short
        // toast and returns false.
        final int flag_notification = 0x40000000;
        boolean result = true;
        PackageManager packageManager = context.getPackageManager();

        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(packageName);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }

        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Start as new
            intent.addFlags(flag_notification);
            context.startActivity(intent);
        } catch (Exception e) {
            result = false;
            Toast.makeText(context, "启动失败", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    // 初始化display metrics
    public static void initDisplayMetrics(Context context) {
        if (context == null || assetsLoaded)
            return;
        else
            assetsLoaded = true;
        WindowManager windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        // The sides are taken regardless of the current orientation, e.g. 1920x1080 and 1080x1920
        // both give 1080 and 1920.
        screenShortSide = Math.min(dm.heightPixels, dm.widthPixels);
        screenLongSide = Math.max(dm.heightPixels, dm.widthPixels);
        // Density is rounded to two decimals, e.g. 1.3312 becomes 133.12, rounds to 133 and is
        // stored as 1.33.
        density = ((float) Math.round(dm.density * 100)) / 100;
        densityDpi = dm.densityDpi;
        xDpi = dm.xdpi;
        yDpi = dm.ydpi;
    }
}
