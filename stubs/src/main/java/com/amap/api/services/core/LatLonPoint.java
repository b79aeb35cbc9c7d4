// Stand-in for the AMap Search SDK's LatLonPoint (com.amap.api.services.core): only used as a field type.
package com.amap.api.services.core;

/**
 * Empty, unlike AMap's, which holds a latitude and longitude.
 */
public class LatLonPoint {
}
