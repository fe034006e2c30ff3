package com.tencent.gsdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * The device's last known position for the SDK's reports. requestLocation takes the last fix of
 * the network or GPS provider and asks for one update on the given handler's thread.
 */
public class LocationHelper {
    private static volatile LocationHelper instance;
    private Context context;
    private Handler handler;
    private volatile double latitude = 0;
    private volatile double longitude = 0;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            update(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void init(Context context, Handler handler) {
        LocationHelper helper = getInstance();
        helper.context = context == null ? null : context.getApplicationContext();
        helper.handler = handler;
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null)
                    instance = new LocationHelper();
            }
        }
        return instance;
    }

    public void requestLocation() {
        if (context == null)
            return;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null)
                return;
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (!lm.isProviderEnabled(provider))
                    continue;
                update(lm.getLastKnownLocation(provider));
                lm.requestSingleUpdate(provider, listener, handler == null ? null : handler.getLooper());
                return;
            }
        } catch (SecurityException e) {
            Logger.w("no location permission");
        } catch (Exception e) {
            Logger.e("requestLocation:" + e.getMessage());
        }
    }

    private void update(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
