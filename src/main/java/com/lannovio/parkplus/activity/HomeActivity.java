/*
 * Drives the parking app's home screen: the avatar, wallet balance, month-card count, message
 * bell, a recommendation banner, a panel of cars currently parked, and a small Baidu map of nearby
 * parks. A successful first location fix centres the map and requests parks within a radius taken
 * from the on-screen circle. The returned parks become markers, and the static ParkHandler moves
 * the highlight to the next park every 3 seconds through showSelectPark. onResume and onPause
 * start and stop location and resume or suspend that rotation. Push intents and EventBus
 * MessageEvents refresh panels or open other screens, and the back key collapses the parked-car
 * panel before a double-press exit.
 */
package com.lannovio.parkplus.activity;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardListActivity;
import com.lannovio.parkplus.activity.car.MyCarActivity;
import com.lannovio.parkplus.activity.map.CarMapActivity;
import com.lannovio.parkplus.activity.pay.RecordsDetailActivity;
import com.lannovio.parkplus.activity.pocket.MyPocketActivity;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.activity.users.UserCenterActivity;
import com.lannovio.parkplus.adapter.HomeNocardAdapter;
import com.lannovio.parkplus.adapter.NetworkImageHolderView;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.CarInfo;
import com.lannovio.parkplus.beans.MessageEvent;
import com.lannovio.parkplus.beans.MoneyInfo;
import com.lannovio.parkplus.beans.NocardParkingInfo;
import com.lannovio.parkplus.beans.ParkInfo;
import com.lannovio.parkplus.beans.PushWithdraw;
import com.lannovio.parkplus.beans.RecommendInfo;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.db.MsgDao;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.manager.MapManager;
import com.lannovio.parkplus.manager.MoneyManager;
import com.lannovio.parkplus.manager.MonthCardManager;
import com.lannovio.parkplus.manager.RecommendManager;
import com.lannovio.parkplus.manager.UmengPush;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DensityUtil;
import com.lannovio.parkplus.utils.DeviceUtils;
import com.lannovio.parkplus.utils.DialogUtils;
import com.lannovio.parkplus.view.ParkSwitcher;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements OnClickListener so a single onClick serves the header, cards, pocket, insurance,
 * locate and panel-arrow views, matching each by object identity.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    static DebugTool DT = DebugTool.getLogger(HomeActivity.class);
    final String TAG = "HomeActivity";
    /**
     * Key under which a park id is read from each map overlay's extra-info bundle;
     * findIndexOfOverLay and showSelectPark match markers to parks through it.
     */
    final String ARG_PARKID = "parkId";
    //幻灯片控制器
    ConvenientBanner convenientBanner;

    /**
     * Auto-turn period of the banner in milliseconds, passed to startTurning.
     */
    public static final int BANNER_INTERVAL = 3000;

    public static final int SPAN = 15 * 1000;// 定位间隔
    /**
     * Short scan interval in milliseconds that getLocation sets so a first fix comes quickly;
     * after a successful first fix the option's span is switched to SPAN.
     */
    public static final int FIRST_SPAN = 1500;


    SimpleDraweeView mHeadView;
    ImageView mScanIv;
    ImageView mMsgIv;

    LinearLayout mCardsLyt;
    TextView mCardTv;

    LinearLayout mPocketLyt;
    TextView mPocketTv;

    LinearLayout mInsuranceLyt;

    private LinearLayout mNocardLyt;
    private LinearLayout mNocardArrowLyt;
    private ImageView mNocardArrowIv;
    private ListView mNocardListView;
    private TextView mNocardCountTv;
    /**
     * True while the parked-car list is expanded and the count line is collapsed to zero height.
     * It starts true to match what onPreDraw sets up, and each finished toggle animation flips it.
     */
    boolean isNocardShow = true;
    /**
     * Set for the length of a toggle animation, so the arrow and the back key cannot start a
     * second toggle partway through one.
     */
    boolean isNocardShowing = false;
    /**
     * Natural height of the count line, measured once in onPreDraw; the toggle animation grows the
     * line back to this value.
     */
    private int mNocardCountTvHeight;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();
    private ImageView mLocationIv;
    /**
     * When true, the next successful fix is treated as a fresh locate: it centres the map and
     * reloads nearby parks. The first such fix clears it, and the locate button sets it again.
     */
    private boolean isFirstLocation = true;
    /**
     * Reference point for park distances: the last good fix, or LUOHU when a callback does not
     * qualify. Being static, it carries over into a new instance of this activity.
     */
    private static LatLng location_latlng=null;

    private TextView mLocationTv;
    /**
     * Parks from the last nearby response, in server order; the rotation counter and the highlight
     * refer to positions in this array.
     */
    private ParkInfo[] mParkList;
    /**
     * Marker currently drawn as highlighted; its extra info supplies the park id that
     * showSelectPark redraws unselected on the next step.
     */
    private Overlay mSelectOverlay;
    /**
     * Every park marker on the map. Its order does not follow mParkList, because showSelectPark
     * removes redrawn markers and appends them again, so lookups go by park id and not by index.
     */
    private List<Overlay> mOverlayList = new ArrayList<>();

    private ParkSwitcher mParkNameSwitcher;

    /**
     * Static, and replaced for every non-empty park list, so onPause and onResume reach the
     * handler that drives the current rotation.
     */
    private static ParkHandler handler;

    /**
     * Linear search that returns the first park whose id equals parkId. It returns -1 for an empty
     * id, a missing array or no match.
     */
    private int findIndexOfParkList(String parkId){
        int index = -1;
        if(!TextUtils.isEmpty(parkId) && mParkList != null && mParkList.length > 0) {
            for (int i = 0; i < mParkList.length; i++) {
                if (mParkList[i] != null && mParkList[i].getId() != null && mParkList[i].getId().equals(parkId)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Same search over the markers, taking the park id from each overlay's extra info. Markers
     * without a bundle or an id are skipped, and -1 means that none matched.
     */
    private int findIndexOfOverLay(String parkId){
        int index = -1;
        if (!TextUtils.isEmpty(parkId) && mOverlayList != null && mOverlayList.size() > 0) {
            for (int i = 0; i < mOverlayList.size(); i++) {
                if (mOverlayList.get(i) != null && mOverlayList.get(i).getExtraInfo() != null &&
                        !TextUtils.isEmpty(mOverlayList.get(i).getExtraInfo().getString(ARG_PARKID)) &&
                        mOverlayList.get(i).getExtraInfo().getString(ARG_PARKID).equals(parkId)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }


    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_home);

        // Tints both the status bar and the navigation bar once the content view is in place.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        Log.i("version", DeviceUtils.getVersion(this));

        // This uses mBaiduMap, so initPageView must already have run. Location setup comes before
        // the permission check; if the client was not running, onLocationPermissionGranted starts
        // it later.
        getLocation();
        checkLocationPermissions();
        showDataOnCreate();

        // A launching intent may carry a pushCode and is handled the same way as one delivered
        // later through onNewIntent.
        if(getIntent() != null){
            handleIntent(getIntent());
        }

        Log.i("BRASADEX_MERID", Constans.BRASADEX_MERID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Refreshes the login-dependent header and panels 300 ms after resume, posted to the main
        // thread's queue instead of running inside onResume.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showDataOnResume();
            }
        }, 300);

        // The MapView follows the activity lifecycle, and location restarts here after onPause
        // stopped it.
        mMapView.onResume();
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        // MSG_UPDATE restarts the park rotation that onPause suspended with MSG_PAUSE. An update
        // queued by a park list that arrived while paused is dropped first, so one chain runs.
        if(handler != null) {
            handler.removeMessages(ParkHandler.MSG_UPDATE);
            handler.sendEmptyMessage(ParkHandler.MSG_UPDATE);
        }
    }

    /**
     * Logged in: the avatar loads from head_img, or the placeholder is used when that is empty,
     * then the balance, card count and bell are shown and the parked-car panel is requested again.
     * Logged out: the placeholder avatar, a hidden panel and zero values.
     */
    private void showDataOnResume(){
        if(LoginState.isLogin(this)){
            //有用户已经登录
            DT.debug("showUserInfo");
            RegisterLoginInfo user = LoginState.getLoginUser(this);
            if(user != null && !TextUtils.isEmpty(user.getHead_img())){
                DT.debug("showUserInfo  user data ok");
                Uri uri = Uri.parse(user.getHead_img());
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true) //加载gif设置
                        .build();
                mHeadView.setController(controller);
            }else{
                DT.debug("showUserInfo  user data null");
                GenericDraweeHierarchy hierarchy = mHeadView.getHierarchy();
                if (hierarchy != null) {
                    hierarchy.setPlaceholderImage(R.mipmap.img_user);
                    mHeadView.setHierarchy(hierarchy);
                }
            }

            //显示钱包余额
            showMoneyInfo();

            //显示月保卡数量
            mCardTv.setText("" + MonthCardManager.getCount(this));

            //显示消息未读数
            updateMsgCountStatus();

            //获取停车卡数据
            requestNocardInfo();


        }else{
            //无登录的用户
            DT.debug("showUserInfo  user data null");
            GenericDraweeHierarchy hierarchy = mHeadView.getHierarchy();
            if (hierarchy != null) {
                hierarchy.setPlaceholderImage(R.mipmap.img_user);
                mHeadView.setHierarchy(hierarchy);
            }

            //隐藏停车卡
            hideNocardView();
            mPocketTv.setText("0.00");
            mCardTv.setText("0");
        }
    }

    /**
     * Shows the cached available-balance string unchanged, or "0.00" when nothing is cached or the
     * field is empty.
     */
    private void showMoneyInfo(){
        MoneyInfo info = MoneyManager.getMoneyInfo(this);
        if(info != null && !TextUtils.isEmpty(info.getAvlBal())){
            mPocketTv.setText( info.getAvlBal());
        }else{
            mPocketTv.setText("0.00");
        }
    }

    private void updateMsgCountStatus(){

        // Any count above zero switches the bell to its highlighted icon; zero shows the plain
        // one.
        long unReadMsgCount = MsgDao.getUnreadCount(this);

        DT.debug("unReadMsgCount:"+unReadMsgCount);

        if(unReadMsgCount > 0){
            //有未读消息，点亮铃铛
            mMsgIv.setImageResource(R.mipmap.ic_home_bell_msg);
        }else {
            mMsgIv.setImageResource(R.mipmap.ic_home_bell_img);
        }
    }

    /**
     * initAPIs runs only for a logged-in user, while the banner is requested for everyone.
     */
    private void showDataOnCreate(){
        if (LoginState.isLogin(this)) {
            DT.debug("showDataOnCreate hint:"+LoginState.getFirstLoginHint(this));

            initAPIs();

        }

        RecommendManager.getRecommendInfo(this, RecommendManager.SHOW_HOME, new RecommendManager.onRecommendListener() {
            @Override
            public void onFinish(final RecommendInfo[] datas) {
                // A null or empty recommendation array hides the banner. Otherwise each item's
                // image becomes one page, in array order.
                if (datas != null && datas.length > 0) {
                    List<String> networkImages = new ArrayList<>();
                    for (RecommendInfo data : datas) {
                        networkImages.add(data.getImage());
                    }

                    convenientBanner.setVisibility(View.VISIBLE);
                    convenientBanner.setPages(
                            new CBViewHolderCreator<NetworkImageHolderView>() {
                                @Override
                                public NetworkImageHolderView createHolder() {
                                    return new NetworkImageHolderView();
                                }
                            }, networkImages);

                    //开始自动翻页
                    convenientBanner.startTurning(BANNER_INTERVAL);

                    convenientBanner.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The bounds check stops a page position beyond the array from
                            // indexing into it, and null items are ignored. A valid item opens its
                            // URL and title in WebViewActivity.
                            if (datas.length > position) {
                                RecommendInfo data = datas[position];
                                if (data != null) {
                                    Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                                    intent.putExtra(WebViewActivity.ARG_URL, data.getUrl());
                                    intent.putExtra(WebViewActivity.ARG_TITLE, data.getTitle());
                                    startActivity(intent);
                                }
                            }
                        }
                    }).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                            //设置指示器的方向
                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

                } else {
                    convenientBanner.setVisibility(View.GONE);
                }

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Location stops here and onResume starts it again. MSG_PAUSE is queued behind any pending
        // message and then removes the rotation steps that are still scheduled.
        mMapView.onPause();
        // 停止定位
        mLocationClient.stop();

        if(handler != null)
            handler.sendEmptyMessage(ParkHandler.MSG_PAUSE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onKillProcess(this);
        mMapView.onDestroy();
        // The listener is unregistered before the client stops, so this activity's listener
        // receives no further fixes.
        mLocationClient.unRegisterLocationListener(myListener);// 注销掉监听
        mLocationClient.stop();// 关闭定位服务
    }

    @Override
    protected void initPageView() {
        mHeadView = (SimpleDraweeView) findViewById(R.id.home_iv_head);
        mHeadView.setOnClickListener(this);


        // Circular rounding is set once on the drawee hierarchy, so every avatar or placeholder
        // shown later is drawn as a circle.
        RoundingParams mRoundParams = new RoundingParams();
        mRoundParams.setRoundAsCircle(true);
        mHeadView.getHierarchy().setRoundingParams(mRoundParams);



        mScanIv = (ImageView) findViewById(R.id.home_iv_sacn);
        mScanIv.setOnClickListener(this);

        mMsgIv = (ImageView) findViewById(R.id.home_iv_msg);
        mMsgIv.setOnClickListener(this);

        mCardsLyt = (LinearLayout) findViewById(R.id.home_lyt_card);
        mCardsLyt.setOnClickListener(this);
        mCardTv = (TextView)findViewById(R.id.home_tv_monthcard);
        mPocketLyt = (LinearLayout) findViewById(R.id.home_pocket_lyt);
        mPocketLyt.setOnClickListener(this);
        mPocketTv = (TextView)findViewById(R.id.home_pocket_tv_amount);
        mInsuranceLyt = (LinearLayout) findViewById(R.id.home_lyt_insurance);
        mInsuranceLyt.setOnClickListener(this);

        mNocardLyt = (LinearLayout) findViewById(R.id.home_lyt_nocard);
        mNocardArrowLyt = (LinearLayout) findViewById(R.id.home_lyt_nocard_arrow);
        mNocardArrowLyt.setOnClickListener(this);
        mNocardArrowIv = (ImageView) findViewById(R.id.home_iv_nocard_arrow);
        mNocardListView = (ListView) findViewById(R.id.home_listview_nocard);
        mNocardCountTv = (TextView) findViewById(R.id.home_tv_nocard_count);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);

        mBaiduMap = mMapView.getMap();
        //设置地图为普通图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        //禁用地图手势
        mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);
        // With scrolling and zooming off the map is a fixed preview. A tap anywhere on it logs an
        // event and opens CarMapActivity, and taps on a POI return false.
        mBaiduMap.getUiSettings().setZoomGesturesEnabled(false);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                umenOnEvent(HomeActivity.this, "Home_Map");
                //跳转到地图界面
                startTo(HomeActivity.this, CarMapActivity.class);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        // Centres the map on the LUOHU coordinate until a real fix moves it.
        gotoLocation(Constans.LUOHU);
        

        mLocationTv = (TextView) findViewById(R.id.home_tv_location);
        mLocationIv = (ImageView) findViewById(R.id.home_iv_location);
        mLocationIv.setOnClickListener(this);

        mParkNameSwitcher = (ParkSwitcher) findViewById(R.id.home_tv_park_name);
        // Park names slide in from the bottom and out through the top over 500 ms each, and the
        // factory inflates the views the switcher alternates between.
        Animation animIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        animIn.setDuration(500);
        Animation animOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        animOut.setDuration(500);
        mParkNameSwitcher.setInAnimation(animIn);
        mParkNameSwitcher.setOutAnimation(animOut);
        mParkNameSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return LayoutInflater.from(HomeActivity.this).inflate(R.layout.layout_home_parkinfo, null);
            }
        });
        // Stays hidden until a park list arrives.
        mParkNameSwitcher.setVisibility(View.GONE);

        //幻灯片
        convenientBanner = (ConvenientBanner)findViewById(R.id.convenientBanner);
        convenientBanner.setVisibility(View.GONE);

        //调整幻灯片高度
        int screenW = DensityUtil.getWidth(HomeActivity.this);
        if(screenW > 0){
            // The banner height is the screen width divided by 2.5, so a 1080 px wide screen gets
            // a 432 px banner. A width that is not positive leaves the layout unchanged.
            int itemH = (int)(screenW/2.5);
            LinearLayout.LayoutParams convenientParam = new LinearLayout.LayoutParams(screenW, itemH);
            convenientBanner.setLayoutParams(convenientParam);
        }

    }

    private void gotoLocation(LatLng latLng) {
        Log.i("HomeActivity", "gotoLocation###");
        // Zoom level 16 is fixed, and setMapStatus applies the new status at once, without
        // animating.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(latLng)//设置中心点
                .zoom(16)//设置缩放级别
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }

    @Override
    public void onClick(View v) {
        // Message, pocket, month card and insurance go to LoginActivity when no user is logged in.
        // The avatar and scan icons open their screens directly.
        if(v == mHeadView){
            umenOnEvent(HomeActivity.this, "Home_UserCenter");
            startTo(this, UserCenterActivity.class);
        }else if(v == mScanIv){
            startTo(this, ScanActivity.class);
        }else if(v == mMsgIv){
            umenOnEvent(HomeActivity.this, "Home_Message");
            if (LoginState.isLogin(this))
                startTo(this, MsgActivity.class);
            else
                startTo(this, LoginActivity.class);
        }else if(v == mPocketLyt){
            umenOnEvent(HomeActivity.this, "Home_Pocket");
            if (LoginState.isLogin(this))
                startTo(this, MyPocketActivity.class);
            else
                startTo(this, LoginActivity.class);
        }else if(v == mCardsLyt){
            umenOnEvent(HomeActivity.this, "Home_MonthCard");
            if (LoginState.isLogin(this))
                startTo(this, MonthCardListActivity.class);
            else
                startTo(this, LoginActivity.class);
        }else if(v == mLocationIv){
            // Sets first-fix handling again and re-registers the listener through getLocation,
            // which a successful fix had removed. It also hides the park name and spins the locate
            // icon one full turn over 2 seconds.
            isFirstLocation = true;
            mParkNameSwitcher.setVisibility(View.INVISIBLE);
            getLocation();
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setTarget(mLocationIv);
            animator.setDuration(2000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mLocationIv.setRotation((Float) animation.getAnimatedValue());
                }
            });
            animator.start();

        }else if(v == mInsuranceLyt){
            umenOnEvent(HomeActivity.this, "Home_Insurance");
            if (LoginState.isLogin(this))
                startTo(this, InsuranceActivity.class);
            else
                startTo(this, LoginActivity.class);
        }else if(v == mNocardArrowLyt){
            // Ignored while a toggle animation is running.
            if(!isNocardShowing) {
                showNocardViewByAnim();
            }
        }

    }

    @Override
    public void onLocationPermissionGranted() {
        mMapView.onResume();
        // Starts the client only while a first fix is still pending and the client is not running,
        // so a grant that comes after the first fix does not restart polling.
        if (isFirstLocation && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    /*************************************************************************/

    private void getLocation(){
        // The client is created once and reused, but each call builds a new option: high accuracy,
        // bd09ll coordinates, address lookup, GPS on and the short FIRST_SPAN interval. The
        // listener is registered again because a successful first fix unregisters it.
        mBaiduMap.setMyLocationEnabled(true);

        if (mLocationClient == null)
            mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        // 配置定位sdk
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mOption.setCoorType("bd09ll");// 设置百度经纬度坐标系格式
        mOption.setIsNeedAddress(true);

        mOption.setScanSpan(FIRST_SPAN);// 定位间隔

        mOption.setOpenGps(true);// 是否打开gps进行定位
        mLocationClient.setLocOption(mOption);// 配置定位参数

        mLocationClient.registerLocationListener(myListener);// 注册监听函数

        if (!mLocationClient.isStarted())
            mLocationClient.start();// 启动定位
    }

    public class MyLocationListener implements BDLocationListener {

        /**
         * Only a GPS or network result while isFirstLocation is set is used: it sets the location
         * dot, the address text and the map centre, stops the client, unregisters the listener and
         * requests parks. Every other callback, whether a failed fix type or one arriving after
         * the flag was cleared, recentres on LUOHU and stores it in location_latlng.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 61: GPS定位成功, 161: 网络定位成功
            if (isFirstLocation
                    && (location.getLocType() == BDLocation.TypeGpsLocation || location
                    .getLocType() == BDLocation.TypeNetWorkLocation)) {
                Log.i(TAG,"onReceiveLocation ### isFirstLocation 定位成功");
                // 设置定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();

                // 设置定位数据
                mBaiduMap.setMyLocationData(locData);

                // get location  provide string to user
                String location_name = location.getAddrStr();// 得到街道位置名
                if (!TextUtils.isEmpty(location_name)) {
                    Log.i(TAG, "onReceiveLocation### location_name" + location_name);
                    mLocationTv.setText(location_name);
                }

                // 单位:毫秒 扫描间隔
                mLocationClient.getLocOption().setScanSpan(SPAN);
                isFirstLocation = false;

                // The fix becomes the reference point for park distances. Stopping the client ends
                // updates until the locate button calls getLocation again.
                location_latlng = new LatLng(location.getLatitude(), location.getLongitude());
                gotoLocation(location_latlng); // 移动到定位地址
                mLocationClient.stop();
                mLocationClient.unRegisterLocationListener(myListener);// 注销掉监听

                // 按地图上圆圈的直径换算搜索半径（米）
                float mRadius = 1000;
                // The search radius in metres is half the on-screen circle's diameter, converted
                // through the map scale. Example: a 300 px circle at 600 px per 1000 m gives 1000
                // * 300 / 600 / 2 = 250 m. Without a projection, or with a zero scale, 1000 m is
                // used.
                float px = getResources().getDimension(R.dimen.map_home_circle_dia);
                if (mBaiduMap != null && mBaiduMap.getProjection() != null) {
                    float pxPerK = mBaiduMap.getProjection().metersToEquatorPixels(1000);
                    if (pxPerK > 0) {
                        mRadius = 1000 * px / pxPerK / 2;
                        Log.i(TAG, "onMapStatusChangeFinish Radius:" + mRadius + "M");
                    }
                }
                getParkList(location.getLatitude(), location.getLongitude(), mRadius);
            }else{
                Log.i(TAG,"gotoLocation###罗湖");
                location_latlng = Constans.LUOHU;
                gotoLocation(location_latlng);// 移动到罗湖

            }
        }

    }

    /**
     * 获取停车场列表
     */
    public void getParkList(double latitude,double longitude,float mRadius){
        //先移除以前的
        if(mOverlayList != null && mOverlayList.size()>0) {
            // Old markers leave the map and the list, and the park array and highlight are reset
            // before the request, so no stale selection points at a removed marker. The name
            // switcher stays hidden until data returns.
            for (Overlay overlay:mOverlayList) {
                overlay.remove();
            }
            mOverlayList.removeAll(mOverlayList);
            mParkList = null;
            mSelectOverlay = null;
        }

        mParkNameSwitcher.setVisibility(View.INVISIBLE);

        DT.debug("###############getParkList#######################");
        String url = Constans.serverUrl + getResources().getString(R.string.api_park_nearby);

        MyHttpRequest<ParkInfo[]> request = new MyHttpRequest<>(this);
        // The radius is sent divided by 1000, so 250 m goes out as 0.25.
        request.setMap(MyParamsSet.parkNearby(latitude, longitude, mRadius/1000));
        request.sendPostRequest(url, ParkInfo[].class, new MyCallBack<ParkInfo[]>() {
            @Override
            public void onSuccess(ParkInfo[] data, String message) {
                super.onSuccess(data, message);
                // Only onSuccess is overridden here, so after a failed request the cleared markers
                // and the invisible switcher stay as they were set above.
                showParkData(data);
            }
        });
    }

    /**
     * A non-empty list replaces the markers, and the first park is drawn highlighted and becomes
     * mSelectOverlay. showSelectPark(0) runs before that marker is appended; the list is still
     * empty, so both overlay lookups return -1 and the call only fills in the name and distance
     * text.
     */
    private void showParkData(ParkInfo[] datas){
        if (datas != null && datas.length > 0) {
            //先清除

            if(mOverlayList != null && mOverlayList.size()>0) {
                for (Overlay overlay:mOverlayList) {
                    overlay.remove();
                }
                mOverlayList.removeAll(mOverlayList);
            }

            mParkList = datas;
            boolean isSelect = true;//第一个停车场高亮显示
            for (ParkInfo park : mParkList) {
                Overlay overlay =  MapManager.addMarker(this, mBaiduMap, park, isSelect,true);
                if(isSelect){
                    mSelectOverlay = overlay;
                    isSelect = false;
                    showSelectPark(0);
                }

                mOverlayList.add(overlay);
            }

            //启动停车场切换
            if (handler != null) {
                if (handler.hasMessages(ParkHandler.MSG_UPDATE))
                    handler.removeMessages(ParkHandler.MSG_UPDATE);
            }
            handler = new ParkHandler(this);
            handler.sendEmptyMessageDelayed(ParkHandler.MSG_UPDATE, 3000);
            mParkNameSwitcher.setVisibility(View.VISIBLE);

        } else {
            // An empty or null response hides the name switcher, and the markers cleared in
            // getParkList stay cleared.
            DT.debug("getParkList onSuccess but no data");
            mParkNameSwitcher.setVisibility(View.GONE);
        }
    }


    /**
     * Holds the activity through a weak reference, so queued messages do not keep it alive, and
     * any message that arrives after the activity is collected is dropped. MSG_UPDATE advances the
     * highlight and schedules the next step through the static handler field; MSG_PAUSE cancels
     * queued updates.
     */
    private static class ParkHandler extends Handler {

        static final int MSG_UPDATE = 1;
        static final int MSG_PAUSE = 2;

        private WeakReference<HomeActivity> weakReference;

        ParkHandler(HomeActivity ctx){
            weakReference = new WeakReference<>(ctx);
        }

        /**
         * Index of the highlighted park. It is incremented before use and wrapped by the array
         * length, so with 3 parks the sequence is 1, 2, 0, 1.
         */
        private int currentItem = 0;

        public void handleMessage(Message msg) {
            HomeActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_UPDATE:
                        // A null park array ends the chain, because no further message is
                        // scheduled.
                        if (activity.mParkList != null ) {
                            currentItem++;
                            currentItem %= activity.mParkList.length;
                            activity.showSelectPark(currentItem);
                            handler.sendEmptyMessageDelayed(MSG_UPDATE, 3000);
                        }
                        break;
                    case MSG_PAUSE:
                        if (handler.hasMessages(MSG_UPDATE))
                            handler.removeMessages(MSG_UPDATE);
                        break;
                }
            }
        }
    }

    /**
     * Moves the highlight. The previously selected park's marker is removed and redrawn
     * unselected, then the marker for newIndex is removed and redrawn selected, and both redraws
     * are appended to mOverlayList. If either marker is not found, that step is skipped. The
     * distance text is set only when a reference point exists and both park coordinates are
     * non-zero.
     */
    private void showSelectPark(int newIndex){

        if(mParkList != null && newIndex < mParkList.length ){
            ParkInfo parkInfo = mParkList[newIndex];

            // A park without an id cannot be matched to a marker, so nothing changes.
            if(parkInfo == null || parkInfo.getId() == null)
                return;

            String oldParkId = null;
            if(mSelectOverlay != null && mSelectOverlay.getExtraInfo() != null)
                oldParkId = mSelectOverlay.getExtraInfo().getString(ARG_PARKID);

            int oldIndexOfOverlay = findIndexOfOverLay(oldParkId);
            if (mOverlayList != null && oldIndexOfOverlay >= 0 && oldIndexOfOverlay < mOverlayList.size()) {
                mOverlayList.get(oldIndexOfOverlay).remove();
                mOverlayList.remove(oldIndexOfOverlay);
                //重新绘制节点
                int oldIndex = findIndexOfParkList(oldParkId);
                if(mParkList != null && oldIndex>=0 && oldIndex < mParkList.length){
                    Overlay overlay = MapManager.addMarker(this, mBaiduMap, mParkList[oldIndex],false, true);
                    mOverlayList.add(overlay);
                }
            }

            int newIndexOfOverlay = findIndexOfOverLay(parkInfo.getId());
            if (mOverlayList != null && newIndexOfOverlay >= 0 && newIndexOfOverlay < mOverlayList.size() ) {
                mOverlayList.get(newIndexOfOverlay).remove();
                mOverlayList.remove(newIndexOfOverlay);
                //重新绘制节点
                if(mParkList != null && newIndex>=0 && newIndex < mParkList.length) {
                    Overlay overlay = MapManager.addMarker(this, mBaiduMap, mParkList[newIndex],true,true);
                    mSelectOverlay = overlay;
                    mOverlayList.add(overlay);
                }
            }

            if(location_latlng != null && parkInfo.getLat() !=0 && parkInfo.getLng() !=0){
                // Straight-line distance in metres from location_latlng, cut to an int for
                // display.
                int distance = (int)DistanceUtil.getDistance(location_latlng, new LatLng(parkInfo.getLat(), parkInfo.getLng()));
                mParkNameSwitcher.setText(parkInfo.getPark_name(), distance, parkInfo.getPark_type());
            }
        }
    }

    /*************************************************************************/

    private void requestNocardInfo(){
        String url = Constans.serverUrl + getResources().getString(R.string.api_nocard_parkinginfo);

        // Each success rebuilds the adapter from the non-null entries, shows the panel with its
        // count and adds a one-shot pre-draw listener for layout. An empty response, a failure or
        // an error hides the panel.
        MyHttpRequest<NocardParkingInfo[]> request = new MyHttpRequest<>(this);
        request.setMap(MyParamsSet.nocardParkingInfo(this));
        request.sendPostRequest(url, NocardParkingInfo[].class, new MyCallBack<NocardParkingInfo[]>() {
            @Override
            public void onSuccess(NocardParkingInfo[] data, String message) {
                Log.i("onSuccess","requestNocardInfo");
                if (data != null && data.length > 0) {

                    List<NocardParkingInfo> list = new ArrayList<NocardParkingInfo>();
                    for (NocardParkingInfo info : data) {
                        if(info != null)
                            list.add(info);
                    }

                    mNocardLyt.setVisibility(View.VISIBLE);
                    // The count comes from the filtered list, so null entries are not counted.
                    mNocardCountTv.setText(list.size() + "辆车  正在停车");
                    HomeNocardAdapter adapter = new HomeNocardAdapter(HomeActivity.this, list);
                    mNocardListView.setAdapter(adapter);

                    mNocardLyt.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The height is captured only while the field is still 0, before the
                            // line is collapsed, so later responses keep the first value.
                            if (mNocardCountTvHeight == 0) {
                                mNocardCountTvHeight = mNocardCountTv.getHeight();
                                DT.debug("onPreDraw mNocardCountTvHeight:" + mNocardCountTvHeight);
                            }

                            // 关键点：修改成隐藏此时的状态
                            if (isNocardShow) {
                                mNocardCountTv.setHeight(0);
                            }

                            // The insurance row gets a bottom margin equal to the arrow strip's
                            // height, so it sits above the strip while the panel is visible;
                            // hideNocardView puts it back to 0.
                            LinearLayout.LayoutParams paramsIns = (LinearLayout.LayoutParams)mInsuranceLyt.getLayoutParams();
                            if(paramsIns != null){
                                paramsIns.bottomMargin = mNocardArrowLyt.getHeight();

                                DT.debug("mNocardArrowLyt.getHeight()="+mNocardArrowLyt.getHeight());
                                mInsuranceLyt.setLayoutParams(paramsIns);
                            }

                            // The listener removes itself on its first call, so it runs once per
                            // response. The panel is then capped at a third of the screen height:
                            // on a 1920 px screen, a panel taller than 640 px sets the list to
                            // 640. Returning true lets the frame draw.
                            mNocardLyt.getViewTreeObserver().removeOnPreDrawListener(this);
                            //限制停车卡显示的高度
                            int h = mNocardLyt.getHeight();
                            int screenH = DensityUtil.getHeight(HomeActivity.this);
                            if(screenH>0 && h > screenH / 3){
                                if (mNocardListView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNocardListView.getLayoutParams();
                                    params.height = screenH / 3;
                                    mNocardListView.setLayoutParams(params);
                                }
                            }
                            return true;
                        }
                    });
                } else {
                    Log.i("onSuccess", "requestNocardInfo no data");
                    hideNocardView();
                }
            }

            @Override
            public void onFailed(String code, String message) {
                hideNocardView();
            }

            @Override
            public void onError(String code, String message) {
                hideNocardView();
            }
        });
    }

    private void hideNocardView(){
        mNocardLyt.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mInsuranceLyt.getLayoutParams();
        if(params != null){
            params.bottomMargin = 0;
            mInsuranceLyt.setLayoutParams(params);
        }
    }

    /**
     * Toggles the panel over 300 ms. From the expanded state the count line grows from 0 to its
     * measured height while the panel slides down by the list's height; from the collapsed state
     * both run in reverse. The value runs from 0 to 100 and is scaled to a fraction, and
     * IntEvaluator truncates, so at 0.5 with a 61 px line the height is 30.
     */
    private void showNocardViewByAnim(){
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
        animator.setTarget(mNocardLyt);
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    private IntEvaluator mEvaluator = new IntEvaluator();
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (Float) animation.getAnimatedValue() / 100f;
                        //需要随屏幕的滑动对元素进行的操作
                        if(isNocardShow) {
                            mNocardCountTv.setHeight(mEvaluator.evaluate(fraction, 0, mNocardCountTvHeight));
                            mNocardLyt.setTranslationY(mEvaluator.evaluate(fraction, 0, mNocardListView.getHeight()));
                        } else {
                            mNocardCountTv.setHeight(mEvaluator.evaluate(fraction, mNocardCountTvHeight, 0));
                            mNocardLyt.setTranslationY(mEvaluator.evaluate(fraction, mNocardListView.getHeight(), 0));
                        }
                    }
                });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
                isNocardShowing = true;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The state flips only at the end, so the update listener reads the starting state
                // for the whole run. The arrow is tinted dark when expanded and light when
                // collapsed.
                isNocardShow = !isNocardShow;
                isNocardShowing = false;

                if(isNocardShow) {
                    mNocardArrowIv.setColorFilter(getResources().getColor(R.color.icon_dark));
                } else {
                    mNocardArrowIv.setColorFilter(getResources().getColor(R.color.icon_light));
                }

            }
        });

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300).start();
    }

    /**************************************************************************/
    long backClickTime = 0L;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Only the first, non-repeated back event is acted on.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            // Back first collapses an open, shown panel and consumes the key. An exit is only
            // considered when the panel is already collapsed or hidden.
            if(mNocardLyt.getVisibility() == View.VISIBLE && isNocardShow && !isNocardShowing){
                //停车卡收起
                showNocardViewByAnim();
                b = true;
            }else{
                // A second press within 3000 ms of the hint finishes the activity; otherwise the
                // hint is shown and the time recorded.
                if( System.currentTimeMillis() - backClickTime < 3000)
                    finish();
                else {
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    backClickTime = System.currentTimeMillis();
                }
            }

        }
        // True only when the key collapsed the panel; every other key, and back in both exit
        // branches, returns false.
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DT.debug("onNewIntent");
        if (intent != null) {
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent){
        // A missing pushCode reads as 0 and matches no branch. Codes 1, 3 and 4 need a logged-in
        // user: 1 reloads the parked-car panel, and 3 and 4 open the month-card list or the car
        // list after 1 second. Code 5 opens the withdrawal record from bizDetail without a login
        // check.
        int pushCode = intent.getIntExtra("pushCode", 0);
        DT.debug("handleIntent  pushCode:"+pushCode);

        if (pushCode == 1) {
            //消息推送
            DT.debug("process getIntent 车辆进场了");
            if (LoginState.isLogin(this)) {
                //获取停车卡数据并显示
                requestNocardInfo();
            }
        } else if (pushCode == 3) {
            DT.debug("process getIntent 月保卡即将到期");
            if (LoginState.isLogin(this)) {
                //跳转月保卡列表
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        startTo(HomeActivity.this, MonthCardListActivity.class);
                    }
                }, 1000);

            }
        } else if (pushCode == 4) {
            DT.debug("process getIntent 车辆审核");
            if (LoginState.isLogin(this)) {
                //跳转车辆列表
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        startTo(HomeActivity.this, MyCarActivity.class);
                    }
                }, 1000);
            }
        } else if (pushCode == 5){
            DT.debug("process getIntent 提现");
            String bizDetail = intent.getStringExtra("bizDetail");
            withdrawPush(bizDetail);
        }
    }

    private void withdrawPush(String info) {

        // Empty text, or a null parse result, leaves the screen unchanged. Otherwise
        // RecordsDetailActivity gets business_code "10" with the payload's trade number, end time
        // (sent as time_create) and fee.
        if (!TextUtils.isEmpty(info)) {
            PushWithdraw withdraw = UmengPush.parseDataToObject(info, PushWithdraw.class);

            if (withdraw != null) {
                DT.debug("withdraw:" + withdraw.getMessage());
                Intent intent = new Intent(this, RecordsDetailActivity.class);
                intent.putExtra("business_code", "10");
                intent.putExtra("out_trade_no", withdraw.getOut_trade_no());
                intent.putExtra("time_create", withdraw.getTime_end());
                intent.putExtra("total_fee", withdraw.getTotal_fee());
                startActivity(intent);
            }
        }
    }

    private void showCarPrompt() {
        Log.i("showCarPrompt", "showCarPrompt");
        //提示用户添加车辆
        CarManager.getMyCarList(this, new CarManager.OnCarListsListener() {
            @Override
            public void onFinish(CarInfo[] list) {
                Log.i("onFinish","onFinish");
                if (list == null || list.length <= 0) {
                    DialogUtils.showDialog(HomeActivity.this, "是否添加车辆信息，查看实时停车计费？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //跳转车辆列表
                            startTo(HomeActivity.this, MyCarActivity.class);
                        }
                    }, "去添加", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, "不了");
                }
            }
        });
    }


    /**
     * event 类型
     * 1     有车进场
     * 2     有车离场
     * 3     月保卡过期
     * 4     车辆审核
     * 1001 登录成功
     * 1002 月卡列表请求成功
     * 1003 月卡列表请求成功，没有月卡
     * 1004 余额接口成功
     */
    @Override
    @Subscribe
    public void onEvent(MessageEvent event) {
        // Types 1001 and 1003 are only logged. Type 1004 redraws the balance, 1 and 2 reload the
        // parked-car panel for a logged-in user, and 3 and 4 refresh the bell.
        super.onEvent(event);
        DT.debug("onEvent");
        if(event != null){
            if(event.getEventType() == 1001){
                DT.debug("onEvent type: CODE_LOGIN_SUCCESS");
            }else if(event.getEventType() == 1002){
                DT.debug("onEvent type: API_MONTH_CARD_OK 月卡列表请求成功");

                mCardTv.setText("" + MonthCardManager.getCount(this));

                DT.debug("hint:"+LoginState.getFirstLoginHint(this));

                // Steps the first-login hint. At 1 it moves to 2 and shows the month-card dialog
                // when cards exist, or otherwise the add-car prompt. At 2 it moves to 3 and shows
                // the add-car prompt only when cards exist, and any other value is set to 3 with
                // no dialog. So with no cards, the first 1002 event asks for a car and the second
                // shows nothing.
                if(LoginState.getFirstLoginHint(this) == 1) {
                    LoginState.setFirstLoginHint(this, 2);
                    if (MonthCardManager.getCount(this) > 0) {
                        DialogUtils.showDialog(HomeActivity.this, "系统检测您有" + MonthCardManager.getCount(HomeActivity.this) + "张月保卡", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //跳转月保卡列表
                                startTo(HomeActivity.this, MonthCardListActivity.class);
                            }
                        }, "马上查看", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, "知道了");
                    } else {
                        showCarPrompt();
                    }
                }else if(LoginState.getFirstLoginHint(this) == 2){
                    //第二次登录
                    LoginState.setFirstLoginHint(this, 3);
                    if (MonthCardManager.getCount(this) > 0) {
                        showCarPrompt();
                    }

                }else{
                    //第三次登录
                    LoginState.setFirstLoginHint(this, 3);
                }


            }else if(event.getEventType() == 1003){
                DT.debug("onEvent type: API_MONTH_CARD_NO_INFO 月卡列表请求成功--没有月卡，提示用户添加车辆");
            }else if(event.getEventType() == 1004){
                DT.debug("onEvent type: API_MONEY_OK 余额接口成功");
                showMoneyInfo();
            }else if(event.getEventType() == 1){
                DT.debug("onEvent type: TYPE_PUSH_ENTRY");
                if(LoginState.isLogin(this))
                    requestNocardInfo();
            }else if(event.getEventType() == 2){
                DT.debug("onEvent type: TYPE_PUSH_LEAVE");
                if(LoginState.isLogin(this))
                    requestNocardInfo();
            }else if(event.getEventType() == 3){
                DT.debug("onEvent type: CODE_MONTHCARD_EXPIRE");
                //刷新消息数
                updateMsgCountStatus();
            }else if(event.getEventType() == 4){
                DT.debug("onEvent type: CODE_LICENCE");
                updateMsgCountStatus();
            }
        }
    }


}
