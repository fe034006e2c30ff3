/*
 * Keeps one shared WindowState, a group with its seats and their open flags, and posts it as an
 * ON_OPENBLACK_WINDOW_CHANGE event after every change. From construction onward it listens for
 * push messages, game selection changes and account switches. Push messages for the state's group
 * flip seat flags or end the state, and the other two events refresh or end it. Mode 3 is final
 * for a given state object: every handler skips such a state, and only a new object passed to
 * publish replaces it.
 */
package com.tencent.gamehelper.ui.window;

import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenBlackManager implements EventListener {
    private static OpenBlackManager instance = null;
    private WindowState state = null;
    private EventBinder eventRegistry = new EventBinder();

    private OpenBlackManager() {
        eventRegistry.bind(EventId.ON_OPENBLACK_PUSH_MSG, this);
        eventRegistry.bind(EventId.ON_GAME_SELECT_CHANGED, this);
        eventRegistry.bind(EventId.ON_ACCOUNT_SWITCH, this);
    }

    public static OpenBlackManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building a manager and binding the events twice.
        if (instance == null) {
            synchronized (OpenBlackManager.class) {
                if (instance == null) {
                    instance = new OpenBlackManager();
                }
            }
        }
        return instance;
    }

    public WindowState getState() {
        return state;
    }

    public void refresh() {
        // Re-posts the current state with mode 1, unless there is none or it has reached mode 3.
        if (state != null && state.mode != 3) {
            state.mode = 1;
            publish(state);
        }
    }

    /**
     * The counts include the user as one extra seat that is always counted; for example 3 seats
     * with one closed give total 4 and count 3. The count goes up for seats whose open flag is
     * true.
     */
    public void publish(WindowState state) {
        // The stored object is the one posted, so listeners holding it see later changes made by
        // updateSeat and the event handlers.
        this.state = state;
        state.totalCount = state.seats.size() + 1;
        state.openCount = 1;
        for (SeatEntry seat : state.seats) {
            if (seat.open) {
                state.openCount++;
            }
        }
        EventCenter.getInstance().postEvent(EventId.ON_OPENBLACK_WINDOW_CHANGE, state);
    }

    /**
     * 事件处理函数，处理事件。
     *
     * @param id    事件的id
     * @param param 事件携带的参数
     */
    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_OPENBLACK_PUSH_MSG: {
                if (param != null && param instanceof MsgInfo) {
                    MsgInfo msgInfo = (MsgInfo)param;
                    handlePushMsg(msgInfo);
                }
                break;
            }
            case ON_GAME_SELECT_CHANGED: {
                GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                if (gameInfo != null && state != null && state.mode != 3) {
                    // A different game posts a null event but keeps the stored state, so a later
                    // selection of its game, or a refresh, republishes it with mode 1.
                    if (state.gameId != gameInfo.f_gameId) {
                        EventCenter.getInstance().postEvent(EventId.ON_OPENBLACK_WINDOW_CHANGE, null);
                    } else {
                        state.mode = 1;
                        publish(state);
                    }
                }
                break;
            }
            case ON_ACCOUNT_SWITCH: {
                Role roleInfo = AccountMgr.getInstance().getCurrentRole();
                if (roleInfo != null && state != null && state.mode != 3) {
                    // A different role moves the state to mode 3, after which no event changes it
                    // again.
                    if (state.roleId != roleInfo.f_roleId) {
                        state.mode = 3;
                        publish(state);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void handlePushMsg(MsgInfo msg) {
        JSONObject jsonData = null;
        try {
            // Unparseable data leaves an empty object, so seatId and status both read as -1; a
            // seat update then only matches a seat whose id is -1.
            jsonData = new JSONObject(msg.f_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonData == null) {
            jsonData = new JSONObject();
        }
        long seatId = jsonData.optLong("seatId", -1);

        if (state == null || state.mode == 3) {
            return;
        }
        if (msg.f_groupId != state.groupId) {
            return;
        }
        if (msg.f_type == 19) {
            updateSeat(seatId, false);
        } else if (msg.f_type == 20) {
            updateSeat(seatId, true);
        } else if (msg.f_type == 21) {
            updateSeat(seatId, true);
        } else if (msg.f_type == 25) {
            int reason = jsonData.optInt("status", -1);
            // Any status other than 0 moves the state to mode 3, including a missing one read as
            // -1. Status 0 leaves the state as it is and publishes nothing.
            if (reason != 0) {
                state.mode = 3;
                publish(state);
            }
        }
    }

    private void updateSeat(long seatId, boolean openMic) {
        List<SeatEntry> seats = state.seats;
        if (seats != null) {
            // 只更新状态有变化的对应座位
            for (SeatEntry seat : seats) {
                // Only the first seat with this id whose flag differs is changed, and the state is
                // published once with mode 2. For example, if seat 7 is closed, a type 20 message
                // for seat 7 opens it and openCount rises by one. A message that repeats the
                // current flag publishes nothing.
                if (seatId == seat.seatId && openMic != seat.open) {
                    seat.open = openMic;
                    state.mode = 2;
                    publish(state);
                    return;
                }
            }
        }
    }

    public static class WindowState {
        public long gameId;
        public long roleId;
        public long groupId;
        public long timestamp;
        public int mode;
        public List<SeatEntry> seats = new ArrayList<>();
        public int openCount;
        public int totalCount;
    }

    public static class SeatEntry {
        public long seatId;
        public boolean open;
    }
}
