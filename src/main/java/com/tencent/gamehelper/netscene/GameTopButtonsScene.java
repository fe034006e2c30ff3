/*
 * Asks /game/buttons for the top-level buttons (category 2, parent 0) of the configured game, and
 * uses the first returned item to refresh the cached splash screen. getParams builds a new map on
 * every call from the current account info and GlobalConfig.gameId. On success, the item's icon
 * URL is loaded through the image loader with memory caching off. When the bitmap arrives, it is
 * saved as a PNG in the cache directory and the item JSON is stored in preferences under the
 * splash key. parseResult returns the server code.
 */
package com.tencent.gamehelper.netscene;

import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameTopButtonsScene extends BaseNetScene
{
    @Override
    protected String getCmdPath() {
        return "/game/buttons";
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // Without account info, userId and token are left out, and the request still carries game,
        // category and parent.
        if(accountInfo != null){
            params.put("userId", accountInfo.userId);
            params.put("token", accountInfo.token);
        }
        params.put("gameId", GlobalConfig.gameId);
        params.put("category", 2);
        params.put("parentId", 0);
        return params;
    }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jCustomRet)
    {
        if (code == 0 && subcode == 0 && jCustomRet != null){
            JSONArray mardoJsonArray  = jCustomRet.optJSONArray("data");
            if(mardoJsonArray != null && mardoJsonArray.length() > 0) {
                for(int i=0; i < mardoJsonArray.length(); i++){
                    // The splash screen shows one item, so only the first entry is handled, once.
                    final JSONObject item = mardoJsonArray.optJSONObject(0);
                    if(item != null){
                        //更新启动页
                        String imagePath = item.optString("icon");
                        if(!TextUtils.isEmpty(imagePath))
                        {
                            ImageLoader.getInstance().loadImage(imagePath, imageOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage)
                                {
                                    // A null bitmap ends the callback without touching the saved
                                    // file or the preferences.
                                    if(loadedImage == null) {
                                        return;
                                    }

                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // The cache directory path and splashFileName are
                                            // concatenated with no separator added.
                                            String filePath = PushManager.getInstance().getContext().getCacheDir().getAbsolutePath() + GlobalConfig.splashFileName;
                                            FileUtils.saveBitmap(loadedImage, filePath, Bitmap.CompressFormat.PNG);

                                            // Runs after saveBitmap in the same runnable, so the
                                            // JSON is stored only once the save call has returned.
                                            GlobalPreferences.getInstance().putString(GlobalPreferences.SPLASH_SCREEN_JSON_KEY, item.toString());
                                        }
                                    };

                                    // On the main thread, the file and preference writes are
                                    // handed to ThreadManager's post. On any other thread they run
                                    // immediately.
                                    if(Thread.currentThread() == Looper.getMainLooper().getThread())
                                    {
                                        ThreadManager.getInstance().post(runnable);
                                    }
                                    else
                                    {
                                        runnable.run();
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                        }
                    }
                    break;
                }
            }
        }
        // The server code is returned as is, not a fixed 0.
        return code;
    }

    /**
     * Set during instance construction, before parseResult can use it. Memory caching is off for
     * these splash image loads.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .build();
}
