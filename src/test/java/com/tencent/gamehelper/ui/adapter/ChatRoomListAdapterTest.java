package com.tencent.gamehelper.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.tencent.gamehelper.entity.ContactCategoryList;
import com.tencent.gamehelper.entity.MiscInfo;
import com.tencent.gamehelper.model.ContactCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The row flags the chat room list screen sets pick the adapter's row layouts. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomListAdapterTest {

    private static MiscInfo row(boolean primary, boolean secondary, boolean extra) {
        MiscInfo m = new MiscInfo();
        m.primaryFlag = primary;
        m.secondaryFlag = secondary;
        m.extraFlag = extra;
        return m;
    }

    @Test
    public void flagsChooseRowTypes() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ChatRoomListAdapter adapter = new ChatRoomListAdapter(activity);
        List<Object> items = new ArrayList<>();
        items.add(row(false, false, false)); // plain title
        items.add(row(false, true, false));  // gap between categories
        items.add(row(false, false, true));  // line between rooms
        items.add(row(true, false, false));  // title with "all rooms"
        adapter.setItems(items);

        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(3, adapter.getItemViewType(1));
        assertEquals(4, adapter.getItemViewType(2));
        assertEquals(5, adapter.getItemViewType(3));
    }

    private static int gridHeight(ChatRoomListAdapter adapter, ListView parent, int rooms) {
        ContactCategoryList grid = new ContactCategoryList();
        for (int i = 0; i < rooms; i++) {
            grid.categories.add(new ContactCategory("群" + i, ContactCategory.TYPE_ROOM));
        }
        List<Object> items = new ArrayList<>();
        items.add(grid);
        adapter.setItems(items);
        return adapter.getView(0, null, parent).getLayoutParams().height;
    }

    /** A grid of three rooms needs two rows of two columns, one more than a grid of two. */
    @Test
    public void oddRoomCountGetsItsLastGridRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ChatRoomListAdapter adapter = new ChatRoomListAdapter(activity);
        ListView parent = new ListView(activity);
        assertTrue(gridHeight(adapter, parent, 3) > gridHeight(adapter, parent, 2));
    }
}
