// Stand-in for the Baidu map SDK's gesture settings.
package com.baidu.mapapi.map;

public final class UiSettings {

    boolean scrollGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
