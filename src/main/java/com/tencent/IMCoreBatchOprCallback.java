package com.tencent;

import com.tencent.imcore.IBatchOprCallback;
import com.tencent.imsdk.IMMsfCoreProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the core's answer to a message sent to several users and tells the caller on the main
 * thread, naming the users it failed for.
 */
class IMCoreBatchOprCallback extends IBatchOprCallback {
    private final TIMSendMsgToMultiUserCallback callback;

    IMCoreBatchOprCallback(TIMSendMsgToMultiUserCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(BatchOprDetailInfo info) {
        if (callback == null) {
            return;
        }
        IMMsfCoreProxy.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void fail(final int code, final String desc, BatchOprDetailInfo info) {
        if (callback == null) {
            return;
        }
        final List<String> failed = new ArrayList<String>();
        for (int i = 0; i < info.getErrs().size(); i++) {
            failed.add(info.getErrs().get(i).getString("identifier"));
        }
        IMMsfCoreProxy.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, desc, failed);
            }
        });
    }
}
