package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.model.Contact;

/**
 * The chat of a hall (a game's public room, friendship type 11): the page chat, whose hall switch
 * lists the hall's rooms as HallItems.
 */
public class HallChatFragment extends PageChatFragment {

    /** One room of a hall, with how full it is (volume 1.0 is full). */
    public static class HallItem {
        public Contact contact;
        public double volume;
    }
}
