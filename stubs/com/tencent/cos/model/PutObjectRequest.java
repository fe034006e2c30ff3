/*
 * Stand-in for the Tencent COS upload SDK (com.tencent.cos). Uploads are not sent to the cloud:
 * putObject copies the file into the app's files dir under cos/<bucket>/<cosPath> on a worker
 * thread and answers with that file's file:// URL as resource_path.
 */
package com.tencent.cos.model;

public class PutObjectRequest extends COSRequest {
    private String srcPath;
    private String insertOnly;

    public void setSrcPath(String srcPath) { this.srcPath = srcPath; }
    public String getSrcPath() { return srcPath; }
    public void setInsertOnly(String insertOnly) { this.insertOnly = insertOnly; }
    public String getInsertOnly() { return insertOnly; }
}
