package com.tencent.gamehelper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gamehelper.ui.login.WxAuthCallback;
import com.tencent.gamehelper.ui.share.ShareManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Screen WeChat opens with its answer. A sign-in answer goes to the callback that
 * LoginUtil.startWxLogin registered (success only with ERR_OK); the screen then closes.
 */
public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static WxAuthCallback authCallback;

    public static void setAuthCallback(WxAuthCallback callback) {
        authCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = ShareManager.getInstance().getWxApi();
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WxAuthCallback callback = authCallback;
            authCallback = null;
            if (callback != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    callback.onAuthSuccess((SendAuth.Resp) resp);
                } else {
                    callback.onAuthFailure((SendAuth.Resp) resp);
                }
            }
        }
        finish();
    }
}
