/*
 * Stand-in for DanmakuFlameMaster (bilibili danmaku library, not served): the members the app
 * calls, working simply.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Display settings of a DanmakuView and the factory of its danmakus. */
public class DanmakuContext {
    /** Makes danmakus of a kind. */
    public static class DanmakuFactory {
        public BaseDanmaku createDanmaku(int type) {
            switch (type) {
                case BaseDanmaku.TYPE_SCROLL_RL:
                case BaseDanmaku.TYPE_SCROLL_LR:
                case BaseDanmaku.TYPE_FIX_TOP:
                case BaseDanmaku.TYPE_FIX_BOTTOM:
                    return new BaseDanmaku(type);
                default:
                    return null;
            }
        }
    }

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public int danmakuStyle;
    public float[] styleValues = new float[0];
    public boolean duplicateMergingEnabled;
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public BaseCacheStuffer cacheStuffer;
    public Map<Integer, Integer> maximumLines = new HashMap<>();
    public int margin;
    public Map<Integer, Boolean> preventOverlapping = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        styleValues = values;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStuffer = stuffer;
        if (stuffer != null) {
            stuffer.setProxy(proxy);
        }
        return this;
    }

    /** Lines per danmaku kind; null lifts every limit. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines = lines != null ? lines : new HashMap<Integer, Integer>();
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        preventOverlapping = pairs != null ? pairs : new HashMap<Integer, Boolean>();
        return this;
    }
}
