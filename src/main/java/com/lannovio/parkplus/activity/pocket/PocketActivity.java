/*
 * Shows the wallet balance and starts a recharge or a withdrawal through BrasaDexManager. onResume
 * first shows the balance that MoneyManager returns at once, then asks again with a listener and
 * overwrites the label when new data arrives. A button tap first runs the account check from the
 * base activity. Once the check passes, either right away or later through checkPocketSucceed, the
 * activity posts an order request to the server and passes the returned trade number to the
 * recharge or withdrawal screen. Each button stays disabled while its order request is in flight.
 */
package com.lannovio.parkplus.activity.pocket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.MoneyInfo;
import com.lannovio.parkplus.beans.RechargeWithdrawOrder;
import com.lannovio.parkplus.manager.MoneyManager;
import com.lannovio.parkplus.manager.BrasaDexManager;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;

public class PocketActivity extends BaseActivity implements View.OnClickListener {
    DebugTool DT = DebugTool.getLogger(PocketActivity.class);

    /**
     * Balance label, filled with the available balance prefixed by the ￥ sign.
     */
    TextView mAmountTv;
    Button mChargeBtn, mWithdrawBtn;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_pocket);
    }

    @Override
    protected void initPageView() {
        mAmountTv = (TextView) findViewById(R.id.home_pocket_tv_amount);
        mChargeBtn = (Button) findViewById(R.id.pocket_btn_charge);
        mChargeBtn.setOnClickListener(this);
        mWithdrawBtn = (Button) findViewById(R.id.pocket_btn_withdraw);
        mWithdrawBtn.setOnClickListener(this);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the soft keyboard whenever the screen returns to the foreground.
        closeKeyBoard();
        MoneyInfo moneyInfo = MoneyManager.getMoneyInfo(this);
        // A missing or empty balance leaves the label as it was, rather than showing only the
        // currency sign.
        if (moneyInfo != null && !TextUtils.isEmpty(moneyInfo.getAvlBal())) {
            mAmountTv.setText("￥" + moneyInfo.getAvlBal());
        }
        // The listener may replace the value shown above once the refreshed info arrives; the same
        // empty check applies.
        MoneyManager.getMoneyInfo(this, new MoneyManager.OnMoneyInfoListener() {
            @Override
            public void onFinish(MoneyInfo money) {
                if (money != null && !TextUtils.isEmpty(money.getAvlBal())) {
                    mAmountTv.setText("￥" + money.getAvlBal());
                }
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        if (v == mChargeBtn) {
            umenOnEvent(this, "Pocket_Recharge");
            // The same codes come back through checkPocketSucceed, so they must match the
            // branches in rechargeOrWithdraw.
            rechargeOrWithdraw(REQUEST_BRASADEX_RECHARGE);
        } else if (v == mWithdrawBtn) {
            umenOnEvent(this, "Pocket_Withdraw");
            rechargeOrWithdraw(REQUEST_BRASADEX_WITHDRAW);
        }
    }

    private void requestRechargeOrder() {
        // The button stays disabled until a callback fires, so repeated taps cannot request
        // several orders at once; every callback path enables it again.
        mChargeBtn.setEnabled(false);
        MyHttpRequest request = new MyHttpRequest<RechargeWithdrawOrder>(this);
        request.setMap(MyParamsSet.rechargeOrder(this));
        // The endpoint path comes from a string resource appended to Constans.serverUrl, and the
        // response body is parsed into RechargeWithdrawOrder.
        request.sendPostRequest(Constans.serverUrl + getResources()
                .getString(R.string.api_recharge_order), RechargeWithdrawOrder.class,
                new MyCallBack<RechargeWithdrawOrder>() {  // 充值，获取订单号
                    @Override
                    public void onSuccess(RechargeWithdrawOrder model, String msg) {
                        // A success without a trade number opens nothing and shows no message, but
                        // the button is still enabled again.
                        if (model != null && !TextUtils.isEmpty(model.getOut_trade_no())) {
                            DT.debug("充值订单号:" + model.getOut_trade_no());
                            BrasaDexManager.goToRechargeActivity(PocketActivity.this, model.getOut_trade_no());
                        }
                        mChargeBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // A server error and a request failure produce the same toast.
                        DT.debug("onError:" + code);
                        CustomToast.showToast(PocketActivity.this, "获取订单失败");
                        mChargeBtn.setEnabled(true);
                    }

                    @Override
                    public void onFailed(String state, String msg) {
                        DT.debug("onFailed:" + state);
                        CustomToast.showToast(PocketActivity.this, "获取订单失败");
                        mChargeBtn.setEnabled(true);
                    }
                });
    }

    private void requestWithdrawOrder() {
        // Mirrors requestRechargeOrder, using the withdraw parameters and endpoint and opening the
        // withdrawal screen.
        mWithdrawBtn.setEnabled(false);
        MyHttpRequest request = new MyHttpRequest<RechargeWithdrawOrder>(this);
        request.setMap(MyParamsSet.withdrawOrder(this));
        request.sendPostRequest(Constans.serverUrl + getResources()
                .getString(R.string.api_withdraw_order), RechargeWithdrawOrder.class,
                new MyCallBack<RechargeWithdrawOrder>() {  // 提现，获取订单号
                    @Override
                    public void onSuccess(RechargeWithdrawOrder model, String msg) {
                        if (model != null && !TextUtils.isEmpty(model.getOut_trade_no())) {
                            DT.debug("提现订单号:" + model.getOut_trade_no());
                            BrasaDexManager.goToWithdrawActivity(PocketActivity.this, model.getOut_trade_no());
                        }
                        mWithdrawBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        DT.debug("onError:" + code);
                        CustomToast.showToast(PocketActivity.this, "获取订单失败");
                        mWithdrawBtn.setEnabled(true);
                    }

                    @Override
                    public void onFailed(String state, String msg) {
                        DT.debug("onFailed:" + state);
                        CustomToast.showToast(PocketActivity.this, "获取订单失败");
                        mWithdrawBtn.setEnabled(true);
                    }
                });
    }

    /**
     * 检查账户信息
     */
    private void rechargeOrWithdraw(int requestCode) {
        // A false result only means the check is not yet done. If it later succeeds,
        // checkPocketSucceed calls this method again. Codes other than recharge and withdraw do
        // nothing.
        if (checkPocketInfo(requestCode)) {
            DT.debug("checkPocket OK --> start rechargeOrWithdraw");
            if (requestCode == REQUEST_BRASADEX_RECHARGE) {
                requestRechargeOrder();
            } else if (requestCode == REQUEST_BRASADEX_WITHDRAW) {
                requestWithdrawOrder();
            }
        } else {
            DT.debug("checkPocket Failed");
        }
    }

    @Override
    public void checkPocketSucceed(int requestCode) {
        // Resumes the action named by the request code by re-entering rechargeOrWithdraw, so the
        // check runs again before the order request is sent.
        DT.debug("checkPocketSucceed:" + requestCode);
        rechargeOrWithdraw(requestCode);
    }

    @Override
    public void checkPocketFailed(int requestCode) {
        // Only logs; the buttons were not disabled for the check, so there is nothing to restore.
        DT.debug("checkPocketFailed:" + requestCode);
    }
}
