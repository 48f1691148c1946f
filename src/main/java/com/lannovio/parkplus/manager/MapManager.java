/*
 * Handles route guidance and parking markers on Baidu maps. Constructing an instance prepares a
 * storage folder and, if that works, starts the Baidu navigation SDK once per process. startGuide
 * uses the in-app navigator when the SDK and its native library are ready, and otherwise hands the
 * route to an installed Baidu Map or Amap app. The static addMarker needs no instance: it renders
 * an inflated layout into a bitmap icon and stores the park id in the overlay's extra bundle.
 */
package com.lannovio.parkplus.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.map.NaviGuideActivity;
import com.lannovio.parkplus.beans.ParkInfo;
import com.lannovio.parkplus.fragment.MapAppSelectFragment;
import com.lannovio.parkplus.utils.DebugTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapManager {

    /**
     * Bundle key under which addMarker stores the park id in each overlay's extra info.
     */
    static final String ARG_PARKID = "parkId";
    static DebugTool DT = DebugTool.getLogger(MapManager.class);
    String TAG = MapManager.class.getSimpleName();
    private final String APP_FOLDER_NAME = "ParkPlus";
    /**
     * Set by initDirs. It stays null when external storage is not mounted, and then this instance
     * never initialises the SDK.
     */
    private String mSDCardPath = null;

    /**
     * Host activity used for SDK init, starting activities and other apps, toasts, and the support
     * fragment manager that shows the app-choice dialog.
     */
    AppCompatActivity ctx;

    public MapManager(AppCompatActivity context) {
        ctx = context;
        BNOuterLogUtil.setLogSwitcher(true);
        // Navigation init is skipped when there is no storage directory. In that case startGuide
        // finds the SDK uninitialised and uses external map apps, unless another instance already
        // initialised it.
        if (initDirs()) {
            initNavi();
        }
    }

    public void destroyNavi() {
    }

    /**
     * 初始化导航
     */
    private void initNavi() {
        // 导航初始化
        if (!BaiduNaviManager.isNaviInited()) {
            // Runs only while the SDK reports itself uninitialised. That state is process-wide, so
            // later instances skip this call. The listener only logs: a failed key check or init
            // does not block startGuide, which checks the SDK state again itself.
            BaiduNaviManager.getInstance().init(ctx, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
                @Override
                public void onAuthResult(int status, String msg) {
                    String result;
                    // A status of 0 counts as a passed key check; any other status is logged with
                    // the SDK's message.
                    if (0 == status) {
                        result = "key校验成功!";
                    } else {
                        result = "key校验失败, " + msg;
                    }
                    Log.i(TAG, result);
                }

                @Override
                public void initSuccess() {
                    Log.i(TAG, "initSuccess");
                }

                @Override
                public void initStart() {
                    Log.i(TAG, "initStart");
                }

                @Override
                public void initFailed() {
                    Log.i(TAG, "initFailed");
                }

            }, null, null, null);

        }
    }

    /**
     * 跳转到导航界面
     *
     * @param start_latLng
     * @param end_latlng
     */
    public void startGuide(final LatLng start_latLng, final LatLng end_latlng, final String start_name, final String end_name) {
        // BNRoutePlanNode takes longitude before latitude, the reverse of LatLng's field order.
        // Both points are marked BD09LL, so callers' LatLng values are read in that coordinate
        // system.
        BNRoutePlanNode sNode = new BNRoutePlanNode(start_latLng.longitude, start_latLng.latitude, start_name, null, BNRoutePlanNode.CoordinateType.BD09LL);
        BNRoutePlanNode eNode = new BNRoutePlanNode(end_latlng.longitude, end_latlng.latitude, end_name, null, BNRoutePlanNode.CoordinateType.BD09LL);
        List<BNRoutePlanNode> list = new ArrayList<>();
        list.add(sNode);
        list.add(eNode);

        // The SDK can be initialised while its native library failed to load, so both checks must
        // pass; otherwise the fallback below runs.
        if (BaiduNaviManager.isNaviInited() && BaiduNaviManager.isNaviSoLoadSuccess()) {
            // launchNavigator plans a route through the two nodes. The listener keeps the start
            // node so it can forward it to the guide screen when the SDK jumps to navigation.
            DT.debug("startGuide  so load success");
            // start to navi...
            BaiduNaviManager.getInstance().launchNavigator(ctx, list, 1, true, new DemoRoutePlanListener(sNode));

        } else {
            DT.debug("startGuide  so load failed");
            // Exceptions from the install checks or from starting another app are printed, and
            // the user gets a message.
            try {
                // If both apps are installed, the user picks one in a dialog; if only one is
                // installed, it is used directly. If neither is installed, only a debug line is
                // written and the user sees nothing.
                if (isAppInstalled("com.baidu.BaiduMap") && isAppInstalled("com.autonavi.minimap")) {
                    // selectFinish runs later, after this method has returned, so an exception
                    // from the chosen launch is not caught by this try block.
                    MapAppSelectFragment mapAppSelectFragment = MapAppSelectFragment.newInstance(new MapAppSelectFragment.OnSelectListener() {
                        @Override
                        public void selectFinish(int selectPosition) {
                            // 1: 百度, 2: 高德
                            if (selectPosition == 1) {
                                DT.debug("用户选择百度");
                                useBaiduApp(start_latLng, end_latlng, start_name, end_name);


                            } else if (selectPosition == 2) {
                                DT.debug("用户选择高德");

                                useGaodeApp(start_latLng, end_latlng, start_name, end_name);

                            }

                        }
                    });
                    mapAppSelectFragment.show(ctx.getSupportFragmentManager().beginTransaction(), "maps");
                } else if (isAppInstalled("com.baidu.BaiduMap")) {//仅安装百度
                    DT.debug("百度");
                    useBaiduApp(start_latLng, end_latlng, start_name, end_name);
                } else if (isAppInstalled("com.autonavi.minimap")) {//仅安装高德
                    DT.debug("高德");
                    useGaodeApp(start_latLng, end_latlng, start_name, end_name);
                } else {
                    DT.debug("没有 百度，也没有高德");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ctx, "导航失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void useBaiduApp(LatLng start_latLng, LatLng end_latlng, String start_name, String end_name) {
        // Passes the two points and names to openBaiduMapNavi through NaviParaOption; no
        // coordinate swap is needed here.
        NaviParaOption para = new NaviParaOption();
        para.startName(start_name);
        para.startPoint(start_latLng);
        para.endName(end_name);
        para.endPoint(end_latlng);
        BaiduMapNavigation.openBaiduMapNavi(para, ctx);
    }

    private void useGaodeApp(LatLng start_latLng, LatLng end_latlng, String start_name, String end_name) {
        // Coordinates go into the URI as raw doubles and the names are URL-encoded. For example, a
        // start of 31.2,121.4 named "A B" gives &slat=31.2&slon=121.4&sname=A%20B.
        String dat = "androidamap://route?sourceApplication=" + ctx.getResources().getString(R.string.app_name)
                + "&slat=" + start_latLng.latitude + "&slon=" + start_latLng.longitude + "&sname=" + Uri.encode(start_name)
                + "&dlat=" + end_latlng.latitude + "&dlon=" + end_latlng.longitude + "&dname=" + Uri.encode(end_name)
                + "&dev=0&m=0&t=2";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dat));
        // Limiting the intent to the Amap package stops other apps that handle the scheme from
        // receiving it. If the package is missing, startActivity throws ActivityNotFoundException.
        intent.setPackage("com.autonavi.minimap");
        ctx.startActivity(intent);
    }

    /**
     * A package counts as installed when the package manager knows it.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            return ctx.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns false only when storage is unmounted or mkdir throws; otherwise it returns true,
     * including when the folder already exists.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private String getSdcardDir() {
        // Only a mounted state gives a path; a read-only mount or any other state gives null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Returns null without touching the map if the context, map, park or its park rule is null.
     * The park rule is used as the price text on the icon. The park id is written both as the
     * marker title and under ARG_PARKID.
     */
    public static Overlay addMarker(Context context, BaiduMap baiduMap, ParkInfo parkInfo, boolean isSelect, boolean isHome) {
        Overlay overlay = null;

        if (context != null && baiduMap != null && parkInfo != null && parkInfo.getPark_rule() != null) {
            OverlayOptions options = new MarkerOptions()
                    .position(new LatLng(parkInfo.getLat(), parkInfo.getLng()))
                    .title(parkInfo.getId())
                    .icon(getIconBitmap(context, parkInfo.getPark_rule(), isSelect, isHome, parkInfo.getPark_type()));

            overlay = baiduMap.addOverlay(options);
            Bundle bundle = new Bundle();
            bundle.putString(ARG_PARKID, parkInfo.getId());
            overlay.setExtraInfo(bundle);
        }

        return overlay;
    }

    /**
     * Chooses one of four layouts from isBig and isHome, each with its own square size from
     * dimension resources, so the initial itemWidth of 1 is always replaced. Type "2" swaps in a
     * separate background, selected or not, and blanks the label.
     */
    private static BitmapDescriptor getIconBitmap(Context context, String price, boolean isBig, boolean isHome, String type) {
        BitmapDescriptor bd = null;
        int itemWidth = 1;
        LayoutInflater factory = LayoutInflater.from(context);
        View textEntryView;
        if (isBig) {
            if (isHome) {
                itemWidth = context.getResources().getDimensionPixelSize(R.dimen.map_home_marker_size_big);
                textEntryView = factory.inflate(R.layout.map_home_mark_view_big, null);
                if (type != null && type.equals("2")) {
                    textEntryView.setBackgroundResource(R.mipmap.ic_park_overlay_etc_select);
                }
            } else {
                itemWidth = context.getResources().getDimensionPixelSize(R.dimen.map_marker_size_big);
                textEntryView = factory.inflate(R.layout.map_mark_view_big, null);
                if (type != null && type.equals("2")) {
                    textEntryView.setBackgroundResource(R.mipmap.ic_park_overlay_etc_select);
                }
            }
        } else {
            if (isHome) {
                itemWidth = context.getResources().getDimensionPixelSize(R.dimen.map_home_marker_size);
                textEntryView = factory.inflate(R.layout.map_home_mark_view, null);
                if (type != null && type.equals("2")) {
                    textEntryView.setBackgroundResource(R.mipmap.ic_park_overlay_etc);
                }
            } else {
                itemWidth = context.getResources().getDimensionPixelSize(R.dimen.map_marker_size);
                textEntryView = factory.inflate(R.layout.map_mark_view, null);
                if (type != null && type.equals("2")) {
                    textEntryView.setBackgroundResource(R.mipmap.ic_park_overlay_etc);
                }
            }
        }

        TextView map_tv_park_num = (TextView) textEntryView.findViewById(R.id.map_tv_park_num);

        // For other types, non-home markers show the price after a fixed prefix character, or an
        // empty label if there is no price. Home markers keep the text their layout defines.
        if (type != null && type.equals("2")) {
            map_tv_park_num.setText("");
        } else {
            if (!isHome) {
                if (!TextUtils.isEmpty(price)) {
                    map_tv_park_num.setText("\uFFE5" + price);
                } else {
                    map_tv_park_num.setText("");
                }
            }
        }

        // 将视图绘制为位图作为标记图标
        textEntryView.setDrawingCacheEnabled(true);
        // The view is never attached to a window, so it has to be measured and laid out by hand
        // before the drawing cache can render it. layout forces an itemWidth-by-itemWidth square
        // regardless of the measured size.
        textEntryView.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        textEntryView.layout(0, 0, itemWidth, itemWidth);

        textEntryView.buildDrawingCache();
        Bitmap newBmp = textEntryView.getDrawingCache();
        // If the cache could not be built, the method returns a null descriptor.
        if (newBmp != null) {
            bd = BitmapDescriptorFactory.fromBitmap(newBmp);
            newBmp.recycle();
        }
        return bd;
    }

    private class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            DT.debug("onJumpToNavigator");
            Intent intent = new Intent(ctx, NaviGuideActivity.class);
            Bundle bundle = new Bundle();
            // Only the start node is forwarded, serialised under "routePlanNode"; the end node is
            // not part of this intent.
            bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
            intent.putExtras(bundle);
            ctx.startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(ctx, "算路失败", Toast.LENGTH_SHORT).show();
        }
    }
}
