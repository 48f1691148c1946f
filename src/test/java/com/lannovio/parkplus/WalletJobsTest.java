/*
 * Drives the wallet flows end to end under Robolectric: recharge, withdraw, setting, changing and
 * resetting the pay password, the real-name gate, adding and unbinding a bank card, and the pay
 * SDK's demo screen. Each test runs against a stub park backend and a stub pay server that setUp
 * builds from it. Tests seed a member through login or the backend and open screens with
 * Host.start. They move between screens by reading the intent a screen started from its shadow and
 * starting it, and hand results back with receiveResult. check turns any Host.await that gives up
 * into a failed assertion. tearDown dismisses shown dialogs before stopping both servers.
 */
package com.lannovio.parkplus;

import static com.lannovio.parkplus.HomeMapJobsTest.signIn;
import static com.lannovio.parkplus.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasadex.pay.AddBankCardActivity;
import com.brasadex.pay.BankCardManagerActivity;
import com.brasadex.pay.DrawCashActivity;
import com.brasadex.pay.ForgetTradePassWordActivity;
import com.brasadex.pay.Main;
import com.brasadex.pay.TradeResultActivity;
import com.lannovio.parkplus.activity.ResultActivity;
import com.lannovio.parkplus.activity.pay.RecordsDetailActivity;
import com.lannovio.parkplus.activity.pocket.MyPocketActivity;
import com.lannovio.parkplus.activity.pocket.PayPwdActivity;
import com.lannovio.parkplus.activity.pocket.PayPwdChangeActivity;
import com.lannovio.parkplus.activity.pocket.PaySecurityActivity;
import com.lannovio.parkplus.activity.pocket.PocketActivity;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.activity.users.UserCenterActivity;
import com.lannovio.parkplus.manager.PocketManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import framework.znet.HttpConfig;
import stubs.backend.ParkBackend;
import stubs.pay.PayServer;

@RunWith(AppRunner.class)
public class WalletJobsTest {
    /**
     * MOB is the logged-in member. PHONE is the bound card's phone, whose SMS codes come from
     * pay.lastSmsCode. NAME and ID form the real-name identity that screens echo back, ID being 18
     * characters.
     */
    static final String MOB = "13900001111", PHONE = "13900002222", NAME = "张三", ID = "110101199003074514";
    /**
     * The card number ends in 4567, which screens show as "(4567)".
     */
    static final String CARD = "6222020200001234567";
    /**
     * Static so that the static helpers such as open can build intents. It is set again in every
     * setUp.
     */
    static Application app;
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
        pay.bindCard(MOB, CARD, PHONE);
        // With setPaid(true) the pay server reports the recharge as paid, so the balance becomes
        // 20.00. rechargeShowsTheUnpaidOutcome leaves this unset and the balance stays 0.00.
        pay.setPaid(true);
        Activity charge = open(PocketActivity.class);
        click(charge, R.id.pocket_btn_charge);
        Activity recharge = awaitNext(charge);
        check(() -> "(4567)".equals(text(recharge, R.id.recharge_cardNo4)));
        type(recharge, R.id.recharge_amt, "20");
        click(recharge, R.id.nextBtn);
        // The password dialog must accept the same 135790 that login stored for the wallet.
        type(dialog(), "135790");
        assertTrue(Host.texts(awaitNext(recharge)).contains("¥20.00"));
        Activity pocket = open(MyPocketActivity.class);
        // The pay SDK's result screen shows "¥20.00" and the app's own pocket screen "￥20.00". The
        // two signs are different characters, so each assert uses the one its screen shows.
        check(() -> text(pocket, R.id.my_pocket_tv_amount).equals("￥20.00"));
        ListView records = pocket.findViewById(R.id.my_pocket_lv_records);
        check(() -> records.getCount() == 1);
        shadowOf(records).performItemClick(0);
        Intent detail = started(pocket, RecordsDetailActivity.class);
        // The one record is the recharge, with business_code "9" and fee "20.00".
        assertEquals("9", detail.getStringExtra("business_code"));
        assertEquals("20.00", detail.getStringExtra("total_fee"));
        click(pocket, R.id.my_pocket_lyt_money);
        started(pocket, PocketActivity.class);
        click(pocket, R.id.my_pocket_rela_bankcards);
        Intent cards = started(pocket, BankCardManagerActivity.class);
        assertEquals(MOB, cards.getStringExtra("usrMp"));
        Activity manager, forget;
        // Both screens are started inside the block, and each list must still fill with the single
        // bound card once the block ends.
        synchronized (backend.lock()) {  // a slow pay server: a second screen asks before the card list is answered
            manager = Host.start(cards);
            forget = open(ForgetTradePassWordActivity.class);
        }
        check(() -> ((ListView) manager.findViewById(R.id.bankCardManagerListView)).getCount() == 1);
        check(() -> ((ListView) forget.findViewById(R.id.forgetTradePasswordListView)).getCount() == 1);
        click(pocket, R.id.my_pocket_rela_security);
        started(pocket, PaySecurityActivity.class);
    }

    @Test
    public void realNameLetsTheGateGoOn() throws Exception {
        login(backend, MOB, false, null, "0.00");
        Activity pocket = open(PocketActivity.class);
        click(pocket, R.id.pocket_btn_charge);
        // Taps the gate dialog's button. The pocket screen must then start real-name entry for a
        // result, with request code 301.
        tap("去认证");
        IntentForResult ask = forResult(pocket);
        assertEquals(301, ask.requestCode);
        Activity real = Host.start(ask.intent);
        type(real, R.id.real_et_name, NAME);
        type(real, R.id.real_et_code, ID);
        click(real, R.id.real_btn_next);
        check(real::isFinishing);
        // Real-name success is expected to finish the screen and open ResultActivity with type 2.
        assertEquals(2, started(real, ResultActivity.class).getIntExtra("type", 0));
        // Handing the real-name result back must make the pocket screen go on to PayPwdActivity
        // under the same request code 301.
        back(pocket, ask, real);
        IntentForResult next = forResult(pocket);
        assertEquals(PayPwdActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(301, next.requestCode);
    }

    @Test
    public void payPasswordIsSetThroughTheGateThenChanged() throws Exception {
        // Real name is set, but with pwd null no pay password exists, so withdrawing must first go
        // through password setup.
        login(backend, MOB, true, null, "50.00");
        Activity pocket = open(PocketActivity.class);
        click(pocket, R.id.pocket_btn_withdraw);
        // The same start is read from two shadow queues: forResult keeps the request for back, and
        // started checks that its target is PayPwdActivity.
        IntentForResult ask = forResult(pocket);
        Activity set = Host.start(started(pocket, PayPwdActivity.class));
        type(set, R.id.pay_pwd_input, "135790");
        click(set, R.id.pay_pwd_btn_ok);
        check(set::isFinishing);
        assertEquals("135790", backend.payPasswordOf(MOB));
        back(pocket, ask, set);
        // Once the password is set and the result is handed back, the withdraw press is expected
        // to continue to DrawCashActivity.
        assertEquals(DrawCashActivity.class, awaitNext(pocket).getClass());

        Activity change = open(PayPwdChangeActivity.class);
        type(change, R.id.pay_pwd_change_et_old, "111111");
        type(change, R.id.pay_pwd_change_et_new, "246802");
        click(change, R.id.pay_pwd_change_btn_ok);
        // A wrong old password must toast the error without finishing the screen. The second
        // attempt below uses the real one.
        check(() -> "原支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.pay_pwd_change_et_old, "135790");
        click(change, R.id.pay_pwd_change_btn_ok);
        check(change::isFinishing);
        assertEquals(3, started(change, ResultActivity.class).getIntExtra("type", 0));
        // payServerTakes confirms that the pay server now accepts the new password.
        assertTrue(payServerTakes("246802"));
    }

    @Test
    public void paySecurityShowsStateAndRows() throws Exception {
        login(backend, MOB, true, "135790", "0.00");
        Activity pocket = open(MyPocketActivity.class);
        click(pocket, R.id.my_pocket_rela_security);
        Activity security = Host.next(pocket);
        // The ID is masked to its first three and last three digits with 12 stars between, 3 + 12
        // + 3 = 18 characters.
        assertEquals(NAME + " 110************514", text(security, R.id.security_tv_realname));
        assertEquals("已设置", text(security, R.id.security_tv_setpwd));
        click(security, R.id.security_rela_modifypwd);
        started(security, PayPwdChangeActivity.class);
        click(security, R.id.security_rela_forgetpwd);
        started(security, ForgetTradePassWordActivity.class);
        // Opening these screens must leave the member's mobile in the static HttpConfig.UsrMp.
        assertEquals(MOB, HttpConfig.UsrMp);
    }

    @Test
    public void rechargeShowsTheUnpaidOutcome() throws Exception {
        // setPaid is not called here, so the pay server reports the recharge unpaid and the
        // balance must stay 0.00.
        login(backend, MOB, true, "135790", "0.00");
        pay.bindCard(MOB, CARD, PHONE);
        Activity pocket = open(PocketActivity.class);
        click(pocket, R.id.pocket_btn_charge);
        Activity recharge = awaitNext(pocket);
        check(() -> "(4567)".equals(text(recharge, R.id.recharge_cardNo4)));
        assertEquals("工商银行", text(recharge, R.id.recharge_bankName));
        click(recharge, R.id.bankLayoy);
        check(() -> dialog().findViewById(R.id.exchangepaymetholddialog_listview) != null);
        ListView cards = dialog().findViewById(R.id.exchangepaymetholddialog_listview);
        // With one card bound, the method dialog must still list two rows. Row 0 is picked.
        assertEquals(2, cards.getCount());
        shadowOf(cards).performItemClick(0);
        // "100.5" must appear in the password dialog as ¥100.50, padded to two decimals.
        type(recharge, R.id.recharge_amt, "100.5");
        click(recharge, R.id.nextBtn);
        assertEquals("¥100.50", ((TextView) dialog().findViewById(R.id.paypassworddialogAmount)).getText().toString());
        // A wrong password must show the error dialog. Tapping retry reopens input for the right
        // password.
        type(dialog(), "000000");
        check(() -> shows("交易密码错误"));
        tap("重试");
        type(dialog(), "135790");
        Activity result = awaitNext(recharge);
        assertEquals(TradeResultActivity.class, result.getClass());
        assertTrue(Host.texts(result).contains("充值详情"));
        assertTrue(Host.texts(result).contains("支付未完成"));
        assertEquals("0.00", backend.balanceOf(MOB));
    }

    @Test
    public void withdrawKeepsToTheBalance() throws Exception {
        login(backend, MOB, true, "135790", "50.00");
        pay.bindCard(MOB, CARD, PHONE);
        Activity pocket = open(PocketActivity.class);
        click(pocket, R.id.pocket_btn_withdraw);
        Activity draw = awaitNext(pocket);
        EditText amount = draw.findViewById(R.id.recharge_amt);
        // The hint's maximum, 50.00, equals the balance set at login.
        check(() -> "本次最高可转出50.00元".equals(String.valueOf(amount.getHint())));
        amount.setText("60");
        click(draw, R.id.nextBtn);
        // 60 exceeds the 50.00 balance, so the press must be refused with the maximum-withdrawal
        // message.
        assertTrue(shows("本次最多可取现50.00元"));
        amount.setText("20");
        click(draw, R.id.nextBtn);
        type(dialog(), "135790");
        check(() -> shows("支付未完成"));
        assertFalse(draw.isFinishing());
        // An unpaid answer must leave the draw screen open and the balance at 50.00.
        assertEquals("50.00", backend.balanceOf(MOB));
        pay.stop();  // the pay server can't be reached
        click(draw, R.id.nextBtn);
        type(dialog(), "135790");
        check(() -> shows("网络异常，请重试"));
    }

    @Test
    public void bankCardIsAddedListedAndUnbound() throws Exception {
        login(backend, MOB, true, "135790", "0.00");
        Activity center = open(UserCenterActivity.class);
        click(center, R.id.user_lyt_bankcards);
        Activity manager = Host.next(center);
        ListView list = manager.findViewById(R.id.bankCardManagerListView);
        // A member with no cards must see the empty-list text.
        check(() -> visible(manager, R.id.bankCardManagerTextViewEmpty));
        assertEquals(MOB, HttpConfig.UsrMp);
        click(manager, R.id.bankCardManagerLinearLayoutAdd);
        IntentForResult add = forResult(manager);
        Activity card = Host.start(add.intent);
        type(card, R.id.addBankCardPassWordInputView, "135790");
        // After step 1's password, the card holder field must fill with the real name from the
        // wallet.
        check(() -> NAME.equals(text(card, R.id.addBankCardEditTextCardHolder)));
        EditText number = card.findViewById(R.id.addBankCardEditTextCardNum);
        number.requestFocus();
        number.setText(CARD);
        // The number is entered while its field has focus, then focus moves to the phone field,
        // after which the bank name must appear.
        card.findViewById(R.id.addBankCardEditTextTel).requestFocus();
        check(() -> "工商银行".equals(text(card, R.id.addBankCardEditTextCarType)));
        // No log line may contain the full card number.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(CARD)));
        type(card, R.id.addBankCardEditTextTel, PHONE);
        click(card, R.id.addBankCardButton);
        check(() -> visible(card, R.id.addBankCardLinearLayoutStep3));
        // The SMS code is taken from the pay server's record for PHONE, the number typed in step
        // 2.
        type(card, R.id.addBankCardEditTextVerificationCode, pay.lastSmsCode(PHONE));
        click(card, R.id.addBankCardButton);
        check(() -> visible(card, R.id.addBankCardLinearLayoutStep4));
        click(card, R.id.addBankCardButton);
        back(manager, add, card);
        // Returning the add screen's result to the manager must reload the list to its one card.
        check(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        IntentForResult open = forResult(manager);
        Activity limits = Host.start(open.intent);
        assertEquals("工商银行  储蓄卡  (4567)", text(limits, R.id.limitsExplainTextViewCardInfo));
        click(limits, R.id.item_layout);
        // The unbind button lives in a popup window, reached through the application's latest
        // popup.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.releaseBtn).performClick();
        IntentForResult unbind = forResult(limits);
        Activity release = Host.start(unbind.intent);
        type(release, R.id.releaseBoundPassWordInputView, "135790");
        check(() -> shows("确认要解绑这张银行卡？"));
        tap("确定");
        check(release::isFinishing);
        back(limits, unbind, release);
        assertTrue(limits.isFinishing());
        // Even with RESULT_CANCELED and no data, the manager must reload and show an empty list.
        shadowOf(manager).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        check(() -> list.getCount() == 0);
    }

    @Test
    public void forgottenTradePasswordIsReset() throws Exception {
        login(backend, MOB, true, "135790", "0.00");
        pay.bindCard(MOB, CARD, PHONE);
        Activity security = open(PaySecurityActivity.class);
        click(security, R.id.security_rela_forgetpwd);
        Activity forget = Host.next(security);
        ListView cards = forget.findViewById(R.id.forgetTradePasswordListView);
        check(() -> cards.getCount() == 1);
        shadowOf(cards).performItemClick(0);
        // The first press moves past the card choice, and the second, after name and ID, must
        // reach step 3.
        click(forget, R.id.forgetTradePasswordButton);
        type(forget, R.id.forgetTradePasswordEditTextCardHolder, NAME);
        type(forget, R.id.forgetTradePasswordEditTextCardHolderId, ID);
        click(forget, R.id.forgetTradePasswordButton);
        check(() -> visible(forget, R.id.forgetTradePasswordLinearLayoutStep3));
        type(forget, R.id.forgetTradePasswordEditTextPassword, "864200");
        type(forget, R.id.forgetTradePasswordEditTextRePassword, "864200");
        type(forget, R.id.forgetTradePasswordEditTextVerificationCode, pay.lastSmsCode(PHONE));
        click(forget, R.id.forgetTradePasswordButton);
        check(() -> "交易密码修改成功！".equals(text(forget, R.id.forgetTradePasswordTextViewSuccess)));
        assertTrue(payServerTakes("864200"));
        // After the reset, the pay server must take the new 864200 and refuse the old 135790.
        assertFalse(payServerTakes("135790"));
    }

    @Test
    public void demoScreenPaysByBilling() throws Exception {
        String demo = "13900000000";  // the demo's member
        backend.addMember(demo, "pass1234");
        backend.setWallet(demo, NAME, ID, "315926");
        // Only the successful round must charge the demo member, taking 18000.00 down to 3000.00,
        // a payment of 15000.00.
        backend.setBalance(demo, "18000.00");
        pay.bindCard(demo, CARD, PHONE);
        Activity main = open(Main.class);
        // The pay button is reached as the last child of the result view's parent.
        ViewGroup buttons = (ViewGroup) main.findViewById(R.id.result).getParent();
        for (String outcome : new String[]{"F\n返回信息：支付未完成", "S\n返回信息：交易成功"}) {
            pay.setPaid(outcome.startsWith("S"));
            Dialog old = dialog();
            buttons.getChildAt(buttons.getChildCount() - 1).performClick();  // 支付
            // The wait is for a dialog other than the previous round's, so the password is not
            // typed into a stale one.
            check(() -> dialog() != old && dialog().findViewById(R.id.paypassworddialogInputView) != null);
            type(dialog(), "315926");
            check(() -> ("支付状态：" + outcome).equals(text(main, R.id.result)));
        }
        assertEquals("3000.00", backend.balanceOf(demo));
        pay.stop();  // the pay server can't be reached
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        check(() -> shows("网络异常，请重试"));
    }

    /** Gives a member a wallet (pwd null: none set) and logs it in by SMS code through LoginActivity. */
    static void login(ParkBackend backend, String mob, boolean realName, String pwd, String balance) throws Exception {
        backend.addMember(mob, "pass1234");
        backend.setWallet(mob, realName ? NAME : null, realName ? ID : null, pwd);
        backend.setBalance(mob, balance);
        signIn(backend, open(LoginActivity.class), mob);
        if (realName) {
            // Waits until PocketManager reflects the backend's wallet. Real name must be set, and
            // the password flag must be true only when pwd is non-null.
            check(() -> PocketManager.isRealName(app) && PocketManager.isSetPwd(app) == (pwd != null));
        }
    }

    /** whether the pay server takes a trade password, asked by the add-card screen's first step */
    static boolean payServerTakes(String pwd) throws Exception {
        // Step 2 only becomes visible if the password is accepted. Host.await returning false
        // gives the answer instead of failing the test.
        Activity card = open(AddBankCardActivity.class);
        type(card, R.id.addBankCardPassWordInputView, pwd);
        return Host.await(() -> visible(card, R.id.addBankCardLinearLayoutStep2));
    }

    /** stops the servers, and closes this test's dialogs, which the pay SDK keeps in statics for the next one */
    static void stop(ParkBackend backend, PayServer pay) {
        // Dialogs are dismissed before the servers stop, so none carries over to the next test.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        pay.stop();
        backend.stop();
    }

    static void check(BooleanSupplier condition) throws InterruptedException {
        // Fails the test whenever Host.await returns false.
        assertTrue(Host.await(condition));
    }

    static Activity awaitNext(Activity from) throws Exception {
        // One-slot array, since the lambda cannot assign a local. Each poll removes a start from
        // the queue, and the first non-null one is kept and started.
        Intent[] next = new Intent[1];
        check(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Host.start(next[0]);
    }

    static Intent started(Activity from, Class<?> screen) {
        // Reads without waiting. If nothing was started, next is null and the class check throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static Activity open(Class<?> screen) throws Exception {
        return Host.start(new Intent(app, screen));
    }

    static IntentForResult forResult(Activity from) {
        // Removes the request from the shadow's queue, so each for-result start can be read only
        // once.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** hands the result `to` set to the activity `from` that started it */
    static void back(Activity from, IntentForResult request, Activity to) {
        // Passes the finished screen's result code with null data.
        shadowOf(from).receiveResult(request.intent, shadowOf(to).getResultCode(), null);
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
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
        // The most recent dialog in the shadow's record, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    static boolean shows(String text) {
        // Matches by substring anywhere in the dialog's view tree.
        return find(dialog().getWindow().getDecorView(), text) != null;
    }

    /** clicks the button of the latest dialog that shows text */
    static void tap(String text) {
        find(dialog().getWindow().getDecorView(), text).performClick();
        // Idles the main looper so work posted by the click runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView find(View v, String text) {
        // Depth-first, pre-order search that returns the first TextView whose text contains the
        // string, buttons included. It returns null when nothing matches, and then tap throws.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }
}
