// Stand-in for the IM open protocol's common messages (com.tencent.openqq.protocol.imsdk): the user
// id message with its fields, written and read as plain data streams instead of protobuf.
package com.tencent.openqq.protocol.imsdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class im_open_common {
    /** Bytes of a field, read as UTF-8 text. */
    public static final class ByteString {
        private final byte[] data;

        private ByteString(byte[] data) {
            this.data = data;
        }

        public static ByteString copyFromUtf8(String s) {
            return new ByteString(s.getBytes(StandardCharsets.UTF_8));
        }

        public String toStringUtf8() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public static final class BytesField {
        private ByteString value = ByteString.copyFromUtf8("");

        public ByteString get() {
            return value;
        }

        public void set(ByteString value) {
            this.value = value;
        }
    }

    public static final class LongField {
        private long value;

        public long get() {
            return value;
        }

        public void set(long value) {
            this.value = value;
        }
    }

    public static final class IMUserId {
        public final BytesField uidtype = new BytesField();
        public final LongField userappid = new LongField();
        public final BytesField userid = new BytesField();
        public final LongField tinyid = new LongField();

        void writeTo(DataOutputStream out) throws IOException {
            out.writeUTF(uidtype.get().toStringUtf8());
            out.writeLong(userappid.get());
            out.writeUTF(userid.get().toStringUtf8());
            out.writeLong(tinyid.get());
        }

        static IMUserId readFrom(DataInputStream in) throws IOException {
            IMUserId id = new IMUserId();
            id.uidtype.set(ByteString.copyFromUtf8(in.readUTF()));
            id.userappid.set(in.readLong());
            id.userid.set(ByteString.copyFromUtf8(in.readUTF()));
            id.tinyid.set(in.readLong());
            return id;
        }
    }
}
