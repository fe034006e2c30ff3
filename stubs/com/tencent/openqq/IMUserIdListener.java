// Stand-in for the IM open SDK's listener of user id lookups (com.tencent.openqq).
package com.tencent.openqq;

import java.util.List;

public interface IMUserIdListener {
    void onSucc(List<IMUserId> ids);

    void onError(IMError error, String info);
}
