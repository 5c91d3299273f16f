// Stand-in for AMap search's PoiItemDetail (details of one place). Nothing asks for details, so
// none is ever made; it only types the listener.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
