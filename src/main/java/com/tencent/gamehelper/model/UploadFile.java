/*
 * Carries one upload's paths, signature, bucket, image size, expiry, result URL and order index.
 */
package com.tencent.gamehelper.model;

public class UploadFile {
    public String destPath;
    public String filePath;
    public String sign;
    public String bucket;
    public int width;
    public int height;
    public int expired;
    public String resourceUrl;
    public int index;  //标识是第几张

    public String insertOnly = "0";
}
