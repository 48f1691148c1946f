// Stand-in for the Baidu map SDK's POI detail result (the stand-in search never sends one).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
