/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served): the options
 * of a location request (only the interval is kept).
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval = 10000;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
