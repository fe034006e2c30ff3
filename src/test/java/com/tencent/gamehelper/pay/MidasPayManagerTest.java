package com.tencent.gamehelper.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void coinOrderIsAnsweredUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Callback callback = new Callback();
        MidasPayManager.getInstance().payVirtualCoin(activity, 60, "10001", "1450000001", "pf", callback);

        NetResult.waitFor(() -> callback.response != null);
        assertEquals(2, callback.response.resultCode);
        assertEquals(1, callback.response.payState);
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
