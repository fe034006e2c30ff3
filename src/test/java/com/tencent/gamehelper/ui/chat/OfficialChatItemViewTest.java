package com.tencent.gamehelper.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.MsgInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfficialChatItemViewTest {

    /** An article whose picture is w by h, its payload at index 3 of the first link. */
    private static ChatMsgItem article(int w, int h) throws Exception {
        MsgInfo msg = new MsgInfo();
        msg.f_content = "公告";
        JSONObject payload = new JSONObject().put("icon", "drawable://" + R.drawable.report_success)
                .put("w", w).put("h", h).put("content", "内容");
        msg.f_emojiLinks = new JSONArray().put(new JSONArray().put("").put(0).put(0).put(payload.toString())).toString();
        return new ChatMsgItem(msg, 0);
    }

    /**
     * A row added to a screen that already has window focus sizes its picture to the article's
     * ratio, and again to the next article's when it is bound to it.
     */
    @Test
    public void pictureTakesEachBoundArticlesRatio() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OfficialChatItemView row = new OfficialChatItemView(activity);
        row.bindOfficialAccount(article(600, 300), null);
        activity.setContentView(row, new ViewGroup.LayoutParams(900, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        ImageView picture = row.findViewById(R.id.iv_msg_pic);
        assertEquals(450, picture.getLayoutParams().height);

        row.bindOfficialAccount(article(300, 300), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(900, picture.getLayoutParams().height);
    }
}
