/*
 * Stand-in for DanmakuFlameMaster (bilibili danmaku library, not served): the members the app
 * calls, working simply.
 */
package master.flame.danmaku.danmaku.parser.android;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Reads bilibili danmaku XML: each {@code <d p="seconds,type,size,color,...">text</d>} becomes a
 * danmaku at that time; lines whose attributes do not parse are skipped.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {
    private static final Pattern ITEM = Pattern.compile("<d\\s+p=\"([^\"]*)\"\\s*>(.*?)</d>", Pattern.DOTALL);

    @Override
    protected IDanmakus parse() {
        Danmakus result = new Danmakus();
        Object data = mDataSource != null ? mDataSource.data() : null;
        if (!(data instanceof byte[])) {
            return result;
        }
        String xml = new String((byte[]) data, java.nio.charset.StandardCharsets.UTF_8);
        Matcher matcher = ITEM.matcher(xml);
        while (matcher.find()) {
            String[] values = matcher.group(1).split(",");
            if (values.length < 4) {
                continue;
            }
            try {
                BaseDanmaku danmaku = new BaseDanmaku(Integer.parseInt(values[1].trim()));
                danmaku.setTime((long) (Float.parseFloat(values[0].trim()) * 1000));
                danmaku.textSize = Float.parseFloat(values[2].trim());
                danmaku.textColor = (int) (0xFF000000L | Long.parseLong(values[3].trim()));
                danmaku.text = matcher.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                result.addItem(danmaku);
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return result;
    }
}
