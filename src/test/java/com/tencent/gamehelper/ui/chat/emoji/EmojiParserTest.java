package com.tencent.gamehelper.ui.chat.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Text with emoji links as the chat sends and shows it: mentions, byte offsets, links. */
@RunWith(RobolectricTestRunner.class)
public class EmojiParserTest {
    private static final String MENTION = "[[5,3,2,\"{\\\"roleId\\\":7,\\\"roleName\\\":\\\"@Bob \\\"}\"]]";

    @Test
    public void mentionMarkerShowsTheRoleName() {
        assertEquals("hi @Bob !", EmojiParser.parse("hi at!", MENTION, 10, 10).toString());
        assertEquals("hi @Bob !", EmojiParser.parseText("hi at!", MENTION));
    }

    @Test
    public void mentionIsFoundForItsRoleOnly() {
        assertTrue(EmojiParser.isRoleMentioned(7, MENTION));
        assertFalse(EmojiParser.isRoleMentioned(8, MENTION));
        assertFalse(EmojiParser.isRoleMentioned(7, "not json"));
    }

    @Test
    public void offsetsAreUtf8Bytes() {
        assertEquals("你好", EmojiParser.getTextBeforeEmoji("你好em", 6));
        assertNull(EmojiParser.getTextBeforeEmoji("你好em", 9));
    }

    @Test
    public void brokenOrOutOfRangeLinksLeaveTheText() {
        assertEquals("plain", EmojiParser.parse("plain", "[oops", 10, 10).toString());
        assertEquals("ab", EmojiParser.parse("ab", "[[5,1,9,\"{}\"]]", 10, 10).toString());
    }

    @Test
    public void linksGoOutAndComeBackTheSame() {
        List<EmojiLink> infos = new ArrayList<>();
        EmojiLink image = new EmojiLink(7, 0, 0, "{\"local\":\"/a.png\"}");
        image.extra = "x";
        infos.add(image);
        infos.add(new EmojiLink(1, 4, 2, "face_01"));
        List<EmojiLink> back = EmojiParser.decodeLinks(EmojiParser.encodeLinks(infos));
        assertEquals(2, back.size());
        assertEquals("{\"local\":\"/a.png\"}", back.get(0).data);
        assertEquals("x", back.get(0).extra);
        assertEquals(4, back.get(1).start);
        assertEquals(2, back.get(1).length);
    }
}
