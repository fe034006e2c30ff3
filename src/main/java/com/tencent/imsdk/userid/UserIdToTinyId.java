package com.tencent.imsdk.userid;

import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.openqq.IMUserId;
import com.tencent.openqq.IMUserIdListener;
import com.tencent.openqq.protocol.imsdk.im_open_common;
import com.tencent.openqq.protocol.imsdk.userid_to_tinyid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up the tiny ids of user ids: from the cache when all are known, else by asking the IM
 * server, whose answer fills the cache (UserIdToTinyIdResultListener).
 */
public class UserIdToTinyId {
    public static final String CMD = "openim.userid_to_tinyid";
    private static final UserIdToTinyId instance = new UserIdToTinyId();
    final Map<IMUserId, Long> userIdToTinyId = new ConcurrentHashMap<IMUserId, Long>();

    public static UserIdToTinyId get() {
        return instance;
    }

    public void getTinyIds(List<IMUserId> ids, IMUserIdListener listener) {
        List<IMUserId> cached = new ArrayList<IMUserId>();
        for (IMUserId id : ids) {
            Long tinyId = userIdToTinyId.get(id);
            if (tinyId == null) {
                cached = null;
                break;
            }
            IMUserId copy = new IMUserId();
            copy.setUidType(id.getUidType());
            copy.setUserAppId(id.getUserAppId());
            copy.setUserId(id.getUserId());
            copy.setTinyId(tinyId);
            cached.add(copy);
        }
        if (cached != null) {
            listener.onSucc(cached);
            return;
        }
        userid_to_tinyid.ReqBody req = new userid_to_tinyid.ReqBody();
        for (IMUserId id : ids) {
            im_open_common.IMUserId pb = new im_open_common.IMUserId();
            pb.uidtype.set(im_open_common.ByteString.copyFromUtf8(id.getUidType()));
            pb.userappid.set(id.getUserAppId());
            pb.userid.set(im_open_common.ByteString.copyFromUtf8(id.getUserId()));
            req.userid.add(pb);
        }
        IMMsfCoreProxy.get().request(CMD, req.toByteArray(), new UserIdToTinyIdResultListener(this, listener));
    }
}
