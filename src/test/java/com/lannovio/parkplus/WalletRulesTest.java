/*
 * Drives the wallet screens under Robolectric against a stub park backend and a stub pay server,
 * checking amount formatting, the recharge gate, identity checks, a failed relogin and the gate
 * dialog's branches. Each test builds both servers anew in setUp and stops them in tearDown, so no
 * card, wallet or token carries from one test to the next. The helpers and the shared app field
 * come from the static import of WalletJobsTest; app is reassigned here before every test.
 */
package com.lannovio.parkplus;

import static com.lannovio.parkplus.WalletJobsTest.*;
import static com.lannovio.parkplus.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.brasadex.pay.ForgetTradePassWordActivity;
import com.brasadex.util.DoubleUtil;
import com.lannovio.parkplus.activity.pocket.PocketActivity;
import com.lannovio.parkplus.activity.pocket.RealNameActivity;
import com.lannovio.parkplus.utils.Constans;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.ParkBackend;
import stubs.pay.PayServer;

@RunWith(AppRunner.class)
public class WalletRulesTest {
    ParkBackend backend;
    PayServer pay;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Host.backend();
        // The pay server is built on this backend, and tearDown stops the two together.
        pay = Host.payServer(backend);
    }

    @After
    public void tearDown() {
        stop(backend, pay);
    }

    @Test
    public void amountFormats() {
        // Two decimals are always shown: 3.5 becomes 3.50, and 1234567.891 ends at .89 with no
        // thousands grouping.
        assertEquals("3.50", DoubleUtil.format2Double("3.5"));
        assertEquals("1234567.89", DoubleUtil.format2Double("1234567.891"));
        // Text that is not a plain number, such as the comma form 1,5, gives 0.00 rather than an
        // error.
        assertEquals("0.00", DoubleUtil.format2Double("1,5"));
        assertEquals("0.50", DoubleUtil.formatTosepara("0.5"));
        // formatTosepara groups thousands with commas, so 1234.5 becomes 1,234.50, and empty input
        // also falls back to 0.00.
        assertEquals("1,234.50", DoubleUtil.formatTosepara("1234.5"));
        assertEquals("0.00", DoubleUtil.formatTosepara(""));
    }

    @Test
    public void rechargeWantsACardAndAnAmount() throws Exception {
        login(backend, MOB, true, "135790", "0.00");
        Activity pocket = open(PocketActivity.class);
        click(pocket, R.id.pocket_btn_charge);
        Activity recharge = awaitNext(pocket);
        // The recharge screen opens first and then refuses to go on until a card is bound.
        check(() -> shows("该操作前必须先添加银行卡！"));
        click(recharge, R.id.nextBtn);
        tap("去添加");
        // Choosing to add a card starts the card flow for a result, with step 1 in the intent.
        IntentForResult add = forResult(recharge);
        assertEquals(1, add.intent.getIntExtra("step", 0));
        // The card is bound on the pay server before the result is delivered, so that afterwards
        // the screen can show the card, its tail in brackets.
        pay.bindCard(MOB, CARD, PHONE);
        shadowOf(recharge).receiveResult(add.intent, 13, null);
        check(() -> "(4567)".equals(text(recharge, R.id.recharge_cardNo4)));
        click(recharge, R.id.nextBtn);
        // The amount checks come in order: an empty field is refused first, then a zero amount.
        assertTrue(shows("请输入充值金额"));
        type(recharge, R.id.recharge_amt, "0.00");
        click(recharge, R.id.nextBtn);
        assertTrue(shows("充值金额必须大于0元"));
        // A third decimal is cut, not rounded: 12.345 shows as 12.34, where rounding would give
        // 12.35.
        type(recharge, R.id.recharge_amt, "12.345");
        assertEquals("12.34", text(recharge, R.id.recharge_amt));
    }

    @Test
    public void idCheck() throws Exception {
        login(backend, MOB, false, "135790", "0.00");
        // The wallet is registered on the backend for this number before the real-name form is
        // sent, so the submit meets a wallet that already exists.
        backend.setWallet(MOB, NAME, ID, "135790");
        Activity real = open(RealNameActivity.class);
        type(real, R.id.real_et_name, NAME);
        type(real, R.id.real_et_code, ID);
        click(real, R.id.real_btn_next);
        check(() -> "手机号已经存在！".equals(ShadowToast.getTextOfLatestToast()));
        // The error keeps the form open for another try.
        assertFalse(real.isFinishing());

        pay.bindCard(MOB, CARD, PHONE);
        Activity forget = open(ForgetTradePassWordActivity.class);
        ListView cards = forget.findViewById(R.id.forgetTradePasswordListView);
        // The single bound card must be listed before it can be picked.
        check(() -> cards.getCount() == 1);
        shadowOf(cards).performItemClick(0);
        click(forget, R.id.forgetTradePasswordButton);
        type(forget, R.id.forgetTradePasswordEditTextCardHolder, NAME);
        // This ID number is rejected, and the null code below shows that no SMS code went to the
        // card's phone.
        type(forget, R.id.forgetTradePasswordEditTextCardHolderId, "110101199003074513");
        click(forget, R.id.forgetTradePasswordButton);
        assertTrue(shows("输入的身份证号不正确，请重新输入"));
        assertNull(pay.lastSmsCode(PHONE));
    }

    @Test
    public void reloginWithNoServerFailsTheRequest() throws Exception {
        login(backend, MOB, true, "135790", "0.00");
        Activity pocket = open(PocketActivity.class);
        // With the token expired, the charge tap has to log in again before it can fetch the
        // order.
        backend.expireToken(MOB);
        click(pocket, R.id.pocket_btn_charge);
        // Port 1 on the loopback has no server, so that login cannot connect.
        String url = Constans.serverUrl;
        Constans.serverUrl = "http://127.0.0.1:1/";  // read by the relogin that the expired token starts
        // finally restores the static URL even when check fails, so later tests do not inherit the
        // dead address.
        try {
            check(() -> "获取订单失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Constans.serverUrl = url;
        }
        // After the failure the charge button is enabled again, so the user can retry.
        assertTrue(pocket.findViewById(R.id.pocket_btn_charge).isEnabled());
    }

    @Test
    public void gateBranches() throws Exception {
        login(backend, MOB, false, null, "0.00");
        Activity pocket = open(PocketActivity.class);
        click(pocket, R.id.pocket_btn_charge);
        // Cancelling the dialog must start no screen.
        tap("取消");
        assertNull(shadowOf(pocket).getNextStartedActivity());
        click(pocket, R.id.pocket_btn_charge);
        tap("去认证");
        // Real-name verification is started for a result, and a cancelled result must lead to no
        // further screen.
        IntentForResult ask = forResult(pocket);
        started(pocket, RealNameActivity.class);
        shadowOf(pocket).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(pocket).getNextStartedActivity());
    }
}
