package com.tencent.gamehelper.storage;

import static org.junit.Assert.assertEquals;

import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The storage's update of a row kept twice, as two writers' exist-then-add can leave it. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /** A group kept twice is renamed (the update's key clash): one row is left, with the new name, which the screens read. */
    @Test
    public void updateOfARowKeptTwiceLeavesOneWithTheNewValues() {
        StorageManager.getInstance().initManual("10001");
        for (int i = 0; i < 2; i++) {
            Contact group = new Contact();
            group.f_roleId = 79999;
            group.f_roleName = "Ming、Hong、Bai";
            ContactStorage.getInstance().add(group);
        }
        Contact read = ContactManager.getInstance().getContact(79999);
        read.f_roleName = "周末五排";
        ContactStorage.getInstance().update(read);
        assertEquals(1, ContactStorage.getInstance().getSelectItemList("f_roleId = ?", "79999").size());
        assertEquals("周末五排", ContactManager.getInstance().getContact(79999).f_roleName);
    }
}
