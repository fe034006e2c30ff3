package com.tencent.gamehelper.ui.personhomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.personhomepage.editor.EditActivity;
import com.tencent.gamehelper.ui.smoba.BattleDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The person home page for oneself and another user, and the edits of one's own profile. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Rule
    public final SignedIn signedIn = new SignedIn();

    /** Opens the page as the side menu's avatar and a user's avatar elsewhere do. */
    private HomePageFragmentV2 open(long toUserId) {
        HomePageActivity.start(SignedIn.host(), toUserId);
        HomePageActivity activity = SignedIn.next(HomePageActivity.class);
        ShadowLooper.idleMainLooper();
        return (HomePageFragmentV2) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void ownPageShowsTheSignedInUser() {
        HomePageFragmentV2 fragment = open(10001L);
        assertEquals(10001L, fragment.getPageConfig().userId);
        assertEquals(10001L, fragment.getPageConfig().myUserId);
        assertTrue(SignedIn.request("/user/getuserinfo").contains("friendUserId=10001"));
    }

    @Test
    public void anotherUsersPageListsTheBattlesOfTheirRoleAndOpensOne() {
        HomePageFragmentV2 fragment = open(10002L);
        assertEquals(10002L, fragment.getPageConfig().userId);
        assertEquals(10001L, fragment.getPageConfig().myUserId);
        // their role of the current game comes from the role list, its battles from the match list
        assertTrue(SignedIn.request("/game/allrolelistv2").contains("friendUserId=10002"));
        assertTrue(SignedIn.request("/play/getmatchlist").contains("roleId=30002"));

        ListView list = (ListView) fragment.getView().findViewById(R.id.home_page_listview);
        int[] battle = {-1};
        NetResult.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof HomePagePlayGameInfo) {
                    battle[0] = i;
                }
            }
            return battle[0] >= 0;
        });
        list.performItemClick(null, battle[0], 0);
        SignedIn.next(BattleDetailActivity.class);
        assertTrue(SignedIn.request("/play/getplaydetail").contains("gameSeq=1001"));
    }

    @Test
    public void nameAndSexAreEditedFromPrivateInfo() {
        PrivateInfoActivity info = Robolectric.buildActivity(PrivateInfoActivity.class).setup().get();
        NetResult.waitFor(() -> AppContactManager.getInstance().getAppContact(10001L) != null);

        info.findViewById(R.id.name_item).performClick();
        EditActivity name = SignedIn.next(EditActivity.class);
        // saving the name unchanged closes the editor without asking the server
        name.findViewById(R.id.funcation).performClick();
        assertTrue(name.isFinishing());
        assertEquals("", NetResult.request(Backend.server(), "/user/updateuserinfo"));

        info.findViewById(R.id.name_item).performClick();
        name = SignedIn.next(EditActivity.class);
        ((EditText) name.findViewById(R.id.edit_name)).setText("阿明");
        name.findViewById(R.id.funcation).performClick();
        assertTrue(SignedIn.request("/user/updateuserinfo").contains("nickname=阿明"));
        NetResult.waitFor(name::isFinishing);

        info.findViewById(R.id.sex_item).performClick();
        EditActivity sex = SignedIn.next(EditActivity.class);
        sex.findViewById(R.id.female_item).performClick();
        sex.findViewById(R.id.funcation).performClick();
        ShadowLooper.idleMainLooper();
        // the user confirms the change in the dialog that tells how many changes are left
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NetResult.waitFor(sex::isFinishing);
        assertTrue(Backend.server().getRequests().toString().contains("sex=2"));
    }

    @Test
    public void remarkIsSavedForAnotherUserButNotForOneself() {
        RemarkActivity.openRemarkForUser(SignedIn.host(), 10001L);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        RemarkActivity.openRemarkForUser(SignedIn.host(), 10002L);
        RemarkActivity remark = SignedIn.next(RemarkActivity.class);
        ((EditText) remark.findViewById(R.id.remark_edit)).setText("同学");
        remark.findViewById(R.id.funcation).performClick();
        String request = SignedIn.request("/user/addremarks");
        assertTrue(request.contains("friendUserId=10002") && request.contains("remark=同学"));
        NetResult.waitFor(remark::isFinishing);
    }
}
