/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served): the callback
 * of TencentLocationManager.requestLocationUpdates.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    /** error is TencentLocation ERROR_OK (0) when location holds a position. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
