// Stand-in for the Baidu map SDK's marker overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Fixed once built, with no setters such as setPosition, which the SDK's marker has.
 */
public final class Marker extends Overlay {

    final LatLng position;
    final String title;
    final BitmapDescriptor icon;

    Marker(LatLng position, String title, BitmapDescriptor icon) {
        this.position = position;
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
