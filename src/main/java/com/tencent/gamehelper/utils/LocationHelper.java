/*
 * Wraps the Tencent location SDK to get a single position fix. requestLocation registers this
 * object for updates, and the first onLocationChanged reports coordinates or a failure to the
 * stored callback, then unregisters. The callback field is shared, so a new request replaces the
 * receiver of any pending one.
 */
package com.tencent.gamehelper.utils;

import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationHelper implements TencentLocationListener {

	public interface LocationCallback {
		void onSuccess(double latitude, double longitude);

		void onFailure();
	};

	private Context context;
	private LocationCallback callback;

	public LocationHelper(Context context) {
		// Keeping the application context avoids tying this listener to a short-lived Activity.
		this.context = context.getApplicationContext();
	}

	public void requestLocation(LocationCallback callback) {
		try {
			this.callback = callback;
			TencentLocationRequest request = TencentLocationRequest.create();
			TencentLocationManager locationManager = TencentLocationManager
					.getInstance(context);
			locationManager.requestLocationUpdates(request, this);
		} catch (Throwable t) {
			// Any Throwable from creating or registering the request is logged and reported
			// through onFailure.
			TLog.e("LocationHelper", "", t);
			if (callback != null) callback.onFailure();
		}
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String detail) {
		// err是0表示定位成功
		if (error == 0) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			if (callback != null)
				callback.onSuccess(latitude, longitude);
		} else if (callback != null) 
			callback.onFailure();
		// Unregistering after the first report, success or failure, makes each request deliver one
		// result.
		stopUpdates();
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {

	}

	private void stopUpdates() {
		TencentLocationManager locationManager = TencentLocationManager
				.getInstance(context);
		locationManager.removeUpdates(this);
	}

}
