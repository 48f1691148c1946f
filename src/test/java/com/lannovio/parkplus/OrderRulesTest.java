package com.lannovio.parkplus;

import static com.lannovio.parkplus.OrderJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lannovio.parkplus.activity.ResultActivity;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardListActivity;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardRechargeActivity;
import com.lannovio.parkplus.activity.pay.OrderActivity;
import com.lannovio.parkplus.activity.pay.OrderDetailActivity;
import com.lannovio.parkplus.activity.pay.OrderPayActivity;
import com.lannovio.parkplus.activity.pay.RecordsDetailActivity;
import com.lannovio.parkplus.activity.pocket.PayPwdActivity;
import com.lannovio.parkplus.beans.OrderInfo;
import com.lannovio.parkplus.db.MsgDao;
import com.lannovio.parkplus.manager.PocketManager;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.ParkBackend;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderRulesTest {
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

    /** Trade state 1 is the current tab, 0 the history; a tab with none (520004) shows the empty layout. */
    @Test
    public void tabWithoutOrdersShowsEmptyLayout() throws Exception {
        Activity ctx = login(backend);
        String paid = order(ctx, backend, backend.parkCar("1005", "粤B22222", BLUE, 90));
        backend.completeOrder(paid, null, "1");
        Activity orders = Host.start(new Intent(ctx, OrderActivity.class));
        View list = orders.findViewById(R.id.order_listview);
        assertTrue(Host.await(() -> list.getVisibility() == View.GONE));
        assertEquals("当前没有未完成的订单", text(orders, R.id.tv_no_data));
        orders.findViewById(R.id.order_rb_history).performClick();
        assertTrue(Host.await(() -> Host.texts(orders).contains(paid)));
        assertEquals("暂无订单记录", text(orders, R.id.tv_no_data));
    }

    /** Codes 7 and 8 past their wait time get the timeout dialog, on the detail and on the pay screen; 6 has none. */
    @Test
    public void waitTimeDecidesWhetherBillCanBePaid() throws Exception {
        long old = System.currentTimeMillis() - 301000;
        Activity detail = Host.start(new Intent(app(), OrderDetailActivity.class).putExtra("out_trade_no", "1")
                .putExtra("business_code", "7").putExtra("pay_wait_time", "300").putExtra("order_create_time", old));
        detail.findViewById(R.id.btn_order).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认订单超时，请重新获取订单", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());

        Activity month = Host.start(new Intent(app(), OrderDetailActivity.class).putExtra("out_trade_no", "2")
                .putExtra("business_code", "6"));
        month.findViewById(R.id.btn_order).performClick();
        assertEquals(OrderPayActivity.class, Host.next(month).getClass());

        Activity pay = Host.start(new Intent(app(), OrderPayActivity.class).putExtra("out_trade_no", "3")
                .putExtra("business_code", "8").putExtra("pay_wait_time", 300L).putExtra("order_create_time", old));
        pay.findViewById(R.id.pay_rela_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("支付超时，请重新获取订单", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertNull(WXAPIFactory.lastReq);
    }

    /** A month-card order (6) asks parkplus.monthcard.payment; the request carries that order's prepay id. */
    @Test
    public void weChatPayOfMonthCardOrder() throws Exception {
        Activity ctx = login(backend, PLATE);
        String no = ask(ctx, Constans.serverUrl + ctx.getString(R.string.api_monthcard_order), MyParamsSet.monthOrder(ctx, "1001", "", PLATE,
                BLUE, "", "2", "01"), OrderInfo[].class)[0].getOut_trade_no();
        Activity pay = payScreen(ctx, no, "6");
        pay.findViewById(R.id.pay_rela_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(Host.await(() -> WXAPIFactory.lastReq != null));
        assertEquals(backend.order(no).get("prepay_id"), ((PayReq) WXAPIFactory.lastReq).prepayId);
        assertEquals("1", backend.order(no).get("trade_state"));
    }

    /** Past real name the gate asks for the pay password (PayPwdActivity, for result 303). */
    @Test
    public void walletGateAsksForPasswordAfterRealName() throws Exception {
        Activity ctx = login(backend);
        backend.setWallet(MOB, "张三", "110101199003074514", null);
        PocketManager.getPocketInfo(ctx, null, true);
        assertTrue(Host.await(() -> PocketManager.isRealName(ctx)));
        Activity pay = payScreen(ctx, order(ctx, backend, backend.parkCar("1003", "粤B55555", BLUE, 120)), "7");
        pay.findViewById(R.id.btn_pay).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(PayPwdActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(303, next.requestCode);
    }

    /** The period buttons each unit and rule enables, and the quantity a button sends (the fee shows it). */
    @Test
    public void monthCardPeriodRules() throws Exception {
        Activity ctx = login(backend, PLATE);
        String[][] cases = {{"00", "90", "001111111111", "3", "￥900.00"}, {"01", "3", "001111111111", "4", "￥1200.00"},
                {"02", "2", "000001001001", "9", "￥2550.00"}, {"03", "1", "000000000001", "12", "￥3200.00"}};
        for (String[] c : cases) {
            Activity r = Host.start(new Intent(ctx, MonthCardRechargeActivity.class).putExtra("park_id", "1001").putExtra("park_name", "")
                    .putExtra("plate_no", PLATE).putExtra("plate_color", BLUE).putExtra("valid_date", "null")
                    .putExtra("paid_unit", c[0]).putExtra("paid_rule", c[1]));
            StringBuilder enabled = new StringBuilder();
            for (int i = 1; i <= 12; i++) enabled.append(button(r, i).isEnabled() ? '1' : '0');
            assertEquals(c[0], c[2], enabled.toString());
            assertEquals("未充值，无法获取有效期", text(r, R.id.mcard_tv_validdate));
            r.findViewById(R.id.recharge_btn_pay).performClick();
            assertEquals("请选择充值时间", ShadowToast.getTextOfLatestToast());
            button(r, Integer.parseInt(c[3])).performClick();
            assertTrue(c[0], Host.await(() -> c[4].equals(text(r, R.id.text_paid_amount))));
        }
    }

    /** A member without month cards (930004) gets its message. */
    @Test
    public void noMonthCardsGetsMessage() throws Exception {
        login(backend);
        Activity cards = Host.start(new Intent(app(), MonthCardListActivity.class));
        assertTrue(Host.await(() -> "您暂时还没有月卡信息".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Push codes 1 and 2 reload the parked cars, 4 lights the bell and is listed, 5 opens the withdraw record; in the background 3 notifies. */
    @Test
    public void eachPushCodeTakesItsBranch() throws Exception {
        login(backend, "粤B77777");
        Activity home = home();
        View panel = home.findViewById(R.id.home_lyt_nocard);
        String caseNo = backend.parkCar("1003", "粤B77777", BLUE, 60);
        push(home, 1, "{\"park_name\":\"人民公园停车场\",\"plate_no\":\"粤B77777\"}");
        assertTrue(Host.await(() -> panel.getVisibility() == View.VISIBLE));
        assertEquals("1辆车  正在停车", text(home, R.id.home_tv_nocard_count));
        backend.leavePark(caseNo);
        push(home, 2, "");
        assertTrue(Host.await(() -> panel.getVisibility() == View.GONE));

        push(home, 5, "{\"message\":\"提现成功\",\"out_trade_no\":\"W1\",\"time_end\":\"1700000000\",\"total_fee\":\"50.00\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提现成功", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent record = shadowOf(home).getNextStartedActivity();
        assertEquals(RecordsDetailActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("W1 1700000000 50.00 10", record.getStringExtra("out_trade_no") + " " + record.getStringExtra("time_create")
                + " " + record.getStringExtra("total_fee") + " " + record.getStringExtra("business_code"));

        push(home, 4, "{\"id\":\"1\",\"plate_no\":\"粤B77777\",\"code\":0}");
        ImageView bell = home.findViewById(R.id.home_iv_msg);
        assertEquals(R.mipmap.ic_home_bell_msg, shadowOf(bell.getDrawable()).getCreatedFromResId());
        bell.performClick();
        Activity msgs = Host.next(home);
        assertTrue(Host.texts(msgs).contains("你的车辆认证审核已通过"));
        assertEquals(0, MsgDao.getUnreadCount(msgs));

        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        push(home, 3, "{\"plate_no\":\"粤B77777\",\"park_name\":\"人民公园停车场\"}");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(3, shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getIntExtra("pushCode", 0));
        assertEquals(1, MsgDao.getUnreadCount(msgs));
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The result page: code 8 warns to leave, 6 shows no content; OK without an orders screen only returns RESULT_OK. */
    @Test
    public void resultPageByCode() throws Exception {
        Activity parked = Host.start(new Intent(app(), ResultActivity.class).putExtra("type", 1).putExtra("business_code", "8"));
        assertEquals("请在10分钟内离开停车场。\n不然会产生额外的费用哦！", text(parked, R.id.tv_pay_result_content));
        Activity card = Host.start(new Intent(app(), ResultActivity.class).putExtra("type", 1).putExtra("business_code", "6"));
        assertEquals(View.GONE, card.findViewById(R.id.tv_pay_result_content).getVisibility());
        card.findViewById(R.id.btn_pay_result).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertTrue(card.isFinishing());
        assertFalse(OrderActivity.isPaySuccess);
    }

    static View button(Activity a, int months) {
        return a.findViewById(a.getResources().getIdentifier("mcard_btn_month" + months, "id", a.getPackageName()));
    }
}
