package com.tencent.gamehelper.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A message the chat code stores opens or updates the conversation of one of the signed-in
 * account's roles; SessionMgr, started by the app, keeps the session table in step.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionMgrTest {

    @Before
    public void setUp() {
        StorageManager.getInstance().initManual("10001");
        SessionStorage.getInstance().delAll();
        MsgStorage.getInstance().delAll();
        Role mine = new Role();
        mine.f_roleId = 502;
        mine.f_gameId = 20001;
        mine.f_chatGroupList = "[]";
        RoleStorage.getInstance().addOrUpdate(mine, false);
    }

    private static MsgInfo message(long from, long to, long time, String text) {
        MsgInfo m = new MsgInfo();
        m.f_msgType = 0;
        m.f_fromRoleId = from;
        m.f_toRoleId = to;
        m.f_createTime = time;
        m.f_content = text;
        MsgStorage.getInstance().add(m);
        return m;
    }

    private static Session sessionAfter(long roleId, long belongRoleId, int unread) {
        NetResult.waitFor(() -> {
            Session s = SessionMgr.getInstance().getSession(0, roleId, belongRoleId);
            return s != null && s.f_newMsg == unread;
        });
        return SessionMgr.getInstance().getSession(0, roleId, belongRoleId);
    }

    @Test
    public void messagesToMyRoleCountAsUnreadInOneSession() {
        message(900, 502, 1000, "hi\nthere");
        assertEquals("hi there", sessionAfter(900, 502, 1).f_msgContent);
        message(900, 502, 2000, "again");
        Session s = sessionAfter(900, 502, 2);
        assertEquals("again", s.f_msgContent);
        assertEquals("again", MsgStorage.getInstance().getLastBySession(s).f_content);
    }

    @Test
    public void messageBetweenOtherRolesOpensNoSession() {
        message(900, 901, 1000, "not mine");
        message(900, 502, 2000, "mine");
        sessionAfter(900, 502, 1);
        assertNull(SessionMgr.getInstance().getSession(0, 900, 901));
        assertNull(SessionMgr.getInstance().getSession(0, 901, 900));
    }
}
