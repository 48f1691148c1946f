/*
 * Shows the payment security settings: real-name verification, a free-payment row, and setting,
 * changing and recovering the payment password. initPageView binds the rows and makes this
 * activity their click listener. onResume reads the verification and password state from
 * PocketManager each time the screen becomes visible, so returning from RealNameActivity or a
 * password screen refreshes the labels. Rows for steps already done are disabled. onClick sends
 * taps on the other rows to the matching screen, to the account check, or to a toast when no
 * password exists yet.
 */
package com.lannovio.parkplus.activity.pocket;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.PocketInfo;
import com.lannovio.parkplus.manager.BrasaDexManager;
import com.lannovio.parkplus.manager.PocketManager;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;

public class PaySecurityActivity extends BaseActivity implements View.OnClickListener {

    DebugTool DT = DebugTool.getLogger(MyPocketActivity.class);

    /**
     * The rows are the tap targets; the two TextViews inside them show the current verification
     * and password status.
     */
    private RelativeLayout security_rela_realname, security_rela_free, security_rela_setpwd,
            security_rela_modifypwd, security_rela_forgetpwd;
    private TextView mSecurityRealname, mSecuritySetpwd;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_pay_security);
    }

    @Override
    protected void initPageView() {
        security_rela_realname = (RelativeLayout) findViewById(R.id.security_rela_realname);
        security_rela_realname.setOnClickListener(this);
        mSecurityRealname = (TextView) findViewById(R.id.security_tv_realname);

        security_rela_free = (RelativeLayout) findViewById(R.id.security_rela_free);
        security_rela_free.setOnClickListener(this);

        security_rela_setpwd = (RelativeLayout) findViewById(R.id.security_rela_setpwd);
        security_rela_setpwd.setOnClickListener(this);
        mSecuritySetpwd = (TextView) findViewById(R.id.security_tv_setpwd);

        security_rela_modifypwd = (RelativeLayout) findViewById(R.id.security_rela_modifypwd);
        security_rela_modifypwd.setOnClickListener(this);

        security_rela_forgetpwd = (RelativeLayout) findViewById(R.id.security_rela_forgetpwd);
        security_rela_forgetpwd.setOnClickListener(this);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        DT.debug("process");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (PocketManager.isRealName(this)) {  // 已经实名认证
            DT.debug("已经实名认证");
            PocketInfo pocketInfo = PocketManager.getPocketInfo(this);
            // Without stored pocket info, a name or an ID, only a generic verified label can be
            // shown.
            if (pocketInfo == null || pocketInfo.getUsrName() == null
                    || pocketInfo.getCertId() == null) {
                mSecurityRealname.setText("已验证");
            } else {
                // An ID that already contains '*' or is shorter than 18 characters is shown as
                // stored; the masking branch below needs at least 18 characters for substring(15,
                // 18).
                if (pocketInfo.getCertId().contains("*")
                        || pocketInfo.getCertId().length() < 18) {
                    mSecurityRealname.setText(pocketInfo.getUsrName() + " " + pocketInfo.getCertId());
                } else {
                    // Keeps the first three characters and those at indexes 15 to 17, with twelve
                    // asterisks between them: ABCDEFGHIJKLMNOPQR becomes ABC************PQR, and
                    // any characters after index 17 are not shown.
                    mSecurityRealname.setText(pocketInfo.getUsrName() + " "
                            + pocketInfo.getCertId().substring(0, 3) + "************"
                            + pocketInfo.getCertId().substring(15, 18));
                }
            }

            // Verification is done, so the row no longer responds to taps.
            security_rela_realname.setEnabled(false);
            security_rela_realname.setClickable(false);
        } else {
            DT.debug("未实名认证");
        }

        if (PocketManager.isSetPwd(this)) {  // 已经设置支付口令
            mSecuritySetpwd.setText("已设置");
            // A password already exists, so the set row is blocked; changes go through the modify
            // row instead.
            security_rela_setpwd.setEnabled(false);
            security_rela_setpwd.setClickable(false);
        } else {
            DT.debug("未设置支付密码");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == security_rela_realname) {
            umenOnEvent(this, "RealName");
            startTo(this, RealNameActivity.class);
        } else if (v == security_rela_free) {

        } else if (v == security_rela_setpwd) {
            umenOnEvent(this, "SetPayPwd");
            // This code identifies the check to the account-check callbacks.
            checkPocketInfo(REQUEST_BRASADEX_SECURITY_PWD);
        } else if (v == security_rela_modifypwd) {
            // Changing or recovering the password needs an existing one; otherwise a toast says
            // none is set yet.
            if (PocketManager.isSetPwd(this)) {  // 已经设置支付口令
                startTo(this, PayPwdChangeActivity.class);
            } else {
                CustomToast.showToast(this, "您还没设置支付密码");
            }
        } else if (v == security_rela_forgetpwd) {
            if (PocketManager.isSetPwd(this)) {  // 已经设置支付口令
                BrasaDexManager.goToForgetPwd(this);
            } else {
                CustomToast.showToast(this, "您还没设置支付密码");
            }

        }
    }
}
