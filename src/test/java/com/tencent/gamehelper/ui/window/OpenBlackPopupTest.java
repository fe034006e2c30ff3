package com.tencent.gamehelper.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.main.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The team-up seat popup over MainActivity: shown with the counts, blinks on a seat push, a tap opens the room chat. */
@RunWith(RobolectricTestRunner.class)
public class OpenBlackPopupTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void seatPopupShowsCountsBlinksOnPushAndOpensRoomChat() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        main.windowFocusChanged(true);
        MainActivity activity = main.get();
        OpenBlackManager.WindowState state = new OpenBlackManager.WindowState();
        state.roleId = 11;
        state.groupId = 22;
        state.mode = 1;
        for (int i = 1; i <= 3; i++) {
            OpenBlackManager.SeatEntry seat = new OpenBlackManager.SeatEntry();
            seat.seatId = i;
            seat.open = true;
            state.seats.add(seat);
        }
        OpenBlackManager.getInstance().publish(state);
        NetResult.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView text = (TextView) popup.getContentView().findViewById(R.id.openblack_window_text);
        assertEquals(activity.getString(R.string.openblack_window_text, 4, 4), text.getText().toString());

        // a seat push of another room is ignored; one of this room closes seat 2 and blinks
        EventCenter.getInstance().postEvent(EventId.ON_OPENBLACK_PUSH_MSG, seatClosed(99, 3));
        EventCenter.getInstance().postEvent(EventId.ON_OPENBLACK_PUSH_MSG, seatClosed(22, 2));
        NetResult.waitFor(() -> state.mode == 2);
        assertEquals(3, state.openCount);
        assertTrue(state.seats.get(2).open);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        popup.getContentView().performClick();
        Intent chat;
        do {
            chat = shadowOf(activity).getNextStartedActivity();
        } while (!ChatActivity.class.getName().equals(chat.getComponent().getClassName()));
        assertEquals(22L, chat.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));

        // the room's end (type 25, status not 0) closes the popup for good
        MsgInfo end = seatClosed(22, 0);
        end.f_type = 25;
        end.f_data = "{\"status\": 1}";
        EventCenter.getInstance().postEvent(EventId.ON_OPENBLACK_PUSH_MSG, end);
        NetResult.waitFor(() -> !popup.isShowing());
        assertEquals(3, state.mode);
        main.pause().stop().destroy();
    }

    /** The open count is of the seats whose microphone is open, the user's own seat counted as one. */
    @Test
    public void openCountCountsTheOpenSeats() {
        OpenBlackManager.WindowState state = new OpenBlackManager.WindowState();
        for (boolean open : new boolean[] {true, true, false}) {
            OpenBlackManager.SeatEntry seat = new OpenBlackManager.SeatEntry();
            seat.open = open;
            state.seats.add(seat);
        }
        // ended, as the room's end leaves it for the tests after
        state.mode = 3;
        OpenBlackManager.getInstance().publish(state);
        assertEquals(4, state.totalCount);
        assertEquals(3, state.openCount);
    }

    private static MsgInfo seatClosed(long groupId, long seatId) {
        MsgInfo push = new MsgInfo();
        push.f_type = 19;
        push.f_groupId = groupId;
        push.f_data = "{\"seatId\": " + seatId + "}";
        return push;
    }
}
