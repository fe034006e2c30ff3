package com.tencent.qqlive.mediaplayer.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	@Test
	public void firstQueryParamOfFullUrl() {
		assertEquals("200", HttpUtils.getQueryParam("http://127.0.0.1/video/v1.mp4?cdn=200&sdtfrom=v1", "cdn"));
	}
}
