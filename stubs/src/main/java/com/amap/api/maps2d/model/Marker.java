// Stand-in for the AMap 2D map SDK's Marker (com.amap.api.maps2d.model): a marker added to an AMap.
package com.amap.api.maps2d.model;

public final class Marker {

	private final LatLng position;
	private final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
	}
}
