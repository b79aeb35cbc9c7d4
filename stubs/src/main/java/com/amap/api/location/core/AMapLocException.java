// Stand-in for the AMap Location SDK 1.x AMapLocException (com.amap.api.location.core): the stand-in's fixes are all good (error code 0).
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	public int getErrorCode() {
		return 0;
	}
}
