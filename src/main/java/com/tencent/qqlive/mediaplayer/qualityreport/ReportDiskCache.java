/*
 * Keeps serializable report objects on disk in one CgiCache, keyed by string, and the ordered list
 * of their keys in a second CgiCache under KEY_CACHE, mirrored in memory by the static keys list.
 * init must run before save, loadAll or removeData, since those use both caches without null
 * checks. save and removeData rewrite the stored key list after every change, and loadAll reads
 * each listed item in key order and then empties both caches and the list.
 */
package com.tencent.qqlive.mediaplayer.qualityreport;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.utils.CgiCache;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>Description:专门用于读写磁盘的封装类 </p>
 */
public class ReportDiskCache {
    private static volatile CgiCache dataCache = null;   //读写数据的cache
    private static volatile CgiCache keyCache = null;    //读写key也即数据cache里面有新增或减少数据项
    /**
     * In-memory copy of the stored key list; it starts empty in each process and is filled from
     * keyCache on the first save.
     */
    static ArrayList<String> keys = new ArrayList<String>();

    private static final String KEY_CACHE = "DiskReadWrite_Key";   //keyCache里保存key列表所用的key

    private ReportDiskCache() {
    }

    //读写磁盘时，初始化 
    public static void init(Context ctx) {
        // Double-checked locking; volatile makes the second check see a store made by another
        // thread. Later calls keep the first instances, whatever Context they pass.
        if (dataCache == null) {
            synchronized (ReportDiskCache.class) {
                if (dataCache == null) {
                    dataCache = CgiCache.getInstance(ctx, "ReportData");
                }
            }
        }

        if (keyCache == null) {
            synchronized (ReportDiskCache.class) {
                if (keyCache == null) {
                    keyCache = CgiCache.getInstance(ctx, "ReportKey");
                }
            }
        }
    }

    //保存到磁盘,保存需要进行序列化
    public synchronized static void save(String key, Serializable data) {
        if(data != null && !TextUtils.isEmpty(key)) {
            dataCache.remove(key);
            dataCache.put(key, data);
            // The stored list is merged in before appending, otherwise the rewrite below would
            // drop keys saved by an earlier run.
            if (keys.isEmpty()) {
                ArrayList<String> stored = (ArrayList<String>)keyCache.get(KEY_CACHE);
                if (stored != null) {
                    keys.addAll(stored);
                }
            }
            // Remove then add moves a re-saved key to the end, so keys [a, b, c] and save(a) give
            // [b, c, a], with no duplicate.
            keys.remove(key);
            keys.add(key);
            keyCache.remove(KEY_CACHE);
            keyCache.put(KEY_CACHE, keys);
        }

    }

    //加载所有的报告
    public synchronized static Object loadAll() {
        ArrayList<Object> dataList = null;
        ArrayList<String> keyList = (ArrayList<String>)keyCache.get(KEY_CACHE);

        if (keyList != null && keyList.size() > 0) {
            Object data = null;
            String key = null;
            for (int i = 0; i < keyList.size(); i++) {
                key = keyList.get(i);
                if (!TextUtils.isEmpty(key)) {
                    data = dataCache.get(key);
                    if (data != null) {
                        if (dataList == null) {
                            dataList = new ArrayList<Object>();
                        }
                        dataList.add(data);
                    }
                }
            }
            // Clearing happens only when the stored key list had entries, so loading drains the
            // cache; the result is null when no item was found.
            dataCache.clear();
            keyCache.clear();
            keys.clear();
        }

        return dataList;
    }

    //删除指定的数据
    public synchronized static void removeData(String key) {
        if (!TextUtils.isEmpty(key)) {
            dataCache.remove(key);
            keys.remove(key);
            keyCache.remove(KEY_CACHE);
            keyCache.put(KEY_CACHE, keys);
        }
    }

}
