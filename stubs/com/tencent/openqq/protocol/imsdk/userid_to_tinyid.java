// Stand-in for the IM open protocol's user-id-to-tiny-id command (com.tencent.openqq.protocol.imsdk):
// request and answer carry a list of user ids, written and read as plain data streams.
package com.tencent.openqq.protocol.imsdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class userid_to_tinyid {
    /** A repeated field of user ids. */
    public static final class UserIdList {
        private final List<im_open_common.IMUserId> values = new ArrayList<im_open_common.IMUserId>();

        public List<im_open_common.IMUserId> get() {
            return values;
        }

        public void add(im_open_common.IMUserId id) {
            values.add(id);
        }
    }

    private static byte[] write(UserIdList list) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(list.get().size());
            for (im_open_common.IMUserId id : list.get()) {
                id.writeTo(out);
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void read(UserIdList list, byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int n = in.readInt();
        list.get().clear();
        for (int i = 0; i < n; i++) {
            list.add(im_open_common.IMUserId.readFrom(in));
        }
    }

    public static final class ReqBody {
        public final UserIdList userid = new UserIdList();

        public byte[] toByteArray() {
            return write(userid);
        }

        public ReqBody mergeFrom(byte[] data) throws IOException {
            read(userid, data);
            return this;
        }
    }

    public static final class RspBody {
        public final UserIdList userid = new UserIdList();

        public byte[] toByteArray() {
            return write(userid);
        }

        public RspBody mergeFrom(byte[] data) throws IOException {
            read(userid, data);
            return this;
        }
    }
}
