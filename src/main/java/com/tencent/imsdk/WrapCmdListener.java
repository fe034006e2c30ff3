package com.tencent.imsdk;

import com.tencent.openqq.IMError;
import com.tencent.openqq.IMUserId;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the raw answer to a command sent to the IM server and turns it into the result the
 * wrapped listener expects.
 */
public abstract class WrapCmdListener<T> {
    protected T listener;
    private final List<IMUserId> userIdList = new ArrayList<IMUserId>();

    public WrapCmdListener(T listener) {
        this.listener = listener;
    }

    /** The user ids this answer collects for the listener. */
    protected List<IMUserId> getUserIdList() {
        return userIdList;
    }

    public abstract void onError(IMError error, String info);

    public abstract void onSucc(byte[] data);
}
