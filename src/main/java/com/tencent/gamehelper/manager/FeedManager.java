/*
 * Reads cached feed items from FeedStorage by feed id or id range, with optional game and user
 * filters. The range queries grow their WHERE clause piece by piece, each piece starting with "
 * AND ", while append grows the argument array in step. cleanConditions then drops the first " AND
 * " and cleanParameters turns an empty argument array into null. Queries that pass an order sort
 * by descending f_feedId, so a smaller id lies further down the list.
 */
package com.tencent.gamehelper.manager;

import android.text.TextUtils;

import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.storage.FeedStorage;

import java.util.Arrays;
import java.util.List;

/**
 * 动态管理器
 */

public class FeedManager {

    private static volatile FeedManager sInstance = null;

    public static FeedManager getInstance(){
        if (sInstance == null) {
            synchronized (FeedManager.class){
                if (sInstance == null) {
                    sInstance = new FeedManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * First row with this feed id, or null.
     */
    public FeedItem getItemById(long feedId) {
        String where = "f_feedId = ?";
        String arg = feedId + "";
        List<FeedItem> feedItemList = FeedStorage.getInstance().getSelectItemList(where, arg);
        if (feedItemList != null && feedItemList.size() != 0) {
            return feedItemList.get(0);
        }
        return null;
    }

    public boolean existItem(long feedId) {
        String where = "f_feedId = ?";
        List<FeedItem> feedItemList = FeedStorage.getInstance().getSelectItemList(where, feedId + "");
        return feedItemList != null && feedItemList.size() != 0;
    }

    /**
     * Both id bounds are exclusive. The clause already starts with a condition, so the extra
     * pieces need no cleaning; a game or user of 0 or below adds no filter.
     */
    public List<FeedItem> getBetweenData(long bottomFeedId, long topFeedId, int game , long userId) {
        String where = "f_feedId > ? AND f_feedId < ?";
        String[] args = new String[]{bottomFeedId + "", topFeedId + ""};
        if (game > 0) {
            where += " AND f_gameId = ?";
            args = append(args, game + "");
        }
        if (userId > 0) {
            where += " AND f_userId = ?";
            args = append(args, userId + "");
        }
        return FeedStorage.getInstance().getSelectItemList(where, args, "f_feedId desc", null);
    }

    /**
     * topFeedId 0 adds no id bound, so this returns the first limit feeds by descending id.
     */
    public List<FeedItem> getFirstLimitData(int limit, int game, long userId) {
        return getAfterLimitData(0, limit, game, userId);
    }

    /**
     * Feeds older than topFeedId, with no order or limit passed. Example: game 3, topFeedId 100,
     * userId 0 builds " AND f_gameId = ? AND f_feedId < ?", cleaned to "f_gameId = ? AND f_feedId
     * < ?" with args "3" and "100".
     */
    public List<FeedItem> getAfterData(long topFeedId, int game, long userId) {
        String where = "";
        String[] args = new String[0];
        if (game > 0) {
            where += " AND f_gameId = ?";
            args = append(args, game + "");
        }
        if (topFeedId > 0) {
            where += " AND f_feedId < ?";
            args = append(args, topFeedId + "");
        }
        if (userId > 0) {
            where += " AND f_userId = ?";
            args = append(args, userId + "");
        }
        // Both come back null when no filter was added.
        String cleanCondition = cleanConditions(where);
        String[] cleanParameter = cleanParameters(args);
        return FeedStorage.getInstance().getSelectItemList(cleanCondition, cleanParameter);
    }

    public List<FeedItem> getAfterLimitData(long topFeedId, int limit, int game, long userId) {
        String where = "";
        String[] args = new String[0];
        if (game > 0) {
            where += " AND f_gameId = ?";
            args = append(args, game + "");
        }
        if (topFeedId > 0) {
            where += " AND f_feedId < ?";
            args = append(args, topFeedId + "");
        }
        if (userId > 0) {
            where += " AND f_userId = ?";
            args = append(args, userId + "");
        }
        String cleanCondition = cleanConditions(where);
        String[] cleanParameter = cleanParameters(args);
        // The limit is passed as text together with descending order.
        return FeedStorage.getInstance().getSelectItemList(cleanCondition, cleanParameter, "f_feedId desc", limit + "");
    }

    public List<FeedItem> getBeforeData(long bottomFeedId, int game, long userId) {
        return getBeforeData(bottomFeedId, game, userId, false);
    }

    /**
     * Feeds newer than bottomFeedId; with isSyncRefreshData the bound becomes inclusive, so the
     * bottom feed itself comes back too.
     */
    public List<FeedItem> getBeforeData(long bottomFeedId, int game, long userId, boolean isSyncRefreshData) {
        String where = "";
        String[] args = new String[0];
        if (game > 0) {
            where += " AND f_gameId = ?";
            args = append(args, game + "");
        }
        if (bottomFeedId > 0) {
            if (isSyncRefreshData) {
                where += " AND f_feedId >= ?";
            } else {
                where += " AND f_feedId > ?";
            }
            args = append(args, bottomFeedId + "");
        }
        if (userId > 0) {
            where += " AND f_userId = ?";
            args = append(args, userId + "");
        }
        String cleanCondition = cleanConditions(where);
        String[] cleanParameter = cleanParameters(args);
        return FeedStorage.getInstance().getSelectItemList(cleanCondition, cleanParameter, "f_feedId desc", null);
    }

    /**
     * Returns a new array one longer with arg at the end; the input is not changed, so callers
     * must keep the returned array.
     */
    static <T> T[] append(T[] args, T arg) {
        int length = args.length;
        args = Arrays.copyOf(args, length + 1);
        args[length] = arg;
        return args;
    }

    static String cleanConditions(String conditions) {
        // Drops the first five characters, the leading " AND " every piece starts with; an empty
        // or null string gives null.
        return TextUtils.isEmpty(conditions) ? null : conditions.substring(5, conditions.length());
    }

    static String[] cleanParameters(String[] parameters) {
        // An empty argument array becomes null; otherwise it is returned as is.
        return parameters.length == 0 ? null : parameters;
    }
}
