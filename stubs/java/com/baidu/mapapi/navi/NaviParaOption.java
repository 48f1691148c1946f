// Stand-in for the Baidu map SDK's hand-off parameters to the Baidu Map app.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {

    String startName;
    String endName;
    LatLng startPoint;
    LatLng endPoint;

    public NaviParaOption startName(String name) {
        startName = name;
        return this;
    }

    public NaviParaOption startPoint(LatLng point) {
        startPoint = point;
        return this;
    }

    public NaviParaOption endName(String name) {
        endName = name;
        return this;
    }

    public NaviParaOption endPoint(LatLng point) {
        endPoint = point;
        return this;
    }
}
