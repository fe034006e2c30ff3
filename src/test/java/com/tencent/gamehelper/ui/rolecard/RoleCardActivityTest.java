package com.tencent.gamehelper.ui.rolecard;

import static org.junit.Assert.assertTrue;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.ui.personhomepage.RoleCardListFragment;
import com.tencent.gamehelper.ui.personhomepage.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The role cards of the signed-in user's roles in the current game, as the tool box opens them. */
@RunWith(RobolectricTestRunner.class)
public class RoleCardActivityTest {

    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    public void cardsOfTheShownRolesAreAskedFor() {
        RoleCardActivity activity = Robolectric.buildActivity(RoleCardActivity.class).setup().get();
        NetResult.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.role_card_view) instanceof RoleCardListFragment);
        assertTrue(SignedIn.request("/game/rolecard").contains("roleId=30001"));
    }
}
