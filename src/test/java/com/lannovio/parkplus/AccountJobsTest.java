package com.lannovio.parkplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovio.parkplus.activity.HomeActivity;
import com.lannovio.parkplus.activity.SettingsActivity;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardListActivity;
import com.lannovio.parkplus.activity.car.MyCarActivity;
import com.lannovio.parkplus.activity.users.PersonalInfoActivity;
import com.lannovio.parkplus.activity.users.ResetPwdActivity;
import com.lannovio.parkplus.fragment.PickImgFragment;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.activity.users.UserCenterActivity;
import com.lannovio.parkplus.activity.users.VerifyActivity;
import com.lannovio.parkplus.app.MyApplication;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.manager.MonthCardManager;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.nethelper.MyResponse;
import com.lannovio.parkplus.utils.Constans;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.ParkBackend;

@RunWith(AppRunner.class)
public class AccountJobsTest {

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
        // screens left open would still take this JVM's EventBus events in the next test
        for (Activity a; (a = MyApplication.getInstance().getLastActivity()) != null; MyApplication.getInstance().removeActivity(a)) {
            EventBus.getDefault().unregister(a);
        }
    }

    @Test
    public void passwordLoginStoresTheMemberAndFetchesItsData() throws Exception {
        register("13800000001", "pass1234", "粤B12345");
        Activity home = Host.start(new Intent(app, HomeActivity.class));
        home.findViewById(R.id.home_iv_msg).performClick();
        Activity login = Host.next(home);
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.edit_login_mobile, "13800000001");
        type(login, R.id.edit_login_pwd, "wrongpass");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(login, R.id.edit_login_pwd));
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_login_pwd, "pass1234");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.await(() -> login.isFinishing() && MonthCardManager.getCount(app) == 2));
        assertEquals(backend.tokenOf("13800000001"), LoginState.getToken(app));
        assertEquals("13800000001", LoginState.getMobNo(app));
        assertEquals("粤B12345", CarManager.getMyCarList(app)[0].getPlate_no());
        assertEquals("2", text(home, R.id.home_tv_monthcard));
        home.findViewById(R.id.home_iv_head).performClick();
        assertEquals("13800000001", text(Host.next(home), R.id.user_tv_nick));
    }

    @Test
    public void registerSendsTheCodeAndLogsIn() throws Exception {
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btn_register).performClick();
        Activity form = Host.next(login);
        type(form, R.id.et_register_mobile, "13800000002");
        type(form, R.id.et_register_pwd, "secret99");
        form.findViewById(R.id.btn_register).performClick();
        Activity verify = Host.next(form);
        assertEquals(VerifyActivity.class, verify.getClass());
        assertTrue(Host.await(() -> backend.lastSmsCode("13800000002") != null));
        type(verify, R.id.et_verify, backend.lastSmsCode("13800000002"));
        assertTrue(Host.await(() -> verify.isFinishing() && login.isFinishing()));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(backend.tokenOf("13800000002"), LoginState.getToken(app));
        assertTrue(logIn("13800000002", "secret99"));
    }

    @Test
    public void smsLoginTakesTheSentCode() throws Exception {
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btn_login_by_verify).performClick();
        Activity ask = Host.next(login);
        type(ask, R.id.edit_mobile, "13800000003");
        ask.findViewById(R.id.btn_next_step).performClick();
        Activity verify = Host.next(ask);
        assertTrue(Host.await(() -> backend.lastSmsCode("13800000003") != null));
        String code = backend.lastSmsCode("13800000003");
        type(verify, R.id.et_verify, code.equals("1111") ? "2222" : "1111");
        assertTrue(Host.await(() -> "请输入正确的验证码".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(verify, R.id.et_verify));
        type(verify, R.id.et_verify, code);
        assertTrue(Host.await(() -> verify.isFinishing() && login.isFinishing()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(backend.tokenOf("13800000003"), LoginState.getToken(app));
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        register("13800000004", "oldpass1");
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity ask = Host.next(login);
        assertEquals(app.getString(R.string.title_activity_forget_pwd), ask.getTitle().toString());
        type(ask, R.id.edit_mobile, "13800000004");
        ask.findViewById(R.id.btn_next_step).performClick();
        Activity verify = Host.next(ask);
        assertTrue(Host.await(() -> backend.lastSmsCode("13800000004") != null));
        type(verify, R.id.et_verify, backend.lastSmsCode("13800000004"));
        assertTrue(Host.await(verify::isFinishing));
        Activity reset = Host.next(verify);
        assertEquals(ResetPwdActivity.class, reset.getClass());
        type(reset, R.id.et_pwd, "newpass2");
        reset.findViewById(R.id.btn_reset_pwd).performClick();
        assertTrue(Host.await(reset::isFinishing));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertFalse(logIn("13800000004", "oldpass1"));
        assertTrue(logIn("13800000004", "newpass2"));
    }

    @Test
    public void settingsSetsALoginPassword() throws Exception {
        smsLogIn("13800000005");
        Activity settings = Host.start(new Intent(app, SettingsActivity.class));
        assertEquals("未设置", text(settings, R.id.setting_tv_logpwd));
        settings.findViewById(R.id.setting_lyt_logpwd).performClick();
        Activity set = Host.next(settings);
        assertEquals("设置密码", set.getTitle().toString());
        type(set, R.id.et_pwd, "mypass12");
        set.findViewById(R.id.btn_reset_pwd).performClick();
        assertTrue(Host.await(set::isFinishing));
        resume(settings);
        assertEquals("已设置", text(settings, R.id.setting_tv_logpwd));
        assertFalse(settings.findViewById(R.id.setting_lyt_logpwd).isEnabled());
        assertTrue(logIn("13800000005", "mypass12"));
    }

    @Test
    public void expiredTokenLogsInAgainAndTheRequestCompletes() throws Exception {
        LoginState.saveLoginUser(app, register("13800000006", "pass1234"));
        String old = LoginState.getToken(app);
        backend.expireToken("13800000006");
        backend.setBankCardCount("13800000006", 3);
        Activity center = Host.start(new Intent(app, UserCenterActivity.class));
        assertTrue(Host.await(() -> "3".equals(text(center, R.id.user_tv_bankcount))));
        assertEquals(backend.tokenOf("13800000006"), LoginState.getToken(app));
        assertNotEquals(old, LoginState.getToken(app));
    }

    @Test
    public void userCenterShowsTheMembersAccounts() throws Exception {
        RegisterLoginInfo info = register("13800000007", "pass1234", "粤B12345", "粤B55555");
        backend.reviewCar("粤B55555", true);
        LoginState.saveLoginUser(app, info);
        send(MyParamsSet.pocketAccount(app, "张三", "110101199003070011"), R.string.api_pocket_account, Void.class);
        LoginState.clearLoginState(app);
        backend.setBalance("13800000007", "12.50");
        backend.setBankCardCount("13800000007", 2);
        Activity center = Host.start(new Intent(app, UserCenterActivity.class));
        assertEquals("注册/登录", text(center, R.id.user_tv_nick));
        center.findViewById(R.id.user_lyt_money).performClick();
        Activity login = Host.next(center);
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.edit_login_mobile, "13800000007");
        type(login, R.id.edit_login_pwd, "pass1234");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.await(() -> login.isFinishing() && "2".equals(text(center, R.id.user_tv_bankcount))
                && "￥12.50".equals(text(center, R.id.user_tv_money)) && "2".equals(text(center, R.id.user_tv_cardcount))));
        resume(center);
        assertEquals("13800000007", text(center, R.id.user_tv_nick));
        assertEquals("2辆车/", text(center, R.id.user_tv_car_count));
        assertEquals("1辆未认证", text(center, R.id.user_tv_car_uncerfity_count));
    }

    @Test
    public void personalInfoIsSavedAndShown() throws Exception {
        register("13800000008", "pass1234");
        assertTrue(logIn("13800000008", "pass1234"));
        Activity center = Host.start(new Intent(app, UserCenterActivity.class));
        center.findViewById(R.id.user_iv_head).performClick();
        PersonalInfoActivity info = (PersonalInfoActivity) Host.next(center);

        info.findViewById(R.id.rela_sex).performClick();
        android.app.AlertDialog gender = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        gender.getListView().performItemClick(null, 2, 0);
        gender.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.await(() -> "女".equals(text(info, R.id.tv_gender))));

        info.findViewById(R.id.rela_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.await(() -> "1990-05-07".equals(text(info, R.id.tv_birthday))));

        edit(info, R.id.rela_nickname, R.id.edit_nickname, "小明");
        assertEquals("小明", text(info, R.id.tv_nickname));
        edit(info, R.id.rela_permanent_addr, R.id.edit_address, "深圳市罗湖区");
        assertEquals("深圳市罗湖区", text(info, R.id.tv_address));

        info.findViewById(R.id.rela_personal_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PickImgFragment pick = (PickImgFragment) info.getSupportFragmentManager().findFragmentByTag("picker");
        assertEquals("上传头像", ((TextView) pick.getView().findViewById(R.id.pick_tv_title)).getText().toString());
        File png = new File(app.getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(Host.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
        String url = LoginState.getLoginUser(app).getHead_img();
        assertTrue(String.valueOf(((SimpleDraweeView) info.findViewById(R.id.img_personal_avatar)).getController()).contains("uri=" + url));
        byte[] stored = backend.storedObject(url.substring(backend.baseUrl().length() - 1));
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());

        RegisterLoginInfo saved = send(MyParamsSet.registerLoginParams("app_login", "13800000008", "pass1234", "", ""),
                R.string.api_registerLogin, RegisterLoginInfo.class).getData();
        assertEquals("2", saved.getGender());
        assertEquals("1990-05-07", saved.getBirthday());
        assertEquals("小明", saved.getNickname());
        assertEquals("深圳市罗湖区", saved.getAddress());
        assertEquals(url, saved.getHead_img());
    }

    @Test
    public void logoutSignsOutAndOpensAFreshUserCenter() throws Exception {
        register("13800000009", "pass1234");
        assertTrue(logIn("13800000009", "pass1234"));
        assertTrue(PushAgent.getInstance(app).isEnabled());
        Activity center = Host.start(new Intent(app, UserCenterActivity.class));
        center.findViewById(R.id.user_iv_setting).performClick();
        Activity settings = Host.next(center);
        settings.findViewById(R.id.setting_lyt_exit).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PushAgent.getInstance(app).isEnabled());
        assertFalse(LoginState.isLogin(app));
        assertTrue(center.isFinishing() && settings.isFinishing());
        Activity fresh = Host.next(settings);
        assertEquals(UserCenterActivity.class, fresh.getClass());
        assertEquals("注册/登录", text(fresh, R.id.user_tv_nick));
    }

    @Test
    public void aboutAndHelpOpenTheirPages() throws Exception {
        Activity settings = Host.start(new Intent(app, SettingsActivity.class));
        settings.findViewById(R.id.setting_lyt_about).performClick();
        Activity about = Host.next(settings);
        assertEquals("1.0", text(about, R.id.version_tv));
        about.findViewById(R.id.about_rela_agreement).performClick();
        Activity agreement = Host.next(about);
        assertEquals("用户服务协议", agreement.getTitle().toString());
        assertEquals(backend.baseUrl() + "parrot/protocol/parkplus/user", loaded(agreement));
        settings.findViewById(R.id.setting_lyt_help).performClick();
        Activity help = Host.next(settings);
        assertEquals("帮助与反馈", help.getTitle().toString());
        assertEquals(backend.baseUrl() + "parrot/protocol/parkplus/help", loaded(help));
    }

    @Test
    public void recommendRowsOpenTheirPages() throws Exception {
        Activity center = Host.start(new Intent(app, UserCenterActivity.class));
        center.findViewById(R.id.user_rela_recommend).performClick();
        Activity list = Host.next(center);
        assertTrue(Host.await(() -> Host.texts(list).contains("今日推荐：钱包支付更便捷")));
        assertTrue(Host.texts(list).contains("今日推荐：人民公园周边停车指南"));
        ListView rows = list.findViewById(R.id.recommend_list);
        rows.performItemClick(null, 1, 0);
        Activity page = Host.next(list);
        assertEquals("今日推荐：钱包支付更便捷", page.getTitle().toString());
        assertEquals(backend.baseUrl() + "parrot/recommend/4", loaded(page));
    }

    @Test
    public void messagesAreListedAndMarkedRead() throws Exception {
        register("13800000010", "pass1234");
        assertTrue(logIn("13800000010", "pass1234"));
        Activity home = Host.start(new Intent(app, HomeActivity.class));
        home.findViewById(R.id.home_iv_msg).performClick();
        assertTrue(Host.texts(Host.next(home)).contains("暂无任何消息"));
        push(3, "{\"plate_no\":\"粤B12345\",\"park_name\":\"东门步行街停车场\"}");
        push(4, "{\"code\":0,\"id\":\"1\"}");
        assertEquals(R.mipmap.ic_home_bell_msg, bell(home));
        home.findViewById(R.id.home_iv_msg).performClick();
        Activity msgs = Host.next(home);
        assertTrue(Host.await(() -> Host.texts(msgs).containsAll(List.of("你的车辆认证审核已通过", "粤B12345(东门步行街停车场)月保卡即将到期"))));
        ListView rows = msgs.findViewById(R.id.msg_lv);
        rows.getChildAt(1).performClick();
        assertEquals(MonthCardListActivity.class.getName(), shadowOf(msgs).getNextStartedActivity().getComponent().getClassName());
        rows.getChildAt(0).performClick();
        assertEquals(MyCarActivity.class.getName(), shadowOf(msgs).getNextStartedActivity().getComponent().getClassName());
        resume(home);
        Host.idle(400);
        assertEquals(R.mipmap.ic_home_bell_img, bell(home));
    }

    // ---- helpers ----

    /** The screen comes back to the front (the one above it closed). */
    private static void resume(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static int bell(Activity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.home_iv_msg)).getDrawable()).getCreatedFromResId();
    }

    /** The push service hands a custom message to the app. */
    private void push(int bizCode, String detail) throws Exception {
        UMessage msg = new UMessage();
        msg.custom = new JSONObject().put("bizCode", bizCode).put("bizDetail", detail)
                .put("time_stamp", System.currentTimeMillis()).toString();
        assertTrue(PushAgent.getInstance(app).deliver(app, msg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the edit screen from its row, types, saves, and hands its result back as the system would. */
    private static void edit(Activity info, int row, int field, String value) throws Exception {
        info.findViewById(row).performClick();
        Intent request = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity editor = Host.next(info);
        type(editor, field, value);
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertTrue(Host.await(editor::isFinishing));
        shadowOf(info).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Logs in through LoginActivity; true when it closed as logged in. */
    private boolean logIn(String mob, String pwd) throws Exception {
        ShadowToast.reset();
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        type(login, R.id.edit_login_mobile, mob);
        type(login, R.id.edit_login_pwd, pwd);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.await(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null));
        return login.isFinishing() && backend.tokenOf(mob).equals(LoginState.getToken(app));
    }

    /** A member made by SMS login (no password), stored as logged in. */
    private void smsLogIn(String mob) throws Exception {
        send(MyParamsSet.smsVerifyCode(mob), R.string.api_send_validate, Void.class);
        LoginState.saveLoginUser(app, send(MyParamsSet.registerLoginParams("validate_login", mob, "", backend.lastSmsCode(mob), ""),
                R.string.api_registerLogin, RegisterLoginInfo.class).getData());
    }

    /** Sends a request as the app does; returns its answer once handled. */
    private <T> MyResponse<T> send(Map<String, String> params, int api, Class<T> type) throws Exception {
        final Object[] out = {null};
        MyHttpRequest<T> request = new MyHttpRequest<>(app);
        request.setMap(params);
        request.sendPostRequest(Constans.serverUrl + app.getString(api), type, new MyCallBack<T>() {
            @Override
            public void onSuccess(MyResponse<T> response) {
                out[0] = response;
            }
        });
        assertTrue(Host.await(() -> out[0] != null));
        @SuppressWarnings("unchecked") MyResponse<T> response = (MyResponse<T>) out[0];
        return response;
    }

    /** Registers the number at the stand-in (SMS code, then register) with the given cars; leaves the app signed out. */
    private RegisterLoginInfo register(String mob, String pwd, String... plates) throws Exception {
        send(MyParamsSet.smsVerifyCode(mob), R.string.api_send_validate, Void.class);
        RegisterLoginInfo info = send(MyParamsSet.registerLoginParams("app_register", mob, pwd, backend.lastSmsCode(mob), ""),
                R.string.api_registerLogin, RegisterLoginInfo.class).getData();
        LoginState.saveLoginUser(app, info);
        for (String plate : plates) {
            assertEquals("0", send(MyParamsSet.updateCar(app, "{\"plate_no\":\"" + plate + "\",\"plate_color\":\"蓝\"}"),
                    R.string.api_car_update, Void.class).getBiz_result_code());
        }
        LoginState.clearLoginState(app);
        return info;
    }
}
