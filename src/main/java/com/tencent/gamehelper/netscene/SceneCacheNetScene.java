/*
 * Gives network scenes a persistent response cache keyed by getCacheKey. Each response body is
 * saved under that key, and getLastResponse reads it back for the base class. handleResponse
 * replays bytes through onSuccess and sets the from-cache flag only for the length of that call.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.model.SceneCache;
import com.tencent.gamehelper.storage.SceneCacheStorage;

import java.util.List;

import org.apache.http.Header;

public abstract class SceneCacheNetScene extends BaseNetScene {


    /**
     * A null or empty key turns saving off; reads still query with that key.
     */
    protected abstract String getCacheKey();

    /**
     * 数据返回来，需要保存
     */
    @Override
    protected void onResponseBody(byte[] data) {
        String cacheKey = getCacheKey();
        if (!TextUtils.isEmpty(cacheKey)) {
            saveCache(cacheKey, data);
        }
    }

    /**
     * 获取上次请求数据，将上次请求的数据返回
     */
    @Override
    protected byte[] getLastResponse() {
        SceneCache sceneCache = getCache();
        if (sceneCache != null) {
            return sceneCache.f_sceneCache;
        }
        return null;
    }

    private SceneCache getCache() {
        // Selects the rows whose f_key equals the key and uses the first one when there are
        // several. No row gives null.
        List<SceneCache> sceneCaches = SceneCacheStorage.getInstance().getSelectItemList("f_key = ?", new String[]{getCacheKey()});
        if (sceneCaches != null && sceneCaches.size() != 0) {
            return sceneCaches.get(0);
        }
        return null;
    }
    /**
     * 保存请求数据
     */
    private void saveCache(String key, byte[] data) {
        SceneCache sceneCache = new SceneCache();
        sceneCache.f_key = key;
        sceneCache.f_sceneCache = data;
        SceneCacheStorage.getInstance().addOrUpdate(sceneCache);
    }


    /**
     * 有缓存的时候 也需要回调接口
     */
    public void handleResponse(int statusCode, Header[] headers, byte[] responseBody) {
        // The flag is cleared right after onSuccess, so later live responses are not marked as
        // cached.
        setFromCache(true);
        onSuccess(statusCode, headers, responseBody);
        setFromCache(false);
    }

}
