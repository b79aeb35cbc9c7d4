// Stand-in for the AMap 2D map SDK's BitmapDescriptor (com.amap.api.maps2d.model): a marker icon (resource id or bitmap).
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
