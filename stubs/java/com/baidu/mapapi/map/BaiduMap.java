// Stand-in for the Baidu map SDK's map controller: keeps what is added and set, and calls the app's listeners.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int type) {
        mapType = type;
        mapView.postInvalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The flag is only stored for the getter: this map view draws no traffic layer, unlike the
     * SDK, which shows live traffic on the map.
     */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.postInvalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.postInvalidate();
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        mapView.postInvalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        mapView.postInvalidate();
    }

    /**
     * What is on the map now, in the order added.
     */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /**
     * Moves the map at once; the status listener hears start, change and finish afterwards on the
     * main looper, as after a real move.
     */
    public void setMapStatus(MapStatusUpdate update) {
        final MapStatus status = new MapStatus(update.status.target != null ? update.status.target : mapStatus.target,
                update.status.zoom);
        mapStatus = status;
        mapView.postInvalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeStart(status);
                    statusChangeListener.onMapStatusChange(status);
                    statusChangeListener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    public Projection getProjection() {
        return new Projection(mapStatus);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    // Host side: what a user's touch on the map would report.

    public void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
