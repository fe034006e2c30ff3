package com.tencent.gamehelper.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.chat.RoleAttributeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchResultAdapterTest {
    private Activity activity;
    private SearchResultAdapter adapter;

    @Before
    public void setUp() {
        // The account's database is opened as after a sign-in.
        StorageManager.getInstance().initManual("1001");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new SearchResultAdapter(activity, SearchHistoryExAdapter.HISTORY_TYPE.HISTORY_TYPE_ALL);
    }

    @After
    public void tearDown() {
        adapter.release();
    }

    /** A friend row of a role with no user behind it (userId 0). */
    private View friendRow(String name, String keyword) {
        Contact friend = new Contact();
        friend.f_roleId = 1001;
        friend.f_userName = name;
        adapter.updateData(keyword, Arrays.<Object>asList(friend));
        return adapter.getView(0, null, new ListView(activity));
    }

    @Test
    public void friendFoundByKeywordIsHighlightedAndOpensItsRole() {
        View row = friendRow("xabcab", "ab");

        Spanned nickname = (Spanned) ((TextView) row.findViewById(R.id.nickname)).getText();
        assertEquals("xabcab", nickname.toString());
        ForegroundColorSpan[] spans = nickname.getSpans(0, nickname.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(1, nickname.getSpanStart(spans[0]));
        assertEquals(3, nickname.getSpanEnd(spans[0]));

        row.findViewById(R.id.custom_view).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoleAttributeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1001L, opened.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));
    }

    @Test
    public void nameWithoutTheKeywordStaysPlain() {
        View row = friendRow("xyz", "ab");

        CharSequence nickname = ((TextView) row.findViewById(R.id.nickname)).getText();
        assertEquals("xyz", nickname.toString());
        if (nickname instanceof Spanned) {
            assertEquals(0, ((Spanned) nickname).getSpans(0, nickname.length(), ForegroundColorSpan.class).length);
        }
    }
}
