/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk; not served): the members the app calls.
 * Requests go to the WeChat app by intent; WeChat's answer comes back to the app's
 * wxapi.WXEntryActivity as intent extras that handleIntent reads.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbase.ConstantsAPI;

/** Sign-in with WeChat: the request names the scope; an accepted answer carries a one-time code. */
public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_sendauth_req_scope", scope);
            bundle.putString("_wxapi_sendauth_req_state", state);
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_sendauth_resp_token", code);
            bundle.putString("_wxapi_sendauth_resp_state", state);
        }

        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("_wxapi_sendauth_resp_token");
            state = bundle.getString("_wxapi_sendauth_resp_state");
        }
    }
}
