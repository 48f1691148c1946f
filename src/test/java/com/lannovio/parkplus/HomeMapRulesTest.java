/*
 * Checks the rules beneath the home and map screens: which parks fall inside the search radius,
 * how a distance is written, where a scanned code leads, and which marker is drawn large. Each
 * test borrows HomeMapJobsTest's servers, position and helpers through a `jobs` instance made for
 * each test and through static imports. setUp prepares that instance and fixes the user's position
 * before any screen opens, and tearDown releases it through the same instance.
 */
package com.lannovio.parkplus;

import static com.lannovio.parkplus.HomeMapJobsTest.*;
import static com.lannovio.parkplus.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.lannovio.parkplus.activity.ScanActivity;
import com.lannovio.parkplus.activity.map.ParkDetailActivity;
import com.lannovio.parkplus.manager.LoginState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the home and map jobs rest on: search radius, distance shown, the scan result's branches, marker selection. */
@RunWith(AppRunner.class)
public class HomeMapRulesTest {

    /**
     * Used here for its setUp, tearDown and login.
     */
    final HomeMapJobsTest jobs = new HomeMapJobsTest();

    @Before
    public void setUp() throws Exception {
        // This runs before `at`, so the backend exists when the position is set that every
        // distance below is measured from.
        jobs.setUp();
        at(22.5518, 114.1285, "东门中路");  // 1001 at 153 m, 1003 at 470 m, 1002 at 1185 m
    }

    @After
    public void tearDown() {
        jobs.tearDown();
    }

    @Test
    public void searchRadiusIsHalfTheMapCircleAndDistancesAreTruncated() throws Exception {
        // Only 1001, at 153 m, is within 400 m; 1003, at 470 m, is just outside.
        Activity home = home();  // 200dp circle at zoom 16: 400 m
        // The figure is cut, not rounded, so it reads 153 and not 154.
        assertTrue(awaitClock(() -> Host.texts(home).contains("153m")));  // 153.9 m
        assertEquals("[1001]", titles(map(home)));
        // A radius of 520 m takes in 1003 at 470 m but not 1002 at 1185 m.
        Activity carMap = carMap();  // 260dp: 520 m
        assertEquals("周边520m", text(carMap, R.id.carmap_tv_zoom));
        assertEquals("[1001, 1003]", titles(map(carMap)));
        // The list writes kilometres to one decimal, unlike the metres on the home screen.
        assertTrue(shows(carMap, "距离0.2km", "距离0.5km"));  // 153 m, 470 m
        // Two zoom levels out, the radius grows four times, from 520 m to 2080 m, shown as 2.1 km,
        // which is enough for 1002.
        searchAt(carMap, 22.5518, 114.1285, 14);
        assertEquals("周边2.1km", text(carMap, R.id.carmap_tv_zoom));
        // Polled, because the wider search's markers arrive on later looper tasks.
        assertTrue(awaitClock(() -> "[1001, 1002, 1003]".equals(titles(map(carMap)))));

        Activity detail = Host.start(new Intent(app(), ParkDetailActivity.class).putExtra("id", "1004"));
        // The title changes only once the park's details have loaded, so reading the distance
        // before then would prove nothing.
        assertTrue(Host.await(() -> "收费站详情".equals(detail.getTitle().toString())));
        assertEquals("", text(detail, R.id.park_tv_distance));  // no position of mine
    }

    @Test
    public void selectingAParkEnlargesOnlyItsMarker() throws Exception {
        // This pixel width is what `big` compares each marker bitmap's width against.
        int big = app().getResources().getDimensionPixelSize(R.dimen.map_marker_size_big);
        Activity carMap = carMap();
        BaiduMap map = map(carMap);
        // Before any tap, the nearest park is the large one.
        assertEquals("[1001]", big(map, big));
        map.performMarkerClick(marker(map, "1003"));
        // Page 1 of the pager belongs to 1003.
        assertEquals(1, ((ViewPager) carMap.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("[1003]", big(map, big));
        ((ViewPager) carMap.findViewById(R.id.viewPager)).setCurrentItem(0);  // a swipe back
        // Selection follows the pager in both directions, not only marker taps.
        assertEquals("[1001]", big(map, big));
        // Selecting changes only icons; both markers stay on the map.
        assertEquals("[1001, 1003]", titles(map));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanResultIsALinkOrUnrecognisedAndNeedsALogin() throws Exception {
        jobs.login(MOB);
        Activity link = scan("http://127.0.0.1/help?x=1");
        // The browser intent is started on a later task, so it is awaited before it is read.
        assertTrue(Host.await(() -> shadowOf(link).peekNextStartedActivity() != null));
        Intent browser = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/help?x=1", browser.getAction() + " " + browser.getData());

        Activity other = scan("粤B12345");
        assertTrue(Host.await(() -> Host.texts(other).contains("无法识别的二维码")));

        // Clearing the login sends the next scan down the signed-out branch: the scanner finishes
        // and the login screen opens.
        LoginState.clearLoginState(other);
        Activity signedOut = scan("http://127.0.0.1/help");
        assertTrue(Host.await(signedOut::isFinishing));
        assertEquals("LoginActivity", next(signedOut));
    }

    static Activity scan(String text) throws Exception {
        // The frame path is set before the scanner starts, so that it decodes this text's QR
        // image.
        CompoundBarcodeView.framePath = qr(text).getPath();
        return Host.start(new Intent(app(), ScanActivity.class));
    }

    static String titles(BaiduMap map) {
        // A size of -1 switches off the width filter, which gives every marker's park id.
        return big(map, -1);
    }

    // the parks of the markers drawn at this size (any size: -1), sorted
    static String big(BaiduMap map, int size) {
        List<String> ids = new ArrayList<>();
        // Each overlay is cast to Marker, so any other kind of overlay on the map would throw
        // ClassCastException.
        for (Overlay o : map.getOverlays()) {
            if (size < 0 || ((Marker) o).getIcon().getBitmap().getWidth() == size) ids.add(((Marker) o).getTitle());
        }
        // Sorting makes the result, for example "[1001, 1003]", independent of the order in which
        // markers were added.
        Collections.sort(ids);
        return ids.toString();
    }

    static Marker marker(BaiduMap map, String parkId) {
        // A marker's title is its park id; null means no marker carries it.
        for (Overlay o : map.getOverlays()) if (parkId.equals(((Marker) o).getTitle())) return (Marker) o;
        return null;
    }
}
