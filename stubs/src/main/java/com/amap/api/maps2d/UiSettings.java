// Stand-in for the AMap 2D map SDK's UiSettings (com.amap.api.maps2d).
package com.amap.api.maps2d;

public class UiSettings {

	UiSettings() {
	}

	/**
	 * Ignored here, unlike AMap.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomPosition(int position) {
	}
}
