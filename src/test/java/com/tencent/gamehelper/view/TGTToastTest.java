package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The app's toasts: any thread may ask, the text shows on the main thread; empty text shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class TGTToastTest {

    @Test
    public void aMessageFromAnotherThreadShowsOnTheMainThread() throws InterruptedException {
        Thread worker = new Thread(() -> TGTToast.showToast("已保存到相册", Toast.LENGTH_SHORT));
        worker.start();
        worker.join();
        assertEquals(0, ShadowToast.shownToastCount());

        ShadowLooper.idleMainLooper();

        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void emptyTextShowsNothing() {
        TGTToast.showToast("");
        TGTToast.showToast(null);
        ShadowLooper.idleMainLooper();

        assertEquals(0, ShadowToast.shownToastCount());
    }
}
