/*
 * Handles the server reply to a user-ID-to-tiny-ID lookup: it decodes the response bytes, builds
 * an IMUserId for each returned entry, stores it in both lookup caches, logs it and passes the
 * list to the wrapped listener. Failures, whether from the request or from decoding, reach the
 * listener through onError instead.
 */
package com.tencent.imsdk.userid;

import com.tencent.IMFunc;
import com.tencent.imcore.IMCore;
import com.tencent.imsdk.QLog;
import com.tencent.imsdk.WrapCmdListener;
import com.tencent.openqq.IMError;
import com.tencent.openqq.IMUserId;
import com.tencent.openqq.IMUserIdListener;
import com.tencent.openqq.protocol.imsdk.im_open_common;
import com.tencent.openqq.protocol.imsdk.userid_to_tinyid;

import java.util.List;

final class UserIdToTinyIdResultListener extends WrapCmdListener<IMUserIdListener> {
    UserIdToTinyIdResultListener(UserIdToTinyId cmd, IMUserIdListener listener) {
        super(listener);
    }

    @Override
    public final void onError(IMError error, String info) {

        listener.onError(error, info);
    }

    @Override
    public final void onSucc(byte[] data) {
        userid_to_tinyid.RspBody rspBody = new userid_to_tinyid.RspBody();

        try {
            rspBody.mergeFrom(data);
        } catch (Throwable e) {
            //配置无法解析
            QLog.e("MSF.C.UserIdToTinyId", 1, IMFunc.getExceptionInfo(e));
            // A decoding failure is reported as an invalid-params error, and the method returns
            // before any cache is touched, so a bad reply leaves no partial entries.
            listener.onError(new IMError(IMCore.ERR_INVALID_PARAMS, "parse response failed"), "parse response failed");
            return;
        }
        List<IMUserId> userIdList = getUserIdList();
        for (im_open_common.IMUserId imid : rspBody.userid.get()) {
            IMUserId id = new IMUserId();
            id.setUidType(imid.uidtype.get().toStringUtf8());
            id.setUserAppId(imid.userappid.get());
            id.setUserId(imid.userid.get().toStringUtf8());
            id.setTinyId(imid.tinyid.get());
            userIdList.add(id);
            //建立缓存
            UserIdToTinyId.get().userIdToTinyId.put(id, id.getTinyId());
            TinyIdToUserId.get().tinyIdToUserId.put(id.getTinyId(), id);
        }
        for (IMUserId id : userIdList) {
            QLog.d("MSF.C.UserIdToTinyId", 1, "get userid: " + id + "|tinyid: " + id.getTinyId());
        }
        // This is reached only after every entry has been cached, so the listener can use either
        // cache straight away.
        listener.onSucc(userIdList);
    }

}
