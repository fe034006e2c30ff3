/*
 * Holds one parsed replay segment: its pieces, start position, next-request keys and request
 * progress.
 */
package com.tencent.gamehelper.video;

import org.json.JSONArray;

/**
 * 推荐信息与数据结构
 */

public class VideoSegment {
    public long seekTime;
    public int segmentIndex;
    public long lastVideo;
    public long nextTime;
    public long delayMillis;
    public boolean loaded;
    public int retryCount;

    public JSONArray playInfo;
}
