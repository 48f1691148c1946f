package com.lannovio.parkplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.activity.users.RegisterActivity;
import com.lannovio.parkplus.activity.users.ResetPwdActivity;
import com.lannovio.parkplus.activity.users.VerifyActivity;
import com.lannovio.parkplus.app.MyApplication;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.nethelper.MyResponse;
import com.lannovio.parkplus.utils.Constans;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
        for (Activity a; (a = MyApplication.getInstance().getLastActivity()) != null; MyApplication.getInstance().removeActivity(a)) {
            EventBus.getDefault().unregister(a);
        }
    }

    @Test
    public void theRequestSignCoversEveryField() throws Exception {
        assertEquals("0", post(MyParamsSet.smsVerifyCode("13800000020"), api(R.string.api_send_validate), null));
        assertEquals("101000", post(MyParamsSet.smsVerifyCode("13800000021"), api(R.string.api_send_validate),
                p -> p.put("mob_no", "13800000022")));
        assertEquals("网络不稳定或系统错误", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastSmsCode("13800000022"));
        assertNull(backend.lastSmsCode("13800000021"));
    }

    @Test
    public void answersWhoseSignDoesNotMatchAreRefused() throws Exception {
        JSONObject sent = answer(MyParamsSet.smsVerifyCode("13800000023"), R.string.api_send_validate);
        assertEquals("", sent.getString("biz_result_detail"));
        assertTrue(check(sent, null));
        JSONObject list = answer(MyParamsSet.recommendList(app), R.string.api_today_recommend);
        assertTrue(check(list, list.getString("biz_result_detail")));
        String altered = list.getString("biz_result_detail").replace("今日推荐", "今日特价");
        assertFalse(check(list, altered));

        list.put("biz_result_detail", altered);
        byte[] body = list.toString().getBytes(StandardCharsets.UTF_8);
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        try {
            ShadowToast.reset();
            assertEquals("101001", post(MyParamsSet.recommendList(app),
                    "http://127.0.0.1:" + fake.getAddress().getPort() + "/" + app.getString(R.string.api_today_recommend), null));
            assertEquals("网络不稳定或系统错误", ShadowToast.getTextOfLatestToast());
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void loginChecksItsFieldsInOrderThenTheNumber() throws Exception {
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        assertEquals("请输入手机号", click(login, R.id.btn_login));
        type(login, R.id.edit_login_mobile, "12800000000");
        type(login, R.id.edit_login_pwd, "pass1234");
        assertEquals("请输入正确的手机号", click(login, R.id.btn_login));
        type(login, R.id.edit_login_mobile, "13800000024");
        click(login, R.id.btn_login);
        assertTrue(Host.await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", ((EditText) login.findViewById(R.id.edit_login_pwd)).getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(LoginState.isLogin(app));
    }

    @Test
    public void registerChecksTheFormThenTheNumber() throws Exception {
        register("13800000025", "pass1234");
        Activity form = Host.start(new Intent(app, RegisterActivity.class));
        type(form, R.id.et_register_mobile, "13800000025");
        type(form, R.id.et_register_pwd, "12345");
        ((CheckBox) form.findViewById(R.id.ck_register)).setChecked(false);
        assertFalse(form.findViewById(R.id.btn_register).isEnabled());
        assertEquals("请同意用户协议", click(form, R.id.btn_register));
        ((CheckBox) form.findViewById(R.id.ck_register)).setChecked(true);
        type(form, R.id.et_register_mobile, "1380000002");
        assertEquals("请输入正确的手机号", click(form, R.id.btn_register));
        type(form, R.id.et_register_mobile, "13800000025");
        assertEquals("密码不能少于6位", click(form, R.id.btn_register));
        assertNull(shadowOf(form).getNextStartedActivity());

        type(form, R.id.et_register_pwd, "pass5678");
        click(form, R.id.btn_register);
        Activity verify = Host.next(form);
        assertTrue(Host.await(() -> backend.lastSmsCode("13800000025") != null));
        type(verify, R.id.et_verify, backend.lastSmsCode("13800000025"));
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog taken = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该手机号已被注册", shadowOf(taken).getMessage().toString());
        taken.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(verify.isFinishing());
        assertFalse(LoginState.isLogin(app));
    }

    @Test
    public void forgotPasswordChecksTheNumberTheCodeAndTheNewPassword() throws Exception {
        Activity unknown = Host.start(verify("13800000026"));
        assertTrue(Host.await(() -> backend.lastSmsCode("13800000026") != null));
        type(unknown, R.id.et_verify, backend.lastSmsCode("13800000026"));
        assertTrue(Host.await(() -> "手机号未注册".equals(ShadowToast.getTextOfLatestToast())));

        register("13800000027", "pass1234");
        Activity known = Host.start(verify("13800000027"));
        assertTrue(Host.await(() -> backend.lastSmsCode("13800000027") != null));
        type(known, R.id.et_verify, backend.lastSmsCode("13800000027").equals("1111") ? "2222" : "1111");
        assertTrue(Host.await(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(known).getNextStartedActivity());

        Activity reset = Host.start(new Intent(app, ResetPwdActivity.class).putExtra("type", "TYPE_FORGET_PWD").putExtra("token", "x"));
        type(reset, R.id.et_pwd, "12345");
        assertEquals("密码不能少于6位", click(reset, R.id.btn_reset_pwd));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void reloginThatIsRefusedSignsOut() throws Exception {
        LoginState.saveLoginUser(app, register("13800000028", "pass1234"));
        backend.revokeLogin("13800000028");
        assertEquals("630007", post(MyParamsSet.bankCount(app), api(R.string.api_bank_count), null));
        assertFalse(LoginState.isLogin(app));
    }

    // ---- helpers ----

    private String api(int id) {
        return Constans.serverUrl + app.getString(id);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Clicks and returns the toast the click showed (null when none). */
    private static String click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The code screen in forgot-password mode, as VerifyLoginActivity opens it. */
    private Intent verify(String mob) {
        return new Intent(app, VerifyActivity.class).putExtra("type", "TYPE_FORGET_PWD").putExtra("mobile_no", mob);
    }

    private static boolean check(JSONObject a, String detail) throws Exception {
        return MyHttpRequest.signCheck(detail, a.getString("biz_result_code"), a.getString("biz_result_desc"),
                a.getString("biz_result"), a.getString("charset"), a.getString("service"), a.getString("timestamp"),
                a.getString("sign"));
    }

    /** Posts as the app does; `after` may change the fields once signed; returns the code MyCallBack got. */
    private String post(Map<String, String> params, String url, Consumer<Map<String, String>> after) throws Exception {
        final String[] code = {null};
        MyHttpRequest<Void> request = new MyHttpRequest<>(app);
        request.setMap(params);
        if (after != null) after.accept(params);
        request.sendPostRequest(url, Void.class, new MyCallBack<Void>() {
            @Override
            public void onSuccess(Void data, String msg) {
                code[0] = "0";
            }

            @Override
            public void onError(String error, String msg) {
                code[0] = error;
            }
        });
        assertTrue(Host.await(() -> code[0] != null));
        return code[0];
    }

    /** The raw answer of a request, as MyHttpRequest received it. */
    private JSONObject answer(Map<String, String> params, int api) throws Exception {
        final String[] raw = {null};
        MyHttpRequest<Object> request = new MyHttpRequest<>(app);
        request.setMap(params);
        request.sendPostRequest(api(api), Object.class, new MyCallBack<Object>() {
            @Override
            public void onSuccess(MyResponse<Object> response) {
                raw[0] = response.getRawJson();
            }
        });
        assertTrue(Host.await(() -> raw[0] != null));
        return new JSONObject(raw[0]);
    }

    /** Registers the number at the stand-in (SMS code, then register); the app stays signed out. */
    private RegisterLoginInfo register(String mob, String pwd) throws Exception {
        post(MyParamsSet.smsVerifyCode(mob), api(R.string.api_send_validate), null);
        final RegisterLoginInfo[] info = {null};
        MyHttpRequest<RegisterLoginInfo> request = new MyHttpRequest<>(app);
        request.setMap(MyParamsSet.registerLoginParams("app_register", mob, pwd, backend.lastSmsCode(mob), ""));
        request.sendPostRequest(api(R.string.api_registerLogin), RegisterLoginInfo.class, new MyCallBack<RegisterLoginInfo>() {
            @Override
            public void onSuccess(RegisterLoginInfo data, String msg) {
                info[0] = data;
            }
        });
        assertTrue(Host.await(() -> info[0] != null));
        return info[0];
    }
}
