/*
 * Collects an SMS verification code for a mobile number and, once the field reaches four
 * characters, submits it to one of three server calls chosen by the "type" extra: registration,
 * SMS-code login, or forgot-password verification. As soon as the page is processed it asks the
 * server to send a code; a successful send starts a 60-second MyCounter that keeps the resend
 * button disabled and shows the remaining seconds. The mobile number, password and type are read
 * from the intent extras in loadLayout and shared by the text watcher, the request methods and
 * their callbacks. Registration or login success stores the returned mobile number in LoginState
 * and passes the data to loginSucceed, while forgot-password success opens ResetPwdActivity with
 * the returned member token.
 */
package com.lannovio.parkplus.activity.users;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.beans.TokenInfo;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {

	DebugTool DT = DebugTool.getLogger(VerifyActivity.class);

	/** 短信验证码注册 */
	public static final String TYPE_REGISTER = "TYPE_REGISTER";
	/** 短信验证码登录 */
	public static final String TYPE_LOGIN_VALIDATE = "TYPE_LOGIN_VALIDATE";
	/** 忘记密码 */
	public static final String TYPE_FORGET_PWD = "TYPE_FORGET_PWD";
	/** 设置密码 */
	public static final String TYPE_SET_PWD = "TYPE_SET_PWD";

	/**
	 * Holds one of the TYPE_ constants taken from the "type" extra; it decides which request the
	 * text watcher sends and how the success callbacks react.
	 */
	private String type;
	/** 短信验证码最大长度为4位 */
	public final int VERIFY_MAX_LENGTH = 4;

	private LinearLayout lin_verify_explain;
	private TextView verify_tv_remark;
	private EditText et_verify;
	private ImageView img_valid_clear;
	private Button btn_verify;

	// 倒计时类
	MyCounter mCounter;

	/**
	 * Both come from intent extras; the password is only sent for registration, while SMS login
	 * passes an empty string instead.
	 */
	private String mMobile_no = "";
	private String mPassword = "";

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_verify);
		if (getIntent() != null) {
			// These values are used later by initPageView for the remark text and by the text
			// watcher, so they must be stored before the views are set up.
			type = getIntent().getExtras().getString("type");
			mMobile_no = getIntent().getExtras().getString("mobile_no");
			mPassword = getIntent().getExtras().getString("password");
			DT.debug("type:" + type);
			// Only the forgot-password flow changes the title; the other types keep the layout's
			// default title.
			if (type.equals(VerifyActivity.TYPE_FORGET_PWD)) {
				setTitle(getString(R.string.title_activity_forget_pwd));
			}
		}

	}

	@Override
	protected void initPageView() {
		lin_verify_explain = (LinearLayout) findViewById(R.id.lin_verify_explain);

		verify_tv_remark = (TextView) findViewById(R.id.verify_tv_remark);
		et_verify = (EditText) findViewById(R.id.et_verify);
		img_valid_clear = (ImageView) findViewById(R.id.img_valid_clear);
		img_valid_clear.setOnClickListener(this);
		btn_verify = (Button) findViewById(R.id.btn_verify);
		btn_verify.setOnClickListener(this);

		et_verify.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("length", "" + s.toString().length());
				// Runs after every edit, so each change that leaves at least four characters sends
				// a request with the whole current text (typing "1234" sends on the fourth digit).
				// Clearing the field also lands here, but with length 0, so nothing is sent.
				if (s.toString().length() >= VERIFY_MAX_LENGTH) {
					// 短信验证码注册
					if (type.equals(TYPE_REGISTER)) {
						Log.i(VerifyActivity.class.getSimpleName(), "用户注册");
						requestRegisterLogin(
								"app_register",
								mMobile_no,
								mPassword,
								et_verify.getText().toString(),
								"parkplus.app.register");
					} else if (type.equals(TYPE_LOGIN_VALIDATE)) {
						Log.i(VerifyActivity.class.getSimpleName(), "短信验证码登录");
						requestRegisterLogin(
								"validate_login",
								mMobile_no, "",
								et_verify.getText().toString(),
								"parkplus.validate.login");
					} else if (type.equals(TYPE_FORGET_PWD)) {
						// Any other type, TYPE_SET_PWD included, matches no branch, so no request
						// is sent.
						requestForgetPwd(et_verify.getText().toString());
					}
				}
			}
		});

		verify_tv_remark.setText("正努力跑到 " + mMobile_no + " 请等待");

	}

	@Override
	protected void process(Bundle savedInstanceState) {
		// 发送验证码
		requestVerifyCode();
	}

	/**
	 * 
	 * 获取验证码
	 */
	private void requestVerifyCode() {

		MyHttpRequest<Void> request = new MyHttpRequest<Void>(
				VerifyActivity.this);
		request.setMap(MyParamsSet.smsVerifyCode(mMobile_no));
		request.sendPostRequest(
				Constans.serverUrl
						+ getResources().getString(R.string.api_send_validate),
				Void.class, new MyCallBack<Void>() {

					@Override
					public void onSuccess(Void data, String message) {
						// Cancelling the previous timer stops two counters from updating the
						// button at once after a resend.
						if (mCounter != null) {
							mCounter.cancel();
						}
						// 总共60秒，每秒触发一下onTick()
						mCounter = new MyCounter(60 * 1000, 1 * 1000);
						mCounter.start();
						Toast.makeText(VerifyActivity.this, "验证码发送成功！",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onError(String code, String message) {
						// On failure no counter is started, so the button is not disabled by this
						// call and the user can retry right away.
						btn_verify.setText("重新发送验证码");
						Toast.makeText(VerifyActivity.this, "验证码发送失败！",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	/**
	 * 
	 * 忘记密码验证
	 */
	private void requestForgetPwd(String code) {
		MyHttpRequest<TokenInfo> request = new MyHttpRequest<TokenInfo>(this);
		request.setMap(MyParamsSet.forgetPwdParams(mMobile_no, code));
		request.sendPostRequest(
				Constans.serverUrl
						+ getResources().getString(R.string.api_forgetpwd),
				TokenInfo.class, new MyCallBack<TokenInfo>() {

					@Override
					public void onSuccess(TokenInfo data, String message) {
						// The page only moves on when a token object comes back; with null data
						// the user simply stays here.
						if (type.equals(VerifyActivity.TYPE_FORGET_PWD)
								&& data != null) {
							// 重置密码页面
							Intent intent = new Intent(VerifyActivity.this,
									ResetPwdActivity.class);
							intent.putExtra("type", type);
							// ResetPwdActivity gets the server's member token together with the
							// type. finish() takes this page off the back stack, so Back does not
							// return to code entry.
							intent.putExtra("token", data.getMember_token());
							startActivity(intent);
							finish();
						}

					}

					@Override
					public void onFailed(String code, String message) {
						CustomToast.showToast(VerifyActivity.this, "验证失败");
					}

					@Override
					public void onError(String code, String message) {
						// A null code or an unrecognised code falls through to the generic failure
						// message.
						if (code != null && code.equals(ErrorCode.SMS_VERIFICATION_ERROR)) {
							CustomToast.showToast(VerifyActivity.this, "验证码不正确");
						} else if (code != null && code.equals(ErrorCode.MEMBER_NOT_EXIT)) {
							CustomToast.showToast(VerifyActivity.this, "手机号未注册");
						} else {
							CustomToast.showToast(VerifyActivity.this, "验证失败");
						}
					}
				});
	}

	/**
	 * 账户注册 或短信验证码登录（免注册）
	 */
	private void requestRegisterLogin(String loginType, String mobile_no,
			String password, String validate, String service) {
		MyHttpRequest<RegisterLoginInfo> request = new MyHttpRequest<RegisterLoginInfo>(
				this);
		request.setMap(MyParamsSet.registerLoginParams(loginType, mobile_no,
				password, validate, ""));
		request.sendPostRequest(
				Constans.serverUrl
						+ getResources().getString(R.string.api_registerLogin),
				RegisterLoginInfo.class,
				new MyCallBack<RegisterLoginInfo>() {

					@Override
					public void onSuccess(RegisterLoginInfo data, String message) {
						String msg = "";
						if (data != null) {
							// The toast text and the stored number depend on type; for any other
							// type msg stays empty, but loginSucceed still runs.
							if (type.equals(VerifyActivity.TYPE_LOGIN_VALIDATE)) {
								LoginState.setMobNo(VerifyActivity.this, data.getMob_no());
								msg = "登录成功";
							} else if (type.equals(VerifyActivity.TYPE_REGISTER)) {
								msg = "注册成功";
								LoginState.setMobNo(VerifyActivity.this, data.getMob_no());
							}
							Toast.makeText(VerifyActivity.this, msg,
									Toast.LENGTH_SHORT).show();
							closeKeyBoard();
							loginSucceed(data);
						}
					}

					@Override
					public void onError(String code, String message) {
						// Clearing the field lets the user type a fresh code that triggers the
						// watcher again. The clear itself sends nothing because its length is 0.
						et_verify.setText("");
						ErrorCode.VerifyError(VerifyActivity.this, code);
					}
				}
				);
	}

	@Override
	public void onClick(View v) {
		// While the counter runs, onTick keeps this button disabled; it is enabled again by
		// onFinish.
		if (v == btn_verify) {
			DT.debug("btn click");
			Log.i("onclick", btn_verify.getText().toString());
			requestVerifyCode();
		} else if (v == img_valid_clear) {
			et_verify.setText("");
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops onTick and onFinish from touching the button after the
		// activity is destroyed.
		if (mCounter != null) {
			mCounter.cancel();
		}
	}

	/**
	 * An inner class, so its callbacks update the enclosing activity's btn_verify directly.
	 */
	class MyCounter extends CountDownTimer {
		MyCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("MyCounter-onTick", "onTick");
			btn_verify.setText("重新发送验证码(" + millisUntilFinished / 1000 + ")");
			btn_verify.setEnabled(false);
		}

		@Override
		public void onFinish() {
			Log.i("MyCounter-onFinish", "onFinish");
			btn_verify.setText("重新发送验证码");
			btn_verify.setEnabled(true);
		}
	}


}
