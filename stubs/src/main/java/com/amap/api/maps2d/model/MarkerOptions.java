// Stand-in for the AMap 2D map SDK's MarkerOptions (com.amap.api.maps2d.model).
package com.amap.api.maps2d.model;

public final class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
