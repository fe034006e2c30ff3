/*
 * Reads a key=value setting stored in the comment of a ZIP archive such as an APK. readProperty
 * opens the file, and readZipComment scans backward for the end-of-central-directory record and
 * returns its comment bytes. ApkExternalInfo.parse then splits those bytes into a two-byte marker,
 * a two-byte property length, a block loaded as java.util.Properties, and any trailing bytes.
 * Nothing is cached, so each lookup rereads the file.
 */
package com.tencent.gamehelper.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipException;

/**
 * 从apk包中读取配置数据
 */
public final class ApkMetaReader {

    /**
     * Signature of the ZIP end-of-central-directory record; readZipComment matches its four bytes
     * in the order toBytes returns them.
     */
    protected final static UInt32 endOfCentralDirSig = new UInt32(0x06054b50L);

    /**
     * Two-byte value that every accepted comment must start with; parse throws ProtocolException
     * for any other start.
     */
    private static UInt16 protocolMarker = new UInt16(0x96fa);

    /**
     * 读取apk属性
     *
     * @param f    apk文件
     * @param name 属性名
     * @return 属性值
     * @throws IOException
     */
    public static String readProperty(File f, String name) throws IOException {
        // Null comes back when the archive has no comment or the key is absent. A wrong marker
        // surfaces as ProtocolException, which is an IOException, and the file is closed in either
        // case.
        String ret = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(f, "r");
            byte[] c = readZipComment(raf);
            if (c == null) {
                return ret;
            }
            ApkExternalInfo info = new ApkExternalInfo();
            info.parse(c);
            ret = info.properties.getProperty(name);
        } finally {
            if (raf != null) {
                raf.close();
            }
        }
        return ret;
    }

    private static byte[] readZipComment(RandomAccessFile raf)
            throws IOException {
        boolean found = false;
        // The end record is at least 22 bytes long, so the search starts there and moves back one
        // byte at a time, which still reaches a record that is followed by a comment.
        long currentPos = raf.length() - 22;
        raf.seek(currentPos);
        byte[] endSig = ApkMetaReader.endOfCentralDirSig.toBytes();
        int b = raf.read();
        while (b != -1) {
            // The next three bytes are read only after the first one matches; after a miss the
            // seek below resets the position anyway.
            if (b == endSig[0] && raf.read() == endSig[1]
                    && raf.read() == endSig[2] && raf.read() == endSig[3]) {
                found = true;
                break;
            }
            currentPos--;
            raf.seek(currentPos);
            b = raf.read();
        }
        if (!found) {
            throw new ZipException("archive is not a ZIP archive");
        }
        // The two-byte comment length sits 20 bytes after the start of the signature: 4 signature
        // bytes plus 16 bytes of disk, entry count, size and offset fields.
        raf.seek(currentPos + 4 + 16);
        byte[] ret = new byte[2];
        raf.readFully(ret);
        int commentLen = new UInt16(ret).getValue();

        byte[] comment;
        // A zero length means no comment, which readProperty turns into a null result.
        if (commentLen == 0) {
            comment = null;
        } else {
            comment = new byte[commentLen];
            raf.read(comment);
        }
        return comment;
    }

    private static class ApkExternalInfo {

        Properties properties = new Properties();
        /**
         * Bytes after the property block; stays null when there are none.
         */
        byte[] otherData;

        void parse(byte[] data) throws IOException {
            if (data == null) {
                return;
            }
            ByteBuffer bf = ByteBuffer.wrap(data);
            //读取协议
            byte[] b = new byte[ApkMetaReader.protocolMarker.toBytes().length];
            bf.get(b);
            UInt16 tmp = new UInt16(b);
            if (!ApkMetaReader.protocolMarker.equals(tmp)) {
                throw new ProtocolException("unknow protocl ["
                        + Arrays.toString(data) + "]");
            }
            // Only the marker and at most two more bytes means there is no usable length field, so
            // the properties stay empty.
            if (data.length - b.length <= 2) {
                return;
            }
            //读取property长度
            b = new byte[2];
            bf.get(b);
            tmp = new UInt16(b);
            int pLength = tmp.getValue();
            // A declared length larger than the bytes that follow leaves the properties empty
            // instead of reading past the end.
            if (data.length - ApkMetaReader.protocolMarker.toBytes().length - 2 - pLength < 0) {
                return;
            }
            //读取property
            b = new byte[pLength];
            bf.get(b);
            // Properties.load on an InputStream decodes the block as ISO 8859-1 key=value lines.
            properties.load(new ByteArrayInputStream(b));
            // Example: 30 bytes with pLength 20 leave 30 - 2 - 20 - 2 = 6 bytes of other data.
            int otherLength = data.length - ApkMetaReader.protocolMarker.toBytes().length
                    - b.length - 2;
            //读取其他数据
            if (otherLength > 0) {
                otherData = new byte[otherLength];
                bf.get(otherData);
            }

        }

        @Override
        public String toString() {
            return "ApkExternalInfo [p=" + properties + ", otherData="
                    + Arrays.toString(otherData) + "]";
        }
    }
}
