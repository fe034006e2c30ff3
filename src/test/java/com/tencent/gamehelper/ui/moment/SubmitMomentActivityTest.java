package com.tencent.gamehelper.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A share into the editor becomes link mode with the payload's button moved under "button". */
@RunWith(RobolectricTestRunner.class)
public class SubmitMomentActivityTest {

    @Test
    public void shareExtrasSwitchToLinkMode() throws Exception {
        Bundle payload = new Bundle();
        payload.putString("momentButton", "{\"type\":1}");
        payload.putString("url", "http://127.0.0.1/news/1");
        Intent intent = new Intent();
        SubmitMomentActivity.putShareExtras(intent, "Patch notes", "/sdcard/icon.png", payload);

        assertEquals(1, intent.getIntExtra("PUBLISH_MODE", 0));
        JSONObject data = new JSONObject(intent.getStringExtra("publishData"));
        assertEquals("Patch notes", data.getString("summary"));
        assertEquals("/sdcard/icon.png", data.getString("icon"));
        assertEquals("{\"type\":1}", data.getString("button"));
        assertEquals("http://127.0.0.1/news/1", data.getString("url"));
        assertFalse(data.has("momentButton"));
    }
}
