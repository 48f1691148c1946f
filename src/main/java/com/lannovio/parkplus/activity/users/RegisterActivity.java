/*
 * Registration screen that collects a mobile number and password. Once they pass the checks, it
 * hands them to VerifyActivity with the register type and closes itself. The register button is
 * enabled only while both fields are non-empty and the agreement box is ticked, and textChange
 * recomputes that state from the text watchers and the checkbox listener. onClick routes taps to
 * the clear buttons, the password eye toggle, the agreement page and the submit path.
 */
package com.lannovio.parkplus.activity.users;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.WebViewActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.NetworkUtils;
import com.lannovio.parkplus.utils.Utils;

//注册页
public class RegisterActivity extends BaseActivity implements View.OnClickListener {


    DebugTool DT = DebugTool.getLogger(RegisterActivity.class);

    private Button btn_register;
    private ImageView img_register_mob_reset, img_register_pwd_reset, img_register_eye;  //清除或显示密码
    private EditText et_register_mobile, et_register_pwd;
    private TextView tv_register_agreement; //用户协议
    private CheckBox ck_register;   //是否已阅读并同意用户协议

    /**
     * Filled from the fields only when register is tapped.
     */
    private String mMobile_no = "", mPassword = "";
    /**
     * Mirrors the agreement checkbox; its listener updates it and textChange reads it.
     */
    private boolean isCheck = true;
    /**
     * Tracks whether the password is shown in plain text; each eye tap flips it.
     */
    private boolean isShowPwd = false;  //是否显示密码

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initPageView() {
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);

        img_register_mob_reset = (ImageView) findViewById(R.id.img_register_mob_reset);
        img_register_mob_reset.setOnClickListener(this);

        img_register_pwd_reset = (ImageView) findViewById(R.id.img_register_pwd_reset);
        img_register_pwd_reset.setOnClickListener(this);

        img_register_eye = (ImageView) findViewById(R.id.img_register_eye);
        img_register_eye.setOnClickListener(this);

        tv_register_agreement = (TextView) findViewById(R.id.tv_register_agreement);
        tv_register_agreement.setOnClickListener(this);

        ck_register = (CheckBox) findViewById(R.id.ck_register);

        et_register_mobile = (EditText) findViewById(R.id.et_register_mobile);
        // Each field gets its own watcher instance, and both call textChange after every edit.
        et_register_mobile.addTextChangedListener(new MyTextWatcher());

        et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
        et_register_pwd.addTextChangedListener(new MyTextWatcher());

        SpannableString ss = new SpannableString("同意<贝壳停车用户注册协议>");
        // The colour span covers offsets 2 to 14, which in this 14-character string is everything
        // after the leading 同意, so only the bracketed agreement title is coloured.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#f08337")), 2, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_register_agreement.setText(ss);

        ck_register.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;
                textChange();
            }
        });
    }

    /**
     * Decides whether register can be pressed, and does nothing unless both fields have been
     * found.
     */
    private void textChange() {
        if (et_register_mobile != null && et_register_pwd != null) {
            String mobile = et_register_mobile.getText().toString();
            String pwd = et_register_pwd.getText().toString();
            if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(pwd) || !isCheck) {
                btn_register.setEnabled(false);
            } else {
                btn_register.setEnabled(true);
            }
        }
    }

    @Override
    protected void process(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference here, not by id.
        if (v == btn_register) {  //下一步
            DT.debug("btn click");
            gotoVerifyCode();
        } else if (v == img_register_mob_reset) {
            et_register_mobile.setText("");
        } else if (v == img_register_pwd_reset) {
            et_register_pwd.setText("");
        } else if (v == img_register_eye) {
            //显示或隐藏密码
            if (isShowPwd) {  //显示则隐藏
                isShowPwd = false;
                img_register_eye.setImageResource(R.mipmap.btn_eye_close);
                et_register_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

            } else {  //否则显示
                isShowPwd = true;
                img_register_eye.setImageResource(R.mipmap.btn_eye_open);
                et_register_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Changing the transformation method moves the cursor, so this puts it back at the end
            // of the password.
            Editable etable = et_register_pwd.getText();
            Selection.setSelection(etable, etable.length());
        } else if (v == tv_register_agreement) {

            Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
            // The agreement page is a fixed path under the server base URL, shown in
            // WebViewActivity.
            intent.putExtra(WebViewActivity.ARG_URL, Constans.serverUrl + "parrot/protocol/parkplus/user");
            intent.putExtra(WebViewActivity.ARG_TITLE, "用户服务协议");
            startActivity(intent);

        }

    }

    /**
     * Checks run in order, and the first one that fails shows its toast and stops: agreement
     * ticked, mobile non-empty and valid by Utils.isMobileNO, password non-empty and at least 6
     * characters (so "12345" fails and "123456" passes), then network connected. The checkbox is
     * read directly here as well as through the button's enabled state.
     */
    private void gotoVerifyCode() {
        if (!ck_register.isChecked()) {
            Toast.makeText(this, "请同意用户协议", Toast.LENGTH_SHORT).show();
            return;
        }
        mMobile_no = et_register_mobile.getText().toString();
        mPassword = et_register_pwd.getText().toString();
        if (TextUtils.isEmpty(mMobile_no)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNO(mMobile_no)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mPassword)) {
            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
        } else if (mPassword.length() < 6) {
            Toast.makeText(this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.isNetworkConnected(this)) {
            CustomToast.showToast(this, getString(R.string.tips_no_network));
        } else {
            // Type, mobile_no and password are passed on only when every check passes, and this
            // screen finishes so that back does not return to it.
            Intent intent = new Intent(RegisterActivity.this, VerifyActivity.class);
            intent.putExtra("type", VerifyActivity.TYPE_REGISTER);
            intent.putExtra("mobile_no", mMobile_no);
            intent.putExtra("password", mPassword);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            textChange();
        }
    }
}
