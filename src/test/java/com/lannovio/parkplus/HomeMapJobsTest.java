/*
 * Robolectric tests of the home screen, the car map, park detail, navigation, QR scanning and the
 * insurance page, each run from the app's own screens. setUp resets the app with freshProcess,
 * grants location and camera permissions, and puts the location at a fixed point through
 * LocationClient's static fields; tearDown restores those statics, which would otherwise outlive
 * the test. Several screens move on through delayed posts, such as the home panel's turn and the
 * radar search. Those tests wait with awaitClock, which advances the clock, rather than
 * Host.await. The static helpers are reused by HomeMapRulesTest.
 */
package com.lannovio.parkplus;

import static com.lannovio.parkplus.AccountJobsTest.send;
import static com.lannovio.parkplus.OrderJobsTest.freshProcess;
import static com.lannovio.parkplus.OrderJobsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.lannovio.parkplus.activity.HomeActivity;
import com.lannovio.parkplus.activity.map.CarMapActivity;
import com.lannovio.parkplus.activity.map.ParkDetailActivity;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.beans.NocardParkingInfo;
import com.lannovio.parkplus.db.MsgDao;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.MyParamsSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.backend.ParkBackend;

/** Home, map, park, navigation, scan and insurance jobs, each run from the app's own screens. */
@RunWith(AppRunner.class)
public class HomeMapJobsTest {

    /**
     * One member number serves every test. Each test gets a new backend, so the number starts out
     * unregistered.
     */
    static final String MOB = "13912340006";
    ParkBackend backend;

    @Before
    public void setUp() throws Exception {
        freshProcess();  // drops earlier tests' activities
        // Granted before any screen starts, so location and camera work without a permission
        // prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        backend = Host.backend();
        at(22.5532, 114.1285, "东门北路");  // 1001 at 304 m, 1003 at 315 m
    }

    @After
    public void tearDown() {
        backend.stop();
        // These fields are static and keep their values across tests in the same process, so they
        // go back to their defaults here.
        at(22.54, 114.06, "广东省深圳市福田区深南大道");  // the stand-ins' defaults
        LocationClient.stubLocType = BDLocation.TypeNetWorkLocation;
        // Null here, so no later scan reads the last test's frame.
        CompoundBarcodeView.framePath = null;
    }

    @Test
    public void homeMapShowsNearbyParksInTurnAndRelocates() throws Exception {
        Activity home = home();
        BaiduMap map = map(home);
        assertTrue(Host.await(() -> map.getOverlays().size() == 2));
        assertTrue(shows(home, "东门北路", "东门步行街停车场", "304m", "停车场"));
        // 3100 ms of clock passes the panel's turn to the next park.
        Host.idle(3100);
        assertTrue(shows(home, "人民公园停车场", "315m"));

        at(22.54, 114.06, "深南大道");
        home.findViewById(R.id.home_iv_location).performClick();
        assertTrue(Host.await(() -> shows(home, "深南大道", "福田会展中心停车场")));
        assertEquals(1, map.getOverlays().size());
    }

    @Test
    public void bannerShowsRecommendationsAndOpensOne() throws Exception {
        Activity home = home();
        ViewGroup banner = home.findViewById(R.id.convenientBanner);
        assertTrue(Host.await(() -> banner.getVisibility() == View.VISIBLE));
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());  // the two of ishow 0
        // Lets the pager lay out its pages before the first one is clicked.
        Host.idle(100);
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(home).peekNextStartedActivity();
        // next gives the started screen's simple class name, joined here with the title passed to
        // it.
        assertEquals("WebViewActivity 月卡充值享九五折", next(home) + " " + web.getStringExtra("title"));
        assertEquals(backend.baseUrl() + "parrot/recommend/1", web.getStringExtra("url"));
    }

    @Test
    public void tilesOpenTheirScreensOrLogin() throws Exception {
        Activity home = home();
        int[] gated = {R.id.home_lyt_card, R.id.home_pocket_lyt, R.id.home_lyt_insurance, R.id.home_iv_msg};
        // Signed out, these four tiles open the login screen instead. Head and scan open their
        // screens without login.
        for (int id : gated) assertEquals("LoginActivity", click(home, id));
        assertEquals("UserCenterActivity", click(home, R.id.home_iv_head));
        assertEquals("ScanActivity", click(home, R.id.home_iv_sacn));

        login(MOB);
        addCar("粤B12345");
        // Opens a pocket account through the app's client and sets its balance. It also stores one
        // message locally so the bell shows its unread icon.
        send(MyParamsSet.pocketAccount(app(), "张三", "44030119800101001X"), R.string.api_pocket_account, Void.class);
        backend.setBalance(MOB, "88.50");
        MsgDao.saveMsgInfo(app(), 3, "{}", System.currentTimeMillis());
        Activity in = home();
        // The amount and the month card count arrive through delayed posts, so the clock must run
        // while waiting.
        assertTrue(awaitClock(() -> "88.50".equals(text(in, R.id.home_pocket_tv_amount)) && "2".equals(text(in, R.id.home_tv_monthcard))));
        Host.idle(400);
        // The drawable's source resource tells which bell icon is shown.
        assertEquals(R.mipmap.ic_home_bell_msg, shadowOf(((ImageView) in.findViewById(R.id.home_iv_msg)).getDrawable()).getCreatedFromResId());
        String[] opened = {"MonthCardListActivity", "MyPocketActivity", "InsuranceActivity", "MsgActivity"};
        // Signed in, each gated tile opens its own screen, in the same order as gated.
        for (int i = 0; i < gated.length; i++) assertEquals(opened[i], click(in, gated[i]));
    }

    @Test
    public void parkedCarsPanelListsTagsPaysFoldsAndBackExits() throws Exception {
        login(MOB);
        addCar("粤B12345");  // parked at 1001 (month card), then at 1003
        backend.parkCar("1005", "粤B12345", "蓝", 0);  // free yet: its query fails
        Activity home = home();
        ListView list = home.findViewById(R.id.home_listview_nocard);
        assertTrue(awaitClock(() -> list.getAdapter() != null && "[yc, tc, null]".equals(tags(list))));  // 1001 has a month card
        assertEquals("3辆车  正在停车", text(home, R.id.home_tv_nocard_count));
        Host.idle(100);
        View first = list.getChildAt(0);
        assertEquals("月卡用户\n无需付费", text(first, R.id.btn_home_pay));
        for (int i = 0; i < 3; i++) list.scrollListBy(list.getHeight());  // the free car's row takes the first row's view
        // The same view object now shows position 2, so a check on it shows what the row does with
        // a recycled view.
        assertTrue(list.getChildAt(0) == first && list.getFirstVisiblePosition() == 2);
        // The recycled view shows the third car's park and 结算, not the month card text left from
        // the first row.
        assertEquals("福田会展中心停车场 结算", text(first, R.id.tv_home_park_name) + " " + text(first, R.id.btn_home_pay));
        row(list, 1).findViewById(R.id.btn_home_pay).performClick();
        assertTrue(Host.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent order = shadowOf(home).peekNextStartedActivity();
        assertEquals("OrderDetailActivity 8", next(home) + " " + order.getStringExtra("business_code"));
        // The order made for the second car belongs to 人民公园停车场.
        assertEquals("人民公园停车场", backend.order(order.getStringExtra("out_trade_no")).get("park_name"));

        View panel = home.findViewById(R.id.home_lyt_nocard);
        home.findViewById(R.id.home_lyt_nocard_arrow).performClick();
        Host.idle(400);
        assertTrue(list.getHeight() > 0 && panel.getTranslationY() == list.getHeight());  // folded to the count line
        home.findViewById(R.id.home_lyt_nocard_arrow).performClick();
        Host.idle(400);
        assertTrue(back(home) && panel.getTranslationY() == 0);  // Back folds it first
        Host.idle(400);
        // Once the panel is open again, one Back does not finish the home screen; the next one
        // does.
        back(home);
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstLoginOffersTheMonthCards() throws Exception {
        // Member and car exist on the backend before the login, so the login finds two month cards
        // and offers them.
        backend.addMember(MOB, "123456");
        backend.addCar(MOB, "粤B12345", "蓝");  // month cards at 1001 and 1002, there before the login fetches them
        login(MOB);
        // The dialog names the card count. Accepting it opens the month card list.
        assertEquals("MonthCardListActivity", accept(home(), "系统检测您有2张月保卡"));
    }

    @Test
    public void firstLoginWithoutMonthCardsOffersToAddACar() throws Exception {
        Activity home = home();
        home.findViewById(R.id.home_lyt_card).performClick();
        // Signs in through the login screen that the gated tile opened. The new member has no car
        // and no month card.
        signIn(backend, Host.next(home), MOB);  // a new member: no car, no month card
        // Without month cards the offer is to add a car instead, and accepting opens the car list.
        assertEquals("MyCarActivity", accept(home, "是否添加车辆信息，查看实时停车计费？"));
    }

    @Test
    public void carMapShowsParkCardsAndRunsItsButtons() throws Exception {
        at(22.5518, 114.1285, "东门中路");  // 1001 at 153 m, 1003 at 470 m
        Activity carMap = carMap();
        BaiduMap map = map(carMap);
        ViewPager pager = carMap.findViewById(R.id.viewPager);
        assertTrue(shows(carMap, "人民公园停车场", "距离0.5km", "剩余4个车位", "4元/小时"));  // 90 - 85 - 1 parked

        // Each button is checked right after its tap: traffic on, then satellite map type.
        carMap.findViewById(R.id.map_img_traffic).performClick();
        assertTrue(map.isTrafficEnabled());
        carMap.findViewById(R.id.map_img_third).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Searching where no park lies shows the no-data layout and hides the pager.
        searchAt(carMap, 22.60, 114.30, 16);
        assertTrue(awaitClock(() -> carMap.findViewById(R.id.carmap_lyt_nodata).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, pager.getVisibility());
        // The location button centres the map on the current position again.
        carMap.findViewById(R.id.map_img_location).performClick();
        assertEquals(new LatLng(22.5518, 114.1285).toString(), map.getMapStatus().target.toString());
        carMap.findViewById(R.id.map_img_back).performClick();
        assertTrue(carMap.isFinishing());
    }

    @Test
    public void carMapSearchesAroundTheDefaultPositionWhenLocationFails() throws Exception {
        // Makes the location request end in a server error.
        LocationClient.stubLocType = BDLocation.TypeServerError;
        // The last position is a static field, so it is cleared by reflection; otherwise a
        // position from an earlier test would be used.
        Field mine = CarMapActivity.class.getDeclaredField("location_latlng");
        mine.setAccessible(true);
        mine.set(null, null);  // no fix yet in this process
        Activity carMap = Host.start(new Intent(app(), CarMapActivity.class));
        Host.idle(400);  // the failed fix
        searchAt(carMap, 22.5518, 114.1285, 16);
        assertTrue(awaitClock(() -> shows(carMap, "东门步行街停车场", "距离0.4km")));  // from Constans.LUOHU
    }

    @Test
    public void withoutTheNavigatorTheGuideGoesToTheInstalledMapApp() throws Exception {
        Field inited = BaiduNaviManager.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(null, false);  // no storage mounted: the navigator is never set up in this process
        // A package with this name is installed, so the guide can hand the route to that map app.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app().getPackageManager()).installPackage(amap);
        Activity carMap = carMap();
        card(carMap.findViewById(R.id.viewPager), "人民公园停车场").findViewById(R.id.map_btn_navigat).performClick();
        Intent route = shadowOf(carMap).getNextStartedActivity();
        // The route intent is aimed at that package, and its URI carries the park name as the
        // dname parameter.
        assertEquals("com.autonavi.minimap 人民公园停车场", route.getPackage() + " " + route.getData().getQueryParameter("dname"));
    }

    @Test
    public void mapSearchPicksAPlaceKeepsHistoryPerMemberAndWorksSignedOut() throws Exception {
        login(MOB);
        Activity carMap = carMap();
        carMap.findViewById(R.id.map_lyt_search).performClick();
        // The intent is kept so the search screen can be reopened later with the same request.
        Intent request = shadowOf(carMap).peekNextStartedActivityForResult().intent;
        Activity search = pick(Host.next(carMap), "东门", 1);  // 东门老街
        // The search screen's result is handed back to the map by hand, as Robolectric does not
        // deliver it.
        shadowOf(carMap).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(new LatLng(22.5527, 114.1265).toString(), map(carMap).getMapStatus().target.toString());
        ViewPager pager = carMap.findViewById(R.id.viewPager);
        // The search around the place needs the clock running; two parks are found there.
        assertTrue(awaitClock(() -> pager.getVisibility() == View.VISIBLE && pager.getAdapter().getCount() == 2));
        assertEquals("东门老街", text(row(history(request), 0), R.id.map_tv_name));

        freshProcess();  // signed out, as on a fresh install
        Activity signedOut = pick(Host.start(request), "市民中心", 2);
        // The picked place's latitude is sent back as a double extra, checked to within 1e-9.
        assertEquals(22.5489, shadowOf(signedOut).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        ListView kept = history(request);  // its own place only
        assertEquals("深圳市民中心", text(row(kept, 0), R.id.map_tv_name));
        row(kept, 0).findViewById(R.id.item_right).performClick();  // delete
        // Deleting the only entry leaves the history empty, and the list is hidden.
        assertEquals(View.GONE, kept.getVisibility());
    }

    @Test
    public void parkCardOpensTheDetailAndTheGuide() throws Exception {
        // Mounted storage lets the in-app navigator be set up, so the guide opens
        // NaviGuideActivity here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        at(22.5518, 114.1285, "东门中路");
        Activity carMap = carMap();
        card(carMap.findViewById(R.id.viewPager), "东门步行街停车场").performClick();
        Activity detail = Host.next(carMap);
        assertTrue(Host.await(() -> "东门步行街停车场".equals(text(detail, R.id.park_tv_name))));
        assertTrue(shows(detail, "广东省深圳市罗湖区东门中路2号", "距离0.2km", "共计320个停车位", "15分钟", "50元/天", "停车场详情"));
        // Two fee rules are listed for this park.
        assertEquals(2, ((ListView) detail.findViewById(R.id.park_rule_lv)).getAdapter().getCount());

        card(carMap.findViewById(R.id.viewPager), "人民公园停车场").findViewById(R.id.map_btn_navigat).performClick();
        assertTrue(Host.await(() -> shadowOf(carMap).peekNextStartedActivity() != null));
        Activity guide = Host.next(carMap);
        assertEquals("NaviGuideActivity", guide.getClass().getSimpleName());
        assertTrue(shows(guide, "起点: 东门中路 (22.5518, 114.1285)", "终点: 人民公园停车场 (22.556, 114.128)"));

        Activity noPark = Host.start(new Intent(app(), ParkDetailActivity.class));  // no id: no detail comes
        noPark.findViewById(R.id.map_btn_navigat).performClick();
        // A short idle; nothing has been started, since without a park there is nothing to route
        // to.
        Host.idle(10);
        assertNull(shadowOf(noPark).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningAnOrderCodeOpensTheTempCardOrder() throws Exception {
        login(MOB);
        String caseNo = backend.parkCar("1003", "粤B54321", "蓝", 120);
        CompoundBarcodeView.framePath = qr(backend.tempCardQr(caseNo).replace("?p=", "?p")).getPath();  // a parameter without '='
        Activity home = home();
        home.findViewById(R.id.home_iv_sacn).performClick();
        Activity odd = Host.next(home);
        Host.idle(100);
        // A code whose parameter has no '=' opens no screen.
        assertNull(shadowOf(odd).peekNextStartedActivity());
        CompoundBarcodeView.framePath = qr(backend.tempCardQr(caseNo)).getPath();
        home.findViewById(R.id.home_iv_sacn).performClick();
        Activity scan = Host.next(home);
        // A good code opens the order, and the scan screen finishes.
        assertTrue(Host.await(() -> shadowOf(scan).peekNextStartedActivity() != null && scan.isFinishing()));
        Intent order = shadowOf(scan).peekNextStartedActivity();
        // Scanning the code opens an order for the temporary card with business code 7, for the
        // plate that was parked.
        assertEquals("OrderDetailActivity 7", next(scan) + " " + order.getStringExtra("business_code"));
        assertEquals("粤B54321", backend.order(order.getStringExtra("out_trade_no")).get("plate_no"));
    }

    @Test
    public void insurancePageLoadsTheAddressFromTheAnswer() throws Exception {
        login(MOB);
        Activity home = home();
        home.findViewById(R.id.home_lyt_insurance).performClick();
        Activity insurance = Host.next(home);
        WebView web = insurance.findViewById(R.id.ins_webview);
        assertTrue(Host.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        // The page address is the backend's base URL, with the signed-in member's id as a
        // parameter.
        assertEquals(backend.baseUrl() + "parrot/insurance/oneday?member_id=" + LoginState.getMemberId(insurance),
                shadowOf(web).getLastLoadedUrl());
    }

    // ---- helpers, shared with HomeMapRulesTest

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void at(double lat, double lng, String address) {
        // The location client reads these static fields as its next position; they stay set until
        // changed again.
        LocationClient.stubLatitude = lat;
        LocationClient.stubLongitude = lng;
        LocationClient.stubAddress = address;
    }

    static Activity home() throws Exception {
        return Host.start(new Intent(app(), HomeActivity.class));
    }

    static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    // the car map as the home map's tap opens it, with its first park cards
    static Activity carMap() throws Exception {
        Activity home = home();
        // Any tap on the home map opens the car map; the tapped point does not change which parks
        // are shown.
        map(home).performMapClick(new LatLng(22.55, 114.12));
        Activity carMap = Host.next(home);
        ViewPager pager = carMap.findViewById(R.id.viewPager);
        // Waits until the pager shows and has at least one card laid out.
        assertTrue(awaitClock(() -> pager.getVisibility() == View.VISIBLE && pager.getChildCount() > 0));
        return carMap;
    }

    static void searchAt(Activity carMap, double lat, double lng, float zoom) {
        // Moves the map to the point and zoom. The short idle lets the change apply before the
        // radar's first child is tapped to search there.
        map(carMap).setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(zoom).build()));
        Host.idle(50);
        ((ViewGroup) carMap.findViewById(R.id.carmap_radar)).getChildAt(0).performClick();
    }

    // Host.await with the clock running: delayed posts, the radar's turn
    static boolean awaitClock(BooleanSupplier condition) throws InterruptedException {
        // Up to 10 s of wall time. Each round advances the clock by 100 ms, checks, then sleeps 20
        // ms, so delayed posts run while waiting.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Host.idle(100);
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    static Activity pick(Activity search, String key, int found) throws Exception {
        ((EditText) search.findViewById(R.id.map_edit_search)).setText(key);
        ListView results = search.findViewById(R.id.map_listview);
        // Waits for exactly `found` results, so a partial list does not pass.
        assertTrue(Host.await(() -> results.getAdapter() != null && results.getAdapter().getCount() == found));
        // Clicks position 0 with no view; the screen sets its result and must finish.
        results.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        return search;
    }

    static ListView history(Intent request) throws Exception {
        // Starts the search screen again with the saved request and expects exactly one history
        // entry.
        ListView list = Host.start(request).findViewById(R.id.map_listview_history);
        assertEquals(1, list.getAdapter().getCount());
        return list;
    }

    static String tags(ListView list) {
        String[] tags = new String[list.getAdapter().getCount()];
        // Each item's biz_type, in list order. Arrays.toString prints null for a missing tag.
        for (int i = 0; i < tags.length; i++) tags[i] = ((NocardParkingInfo) list.getAdapter().getItem(i)).getBiz_type();
        return Arrays.toString(tags);
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static View card(ViewPager pager, String parkName) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Looks only at the pager's children, so only cards that have been laid out can be
            // found.
            if (parkName.equals(text(pager.getChildAt(i), R.id.map_tv_parking))) return pager.getChildAt(i);
        }
        throw new AssertionError("no card of " + parkName);
    }

    static String next(Activity activity) {
        // Consumes the started intent, unlike peekNextStartedActivity. The regex removes
        // everything up to the last dot, leaving the simple class name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", "");
    }

    static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return next(activity);
    }

    static String accept(Activity activity, String message) throws Exception {
        // Checks the message first, so the wrong dialog fails the test before its button is
        // pressed.
        AlertDialog dialog = Host.dialog(null);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        return next(activity);
    }

    static boolean back(Activity activity) {
        // Returns whether the screen handled Back itself.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static boolean shows(Activity activity, String... texts) {
        return Host.texts(activity).containsAll(Arrays.asList(texts));
    }

    // signs a member in with an SMS code, through LoginActivity
    void login(String mob) throws Exception {
        // Starts its own login screen; signIn also works on a login screen that another screen
        // opened.
        signIn(backend, Host.start(new Intent(app(), LoginActivity.class)), mob);
    }

    static void signIn(ParkBackend backend, Activity login, String mob) throws Exception {
        // Uses the SMS code login. Once the code is typed, the login goes on without another
        // button.
        login.findViewById(R.id.btn_login_by_verify).performClick();
        Activity verifyLogin = Host.next(login);
        ((EditText) verifyLogin.findViewById(R.id.edit_mobile)).setText(mob);
        verifyLogin.findViewById(R.id.btn_next_step).performClick();
        Activity verify = Host.next(verifyLogin);
        assertTrue(Host.await(() -> backend.lastSmsCode(mob) != null));
        ((EditText) verify.findViewById(R.id.et_verify)).setText(backend.lastSmsCode(mob));
        // Done when the app's stored token equals the backend's token for this number.
        assertTrue(Host.await(() -> backend.tokenOf(mob) != null && backend.tokenOf(mob).equals(LoginState.getToken(verify))));
    }

    // the app's own client sets up the member's state
    void addCar(String plate) throws Exception {
        // The plate already carries its province, unlike CarJobsTest.addCar, and the colour 蓝 is
        // sent with it.
        send(MyParamsSet.updateCar(app(), "{\"plate_no\":\"" + plate + "\",\"plate_color\":\"蓝\"}"), R.string.api_car_update, Void.class);
    }

    static File qr(String text) throws Exception {
        // A 300×300 QR code with a UTF-8 character set; a set module becomes a black pixel, the
        // others white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] px = new int[300 * 300];
        // zxing finds no code in about one perfect frame in a hundred; the phone is then turned a quarter
        for (int turn = 0; turn < 2; turn++) {
            // Round 0 maps pixel i to x = i % 300, y = i / 300. Round 1 reads the matrix turned a
            // quarter. If neither round decodes, the turned image is written anyway.
            for (int i = 0; i < px.length; i++) px[i] = m.get(turn == 0 ? i % 300 : i / 300, turn == 0 ? i / 300 : 299 - i % 300) ? 0xFF000000 : 0xFFFFFFFF;
            try {
                // Decoding here only checks that the frame can be read; on success the loop stops
                // with that frame in px.
                new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, px))));
                break;
            } catch (NotFoundException e) {
                // turn it
            }
        }
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 300, 300, px, 0, 300);
        // Written as a temporary PNG, removed when the JVM exits, for the scan view to read as a
        // frame.
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
