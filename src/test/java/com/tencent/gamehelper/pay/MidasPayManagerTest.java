package com.tencent.gamehelper.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.ui.chat.liveroom.LiveRoomChargeActivity;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A payment order reaches the payment stand-in, which answers that nothing was paid. */
@RunWith(RobolectricTestRunner.class)
public class MidasPayManagerTest {

    private static class Callback implements IAPMidasPayCallBack {
        APMidasResponse response;

        @Override
        public void MidasPayCallBack(APMidasResponse response) {
            this.response = response;
        }

        @Override
        public void MidasPayNeedLogin() {
        }
    }

    /** The live room's top-up screen orders 60 coins; the stand-in's unpaid answer leaves it open. */
    @Test
    public void coinOrderIsAnsweredUnpaid() {
        NetResult.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomChargeActivity.class)
                .putExtra("LIVEROOMCHARGEACTIVITY_OFFERID", "1450000001").putExtra("LIVEROOMCHARGEACTIVITY_PF", "pf")
                .putExtra("LIVEROOMCHARGEACTIVITY_DIFFERENCE", 60);
        Activity screen = Robolectric.buildActivity(LiveRoomChargeActivity.class, intent).setup().get();
        screen.findViewById(R.id.liveroom_charge_pay).performClick();

        NetResult.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void orderWithoutOfferIsNotSent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Callback callback = new Callback();
        MidasPayManager.getInstance().payVirtualCoin(activity, 60, "10001", "", "pf", callback);
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(callback.response);
    }
}
