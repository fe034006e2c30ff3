package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.Session;

import org.json.JSONObject;

import java.util.List;

/**
 * Decides the red dots: the session tab dot from the unread counts of a role's sessions, and the
 * home page moment menu dot from new moment and @-remind messages.
 */
public class MessageTipManager {
    private static volatile MessageTipManager sInstance = null;

    /**
     * Game id of the last new-moment or remind tip not yet shown, -1 when there is none.
     */
    private int pendingMomentGameId = -1;

    public static MessageTipManager getInstance() {
        if (sInstance == null) {
            synchronized (MessageTipManager.class) {
                if (sInstance == null) {
                    sInstance = new MessageTipManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Posts ADD_TIP_ON_SESSION_TAB when any session of the role has unread messages, else
     * HIDE_TIP_ON_SESSION_TAB; the role goes with the event. A null role does nothing.
     */
    public void dealMessageTip(Role role) {
        if (role == null) {
            return;
        }
        List<Session> sessions = SessionMgr.getInstance().getRoleAndPlatformSession(role, role.f_gameId);
        int unread = 0;
        if (sessions != null) {
            for (Session session : sessions) {
                if (session != null && session.f_newMsg > 0) {
                    unread += session.f_newMsg;
                }
            }
        }
        // the key the tab bar and the message page read their dot from
        com.tencent.gamehelper.global.GlobalPreferences.getInstance().putBoolean("session_tab_new_message_tip_" + role.f_gameId + role.f_roleId, unread > 0);
        EventCenter.getInstance().postEvent(unread > 0 ? EventId.ADD_TIP_ON_SESSION_TAB : EventId.HIDE_TIP_ON_SESSION_TAB, role);
    }

    /**
     * A new moment feed ({"type":"momentFeed","gameId":..}) raises the moment menu dot of its game.
     */
    public void dealNewMomentTip(Object event) {
        if (event instanceof JSONObject) {
            JSONObject json = (JSONObject) event;
            if ("momentFeed".equals(json.optString("type"))) {
                showMomentTip(json.optInt("gameId"));
            }
        }
    }

    /**
     * An @-remind message ({"gameId":..}) raises the moment menu dot of its game.
     */
    public void dealUnReadMomentTip(Object event) {
        if (event instanceof JSONObject) {
            showMomentTip(((JSONObject) event).optInt("gameId"));
        }
    }

    /**
     * Shows again the moment dot of a tip that came before the home page was ready.
     */
    public void judgeNewMoment() {
        int gameId;
        synchronized (this) {
            gameId = pendingMomentGameId;
        }
        if (gameId >= 0) {
            EventCenter.getInstance().postEvent(EventId.ADD_TIP_ON_HOME_PAGE_MOMENT_MENU, gameId);
        }
    }

    private void showMomentTip(int gameId) {
        synchronized (this) {
            pendingMomentGameId = gameId;
        }
        EventCenter.getInstance().postEvent(EventId.ADD_TIP_ON_HOME_PAGE_MOMENT_MENU, gameId);
    }
}
