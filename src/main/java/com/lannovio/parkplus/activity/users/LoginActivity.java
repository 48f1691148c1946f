/*
 * Signs the user in with mobile number and password, and links to registration, verification-code
 * login and password recovery. Two text watchers keep the login button enabled only while both
 * fields hold text. login validates the input, disables the button and posts the credentials; its
 * callbacks either pass the result to loginSucceed or restore the button. A static field exposes
 * the live instance, and a posted MessageEvent of type 1001 closes the screen.
 */
package com.lannovio.parkplus.activity.users;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.MessageEvent;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	DebugTool DT = DebugTool.getLogger(LoginActivity.class);
	private Button btn_login;
	private TextView btn_register, btn_login_by_verify;

	private EditText edit_login_mobile;
	private EditText edit_login_pwd;
	private ImageView img_login_mobile_reset;
	private ImageView img_login_pwd_reset;
	private ImageView img_login_eye;

	private String mobile_no = "";
	private String password = "";
	/**
	 * False means the password is masked; only the eye icon in onClick toggles it.
	 */
	private boolean isShowPwd = false;
    private TextView mForgetPwdTv;

	/**
	 * Static handle to the latest LoginActivity, assigned in process() and cleared in onDestroy().
	 */
	public static LoginActivity instance;

	@Override
	protected void loadLayout() {
		this.setContentView(R.layout.activity_login);
	}

	@Override
	protected void initPageView() {
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_register = (TextView) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		img_login_mobile_reset = (ImageView) findViewById(R.id.img_login_mobile_reset);
		img_login_mobile_reset.setOnClickListener(this);
		img_login_pwd_reset = (ImageView) findViewById(R.id.img_login_pwd_reset);
		img_login_pwd_reset.setOnClickListener(this);
		img_login_eye = (ImageView) findViewById(R.id.img_login_eye);
		img_login_eye.setOnClickListener(this);
		btn_login_by_verify = (TextView) findViewById(R.id.btn_login_by_verify);
		btn_login_by_verify.setOnClickListener(this);

		// 手机号与密码只要有一项为空，登录按钮就不可点击
		edit_login_mobile = (EditText) findViewById(R.id.edit_login_mobile);
		// Each field gets its own watcher instance, but both call the same textChange, so a change
		// in either field can flip the button.
		edit_login_mobile.addTextChangedListener(new MyTextWatcher());
		edit_login_pwd = (EditText) findViewById(R.id.edit_login_pwd);
		edit_login_pwd.addTextChangedListener(new MyTextWatcher());
		// Prefills the last known mobile number. This setText fires the watcher, and with the
		// password still empty the button ends up disabled.
		if (!TextUtils.isEmpty(LoginState.getMobNo(this))){
			edit_login_mobile.setText(LoginState.getMobNo(LoginActivity.this));
		}

        mForgetPwdTv = (TextView) findViewById(R.id.tv_forget_pwd);
        mForgetPwdTv.setOnClickListener(this);
    }

	/**
	 * 判断登录按钮是否可点击
	 */
	private void textChange() {
		// Guards against calls made before both fields are found; btn_login is read without a
		// check, so it has to be set first, as it is at the top of initPageView. Example: mobile
		// "12345" with password "" disables the button, and "abc" as password enables it.
		if (edit_login_mobile != null && edit_login_pwd != null) {
			String mobile = edit_login_mobile.getText().toString();
			String pwd = edit_login_pwd.getText().toString();
			if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(pwd)){
				btn_login.setEnabled(true);
			}else{
				btn_login.setEnabled(false);
			}
		}
	}

	class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			textChange();
		}
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the instance that still owns the static field clears it, so a newer LoginActivity
		// created before this one is destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * 点击btn_login后执行该方法
	 */
	private void login() {
		// The values go into the fields before validation. The checks run in order: empty mobile,
		// format by Utils.isMobileNO, then empty password. Only the first one that fails shows a
		// toast, and the empty checks back up the watcher.
		mobile_no = edit_login_mobile.getText().toString();
		password = edit_login_pwd.getText().toString();
		if (TextUtils.isEmpty(mobile_no)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMobileNO(mobile_no)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			// 请求网络登录
			closeKeyBoard();
			// Blocks a second submit while the request is in flight; onFailed turns it back on,
			// and onError and onFinish set it from the fields again.
			btn_login.setEnabled(false);
			MyHttpRequest<RegisterLoginInfo> request = new MyHttpRequest<RegisterLoginInfo>(this);
			request.setMap(MyParamsSet.registerLoginParams("app_login", mobile_no, password, "", ""));
			request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_registerLogin),
					RegisterLoginInfo.class, new MyCallBack<RegisterLoginInfo>() {
						@Override
						public void onSuccess(RegisterLoginInfo info, String message) {
							// A success with a null body does nothing further here.
							if (info != null) {
								Log.i("getAddress", "" + info.getAddress());
								closeKeyBoard();
								// The activity does not finish itself here; onEvent finishes it
								// when a type-1001 event arrives.
								loginSucceed(info);
							}
						}
						@Override
						public void onError(String code, String message) {
							// Clearing the password fires the watcher, which runs textChange and
							// so leaves the button disabled while the password is empty.
							edit_login_pwd.setText("");
							ErrorCode.LoginError(LoginActivity.this, code);
							textChange();
						}

						@Override
						public void onFinish() {
							textChange();
						}

						@Override
						public void onFailed(String code, String message) {
							// Unlike onError, a failed request keeps the typed password and turns
							// the button back on directly, even if a field is now empty.
							btn_login.setEnabled(true);
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_login_mobile_reset:
			edit_login_mobile.setText("");
			break;
		case R.id.img_login_pwd_reset:
			edit_login_pwd.setText("");
			break;
        case R.id.tv_forget_pwd:
            Intent intentPwd = new Intent(this, VerifyLoginActivity.class);
            // Forgot-password and verification-code login open the same VerifyLoginActivity and
            // differ only in the "type" extra taken from VerifyActivity constants.
            intentPwd.putExtra("type", VerifyActivity.TYPE_FORGET_PWD);
            startActivity(intentPwd);
            break;

		case R.id.img_login_eye:
			// Each tap flips the flag and the icon together, so a closed eye goes with masked text
			// and an open eye with plain text.
			if (isShowPwd) {
				isShowPwd = false;
				img_login_eye.setImageResource(R.mipmap.btn_eye_close);
				edit_login_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			} else {
				isShowPwd = true;
				img_login_eye.setImageResource(R.mipmap.btn_eye_open);
				edit_login_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			}
			// 定位光标位置到文本末尾
			Editable etable = edit_login_pwd.getText();
			Selection.setSelection(etable, etable.length());
			break;
		case R.id.btn_login:
			// Each of these buttons is reported to the analytics SDK under its own event name
			// before its action runs.
			MobclickAgent.onEvent(LoginActivity.this, "Login");
			login();
			break;
		case R.id.btn_register:
			MobclickAgent.onEvent(LoginActivity.this, "Register");
			startTo(this, RegisterActivity.class);
			break;
		case R.id.btn_login_by_verify:
			MobclickAgent.onEvent(LoginActivity.this, "VerifyLogin");
			Intent intent = new Intent(this, VerifyLoginActivity.class);
			intent.putExtra("type", VerifyActivity.TYPE_LOGIN_VALIDATE);
			startActivity(intent);
			break;
		}
	}

	@Override
	@Subscribe
	public void onEvent(MessageEvent event) {
		super.onEvent(event);
		DT.debug("onEvent");
		// Null events and any type other than 1001 are ignored. Type 1001, which the log names
		// CODE_LOGIN_SUCCESS, closes this screen after the base handler has run.
		if (event != null) {
			switch (event.getEventType()) {
			case 1001:
				DT.debug("onEvent type: CODE_LOGIN_SUCCESS");
				finish();
				break;
			}
		}
	}

}
