// Stand-in for the AMap Location SDK 1.x LocationManagerProxy (com.amap.api.location): each request posts, on the main looper, ONE fix built from the system properties amap.lat, amap.lng, amap.district, amap.street when amap.lat is set, else none (a phone without a fix).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		String lat = System.getProperty("amap.lat");
		if (lat == null) {
			return;// 没有定位结果
		}
		final AMapLocation location = new AMapLocation(provider);
		location.setLatitude(Double.parseDouble(lat));
		location.setLongitude(Double.parseDouble(System.getProperty("amap.lng", "0")));
		location.setDistrict(System.getProperty("amap.district", ""));
		location.setStreet(System.getProperty("amap.street", ""));
		location.setTime(System.currentTimeMillis());

		Runnable deliver = new Runnable() {
			@Override
			public void run() {
				pending.remove(listener);
				listener.onLocationChanged(location);
			}
		};
		removeUpdates(listener);
		pending.put(listener, deliver);
		handler.post(deliver);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable deliver = pending.remove(listener);
		if (deliver != null) {
			handler.removeCallbacks(deliver);
		}
	}

	public void destroy() {
		for (Runnable deliver : pending.values()) {
			handler.removeCallbacks(deliver);
		}
		pending.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
