package com.tencent.gamehelper.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gamehelper.codol.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The load error state hides the content, offers a retry, and hide() brings the content back. */
@RunWith(RobolectricTestRunner.class)
public class PageStateControllerTest {

    @Test
    public void loadErrorOffersRetryAndHideRestoresContent() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout container = new LinearLayout(context);
        View content = new View(context);
        PageStateController controller = new PageStateController(context, container, content);
        AtomicInteger retries = new AtomicInteger();

        controller.showLoadError(v -> retries.incrementAndGet());
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertFalse(controller.isHidden());
        assertEquals("重新加载", ((android.widget.Button) container.findViewById(R.id.back_index)).getText().toString());
        container.findViewById(R.id.back_index).performClick();
        assertEquals(1, retries.get());

        controller.hide();
        assertTrue(controller.isHidden());
        assertEquals(View.VISIBLE, content.getVisibility());
    }
}
