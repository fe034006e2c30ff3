package com.tencent.gamehelper.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A dialog built on TGTMsgDialog shows on the screen that makes it. */
@RunWith(RobolectricTestRunner.class)
public class TGTMsgDialogTest {

    @Test
    public void aSubclassShowsOnItsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TGTMsgDialog dialog = new TGTMsgDialog(activity) { };
        dialog.setMessage("msg");
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
