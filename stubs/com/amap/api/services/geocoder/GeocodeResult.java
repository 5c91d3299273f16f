// Stand-in for AMap search's GeocodeResult (address to position). Nothing asks for one, so
// none is ever made; it only types the listener.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
