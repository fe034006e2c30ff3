package com.tencent.gamehelper.ui.chat.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.chat.ChatUtil;
import com.tencent.gamehelper.utils.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Text with emoji links: the text holds a two-byte marker ("em" for an emoji, "at" for a mention)
 * at each link's UTF-8 byte offset, and the links are the JSON array of [type, start, length, data]
 * entries (see EmojiLink). Shown text puts the emoji image over its marker and the role name in
 * place of a mention marker.
 */
public class EmojiParser {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int DEFAULT_EMOJI_DIP = 20;

    /** Decodes a links string; an empty or broken one gives an empty list. */
    public static List<EmojiLink> decodeLinks(String links) {
        List<EmojiLink> list = new ArrayList<>();
        if (TextUtils.isEmpty(links)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(links);
            for (int i = 0; i < array.length(); i++) {
                JSONArray item = array.optJSONArray(i);
                if (item == null || item.length() < 3) {
                    continue;
                }
                EmojiLink info = new EmojiLink(item.optInt(0), item.optInt(1), item.optInt(2), item.optString(3, ""));
                if (item.length() > 4) {
                    info.extra = item.optString(4);
                }
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Encodes links as the JSON array the server keeps; null or empty gives "[]". */
    public static String encodeLinks(List<EmojiLink> infos) {
        JSONArray array = new JSONArray();
        if (infos != null) {
            for (EmojiLink info : infos) {
                JSONArray item = new JSONArray();
                item.put(info.type);
                item.put(info.start);
                item.put(info.length);
                item.put(info.data == null ? "" : info.data);
                if (info.extra != null) {
                    item.put(info.extra);
                }
                array.put(item);
            }
        }
        return array.toString();
    }

    /** The text that goes out with the links: the markers already stand in the text. */
    public static String encodeText(String text, List<EmojiLink> infos) {
        return text == null ? "" : text;
    }

    /** The leading blanks that trim() takes off, whose bytes the link offsets must lose. */
    public static String leadingBlanks(String text) {
        if (text == null) {
            return "";
        }
        int i = 0;
        while (i < text.length() && text.charAt(i) <= ' ') {
            i++;
        }
        return text.substring(0, i);
    }

    public static byte[] toBytes(CharSequence text) {
        return text == null ? new byte[0] : text.toString().getBytes(UTF8);
    }

    /**
     * The text before a UTF-8 byte offset, or null when the offset lies past the text's end.
     * Example: "你好em" and offset 6 give "你好".
     */
    public static String getTextBeforeEmoji(String text, int byteOffset) {
        byte[] bytes = toBytes(text);
        if (byteOffset < 0 || byteOffset > bytes.length) {
            return null;
        }
        return new String(bytes, 0, byteOffset, UTF8);
    }

    /** A span of the given text showing the drawable, at the default emoji size. */
    public static SpannableString createEmojiSpan(int resId, String text) {
        Context context = PushManager.getInstance().getContext();
        SpannableString span = new SpannableString(text);
        Drawable drawable = context.getResources().getDrawable(resId);
        if (drawable != null) {
            int size = DisplayUtils.dipToPx(context, DEFAULT_EMOJI_DIP);
            drawable.setBounds(0, 0, size, size);
            span.setSpan(new ImageSpan(drawable), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** The "em" span of the emoji with this file name; a plain "em" when it is unknown. */
    public static SpannableString createEmojiSpan(String fileName) {
        EmojiInfo emoji = emojiByName(fileName);
        if (emoji == null) {
            return new SpannableString("em");
        }
        return createEmojiSpan(emoji.resId, "em");
    }

    private static EmojiInfo emojiByName(String fileName) {
        Context context = PushManager.getInstance().getContext();
        if (context == null || fileName == null) {
            return null;
        }
        return EmojiManager.getInstance(context).load().getEmojiMap().get(fileName);
    }

    /** Text with its emoji images (width x height px) and mention names in place of the markers. */
    public static CharSequence parse(String text, String links, int width, int height) {
        if (text == null) {
            return "";
        }
        List<EmojiLink> infos = decodeLinks(links);
        if (infos.isEmpty()) {
            return text;
        }
        // From the last link back, so the byte offsets of the earlier ones still hold.
        Collections.sort(infos, new Comparator<EmojiLink>() {
            @Override
            public int compare(EmojiLink lhs, EmojiLink rhs) {
                return rhs.start - lhs.start;
            }
        });
        byte[] bytes = toBytes(text);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (EmojiLink info : infos) {
            if (info.start < 0 || info.length < 0 || info.start + info.length > bytes.length) {
                continue;
            }
            int from = new String(bytes, 0, info.start, UTF8).length();
            int to = new String(bytes, 0, info.start + info.length, UTF8).length();
            if (info.type == 1) {
                EmojiInfo emoji = emojiByName(info.data);
                if (emoji != null) {
                    Drawable drawable = PushManager.getInstance().getContext().getResources().getDrawable(emoji.resId);
                    drawable.setBounds(0, 0, width, height);
                    builder.setSpan(new ImageSpan(drawable), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (info.type == 5) {
                builder.replace(from, to, ChatUtil.getRoleName(info.data));
            }
        }
        return builder;
    }

    /** Plain text for digests: "[表情]" for an emoji, the role name for a mention. */
    public static String parseText(String text, String links) {
        if (text == null) {
            return "";
        }
        CharSequence parsed = parse(text, links, 1, 1);
        if (!(parsed instanceof Spannable)) {
            return parsed.toString();
        }
        Spannable spannable = (Spannable) parsed;
        StringBuilder out = new StringBuilder(spannable.toString());
        ImageSpan[] spans = spannable.getSpans(0, spannable.length(), ImageSpan.class);
        List<ImageSpan> ordered = new ArrayList<>();
        Collections.addAll(ordered, spans);
        Collections.sort(ordered, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan lhs, ImageSpan rhs) {
                return spannable.getSpanStart(rhs) - spannable.getSpanStart(lhs);
            }
        });
        for (ImageSpan span : ordered) {
            out.replace(spannable.getSpanStart(span), spannable.getSpanEnd(span), "[表情]");
        }
        return out.toString();
    }

    /** Whether the links mention the role. */
    public static boolean isRoleMentioned(long roleId, String links) {
        for (EmojiLink info : decodeLinks(links)) {
            if (info.type == 5) {
                try {
                    if (new JSONObject(info.data).optLong("roleId") == roleId) {
                        return true;
                    }
                } catch (Exception e) {
                    // not a mention payload
                }
            }
        }
        return false;
    }

    public static boolean isRoleEmoji(long roleId, String links) {
        return isRoleMentioned(roleId, links);
    }
}
