// Stand-in for the MTA statistics SDK (com.tencent.omg.stat): when events would be sent. Only recorded.
package com.tencent.omg.stat;

public enum StatReportStrategy {
    INSTANT, ONLY_WIFI, BATCH, APP_LAUNCH, DEVELOPER, PERIOD, ONLY_WIFI_NO_CACHE
}
