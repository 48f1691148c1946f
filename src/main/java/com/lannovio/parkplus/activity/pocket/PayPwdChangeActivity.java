/*
 * Each of the two fields has its own inner MyTextWatcher, and every edit calls textChange, which
 * ties OK to PayPwdActivity.PWD_LENGTH. A tap sends the old and new passwords through
 * MyParamsSet.changePayPwd with OK disabled. On success the activity opens ResultActivity with
 * TYPE_PAY_CHANGE_PWD and finishes. The error and failure paths dismiss the progress dialog and
 * restore OK from the field contents.
 */
package com.lannovio.parkplus.activity.pocket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.ResultActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;

/**
 * Changes the payment password: the old and the new six digits. Success opens the result page
 * for a changed password; error 42 means the old password is wrong.
 */
public class PayPwdChangeActivity extends BaseActivity implements View.OnClickListener {

    DebugTool DT = DebugTool.getLogger(PayPwdChangeActivity.class);

    /**
     * Holds the dialog of the latest request for the callbacks to dismiss.
     */
    ProgressDialog pbar;

    private EditText mOldPwdView, mNewPwdView;
    private Button mOkBtn;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_pay_pwd_change);
    }

    @Override
    protected void initPageView() {
        mOldPwdView = (EditText) findViewById(R.id.pay_pwd_change_et_old);
        mNewPwdView = (EditText) findViewById(R.id.pay_pwd_change_et_new);
        // Separate watcher instances with no shared state; both only call textChange.
        mOldPwdView.addTextChangedListener(new MyTextWatcher());
        mNewPwdView.addTextChangedListener(new MyTextWatcher());
        mOkBtn = (Button) findViewById(R.id.pay_pwd_change_btn_ok);
        mOkBtn.setOnClickListener(this);
        // Starts disabled while both fields are empty.
        mOkBtn.setEnabled(false);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        openKeyboard(mOldPwdView);
    }

    /**
     * OK is enabled only while both fields hold six characters.
     */
    private void textChange() {
        // Example: an old password of six characters and a new one of five leaves OK disabled.
        mOkBtn.setEnabled(mOldPwdView.getText().length() == PayPwdActivity.PWD_LENGTH
                && mNewPwdView.getText().length() == PayPwdActivity.PWD_LENGTH);
    }

    @Override
    public void onClick(View v) {
        if (v == mOkBtn) {
            String oldPwd = mOldPwdView.getText().toString();
            String newPwd = mNewPwdView.getText().toString();
            closeKeyBoard();
            requestChangePwd(oldPwd, newPwd);
        }
    }

    private void requestChangePwd(String oldPwd, String newPwd) {
        pbar = new ProgressDialog(this);
        pbar.setMessage("正在修改支付密码");
        pbar.show();
        pbar.setCanceledOnTouchOutside(false);
        // Each error or failure path below recomputes OK, either directly through textChange or
        // through the watcher that clearing a field fires.
        mOkBtn.setEnabled(false);
        MyHttpRequest<Void> request = new MyHttpRequest<Void>(this);
        request.setMap(MyParamsSet.changePayPwd(this, oldPwd, newPwd));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_changePayPwd),
                Void.class, new MyCallBack<Void>() {  // 修改支付密码
                    @Override
                    public void onSuccess(Void model, String msg) {
                        if (pbar != null) {pbar.dismiss();}
                        // The result page is started before finish, so it takes this screen's
                        // place.
                        Intent intent = new Intent(PayPwdChangeActivity.this, ResultActivity.class);
                        intent.putExtra(ResultActivity.ARG_TYPE, ResultActivity.TYPE_PAY_CHANGE_PWD);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        DT.debug("changePayPwd onError:" + code);
                        if (pbar != null) {pbar.dismiss();}
                        // Only the old field is cleared; the typed new password stays, and the
                        // watcher disables OK until the old one is entered again.
                        if (ErrorCode.POCKET_OLD_PWD_ERROR.equals(code)) {
                            mOldPwdView.setText("");
                            CustomToast.showToast(PayPwdChangeActivity.this, "原支付密码错误");
                        } else {
                            // Both fields are kept, so OK is enabled again whenever both still
                            // hold six characters.
                            textChange();
                            CustomToast.showToast(PayPwdChangeActivity.this, TextUtils.isEmpty(msg) ? "支付密码修改失败" : msg);
                        }
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        DT.debug("changePayPwd onFailed:" + code);
                        if (pbar != null) {pbar.dismiss();}
                        // On a failed request the typed passwords stay, and OK comes back as it
                        // was before the tap.
                        textChange();
                        CustomToast.showToast(PayPwdChangeActivity.this, "请求失败！");
                    }
                });
    }

    /**
     * Non-static so that it can call the activity's textChange; this name refers to the inner
     * class, not to the card-number formatter in com.brasadex.util, which is not imported.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit to either field.
            textChange();
        }
    }
}
