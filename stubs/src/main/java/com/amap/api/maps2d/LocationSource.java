// Stand-in for the AMap 2D map SDK's LocationSource (com.amap.api.maps2d): the map's source of my-location fixes.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	public interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
