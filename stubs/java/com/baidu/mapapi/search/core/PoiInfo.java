// Stand-in for the Baidu map SDK's point of interest in search results.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String city;
    public String address;
    public LatLng location;
}
