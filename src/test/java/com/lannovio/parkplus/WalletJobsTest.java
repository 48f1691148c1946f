package com.lannovio.parkplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasadex.pay.AddBankCardActivity;
import com.brasadex.pay.BankCardManagerActivity;
import com.brasadex.pay.ForgetTradePassWordActivity;
import com.brasadex.pay.TradeResultActivity;
import com.lannovio.parkplus.activity.pay.RecordsDetailActivity;
import com.lannovio.parkplus.activity.pocket.MyPocketActivity;
import com.lannovio.parkplus.activity.pocket.PayPwdActivity;
import com.lannovio.parkplus.activity.pocket.PayPwdChangeActivity;
import com.lannovio.parkplus.activity.pocket.PaySecurityActivity;
import com.lannovio.parkplus.activity.pocket.PocketActivity;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.activity.users.UserCenterActivity;
import com.lannovio.parkplus.beans.RechargeWithdrawOrder;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.manager.PocketManager;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import framework.znet.HttpConfig;
import stubs.backend.ParkBackend;
import stubs.pay.PayServer;

@RunWith(AppRunner.class)
public class WalletJobsTest {
    static final String MOB = "13900001111", PHONE = "13900002222", NAME = "张三", ID = "110101199003074514";
    static final String CARD = "6222020200001234567";
    static Context app;
    ParkBackend backend;
    PayServer pay;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Host.backend();
        pay = Host.payServer(backend);
    }

    @After
    public void tearDown() {
        stop(backend, pay);
    }

    @Test
    public void myPocketShowsBalanceRecordsAndEntries() throws Exception {
        login(backend, MOB, true, "135790", "0.00");
        String[] no = new String[1];
        MyHttpRequest<RechargeWithdrawOrder> r = new MyHttpRequest<>(app);
        r.setMap(MyParamsSet.rechargeOrder(app));
        r.sendPostRequest(Constans.serverUrl + app.getString(R.string.api_recharge_order), RechargeWithdrawOrder.class,
                new MyCallBack<RechargeWithdrawOrder>() {
                    @Override
                    public void onSuccess(RechargeWithdrawOrder o, String msg) {
                        no[0] = o.getOut_trade_no();
                    }
                });
        check(() -> no[0] != null);
        backend.completeOrder(no[0], "20.00", "pocket");
        Activity pocket = Host.start(new Intent(app, MyPocketActivity.class));
        check(() -> text(pocket, R.id.my_pocket_tv_amount).equals("￥20.00"));
        ListView records = pocket.findViewById(R.id.my_pocket_lv_records);
        check(() -> records.getCount() == 1);
        shadowOf(records).performItemClick(0);
        Intent detail = shadowOf(pocket).getNextStartedActivity();
        assertEquals(RecordsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("business_code"));
        assertEquals(no[0], detail.getStringExtra("out_trade_no"));
        click(pocket, R.id.my_pocket_lyt_money);
        assertEquals(PocketActivity.class.getName(), started(pocket));
        click(pocket, R.id.my_pocket_rela_bankcards);
        Intent bank = shadowOf(pocket).getNextStartedActivity();
        assertEquals(BankCardManagerActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals(MOB, bank.getStringExtra("usrMp"));
        click(pocket, R.id.my_pocket_rela_security);
        assertEquals(PaySecurityActivity.class.getName(), started(pocket));
    }

    @Test
    public void realNameLetsTheGateGoOn() throws Exception {
        login(backend, MOB, false, null, "0.00");
        Activity pocket = Host.start(new Intent(app, PocketActivity.class));
        click(pocket, R.id.pocket_btn_charge);
        tap("去认证");
        IntentForResult ask = shadowOf(pocket).getNextStartedActivityForResult();
        assertEquals(301, ask.requestCode);
        Activity real = Host.start(ask.intent);
        type(real, R.id.real_et_name, NAME);
        type(real, R.id.real_et_code, ID);
        click(real, R.id.real_btn_next);
        check(real::isFinishing);
        assertEquals(2, shadowOf(real).getNextStartedActivity().getIntExtra("type", 0));
        assertTrue(PocketManager.isRealName(app));
        shadowOf(pocket).receiveResult(ask.intent, shadowOf(real).getResultCode(), null);
        IntentForResult next = shadowOf(pocket).getNextStartedActivityForResult();
        assertEquals(PayPwdActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(301, next.requestCode);
    }

    @Test
    public void payPasswordIsSetThroughTheGateThenChanged() throws Exception {
        login(backend, MOB, true, null, "50.00");
        Activity pocket = Host.start(new Intent(app, PocketActivity.class));
        click(pocket, R.id.pocket_btn_withdraw);
        IntentForResult ask = shadowOf(pocket).getNextStartedActivityForResult();
        Activity set = Host.start(ask.intent);
        type(set, R.id.pay_pwd_input, "135790");
        click(set, R.id.pay_pwd_btn_ok);
        check(set::isFinishing);
        assertEquals("135790", backend.payPasswordOf(MOB));
        shadowOf(pocket).receiveResult(ask.intent, shadowOf(set).getResultCode(), null);
        check(() -> "com.brasadex.pay.DrawCashActivity".equals(started(pocket)));

        Activity change = Host.start(new Intent(app, PayPwdChangeActivity.class));
        type(change, R.id.pay_pwd_change_et_old, "111111");
        type(change, R.id.pay_pwd_change_et_new, "246802");
        click(change, R.id.pay_pwd_change_btn_ok);
        check(() -> "原支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.pay_pwd_change_et_old, "135790");
        click(change, R.id.pay_pwd_change_btn_ok);
        check(change::isFinishing);
        assertEquals(3, shadowOf(change).getNextStartedActivity().getIntExtra("type", 0));
        assertTrue(payServerTakes("246802"));
    }

    @Test
    public void paySecurityShowsStateAndRows() throws Exception {
        login(backend, MOB, true, "135790", "0.00");
        Activity pocket = Host.start(new Intent(app, MyPocketActivity.class));
        click(pocket, R.id.my_pocket_rela_security);
        Activity security = Host.next(pocket);
        assertEquals(NAME + " 110************514", text(security, R.id.security_tv_realname));
        assertEquals("已设置", text(security, R.id.security_tv_setpwd));
        assertFalse(security.findViewById(R.id.security_rela_realname).isEnabled());
        click(security, R.id.security_rela_modifypwd);
        assertEquals(PayPwdChangeActivity.class.getName(), started(security));
        click(security, R.id.security_rela_forgetpwd);
        assertEquals(ForgetTradePassWordActivity.class.getName(), started(security));
        assertEquals(MOB, HttpConfig.UsrMp);
    }

    @Test
    public void rechargeShowsTheUnpaidOutcome() throws Exception {
        login(backend, MOB, true, "135790", "0.00");
        pay.bindCard(MOB, CARD, PHONE);
        Activity pocket = Host.start(new Intent(app, PocketActivity.class));
        click(pocket, R.id.pocket_btn_charge);
        Activity recharge = awaitNext(pocket);
        check(() -> "(4567)".equals(text(recharge, R.id.recharge_cardNo4)));
        assertEquals("工商银行", text(recharge, R.id.recharge_bankName));
        click(recharge, R.id.bankLayoy);
        check(() -> dialog().findViewById(R.id.exchangepaymetholddialog_listview) != null);
        ListView cards = dialog().findViewById(R.id.exchangepaymetholddialog_listview);
        assertEquals(2, cards.getCount());
        shadowOf(cards).performItemClick(0);
        type(recharge, R.id.recharge_amt, "100.5");
        click(recharge, R.id.nextBtn);
        assertEquals("¥100.50", ((TextView) dialog().findViewById(R.id.paypassworddialogAmount)).getText().toString());
        type(dialog(), "000000");
        check(() -> shows("交易密码错误"));
        tap("重试");
        type(dialog(), "135790");
        Activity result = awaitNext(recharge);
        assertEquals(TradeResultActivity.class, result.getClass());
        assertTrue(Host.texts(result).contains("充值详情"));
        assertTrue(Host.texts(result).contains("支付未完成"));
        assertEquals("0.00", backend.balanceOf(MOB));

        pay.setPaid(true);
        click(pocket, R.id.pocket_btn_charge);
        Activity again = awaitNext(pocket);
        check(() -> "(4567)".equals(text(again, R.id.recharge_cardNo4)));
        type(again, R.id.recharge_amt, "100.5");
        click(again, R.id.nextBtn);
        type(dialog(), "135790");
        assertTrue(Host.texts(awaitNext(again)).contains("¥100.50"));
        assertEquals("100.50", backend.balanceOf(MOB));
    }

    @Test
    public void withdrawKeepsToTheBalance() throws Exception {
        login(backend, MOB, true, "135790", "50.00");
        pay.bindCard(MOB, CARD, PHONE);
        Activity pocket = Host.start(new Intent(app, PocketActivity.class));
        click(pocket, R.id.pocket_btn_withdraw);
        Activity draw = awaitNext(pocket);
        EditText amount = draw.findViewById(R.id.recharge_amt);
        check(() -> "本次最高可转出50.00元".equals(String.valueOf(amount.getHint())));
        amount.setText("60");
        click(draw, R.id.nextBtn);
        assertTrue(shows("本次最多可取现50.00元"));
        amount.setText("20");
        click(draw, R.id.nextBtn);
        type(dialog(), "135790");
        check(() -> shows("支付未完成"));
        assertFalse(draw.isFinishing());
        assertEquals("50.00", backend.balanceOf(MOB));
    }

    @Test
    public void bankCardIsAddedListedAndUnbound() throws Exception {
        login(backend, MOB, true, "135790", "0.00");
        Activity center = Host.start(new Intent(app, UserCenterActivity.class));
        click(center, R.id.user_lyt_bankcards);
        Activity manager = Host.next(center);
        ListView list = manager.findViewById(R.id.bankCardManagerListView);
        check(() -> manager.findViewById(R.id.bankCardManagerTextViewEmpty).getVisibility() == View.VISIBLE);
        assertEquals(MOB, HttpConfig.UsrMp);
        click(manager, R.id.bankCardManagerLinearLayoutAdd);
        IntentForResult add = shadowOf(manager).getNextStartedActivityForResult();
        Activity card = Host.start(add.intent);
        type(card, R.id.addBankCardPassWordInputView, "135790");
        check(() -> NAME.equals(text(card, R.id.addBankCardEditTextCardHolder)));
        EditText number = card.findViewById(R.id.addBankCardEditTextCardNum);
        number.requestFocus();
        number.setText(CARD);
        card.findViewById(R.id.addBankCardEditTextTel).requestFocus();
        check(() -> "工商银行".equals(text(card, R.id.addBankCardEditTextCarType)));
        type(card, R.id.addBankCardEditTextTel, PHONE);
        click(card, R.id.addBankCardButton);
        check(() -> card.findViewById(R.id.addBankCardLinearLayoutStep3).getVisibility() == View.VISIBLE);
        type(card, R.id.addBankCardEditTextVerificationCode, pay.lastSmsCode(PHONE));
        click(card, R.id.addBankCardButton);
        check(() -> card.findViewById(R.id.addBankCardLinearLayoutStep4).getVisibility() == View.VISIBLE);
        click(card, R.id.addBankCardButton);
        shadowOf(manager).receiveResult(add.intent, shadowOf(card).getResultCode(), null);
        check(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        IntentForResult open = shadowOf(manager).getNextStartedActivityForResult();
        Activity limits = Host.start(open.intent);
        assertEquals("工商银行  储蓄卡  (4567)", text(limits, R.id.limitsExplainTextViewCardInfo));
        click(limits, R.id.item_layout);
        shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.releaseBtn).performClick();
        IntentForResult unbind = shadowOf(limits).getNextStartedActivityForResult();
        Activity release = Host.start(unbind.intent);
        type(release, R.id.releaseBoundPassWordInputView, "135790");
        check(() -> shows("确认要解绑这张银行卡？"));
        tap("确定");
        check(release::isFinishing);
        shadowOf(limits).receiveResult(unbind.intent, shadowOf(release).getResultCode(), null);
        assertTrue(limits.isFinishing());
        shadowOf(manager).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        check(() -> list.getCount() == 0);
    }

    @Test
    public void forgottenTradePasswordIsReset() throws Exception {
        login(backend, MOB, true, "135790", "0.00");
        pay.bindCard(MOB, CARD, PHONE);
        Activity security = Host.start(new Intent(app, PaySecurityActivity.class));
        click(security, R.id.security_rela_forgetpwd);
        Activity forget = Host.next(security);
        ListView cards = forget.findViewById(R.id.forgetTradePasswordListView);
        check(() -> cards.getCount() == 1);
        shadowOf(cards).performItemClick(0);
        click(forget, R.id.forgetTradePasswordButton);
        type(forget, R.id.forgetTradePasswordEditTextCardHolder, NAME);
        type(forget, R.id.forgetTradePasswordEditTextCardHolderId, ID);
        click(forget, R.id.forgetTradePasswordButton);
        check(() -> pay.lastSmsCode(PHONE) != null);
        type(forget, R.id.forgetTradePasswordEditTextPassword, "864200");
        type(forget, R.id.forgetTradePasswordEditTextRePassword, "864200");
        type(forget, R.id.forgetTradePasswordEditTextVerificationCode, pay.lastSmsCode(PHONE));
        click(forget, R.id.forgetTradePasswordButton);
        check(() -> "交易密码修改成功！".equals(text(forget, R.id.forgetTradePasswordTextViewSuccess)));
        assertTrue(payServerTakes("864200"));
        assertFalse(payServerTakes("135790"));
    }

    /* ---------------- helpers (WalletRulesTest uses them too) ---------------- */

    /** Logs mob in by SMS code through LoginActivity, then gives the member a wallet (pwd null: none set). */
    static void login(ParkBackend backend, String mob, boolean realName, String pwd, String balance) throws Exception {
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        click(login, R.id.btn_login_by_verify);
        Activity phone = Host.next(login);
        type(phone, R.id.edit_mobile, mob);
        click(phone, R.id.btn_next_step);
        Activity verify = Host.next(phone);
        check(() -> backend.lastSmsCode(mob) != null);
        type(verify, R.id.et_verify, backend.lastSmsCode(mob));
        check(() -> backend.tokenOf(mob) != null && backend.tokenOf(mob).equals(LoginState.getToken(app)));
        synchronized (backend.lock()) {
            ParkBackend.Member m = backend.member(mob);
            m.usrName = realName ? NAME : null;
            m.certId = realName ? ID : null;
            m.payPwd = pwd;
        }
        backend.setBalance(mob, balance);
        if (realName) {
            PocketManager.getPocketInfo(app, null, true);
            check(() -> PocketManager.isRealName(app) && PocketManager.isSetPwd(app) == (pwd != null));
        }
    }

    /** whether the pay server takes a trade password, asked by the add-card screen's first step */
    static boolean payServerTakes(String pwd) throws Exception {
        Activity card = Host.start(new Intent(app, AddBankCardActivity.class).putExtra("step", 1));
        type(card, R.id.addBankCardPassWordInputView, pwd);
        return Host.await(() -> card.findViewById(R.id.addBankCardLinearLayoutStep2).getVisibility() == View.VISIBLE);
    }

    /** stops the servers, and closes this test's dialogs, which the pay SDK keeps in statics for the next one */
    static void stop(ParkBackend backend, PayServer pay) {
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        pay.stop();
        backend.stop();
    }

    static void check(BooleanSupplier condition) throws InterruptedException {
        assertTrue(Host.await(condition));
    }

    static Activity awaitNext(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        check(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Host.start(next[0]);
    }

    static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** types into the pay password dialog */
    static void type(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.paypassworddialogInputView)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static boolean shows(String text) {
        return find(dialog().getWindow().getDecorView(), text) != null;
    }

    /** clicks the button of the latest dialog that shows text */
    static void tap(String text) {
        find(dialog().getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }
}
