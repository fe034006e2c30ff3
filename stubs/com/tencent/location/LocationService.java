/*
 * Stand-in for the location service of the Tencent location SDK (com.tencent.location, not
 * served): startLocation() asks the stand-in TencentLocationManager for one position and keeps
 * the last one it got.
 */
package com.tencent.location;

import android.content.Context;

import com.tencent.gamehelper.MainApplication;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationService implements TencentLocationListener {
    private static final LocationService INSTANCE = new LocationService();

    private volatile TencentLocation lastLocation;

    public static LocationService getInstance() {
        return INSTANCE;
    }

    public void startLocation() {
        MainApplication app = MainApplication.getMainApplication();
        Context context = app != null ? app.getApplication() : null;
        if (context == null) return;
        TencentLocationManager.getInstance(context).requestLocationUpdates(TencentLocationRequest.create(), this);
    }

    public TencentLocation getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        if (error == TencentLocationManager.ERROR_OK && location != null) {
            lastLocation = location;
        }
        MainApplication app = MainApplication.getMainApplication();
        if (app != null && app.getApplication() != null) {
            TencentLocationManager.getInstance(app.getApplication()).removeUpdates(this);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
}
