package com.tencent.gamehelper.ui.chat.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.tencent.gamehelper.codol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The emoji panel's data: the shipped assets/emoji list, each entry with its drawable. */
@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {

    @Test
    public void shippedEmojisFillOnePageEndingWithDelete() {
        EmojiManager manager = EmojiManager.getInstance(RuntimeEnvironment.getApplication()).load();
        assertEquals(1, manager.getPages().size());
        List<EmojiInfo> page = manager.getPages().get(0);
        assertEquals(24, page.size());
        assertEquals("[微笑]", page.get(0).name);
        assertEquals(R.drawable.emoji_smile, page.get(0).resId);
        // 8 shipped entries, then empty cells up to 23, then the delete cell.
        assertNull(page.get(8).name);
        assertEquals(R.drawable.face_del_ico_dafeult, page.get(23).resId);
    }

    @Test
    public void emojisAreFoundByFileName() {
        EmojiManager manager = EmojiManager.getInstance(RuntimeEnvironment.getApplication()).load();
        EmojiInfo thumb = manager.getEmojiMap().get("emoji_thumb");
        assertNotNull(thumb);
        assertEquals("赞", thumb.showName);
        assertTrue(thumb.resId != 0);
        assertNull(manager.getEmojiMap().get("no_such_emoji"));
    }
}
