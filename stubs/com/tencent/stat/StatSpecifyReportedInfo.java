// Stand-in for the MTA statistics SDK (com.tencent.stat): the app key and channel an event is reported under. Only kept.
package com.tencent.stat;

public class StatSpecifyReportedInfo {
    private String appKey;
    private String installChannel;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setInstallChannel(String installChannel) {
        this.installChannel = installChannel;
    }

    public String getInstallChannel() {
        return installChannel;
    }
}
