/*
 * Loads the emoji table once from the "emoji" asset, resolves each entry's drawable resource, and
 * splits the result into grid pages of 23 emojis plus a delete key. load must run before getPages
 * or getEmojiMap return anything. It fills emojis and emojiByFileName, then builds pages through
 * getPage; later calls return at once. The singleton keeps the Context from its first getInstance
 * call.
 */
package com.tencent.gamehelper.ui.chat.emoji;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tencent.gamehelper.codol.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiManager {
    private static EmojiManager instance;
    private List<EmojiInfo> emojis = new ArrayList<>();
    private List<List<EmojiInfo>> pages = new ArrayList<>();
    private Context context;
    private Map<String, EmojiInfo> emojiByFileName = new HashMap<>();

    private boolean loaded = false;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Object> tagMap = new HashMap<>();

    public static EmojiManager getInstance(Context context) {
        synchronized (EmojiManager.class) {
            if (null == instance) {
                instance = new EmojiManager(context);
            }
        }
        return instance;
    }

    private EmojiManager(Context context) {
        this.context = context;
    }

    /**
     * On an IO or JSON error the stack trace is printed, pages are still built from the emojis
     * parsed so far, and loaded is set, so a failed load is not retried.
     */
    public EmojiManager load() {
        InputStream inputStream = null;

        try {
            if (loaded) {
                return this;
            }
            inputStream = context.getResources().getAssets().open("emoji");
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            // Only the first line of the asset is read, so it must hold the whole JSON array.
            String line = streamReader.readLine();
            if (line != null) {
                JSONArray jsonArray = new JSONArray(line);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String value = item.optString("fileName");
                    int resourceId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
                    // Entries whose fileName matches no drawable in the package are skipped, so
                    // emojis holds only displayable ones.
                    if (resourceId != 0) {
                        EmojiInfo emoji = new EmojiInfo();
                        emoji.name = item.optString("name");
                        emoji.showName = item.optString("showName");
                        emoji.fileName = value;
                        emoji.resId = resourceId;
                        emojis.add(emoji);
                        emojiByFileName.put(value, emoji);
                    }
                }
            }
            streamReader.close();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Rounds up to whole pages of 23, with at least one page. For example, 30 emojis gives 2 pages,
        // 23 gives 1 page, and 10 emojis gives 1 page.
        int count = Math.max(1, (emojis.size() + 22) / 23);
        for (int i = 0; i < count; i++) {
            pages.add(getPage(i));
        }
        loaded = true;
        return this;
    }

    public List<List<EmojiInfo>> getPages() {
        return pages;
    }

    /**
     * pageIndex must not start past the list end: with 30 emojis, page 2 gives subList(46, 30),
     * which throws.
     */
    public List<EmojiInfo> getPage(int pageIndex) {
        final int pageSize = 23;
        int start = pageIndex * pageSize;
        int end = (pageIndex + 1) * pageSize;
        if (end > emojis.size()) {
            end = emojis.size();
        }
        List<EmojiInfo> pageData = new ArrayList<>();
        pageData.addAll(emojis.subList(start, end));

        // Blank EmojiInfo entries, with no name and resId 0, fill the page to 23 cells; with 30
        // emojis, page 1 holds 7 real emojis and 16 blanks.
        if (pageData.size() < pageSize) {
            for (int i = pageData.size(); i < pageSize; i++) {
                pageData.add(new EmojiInfo());
            }
        }

        // After padding the page always holds 23, so each page ends with the delete entry at index
        // 23, making 24 cells.
        if (pageData.size() == 23) { // 开启删除按钮
            EmojiInfo deleteEmoji = new EmojiInfo();
            deleteEmoji.resId = R.drawable.face_del_ico_dafeult;
            pageData.add(deleteEmoji);
        }
        return pageData;
    }

    /**
     * Keyed by drawable file name; a later entry with the same fileName replaces an earlier one.
     */
    public Map<String, EmojiInfo> getEmojiMap() {
        return emojiByFileName;
    }
}
