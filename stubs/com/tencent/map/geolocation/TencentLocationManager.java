/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served). It hands on
 * to Android's LocationManager (Robolectric's under test): the last known position of the
 * gps, network or passive provider is reported at once; otherwise the first update of an
 * enabled provider is; with no enabled provider (or no permission) an error is reported.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    public static final int ERROR_OK = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_UNKNOWN = 404;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private static TencentLocationManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /** Returns 0 when the request was taken, 1 when no location service is there. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            post(listener, null, ERROR_UNKNOWN, "no location service");
            return 1;
        }
        removeUpdates(listener);
        try {
            for (String provider : PROVIDERS) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    post(listener, new Position(last), ERROR_OK, "OK");
                    return 0;
                }
            }
            for (String provider : PROVIDERS) {
                if (!manager.isProviderEnabled(provider)) continue;
                LocationListener wrapper = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(new Position(location), ERROR_OK, "OK");
                    }

                    @Override
                    public void onStatusChanged(String p, int status, Bundle extras) {
                        listener.onStatusUpdate(p, status, "");
                    }

                    @Override
                    public void onProviderEnabled(String p) {
                    }

                    @Override
                    public void onProviderDisabled(String p) {
                    }
                };
                synchronized (listeners) {
                    listeners.put(listener, wrapper);
                }
                manager.requestLocationUpdates(provider, request != null ? request.getInterval() : 0, 0,
                        wrapper, Looper.getMainLooper());
                return 0;
            }
        } catch (SecurityException e) {
            post(listener, null, ERROR_UNKNOWN, "no location permission");
            return 0;
        }
        post(listener, null, ERROR_NETWORK, "no location provider enabled");
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener wrapper;
        synchronized (listeners) {
            wrapper = listeners.remove(listener);
        }
        if (wrapper != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) manager.removeUpdates(wrapper);
        }
    }

    private void post(final TencentLocationListener listener, final TencentLocation location,
                      final int error, final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location, error, reason);
            }
        });
    }

    private static class Position implements TencentLocation {
        private final Location location;

        Position(Location location) {
            this.location = location;
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public float getAccuracy() {
            return location.getAccuracy();
        }

        @Override
        public String getProvider() {
            return location.getProvider();
        }

        @Override
        public long getTime() {
            return location.getTime();
        }
    }
}
