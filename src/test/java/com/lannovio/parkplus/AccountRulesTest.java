/*
 * Checks the account rules on their failure paths: answer signatures, the order of login and
 * register form checks, a number that is already taken, and a re-login the backend refuses. It
 * uses AccountJobsTest's static helpers and the same per-test setup: a fresh backend and a
 * signed-out login state, with screens unhooked afterwards.
 */
package com.lannovio.parkplus;

import static com.lannovio.parkplus.AccountJobsTest.*;
import static com.lannovio.parkplus.OrderJobsTest.text;
import static com.lannovio.parkplus.WalletJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.CheckBox;

import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.activity.users.RegisterActivity;
import com.lannovio.parkplus.activity.users.UserCenterActivity;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.ParkBackend;

@RunWith(AppRunner.class)
public class AccountRulesTest {

    ParkBackend backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        app = RuntimeEnvironment.getApplication();
        LoginState.clearLoginState(app);
    }

    @After
    public void tearDown() {
        backend.stop();
        closeScreens();
    }

    @Test
    public void answersWhoseSignDoesNotMatchAreRefused() throws Exception {
        // Raw JSON of a send-code answer, whose result code "0" marks success and whose sign
        // covers no detail.
        JSONObject sent = new JSONObject(send(MyParamsSet.smsVerifyCode(M), R.string.api_send_validate, Void.class).getRawJson());
        assertEquals("0", sent.getString("biz_result_code"));
        assertTrue(check(sent, null));
        JSONObject list = new JSONObject(send(MyParamsSet.recommendList(app), R.string.api_today_recommend, Object.class).getRawJson());
        String detail = list.getString("biz_result_detail");
        assertTrue(check(list, detail));
        // Changing the detail text breaks the sign.
        assertFalse(check(list, detail.replace("今日推荐", "今日特价")));
        // put returns the same object, so the sign is checked against an altered result code.
        assertFalse(check(list.put("biz_result_code", "1"), detail));
    }

    @Test
    public void loginChecksItsFieldsInOrderThenTheNumber() throws Exception {
        Activity login = start(LoginActivity.class);
        // With both fields empty, the first complaint is about the mobile number.
        assertEquals("请输入手机号", clicked(login, R.id.btn_login));
        // An 11-digit number that the app still rejects as a mobile number.
        type(login, R.id.edit_login_mobile, "12800000000");
        type(login, R.id.edit_login_pwd, "pass1234");
        assertEquals("请输入正确的手机号", clicked(login, R.id.btn_login));
        type(login, R.id.edit_login_mobile, M);
        click(login, R.id.btn_login);
        assertTrue(toast("该手机号未注册"));
        // A number without an account is refused, and the password field is emptied.
        assertEquals("", text(login, R.id.edit_login_pwd));
        assertFalse(login.isFinishing() || LoginState.isLogin(app));
    }

    @Test
    public void registerChecksTheFormThenTheNumber() throws Exception {
        register(backend, M, "pass1234");
        Activity form = start(RegisterActivity.class);
        // A 10-digit number and a 5-character password, both invalid.
        type(form, R.id.et_register_mobile, "1380000000");
        type(form, R.id.et_register_pwd, "12345");
        ((CheckBox) form.findViewById(R.id.ck_register)).setChecked(false);
        // The agreement is checked before the fields, even though both fields are bad.
        assertEquals("请同意用户协议", clicked(form, R.id.btn_register));
        ((CheckBox) form.findViewById(R.id.ck_register)).setChecked(true);
        assertEquals("请输入正确的手机号", clicked(form, R.id.btn_register));
        type(form, R.id.et_register_mobile, M);
        // With a valid number, the 5-character password fails the 6-character minimum.
        assertEquals("密码不能少于6位", clicked(form, R.id.btn_register));
        // No verify screen opens while the form is invalid.
        assertNull(shadowOf(form).getNextStartedActivity());

        type(form, R.id.et_register_pwd, "pass5678");
        Activity verify = open(form, R.id.btn_register);
        type(verify, R.id.et_verify, code(backend, M));
        AlertDialog taken = Host.dialog(null);
        // The number already registered above is rejected only after the code step, in a dialog.
        assertEquals("该手机号已被注册", shadowOf(taken).getMessage().toString());
        taken.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming closes the verify screen and leaves the app signed out.
        assertTrue(Host.await(verify::isFinishing));
        assertFalse(LoginState.isLogin(app));
    }

    @Test
    public void reloginThatIsRefusedSignsOut() throws Exception {
        LoginState.saveLoginUser(app, register(backend, M, "pass1234"));
        // The saved login stays, but the backend refuses to log it in again, so the user centre's
        // re-login signs the app out.
        backend.revokeLogin(M);
        start(UserCenterActivity.class);
        assertTrue(Host.await(() -> !LoginState.isLogin(app)));
    }

    /** The toast a click showed (null when none). */
    private static String clicked(Activity a, int id) {
        // Resets first, so null means this click showed no toast.
        ShadowToast.reset();
        click(a, id);
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean check(JSONObject a, String detail) throws Exception {
        // signCheck takes detail, result code, description, result, charset, service, timestamp
        // and sign in that order.
        return MyHttpRequest.signCheck(detail, a.getString("biz_result_code"), a.getString("biz_result_desc"),
                a.getString("biz_result"), a.getString("charset"), a.getString("service"), a.getString("timestamp"), a.getString("sign"));
    }
}
