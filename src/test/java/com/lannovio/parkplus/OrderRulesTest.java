/*
 * Checks order and month-card rules under Robolectric against a stub park backend: expired orders
 * on the detail and pay screens, which month-card period buttons a paid unit and rule enable and
 * what fee a pick shows, the empty month-card list message, and how push codes change the home
 * screen. Each test takes a new backend from Host and calls freshProcess() in setUp, and stops the
 * backend in tearDown. Helpers such as login, app, press, push, text, home, PLATE and BLUE are
 * imported statically from OrderJobsTest.
 */
package com.lannovio.parkplus;

import static com.lannovio.parkplus.OrderJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lannovio.parkplus.activity.CardCoupons.MonthCardListActivity;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardRechargeActivity;
import com.lannovio.parkplus.activity.pay.OrderDetailActivity;
import com.lannovio.parkplus.activity.pay.OrderPayActivity;
import com.lannovio.parkplus.activity.pay.RecordsDetailActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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
    /**
     * Backend for the current test only. It is replaced in every setUp and stopped in tearDown, so
     * no test sees another's parked cars or members.
     */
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

    /** Codes 7 and 8 past their wait time get the timeout dialog, on the detail and on the pay screen. */
    @Test
    public void waitTimeDecidesWhetherBillCanBePaid() throws Exception {
        // 301000 ms is 301 s, one second past the 300 s wait time given below, so both screens
        // must treat the order as expired.
        long old = System.currentTimeMillis() - 301000;
        // The detail screen gets pay_wait_time as the String "300" and the pay screen below gets
        // the long 300L, so the same 300-second limit arrives in two extra types.
        Activity detail = Host.start(new Intent(app(), OrderDetailActivity.class).putExtra("out_trade_no", "1")
                .putExtra("business_code", "7").putExtra("pay_wait_time", "300").putExtra("order_create_time", old));
        detail.findViewById(R.id.btn_order).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认订单超时，请重新获取订单", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Confirming the timeout dialog is expected to close the detail screen rather than go on
        // to payment.
        assertTrue(detail.isFinishing());

        Activity pay = Host.start(new Intent(app(), OrderPayActivity.class).putExtra("out_trade_no", "3")
                .putExtra("business_code", "8").putExtra("pay_wait_time", 300L).putExtra("order_create_time", old));
        // A payment method is chosen before btn_pay is pressed, and the timeout dialog must still
        // appear.
        pay.findViewById(R.id.pay_rela_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付超时，请重新获取订单", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // After the dialog is confirmed, the pay screen hands RESULT_OK back to its caller.
        // WXAPIFactory.lastReq staying null shows that no payment request was recorded for the
        // expired order.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertNull(WXAPIFactory.lastReq);
    }

    /** The period buttons each unit and rule enables, and the quantity a button sends (the fee shows it). */
    @Test
    public void monthCardPeriodRules() throws Exception {
        Activity ctx = login(backend, PLATE);
        // Columns are paid_unit, paid_rule, the expected enabled mask for buttons 1 to 12, the
        // button to press, and the fee it must show. For example, unit "02" with rule "2" enables
        // only buttons 6, 9 and 12 (000001001001), and pressing 9 shows ￥2550.00.
        String[][] cases = {{"00", "90", "001111111111", "3", "￥900.00"}, {"01", "3", "001111111111", "4", "￥1200.00"},
                {"02", "2", "000001001001", "9", "￥2550.00"}, {"03", "1", "000000000001", "12", "￥3200.00"}};
        for (String[] c : cases) {
            // valid_date is the literal string "null", and the validity label is then expected to
            // show the not-recharged message asserted below.
            Activity r = Host.start(new Intent(ctx, MonthCardRechargeActivity.class).putExtra("park_id", "1001").putExtra("park_name", "")
                    .putExtra("plate_no", PLATE).putExtra("plate_color", BLUE).putExtra("valid_date", "null")
                    .putExtra("paid_unit", c[0]).putExtra("paid_rule", c[1]));
            StringBuilder enabled = new StringBuilder();
            // Characters are appended for months 1 to 12 in order, '1' meaning enabled, so
            // character i-1 of the mask belongs to the button for month i.
            for (int i = 1; i <= 12; i++) enabled.append(button(r, i).isEnabled() ? '1' : '0');
            // The paid unit is the assertion message, so a failing row names its case.
            assertEquals(c[0], c[2], enabled.toString());
            assertEquals("未充值，无法获取有效期", text(r, R.id.mcard_tv_validdate));
            // Paying before any period is picked must give the choose-a-time toast and nothing
            // else.
            r.findViewById(R.id.recharge_btn_pay).performClick();
            assertEquals("请选择充值时间", ShadowToast.getTextOfLatestToast());
            button(r, Integer.parseInt(c[3])).performClick();
            // The fee is polled with Host.await rather than read at once. c[0] again names the
            // failing case.
            assertTrue(c[0], Host.await(() -> c[4].equals(text(r, R.id.text_paid_amount))));
        }
    }

    @Test
    public void noMonthCardsGetsMessage() throws Exception {
        // The member logs in without a plate argument, and the month-card list is then expected to
        // toast that there are no cards.
        login(backend);
        Activity cards = Host.start(new Intent(app(), MonthCardListActivity.class));
        assertTrue(Host.await(() -> "您暂时还没有月卡信息".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** 1 and 2 reload the parked cars, 5 opens the withdraw record. */
    @Test
    public void eachPushCodeTakesItsBranch() throws Exception {
        // The same plate is used for login, for parkCar and in the push payload.
        login(backend, "粤B77777");
        Activity home = home();
        // Only the visibility of home_lyt_nocard is watched: VISIBLE while a car is parked, GONE
        // once none is.
        View panel = home.findViewById(R.id.home_lyt_nocard);
        // parkCar puts the car in park 1003 and returns its case number, which leavePark needs to
        // end the stay before the code-2 push.
        String caseNo = backend.parkCar("1003", "粤B77777", BLUE, 60);
        push(1, "{\"park_name\":\"人民公园停车场\",\"plate_no\":\"粤B77777\"}");
        // Code 1 must make the home screen reload parked cars, showing the panel and a count of
        // one.
        assertTrue(Host.await(() -> panel.getVisibility() == View.VISIBLE));
        assertEquals("1辆车  正在停车", text(home, R.id.home_tv_nocard_count));
        backend.leavePark(caseNo);
        // Code 2 carries an empty payload. The car has already left, so the reload finds none and
        // the panel must go.
        push(2, "");
        assertTrue(Host.await(() -> panel.getVisibility() == View.GONE));

        // Code 5 must show the payload's message in a dialog, and confirming it must start
        // RecordsDetailActivity.
        push(5, "{\"message\":\"提现成功\",\"out_trade_no\":\"W1\",\"time_end\":\"1700000000\",\"total_fee\":\"50.00\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提现成功", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent record = shadowOf(home).getNextStartedActivity();
        assertEquals(RecordsDetailActivity.class.getName(), record.getComponent().getClassName());
        // The record intent must carry business_code 10 with the push's out_trade_no, its time_end
        // as time_create and its total_fee. The four extras are compared as one list string.
        assertEquals("[10, W1, 1700000000, 50.00]", java.util.Arrays.asList(record.getStringExtra("business_code"),
                record.getStringExtra("out_trade_no"), record.getStringExtra("time_create"), record.getStringExtra("total_fee")).toString());
    }

    /**
     * Resolves the id by the name mcard_btn_month<months> so the loop can address buttons 1 to 12
     * by number. For a name with no id, getIdentifier gives 0 and findViewById then returns null.
     */
    static View button(Activity a, int months) {
        return a.findViewById(a.getResources().getIdentifier("mcard_btn_month" + months, "id", a.getPackageName()));
    }
}
