/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served): a position
 * as the stand-in manager reports it, taken from an android.location.Location.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    float getAccuracy();

    String getProvider();

    long getTime();
}
