/*
 * Stand-in for DanmakuFlameMaster (bilibili danmaku library, not served): the members the app
 * calls, working simply.
 */
package master.flame.danmaku.danmaku.model.android;

/** Draws spanned text (text with images). */
public class SpannedCacheStuffer extends BaseCacheStuffer {
}
