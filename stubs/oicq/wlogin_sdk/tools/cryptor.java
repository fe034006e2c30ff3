/*
 * Stand-in for the QQ sign-in SDK (wtlogin, oicq.wlogin_sdk; not served): the members the app
 * calls. Sign-in is not rebuilt: accounts the user accepted are kept on the device, no real key
 * is made.
 */
package oicq.wlogin_sdk.tools;

/**
 * TEA (16 rounds) over 8-byte blocks with a 16-byte key. The input is padded to whole blocks;
 * the first byte holds the pad length.
 */
public class cryptor {
    private static final int DELTA = 0x9E3779B9;

    public static byte[] encrypt(byte[] in, int off, int len, byte[] key) {
        if (in == null || key == null || key.length < 16 || off < 0 || len < 0 || off + len > in.length) {
            return null;
        }
        int pad = 8 - (len + 1) % 8;
        if (pad == 8) {
            pad = 0;
        }
        byte[] plain = new byte[1 + pad + len];
        plain[0] = (byte) pad;
        System.arraycopy(in, off, plain, 1 + pad, len);
        int[] k = new int[4];
        for (int i = 0; i < 4; i++) {
            k[i] = readInt(key, i * 4);
        }
        byte[] out = new byte[plain.length];
        for (int p = 0; p < plain.length; p += 8) {
            int y = readInt(plain, p);
            int z = readInt(plain, p + 4);
            int sum = 0;
            for (int r = 0; r < 16; r++) {
                sum += DELTA;
                y += ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
                z += ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
            }
            writeInt(out, p, y);
            writeInt(out, p + 4, z);
        }
        return out;
    }

    private static int readInt(byte[] b, int p) {
        return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int p, int v) {
        b[p] = (byte) (v >>> 24);
        b[p + 1] = (byte) (v >>> 16);
        b[p + 2] = (byte) (v >>> 8);
        b[p + 3] = (byte) v;
    }
}
