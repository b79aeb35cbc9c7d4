// Stand-in for the AMap 2D map SDK's CameraUpdate (com.amap.api.maps2d): a camera move.
package com.amap.api.maps2d;

public final class CameraUpdate {

	CameraUpdate() {
	}
}
