package com.tencent.gamehelper.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.GameItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Opening a battle room's chat, and starting the game for a room. */
@RunWith(RobolectricTestRunner.class)
public class OpenBlackChatFragmentTest {

    @Test
    public void roomChatOpensInChatActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenBlackChatFragment.launch(activity, 11L, 22L, null, null, 1, 99L);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("OPENBLACK_CHAT_SCENES", intent.getStringExtra("KEY_CHAT_SCENES"));
        assertEquals(11L, intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", 0));
        assertEquals(22L, intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));
        assertEquals(1, intent.getIntExtra("KEY_OPENBLACK_IS_INVITE", 0));
    }

    @Test
    public void gameNotInstalledIsToldNotStarted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameItem game = new GameItem();
        game.f_param = "{\"packageName\":\"com.example.absent.game\"}";
        OpenBlackChatFragment.startGame(activity, game, null, "{}");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.need_install_game), ShadowToast.getTextOfLatestToast());
    }
}
