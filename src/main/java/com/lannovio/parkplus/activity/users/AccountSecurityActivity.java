/*
 * Shows the signed-in user's mobile number, real-name status and payment-password status, and
 * routes taps to the real-name or payment-password screens. The views are found in initPageView.
 * initData reads LoginState and PocketManager again on every onResume, so a status changed on
 * another screen shows when the user returns. onClick checks the same status before it acts, so a
 * finished step does nothing even if its row were still clickable. Setting a payment password
 * needs real-name verification first; without it a dialog offers to start verification.
 */
package com.lannovio.parkplus.activity.users;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.pocket.PayPwdActivity;
import com.lannovio.parkplus.activity.pocket.RealNameActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.manager.PocketManager;
import com.lannovio.parkplus.utils.DebugTool;

/**
 * 账户安全的页面
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {

    DebugTool DT = DebugTool.getLogger(AccountSecurityActivity.class);
    /**
     * Rows the user taps; both use this activity as listener and are matched by identity in
     * onClick.
     */
    private RelativeLayout rela_real_name, rela_pwd;
    private TextView security_tv_mobile, security_tv_pwd, security_tv_realname;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_account_security);
    }

    @Override
    protected void initPageView() {
        rela_real_name = (RelativeLayout) findViewById(R.id.rela_realname);
        rela_real_name.setOnClickListener(this);

        security_tv_realname = (TextView) findViewById(R.id.security_tv_realname);
        security_tv_mobile = (TextView) findViewById(R.id.security_tv_mobile);

        rela_pwd = (RelativeLayout) findViewById(R.id.rela_pwd);
        rela_pwd.setOnClickListener(this);
        security_tv_pwd = (TextView) findViewById(R.id.security_tv_pwd);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void process(Bundle savedInstanceState) {

    }

    /**
     * Needs the views from initPageView to be set already. Only finished steps change the screen:
     * a verified user gets the "已认证" label in hint colour and a row that can't be clicked, and a
     * set password hides its status text and disables its row; otherwise the layout's defaults
     * stay.
     */
    private void initData() {
        security_tv_mobile.setText(LoginState.getLoginUser(this).getMob_no());
        if (PocketManager.isRealName(this)){
            security_tv_realname.setText("已认证");
            security_tv_realname.setTextColor(getResources().getColor(R.color.text_hint));
            rela_real_name.setClickable(false);
        }
        if (PocketManager.isSetPwd(this)){
            security_tv_pwd.setVisibility(View.GONE);
            rela_pwd.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rela_real_name) {
            if (!PocketManager.isRealName(this)){
                startTo(this, RealNameActivity.class);
            }
        } else if (v == rela_pwd) {
            // Real-name status is checked before password status, so an unverified user always
            // gets the dialog, whatever isSetPwd returns.
            if (PocketManager.isRealName(this)){
                // A verified user who already has a password gets no action here.
                if (!PocketManager.isSetPwd(this)){
                    Intent intent = new Intent().setClass(this, PayPwdActivity.class);
                    startActivity(intent);
                }
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog has no title, only the message with a confirm and a cancel button;
                // cancel just dismisses it.
                builder.setTitle(null);
                builder.setMessage("为了保证您的账号安全，请在操作之前进行实名认证！");
                builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent().setClass(AccountSecurityActivity.this, RealNameActivity.class);
                        // Opened for a result with the real-name code; the updated status is picked
                        // up by initData in onResume on return.
                        startActivityForResult(intent, REQUEST_BRASADEX_SECURITY_REALNAME);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Overrides the base activity's hook; here the request code is only logged.
     */
    @Override
    public void checkPocketSucceed(int requestCode) {
        DT.debug("checkPocketSucceed:" + requestCode);
    }
}
