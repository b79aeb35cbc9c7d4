// Stand-in for the AMap Search SDK's GeocodeSearch (com.amap.api.services.geocoder): only used as a field type.
package com.amap.api.services.geocoder;

/**
 * Empty, unlike AMap's, which is built with a Context.
 */
public class GeocodeSearch {
}
