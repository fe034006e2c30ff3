/*
 * Stand-in for the Tencent COS upload SDK (com.tencent.cos). Uploads are not sent to the cloud:
 * putObject copies the file into the app's files dir under cos/<bucket>/<cosPath> on a worker
 * thread and answers with that file's file:// URL as resource_path.
 */
package com.tencent.cos;

import com.tencent.cos.common.COSEndPoint;

public class COSClientConfig {
    private COSEndPoint endPoint = COSEndPoint.COS_GZ;

    public void setEndPoint(COSEndPoint endPoint) {
        this.endPoint = endPoint;
    }

    public COSEndPoint getEndPoint() {
        return endPoint;
    }
}
