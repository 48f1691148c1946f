/*
 * Shows a map screen that finds parking near a point: it centers the map on a default point, then
 * on the device's first location fix, and searches for parks within a radius derived from the
 * current zoom. Each search clears the old markers and posts the center and the radius in km to
 * the nearby-park API. The result fills both a marker set on the map and a pager of park cards.
 * Marker clicks move the pager, and pager swipes swap which marker is drawn large, so mParkList,
 * mOverlayList, mSelectOverlay and the adapter must describe the same result set.
 */
package com.lannovio.parkplus.activity.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.ParkInfo;
import com.lannovio.parkplus.fragment.ParkInfoFragment;
import com.lannovio.parkplus.manager.MapManager;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DialogUtils;
import com.lannovio.parkplus.utils.NetworkUtils;
import com.lannovio.parkplus.view.MyRadarView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CarMapActivity extends BaseActivity implements View.OnClickListener {
    DebugTool DT = DebugTool.getLogger(CarMapActivity.class);
    /**
     * Request code that onActivityResult matches, so only a result from the MapSearchActivity
     * started in onClick is accepted.
     */
    final int SEARCH_REQUEST_CODE = 147;
    final String TAG = "CarMapActivity";
    /**
     * Key under which each overlay's extra info bundle carries its park id; findIndexOfOverLay and
     * onParkSelect read it to tie markers back to parks.
     */
    final String ARG_PARKID = "parkId";


    private LinearLayout map_lyt_search;
    private ImageView map_img_location;
    private ImageView map_img_traffic;
    private ImageView map_img_third;
    private ImageView map_img_back;
    //地图相关
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;

    private boolean isTrafficMap = false; // true:交通路况   false:普通
    private boolean isSatellite = false; //true:卫星地图    false:普通

    private boolean isFirstOffLineLocation = true;  //用于一开始离线定位的状态
    private boolean isFirstLocation = true;  //在线定位可能做出移动动作使用
    /**
     * Scan span in ms set by initLocation before the client starts; after the first GPS or network
     * fix the listener sets SPAN (15000 ms) on the option returned by getLocOption.
     */
    public static final int FIRST_SPAN = 1500;   //第一次定位时长
    public static final int SPAN = 15000;   //正常定位时长
    private LocationClient mLocationClient = null;
    /**
     * The same listener instance is registered in process and unregistered in onDestroy.
     */
    private BDLocationListener myListener = new MyLocationListener();

    public MapManager mapManager = null;

    /**
     * Search radius in meters, computed by mapChange as half the on-screen circle diameter
     * converted through the map projection; it stays 0 until mapChange first succeeds, and
     * getParkList sends it divided by 1000.
     */
    private float mRadius = 0; //单位：m

    /**
     * Static, so the last fix and its address outlive this activity and are shared with any later
     * instance; pager pages and naviGuide read them as the start point.
     */
    private static LatLng location_latlng = null;
    private static String location_name = "";


    // UI相关
    private MyRadarView mRadarView;
    private TextView mZoomTv;
    private ViewPager mViewPager;
    private LinearLayout mNodataLyt, mSearchingLyt;
    private MyPagerAdapter pagerAdapter;

    /**
     * Result of the latest search; it is cleared with the overlays at the start of getParkList and
     * set only in refreshData when the result is non-empty.
     */
    ParkInfo[] mParkList;
    /**
     * Markers currently on the map. Their order is not tied to mParkList order, because
     * onParkSelect removes and appends entries, so lookups go by park id.
     */
    List<Overlay> mOverlayList = new ArrayList<>();
    Overlay mSelectOverlay; //选中的点，比较大的点

    private boolean isShowNoLocationTip = false; //用于显示权限未开的提示，true:代表已经显示过
    /**
     * Extra keys read from the search result intent in onActivityResult.
     */
    public static final String ARG_LATITUDE = "latitude";
    public static final String ARG_LONGITUDE = "longitude";
    /**
     * Current search center, updated when a map move finishes, when the location button is pressed
     * and when a search result arrives; the radar button searches around it.
     */
    private double latitude;
    private double longitude;

    //根据停车位id找到parkList里面对应的索引，-1代表失败
    private int findIndexOfParkList(String id) {
        if (TextUtils.isEmpty(id) || (mParkList == null) || (mParkList.length <= 0)) {
            return -1;
        }
        for (int i = 0; i < mParkList.length; i++) {
            if (mParkList[i] != null && (mParkList[i].getId() != null) && (mParkList[i].getId().equals(id))) {
                return i;
            }
        }
        return -1;
    }

    //根据停车位id找到overlayList里面对应的索引，-1代表失败
    private int findIndexOfOverLay(String parkId) {
        if (TextUtils.isEmpty(parkId) || (mOverlayList == null) || (mOverlayList.size() <= 0)) {
            return -1;
        }
        for (int i = 0; i < mOverlayList.size(); i++) {
            if (mOverlayList.get(i) != null && (mOverlayList.get(i).getExtraInfo() != null)
                    && !TextUtils.isEmpty(mOverlayList.get(i).getExtraInfo().getString(ARG_PARKID))
                    && (mOverlayList.get(i).getExtraInfo().getString(ARG_PARKID).equals(parkId))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_car_map);
        // MapManager is created here, before initPageView, and naviGuide later relies on it.
        mapManager = new MapManager(this);
    }

    @Override
    protected void initPageView() {
        map_img_location = (ImageView) findViewById(R.id.map_img_location);
        map_img_location.setOnClickListener(this);
        map_img_traffic = (ImageView) findViewById(R.id.map_img_traffic);
        map_img_traffic.setOnClickListener(this);
        map_img_third = (ImageView) findViewById(R.id.map_img_third);
        map_img_third.setOnClickListener(this);
        map_lyt_search = (LinearLayout) findViewById(R.id.map_lyt_search);

        map_img_back = (ImageView) findViewById(R.id.map_img_back);
        map_img_back.setOnClickListener(this);
        mRadarView = (MyRadarView) findViewById(R.id.carmap_radar);
        // The radar's search button reruns the search at the current center and radius, but only
        // while a network connection is reported; otherwise it only shows a toast.
        mRadarView.setSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(CarMapActivity.this)) {
                    CustomToast.showToast(CarMapActivity.this, R.string.tips_no_network);
                } else {
                    getParkList(latitude, longitude, mRadius);
                }
            }
        });

        mZoomTv = (TextView) findViewById(R.id.carmap_tv_zoom);

        // The screen starts in the searching state: the pager and the no-data panel stay hidden
        // until refreshData receives a result or an empty reply.
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setVisibility(View.GONE);
        mNodataLyt = (LinearLayout) findViewById(R.id.carmap_lyt_nodata);
        mNodataLyt.setVisibility(View.GONE);
        mSearchingLyt = (LinearLayout) findViewById(R.id.carmap_lyt_searching);
        mSearchingLyt.setVisibility(View.VISIBLE);

        // The map view lives in a ViewStub, so the stub must be inflated before bmapView can be
        // found and mBaiduMap obtained.
        ViewStub stub = (ViewStub) findViewById(R.id.viewstub_map);
        stub.inflate();

        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(true);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.i(TAG, "onMarkerClick");
                // The marker title is looked up as a park id in the adapter. getIndex returns 0
                // when nothing matches, so an unknown title shows the first page. Moving the pager
                // fires onPageSelected, which swaps the large marker.
                if (marker != null && marker.getTitle() != null) {
                    int index = pagerAdapter.getIndex(marker.getTitle());
                    DT.debug("markerClick mViewPager.getChildCount():" + mViewPager.getChildCount());
                    if (pagerAdapter != null && index >= 0 && index < pagerAdapter.getCount()) {
                        DT.debug("markerClick 移动viewpager到新的点击marker的位置 index:" + index);
                        mViewPager.setCurrentItem(index, true);
                    }
                }
                return false;
            }
        });

        //监听地图状态变化，在Activity中就监听，不要在Fragment中监听，因为mapview不是在Fragment中
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            /**
             * 地图状态变化结束
             * @param mapStatus 地图状态的描述
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.i(TAG, "onMapStatusChangeFinish :" + mapStatus.toString());
                // The camera target becomes the new search center and the radius is recomputed for
                // the new zoom; no search runs here, and the radar only offers its search button.
                latitude = mapStatus.target.latitude;
                longitude = mapStatus.target.longitude;

                mapChange();
                mRadarView.showSearchView();
            }
        });
        // Until a fix arrives, the position is the map's starting point, so the pager pages and
        // naviGuide have a start point.
        if (location_latlng == null) {
            location_latlng = Constans.LUOHU;
        }
        // isFirstLocation is still true at this point, so gotoLocation uses the default zoom of
        // 16.
        gotoLocation(Constans.LUOHU);
    }


    @Override
    protected void process(Bundle savedInstanceState) {

        // Location starts 300 ms after process runs. The client is created, configured by
        // initLocation and given the listener before start, so the first scans use FIRST_SPAN.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBaiduMap.setMyLocationEnabled(true);

                mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
                initLocation();
                mLocationClient.registerLocationListener(myListener);    //注册监听函数
                mLocationClient.start();
            }
        }, 300);

        // The permission check runs at once, before the delayed client start above has happened.
        checkLocationPermissions();
    }

    @Override
    public void onLocationPermissionGranted() {
        // The client exists only after the 300 ms delay in process, so if permission is granted
        // earlier, only the map is resumed here.
        mMapView.onResume();
        if (mLocationClient != null) {
            mLocationClient.start();
        }
    }

    /**
     * Configures the client before it starts: high accuracy mode, bd09ll coordinates to match the
     * map, a FIRST_SPAN scan span, addresses for location_name, and GPS enabled.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);   //高精度模式

        option.setCoorType("bd09ll");
        option.setScanSpan(FIRST_SPAN);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * Clears the previous result's markers and selection and puts the UI into the searching state
     * with the radar animation. It then posts the center and radius to the nearby-park API.
     * Example: rad 1500 m is sent as 1.5.
     */
    public void getParkList(double latitude, double longitude, float rad) {

        // Every old marker is taken off the map before the list is emptied; mParkList and
        // mSelectOverlay are reset with it so no stale park can be selected.
        if (mOverlayList != null && mOverlayList.size() > 0) {
            for (Overlay overlay : mOverlayList) {
                overlay.remove();
            }
            mOverlayList.removeAll(mOverlayList);
            mParkList = null;
            mSelectOverlay = null;
        }

        mRadarView.showAnimation();
        mViewPager.setVisibility(View.GONE);
        mNodataLyt.setVisibility(View.GONE);
        mSearchingLyt.setVisibility(View.VISIBLE);
        DT.debug("###############getParkList#######################");

        String url = Constans.serverUrl + getResources().getString(R.string.api_park_nearby);
        MyHttpRequest<ParkInfo[]> request = new MyHttpRequest<ParkInfo[]>(this);
        request.setMap(MyParamsSet.parkNearby(latitude, longitude, rad / 1000f));
        request.sendPostRequest(url, ParkInfo[].class, new MyCallBack<ParkInfo[]>() {
            @Override
            public void onSuccess(final ParkInfo[] data, String message) {
                DT.debug("getParkList onSuccess :");
                // While the radar is still animating, the result is held until the radar reports
                // that it has finished, so the list appears after the animation; otherwise it is
                // shown at once.
                if (!mRadarView.isScanning()) {
                    refreshData(data);
                } else {

                    mRadarView.setIsRequestFinish(true, new MyRadarView.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            refreshData(data);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                DT.debug("onFinish");
            }
        });
    }

    private void refreshData(ParkInfo[] datas) {
        // Non-empty data while the activity runs shows the pager and stores the array as
        // mParkList. Markers are built before the pager, so the first marker is already large when
        // page 0 appears. Null data, empty data or a stopped activity all show the no-data panel.
        if (isActivityRunning && (datas != null) && (datas.length > 0)) {
            for (int i = 0; i < datas.length; i++) {
                DT.debug("park :" + datas[i].getPark_name());
            }
            mViewPager.setVisibility(View.VISIBLE);
            mNodataLyt.setVisibility(View.GONE);
            mSearchingLyt.setVisibility(View.GONE);
            mParkList = datas;
            for (int i = 0; i < mParkList.length; i++) {
                DT.debug("park### :" + mParkList[i].getPark_name());

            }

            initOverlay(datas);
            initViewPager(datas);
        } else {
            DT.debug("getParkList onSuccess  no data");
            mViewPager.setVisibility(View.GONE);
            mNodataLyt.setVisibility(View.VISIBLE);
            mSearchingLyt.setVisibility(View.GONE);
        }
    }


    /**
     * Makes newParkId's park the only large marker: the old selection is swapped back to a small
     * marker, then the new park's small marker is swapped for a large one that becomes
     * mSelectOverlay. Choosing the park that is already selected does nothing. newParkId must not
     * be null, since equals is called on it.
     */
    private void onParkSelect(String newParkId) {
        String oldParkId = null;
        if (mSelectOverlay != null && mSelectOverlay.getExtraInfo() != null) {
            oldParkId = mSelectOverlay.getExtraInfo().getString(ARG_PARKID);
        }

        DT.debug("onParkSelect markerClick newParkId:" + newParkId);
        DT.debug("onParkSelect markerClick oldParkId:" + oldParkId);
        if (newParkId.equals(oldParkId)) {
            //点击的就是选中的点，不需要额外的操作
            DT.debug("markerClick 点击的就是选中的点，不需要额外的操作");
        } else {
            // 1.1 处理旧的点击
            // 1.1.1 删除旧的大点
            int oldIndexOfOverlay = findIndexOfOverLay(oldParkId);
            //先移除，再添加
            if (mOverlayList != null && oldIndexOfOverlay >= 0 && oldIndexOfOverlay < mOverlayList.size()) {
                mOverlayList.get(oldIndexOfOverlay).remove();
                mOverlayList.remove(oldIndexOfOverlay);
                DT.debug("markerClick remove old overlay");
                // 1.1.2 增加一个小的点
                int oldIndex = findIndexOfParkList(oldParkId);
                if (mParkList != null && oldIndex >= 0 && oldIndex < mParkList.length) {
                    Overlay smallOverlay = MapManager.addMarker(CarMapActivity.this, mBaiduMap, mParkList[oldIndex], false, false);
                    mOverlayList.add(smallOverlay);
                    DT.debug("markerClick add old overlay");
                }
            }

            int newIndex = findIndexOfParkList(newParkId);
            // 2.1 处理新的点击
            // 2.1.1 先删除旧的小的纯色的marker
            int newIndexOfOverlay = findIndexOfOverLay(newParkId); //马上就变为大点
            //先移除，再添加
            if (mOverlayList != null && newIndexOfOverlay >= 0 && newIndexOfOverlay < mOverlayList.size()) {
                mOverlayList.get(newIndexOfOverlay).remove();
                mOverlayList.remove(newIndexOfOverlay);
                DT.debug("markerClick remove new overlay");
                // 2.1.2 再添加一个大的彩色的marker
                if (mParkList != null && newIndex >= 0 && newIndex < mParkList.length) {
                    Overlay bigOverlay = MapManager.addMarker(CarMapActivity.this, mBaiduMap, mParkList[newIndex], true, false);
                    mSelectOverlay = bigOverlay;
                    mOverlayList.add(bigOverlay);
                    DT.debug("markerClick add new overlay");
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The location button recenters on the last known position, either a fix or the default
        // point. It recomputes the radius and offers a new search without starting one.
        if (v == map_img_location) {
            if (location_latlng != null) {
                latitude = location_latlng.latitude;
                longitude = location_latlng.longitude;
                gotoLocation(location_latlng);
                mapChange();
                mRadarView.showSearchView();
            }
        } else if (v == map_img_traffic) {
            // Each press flips the flag and applies it, so the traffic layer and the map type
            // alternate between two states.
            if (isTrafficMap) {
                isTrafficMap = false;
                mBaiduMap.setTrafficEnabled(false);
            } else {
                isTrafficMap = true;
                mBaiduMap.setTrafficEnabled(true);
            }
        } else if (v == map_img_third) {
            if (isSatellite) {
                isSatellite = false;
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            } else {
                isSatellite = true;
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            }
        } else if (v == map_lyt_search) {
            // The search screen's result comes back in onActivityResult under SEARCH_REQUEST_CODE.
            Intent intent = new Intent(CarMapActivity.this, MapSearchActivity.class);
            startActivityForResult(intent, SEARCH_REQUEST_CODE);
        } else if (v == map_img_back) {
            finish();
        }
    }

    private void mapChange() {
        // Converts the on-screen search circle into meters: 1000 divided by the pixels that 1000 m
        // cover gives meters per pixel, which is multiplied by the diameter px and halved.
        // Example: px 600 and p1m 300 give 1000 m, shown as 1000m; p1m 200 gives 1500 m, shown as
        // 1.5km.
        float px = this.getResources().getDimension(R.dimen.map_circle_dia);

        if (mBaiduMap != null && mBaiduMap.getProjection() != null) {
            float p1m = mBaiduMap.getProjection().metersToEquatorPixels(1000); //1000米对应多少像素


            // A zero or negative scale leaves mRadius and the label unchanged.
            if (p1m > 0) {
                mRadius = 1000 * px / p1m / 2;
                Log.i(TAG, "onMapStatusChangeFinish Radius:" + mRadius + "M");
                mZoomTv.setVisibility(View.VISIBLE);
                // Up to 1000 m the label shows whole meters, and the cast truncates 812.7 to 812;
                // above that it shows km with one decimal.
                if (mRadius <= 1000) {
                    mZoomTv.setText("周边" + (int) mRadius + "m");
                } else {
                    DecimalFormat df = new DecimalFormat("0.0");
                    mZoomTv.setText("周边" + df.format(mRadius / 1000) + "km");
                }

            }
        } else {
            Log.i(TAG, " map or projection is null");
        }
    }

    /**
     * 初始化停车场marker
     *
     * @param list 数据源
     */
    private void initOverlay(ParkInfo[] list) {
        DT.debug("initOverlay");
        // Only the first park gets the large selected marker, which matches page 0 that
        // initViewPager shows first. Each marker is appended after any already in mOverlayList.
        boolean isSelect = true;
        for (ParkInfo park : list) {
            Overlay overlay = MapManager.addMarker(CarMapActivity.this, mBaiduMap, park, isSelect, false);
            if (isSelect) {
                mSelectOverlay = overlay;
                isSelect = false;
            }
            mOverlayList.add(overlay);
        }
        DT.debug("initOverlay  mOverlayList.size=" + mOverlayList.size());
    }

    /**
     * A new adapter is made for each result. getItemPosition returns POSITION_NONE, so
     * notifyDataSetChanged rebuilds every page. The listener is set after setCurrentItem(0), so
     * page 0 is not reported, and initOverlay has already drawn its marker large.
     */
    private void initViewPager(ParkInfo[] datas) {
        DT.debug("initViewPager");
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), datas);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);


        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                DT.debug("onPageSelected position:" + position);
                // Selecting a page passes that page's park id to onParkSelect, which keeps the
                // large marker in step with the visible card.
                if (pagerAdapter != null && position < pagerAdapter.getCount()) {
                    DT.debug("getItem data ok:" + mParkList[position].getPark_name());
                    onParkSelect(pagerAdapter.getParkId(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * 移动地图到指定坐标点
     *
     * @param latlng 坐标点
     */
    private void gotoLocation(LatLng latlng) {
        // The first centering uses zoom 16; later ones keep the map's current zoom, falling back
        // to 16 when the map or its status is missing. A null point does nothing.
        float disZoom = 16.0f;
        float zoom = isFirstLocation ? disZoom
                : (mBaiduMap != null && mBaiduMap.getMapStatus() != null) ? mBaiduMap.getMapStatus().zoom : disZoom;
        if (latlng != null) {
            MapStatus mMapStatus = new MapStatus.Builder().target(latlng).zoom(zoom).build();

            if (mMapStatus == null) {
                return;
            }
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);

            if (mBaiduMap == null || mMapStatusUpdate == null) {
                return;
            }
            DT.debug("gotoLocation");
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
    }

    /**
     * Handles each result from the location client. A criteria failure shows the permission dialog
     * once and centers on the default point. Only the first GPS or network fix draws the
     * my-location dot, stores the position and address, sets SPAN, centers the map and starts a
     * park search; later fixes are only logged.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                Log.i(TAG, "TypeGpsLocation");
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                Log.i(TAG, "TypeNetWorkLocation");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                Log.i(TAG, "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                Log.i(TAG, "网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                Log.i(TAG, "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                // isShowNoLocationTip keeps the dialog and the recentering to the first such
                // failure, even if more failed fixes arrive.
                if (!isShowNoLocationTip) {
                    isShowNoLocationTip = true;
                    DialogUtils.showEnsureDialog(CarMapActivity.this,
                            "地图需要定位权限，请在系统设置--应用管理--权限管理处进行授权操作。",
                            "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, false);

                    //显示默认位置
                    DT.debug("显示罗湖位置");
                    location_latlng = Constans.LUOHU;

                    gotoLocation(location_latlng);
                }
            }

            if (isFirstLocation && (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                // gotoLocation runs while isFirstLocation is still true, so this centering uses
                // zoom 16. mapChange runs before getParkList, so the search gets a radius from the
                // projection instead of the initial 0.
                location_latlng = new LatLng(location.getLatitude(), location.getLongitude());
                location_name = location.getAddrStr();

                mLocationClient.getLocOption().setScanSpan(SPAN);

                gotoLocation(location_latlng);

                isFirstLocation = false;

                mapChange();

                if (!NetworkUtils.isNetworkConnected(CarMapActivity.this)) {
                    CustomToast.showToast(CarMapActivity.this, R.string.tips_no_network);
                } else {
                    getParkList(location.getLatitude(), location.getLongitude(), mRadius);
                }
            } else if (isFirstOffLineLocation) {
                Log.i(TAG, "onReceiveLocation### isFirstOffLineLocation 离线定位成功");
            }
        }
    }

    /**
     * Pages one ParkInfoFragment per park in list; its id and position lookups let the marker
     * click and page change handlers translate between the two.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        ParkInfo[] list;

        public String getParkId(int position) {
            // Returns null for positions past the end of the list or when there is no list.
            return (list != null && (list.length > position)) ? list[position].getId() : null;
        }

        public int getIndex(String parkId) {
            // Returns 0 when the list is empty or no id matches, so callers cannot tell a miss
            // from the first park.
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].getId() != null && list[i].getId().equals(parkId)) {
                        return i;
                    }
                }
            }

            return 0;
        }

        public MyPagerAdapter(FragmentManager fm, ParkInfo[] list) {
            super(fm);
            // list must not be null here, since its length is read for the log.
            DT.debug("MyPagerAdapter:" + list.length);
            this.list = list;
        }

        @Override
        public int getCount() {
            return (list != null) ? list.length : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;//强制view重新绘制
        }

        @Override
        public Fragment getItem(int position) {
            DT.debug("getItem position:" + position);
            Fragment fragment;
            // Positions past the list get a no-data page. Each card takes its start point from the
            // static location fields, which initPageView defaults when there is no fix yet.
            if (list != null && position < list.length) {
                DT.debug("getItem data ok:" + list[position].getPark_name());
                fragment = ParkInfoFragment.newInstance(list[position], location_latlng.latitude, location_latlng.longitude, location_name);
            } else {
                DT.debug("getItem tip view");
                fragment = ParkInfoFragment.newInstanceNodata();
            }

            return fragment;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view's destroy follows the activity's; the location listener is unregistered
        // before the client stops, and the client exists only if the delayed start in process ran.
        if (mMapView != null) {
            mMapView.onDestroy();
        }

        if (mLocationClient != null && myListener != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view's resume and pause calls follow the activity's own lifecycle calls.
        mMapView.onResume();
        closeKeyBoard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search result with data is used. The product check rejects the 0
        // defaults of missing extras, and also any point whose latitude or longitude is exactly 0.
        // The map moves there and searches with the current mRadius without recomputing it.
        if (requestCode == SEARCH_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            double latitude = data.getDoubleExtra(ARG_LATITUDE, 0);
            double longitude = data.getDoubleExtra(ARG_LONGITUDE, 0);
            if (latitude * longitude != 0) {
                this.latitude = latitude;
                this.longitude = longitude;

                gotoLocation(new LatLng(this.latitude, this.longitude));
                getParkList(this.latitude, this.longitude, mRadius);
            }
        }
    }

    public void naviGuide(double latitude, double longitude, String parkName) {
        // Starts guidance from the last known position and its address to the given park; before
        // any fix the start is the default point and the name is still the empty initial value.
        mapManager.startGuide(location_latlng, new LatLng(latitude, longitude), location_name, parkName);
    }
}
