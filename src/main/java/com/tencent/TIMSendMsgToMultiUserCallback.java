package com.tencent;

import java.util.List;

/**
 * Told of the outcome of sending one message to several users; on failure, the users it failed for.
 */
public interface TIMSendMsgToMultiUserCallback {
    void onError(int code, String desc, List<String> failedUsers);

    void onSuccess();
}
