package com.lannovio.parkplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.lannovio.parkplus.activity.HomeActivity;
import com.lannovio.parkplus.activity.InsuranceActivity;
import com.lannovio.parkplus.activity.MsgActivity;
import com.lannovio.parkplus.activity.ScanActivity;
import com.lannovio.parkplus.activity.WebViewActivity;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardListActivity;
import com.lannovio.parkplus.activity.car.MyCarActivity;
import com.lannovio.parkplus.activity.map.CarMapActivity;
import com.lannovio.parkplus.activity.map.MapSearchActivity;
import com.lannovio.parkplus.activity.map.NaviGuideActivity;
import com.lannovio.parkplus.activity.map.ParkDetailActivity;
import com.lannovio.parkplus.activity.pay.OrderDetailActivity;
import com.lannovio.parkplus.activity.pocket.MyPocketActivity;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.activity.users.UserCenterActivity;
import com.lannovio.parkplus.db.MsgDao;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.backend.ParkBackend;

/** Home, map, park, navigation, scan and insurance jobs, each run from the app's own screens. */
@RunWith(AppRunner.class)
public class HomeMapJobsTest {

    static final String MOB = "13912340006";
    ParkBackend backend;

    @Before
    public void setUp() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");  // subscribers of earlier tests' activities
        bus.setAccessible(true);
        bus.set(null, null);
        LoginState.clearLoginState(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        backend = Host.backend();
        at(22.5532, 114.1285, "广东省深圳市罗湖区东门北路");  // 1001 at 305 m, 1003 at 316 m
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void homeMapShowsNearbyParksInTurnAndRelocates() throws Exception {
        Activity home = home();
        MapView map = home.findViewById(R.id.bmapView);
        assertTrue(Host.await(() -> map.getMap().getOverlays().size() == 2));
        assertEquals("广东省深圳市罗湖区东门北路", text(home, R.id.home_tv_location));
        assertEquals(new LatLng(22.5532, 114.1285).toString(), map.getMap().getMapStatus().target.toString());
        assertTrue(Host.texts(home).containsAll(java.util.Arrays.asList("东门步行街停车场", "304m", "停车场")));
        Host.idle(3100);
        assertTrue(Host.texts(home).containsAll(java.util.Arrays.asList("人民公园停车场", "315m")));

        at(22.54, 114.06, "广东省深圳市福田区深南大道");
        home.findViewById(R.id.home_iv_location).performClick();
        assertTrue(Host.await(() -> Host.texts(home).contains("福田会展中心停车场")));
        assertEquals(1, map.getMap().getOverlays().size());
        assertEquals("广东省深圳市福田区深南大道", text(home, R.id.home_tv_location));
    }

    @Test
    public void bannerShowsRecommendationsAndOpensOne() throws Exception {
        Activity home = home();
        ConvenientBanner banner = home.findViewById(R.id.convenientBanner);
        assertTrue(Host.await(() -> banner.getVisibility() == View.VISIBLE));
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        Host.idle(100);
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "parrot/recommend/1", web.getStringExtra("url"));
        assertEquals("月卡充值享九五折", web.getStringExtra("title"));
    }

    @Test
    public void tilesOpenTheirScreensOrLogin() throws Exception {
        Activity home = home();
        int[] gated = {R.id.home_lyt_card, R.id.home_pocket_lyt, R.id.home_lyt_insurance, R.id.home_iv_msg};
        for (int id : gated) {
            home.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.home_iv_head).performClick();
        assertEquals(UserCenterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_iv_sacn).performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        login(MOB);
        addCar("粤B12345");
        call(MyParamsSet.pocketAccount(RuntimeEnvironment.getApplication(), "张三", "44030119800101001X"), R.string.api_pocket_account);
        backend.setBalance(MOB, "88.50");
        MsgDao.saveMsgInfo(RuntimeEnvironment.getApplication(), 3, "{\"message\":\"月保卡即将到期\"}", System.currentTimeMillis());
        Activity signedIn = home();
        assertTrue(awaitClock(() -> "88.50".equals(text(signedIn, R.id.home_pocket_tv_amount))
                && "2".equals(text(signedIn, R.id.home_tv_monthcard))));
        Host.idle(400);
        assertEquals(R.mipmap.ic_home_bell_msg,
                shadowOf(((ImageView) signedIn.findViewById(R.id.home_iv_msg)).getDrawable()).getCreatedFromResId());
        Class<?>[] opened = {MonthCardListActivity.class, MyPocketActivity.class, InsuranceActivity.class, MsgActivity.class};
        for (int i = 0; i < gated.length; i++) {
            signedIn.findViewById(gated[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void parkedCarsPanelListsTagsPaysFoldsAndBackExits() throws Exception {
        login(MOB);
        addCar("粤B12345");  // parked at 1001 (month card) and 1003
        Activity home = home();
        ListView list = home.findViewById(R.id.home_listview_nocard);
        assertTrue(awaitClock(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_lyt_nocard).getVisibility());
        assertEquals("2辆车  正在停车", text(home, R.id.home_tv_nocard_count));
        assertTrue(Host.await(() -> "月卡用户\n无需付费".equals(pay(list, "东门步行街停车场").getText().toString())
                && "结算".equals(pay(list, "人民公园停车场").getText().toString())));

        pay(list, "人民公园停车场").performClick();
        assertTrue(Host.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent order = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("8", order.getStringExtra("business_code"));
        assertEquals("人民公园停车场", backend.order(order.getStringExtra("out_trade_no")).get("park_name"));

        View panel = home.findViewById(R.id.home_lyt_nocard);
        home.findViewById(R.id.home_lyt_nocard_arrow).performClick();
        Host.idle(400);
        assertTrue(panel.getTranslationY() > 0 || list.getHeight() == 0);
        home.findViewById(R.id.home_lyt_nocard_arrow).performClick();  // unfold again
        Host.idle(400);
        assertEquals(0f, panel.getTranslationY(), 0.01);

        assertTrue(back(home));  // folds the panel
        Host.idle(400);
        assertFalse(home.isFinishing());
        back(home);
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstLoginOffersTheMonthCards() throws Exception {
        login(MOB);
        addCar("粤B12345");  // month cards at 1001 and 1002
        Activity home = home();
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog cards = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统检测您有2张月保卡", shadowOf(cards).getMessage().toString());
        cards.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        assertEquals(MonthCardListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLoginWithoutMonthCardsPromptsToAddACar() throws Exception {
        Activity home = home();
        home.findViewById(R.id.home_lyt_card).performClick();
        signIn(Host.next(home), MOB);  // a new member: no car, no month card
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否添加车辆信息，查看实时停车计费？", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        assertEquals(MyCarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void carMapShowsParkCardsSelectsByMarkerAndRunsItsButtons() throws Exception {
        at(22.5518, 114.1285, "广东省深圳市罗湖区东门中路");  // 1001 at 153 m, 1003 at 470 m
        CarMapActivity carMap = carMap();
        MapView map = carMap.findViewById(R.id.bmapView);
        ViewPager pager = carMap.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(new LatLng(22.5518, 114.1285).toString(), map.getMap().getMapStatus().target.toString());
        View card = card(pager, "人民公园停车场");
        assertEquals("距离0.5km", text(card, R.id.map_tv_distance));
        assertEquals("剩余" + (90 - 85 - 1) + "个车位", text(card, R.id.map_tv_space));
        assertEquals("4元/小时", text(card, R.id.map_tv_price));

        map.getMap().performMarkerClick(marker(map, "1003"));
        assertEquals(1, pager.getCurrentItem());

        carMap.findViewById(R.id.map_img_traffic).performClick();
        assertTrue(map.getMap().isTrafficEnabled());
        carMap.findViewById(R.id.map_img_third).performClick();
        assertEquals(com.baidu.mapapi.map.BaiduMap.MAP_TYPE_SATELLITE, map.getMap().getMapType());

        map.getMap().setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newMapStatus(
                new com.baidu.mapapi.map.MapStatus.Builder().target(new LatLng(22.5366, 114.0596)).zoom(16).build()));
        Host.idle(50);
        ((ViewGroup) carMap.findViewById(R.id.carmap_radar)).getChildAt(0).performClick();  // 在此搜索
        assertTrue(awaitClock(() -> pager.getVisibility() == View.VISIBLE && pager.getAdapter().getCount() == 1));
        assertEquals("福田会展中心停车场", text(card(pager, "福田会展中心停车场"), R.id.map_tv_parking));

        map.getMap().setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newMapStatus(
                new com.baidu.mapapi.map.MapStatus.Builder().target(new LatLng(22.60, 114.30)).zoom(16).build()));
        Host.idle(50);
        ((ViewGroup) carMap.findViewById(R.id.carmap_radar)).getChildAt(0).performClick();
        assertTrue(awaitClock(() -> carMap.findViewById(R.id.carmap_lyt_nodata).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, pager.getVisibility());

        carMap.findViewById(R.id.map_img_location).performClick();
        Host.idle(50);
        assertEquals(new LatLng(22.5518, 114.1285).toString(), map.getMap().getMapStatus().target.toString());
        carMap.findViewById(R.id.map_img_back).performClick();
        assertTrue(carMap.isFinishing());
    }

    @Test
    public void mapSearchPicksAPlaceKeepsHistoryPerMemberAndWorksSignedOut() throws Exception {
        login(MOB);
        CarMapActivity carMap = carMap();
        carMap.findViewById(R.id.map_lyt_search).performClick();
        Intent request = shadowOf(carMap).peekNextStartedActivityForResult().intent;
        assertEquals(MapSearchActivity.class.getName(), request.getComponent().getClassName());
        Activity search = Host.next(carMap);
        ((EditText) search.findViewById(R.id.map_edit_search)).setText("东门");
        ListView results = search.findViewById(R.id.map_listview);
        assertTrue(Host.await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1));
        results.performItemClick(null, 0, 0);  // 东门老街
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(carMap).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Host.idle(50);
        assertEquals(new LatLng(22.5527, 114.1265).toString(),
                ((MapView) carMap.findViewById(R.id.bmapView)).getMap().getMapStatus().target.toString());
        ViewPager pager = carMap.findViewById(R.id.viewPager);
        assertTrue(awaitClock(() -> pager.getVisibility() == View.VISIBLE && pager.getAdapter().getCount() == 2));

        ListView history = Host.start(request).findViewById(R.id.map_listview_history);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("东门老街", text(history.getAdapter().getView(0, null, history), R.id.map_tv_name));

        LoginState.clearLoginState(carMap);
        Activity signedOut = Host.start(request);
        assertEquals(View.GONE, signedOut.findViewById(R.id.map_listview_history).getVisibility());
        ((EditText) signedOut.findViewById(R.id.map_edit_search)).setText("市民中心");
        ListView found = signedOut.findViewById(R.id.map_listview);
        assertTrue(Host.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2));
        found.performItemClick(null, 0, 0);
        assertEquals(22.5489, shadowOf(signedOut).getResultIntent().getDoubleExtra(CarMapActivity.ARG_LATITUDE, 0), 1e-9);
        ListView kept = Host.start(request).findViewById(R.id.map_listview_history);
        assertEquals(1, kept.getAdapter().getCount());
        View row = kept.getAdapter().getView(0, null, kept);
        assertEquals("深圳市民中心", text(row, R.id.map_tv_name));
        row.findViewById(R.id.item_right).performClick();  // delete
        assertEquals(View.GONE, kept.getVisibility());
    }

    @Test
    public void parkDetailShowsTheParkFromItsCard() throws Exception {
        at(22.5518, 114.1285, "广东省深圳市罗湖区东门中路");
        CarMapActivity carMap = carMap();
        card(carMap.findViewById(R.id.viewPager), "东门步行街停车场").performClick();
        Activity detail = Host.next(carMap);
        assertEquals(ParkDetailActivity.class, detail.getClass());
        assertTrue(Host.await(() -> "东门步行街停车场".equals(text(detail, R.id.park_tv_name))));
        assertEquals("广东省深圳市罗湖区东门中路2号", text(detail, R.id.park_tv_address));
        assertEquals("距离0.2km", text(detail, R.id.park_tv_distance));
        assertEquals("共计320个停车位", text(detail, R.id.park_tv_count));
        assertEquals("15分钟", text(detail, R.id.park_tv_free_time));
        assertEquals("50元/天", text(detail, R.id.park_tv_topprice));
        assertEquals(2, ((ListView) detail.findViewById(R.id.park_rule_lv)).getAdapter().getCount());
        assertEquals("停车场详情", detail.getTitle().toString());
    }

    @Test
    public void navigationFromAParkCardOpensTheGuide() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CarMapActivity carMap = carMap();
        Host.idle(50);
        card(carMap.findViewById(R.id.viewPager), "人民公园停车场").findViewById(R.id.map_btn_navigat).performClick();
        assertTrue(Host.await(() -> shadowOf(carMap).peekNextStartedActivity() != null));
        Activity guide = Host.next(carMap);
        assertEquals(NaviGuideActivity.class, guide.getClass());
        assertTrue(Host.texts(guide).contains("终点: 人民公园停车场 (22.556, 114.128)"));
        assertTrue(Host.texts(guide).contains("起点: 广东省深圳市罗湖区东门北路 (22.5532, 114.1285)"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningAnOrderCodeOpensTheTempCardOrder() throws Exception {
        login(MOB);
        String caseNo = backend.parkCar("1003", "粤B54321", "蓝", 120);
        CompoundBarcodeView.framePath = qr(backend.tempCardQr(caseNo)).getPath();
        Activity home = home();
        home.findViewById(R.id.home_iv_sacn).performClick();
        Activity scan = Host.next(home);
        assertTrue(Host.await(() -> shadowOf(scan).peekNextStartedActivity() != null));
        Intent order = shadowOf(scan).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("7", order.getStringExtra("business_code"));
        assertEquals("粤B54321", backend.order(order.getStringExtra("out_trade_no")).get("plate_no"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void insurancePageLoadsTheAddressFromTheAnswer() throws Exception {
        login(MOB);
        Activity home = home();
        home.findViewById(R.id.home_lyt_insurance).performClick();
        Activity insurance = Host.next(home);
        WebView web = insurance.findViewById(R.id.ins_webview);
        assertTrue(Host.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertEquals(backend.baseUrl() + "parrot/insurance/oneday?member_id=" + LoginState.getMemberId(insurance),
                shadowOf(web).getLastLoadedUrl());
    }

    // ---- helpers

    static void at(double lat, double lng, String address) {
        LocationClient.stubLatitude = lat;
        LocationClient.stubLongitude = lng;
        LocationClient.stubAddress = address;
    }

    static Activity home() throws Exception {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /** The car map as the home map's tap opens it, once its first search has shown the park cards. */
    static CarMapActivity carMap() throws Exception {
        Activity home = home();
        ((MapView) home.findViewById(R.id.bmapView)).getMap().performMapClick(new LatLng(22.55, 114.12));
        CarMapActivity carMap = (CarMapActivity) Host.next(home);
        ViewPager pager = carMap.findViewById(R.id.viewPager);
        assertTrue(awaitClock(() -> pager.getVisibility() == View.VISIBLE && pager.getChildCount() > 0));
        return carMap;
    }

    /** Like Host.await, but lets the clock run too (the radar's sweep holds the result until its turn ends). */
    static boolean awaitClock(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Host.idle(100);
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    static View card(ViewPager pager, String parkName) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (parkName.equals(text(pager.getChildAt(i), R.id.map_tv_parking))) return pager.getChildAt(i);
        }
        throw new AssertionError("no card of " + parkName);
    }

    static com.baidu.mapapi.map.Marker marker(MapView map, String parkId) {
        for (com.baidu.mapapi.map.Overlay o : map.getMap().getOverlays()) {
            if (o instanceof com.baidu.mapapi.map.Marker && parkId.equals(((com.baidu.mapapi.map.Marker) o).getTitle())) {
                return (com.baidu.mapapi.map.Marker) o;
            }
        }
        throw new AssertionError("no marker of " + parkId);
    }

    static TextView pay(ListView list, String parkName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getChildCount() > i ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
            if (parkName.equals(text(row, R.id.tv_home_park_name))) return row.findViewById(R.id.btn_home_pay);
        }
        throw new AssertionError("no row of " + parkName);
    }

    static boolean back(Activity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Signs a member in with an SMS code, through LoginActivity as the app opens it. */
    void login(String mob) throws Exception {
        signIn(Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), mob);
    }

    void signIn(Activity login, String mob) throws Exception {
        login.findViewById(R.id.btn_login_by_verify).performClick();
        Activity verifyLogin = Host.next(login);
        ((EditText) verifyLogin.findViewById(R.id.edit_mobile)).setText(mob);
        verifyLogin.findViewById(R.id.btn_next_step).performClick();
        Activity verify = Host.next(verifyLogin);
        assertTrue(Host.await(() -> backend.lastSmsCode(mob) != null));
        ((EditText) verify.findViewById(R.id.et_verify)).setText(backend.lastSmsCode(mob));
        assertTrue(Host.await(() -> mob.equals(LoginState.getMobile(verify))));
    }

    /** The member's car, added with the app's own request. */
    void addCar(String plate) throws Exception {
        call(MyParamsSet.updateCar(RuntimeEnvironment.getApplication(),
                "{\"plate_no\":\"" + plate + "\",\"plate_color\":\"蓝\",\"car_type\":\"0\"}"), R.string.api_car_update);
    }

    /** A request of the app's own client, to set up the member's state. */
    static void call(java.util.Map<String, String> params, int api) throws Exception {
        boolean[] done = {false};
        MyHttpRequest<Void> request = new MyHttpRequest<>(RuntimeEnvironment.getApplication());
        request.setMap(params);
        request.sendPostRequest(Constans.serverUrl + RuntimeEnvironment.getApplication().getString(api),
                Void.class, new MyCallBack<Void>() {
                    @Override
                    public void onFinish() {
                        done[0] = true;
                    }
                });
        assertTrue(Host.await(() -> done[0]));
    }

    static File qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        }
        File file = File.createTempFile("frame", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }
}


