/*
 * Stand-in for the QQ sign-in SDK (wtlogin, oicq.wlogin_sdk; not served): the members the app
 * calls. Sign-in is not rebuilt: accounts the user accepted are kept on the device, no real key
 * is made.
 */
package oicq.wlogin_sdk.tlv;

import java.io.ByteArrayOutputStream;

/** One TLV: a 2-byte tag, a 2-byte length and the value written with the put methods. */
public class TlvBuilder {
    private final int tag;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public TlvBuilder(int tag) {
        this.tag = tag;
    }

    public void putByte(byte b) {
        body.write(b);
    }

    public void putInt(int v) {
        body.write(v >>> 24);
        body.write(v >>> 16);
        body.write(v >>> 8);
        body.write(v);
    }

    public void putBytes(byte[] data, int len) {
        body.write(data, 0, len);
    }

    public byte[] build() {
        byte[] value = body.toByteArray();
        byte[] out = new byte[4 + value.length];
        out[0] = (byte) (tag >>> 8);
        out[1] = (byte) tag;
        out[2] = (byte) (value.length >>> 8);
        out[3] = (byte) value.length;
        System.arraycopy(value, 0, out, 4, value.length);
        return out;
    }
}
