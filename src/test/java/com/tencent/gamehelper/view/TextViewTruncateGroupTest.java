package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A name followed by tags in a row: the name gives way to the tags and ends in an ellipsis. */
@RunWith(RobolectricTestRunner.class)
public class TextViewTruncateGroupTest {

    private TextView name;

    private TextViewTruncateGroup row() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewTruncateGroup row = new TextViewTruncateGroup(activity);
        name = new TextView(activity);
        name.setText("a rather long player name");
        row.addView(name, new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT));
        row.addView(new View(activity), new LinearLayout.LayoutParams(150, 40));
        return row;
    }

    private static void measure(View view, int width) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Test
    public void theNameShrinksToTheRoomTheTagsLeave() {
        TextViewTruncateGroup row = row();
        measure(row, 400);

        assertEquals(250, name.getMeasuredWidth());
        assertEquals(TextUtils.TruncateAt.END, name.getEllipsize());
    }

    @Test
    public void aNameWiderThanTheRowLeavesTheTagsTheirWidth() {
        // tags of their own width after a name that alone fills the row
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewTruncateGroup row = new TextViewTruncateGroup(activity);
        TextView longName = new TextView(activity);
        longName.setText("a player name far too long for the row it is shown in");
        row.addView(longName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView tag = new TextView(activity);
        tag.setText("VIP");
        row.addView(tag, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tag.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int tagWidth = tag.getMeasuredWidth();
        measure(row, 2 * tagWidth);

        assertEquals(tagWidth, tag.getMeasuredWidth());
        assertEquals(tagWidth, longName.getMeasuredWidth());
        assertEquals(TextUtils.TruncateAt.END, longName.getEllipsize());
    }

    @Test
    public void aNameThatFitsKeepsItsWidth() {
        TextViewTruncateGroup row = row();
        measure(row, 500);

        assertEquals(300, name.getMeasuredWidth());
        assertNull(name.getEllipsize());
    }
}
