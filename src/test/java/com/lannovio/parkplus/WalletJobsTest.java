package com.lannovio.parkplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasadex.pay.AddBankCardActivity;
import com.brasadex.pay.BankCardManagerActivity;
import com.brasadex.pay.ForgetTradePassWordActivity;
import com.brasadex.pay.LimitsExplainActivity;
import com.brasadex.pay.RechargeActivity;
import com.brasadex.pay.ReleaseBoundActivity;
import com.brasadex.pay.TradeResultActivity;
import com.lannovio.parkplus.activity.ResultActivity;
import com.lannovio.parkplus.activity.pay.RecordsDetailActivity;
import com.lannovio.parkplus.activity.pocket.MyPocketActivity;
import com.lannovio.parkplus.activity.pocket.PayPwdActivity;
import com.lannovio.parkplus.activity.pocket.PayPwdChangeActivity;
import com.lannovio.parkplus.activity.pocket.PaySecurityActivity;
import com.lannovio.parkplus.activity.pocket.PocketActivity;
import com.lannovio.parkplus.activity.pocket.RealNameActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import framework.znet.HttpConfig;
import stubs.backend.ParkBackend;
import stubs.pay.PayServer;

@RunWith(AppRunner.class)
public class WalletJobsTest {
    static final String MOB = "13900001111", PHONE = "13900002222", NAME = "张三", ID = "110101199003074514";
    static final String CARD = "6222020200001234567";
    private Application app;
    private ParkBackend backend;
    private PayServer pay;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Host.backend();
        pay = Host.payServer(backend);
    }

    @After
    public void tearDown() {
        pay.stop();
        backend.stop();
    }

    @Test
    public void myPocketShowsBalanceRecordsAndEntries() throws Exception {
        login(true, "135790", "0.00");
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
        pocket.findViewById(R.id.my_pocket_lyt_money).performClick();
        assertEquals(PocketActivity.class.getName(), started(pocket));
        pocket.findViewById(R.id.my_pocket_rela_bankcards).performClick();
        Intent bank = shadowOf(pocket).getNextStartedActivity();
        assertEquals(BankCardManagerActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals(MOB, bank.getStringExtra("usrMp"));
        pocket.findViewById(R.id.my_pocket_rela_security).performClick();
        assertEquals(PaySecurityActivity.class.getName(), started(pocket));
    }

    @Test
    public void realNameLetsTheGateGoOn() throws Exception {
        login(false, null, "0.00");
        Activity pocket = Host.start(new Intent(app, PocketActivity.class));
        pocket.findViewById(R.id.pocket_btn_charge).performClick();
        tap(ShadowDialog.getLatestDialog(), "去认证");
        ShadowActivity.IntentForResult ask = shadowOf(pocket).getNextStartedActivityForResult();
        assertEquals(301, ask.requestCode);
        Activity real = Host.start(ask.intent);
        ((EditText) real.findViewById(R.id.real_et_name)).setText(NAME);
        ((EditText) real.findViewById(R.id.real_et_code)).setText(ID);
        real.findViewById(R.id.real_btn_next).performClick();
        check(real::isFinishing);
        Intent result = shadowOf(real).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("type", 0));
        assertTrue(PocketManager.isRealName(app));
        shadowOf(pocket).receiveResult(ask.intent, shadowOf(real).getResultCode(), null);
        ShadowActivity.IntentForResult next = shadowOf(pocket).getNextStartedActivityForResult();
        assertEquals(PayPwdActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(301, next.requestCode);
    }

    @Test
    public void payPasswordIsSetThroughTheGateThenChanged() throws Exception {
        login(true, null, "50.00");
        Activity pocket = Host.start(new Intent(app, PocketActivity.class));
        pocket.findViewById(R.id.pocket_btn_withdraw).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(pocket).getNextStartedActivityForResult();
        Activity set = Host.start(ask.intent);
        ((EditText) set.findViewById(R.id.pay_pwd_input)).setText("135790");
        set.findViewById(R.id.pay_pwd_btn_ok).performClick();
        check(set::isFinishing);
        assertEquals("135790", backend.payPasswordOf(MOB));
        shadowOf(pocket).receiveResult(ask.intent, shadowOf(set).getResultCode(), null);
        check(() -> "com.brasadex.pay.DrawCashActivity".equals(started(pocket)));

        Activity change = Host.start(new Intent(app, PayPwdChangeActivity.class));
        ((EditText) change.findViewById(R.id.pay_pwd_change_et_old)).setText("111111");
        ((EditText) change.findViewById(R.id.pay_pwd_change_et_new)).setText("246802");
        change.findViewById(R.id.pay_pwd_change_btn_ok).performClick();
        check(() -> "原支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) change.findViewById(R.id.pay_pwd_change_et_old)).setText("135790");
        change.findViewById(R.id.pay_pwd_change_btn_ok).performClick();
        check(change::isFinishing);
        assertEquals(3, shadowOf(change).getNextStartedActivity().getIntExtra("type", 0));
        assertTrue(payServerTakes("246802"));
    }

    @Test
    public void paySecurityShowsStateAndRows() throws Exception {
        login(true, "135790", "0.00");
        Activity pocket = Host.start(new Intent(app, MyPocketActivity.class));
        pocket.findViewById(R.id.my_pocket_rela_security).performClick();
        Activity security = Host.next(pocket);
        assertEquals(NAME + " 110************514", text(security, R.id.security_tv_realname));
        assertEquals("已设置", text(security, R.id.security_tv_setpwd));
        assertFalse(security.findViewById(R.id.security_rela_realname).isEnabled());
        security.findViewById(R.id.security_rela_modifypwd).performClick();
        assertEquals(PayPwdChangeActivity.class.getName(), started(security));
        security.findViewById(R.id.security_rela_forgetpwd).performClick();
        assertEquals(ForgetTradePassWordActivity.class.getName(), started(security));
        assertEquals(MOB, HttpConfig.UsrMp);
    }

    @Test
    public void rechargeShowsTheUnpaidOutcome() throws Exception {
        login(true, "135790", "0.00");
        pay.bindCard(MOB, CARD, PHONE);
        Activity pocket = Host.start(new Intent(app, PocketActivity.class));
        pocket.findViewById(R.id.pocket_btn_charge).performClick();
        Activity recharge = awaitNext(pocket);
        check(() -> "(4567)".equals(text(recharge, R.id.recharge_cardNo4)));
        assertEquals("工商银行", text(recharge, R.id.recharge_bankName));
        recharge.findViewById(R.id.bankLayoy).performClick();
        check(() -> ShadowDialog.getLatestDialog().findViewById(R.id.exchangepaymetholddialog_listview) != null);
        ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.exchangepaymetholddialog_listview);
        assertEquals(2, cards.getCount());
        shadowOf(cards).performItemClick(0);
        ((EditText) recharge.findViewById(R.id.recharge_amt)).setText("100.5");
        recharge.findViewById(R.id.nextBtn).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertEquals("¥100.50", ((TextView) pwd.findViewById(R.id.paypassworddialogAmount)).getText().toString());
        ((EditText) pwd.findViewById(R.id.paypassworddialogInputView)).setText("000000");
        check(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "交易密码错误") != null);
        tap(ShadowDialog.getLatestDialog(), "重试");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.paypassworddialogInputView)).setText("135790");
        Activity result = awaitNext(recharge);
        assertEquals(TradeResultActivity.class, result.getClass());
        assertEquals("F", result.getIntent().getStringExtra("transStat"));
        assertTrue(Host.texts(result).contains("充值详情"));
        assertTrue(Host.texts(result).contains("支付未完成"));
        assertEquals("0.00", backend.balanceOf(MOB));
    }

    @Test
    public void withdrawKeepsToTheBalance() throws Exception {
        login(true, "135790", "50.00");
        pay.bindCard(MOB, CARD, PHONE);
        Activity pocket = Host.start(new Intent(app, PocketActivity.class));
        pocket.findViewById(R.id.pocket_btn_withdraw).performClick();
        Activity draw = awaitNext(pocket);
        EditText amount = draw.findViewById(R.id.recharge_amt);
        check(() -> "本次最高可转出50.00元".equals(String.valueOf(amount.getHint())));
        amount.setText("60");
        draw.findViewById(R.id.nextBtn).performClick();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本次最多可取现50.00元"));
        amount.setText("20");
        draw.findViewById(R.id.nextBtn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.paypassworddialogInputView)).setText("135790");
        check(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付未完成") != null);
        assertFalse(draw.isFinishing());
        assertEquals("50.00", backend.balanceOf(MOB));
    }

    @Test
    public void bankCardIsAddedListedAndUnbound() throws Exception {
        login(true, "135790", "0.00");
        Activity center = Host.start(new Intent(app, UserCenterActivity.class));
        center.findViewById(R.id.user_lyt_bankcards).performClick();
        Activity manager = Host.next(center);
        ListView list = manager.findViewById(R.id.bankCardManagerListView);
        check(() -> manager.findViewById(R.id.bankCardManagerTextViewEmpty).getVisibility() == View.VISIBLE);
        assertEquals(MOB, HttpConfig.UsrMp);
        manager.findViewById(R.id.bankCardManagerLinearLayoutAdd).performClick();
        ShadowActivity.IntentForResult add = shadowOf(manager).getNextStartedActivityForResult();
        Activity card = Host.start(add.intent);
        ((EditText) card.findViewById(R.id.addBankCardPassWordInputView)).setText("135790");
        check(() -> card.findViewById(R.id.addBankCardLinearLayoutStep2).getVisibility() == View.VISIBLE);
        check(() -> NAME.equals(text(card, R.id.addBankCardEditTextCardHolder)));
        EditText number = card.findViewById(R.id.addBankCardEditTextCardNum);
        number.requestFocus();
        number.setText(CARD);
        card.findViewById(R.id.addBankCardEditTextTel).requestFocus();
        check(() -> "工商银行".equals(text(card, R.id.addBankCardEditTextCarType)));
        ((EditText) card.findViewById(R.id.addBankCardEditTextTel)).setText(PHONE);
        card.findViewById(R.id.addBankCardButton).performClick();
        check(() -> pay.lastSmsCode(PHONE) != null);
        check(() -> card.findViewById(R.id.addBankCardLinearLayoutStep3).getVisibility() == View.VISIBLE);
        ((EditText) card.findViewById(R.id.addBankCardEditTextVerificationCode)).setText(pay.lastSmsCode(PHONE));
        card.findViewById(R.id.addBankCardButton).performClick();
        check(() -> card.findViewById(R.id.addBankCardLinearLayoutStep4).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.addBankCardButton).performClick();
        shadowOf(manager).receiveResult(add.intent, shadowOf(card).getResultCode(), null);
        check(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult open = shadowOf(manager).getNextStartedActivityForResult();
        Activity limits = Host.start(open.intent);
        assertEquals("工商银行  储蓄卡  (4567)", text(limits, R.id.limitsExplainTextViewCardInfo));
        limits.findViewById(R.id.item_layout).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.releaseBtn).performClick();
        ShadowActivity.IntentForResult unbind = shadowOf(limits).getNextStartedActivityForResult();
        Activity release = Host.start(unbind.intent);
        assertEquals(ReleaseBoundActivity.class, release.getClass());
        ((EditText) release.findViewById(R.id.releaseBoundPassWordInputView)).setText("135790");
        check(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认要解绑这张银行卡？") != null);
        tap(ShadowDialog.getLatestDialog(), "确定");
        check(release::isFinishing);
        shadowOf(limits).receiveResult(unbind.intent, shadowOf(release).getResultCode(), null);
        assertTrue(limits.isFinishing());
        shadowOf(manager).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        check(() -> list.getCount() == 0);
    }

    @Test
    public void forgottenTradePasswordIsReset() throws Exception {
        login(true, "135790", "0.00");
        pay.bindCard(MOB, CARD, PHONE);
        Activity security = Host.start(new Intent(app, PaySecurityActivity.class));
        security.findViewById(R.id.security_rela_forgetpwd).performClick();
        Activity forget = Host.next(security);
        ListView cards = forget.findViewById(R.id.forgetTradePasswordListView);
        check(() -> cards.getCount() == 1);
        shadowOf(cards).performItemClick(0);
        View next = forget.findViewById(R.id.forgetTradePasswordButton);
        next.performClick();
        ((EditText) forget.findViewById(R.id.forgetTradePasswordEditTextCardHolder)).setText(NAME);
        ((EditText) forget.findViewById(R.id.forgetTradePasswordEditTextCardHolderId)).setText(ID);
        next.performClick();
        check(() -> pay.lastSmsCode(PHONE) != null);
        ((EditText) forget.findViewById(R.id.forgetTradePasswordEditTextPassword)).setText("864200");
        ((EditText) forget.findViewById(R.id.forgetTradePasswordEditTextRePassword)).setText("864200");
        ((EditText) forget.findViewById(R.id.forgetTradePasswordEditTextVerificationCode)).setText(pay.lastSmsCode(PHONE));
        next.performClick();
        check(() -> "交易密码修改成功！".equals(text(forget, R.id.forgetTradePasswordTextViewSuccess)));
        assertTrue(payServerTakes("864200"));
        assertFalse(payServerTakes("135790"));
    }

    /* ---------------- helpers ---------------- */

    /** Logs MOB in by SMS code through LoginActivity, then gives the member a wallet (pwd null: none set). */
    private void login(boolean realName, String pwd, String balance) throws Exception {
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btn_login_by_verify).performClick();
        Activity phone = Host.next(login);
        ((EditText) phone.findViewById(R.id.edit_mobile)).setText(MOB);
        phone.findViewById(R.id.btn_next_step).performClick();
        Activity verify = Host.next(phone);
        check(() -> backend.lastSmsCode(MOB) != null);
        ((EditText) verify.findViewById(R.id.et_verify)).setText(backend.lastSmsCode(MOB));
        check(() -> backend.tokenOf(MOB) != null && backend.tokenOf(MOB).equals(LoginState.getToken(app)));
        synchronized (backend.lock()) {
            ParkBackend.Member m = backend.member(MOB);
            m.usrName = realName ? NAME : null;
            m.certId = realName ? ID : null;
            m.payPwd = pwd;
        }
        backend.setBalance(MOB, balance);
        if (realName) {
            PocketManager.getPocketInfo(app, null, true);
            check(() -> PocketManager.isRealName(app) && PocketManager.isSetPwd(app) == (pwd != null));
        }
    }

    /** whether the pay server accepts a trade password, asked by the add-card screen's first step */
    private boolean payServerTakes(String pwd) throws Exception {
        Activity card = Host.start(new Intent(app, AddBankCardActivity.class).putExtra("step", 1));
        ((EditText) card.findViewById(R.id.addBankCardPassWordInputView)).setText(pwd);
        return Host.await(() -> card.findViewById(R.id.addBankCardLinearLayoutStep2).getVisibility() == View.VISIBLE);
    }

    private static void check(BooleanSupplier condition) throws InterruptedException {
        assertTrue(Host.await(condition));
    }

    private static Activity awaitNext(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        check(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Host.start(next[0]);
    }

    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static void tap(Dialog d, String text) {
        find(d.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
