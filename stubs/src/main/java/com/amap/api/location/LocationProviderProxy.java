// Stand-in for the AMap Location SDK 1.x LocationProviderProxy (com.amap.api.location): provider names.
package com.amap.api.location;

public class LocationProviderProxy {

	public static final String AMapNetwork = "lbs";

	private LocationProviderProxy() {
	}
}
