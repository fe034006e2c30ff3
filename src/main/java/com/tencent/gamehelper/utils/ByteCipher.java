/*
 * Encrypts and decrypts byte arrays with an XXTEA-style cipher over 32-bit words. encrypt packs
 * the plaintext little-endian into words plus a trailing byte-length word, mixes the words in
 * place and unpacks all of them to bytes. decrypt packs the ciphertext without a length word,
 * reverses the rounds, and trims the output to the recovered length.
 */
package com.tencent.gamehelper.utils;

public class ByteCipher {

    private final static int DELTA = 0x9e3779b9;

    /**
     * Output is four bytes per started plaintext word plus four for the length word. For example,
     * 5 bytes give 2 + 1 words, so 12 bytes.
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data.length != 0) {
            return toBytes(encryptWords(toWords(data, true), toWords(key, false)), false);
        }
        return data;
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data.length != 0) {
            // Gives null when the recovered length word is negative or exceeds the bytes held in
            // the words before it.
            return toBytes(decryptWords(toWords(data, false), toWords(key, false)), true);
        }
        return data;
    }

    /**
     * Mixes data in place and returns the same array. It runs 52/(n+1)+6 rounds, for example 32
     * rounds for two words, and leaves a single word unchanged.
     */
    public static int[] encryptWords(int[] data, int[] key) {
        int n = data.length - 1;
        if (n < 1) {
            return data;
        }
        // Short keys are zero-padded into a new array. Only indices 0 to 3 are ever read, so key
        // words past the fourth are ignored.
        if (key.length < 4) {
            int[] temp = new int[4];
            System.arraycopy(key, 0, temp, 0, key.length);
            key = temp;
        }
        int z = data[n];
        int y = data[0];
        int rounds = 52 / (n + 1) + 6;
        int sum = 0;
        while (true) {
            int remaining = rounds - 1;
            if (rounds <= 0) {
                break;
            }
            sum += DELTA;
            int e = sum >>> 2 & 3;
            int p = 0;
            while (p < n) {
                y = data[(p + 1)];
                z = data[p] + ((y ^ sum) + (z ^ key[(p & 0x3 ^ e)]) ^ (y >>> 3 ^ z << 4) + (z >>> 5 ^ y << 2));
                data[p] = z;
                p++;
            }
            y = data[0];
            z = data[n] + ((y ^ sum) + (z ^ key[(p & 0x3 ^ e)]) ^ (y >>> 3 ^ z << 4) + (z >>> 5 ^ y << 2));
            data[n] = z;
            rounds = remaining;
        }
        return data;
    }

    public static int[] decryptWords(int[] data, int[] key) {
        int n = data.length - 1;
        if (n < 1) {
            return data;
        }
        if (key.length < 4) {
            int[] temp = new int[4];
            System.arraycopy(key, 0, temp, 0, key.length);
            key = temp;
        }
        int z = data[n];
        int y = data[0];
        // The literal equals DELTA as a signed int. sum starts at rounds times DELTA, wrapping in
        // int arithmetic, and steps back by DELTA. It reaches zero only after the same number of
        // rounds that encryptWords ran.
        for (int sum = (52 / (n + 1) + 6) * -1640531527; sum != 0; sum -= -1640531527) {
            int e = sum >>> 2 & 3;
            int p;
            for (p = n; p > 0; p--) {
                z = data[p - 1];
                y = data[p] - ((sum ^ y) + (z ^ key[(p & 0x3 ^ e)]) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4));
                data[p] = y;
            }
            z = data[n];
            y = data[0] - ((sum ^ y) + (z ^ key[(p & 0x3 ^ e)]) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4));
            data[0] = y;
        }
        return data;
    }

    // Packs the bytes little-endian into words, optionally appending the byte length as an extra word.
    private static int[] toWords(byte[] bytes, boolean withLength) {
        int j = bytes.length;
        if ((j & 0x3) == 0) {
            j >>>= 2;
        } else {
            j = (j >>> 2) + 1;
        }
        int[] words = null;
        int byteCount;
        if (withLength) {
            words = new int[j + 1];
            words[j] = bytes.length;
        } else {
            words = new int[j];
        }
        j = 0;
        for (byteCount = bytes.length; j < byteCount; j++) {
            // Byte j goes into word j/4 at bit offset 8*(j%4); high bytes of the last word that
            // get no input stay zero.
            words[(j >>> 2)] |= (bytes[j] & 0xFF) << ((j & 0x3) << 3);
        }
        return words;
    }

    private static byte[] toBytes(int[] words, boolean withLength) {
        int byteCount = words.length << 2;
        if (withLength) {
            // The last word is the byte count stored by toWords; it must fit in the words before
            // it.
            byteCount = words[words.length - 1];
            if (byteCount < 0 || byteCount > (words.length - 1) << 2) {
                return null;
            }
        }

        byte[] result = new byte[byteCount];
        for (int j = 0; j < byteCount; j++) {
            result[j] = (byte) (words[(j >>> 2)] >>> ((j & 0x3) << 3) & 0xFF);
        }
        return result;
    }
}
