package com.tencent.gamehelper.ui.auxiliary;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.storage.HonorPicStorage;
import com.tencent.gamehelper.ui.personhomepage.SignedIn;
import com.tencent.honor_img.HonorPicInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The honour timeline of one role, from the pictures stored on the phone. */
@RunWith(RobolectricTestRunner.class)
public class HonorTimeActivityTest {

    private static HonorPicInfo picture(String id, String openId, long time) {
        HonorPicInfo info = new HonorPicInfo();
        info.f_imageId = id;
        info.f_openId = openId;
        info.f_timeStamp = time;
        return info;
    }

    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    public void showsOnlyThePicturesOfTheRoleGroupedByDay() {
        long day = 1700000000000L;
        HonorPicStorage.getInstance().add(picture("a", "open-1", day));
        HonorPicStorage.getInstance().add(picture("b", "open-1", day + 1000));
        HonorPicStorage.getInstance().add(picture("c", "open-2", day));

        assertEquals(1, timelineRows(0L, "open-1"));
    }

    @Test
    public void roleTimelineLeavesOutTheAccountsOtherRoles() {
        long day = 1700000000000L;
        HonorPicInfo mine = picture("r1", "open-3", day);
        mine.f_roleId = 31;
        HonorPicInfo other = picture("r2", "open-3", day + 3 * 86400000L);
        other.f_roleId = 32;
        HonorPicStorage.getInstance().add(mine);
        HonorPicStorage.getInstance().add(other);

        assertEquals(1, timelineRows(31L, "open-3"));
    }

    /** Opens the honour timeline of a role (0: all the account's roles) and counts its rows. */
    private static int timelineRows(long roleId, String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HonorTimeActivity.class);
        intent.putExtra("roleId", roleId);
        intent.putExtra("userId", userId);
        intent.putExtra("TAB_ID", 6);
        HonorTimeActivity activity = Robolectric.buildActivity(HonorTimeActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        return list.getAdapter().getCount();
    }
}
