/*
 * Stand-in for the Tencent COS upload SDK (com.tencent.cos). Uploads are not sent to the cloud:
 * putObject copies the file into the app's files dir under cos/<bucket>/<cosPath> on a worker
 * thread and answers with that file's file:// URL as resource_path.
 */
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {
    public String resource_path;
    public String access_url;
}
