// Stand-in for the Baidu map SDK's projection: a linear mapping around the map centre, 2^(18 - zoom) metres per pixel.
package com.baidu.mapapi.map;

import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    static final double METRES_PER_DEGREE = 111319.49;

    private final MapStatus status;

    Projection(MapStatus status) {
        this.status = status;
    }

    private double metresPerPixel() {
        return Math.pow(2, 18 - status.zoom);
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters / metresPerPixel());
    }

    /**
     * Screen offset of a point from the view centre, in pixels (x east, y south).
     */
    PointF toScreenOffset(LatLng point) {
        double mpp = metresPerPixel();
        double dx = (point.longitude - status.target.longitude) * METRES_PER_DEGREE * Math.cos(Math.toRadians(status.target.latitude));
        double dy = (status.target.latitude - point.latitude) * METRES_PER_DEGREE;
        return new PointF((float) (dx / mpp), (float) (dy / mpp));
    }
}
