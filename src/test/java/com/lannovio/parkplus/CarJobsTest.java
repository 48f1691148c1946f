/*
 * Robolectric tests that drive the car screens through their own views: the car list, the add and
 * edit form with its province, city and model pickers, deletion, and licence certification. setUp
 * takes a fresh backend from Host for each test and tearDown stops it. Each test first logs a
 * member in with logIn and usually adds cars with addCar. It then starts screens with Host.start
 * and reads their views. Robolectric only records the activities a screen starts, so the tests
 * open the next screen themselves with Host.next or startForResult. They pass results back by hand
 * with returnResult. The static helpers logIn, addCar, pickPhoto and answer are also imported by
 * CarRulesTest.
 */
package com.lannovio.parkplus;

import static com.lannovio.parkplus.AccountJobsTest.send;
import static com.lannovio.parkplus.OrderJobsTest.text;
import static com.lannovio.parkplus.WalletJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lannovio.parkplus.activity.car.AddCarActivity;
import com.lannovio.parkplus.activity.car.CarBrandsActivity;
import com.lannovio.parkplus.activity.car.LicenseCertifyActivity;
import com.lannovio.parkplus.activity.car.MyCarActivity;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.beans.CarInfo;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.DeviceUtils;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.ParkBackend;

@RunWith(AppRunner.class)
public class CarJobsTest {

    /**
     * Replaced before every test and stopped after it, so no member, car or token carries over
     * from one test to the next.
     */
    ParkBackend backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void myCarsAreListedPerMemberAndTheAddRowHidesAtThree() throws Exception {
        // Plates go in without a province, so the form's default province 粤 is put in front of
        // them, as the checks on "粤B22222" show.
        logIn(backend, "13800000001");
        addCar("B11111", false);
        addCar("B22222", true);
        // A new list screen is started rather than the old one resumed, so its load on start
        // fetches the two cars. With two cars the add row still shows.
        Activity cars = Host.start(new Intent(app, MyCarActivity.class));
        assertTrue(Host.await(() -> Host.texts(cars).contains("粤B22222")));
        assertEquals(View.VISIBLE, cars.findViewById(R.id.car_lyt_add).getVisibility());
        addCar("B33333", false);
        // After the third car the add row is hidden. The limit shows between two cars, where it is
        // VISIBLE, and three, where it is GONE.
        Activity three = Host.start(new Intent(app, MyCarActivity.class));
        assertTrue(Host.await(() -> Host.texts(three).containsAll(List.of("粤B11111", "粤B22222", "粤B33333"))));
        assertEquals(View.GONE, three.findViewById(R.id.car_lyt_add).getVisibility());

        // A second member logs in on the same app. The list fetched for them must hold none of the
        // first member's cars.
        logIn(backend, "13800000002");
        Activity other = Host.start(new Intent(app, MyCarActivity.class));
        // The list loads asynchronously, so the test waits for a non-null array. An empty array
        // (length 0) then hides the slide list.
        assertTrue(Host.await(() -> CarManager.getMyCarList(app) != null));
        assertEquals(0, CarManager.getMyCarList(app).length);
        assertEquals(View.GONE, other.findViewById(R.id.slide_lv).getVisibility());
    }

    @Test
    public void addACarWithTheProvinceCityAndModelPickers() throws Exception {
        logIn(backend, "13800000003");
        Activity cars = Host.start(new Intent(app, MyCarActivity.class));
        cars.findViewById(R.id.car_btn_add).performClick();
        Activity form = Host.next(cars);
        form.findViewById(R.id.car_btn_province).performClick();
        // Lets the fragment transaction run, so the fragment tagged "province" exists before its
        // view is searched.
        Host.idle(0);
        // Each province button in the picker carries its short name as a view tag.
        fragment(form, "province").getView().findViewWithTag("京").performClick();
        Host.idle(0);
        assertEquals("京", text(form, R.id.car_btn_province));

        form.findViewById(R.id.car_tv_city).performClick();
        // The city screen was started for result from the form, so startForResult opens the
        // recorded intent.
        Activity city = startForResult(form);
        ListView provinces = city.findViewById(R.id.province_listview), cities = city.findViewById(R.id.city_listview);
        assertTrue(Host.await(() -> provinces.getAdapter() != null));
        // The bar has 26 equal letter bands from A. 9.5 letter heights is the middle of band 9, J,
        // so the list jumps to 江苏. No header row comes before it, so the index in names equals the
        // list position.
        touchBar(city, 9.5f);
        assertEquals(names(provinces).indexOf("江苏"), provinces.getSelectedItemPosition());
        // Typing a single character filters the province list down to the one match.
        type(city, R.id.city_et_search, "广");
        assertEquals(List.of("广东"), names(provinces));
        clickItem(provinces, "广东");
        assertTrue(Host.await(() -> cities.getAdapter() != null));
        clickItem(cities, "深圳");
        // Sends the city screen's result code and intent back to the form, which shows the chosen
        // city.
        returnResult(form, city);
        assertEquals("深圳", text(form, R.id.car_tv_city));

        form.findViewById(R.id.car_tv_model).performClick();
        Activity brands = startForResult(form);
        ListView brandList = brands.findViewById(R.id.car_brand_listview);
        assertTrue(Host.await(() -> brandList.getAdapter() != null));
        // The brand list has one more row before 丰田 than names counts, hence the 1 added to the
        // expected position.
        touchBar(brands, 5.2f);  // the upper half of F's band
        assertEquals(1 + names(brandList).indexOf("丰田"), brandList.getSelectedItemPosition());
        type(brands, R.id.car_et_search, "丰");
        assertEquals(List.of("丰田"), names(brandList));
        // After filtering, 丰田 sits in the grid inside the first row, so the click goes to that
        // grid and not to the outer list.
        clickItem(row(brandList, 0).findViewById(R.id.car_header_gv), "丰田");
        // 600 ms lets the series panel open before its list is read.
        Host.idle(600);
        ListView series = brands.findViewById(R.id.car_series_listview);
        assertTrue(Host.await(() -> series.getAdapter() != null));
        clickItem(series, "卡罗拉");
        Activity models = startForResult(brands);
        assertTrue(Host.await(() -> models.findViewById(R.id.car_model_listview) != null));
        // Picks a displacement and a year, then presses Back twice. Each Back must step back one
        // stage: first to "1.6L" with the year prompt, then to the displacement prompt. It then
        // picks again and ends on the full model name.
        for (String step : new String[]{"1.6L", "2016", "back:1.6L/请选择生产年份", "back:请选择排量", "1.6L", "2016", "卡罗拉 1.6L CVT GL"}) {
            if (step.startsWith("back:")) {
                models.onBackPressed();
                // The result line is split into a red part and a plain part, so both are joined
                // for the check.
                assertEquals(step.substring(5), text(models, R.id.car_model_tv_result_red) + text(models, R.id.car_model_tv_result));
            } else {
                clickItem(models.findViewById(R.id.car_model_listview), step);
            }
        }
        // Results go back in order, model screen to brands and then brands to form. Brands joins
        // brand, series and model into the single text the form shows.
        returnResult(brands, models);
        returnResult(form, brands);
        // The model text already repeats the series, so 卡罗拉 appears twice: brand 丰田, series 卡罗拉,
        // model "卡罗拉 1.6L CVT GL".
        assertEquals("丰田 卡罗拉 卡罗拉 1.6L CVT GL", text(form, R.id.car_tv_model));

        form.findViewById(R.id.car_rb_small).performClick();
        // Typed in lower case, the plate is saved as upper case behind the picked province
        // (京B12345). The small-car radio gives the colour 蓝.
        type(form, R.id.car_et_plate, "b12345");
        type(form, R.id.car_et_vin, "LFV2A21K6G3040001");
        type(form, R.id.car_et_engine_no, "CSS123456");
        shadowOf(form).clickMenuItem(R.id.menu_save);
        assertTrue(Host.await(form::isFinishing));
        CarInfo saved = CarManager.getMyCarList(app)[0];
        assertEquals("京B12345 蓝 丰田 卡罗拉 卡罗拉 1.6L CVT GL 深圳 LFV2A21K6G3040001 CSS123456", saved.getPlate_no() + " "
                + saved.getPlate_color() + " " + saved.getModel() + " " + saved.getCity() + " " + saved.getVin() + " " + saved.getEngine_no());
        // The list screen stayed in the background while the form ran, so it is resumed by hand to
        // reload before its text is checked.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cars);
        Host.idle(300);
        assertTrue(Host.texts(cars).contains("京B12345"));
        // item_left is the row's main area; tapping it opens the car again in the form, filled in
        // with the saved city, VIN and engine number.
        row(cars.findViewById(R.id.slide_lv), 0).findViewById(R.id.item_left).performClick();
        assertTrue(Host.texts(Host.next(cars)).containsAll(List.of("深圳", "LFV2A21K6G3040001", "CSS123456")));
    }

    @Test
    public void theModelPickerAnswersABrandsScreenRecreatedMeanwhile() throws Exception {
        logIn(backend, "13800000008");
        ActivityController<CarBrandsActivity> brands = Robolectric.buildActivity(CarBrandsActivity.class).setup();
        ListView brandList = brands.get().findViewById(R.id.car_brand_listview);
        assertTrue(Host.await(() -> brandList.getAdapter() != null));
        clickItem(brandList, "丰田");
        Host.idle(600);
        ListView series = brands.get().findViewById(R.id.car_series_listview);
        assertTrue(Host.await(() -> series.getAdapter() != null));
        clickItem(series, "卡罗拉");
        // The request code is read before recreate, because the recreated activity's shadow no
        // longer has that started intent on record.
        int request = shadowOf(brands.get()).getNextStartedActivityForResult().requestCode;
        brands.recreate();  // e.g. its process ended while the model picker showed
        shadowOf(brands.get()).callOnActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("data", "卡罗拉 1.6L CVT GL"));
        assertTrue(brands.get().isFinishing());
        assertEquals("丰田 卡罗拉 卡罗拉 1.6L CVT GL", shadowOf(brands.get()).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void editACarPrefillsTheFormAndSavesTheChanges() throws Exception {
        logIn(backend, "13800000004");
        addCar("B12345", true);
        Activity cars = Host.start(new Intent(app, MyCarActivity.class));
        ListView list = cars.findViewById(R.id.slide_lv);
        assertTrue(Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // The list holds exactly one car, so a fresh view for position 0 stands for it.
        row(list, 0).findViewById(R.id.item_left).performClick();
        Activity form = Host.next(cars);
        assertEquals("粤B12345", text(form, R.id.car_btn_province) + text(form, R.id.car_et_plate));
        assertTrue(((RadioButton) form.findViewById(R.id.car_rb_big)).isChecked());
        type(form, R.id.car_et_plate, "B54321");
        type(form, R.id.car_et_remark, "上班用");
        type(form, R.id.car_et_km, "1200");
        shadowOf(form).clickMenuItem(R.id.menu_save);
        assertTrue(Host.await(form::isFinishing));
        CarInfo[] saved = CarManager.getMyCarList(app);
        assertEquals("粤B54321 上班用 1200", saved[0].getPlate_no() + " " + saved[0].getRemark() + " " + saved[0].getMileage());
    }

    @Test
    public void deleteACarAndACertifiedCarAfterTheSumQuestion() throws Exception {
        logIn(backend, "13800000005");
        addCar("B11111", false);
        addCar("B22222", false);
        // The backend marks this plate as reviewed and passed, so its row shows 已认证 once the list
        // loads.
        backend.reviewCar("粤B22222", true);
        Activity cars = Host.start(new Intent(app, MyCarActivity.class));
        SlideAndDragListView list = cars.findViewById(R.id.slide_lv);
        assertTrue(Host.await(() -> Host.texts(cars).contains("已认证")));

        // Taps the first menu item on the right-side slide menu of that car's row, which opens the
        // confirmation dialog.
        list.clickMenuItem(names(list).indexOf("粤B11111"), 0, MenuItem.DIRECTION_RIGHT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.await(() -> CarManager.getMyCarList(app).length == 1));
        assertEquals(List.of("粤B22222"), names(list));

        list.clickMenuItem(names(list).indexOf("粤B22222"), 0, MenuItem.DIRECTION_RIGHT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // For the certified car, confirming opens the sum question screen for result instead of
        // deleting at once.
        Activity certify = startForResult(cars);
        // Types the computed answer, so the screen's check passes.
        type(certify, R.id.car_delete_et, answer(certify));
        certify.findViewById(R.id.car_delete_btn_ok).performClick();
        returnResult(cars, certify);
        // Once the last car is gone the list is null, not an empty array as for a member who never
        // had cars.
        assertTrue(Host.await(() -> CarManager.getMyCarList(app) == null));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void certifyALicenceUploadsThePickedPhoto() throws Exception {
        logIn(backend, "13800000006");
        addCar("B12345", false);
        Activity cars = Host.start(new Intent(app, MyCarActivity.class));
        ListView list = cars.findViewById(R.id.slide_lv);
        assertTrue(Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        row(list, 0).findViewById(R.id.car_btn_certify).performClick();
        Activity certify = Host.next(cars);
        assertEquals("粤B12345", text(certify, R.id.car_tv_plate));

        // A 1000×800 photo is picked. The file the screen keeps is 1000×666: the height is cut to
        // two thirds of the width, 1000*2/3 = 666 in integer division.
        Bitmap photo = BitmapFactory.decodeFile(pickPhoto(certify, 1000, 800));
        assertEquals("1000x666", photo.getWidth() + "x" + photo.getHeight());
        certify.findViewById(R.id.car_btn_save).performClick();
        assertTrue(Host.await(certify::isFinishing));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", CarManager.getMyCarList(app)[0].getReview_result());
        Activity again = Host.start(new Intent(app, MyCarActivity.class));
        assertTrue(Host.await(() -> Host.texts(again).contains("认证中")));
    }

    @Test
    public void theInfoIconsShowTheDrivingLicenceExample() throws Exception {
        logIn(backend, "13800000007");
        Activity form = Host.start(new Intent(app, AddCarActivity.class));
        for (int icon : new int[]{R.id.car_iv_info, R.id.car_iv_info2}) {
            form.findViewById(icon).performClick();
            Host.idle(0);
            DialogFragment example = (DialogFragment) fragment(form, "license");
            assertTrue(example.getDialog().isShowing());
            ViewGroup.LayoutParams size = example.getView().findViewById(R.id.car_iv_license).getLayoutParams();
            // The cast truncates, the same way the app's size is matched; for example, a 1080-wide
            // screen gives 864.
            assertEquals((int) (DeviceUtils.getScreenWidth(form) * 0.8), size.width);
            assertEquals(size.width * 2 / 3, size.height);
            example.dismiss();
            Host.idle(0);
        }
    }

    /** Registers the number through the stand-in's SMS code and logs in through LoginActivity. */
    static void logIn(ParkBackend backend, String mob) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SMS code must be requested first, because registering needs the code the backend
        // recorded for this number.
        send(MyParamsSet.smsVerifyCode(mob), R.string.api_send_validate, Void.class);
        send(MyParamsSet.registerLoginParams("app_register", mob, "pass1234", backend.lastSmsCode(mob), ""),
                R.string.api_registerLogin, RegisterLoginInfo.class);
        // After registering through the API, the member logs in with the password through the real
        // login screen, so the app stores the token itself.
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        type(login, R.id.edit_login_mobile, mob);
        type(login, R.id.edit_login_pwd, "pass1234");
        login.findViewById(R.id.btn_login).performClick();
        // Done only when the login screen has finished and the token the app stored equals the
        // backend's token for this number.
        assertTrue(Host.await(() -> login.isFinishing() && backend.tokenOf(mob).equals(LoginState.getToken(app))));
    }

    /** Adds a car through the form; returns when the list has been reloaded. */
    static void addCar(String plate, boolean big) throws Exception {
        // No province is picked, so the plate gets the form's default province.
        Activity form = Host.start(new Intent(RuntimeEnvironment.getApplication(), AddCarActivity.class));
        form.findViewById(big ? R.id.car_rb_big : R.id.car_rb_small).performClick();
        type(form, R.id.car_et_plate, plate);
        shadowOf(form).clickMenuItem(R.id.menu_save);
        // The form finishes only after the save is answered, so waiting for it means the car
        // exists on the backend.
        assertTrue(Host.await(form::isFinishing));
    }

    /** Picks a photo of that size from the gallery through the licence picker; returns the path the screen got. */
    static String pickPhoto(Activity certify, int width, int height) throws Exception {
        // The image goes to the app's cache directory, which Robolectric makes writable, and is
        // later handed back to the screen as a file URI.
        File file = new File(certify.getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers an activity for the image pick intent in Robolectric's package manager, so
        // that intent resolves when the gallery option is tapped.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = gallery.activityInfo.name = "gallery";
        shadowOf(certify.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
        certify.findViewById(R.id.car_iv_license).performClick();
        Host.idle(0);
        // The photo source picker is a fragment tagged "picker"; its gallery entry starts the pick
        // for result.
        fragment(certify, "picker").getView().findViewById(R.id.pick_tv_gallery).performClick();
        Intent started = shadowOf(certify).getNextStartedActivityForResult().intent;
        // Answers the recorded pick intent with the file's URI, as a gallery app would.
        shadowOf(certify).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Host.idle(0);
        // The path the screen settled on is private, so it is read by reflection.
        Field path = LicenseCertifyActivity.class.getDeclaredField("filePath");
        path.setAccessible(true);
        return (String) path.get(certify);
    }

    /** Touches a screen's A–Z bar at that many letter heights from its top. */
    static void touchBar(Activity screen, float letters) {
        // Each letter band is the bar image's height divided by 26. letters = 9.5 gives y = 9.5/26
        // of that height, the middle of J.
        float y = BitmapFactory.decodeResource(screen.getResources(), R.mipmap.city_bar).getHeight() / 26f * letters;
        // A down event then an up event at the same point make one tap. x = 10 lies inside the
        // bar.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.findViewById(R.id.citybar).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        }
        Host.idle(0);
    }

    /**
     * The screens use support fragments, so the activity is cast to FragmentActivity for its
     * support fragment manager.
     */
    static Fragment fragment(Activity screen, String tag) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Builds a new view for the position with no view to recycle. It is not a row on screen, but
     * it has the adapter's click listeners.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String answer(Activity certify) {
        // The question reads like "7-3=?". Dropping "=?" leaves "7-3", which splits on + or - into
        // 7 and 3. A minus gives "4"; with + the same numbers give "10".
        String q = text(certify, R.id.car_delete_tv_code).replace("=?", "");
        String[] ab = q.split("[+-]");
        int a = Integer.parseInt(ab[0]), b = Integer.parseInt(ab[1]);
        return String.valueOf(q.contains("+") ? a + b : a - b);
    }

    private static Activity startForResult(Activity from) throws Exception {
        // Starts the intent that `from` most recently started for result; that record is consumed.
        return Host.start(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    private static void returnResult(Activity to, Activity from) {
        // The sender must have finished. Its result code and data are then delivered to `to` for
        // the intent that opened it.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Host.idle(0);
    }

    /** The names (of cars, their plates) of a list's items, its header rows left out. */
    static List<String> names(AdapterView<?> list) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null) names.add(item instanceof String ? (String) item : item instanceof CarInfo
                    ? ((CarInfo) item).getPlate_no() : (String) item.getClass().getMethod("getName").invoke(item));
        }
        return names;
    }

    static void clickItem(AdapterView<?> list, String name) throws Exception {
        assertTrue(name + " in " + names(list), names(list).contains(name));
        // Assumes all null rows come before the named ones. For one header row and 丰田 first in
        // names: 0 + 2 - 1 = position 1.
        int i = names(list).indexOf(name) + list.getAdapter().getCount() - names(list).size();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        Host.idle(0);
    }
}
