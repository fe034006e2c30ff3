package com.tencent.gamehelper.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.StorageManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a netscene hands the storage comes back through the manager the screens ask. */
@RunWith(RobolectricTestRunner.class)
public class RoleFriendShipManagerTest {

    @Before
    public void setUp() {
        // The app's start (MainApplication) has set up push, device and directories; the
        // account's database is opened as after a sign-in.
        StorageManager.getInstance().initManual("1001");
        RoleFriendShipStorage.getInstance().delAll();
    }

    private static RoleFriendShip ship(long owner, long contact, int type) {
        RoleFriendShip s = new RoleFriendShip();
        s.f_belongToRoleId = owner;
        s.f_roleId = contact;
        s.f_type = type;
        return s;
    }

    @Test
    public void storedLinksReadBackByKind() {
        RoleFriendShipStorage.getInstance().add(ship(10, 20, 0), false);   // game friend
        RoleFriendShipStorage.getInstance().add(ship(10, 30, 2), false);   // small group
        Contact room = new Contact();
        room.f_roleId = 40;
        room.f_groupType = 21000;                                          // chat room
        RoleFriendShipStorage.getInstance().add(RoleFriendShip.getGroupShip(room, 10, false), false);

        RoleFriendShipManager m = RoleFriendShipManager.getInstance();
        assertEquals(3, m.getShipByRole(10).size());
        assertEquals(20, m.getFriendShipByRole(10).get(0).f_roleId);
        assertEquals(30, m.getSmallGroupByRole(10).get(0).f_roleId);
        List<RoleFriendShip> rooms = m.getChatRoomShipByRole(10);
        assertEquals(1, rooms.size());
        assertEquals(9, rooms.get(0).f_type);
        assertNotNull(m.getShipByRoleContact(10, 30));
    }

    @Test
    public void missingLinkOrRoleGivesNull() {
        RoleFriendShipStorage.getInstance().add(ship(10, 20, 0), false);
        assertNull(RoleFriendShipManager.getInstance().getShipByRoleContact(10, 99));
        assertNull(RoleFriendShipManager.getInstance().getShipByRoleContact((Role) null, 20));
        assertEquals(0, RoleFriendShipManager.getInstance().getShipByContact(99).size());
    }
}
