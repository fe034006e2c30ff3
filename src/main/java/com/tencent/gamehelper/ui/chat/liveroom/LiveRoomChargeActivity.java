package com.tencent.gamehelper.ui.chat.liveroom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.pay.MidasPayManager;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;

/**
 * Tops up the live room's coins through Midas: the balance, and the amount to buy (the shortfall
 * for the chosen gift, LIVEROOMCHARGEACTIVITY_DIFFERENCE, when there is one). A paid top-up
 * closes the screen; a cancelled or failed one says so and stays.
 */
public class LiveRoomChargeActivity extends BaseActivity implements View.OnClickListener, IAPMidasPayCallBack {
    private EditText amountInput;
    private String offerId;
    private String platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveroom_charge);
        setTitle("充值");
        int balance = getIntent().getIntExtra("LIVEROOMCHARGEACTIVITY_BALANCE", 0);
        int difference = getIntent().getIntExtra("LIVEROOMCHARGEACTIVITY_DIFFERENCE", 0);
        offerId = getIntent().getStringExtra("LIVEROOMCHARGEACTIVITY_OFFERID");
        platform = getIntent().getStringExtra("LIVEROOMCHARGEACTIVITY_PF");
        ((TextView) findViewById(R.id.liveroom_charge_balance)).setText("余额：" + balance);
        amountInput = (EditText) findViewById(R.id.liveroom_charge_amount);
        if (difference > 0) {
            amountInput.setText(String.valueOf(difference));
        }
        findViewById(R.id.liveroom_charge_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.liveroom_charge_pay) {
            return;
        }
        long amount = 0;
        try {
            amount = Long.parseLong(amountInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            // amount stays 0
        }
        if (amount <= 0) {
            TGTToast.showToast("请输入充值数量");
            return;
        }
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        MidasPayManager.getInstance().payVirtualCoin(this, amount, account != null ? account.uin : null, offerId, platform, this);
    }

    @Override
    public void MidasPayCallBack(final APMidasResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.resultCode == 0 && response.payState == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else if (response.resultCode == 2 || response.payState == 1) {
                    TGTToast.showToast("取消支付");
                } else {
                    TGTToast.showToast(TextUtils.isEmpty(response.resultMsg) ? "充值失败" : response.resultMsg);
                }
            }
        });
    }

    @Override
    public void MidasPayNeedLogin() {
        TGTToast.showToast("登陆态失效");
    }
}
