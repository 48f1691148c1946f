/*
 * Drives the account screens end to end with Robolectric against a ParkBackend obtained from Host.
 * The tests cover password and SMS login, registering, password reset and setup, token expiry and
 * re-login, the user centre, personal info editing and avatar upload, settings with logout,
 * recommendations and messages. Each test starts with a fresh backend and a signed-out LoginState.
 * It acts by clicking views and typing into fields, then waits with Host.await until screens
 * finish, toasts appear or texts change. The static helpers are shared with AccountRulesTest;
 * register creates accounts through the app's own request classes rather than its screens.
 */
package com.lannovio.parkplus;

import static com.lannovio.parkplus.OrderJobsTest.push;
import static com.lannovio.parkplus.OrderJobsTest.text;
import static com.lannovio.parkplus.WalletJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lannovio.parkplus.activity.HomeActivity;
import com.lannovio.parkplus.activity.SettingsActivity;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.activity.users.PersonalInfoActivity;
import com.lannovio.parkplus.activity.users.UserCenterActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.ParkBackend;
import stubs.pay.PayServer;

@RunWith(AppRunner.class)
public class AccountJobsTest {

    /**
     * Mobile number that serves as the main member in these tests and in AccountRulesTest.
     */
    static final String M = "13800000001";
    ParkBackend backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        app = RuntimeEnvironment.getApplication();
        // Starts signed out, so no login from an earlier test leaks in.
        LoginState.clearLoginState(app);
    }

    @After
    public void tearDown() {
        backend.stop();
        // Runs after the backend stops, so screens unregistered here can no longer reach it.
        closeScreens();
    }

    @Test
    public void passwordLoginStoresTheMemberAndFetchesItsData() throws Exception {
        // The member exists with one car, but the app stays signed out, so the home message bell
        // leads to the login screen.
        register(backend, M, "pass1234", "粤B12345");
        Activity home = start(HomeActivity.class);
        Activity login = open(home, R.id.home_iv_msg);
        fill(login, M, "wrongpass");
        assertTrue(toast("账号或密码错误"));
        // A refused login empties the password field, which is why the next click reports a
        // missing password.
        assertEquals("", text(login, R.id.edit_login_pwd));
        click(login, R.id.btn_login);
        assertTrue(toast("请输入密码"));
        fill(login, M, "pass1234");
        // Success means the login screen finished and the data fetched after login arrived; the
        // month card count is the last of them checked.
        assertTrue(Host.await(() -> login.isFinishing() && MonthCardManager.getCount(app) == 2));
        assertEquals(backend.tokenOf(M), LoginState.getToken(app));
        assertEquals("粤B12345", CarManager.getMyCarList(app)[0].getPlate_no());
        assertEquals("2", text(home, R.id.home_tv_monthcard));
    }

    @Test
    public void registerSendsTheCodeAndLogsIn() throws Exception {
        Activity login = start(LoginActivity.class);
        Activity form = open(login, R.id.btn_register);
        type(form, R.id.et_register_mobile, M);
        type(form, R.id.et_register_pwd, "secret99");
        Activity verify = open(form, R.id.btn_register);
        // code waits for the sent-code toast before reading the backend, so it does not pick up an
        // older code.
        type(verify, R.id.et_verify, code(backend, M));
        assertTrue(Host.await(() -> verify.isFinishing() && login.isFinishing()));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The new password works from a fresh login screen.
        assertTrue(logIn(M, "secret99"));
    }

    @Test
    public void smsLoginTakesTheSentCode() throws Exception {
        Activity login = start(LoginActivity.class);
        Activity ask = open(login, R.id.btn_login_by_verify);
        type(ask, R.id.edit_mobile, M);
        Activity verify = open(ask, R.id.btn_next_step);
        String code = code(backend, M);
        // Types a code certain to be wrong: "2222" when the real code is "1111", otherwise "1111".
        type(verify, R.id.et_verify, code.equals("1111") ? "2222" : "1111");
        assertTrue(toast("请输入正确的验证码"));
        type(verify, R.id.et_verify, code);
        assertTrue(Host.await(() -> verify.isFinishing() && login.isFinishing()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        register(backend, M, "oldpass1");
        Activity ask = open(start(LoginActivity.class), R.id.tv_forget_pwd);
        type(ask, R.id.edit_mobile, M);
        Activity verify = open(ask, R.id.btn_next_step);
        type(verify, R.id.et_verify, code(backend, M));
        assertTrue(Host.await(verify::isFinishing));
        Activity reset = Host.next(verify);
        type(reset, R.id.et_pwd, "newpass2");
        click(reset, R.id.btn_reset_pwd);
        assertTrue(Host.await(reset::isFinishing));
        // After the reset the old password is refused and the new one accepted.
        assertFalse(logIn(M, "oldpass1"));
        assertTrue(logIn(M, "newpass2"));
    }

    @Test
    public void settingsSetsALoginPassword() throws Exception {
        send(MyParamsSet.smsVerifyCode(M), R.string.api_send_validate, Void.class);
        // Signs in through requests with an SMS code and an empty password, so the account has no
        // login password and Settings shows it as unset.
        LoginState.saveLoginUser(app, send(MyParamsSet.registerLoginParams("validate_login", M, "", backend.lastSmsCode(M), ""),
                R.string.api_registerLogin, RegisterLoginInfo.class).getData());
        Activity settings = start(SettingsActivity.class);
        assertEquals("未设置", text(settings, R.id.setting_tv_logpwd));
        Activity set = open(settings, R.id.setting_lyt_logpwd);
        type(set, R.id.et_pwd, "mypass12");
        click(set, R.id.btn_reset_pwd);
        assertTrue(Host.await(set::isFinishing));
        // onResume rereads the login state, turning the row to set.
        resume(settings);
        assertEquals("已设置", text(settings, R.id.setting_tv_logpwd));
        assertTrue(logIn(M, "mypass12"));
    }

    @Test
    public void expiredTokenLogsInAgainAndTheRequestsComplete() throws Exception {
        // Saving the registered info keeps the app signed in with a token that the backend then
        // expires.
        LoginState.saveLoginUser(app, register(backend, M, "pass1234", "粤B12345"));
        backend.expireToken(M);
        Activity home = start(HomeActivity.class);  // its four requests expire together
        // Passes only once the home data loaded and the saved token matches the backend's new one,
        // meaning a fresh login happened.
        assertTrue(Host.await(() -> "2".equals(text(home, R.id.home_tv_monthcard)) && backend.tokenOf(M).equals(LoginState.getToken(app))));
    }

    @Test
    public void userCenterShowsTheMembersAccounts() throws Exception {
        LoginState.saveLoginUser(app, register(backend, M, "pass1234", "粤B12345", "粤B55555"));
        // Only the second plate passes review, leaving one unverified car for the counts checked
        // below.
        backend.reviewCar("粤B55555", true);
        // Opened while still signed in from register's saved info; the app is signed out again
        // just after.
        send(MyParamsSet.pocketAccount(app, "张三", "110101199003070011"), R.string.api_pocket_account, Void.class);
        LoginState.clearLoginState(app);
        backend.setBalance(M, "12.50");
        PayServer pay = Host.payServer(backend);
        // Binds two cards whose numbers end in 0 and 1.
        for (int i = 0; i < 2; i++) pay.bindCard(M, "622202020000123456" + i, M);
        pay.stop();
        Activity center = start(UserCenterActivity.class);
        // Signed out, the wallet row opens login; filling it signs in, and the centre then shows
        // bank, balance and card counts.
        fill(open(center, R.id.user_lyt_money), M, "pass1234");
        assertTrue(Host.await(() -> "2".equals(text(center, R.id.user_tv_bankcount))
                && "￥12.50".equals(text(center, R.id.user_tv_money)) && "2".equals(text(center, R.id.user_tv_cardcount))));
        // onResume refreshes the nickname and car counts.
        resume(center);
        assertEquals(M, text(center, R.id.user_tv_nick));
        assertEquals("2辆车/", text(center, R.id.user_tv_car_count));
        assertEquals("1辆未认证", text(center, R.id.user_tv_car_uncerfity_count));
    }

    @Test
    public void personalInfoIsSavedAndShown() throws Exception {
        member();
        PersonalInfoActivity info = (PersonalInfoActivity) open(start(UserCenterActivity.class), R.id.user_iv_head);
        click(info, R.id.rela_sex);
        AlertDialog gender = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third gender entry, which the test expects to read as 女.
        gender.getListView().performItemClick(null, 2, 0);
        gender.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(info, R.id.rela_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 4 is May and the row shows 1990-05-07.
        date.updateDate(1990, 4, 7);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.await(() -> "女".equals(text(info, R.id.tv_gender)) && "1990-05-07".equals(text(info, R.id.tv_birthday))));
        edit(info, R.id.rela_nickname, R.id.edit_nickname, "小明");
        edit(info, R.id.rela_permanent_addr, R.id.edit_address, "深圳市罗湖区");
        assertEquals("小明", text(info, R.id.tv_nickname));
        assertEquals("深圳市罗湖区", text(info, R.id.tv_address));

        click(info, R.id.rela_personal_avatar);
        // Lets the click's pending work run so the picker fragment exists.
        shadowOf(Looper.getMainLooper()).idle();
        File png = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the written PNG straight to the fragment tagged picker as a successful pick
        // result.
        info.getSupportFragmentManager().findFragmentByTag("picker")
                .onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(toast("上传成功"));
        String url = LoginState.getLoginUser(app).getHead_img();
        // baseUrl ends with a slash, so cutting at its length minus one keeps that slash and
        // leaves the stored path starting with "/".
        byte[] stored = backend.storedObject(url.substring(backend.baseUrl().length() - 1));
        // The stored upload decodes to 200 pixels wide, not the 300 written.
        assertEquals(200, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());

        backend.expireToken(M);  // a refused address update keeps the editor open and the address
        // Clears earlier logs so the search below sees only this update's.
        ShadowLog.clear();
        click(info, R.id.rela_permanent_addr);
        Activity editor = Host.next(info);
        type(editor, R.id.edit_address, "深圳市福田区");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // Waits until the app logs an answer containing 630007 under that tag.
        assertTrue(Host.await(() -> ShadowLog.getLogsForTag("register=str").stream().anyMatch(l -> l.msg.contains("630007"))));
        assertFalse(editor.isFinishing());
        assertEquals("深圳市罗湖区", LoginState.getLoginUser(app).getAddress());
    }

    @Test
    public void settingsShowAboutAndHelpAndLogOut() throws Exception {
        register(backend, M, "pass1234", "粤B12345");
        assertTrue(logIn(M, "pass1234"));
        assertTrue(Host.await(() -> MonthCardManager.getCount(app) == 2));
        // Login turned push on; logout must turn it off.
        assertTrue(PushAgent.getInstance(app).isEnabled());
        Activity center = start(UserCenterActivity.class);
        Activity settings = open(center, R.id.user_iv_setting);
        Activity about = open(settings, R.id.setting_lyt_about);
        assertEquals("1.0.12", text(about, R.id.version_tv));
        Activity agreement = open(about, R.id.about_rela_agreement);
        assertEquals("用户服务协议", agreement.getTitle().toString());
        assertEquals(backend.baseUrl() + "parrot/protocol/parkplus/user", loaded(agreement));
        Activity help = open(settings, R.id.setting_lyt_help);
        assertEquals("帮助与反馈", help.getTitle().toString());
        assertEquals(backend.baseUrl() + "parrot/protocol/parkplus/help", loaded(help));
        click(settings, R.id.setting_lyt_exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the confirmed logout finish before checking its effects.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PushAgent.getInstance(app).isEnabled() || LoginState.isLogin(app));
        assertTrue(center.isFinishing() && settings.isFinishing());
        // Logout finishes the centre and settings and starts a new user centre that shows the
        // signed-out label.
        Activity fresh = Host.next(settings);
        assertEquals(UserCenterActivity.class, fresh.getClass());
        assertEquals("注册/登录", text(fresh, R.id.user_tv_nick));
        register(backend, "13800000002", "pass1234");
        assertTrue(logIn("13800000002", "pass1234"));
        assertEquals(0, MonthCardManager.getCount(app));  // not the cards of the member before
    }

    @Test
    public void recommendRowsOpenTheirPages() throws Exception {
        Activity list = open(start(UserCenterActivity.class), R.id.user_rela_recommend);
        // Waits for the list to load both titles before clicking the second row.
        assertTrue(Host.await(() -> Host.texts(list).containsAll(List.of("今日推荐：人民公园周边停车指南", "今日推荐：钱包支付更便捷"))));
        ((ListView) list.findViewById(R.id.recommend_list)).performItemClick(null, 1, 0);
        Activity page = Host.next(list);
        assertEquals("今日推荐：钱包支付更便捷", page.getTitle().toString());
        // The second row opens its own page in the web view with its title.
        assertEquals(backend.baseUrl() + "parrot/recommend/4", loaded(page));
    }

    @Test
    public void messagesAreListedAndMarkedRead() throws Exception {
        member();
        Activity home = start(HomeActivity.class);
        // With no messages the list shows its empty-state text.
        assertTrue(Host.texts(open(home, R.id.home_iv_msg)).contains("暂无任何消息"));
        push(3, "{\"plate_no\":\"粤B12345\",\"park_name\":\"东门步行街停车场\"}");
        push(4, "{\"code\":0,\"id\":\"1\"}");
        // Two pushes switch the bell to its unread icon.
        assertEquals(R.mipmap.ic_home_bell_msg, bell(home));
        Activity msgs = open(home, R.id.home_iv_msg);
        assertTrue(Host.await(() -> Host.texts(msgs).containsAll(List.of("你的车辆认证审核已通过", "粤B12345(东门步行街停车场)月保卡即将到期"))));
        ListView rows = msgs.findViewById(R.id.msg_lv);
        rows.getChildAt(1).performClick();
        // Each row starts its own screen: the card reminder opens the month card list and the
        // review notice opens the car list.
        assertTrue(started(msgs).endsWith(".MonthCardListActivity"));
        rows.getChildAt(0).performClick();
        assertTrue(started(msgs).endsWith(".MyCarActivity"));
        resume(home);
        // Lets pending work run before the bell is checked again.
        Host.idle(400);
        // Opening the messages marked them read, so the bell is back to its plain icon.
        assertEquals(R.mipmap.ic_home_bell_img, bell(home));
    }

    // helpers, some shared with AccountRulesTest

    static Activity start(Class<? extends Activity> type) throws Exception {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static void resume(Activity a) {
        // Calls onResume directly so a screen that is already showing rereads its data.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static Activity open(Activity a, int id) throws Exception {
        click(a, id);
        // Returns the activity Host.next yields after the click.
        return Host.next(a);
    }

    static boolean toast(String s) throws Exception {
        return Host.await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Unhooks this test's screens from the EventBus, which outlives the test. */
    static void closeScreens() {
        // Repeats until the application's list is empty: takes the last activity, unregisters it
        // from EventBus, then removes it.
        for (Activity a; (a = MyApplication.getInstance().getLastActivity()) != null; MyApplication.getInstance().removeActivity(a)) {
            EventBus.getDefault().unregister(a);
        }
    }

    /** The code the verify screen had sent, once it says so (an earlier code may still be the last one until then). */
    static String code(ParkBackend backend, String mob) throws Exception {
        assertTrue(toast("验证码发送成功！"));
        return backend.lastSmsCode(mob);
    }

    private static String started(Activity a) {
        // Class name of the activity the screen most recently started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static int bell(Activity home) {
        // Resource id the bell's current drawable was made from, which tells the unread and read
        // icons apart.
        return shadowOf(((ImageView) home.findViewById(R.id.home_iv_msg)).getDrawable()).getCreatedFromResId();
    }

    /** Edits on the row's screen and hands its result back as the system would. */
    private static void edit(Activity info, int row, int field, String value) throws Exception {
        click(info, row);
        // Peeked rather than taken, so Host.next can still find the editor and the request can be
        // answered later.
        Intent request = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity editor = Host.next(info);
        type(editor, field, value);
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertTrue(Host.await(editor::isFinishing));
        // Delivers the editor's result code and intent to the info screen's onActivityResult.
        shadowOf(info).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static void fill(Activity login, String mob, String pwd) {
        type(login, R.id.edit_login_mobile, mob);
        type(login, R.id.edit_login_pwd, pwd);
        click(login, R.id.btn_login);
    }

    private boolean logIn(String mob, String pwd) throws Exception {
        // Resets toasts so a toast from an earlier step cannot end the wait below.
        ShadowToast.reset();
        Activity login = start(LoginActivity.class);
        fill(login, mob, pwd);
        // Waits for either outcome: the screen finishing on success, or any toast on refusal.
        assertTrue(Host.await(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null));
        // Counts as logged in only when the saved token equals the backend's token for that
        // number.
        return login.isFinishing() && backend.tokenOf(mob).equals(LoginState.getToken(app));
    }

    private void member() throws Exception {
        register(backend, M, "pass1234");
        assertTrue(logIn(M, "pass1234"));
    }

    /** Posts as the app does (`after` may change the signed fields); the answer, once handled. */
    static <T> MyResponse<T> send(Map<String, String> params, int api, Class<T> type) throws Exception {
        // Collects the answer from the callback so the waiting thread can read it.
        final List<MyResponse<T>> out = new ArrayList<>();
        MyHttpRequest<T> request = new MyHttpRequest<>(RuntimeEnvironment.getApplication());
        request.setMap(params);
        // The address is the server base plus the API path kept in string resources.
        request.sendPostRequest(Constans.serverUrl + RuntimeEnvironment.getApplication().getString(api), type, new MyCallBack<T>() {
            @Override
            public void onSuccess(MyResponse<T> answer) {
                out.add(answer);
            }
        });
        // Fails the test if no answer reaches onSuccess.
        assertTrue(Host.await(() -> !out.isEmpty()));
        return out.get(0);
    }

    /** Registers at the stand-in (SMS code, register, cars); the app stays signed out. */
    static RegisterLoginInfo register(ParkBackend backend, String mob, String pwd, String... plates) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        send(MyParamsSet.smsVerifyCode(mob), R.string.api_send_validate, Void.class);
        RegisterLoginInfo info = send(MyParamsSet.registerLoginParams("app_register", mob, pwd, backend.lastSmsCode(mob), ""),
                R.string.api_registerLogin, RegisterLoginInfo.class).getData();
        // Saved so the car updates go out as this member.
        LoginState.saveLoginUser(app, info);
        for (String plate : plates) {
            // Builds each car's JSON by concatenation with the plate and the colour 蓝.
            send(MyParamsSet.updateCar(app, "{\"plate_no\":\"" + plate + "\",\"plate_color\":\"蓝\"}"), R.string.api_car_update, Void.class);
        }
        // Signs out again; a caller that wants a signed-in member saves the returned info itself.
        LoginState.clearLoginState(app);
        return info;
    }
}
