// Stand-in for the Baidu map SDK's base-map point of interest handed to map click listeners (the stand-in map has none to hand).
package com.baidu.mapapi.map;

public class MapPoi {
}
