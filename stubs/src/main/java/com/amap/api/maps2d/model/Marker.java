// Stand-in for the AMap 2D map SDK's Marker (com.amap.api.maps2d.model): a marker added to an AMap, which it can leave again.
package com.amap.api.maps2d.model;

import java.util.List;

public final class Marker {

	private final LatLng position;
	private final BitmapDescriptor icon;
	private final List<Marker> map;

	public Marker(MarkerOptions options, List<Marker> map) {
		position = options.position;
		icon = options.icon;
		this.map = map;
	}

	public void remove() {
		map.remove(this);
	}
}
