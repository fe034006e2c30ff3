/*
 * Cancels an active QoS guarantee on a worker thread using QosHelper's static state. A flag
 * claimed in tryBeginCancel keeps cancellations from overlapping. When the stored sQosRsp3 shows a
 * successful start (result 0), the task posts a type-3 JSON request carrying its sessionId and
 * then discards sQosRsp3, so a repeated cancel finds nothing to cancel.
 */
package com.tencent.gsdk.qos;

import org.json.JSONException;
import org.json.JSONObject;

final class QosCancelTask implements Runnable {

    QosCancelTask() {}

    /**
     * Returns false while another cancel holds isDoingReqUnQos. This lock is separate from the one
     * QosAdjustTask uses, so an adjust and a cancel are not kept apart.
     */
    private static boolean tryBeginCancel() {
        synchronized (QosCancelTask.class) {
            if (QosHelper.isDoingReqUnQos) {
                return false;
            }
            QosHelper.isDoingReqUnQos = true;
            return true;
        }
    }

    @Override
    public void run() {

        if (tryBeginCancel()) {
            try {
                QosHelper.isDoingReqUnQos = true;
                QosHelper.log(0, "取消QOS保障...");
                if (null != QosHelper.sQosRsp3 && 0 == QosHelper.sQosRsp3.result) {
                    JSONObject tmpInfo = new JSONObject();
                    try {
                        tmpInfo.put("appid", QosHelper.Appid);
                        tmpInfo.put("sdkver", QosHelper.SdkVer);
                        tmpInfo.put("type", 3);
                        tmpInfo.put("sessionId", QosHelper.sQosRsp3.sessionId);
                        tmpInfo.put("openid", QosHelper.Openid);
                        String resp = QosHttpClient.sendRequest(QosHelper.SvrIp, tmpInfo.toString());
                        QosHelper.log(0, "请求结果：" + resp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    QosHelper.sQosRsp3 = null;
                    QosHelper.isDoingReqUnQos = false;
                } else {
                    QosHelper.log(0, "启动保障不成功或已取消保障，无需再次取消QOS保障");
                    QosHelper.isDoingReqUnQos = false;
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                QosHelper.sQosRsp3 = null;
                if (QosHelper.isDoingReqUnQos) {
                    QosHelper.isDoingReqUnQos = false;
                }
            }
        }
    }
}
