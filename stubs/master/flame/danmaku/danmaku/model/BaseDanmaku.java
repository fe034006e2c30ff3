/*
 * Stand-in for DanmakuFlameMaster (bilibili danmaku library, not served): the members the app
 * calls, working simply.
 */
package master.flame.danmaku.danmaku.model;

/** One danmaku: text, style, kind (scroll, top, bottom) and the time it shows at (ms). */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL  = 1;
    public static final int TYPE_SCROLL_LR  = 6;
    public static final int TYPE_FIX_TOP    = 5;
    public static final int TYPE_FIX_BOTTOM = 4;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize = 25f;
    public int textColor = 0xFFFFFFFF;
    public int textShadowColor;
    public int borderColor;
    public int type = TYPE_SCROLL_RL;
    public long duration = 3800;
    private long time;

    public BaseDanmaku() {
    }

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    /** Whether the danmaku shows at the given play time. */
    public boolean isShownAt(long playTime) {
        return playTime >= time && playTime < time + duration;
    }
}
