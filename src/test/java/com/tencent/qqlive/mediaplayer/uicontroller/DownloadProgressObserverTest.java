package com.tencent.qqlive.mediaplayer.uicontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadProgressObserverTest {
	@Test
	public void unknownTotalSizeIsNoProgress() {
		Context context = RuntimeEnvironment.getApplication();
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/app.apk")));
		final List<Integer> progress = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				progress.add(msg.arg1);
			}
		};
		new DownloadProgressObserver(handler, context, id).onChange(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, progress.size());
		assertEquals(0, (int) progress.get(0));
	}
}
