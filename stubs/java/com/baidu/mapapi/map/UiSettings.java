// Stand-in for the Baidu map SDK's gesture settings: the stand-in map takes no gestures, so the setters keep nothing.
package com.baidu.mapapi.map;

public final class UiSettings {

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
