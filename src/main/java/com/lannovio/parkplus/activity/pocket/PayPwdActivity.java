/*
 * initPageView adds a watcher that enables OK only at exactly six characters, and process opens
 * the keyboard on the field. A tap reads the text, closes the keyboard and posts it with
 * MyHttpRequest. On success the stored PocketInfo is updated, a refetch is started, a toast is
 * shown and RESULT_OK is returned. onError clears the field, which keeps OK disabled. onFailed
 * keeps the digits and re-enables OK.
 */
package com.lannovio.parkplus.activity.pocket;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.PocketInfo;
import com.lannovio.parkplus.manager.PocketManager;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;

/**
 * Sets the six-digit payment password. Started for a result by BaseActivity.checkPocketInfo, so
 * on success it marks the password as set in the stored pocket info and returns RESULT_OK.
 */
public class PayPwdActivity extends BaseActivity implements View.OnClickListener {

    DebugTool DT = DebugTool.getLogger(PayPwdActivity.class);

    /**
     * Also read by PayPwdChangeActivity for both of its fields.
     */
    public static final int PWD_LENGTH = 6;

    /**
     * Holds the dialog of the latest request, so the callbacks dismiss that one.
     */
    ProgressDialog pbar;

    private EditText mPwdView;
    private Button mOkBtn;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_pay_pwd);
    }

    @Override
    protected void initPageView() {
        mPwdView = (EditText) findViewById(R.id.pay_pwd_input);
        mPwdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six: both five and seven characters leave OK disabled.
                mOkBtn.setEnabled(s.length() == PWD_LENGTH);
            }
        });
        mOkBtn = (Button) findViewById(R.id.pay_pwd_btn_ok);
        mOkBtn.setOnClickListener(this);
        // Starts disabled because the field starts empty.
        mOkBtn.setEnabled(false);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        openKeyboard(mPwdView);
    }

    @Override
    public void onClick(View v) {
        if (v == mOkBtn) {
            String pwd = mPwdView.getText().toString();
            closeKeyBoard();
            requestSetPwd(pwd);
        }
    }

    private void requestSetPwd(String pwd) {
        pbar = new ProgressDialog(this);
        pbar.setMessage("正在设置支付密码");
        pbar.show();
        // Touching outside does not close the dialog; the back key still can, since cancelable is
        // left unchanged.
        pbar.setCanceledOnTouchOutside(false);
        // Disabled while the request is in flight so that a second tap cannot send it twice.
        mOkBtn.setEnabled(false);
        MyHttpRequest<Void> request = new MyHttpRequest<Void>(this);
        request.setMap(MyParamsSet.setPayPwd(this, pwd));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_setPayPwd),
                Void.class, new MyCallBack<Void>() {  // 设置支付密码
                    @Override
                    public void onSuccess(Void model, String msg) {
                        if (pbar != null) {pbar.dismiss();}
                        // The stored info is marked at once, so the caller's checkPocketInfo
                        // passes; the refetch then brings the server's copy.
                        PocketInfo info = PocketManager.getPocketInfo(PayPwdActivity.this);
                        // If nothing is stored yet, only the refetch below updates the info.
                        if (info != null) {
                            info.setPwdStatus(PocketInfo.PWD_OK);
                            PocketManager.savePocketInfo(PayPwdActivity.this, info);
                        }
                        PocketManager.getPocketInfo(PayPwdActivity.this, null, true);
                        CustomToast.showToast(PayPwdActivity.this, "支付密码设置成功");
                        // The result is set before finish so that the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        DT.debug("setPayPwd onError:" + code);
                        if (pbar != null) {pbar.dismiss();}
                        // Clearing the field fires the watcher, so OK stays disabled until six
                        // digits are typed again.
                        mPwdView.setText("");
                        CustomToast.showToast(PayPwdActivity.this, TextUtils.isEmpty(msg) ? "支付密码设置失败" : msg);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        DT.debug("setPayPwd onFailed:" + code);
                        if (pbar != null) {pbar.dismiss();}
                        // The typed digits are kept and OK is re-enabled, so the same password can
                        // be sent again.
                        mOkBtn.setEnabled(true);
                        CustomToast.showToast(PayPwdActivity.this, "请求失败！");
                    }
                });
    }
}
