/*
 * Robolectric tests of the car rules: what the form refuses, the dialogs for a plate another
 * member has bound, which fields each review state locks, the sum question before deleting, and a
 * failed licence upload. They reuse CarJobsTest's logIn, addCar, answer and pickPhoto. Each test
 * gets a fresh backend in setUp, stopped in tearDown. The save helper resets toasts first, so each
 * check reads only the toast that save produced.
 */
package com.lannovio.parkplus;

import static com.lannovio.parkplus.AccountJobsTest.send;
import static com.lannovio.parkplus.CarJobsTest.addCar;
import static com.lannovio.parkplus.CarJobsTest.answer;
import static com.lannovio.parkplus.CarJobsTest.logIn;
import static com.lannovio.parkplus.CarJobsTest.pickPhoto;
import static com.lannovio.parkplus.WalletJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.lannovio.parkplus.activity.car.AddCarActivity;
import com.lannovio.parkplus.activity.car.CarDeleteCertifyActivity;
import com.lannovio.parkplus.activity.car.LicenseCertifyActivity;
import com.lannovio.parkplus.beans.CarInfo;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.nethelper.MyParamsSet;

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
    public void theFormRefusesAMissingTypeOrPlateABadPlateAndAPlateAlreadyAddedUnlessEditing() throws Exception {
        // Checks in order: no type, empty plate, wrong format, too short. One form is reused, so a
        // type tapped in one call stays chosen in the next.
        logIn(backend, "13900000001");
        Activity form = Host.start(new Intent(app, AddCarActivity.class));
        assertEquals("请选择车辆类型", save(form, 0, "B12345"));
        assertEquals("请输入车牌号", save(form, R.id.car_rb_small, ""));
        assertEquals("车牌号格式错误", save(form, R.id.car_rb_small, "1B2345"));
        assertEquals("请输入完整的车牌号", save(form, R.id.car_rb_big, "B1234"));
        // None of the refused saves reached the backend; the member's list is an empty array.
        assertEquals(0, CarManager.getMyCarList(app).length);
        addCar("B12345", false);
        // Lower case b12345 is refused as a copy of 粤B12345, and the form stays open.
        assertEquals("请勿重复添加车辆", save(form, R.id.car_rb_small, "b12345"));
        assertFalse(form.isFinishing());
        // The same plate with the big type is accepted, so the duplicate check counts plate and
        // type together.
        addCar("B12345", true);
        assertEquals(2, CarManager.getMyCarList(app).length);

        // Editing passes the saved car with "edit" set. Saving it with its own plate unchanged is
        // not refused as a duplicate.
        Activity editing = Host.start(new Intent(app, AddCarActivity.class).putExtra("edit", true)
                .putExtra("car", CarManager.getMyCarList(app)[0]));
        type(editing, R.id.car_et_remark, "家用");
        shadowOf(editing).clickMenuItem(R.id.menu_save);
        assertTrue(Host.await(editing::isFinishing));
        assertEquals("家用", CarManager.getMyCarList(app)[0].getRemark());
    }

    @Test
    public void aPlateBoundByAnotherMemberGetsTheAppealAndCallDialogs() throws Exception {
        // The first member's plate is certified. A second member trying to add it gets a dialog
        // that it is bound elsewhere, then an appeal dialog with a call button, and no car is
        // saved.
        logIn(backend, "13900000003");
        addCar("B88888", false);
        backend.reviewCar("粤B88888", true);
        logIn(backend, "13900000004");
        Activity form = Host.start(new Intent(app, AddCarActivity.class));
        save(form, R.id.car_rb_small, "B88888");
        AlertDialog bound = Host.dialog(null);
        assertEquals("绑定失败，车辆已被他人绑定", shadowOf(bound).getMessage().toString());
        bound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        AlertDialog appeal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(appeal).getMessage().toString().contains("客服电话：400-000-0000"));
        assertEquals("呼叫客户", appeal.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(form.isFinishing());
        assertEquals(0, CarManager.getMyCarList(app).length);
    }

    @Test
    public void reviewStatesOneAndThreeLockTypeProvinceAndPlate() throws Exception {
        // The car is built locally, so no login is needed; each of the four review values opens
        // the edit form once.
        for (String review : new String[]{"0", "1", "2", "3"}) {
            CarInfo car = new CarInfo();
            car.setPlate_no("粤B12345");
            car.setReview_result(review);
            Activity form = Host.start(new Intent(app, AddCarActivity.class).putExtra("edit", true).putExtra("car", car));
            // Only states "1" and "3" disable the type radios, province button and plate field.
            // Remark and model stay editable in every state.
            boolean open = !review.equals("1") && !review.equals("3");
            for (int id : new int[]{R.id.car_rb_small, R.id.car_rb_big, R.id.car_btn_province, R.id.car_et_plate}) {
                // The review value is the assertion message, so a failure names the state.
                assertEquals(review, open, form.findViewById(id).isEnabled());
            }
            assertTrue(form.findViewById(R.id.car_et_remark).isEnabled() && form.findViewById(R.id.car_tv_model).isEnabled());
        }
    }

    @Test
    public void theSumQuestionRefusesAWrongAnswer() throws Exception {
        // Only the "car_id" extra is needed; the screen builds its own sum question.
        Activity certify = Host.start(new Intent(app, CarDeleteCertifyActivity.class).putExtra("car_id", "20001"));
        String right = answer(certify);
        type(certify, R.id.car_delete_et, String.valueOf(Integer.parseInt(right) + 1));
        certify.findViewById(R.id.car_delete_btn_ok).performClick();
        assertEquals("验证码输入有误，请重新输入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(certify.isFinishing());
        // The right answer with a leading space is still accepted. The screen then sets a result
        // that carries the same car_id.
        type(certify, R.id.car_delete_et, " " + right);
        certify.findViewById(R.id.car_delete_btn_ok).performClick();
        assertEquals("20001", shadowOf(certify).getResultIntent().getStringExtra("car_id"));
    }

    @Test
    public void aFailedUploadGetsItsMessage() throws Exception {
        // The upload fails because the car is gone from the server. The screen shows 上传失败, stays
        // open and enables save again, and the car's review state stays "0".
        logIn(backend, "13900000005");
        addCar("B12345", false);
        Activity certify = Host.start(new Intent(app, LicenseCertifyActivity.class).putExtra("car", CarManager.getMyCarList(app)[0]));
        pickPhoto(certify, 600, 400);
        // the car leaves the server (deleted on another phone) before the upload's callback reaches it
        send(MyParamsSet.deleteCar(app, CarManager.getMyCarList(app)[0].getId()), R.string.api_car_delete, Void.class);
        certify.findViewById(R.id.car_btn_save).performClick();
        assertTrue(Host.await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(certify.isFinishing());
        assertTrue(certify.findViewById(R.id.car_btn_save).isEnabled());
        assertEquals("0", CarManager.getMyCarList(app)[0].getReview_result());
    }

    /** Taps the form's type (0: none), types the plate and taps save; returns the toast it gave, if any. */
    private static String save(Activity form, int type, String plate) {
        // Cleared first, so a save that shows no toast returns null and not an earlier toast's
        // text.
        ShadowToast.reset();
        // 0 means no radio is tapped; whatever type is already checked on the form stays.
        if (type != 0) form.findViewById(type).performClick();
        type(form, R.id.car_et_plate, plate);
        shadowOf(form).clickMenuItem(R.id.menu_save);
        Host.idle(0);
        return ShadowToast.getTextOfLatestToast();
    }
}
