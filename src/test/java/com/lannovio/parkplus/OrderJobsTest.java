package com.lannovio.parkplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.lannovio.parkplus.activity.HomeActivity;
import com.lannovio.parkplus.activity.ResultActivity;
import com.lannovio.parkplus.activity.ScanActivity;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardListActivity;
import com.lannovio.parkplus.activity.pay.OrderActivity;
import com.lannovio.parkplus.activity.pay.OrderDetailActivity;
import com.lannovio.parkplus.activity.pay.OrderPayActivity;
import com.lannovio.parkplus.activity.pocket.RealNameActivity;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.beans.OrderInfo;
import com.lannovio.parkplus.db.MsgDao;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.ParkBackend;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderJobsTest {
    static final String MOB = "13800138000", PWD = "park1234", PLATE = "粤B12345", BLUE = "蓝";
    ParkBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        freshProcess();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void ordersListByStateOpenAndDelete() throws Exception {
        Activity ctx = login(backend);
        String unpaid = order(ctx, backend, backend.parkCar("1003", "粤B11111", BLUE, 120));
        String paid = order(ctx, backend, backend.parkCar("1005", "粤B22222", BLUE, 90));
        backend.completeOrder(paid, null, "1");
        Activity orders = Host.start(new Intent(ctx, OrderActivity.class));
        ListView list = orders.findViewById(R.id.order_listview);
        assertTrue(Host.await(() -> Host.texts(orders).contains(unpaid) && !Host.texts(orders).contains(paid)));
        orders.findViewById(R.id.order_rb_history).performClick();
        assertTrue(Host.await(() -> Host.texts(orders).contains(paid) && !Host.texts(orders).contains(unpaid)));
        orders.findViewById(R.id.order_rb_current).performClick();
        assertTrue(Host.await(() -> Host.texts(orders).contains(unpaid)));
        list.getChildAt(0).findViewById(R.id.order_btn_status).performClick();
        Activity detail = Host.next(orders);
        assertEquals("7", detail.getIntent().getStringExtra("business_code"));
        assertTrue(Host.await(() -> Host.texts(detail).contains("￥8.00")));
        assertEquals(unpaid, text(detail, R.id.order_tv_order_no));
        list.getChildAt(0).findViewById(R.id.order_btn_delete).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.await(() -> list.getVisibility() == View.GONE));
        assertNull(backend.order(unpaid));
        assertEquals("当前没有未完成的订单", text(orders, R.id.tv_no_data));
    }

    @Test
    public void orderDetailFromScanShowsBillAndOpensPay() throws Exception {
        login(backend);
        Activity detail = scan(backend, backend.parkCar("1003", "粤B33333", BLUE, 200));
        assertEquals("7", detail.getIntent().getStringExtra("business_code"));
        assertTrue(Host.await(() -> Host.texts(detail).contains("￥16.00")));
        String no = text(detail, R.id.order_tv_order_no);
        assertEquals("16.00", backend.order(no).get("paid_amount"));
        assertEquals("粤B33333", text(detail, R.id.order_tv_plate_no));
        assertEquals("3小时20分钟", text(detail, R.id.order_tv_parkduring));
        assertEquals("停车费支付", text(detail, R.id.order_tv_type));
        detail.findViewById(R.id.btn_order).performClick();
        Activity pay = Host.next(detail);
        assertEquals(no, pay.getIntent().getStringExtra("out_trade_no"));
        assertEquals("￥16.00", text(pay, R.id.tv_pay_amount));
        assertEquals("人民公园停车场", text(pay, R.id.tv_park_name));
    }

    /** The parked-cars panel's bill (code 8) paid by WeChat: the PayReq goes to WeChat, the order stays unpaid. */
    @Test
    public void weChatPayOfParkedCarStaysUnpaid() throws Exception {
        login(backend, "粤B44444");
        backend.parkCar("1005", "粤B44444", BLUE, 75);
        Activity home = home();
        ListView panel = home.findViewById(R.id.home_listview_nocard);
        assertTrue(Host.await(() -> panel.getChildCount() > 0 && "结算".equals(text(panel.getChildAt(0), R.id.btn_home_pay))));
        panel.getChildAt(0).findViewById(R.id.btn_home_pay).performClick();
        assertTrue(Host.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity detail = Host.next(home);
        assertEquals("8", detail.getIntent().getStringExtra("business_code"));
        assertTrue(Host.await(() -> Host.texts(detail).contains("￥20.00")));
        detail.findViewById(R.id.btn_order).performClick();
        Activity pay = Host.next(detail);
        pay.findViewById(R.id.pay_rela_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        String no = pay.getIntent().getStringExtra("out_trade_no");
        assertTrue(Host.await(() -> WXAPIFactory.lastReq != null));
        PayReq req = (PayReq) WXAPIFactory.lastReq;
        assertEquals(backend.order(no).get("prepay_id"), req.prepayId);
        assertEquals("1900001005", req.partnerId);
        assertEquals("1", backend.order(no).get("trade_state"));
    }

    /** Before the pay server's stand-in: the wallet gate stops a member without real name. */
    @Test
    public void walletPayGoesThroughTheGate() throws Exception {
        Activity ctx = login(backend);
        Activity pay = payScreen(ctx, order(ctx, backend, backend.parkCar("1003", "粤B55555", BLUE, 120)), "7");
        pay.findViewById(R.id.pay_rela_pocket).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        android.support.v7.app.AlertDialog gate = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("为了保证您的账号安全，请在操作之前进行实名认证！", text(gate.getWindow().getDecorView(), android.R.id.message));
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        Intent next = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(RealNameActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void monthCardsListedWithValidity() throws Exception {
        login(backend, PLATE);
        Activity cards = Host.start(new Intent(app(), MonthCardListActivity.class));
        String valid = LocalDate.now().plusDays(20).toString(), expired = LocalDate.now().minusDays(5).toString();
        assertTrue(Host.await(() -> Host.texts(cards).contains(valid) && Host.texts(cards).contains(expired)));
        assertTrue(Host.texts(cards).containsAll(java.util.Arrays.asList("东门步行街停车场", "国贸大厦地下停车场", PLATE)));
    }

    /** A quarter card: the buttons its rule allows, the fee of the chosen period, the order and its detail (code 6). */
    @Test
    public void monthCardRechargePlacesOrder() throws Exception {
        login(backend, PLATE);
        Activity cards = Host.start(new Intent(app(), MonthCardListActivity.class));
        ListView list = cards.findViewById(R.id.mcard_list);
        assertTrue(Host.await(() -> list.getChildCount() == 2 && !text(list.getChildAt(1), R.id.mcard_tv_validdate).isEmpty()));
        list.getChildAt(1).findViewById(R.id.mcard_btn_recharge).performClick();
        Activity recharge = Host.next(cards);
        assertFalse(recharge.findViewById(R.id.mcard_btn_month1).isEnabled());
        recharge.findViewById(R.id.mcard_btn_month6).performClick();
        assertTrue(Host.await(() -> "￥2600.00".equals(text(recharge, R.id.text_paid_amount))));
        recharge.findViewById(R.id.recharge_btn_pay).performClick();
        assertTrue(Host.await(() -> shadowOf(recharge).peekNextStartedActivity() != null));
        Activity detail = Host.next(recharge);
        assertEquals("6", detail.getIntent().getStringExtra("business_code"));
        assertTrue(Host.await(() -> Host.texts(detail).contains("￥2600.00")));
        assertEquals("2600.00", backend.order(text(detail, R.id.order_tv_order_no)).get("paid_amount"));
        assertEquals(LocalDate.now().plusMonths(6).minusDays(1).toString(), text(detail, R.id.order_tv_parkduring));
        assertEquals("月保卡充值", text(detail, R.id.order_tv_type));
    }

    /** A card-expiry push (code 3) is stored and its dialog opens the month cards. */
    @Test
    public void expiringCardPushShowsDialog() throws Exception {
        login(backend);
        Activity home = home();
        push(home, 3, "{\"plate_no\":\"粤B12345\",\"park_name\":\"东门步行街停车场\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("粤B12345(东门步行街停车场)月保卡即将到期", shadowOf(dialog).getMessage().toString());
        assertEquals(1, MsgDao.getUnreadCount(home));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MonthCardListActivity.class, Host.next(home).getClass());
    }

    /** An order already paid (201002): its dialog, the result page, whose OK returns to the orders. */
    @Test
    public void resultPageAfterPaidOrder() throws Exception {
        Activity ctx = login(backend);
        String no = order(ctx, backend, backend.parkCar("1003", "粤B66666", BLUE, 120));
        ActivityController<OrderActivity> orders = Robolectric.buildActivity(OrderActivity.class).setup().pause();
        Activity pay = payScreen(ctx, no, "7");
        backend.completeOrder(no, null, "1");
        pay.findViewById(R.id.pay_rela_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Activity result = Host.next(pay);
        assertEquals(ResultActivity.class, result.getClass());
        assertEquals("支付成功", text(result, R.id.tv_pay_result_title));
        assertEquals("请在10分钟内离开停车场。\n不然会产生额外的费用哦！", text(result, R.id.tv_pay_result_content));
        result.findViewById(R.id.btn_pay_result).performClick();
        assertTrue(result.isFinishing());
        orders.resume();
        assertTrue(Host.await(() -> Host.texts(orders.get()).contains(no)));
    }

    /* ---------------- helpers, OrderRulesTest's too ---------------- */

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's statics as a new process has them (Robolectric keeps them from test to test). */
    static void freshProcess() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        LoginState.clearLoginState(app());
        OrderActivity.instance = null;
        OrderActivity.isPaySuccess = OrderActivity.isNoCurrentData = OrderActivity.isNoHistoryData = false;
        WXAPIFactory.lastReq = null;
    }

    /** Logs a new member owning these cars in through LoginActivity. */
    static Activity login(ParkBackend backend, String... plates) throws Exception {
        backend.addMember(MOB, PWD);
        for (String plate : plates) backend.addCar(MOB, plate, BLUE);
        Activity login = Host.start(new Intent(app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.edit_login_mobile)).setText(MOB);
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText(PWD);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.await(() -> LoginState.isLogin(login) && login.isFinishing()));
        return login;
    }

    /** Sends one of the app's requests and waits for its data. */
    static <T> T ask(Context ctx, String url, Map<String, String> params, Class<T> type) throws Exception {
        AtomicReference<T> answer = new AtomicReference<>();
        MyHttpRequest<T> request = new MyHttpRequest<>(ctx);
        request.setMap(params);
        request.sendPostRequest(url, type, new MyCallBack<T>() {
            @Override
            public void onSuccess(T data, String msg) {
                answer.set(data);
            }
        });
        assertTrue(Host.await(() -> answer.get() != null));
        return answer.get();
    }

    /** The parking order of a case as the scan asks for it; its number. */
    static String order(Context ctx, ParkBackend backend, String caseNo) throws Exception {
        String[] q = backend.tempCardQr(caseNo).replaceAll(".*\\?|[pvk]=", "").split("&");
        return ask(ctx, Constans.temp_card_serverUrl, MyParamsSet.TempCardPayParmas(ctx, q[0], q[1], q[2]),
                OrderInfo.class).getOut_trade_no();
    }

    /** Scans the exit QR code of a parking case (the camera's frame is a PNG of it); the screen that opens. */
    static Activity scan(ParkBackend backend, String caseNo) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(backend.tempCardQr(caseNo), BarcodeFormat.QR_CODE, 360, 360,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(360, 360, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 360 * 360; i++) img.setRGB(i % 360, i / 360, m.get(i % 360, i / 360) ? 0 : 0xFFFFFF);
        File frame = File.createTempFile("frame", ".png");
        frame.deleteOnExit();
        ImageIO.write(img, "png", frame);
        CompoundBarcodeView.framePath = frame.getPath();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity scan = Host.start(new Intent(app(), ScanActivity.class));
        assertTrue(Host.await(() -> shadowOf(scan).peekNextStartedActivity() != null));
        return Host.next(scan);
    }

    /** The pay screen of a fresh order, opened from its detail. */
    static Activity payScreen(Context ctx, String no, String code) throws Exception {
        Activity detail = Host.start(new Intent(ctx, OrderDetailActivity.class).putExtra("out_trade_no", no)
                .putExtra("business_code", code).putExtra("pay_wait_time", "300")
                .putExtra("order_create_time", System.currentTimeMillis()));
        assertTrue(Host.await(() -> !text(detail, R.id.order_tv_actual_pay).isEmpty()));
        detail.findViewById(R.id.btn_order).performClick();
        return Host.next(detail);
    }

    /** The home screen, location granted as it asks, after its delayed refresh. */
    static Activity home() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Activity home = Host.start(new Intent(app(), HomeActivity.class));
        Host.idle(500);
        return home;
    }

    /** Hands a custom message to the handler the app registered with the Umeng stand-in. */
    static void push(Context ctx, int bizCode, String detail) {
        UMessage msg = new UMessage();
        msg.custom = "{\"bizCode\":" + bizCode + ",\"bizDetail\":" + org.json.JSONObject.quote(detail) + "}";
        assertTrue(PushAgent.getInstance(ctx).deliver(ctx, msg));
    }

    /** Clicks a dialog's button and runs the click's message. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Host.idle(0);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
