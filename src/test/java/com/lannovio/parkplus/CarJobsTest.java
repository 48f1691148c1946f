package com.lannovio.parkplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.test.platform.app.InstrumentationRegistry;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lannovio.parkplus.activity.car.AddCarActivity;
import com.lannovio.parkplus.activity.car.CarDeleteCertifyActivity;
import com.lannovio.parkplus.activity.car.LicenseCertifyActivity;
import com.lannovio.parkplus.activity.car.MyCarActivity;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.beans.CarInfo;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.ParkBackend;

@RunWith(AppRunner.class)
public class CarJobsTest {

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
        logIn(backend, "13800000001");
        addCar("B11111", false);
        addCar("B22222", true);
        Activity cars = Host.start(new Intent(app, MyCarActivity.class));
        assertTrue(Host.await(() -> Host.texts(cars).contains("粤B22222")));
        assertEquals(View.VISIBLE, cars.findViewById(R.id.car_lyt_add).getVisibility());
        addCar("B33333", false);
        Activity three = Host.start(new Intent(app, MyCarActivity.class));
        assertTrue(Host.await(() -> Host.texts(three).containsAll(List.of("粤B11111", "粤B22222", "粤B33333"))));
        assertEquals(View.GONE, three.findViewById(R.id.car_lyt_add).getVisibility());

        logIn(backend, "13800000002");
        Activity other = Host.start(new Intent(app, MyCarActivity.class));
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
        assertEquals(AddCarActivity.class, form.getClass());

        form.findViewById(R.id.car_btn_province).performClick();
        Host.idle(0);
        Fragment provinces = ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("province");
        viewWithText(provinces.getView(), "京").performClick();
        Host.idle(0);
        assertEquals("京", ((TextView) form.findViewById(R.id.car_btn_province)).getText().toString());

        form.findViewById(R.id.car_tv_city).performClick();
        Activity city = startForResult(form);
        ListView provinceList = city.findViewById(R.id.province_listview);
        assertTrue(Host.await(() -> provinceList.getAdapter() != null));
        clickItem(provinceList, "广东");
        ListView cityList = city.findViewById(R.id.city_listview);
        assertTrue(Host.await(() -> cityList.getAdapter() != null));
        clickItem(cityList, "深圳");
        returnResult(form, city);
        assertEquals("深圳", ((TextView) form.findViewById(R.id.car_tv_city)).getText().toString());

        form.findViewById(R.id.car_tv_model).performClick();
        Activity brands = startForResult(form);
        ListView brandList = brands.findViewById(R.id.car_brand_listview);
        assertTrue(Host.await(() -> brandList.getAdapter() != null));
        ((EditText) brands.findViewById(R.id.car_et_search)).setText("丰");
        assertEquals(List.of("丰田"), names(brandList));
        clickItem(brandList, "丰田");
        Host.idle(600);
        ListView seriesList = brands.findViewById(R.id.car_series_listview);
        assertTrue(Host.await(() -> seriesList.getAdapter() != null));
        clickItem(seriesList, "卡罗拉");
        Activity models = startForResult(brands);
        assertTrue(Host.await(() -> models.findViewById(R.id.car_model_listview) != null));
        clickItem(models.findViewById(R.id.car_model_listview), "1.6L");
        Host.idle(0);
        clickItem(models.findViewById(R.id.car_model_listview), "2016");
        Host.idle(0);
        assertEquals(List.of("卡罗拉 1.6L CVT GL", "其他"), names(models.findViewById(R.id.car_model_listview)));
        clickItem(models.findViewById(R.id.car_model_listview), "卡罗拉 1.6L CVT GL");
        returnResult(brands, models);
        returnResult(form, brands);
        assertEquals("丰田 卡罗拉 卡罗拉 1.6L CVT GL", ((TextView) form.findViewById(R.id.car_tv_model)).getText().toString());

        ((RadioButton) form.findViewById(R.id.car_rb_small)).setChecked(true);
        ((EditText) form.findViewById(R.id.car_et_plate)).setText("b12345");
        shadowOf(form).clickMenuItem(R.id.menu_save);
        assertTrue(Host.await(form::isFinishing));
        CarInfo saved = CarManager.getMyCarList(app)[0];
        assertEquals("京B12345", saved.getPlate_no());
        assertEquals("蓝", saved.getPlate_color());
        assertEquals("丰田 卡罗拉 卡罗拉 1.6L CVT GL", saved.getModel());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cars);
        Host.idle(300);
        assertTrue(Host.texts(cars).contains("京B12345"));
    }

    @Test
    public void editACarPrefillsTheFormAndSavesTheChanges() throws Exception {
        logIn(backend, "13800000004");
        addCar("B12345", true);
        Activity cars = Host.start(new Intent(app, MyCarActivity.class));
        ListView list = cars.findViewById(R.id.slide_lv);
        assertTrue(Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        row(list, 0).findViewById(R.id.item_left).performClick();
        Activity form = Host.next(cars);
        assertEquals("粤", ((TextView) form.findViewById(R.id.car_btn_province)).getText().toString());
        assertEquals("B12345", ((EditText) form.findViewById(R.id.car_et_plate)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.car_rb_big)).isChecked());
        ((EditText) form.findViewById(R.id.car_et_plate)).setText("B54321");
        ((EditText) form.findViewById(R.id.car_et_remark)).setText("上班用");
        ((EditText) form.findViewById(R.id.car_et_km)).setText("1200");
        shadowOf(form).clickMenuItem(R.id.menu_save);
        assertTrue(Host.await(form::isFinishing));
        CarInfo[] saved = CarManager.getMyCarList(app);
        assertEquals(1, saved.length);
        assertEquals("粤B54321", saved[0].getPlate_no());
        assertEquals("上班用", saved[0].getRemark());
        assertEquals("1200", saved[0].getMileage());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cars);
        Host.idle(300);
        assertTrue(Host.texts(cars).containsAll(List.of("粤B54321", "上班用")));
    }

    @Test
    public void deleteACarAndACertifiedCarAfterTheSumQuestion() throws Exception {
        logIn(backend, "13800000005");
        addCar("B11111", false);
        addCar("B22222", false);
        backend.reviewCar("粤B22222", true);
        Activity cars = Host.start(new Intent(app, MyCarActivity.class));
        SlideAndDragListView list = cars.findViewById(R.id.slide_lv);
        assertTrue(Host.await(() -> Host.texts(cars).contains("已认证")));

        list.clickMenuItem(position(list, "粤B11111"), 0, MenuItem.DIRECTION_RIGHT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.await(() -> CarManager.getMyCarList(app).length == 1));
        assertEquals(List.of("粤B22222"), plates(list));

        list.clickMenuItem(position(list, "粤B22222"), 0, MenuItem.DIRECTION_RIGHT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        Activity certify = startForResult(cars);
        assertEquals(CarDeleteCertifyActivity.class, certify.getClass());
        ((EditText) certify.findViewById(R.id.car_delete_et)).setText(answer(certify));
        certify.findViewById(R.id.car_delete_btn_ok).performClick();
        returnResult(cars, certify);
        assertTrue(Host.await(() -> CarManager.getMyCarList(app) == null));
        assertEquals(View.GONE, list.getVisibility());
        CarManager.getMyCarList(cars, null);
        assertTrue(Host.await(() -> CarManager.getMyCarList(app) != null));
        assertEquals(0, CarManager.getMyCarList(app).length);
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
        assertEquals("粤B12345", ((TextView) certify.findViewById(R.id.car_tv_plate)).getText().toString());

        String photo = pickPhoto(certify, 1000, 800);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo, size);
        assertEquals(1000, size.outWidth);
        assertEquals(666, size.outHeight);
        assertTrue(certify.findViewById(R.id.car_btn_save).isEnabled());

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
            DialogFragment example = (DialogFragment) ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("license");
            assertTrue(example.getDialog().isShowing());
            View image = example.getView().findViewById(R.id.car_iv_license);
            assertEquals((int) (DeviceUtils.getScreenWidth(form) * 0.8), image.getLayoutParams().width);
            assertEquals(image.getLayoutParams().width * 2 / 3, image.getLayoutParams().height);
            example.dismiss();
            Host.idle(0);
        }
    }

    /** Registers the number at the stand-in (its SMS code, then the register service) and logs in through LoginActivity. */
    static void logIn(ParkBackend backend, String mob) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final boolean[] done = {false};
        MyHttpRequest<Void> sms = new MyHttpRequest<>(app);
        sms.setMap(MyParamsSet.smsVerifyCode(mob));
        sms.sendPostRequest(Constans.serverUrl + app.getString(R.string.api_send_validate), Void.class, new MyCallBack<Void>() {
            @Override
            public void onSuccess(Void data, String msg) {
                done[0] = true;
            }
        });
        assertTrue(Host.await(() -> done[0]));
        MyHttpRequest<RegisterLoginInfo> register = new MyHttpRequest<>(app);
        register.setMap(MyParamsSet.registerLoginParams("app_register", mob, "pass1234", backend.lastSmsCode(mob), ""));
        done[0] = false;
        register.sendPostRequest(Constans.serverUrl + app.getString(R.string.api_registerLogin), RegisterLoginInfo.class,
                new MyCallBack<RegisterLoginInfo>() {
            @Override
            public void onSuccess(RegisterLoginInfo data, String msg) {
                done[0] = true;
            }
        });
        assertTrue(Host.await(() -> done[0]));
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.edit_login_mobile)).setText(mob);
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText("pass1234");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.await(() -> login.isFinishing() && mob.equals(LoginState.getMobNo(app))
                && backend.tokenOf(mob).equals(LoginState.getToken(app))));
    }

    /** Adds a car through the form as MyCarActivity's add button opens it; returns when the list has been reloaded. */
    static void addCar(String plate, boolean big) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity form = Host.start(new Intent(app, AddCarActivity.class));
        ((RadioButton) form.findViewById(big ? R.id.car_rb_big : R.id.car_rb_small)).setChecked(true);
        ((EditText) form.findViewById(R.id.car_et_plate)).setText(plate);
        shadowOf(form).clickMenuItem(R.id.menu_save);
        assertTrue(Host.await(form::isFinishing));
    }


    /** Picks a photo of that size from the gallery through the licence image's picker; returns the path handed to the screen. */
    static String pickPhoto(Activity certify, int width, int height) throws Exception {
        File file = new File(certify.getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 90, 160));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        shadowOf(certify.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        certify.findViewById(R.id.car_iv_license).performClick();
        Host.idle(0);
        Fragment picker = ((FragmentActivity) certify).getSupportFragmentManager().findFragmentByTag("picker");
        picker.getView().findViewById(R.id.pick_tv_gallery).performClick();
        Intent started = shadowOf(certify).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());
        shadowOf(certify).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Host.idle(0);
        Field path = LicenseCertifyActivity.class.getDeclaredField("filePath");
        path.setAccessible(true);
        return (String) path.get(certify);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> plates(ListView list) {
        List<String> plates = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) plates.add(((CarInfo) list.getAdapter().getItem(i)).getPlate_no());
        return plates;
    }

    static int position(ListView list, String plate) {
        return plates(list).indexOf(plate);
    }

    /** Solves the sum question that CarDeleteCertifyActivity shows. */
    static String answer(Activity certify) {
        String q = ((TextView) certify.findViewById(R.id.car_delete_tv_code)).getText().toString().replace("=?", "");
        String[] ab = q.split("[+-]");
        int a = Integer.parseInt(ab[0]), b = Integer.parseInt(ab[1]);
        return String.valueOf(q.contains("+") ? a + b : a - b);
    }

    private static Activity startForResult(Activity from) throws Exception {
        return Host.start(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity to, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Host.idle(0);
    }

    private static String name(Object item) {
        if (item == null || item instanceof String) return (String) item;
        try {
            return (String) item.getClass().getMethod("getName").invoke(item);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The names of a list's items, its header rows left out. */
    static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) names.add(name(list.getAdapter().getItem(i)));
        }
        return names;
    }

    /** Taps the list row whose item has this name. */
    static void clickItem(AdapterView<?> list, String name) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(name(adapter.getItem(i)))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                Host.idle(0);
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
