package com.tencent.gamehelper.ui.information;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.tencent.gamehelper.model.SearchKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryAdapterTest {

    /** A placeholder entry gets a row when the list lays it out with no row to reuse. */
    @Test
    public void placeholderEntryIsLaidOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchKey placeholder = new SearchKey();
        placeholder.f_id = -2;
        List<SearchKey> keys = new ArrayList<>();
        keys.add(placeholder);
        ListView list = new ListView(activity);
        list.setAdapter(new SearchHistoryAdapter(activity, keys));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
    }
}
