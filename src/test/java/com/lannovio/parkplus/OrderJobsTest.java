/*
 * Drives the order and payment paths end to end against the loopback backend and pay server:
 * listing, opening and deleting orders, a scanned bill, WeChat and wallet payment, a month-card
 * recharge, a push dialog and the result page. setUp starts both servers and resets the app's
 * statics, and tearDown stops the servers. Each test logs a member in before it opens any screen.
 * The static helpers at the end are shared with other test classes and chain together: login, then
 * scan to an order detail, then pay to the pay screen.
 */
package com.lannovio.parkplus;

import static com.lannovio.parkplus.HomeMapJobsTest.qr;
import static com.lannovio.parkplus.WalletJobsTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.lannovio.parkplus.activity.HomeActivity;
import com.lannovio.parkplus.activity.ResultActivity;
import com.lannovio.parkplus.activity.ScanActivity;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardListActivity;
import com.lannovio.parkplus.activity.pay.OrderActivity;
import com.lannovio.parkplus.activity.pay.OrderPayActivity;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.db.MsgDao;
import com.lannovio.parkplus.activity.pocket.PayPwdActivity;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.manager.MoneyManager;
import com.lannovio.parkplus.manager.PocketManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.ParkBackend;
import stubs.pay.PayServer;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderJobsTest {
    /**
     * login registers MOB and PWD, and passwordLogin types the same pair, so the two must stay in
     * step.
     */
    static final String MOB = "13800138000", PWD = "park1234", PLATE = "粤B12345", BLUE = "蓝";
    ParkBackend backend;
    PayServer payServer;

    @Before
    public void setUp() throws Exception {
        // Server addresses go into the app's statics before freshProcess runs and before any
        // activity reads them.
        backend = Host.backend();
        payServer = Host.payServer(backend);
        // Statics survive from test to test in one process, so they are reset here.
        freshProcess();
    }

    @After
    public void tearDown() {
        WalletJobsTest.stop(backend, payServer);
    }

    @Test
    public void ordersListByStateOpenAndDelete() throws Exception {
        // This member owns no cars; the three orders come from cars parked for 60, 120 and 90
        // minutes at three parks.
        Activity ctx = login(backend);
        String older = order(backend, backend.parkCar("1004", "粤B33333", BLUE, 60));
        String unpaid = order(backend, backend.parkCar("1003", "粤B11111", BLUE, 120));
        String paid = order(backend, backend.parkCar("1005", "粤B22222", BLUE, 90));
        // Completing one order moves it to history, which leaves older and unpaid as the current
        // orders.
        backend.completeOrder(paid, null, "1");
        Activity orders;
        // While the lock is held the backend cannot answer, so the history tap lands with the
        // current-list request still pending, and the history answer must still be what shows.
        synchronized (backend.lock()) {  // History is tapped before the current list is answered
            orders = Host.start(new Intent(ctx, OrderActivity.class));
            orders.findViewById(R.id.order_rb_history).performClick();
        }
        assertTrue(Host.await(() -> Host.texts(orders).contains(paid)));
        // Back on the current tab, the paid order must be gone.
        orders.findViewById(R.id.order_rb_current).performClick();
        ListView list = orders.findViewById(R.id.order_listview);
        assertTrue(Host.await(() -> Host.texts(orders).contains(unpaid) && !Host.texts(orders).contains(paid)));
        // Row 0 holds the newest current order, unpaid, as the detail's texts then confirm.
        list.getChildAt(0).findViewById(R.id.order_btn_status).performClick();
        Activity detail = Host.next(orders);
        // Parking orders carry code 7 here; the recharge test expects 6.
        assertEquals("7", detail.getIntent().getStringExtra("business_code"));
        // 120 minutes at park 1003 costs ￥8.00; the 200-minute stay in the next test costs ￥16.00.
        assertTrue(Host.await(() -> Host.texts(detail).containsAll(Arrays.asList(unpaid, "￥8.00"))));
        assertEquals(OrderPayActivity.class, pay(detail).getClass());  // within its wait time
        // Each row is bound by the adapter and kept, so each delete button holds its own order
        // even after the list changes.
        View[] rows = {list.getAdapter().getView(0, null, list), list.getAdapter().getView(1, null, list)};
        for (View row : rows) {  // both bound before either answer
            row.findViewById(R.id.order_btn_delete).performClick();
            // Each delete must be confirmed with its dialog's positive button.
            press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        }
        assertTrue(Host.await(() -> list.getVisibility() == View.GONE));
        assertEquals("当前没有未完成的订单", text(orders, R.id.tv_no_data));
        // Both orders are gone from the backend too, not just from the list.
        assertNull(backend.order(unpaid));
        assertNull(backend.order(older));
        orders.findViewById(R.id.order_rb_history).performClick();
        assertTrue(Host.await(() -> Host.texts(orders).contains(paid) && list.getVisibility() == View.VISIBLE));
        // tv_no_data holds the history tab's own empty message even while the list is visible with
        // rows.
        assertEquals("暂无订单记录", text(orders, R.id.tv_no_data));
    }

    @Test
    public void orderDetailFromScanShowsBillAndOpensPay() throws Exception {
        login(backend);
        // The 200-minute stay is billed 16.00, and the backend stores the same amount that the
        // screen shows.
        Activity detail = scan(backend, backend.parkCar("1003", "粤B33333", BLUE, 200));
        assertEquals("7", detail.getIntent().getStringExtra("business_code"));
        String no = text(detail, R.id.order_tv_order_no);
        assertEquals("16.00", backend.order(no).get("paid_amount"));
        assertTrue(Host.texts(detail).containsAll(Arrays.asList("粤B33333", "3小时20分钟", "停车费支付", "￥16.00")));
        Activity pay = pay(detail);
        // The pay screen receives the order number as out_trade_no.
        assertEquals(no, pay.getIntent().getStringExtra("out_trade_no"));
        assertTrue(Host.texts(pay).containsAll(Arrays.asList("￥16.00", "人民公园停车场")));
    }

    @Test
    public void weChatPayOfParkedCarStaysUnpaid() throws Exception {
        login(backend, "粤B44444");
        // 75 minutes at park 1005 is billed ￥20.00, which the detail checks below.
        backend.parkCar("1005", "粤B44444", BLUE, 75);
        Activity home = home();
        ListView panel = home.findViewById(R.id.home_listview_nocard);
        // The panel fills asynchronously; the first row must show its settle button.
        assertTrue(Host.await(() -> panel.getChildCount() > 0 && "结算".equals(text(panel.getChildAt(0), R.id.btn_home_pay))));
        panel.getChildAt(0).findViewById(R.id.btn_home_pay).performClick();
        // The click does not start the detail at once, so the test waits for the intent.
        assertTrue(Host.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity detail = Host.next(home);
        assertTrue(Host.await(() -> Host.texts(detail).contains("￥20.00")));
        Activity pay = pay(detail);
        // The WeChat row is selected before pay is pressed.
        pay.findViewById(R.id.pay_rela_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        String no = pay.getIntent().getStringExtra("out_trade_no");
        // freshProcess cleared lastReq, so a non-null value is this test's pay request.
        assertTrue(Host.await(() -> WXAPIFactory.lastReq != null));
        // The request carries the prepay id that the backend issued for this order.
        assertEquals(backend.order(no).get("prepay_id"), ((PayReq) WXAPIFactory.lastReq).prepayId);
        // Sending the request does not pay: in these assertions 1 means unpaid and 0 means paid.
        assertEquals("1", backend.order(no).get("trade_state"));
    }

    /** Job 4: the wallet gate of a real-named member (the pay password, 303), then the pay SDK: unpaid, then paid. */
    @Test
    public void walletPayThroughTheGate() throws Exception {
        backend.addMember(MOB, PWD);
        backend.setWallet(MOB, "张三", "110101199003074514", null);
        Activity ctx = passwordLogin();
        // A balance of 20.00 against the ￥8.00 bill (120 minutes at park 1003) leaves 12.00, which
        // is checked at the end.
        backend.setBalance(MOB, "20.00");
        Activity pay = pay(scan(backend, backend.parkCar("1003", "粤B55555", BLUE, 120)));
        String no = pay.getIntent().getStringExtra("out_trade_no");
        // The gate depends on the real-name state loaded after login, so the test waits for it.
        assertTrue(Host.await(() -> PocketManager.isRealName(ctx)));
        pay.findViewById(R.id.btn_pay).performClick();
        // The pay screen asks for a pay password with request code 303; the test runs that
        // activity itself.
        IntentForResult ask = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(303, ask.requestCode);
        Activity pwd = Host.start(ask.intent);
        assertEquals(PayPwdActivity.class, pwd.getClass());
        ((EditText) pwd.findViewById(R.id.pay_pwd_input)).setText("135790");
        pwd.findViewById(R.id.pay_pwd_btn_ok).performClick();
        assertTrue(Host.await(pwd::isFinishing));
        // Robolectric does not hand results between activities, so the result code is delivered to
        // the pay screen by hand.
        shadowOf(pay).receiveResult(ask.intent, shadowOf(pwd).getResultCode(), null);
        assertTrue(Host.await(() -> dialog().findViewById(R.id.paypassworddialogInputView) != null));
        assertEquals("¥8.00", text(dialog().getWindow().getDecorView(), R.id.paypassworddialogAmount));
        dialog().findViewById(R.id.paypassworddialog_exchange).performClick();
        assertTrue(Host.await(() -> dialog().findViewById(R.id.exchangepaymetholddialog_listview) != null));
        ListView means = dialog().findViewById(R.id.exchangepaymetholddialog_listview);
        // The switch lists two payment means; item 0 is chosen before the password is typed.
        assertEquals(2, means.getCount());
        shadowOf(means).performItemClick(0);
        WalletJobsTest.type(dialog(), "135790");
        // The pay server does not report payment yet, so the attempt fails and the order stays at
        // 1.
        assertTrue(Host.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", backend.order(no).get("trade_state"));
        // From here the pay server answers paid, so the same steps succeed.
        payServer.setPaid(true);
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(Host.await(() -> dialog().findViewById(R.id.paypassworddialogInputView) != null));
        WalletJobsTest.type(dialog(), "135790");
        assertTrue(Host.await(() -> shadowOf(pay).peekNextStartedActivity() != null));
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // Success starts ResultActivity with type 1 and finishes the pay screen.
        assertEquals(1, result.getIntExtra("type", 0));
        assertTrue(pay.isFinishing());
        // The refetched balance is 20.00 - 8.00 = 12.00.
        assertTrue(Host.await(() -> MoneyManager.getMoneyInfo(ctx) != null && "12.00".equals(MoneyManager.getMoneyInfo(ctx).getAvlBal())));
        assertEquals("0", backend.order(no).get("trade_state"));
    }

    /** Jobs 5, 6 and 3 for code 6: the cards' validity; a quarter card's recharge order, paid by WeChat. */
    @Test
    public void monthCardsWithValidityAndRecharge() throws Exception {
        // The member owns PLATE; the list shows its cards at two parks.
        login(backend, PLATE);
        Activity cards = Host.start(new Intent(app(), MonthCardListActivity.class));
        ListView list = cards.findViewById(R.id.mcard_list);
        // The dates are relative to today: one card is valid 20 more days and one expired 5 days
        // ago.
        assertTrue(Host.await(() -> Host.texts(cards).containsAll(Arrays.asList("东门步行街停车场", "国贸大厦地下停车场", PLATE,
                LocalDate.now().plusDays(20).toString(), LocalDate.now().minusDays(5).toString()))));
        // Row 1's recharge button opens the recharge screen for that card.
        list.getChildAt(1).findViewById(R.id.mcard_btn_recharge).performClick();
        Activity recharge = Host.next(cards);
        // The one-month option is disabled for this card.
        assertFalse(recharge.findViewById(R.id.mcard_btn_month1).isEnabled());
        recharge.findViewById(R.id.mcard_btn_month6).performClick();
        // Six months of this card cost ￥2600.00.
        assertTrue(Host.await(() -> "￥2600.00".equals(text(recharge, R.id.text_paid_amount))));
        recharge.findViewById(R.id.recharge_btn_pay).performClick();
        assertTrue(Host.await(() -> shadowOf(recharge).peekNextStartedActivity() != null));
        Activity detail = Host.next(recharge);
        // Code 6 marks a card recharge, unlike the 7 of parking orders.
        assertEquals("6", detail.getIntent().getStringExtra("business_code"));
        assertTrue(Host.await(() -> Host.texts(detail).contains("￥2600.00")));
        String no = text(detail, R.id.order_tv_order_no);
        assertEquals("2600.00", backend.order(no).get("paid_amount"));
        // The new end date is today plus six months, less one day.
        assertTrue(Host.texts(detail).containsAll(Arrays.asList(LocalDate.now().plusMonths(6).minusDays(1).toString(), "月保卡充值")));
        Activity pay = pay(detail);
        pay.findViewById(R.id.pay_rela_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(Host.await(() -> WXAPIFactory.lastReq != null));
        assertEquals(backend.order(no).get("prepay_id"), ((PayReq) WXAPIFactory.lastReq).prepayId);
    }

    @Test
    public void expiringCardPushShowsDialog() throws Exception {
        login(backend);
        Activity home = home();
        // bizCode 3, with a plate and a park name, should raise an expiring-card dialog and store
        // one unread message.
        push(3, "{\"plate_no\":\"粤B12345\",\"park_name\":\"东门步行街停车场\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("粤B12345(东门步行街停车场)月保卡即将到期", shadowOf(dialog).getMessage().toString());
        assertEquals(1, MsgDao.getUnreadCount(home));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog opens the month-card list.
        assertEquals(MonthCardListActivity.class, Host.next(home).getClass());
    }

    @Test
    public void resultPageAfterPaidOrder() throws Exception {
        login(backend);
        Activity detail = scan(backend, backend.parkCar("1003", "粤B66666", BLUE, 120));
        String no = text(detail, R.id.order_tv_order_no);
        // A separate order list is built, loaded and then paused, so that resuming it later shows
        // whether it refreshes after payment.
        ActivityController<OrderActivity> orders = Robolectric.buildActivity(OrderActivity.class).setup();
        assertTrue(Host.await(() -> Host.texts(orders.get()).contains(no)));
        orders.pause();
        Activity pay = pay(detail);
        // The backend already has this order completed when pay is pressed.
        backend.completeOrder(no, null, "1");
        // The current dialog is remembered so that Host.dialog waits for a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        pay.findViewById(R.id.pay_rela_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        press(Host.dialog(before), AlertDialog.BUTTON_POSITIVE);
        Activity result = Host.next(pay);
        assertEquals(ResultActivity.class, result.getClass());
        // The result page asks the driver to leave within 10 minutes.
        assertTrue(Host.texts(result).containsAll(Arrays.asList("支付成功", "请在10分钟内离开停车场。\n不然会产生额外的费用哦！")));
        result.findViewById(R.id.btn_pay_result).performClick();
        assertTrue(result.isFinishing());
        orders.resume();  // refetches both lists; the checked current tab drops the paid order
        assertTrue(Host.await(() -> !Host.texts(orders.get()).contains(no)));
        assertEquals("当前没有未完成的订单", text(orders.get(), R.id.tv_no_data));
        orders.get().findViewById(R.id.order_rb_history).performClick();
        // The paid order now appears in history as completed.
        assertTrue(Host.await(() -> Host.texts(orders.get()).containsAll(Arrays.asList(no, "已完成"))));
    }

    // helpers, OrderRulesTest's too

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's statics as a new process has them (Robolectric keeps statics). */
    static void freshProcess() throws Exception {
        // Clearing EventBus's cached default instance drops subscribers left by earlier tests'
        // activities; the next getDefault creates a new bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The saved login is cleared, and the in-memory member is replaced with an empty
        // RegisterLoginInfo as well.
        LoginState.clearLoginState(app());
        Field member = LoginState.class.getDeclaredField("loginUser");
        member.setAccessible(true);
        member.set(null, new RegisterLoginInfo());
        // OrderActivity's static instance and flags are set to Java's defaults, as a new process
        // has them.
        OrderActivity.instance = null;
        OrderActivity.isPaySuccess = OrderActivity.isNoCurrentData = OrderActivity.isNoHistoryData = false;
        // Later waits on lastReq therefore see only this test's pay request.
        WXAPIFactory.lastReq = null;
    }

    /** Logs a new member owning these cars in through LoginActivity. */
    static Activity login(ParkBackend backend, String... plates) throws Exception {
        backend.addMember(MOB, PWD);
        // Each plate is added as a blue car before the login.
        for (String plate : plates) backend.addCar(MOB, plate, BLUE);
        return passwordLogin();
    }

    /** Logs the member in with its password through LoginActivity. */
    static Activity passwordLogin() throws Exception {
        Activity login = Host.start(new Intent(app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.edit_login_mobile)).setText(MOB);
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText(PWD);
        login.findViewById(R.id.btn_login).performClick();
        // Both conditions are needed: callers start with the session saved and the login screen
        // already gone.
        assertTrue(Host.await(() -> LoginState.isLogin(login) && login.isFinishing()));
        return login;
    }

    /** Scans a parking case's exit QR code (a PNG as the camera's frame); the order detail it opens, loaded. */
    static Activity scan(ParkBackend backend, String caseNo) throws Exception {
        // The QR image holds the backend's exit code for this parking case.
        CompoundBarcodeView.framePath = qr(backend.tempCardQr(caseNo)).getPath();
        // Camera permission is granted before the scanner starts.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Activity scan = Host.start(new Intent(app(), ScanActivity.class));
        assertTrue(Host.await(() -> shadowOf(scan).peekNextStartedActivity() != null));
        Activity detail = Host.next(scan);
        // The actual-pay field is filled only once the order detail has loaded.
        assertTrue(Host.await(() -> !text(detail, R.id.order_tv_actual_pay).isEmpty()));
        return detail;
    }

    /** The number of a parking case's order, placed by scanning. */
    static String order(ParkBackend backend, String caseNo) throws Exception {
        // Scanning places the order, so its number is read from the detail.
        return text(scan(backend, caseNo), R.id.order_tv_order_no);
    }

    static Activity pay(Activity detail) throws Exception {
        // The order button starts the pay screen; Host.next builds it from the detail's last
        // started intent.
        detail.findViewById(R.id.btn_order).performClick();
        return Host.next(detail);
    }

    /** The home screen, location granted, after its delayed refresh. */
    static Activity home() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Activity home = Host.start(new Intent(app(), HomeActivity.class));
        // Half a second of clock lets the delayed refresh run.
        Host.idle(500);
        return home;
    }

    /** Delivers a custom message through the Umeng stand-in, and runs the main looper. */
    static void push(int bizCode, String detail) throws Exception {
        UMessage msg = new UMessage();
        // The payload is JSON whose bizDetail is itself a JSON string, stamped with the current
        // time.
        msg.custom = new JSONObject().put("bizCode", bizCode).put("bizDetail", detail).put("time_stamp", System.currentTimeMillis()).toString();
        // deliver must accept the message; the idle that follows runs what it posted, such as the
        // dialog.
        assertTrue(PushAgent.getInstance(app()).deliver(app(), msg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling for zero time runs the tasks already due before the next assertion.
        Host.idle(0);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        // The id must name a TextView; a missing id makes findViewById return null and getText
        // throw NullPointerException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
