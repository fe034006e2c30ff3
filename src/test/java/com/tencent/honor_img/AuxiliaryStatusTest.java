package com.tencent.honor_img;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The auxiliary switches the grid saves, as the game plug-in and the float windows read them. */
@RunWith(RobolectricTestRunner.class)
public class AuxiliaryStatusTest {

    @Test
    public void savedSwitchesComeBackOnLoad() {
        Context context = RuntimeEnvironment.getApplication();
        AuxiliaryStatus.rejectSms = true;
        AuxiliaryStatus.gamePlayerInfo = true;
        AuxiliaryStatus.saveAuxiliary(context, "open-1");

        AuxiliaryStatus.rejectSms = false;
        AuxiliaryStatus.gamePlayerInfo = false;
        AuxiliaryStatus.loadAuxiliary(context, "open-1");

        assertTrue(AuxiliaryStatus.rejectSms);
        assertTrue(AuxiliaryStatus.getBoolean(context, "game_player_info", false));
    }

    @Test
    public void aSwitchNeverWrittenReadsAsTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(AuxiliaryStatus.isFeatureEnabled(context, "against_skill", false));
        assertTrue(AuxiliaryStatus.getFlag(null, "against_skill", true));
    }

    @Test
    public void anItemFollowsTheStoredSwitchOfItsType() {
        Context context = RuntimeEnvironment.getApplication();
        AuxiliaryStatus.setFlag(context, "reject_phone", true);
        AuxiliaryItem phone = new AuxiliaryItem();
        phone.type = 2;
        phone.refreshUserSwitch();
        assertTrue(phone.userSwitchStatus);
        assertFalse(phone.isShieldSMS());
    }
}
