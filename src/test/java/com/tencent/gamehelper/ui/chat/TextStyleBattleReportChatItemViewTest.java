package com.tencent.gamehelper.ui.chat;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.tencent.gamehelper.codol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextStyleBattleReportChatItemViewTest {

    /** The battle report row is built on its screen's context, with its layout inflated. */
    @Test
    public void rowIsBuiltWithItsLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextStyleBattleReportChatItemView row = new TextStyleBattleReportChatItemView(activity);
        assertNotNull(row.findViewById(R.id.ll1));
    }
}
