package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The clear-button text box, also when made in code without a right icon. */
@RunWith(RobolectricTestRunner.class)
public class ClearEditTextTest {

    @Test
    public void boxMadeInCodeTakesText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearEditText box = new ClearEditText(activity);
        box.setText("abc");
        assertEquals("abc", box.getText().toString());
    }
}
