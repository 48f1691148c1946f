package com.lannovio.parkplus;

import static com.lannovio.parkplus.CarJobsTest.addCar;
import static com.lannovio.parkplus.CarJobsTest.answer;
import static com.lannovio.parkplus.CarJobsTest.clickItem;
import static com.lannovio.parkplus.CarJobsTest.names;
import static com.lannovio.parkplus.CarJobsTest.logIn;
import static com.lannovio.parkplus.CarJobsTest.pickPhoto;
import static com.lannovio.parkplus.CarJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannovio.parkplus.activity.CityActivity;
import com.lannovio.parkplus.activity.car.AddCarActivity;
import com.lannovio.parkplus.activity.car.CarBrandsActivity;
import com.lannovio.parkplus.activity.car.CarDeleteCertifyActivity;
import com.lannovio.parkplus.activity.car.MyCarActivity;
import com.lannovio.parkplus.beans.CarInfo;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;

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
public class CarRulesTest {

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
    public void theFormRefusesAMissingTypeAMissingPlateAndABadPlate() throws Exception {
        logIn(backend, "13900000001");
        Activity form = Host.start(new Intent(app, AddCarActivity.class));
        assertEquals("请选择车辆类型", save(form, null, "B12345"));
        assertEquals("请输入车牌号", save(form, R.id.car_rb_small, ""));
        assertEquals("车牌号格式错误", save(form, R.id.car_rb_small, "1B2345"));
        assertEquals("请输入完整的车牌号", save(form, R.id.car_rb_big, "B1234"));
        assertFalse(form.isFinishing());
        assertEquals(0, CarManager.getMyCarList(app).length);
    }

    @Test
    public void aPlateAlreadyInTheListIsRefusedWhenAddingOnly() throws Exception {
        logIn(backend, "13900000002");
        addCar("B12345", false);
        Activity form = Host.start(new Intent(app, AddCarActivity.class));
        assertEquals("请勿重复添加车辆", save(form, R.id.car_rb_small, "b12345"));
        assertFalse(form.isFinishing());
        addCar("B12345", true);
        assertEquals(2, CarManager.getMyCarList(app).length);

        Intent edit = new Intent(app, AddCarActivity.class).putExtra("edit", true).putExtra("car", CarManager.getMyCarList(app)[0]);
        Activity editing = Host.start(edit);
        ((EditText) editing.findViewById(R.id.car_et_remark)).setText("家用");
        shadowOf(editing).clickMenuItem(R.id.menu_save);
        assertTrue(Host.await(editing::isFinishing));
        assertEquals("家用", CarManager.getMyCarList(app)[0].getRemark());
    }

    @Test
    public void aPlateBoundByAnotherMemberGetsTheAppealAndCallDialogs() throws Exception {
        logIn(backend, "13900000003");
        addCar("B88888", false);
        backend.reviewCar("粤B88888", true);
        logIn(backend, "13900000004");
        Activity form = Host.start(new Intent(app, AddCarActivity.class));
        save(form, R.id.car_rb_small, "B88888");
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog bound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("绑定失败，车辆已被他人绑定", shadowOf(bound).getMessage().toString());
        bound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        AlertDialog appeal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(appeal).getMessage().toString().contains("客服电话：400-000-0000"));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        appeal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        Intent call = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
        assertFalse(form.isFinishing());
        assertEquals(0, CarManager.getMyCarList(app).length);
    }

    @Test
    public void reviewStatesOneAndThreeLockTypeProvinceAndPlate() throws Exception {
        for (String review : new String[]{"0", "1", "2", "3"}) {
            CarInfo car = new CarInfo();
            car.setPlate_no("粤B12345");
            car.setVehicle_type("small");
            car.setReview_result(review);
            Activity form = Host.start(new Intent(app, AddCarActivity.class).putExtra("edit", true).putExtra("car", car));
            boolean open = !review.equals("1") && !review.equals("3");
            for (int id : new int[]{R.id.car_rb_small, R.id.car_rb_big, R.id.car_btn_province, R.id.car_et_plate}) {
                assertEquals(review, open, form.findViewById(id).isEnabled());
            }
            assertTrue(form.findViewById(R.id.car_et_remark).isEnabled());
            assertTrue(form.findViewById(R.id.car_tv_model).isEnabled());
        }
    }

    @Test
    public void theSumQuestionRefusesAWrongAnswer() throws Exception {
        Activity certify = Host.start(new Intent(app, CarDeleteCertifyActivity.class).putExtra("car_id", "20001"));
        String right = answer(certify);
        ((EditText) certify.findViewById(R.id.car_delete_et)).setText(String.valueOf(Integer.parseInt(right) + 1));
        certify.findViewById(R.id.car_delete_btn_ok).performClick();
        assertEquals("验证码输入有误，请重新输入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(certify.isFinishing());
        ((EditText) certify.findViewById(R.id.car_delete_et)).setText(" " + right);
        certify.findViewById(R.id.car_delete_btn_ok).performClick();
        assertTrue(certify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(certify).getResultCode());
        assertEquals("20001", shadowOf(certify).getResultIntent().getStringExtra("car_id"));
    }

    @Test
    public void aFailedUploadGetsItsMessage() throws Exception {
        logIn(backend, "13900000005");
        addCar("B12345", false);
        Activity cars = Host.start(new Intent(app, MyCarActivity.class));
        ListView list = cars.findViewById(R.id.slide_lv);
        assertTrue(Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        row(list, 0).findViewById(R.id.car_btn_certify).performClick();
        Activity certify = Host.next(cars);
        pickPhoto(certify, 600, 400);
        // the car goes from the server (deleted on another phone) before the upload's callback reaches it
        final boolean[] gone = {false};
        MyHttpRequest<Void> delete = new MyHttpRequest<>(app);
        delete.setMap(MyParamsSet.deleteCar(app, CarManager.getMyCarList(app)[0].getId()));
        delete.sendPostRequest(Constans.serverUrl + app.getString(R.string.api_car_delete), Void.class, new MyCallBack<Void>() {
            @Override
            public void onSuccess(Void data, String msg) {
                gone[0] = true;
            }
        });
        assertTrue(Host.await(() -> gone[0]));
        certify.findViewById(R.id.car_btn_save).performClick();
        assertTrue(Host.await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(certify.isFinishing());
        assertTrue(certify.findViewById(R.id.car_btn_save).isEnabled());
        assertEquals("0", CarManager.getMyCarList(app)[0].getReview_result());
    }

    @Test
    public void thePickersFilterByTheSearchBoxAndJumpByTheLetterBar() throws Exception {
        logIn(backend, "13900000006");
        Activity city = Host.start(new Intent(app, CityActivity.class));
        ListView provinces = city.findViewById(R.id.province_listview);
        assertTrue(Host.await(() -> provinces.getAdapter() != null));
        ((EditText) city.findViewById(R.id.city_et_search)).setText("江");
        assertEquals(List.of("江苏"), names(provinces));
        ((EditText) city.findViewById(R.id.city_et_search)).setText("");
        touchBar(city, 9.5f);
        assertEquals(names(provinces).indexOf("江苏"), provinces.getSelectedItemPosition());
        clickItem(provinces, "北京");
        assertTrue(city.isFinishing());
        assertEquals("北京", shadowOf(city).getResultIntent().getStringExtra("data"));

        Activity brands = Host.start(new Intent(app, CarBrandsActivity.class));
        ListView list = brands.findViewById(R.id.car_brand_listview);
        assertTrue(Host.await(() -> list.getAdapter() != null));
        assertEquals(List.of("大众", "丰田"), names(list).subList(2, 4));
        touchBar(brands, 6f);
        assertEquals(1 + names(list).indexOf("丰田"), list.getSelectedItemPosition());
        AdapterView<?> hot = row(list, 0).findViewById(R.id.car_header_gv);
        assertEquals(4, names(hot).size());
        clickItem(hot, "本田");
        Host.idle(600);
        ListView series = brands.findViewById(R.id.car_series_listview);
        assertTrue(Host.await(() -> series.getAdapter() != null));
        assertEquals(List.of("雅阁"), names(series));
    }

    /** Touches a screen's A–Z bar at that many letter heights from its top. */
    private static void touchBar(Activity screen, float letters) {
        float y = BitmapFactory.decodeResource(screen.getResources(), R.mipmap.city_bar).getHeight() / 26f * letters;
        View bar = screen.findViewById(R.id.citybar);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        Host.idle(0);
    }

    /** Fills the form's type and plate and taps save; returns the toast it gave, if any. */
    private static String save(Activity form, Integer type, String plate) {
        ShadowToast.reset();
        if (type != null) form.findViewById(type).performClick();
        ((EditText) form.findViewById(R.id.car_et_plate)).setText(plate);
        shadowOf(form).clickMenuItem(R.id.menu_save);
        Host.idle(0);
        return ShadowToast.getTextOfLatestToast();
    }
}
