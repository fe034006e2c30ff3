package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The helper-ID search box: a tap on its search icon with nothing typed only says so. */
@RunWith(RobolectricTestRunner.class)
public class AppIDSearchEditTextTest {

    @Test
    public void emptyQueryIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppIDSearchEditText box = new AppIDSearchEditText(activity, Robolectric.buildAttributeSet().build());
        box.setText("   ");
        box.onRightDrawableClick();
        assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals("   ", box.getText().toString());
    }
}
