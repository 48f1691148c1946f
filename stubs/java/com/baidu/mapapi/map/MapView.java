// Stand-in for the Baidu map SDK's map view: a plain view that draws a flat background, the markers and "my location".
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The flag is ignored and no zoom buttons are drawn, unlike the SDK's view, which shows or
     * hides them.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty here; the SDK's view needs these lifecycle calls to run and release its map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? Color.rgb(70, 90, 60) : Color.rgb(236, 232, 222));
        Projection projection = map.getProjection();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        MyLocationData loc = map.getMyLocationData();
        if (map.isMyLocationEnabled() && loc != null) {
            PointF p = projection.toScreenOffset(new LatLng(loc.latitude, loc.longitude));
            paint.setColor(Color.argb(60, 30, 120, 230));
            canvas.drawCircle(cx + p.x, cy + p.y, Math.max(projection.metersToEquatorPixels(loc.accuracy), 12f), paint);
            paint.setColor(Color.rgb(30, 120, 230));
            canvas.drawCircle(cx + p.x, cy + p.y, 8f, paint);
        }
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                if (marker.position == null || marker.icon == null) {
                    continue;
                }
                Bitmap icon = marker.icon.getBitmap();
                PointF p = projection.toScreenOffset(marker.position);
                canvas.drawBitmap(icon, cx + p.x - icon.getWidth() / 2f, cy + p.y - icon.getHeight(), null);
            }
        }
    }
}
