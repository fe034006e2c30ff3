/*
 * Stores ConfigVideo rows through the generic Storage base. It reports no event ids for add,
 * modify or delete, and it finds one row by video type, source, video id and play URL together.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.video.ConfigVideo;

import java.util.List;

public class ConfigVideoStorage extends Storage<ConfigVideo> {

    /**
     * Private, so the holder class below is the only place an instance is made.
     */
    private ConfigVideoStorage() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the instance, on the
     * first getInstance call, and class initialization is thread safe without explicit locking.
     */
    private static class Instance {
        private static ConfigVideoStorage instance = new ConfigVideoStorage();
    }

    public static ConfigVideoStorage getInstance() {
        return Instance.instance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return ConfigVideo.dbInfo;
    }

    @Override
    public ConfigVideo getNewItem() {
        return new ConfigVideo();
    }

    @Override
    public EventId getAddEventId() {
        // Null id for adds; modify and delete below also return null.
        return null;
    }

    @Override
    public EventId getMODEventId() {
        return null;
    }

    @Override
    public EventId getDELEventId() {
        return null;
    }

    /**
     * All four columns must match. The two ints become decimal strings, while videoId and playUrl
     * are passed as given. Returns the first row, or null when the list is null or empty.
     */
    public ConfigVideo getItem(int videoType, int source, String videoId, String playUrl) {
        List<ConfigVideo> items = getSelectItemList("f_videoType = ? AND f_source = ? AND f_videoId = ? AND f_playUrl= ?",
                new String[]{videoType + "", source + "", videoId, playUrl});
        ConfigVideo result = null;
        if (items != null && items.size() > 0) {
            result = items.get(0);
        }
        return result;
    }
}
