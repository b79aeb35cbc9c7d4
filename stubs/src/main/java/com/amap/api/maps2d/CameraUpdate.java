// Stand-in for the AMap 2D map SDK's CameraUpdate (com.amap.api.maps2d): a camera move (target and/or zoom).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;// NaN 表示不变

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
