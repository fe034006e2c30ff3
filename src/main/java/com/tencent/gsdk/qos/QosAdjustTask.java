/*
 * Runs one QoS adjustment request on a worker thread, working only through static state in
 * QosHelper. It claims isDoingReqQos, makes sure a first-stage response is cached, and records the
 * guaranteed delay in QosAdj. It then either rejects the request or sends the optional second
 * request and reqQos with ipList; each return and each caught exception releases the flag.
 */
package com.tencent.gsdk.qos;

import java.util.List;

final class QosAdjustTask implements Runnable {
    final int curDelay;
    final int retryCount;
    final List ipList;

    QosAdjustTask(int cd, int retry, List iplist) {
        curDelay = cd;
        retryCount = retry;
        ipList = iplist;
    }


    @Override
    public void run() {
        boolean claimed;
        // Check-and-set under a class lock, so only one task at a time proceeds; a task that finds
        // the flag already set returns without doing anything.
        synchronized (QosAdjustTask.class) {
            claimed = !QosHelper.isDoingReqQos;
            if (claimed) {
                QosHelper.isDoingReqQos = true;
            }
        }
        if (claimed) {
            try {
                QosHelper.isDoingReqQos = true;
                // req1 fills sQosRsp1 and runs only when nothing is cached yet; on failure the
                // flag is released so a later task can retry.
                if (null == QosHelper.sQosRsp1) {
                    if (!QosHelper.req1()) {
                        QosHelper.isDoingReqQos = false;
                        return;
                    }
                }
                //保存本次保障的网络延迟
                if (1 == QosHelper.sQosRsp1.adjFlag) {
                    QosHelper.QosAdj = QosHelper.sQosRsp1.ensureAdj;
                } else {
                    QosHelper.QosAdj = 0;
                }
                // The request is rejected only when all three conditions hold. With adjFlag 1,
                // ensureAdj 80, curDelay 60 and retryCount 4 it stops with QosWorked -2; with
                // retryCount 3 or curDelay 90 it falls through to the request.
                if (1 == QosHelper.sQosRsp1.adjFlag && QosHelper.sQosRsp1.ensureAdj > curDelay && retryCount >= 4) {
                    QosHelper.log(0, "不满足保障条件 curDelay:" + curDelay + "<=ensureAdj:" + QosHelper.sQosRsp1.ensureAdj);
                    QosHelper.QosFlag = 0;
                    QosHelper.QosWorked = -2;
                    QosHelper.isDoingReqQos = false;
                    return;
                } else {
                    if (QosHelper.sQosRsp1.secondReqInfo.length() > 0) {
                        QosHelper.req2();
                    }
                    QosHelper.reqQos(ipList);
                }
                QosHelper.isDoingReqQos = false;
            } catch (Exception e) {
                e.printStackTrace();
                QosHelper.isDoingReqQos = false;
            }
        }
    }
}
