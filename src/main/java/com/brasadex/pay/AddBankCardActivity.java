/*
 * Runs a four-step flow for adding a bank card: check a six-digit transaction password, collect
 * and check card details, confirm with an SMS code, then show a completion page. Each step is a
 * layout switched between GONE and VISIBLE, and the one shared button decides what to send by
 * testing which step layout is visible. Each request goes through ZZAllService with a tag, and
 * onSuccess switches on that tag to move to the next layout. The card-bind check returns acctDate,
 * sysSeqId, gateId and smsSeq, which the final bind request sends back. The static step2 flag, set
 * from the "step" intent extra, lets the screen open at step two and skip the password.
 */
package com.brasadex.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brasadex.util.LogUtil;
import com.brasadex.util.MyTextWatcher;
import com.brasadex.util.ResUtil;
import com.brasadex.view.PasswordInputView;

import com.lannovio.parkplus.activity.WebViewActivity;

import framework.app.BaseActivity;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.HashMap;
import java.util.Map;

/**
 * One onClick and one onFocusChange serve every registered view, telling them apart by comparing
 * the view reference with each field.
 */
public class AddBankCardActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private ImageView addBankCardImageViewBack;// 返回键
	private ImageView addBankCardImageViewStep1;
	private ImageView addBankCardImageViewStep2;
	private ImageView addBankCardImageViewStep3;
	private ImageView addBankCardImageViewStep4;// 步骤图

	private LinearLayout addBankCardLinearLayoutStep1;// 输入交易密码布局
	private ScrollView addBankCardLinearLayoutStep2;// 填写银行卡信息布局
	private LinearLayout addBankCardLinearLayoutStep3;// 短信验证布局
	private LinearLayout addBankCardLinearLayoutStep4;// 完成布局

	// 第一个界面
	private PasswordInputView passWordInputView;
	/**
	 * Filled with the trimmed password text when checkTransPwdSecurity runs, and sent as
	 * "transPwd".
	 */
	private String passWord;

	// 第二个界面
	private EditText addBankCardEditTextCardHolder;// 持卡人姓名
	private ImageView addBankCardImageViewCardHolder;

	private EditText addBankCardEditTextCardHolderId;// 证件号
	private ImageView addBankCardImageViewCardHolderId;

	private EditText addBankCardEditTextCardNum;// 银行卡号
	private ImageView addBankCardImageViewCardNum;

	private EditText addBankCardEditTextCarType;// 卡类型
	private ImageView addBankCardImageViewCardType;

	private EditText addBankCardEditTextTel;// 银行预留手机号
	private ImageView addBankCardImageViewTel;

	private ImageView addBankCardImageViewCheck;// 协议勾选
	private TextView addBankCardTextViewProtocol;// 协议

	/**
	 * The text watchers, the agreement toggle and each step change all rewrite its clickable state
	 * and background colour, so whichever of them ran last decides whether a tap does anything.
	 */
	private Button addBankCardButton;// 各界面下面的按钮,复用

	// 第三个界面
	private TextView addBankCardTextViewMessage;// 文字说明
	private EditText addBankCardEditTextVerificationCode;// 验证码输入
	private TextView addBankCardTextViewSend;// 是否重发

	// 第四个界面
	private ImageView addBankCardImageViewSuccess;// 图标
	private TextView addBankCardTextViewSuccess;
	private TextView addBankCardTextViewSuccess1;// 文字说明
	private TextView addBankCardTextViewSuccess2;

	private LinearLayout addBankCarddatelimitLinear;
	private EditText addBankCardEditTextDateLimit;
	private LinearLayout addBankCardcvv2Linear;
	private EditText addBankCardEditTextcvv2;
	/**
	 * Read from the expiry field in checkCardIsBindSecurity and sent in both the bind-check and
	 * the final bind request; it must be exactly four characters only when cardType is "C".
	 */
	private String validDate = "";// 有效期 MMYY
	private String cvv2 = "";// cvv2

	// 银行卡号和手机号标志位
	private boolean hasCardNum = false;
	private boolean hasPhone = false;
	/**
	 * True means the agreement is ticked; the check image toggles it, and checkCardIsBindSecurity
	 * refuses to send while it is false.
	 */
	private boolean canClick = true; // 是否已勾选同意协议

	/**
	 * Created anew on each successful bind check and cancelled in onDestroy.
	 */
	private TimeCount timeCount; // 计时类

	// 查询卡是否绑定接口需要的参数
	String userName;// 持卡人姓名
	String userId;// 身份证号码
	/**
	 * cardId and bankPhone are set at the start of every checkCardIsBindSecurity call, before
	 * validation, and bindCardSecurity sends them, so the bind request uses the values from the
	 * most recent check.
	 */
	String cardId;// 卡号
	String bankPhone;// 手机号
	/**
	 * Set from the card-BIN query response: "D" hides the expiry and cvv2 rows, "C" clears the
	 * card fields and rejects the card, and checkCardIsBindSecurity asks for expiry and cvv2 only
	 * for "C".
	 */
	private String cardType;// 卡类型

	// 绑卡接口需要的参数
	String authCode;// 验证码
	/**
	 * These four stay empty until a successful bind check stores them; each is built with + "", so
	 * a missing response value is stored as the text "null".
	 */
	String acctDate = "";
	String sysSeqId = "";
	String smsSeq = "";
	String gateId = "";

	// 第一个步骤还是第二个步骤？
	public static boolean step2 = false;
	public static final int STEP1 = 1;
	public static final int STEP2 = 2;
	public static final int STEP3 = 3;
	public static final int STEP4 = 4;
	/**
	 * Given in seconds; it is multiplied by 1000 when the timer is built, so the countdown runs
	 * 60,000 ms.
	 */
	public static final int DEFAULTCOUNTDOWN = 60;// 默认60秒倒计时重发

	/**
	 * Drives the resend label: on each tick the label is grey, not clickable and shows the seconds
	 * left; when the timer ends it becomes clickable and reads as a resend prompt.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			addBankCardTextViewSend.setClickable(true);
			addBankCardTextViewSend.setText("重发验证码");
			addBankCardTextViewSend.setTextColor(Color.WHITE);
			addBankCardTextViewSend.setBackgroundColor(Color
					.parseColor("#F08337"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			addBankCardTextViewSend.setClickable(false);
			addBankCardTextViewSend.setTextColor(Color.WHITE);
			addBankCardTextViewSend.setBackgroundColor(Color
					.parseColor("#cccccc"));
			// Integer division drops the fraction, so 59,400 ms left shows as "59秒后重发".
			addBankCardTextViewSend.setText(millisUntilFinished / 1000
					+ "秒后重发");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResUtil.getLayoutID(this,
				"brasadex_add_bank_card"));
		// Views must be looked up before doListen attaches watchers to them and before the step2
		// branch below uses them.
		findViewById();
		doListen();
		// 刚开始是哪一个步骤？
		if (getIntent() != null) {
			// STEP1 is the default, so a missing "step" extra opens the password step.
			if (getIntent().getIntExtra("step", STEP1) == STEP2)
				step2 = true;
		}
		if (step2) {
			// 查询用户信息
			queryCardBinSecurity();

			addBankCardLinearLayoutStep1.setVisibility(View.GONE);

			addBankCardButton.setBackgroundColor(ResUtil.getColor(this,
					"brasadex_bt_color_enable"));
			// Attached here because on the password path the button only gets its listener once
			// six password characters are typed.
			addBankCardButton.setOnClickListener(this);

			addBankCardLinearLayoutStep2.setVisibility(View.VISIBLE);
			addBankCardImageViewStep1.setBackgroundColor(Color
					.parseColor("#E9E9E9"));
			addBankCardImageViewStep2
					.setBackgroundColor(Color.parseColor("#E34D18"));

			addBankCardImageViewCheck.setOnClickListener(this);
			addBankCardTextViewProtocol.setOnClickListener(this);
			String s = "我已阅读并同意《银行卡添加服务协议》";
			SpannableString ss = new SpannableString(s);
			// The first seven characters are "我已阅读并同意", so the colour span starts at index 7 and
			// covers only the bracketed agreement title through the end of the string.
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#F08337")), 7,
					s.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE); // 关键部分
			addBankCardTextViewProtocol.setText(ss);
			step2 = false;
		} else {
			// On the password path the password view takes focus at once so input can begin.
			passWordInputView.setFocusable(true);
			passWordInputView.setFocusableInTouchMode(true);
			passWordInputView.requestFocus();
		}

	}

	/**
	 * 查找各控件
	 */
	private void findViewById() {
		addBankCardImageViewBack = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardImageViewBack"));
		addBankCardImageViewStep1 = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardImageViewStep1"));
		addBankCardImageViewStep2 = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardImageViewStep2"));
		addBankCardImageViewStep3 = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardImageViewStep3"));
		addBankCardImageViewStep4 = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardImageViewStep4"));
		passWordInputView = (PasswordInputView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardPassWordInputView"));

		addBankCardLinearLayoutStep1 = (LinearLayout) findViewById(ResUtil
				.getWidgetID(this, "addBankCardLinearLayoutStep1"));
		addBankCardLinearLayoutStep2 = (ScrollView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardLinearLayoutStep2"));
		addBankCardLinearLayoutStep3 = (LinearLayout) findViewById(ResUtil
				.getWidgetID(this, "addBankCardLinearLayoutStep3"));
		addBankCardLinearLayoutStep4 = (LinearLayout) findViewById(ResUtil
				.getWidgetID(this, "addBankCardLinearLayoutStep4"));

		addBankCardEditTextCardHolder = (EditText) findViewById(ResUtil
				.getWidgetID(this, "addBankCardEditTextCardHolder"));
		addBankCardImageViewCardHolder = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardImageViewCardHolder"));

		addBankCardEditTextCardHolderId = (EditText) findViewById(ResUtil
				.getWidgetID(this, "addBankCardEditTextCardHolderId"));
		addBankCardImageViewCardHolderId = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardImageViewCardHolderId"));

		addBankCardEditTextCardNum = (EditText) findViewById(ResUtil
				.getWidgetID(this, "addBankCardEditTextCardNum"));
		addBankCardImageViewCardNum = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardImageViewCardNum"));
		// Long-click is turned off on the card number, phone and verification code fields, so the
		// long-press text menu does not open on them.
		addBankCardEditTextCardNum.setLongClickable(false);

		addBankCardEditTextCarType = (EditText) findViewById(ResUtil
				.getWidgetID(this, "addBankCardEditTextCarType"));
		addBankCardImageViewCardType = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardImageViewCardType"));

		addBankCardEditTextTel = (EditText) findViewById(ResUtil.getWidgetID(
				this, "addBankCardEditTextTel"));
		addBankCardImageViewTel = (ImageView) findViewById(ResUtil.getWidgetID(
				this, "addBankCardImageViewTel"));
		addBankCardEditTextTel.setLongClickable(false);

		addBankCardImageViewCheck = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardImageViewCheck"));
		addBankCardTextViewProtocol = (TextView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardTextViewProtocol"));

		addBankCardTextViewMessage = (TextView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardTextViewMessage"));
		addBankCardEditTextVerificationCode = (EditText) findViewById(ResUtil
				.getWidgetID(this, "addBankCardEditTextVerificationCode"));
		addBankCardTextViewSend = (TextView) findViewById(ResUtil.getWidgetID(
				this, "addBankCardTextViewSend"));
		addBankCardEditTextVerificationCode.setLongClickable(false);
		addBankCardImageViewSuccess = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardImageViewSuccess"));
		addBankCardTextViewSuccess = (TextView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardTextViewSuccess"));
		addBankCardTextViewSuccess1 = (TextView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardTextViewSuccess1"));
		addBankCardTextViewSuccess2 = (TextView) findViewById(ResUtil
				.getWidgetID(this, "addBankCardTextViewSuccess2"));

		addBankCarddatelimitLinear = (LinearLayout) findViewById(ResUtil
				.getWidgetID(this, "addBankCarddatelimitLinear"));
		addBankCardEditTextDateLimit = (EditText) findViewById(ResUtil
				.getWidgetID(this, "addBankCardEditTextDateLimit"));
		addBankCardcvv2Linear = (LinearLayout) findViewById(ResUtil
				.getWidgetID(this, "addBankCardcvv2Linear"));
		addBankCardEditTextcvv2 = (EditText) findViewById(ResUtil.getWidgetID(
				this, "addBankCardEditTextcvv2"));

		addBankCardButton = (Button) findViewById(ResUtil.getWidgetID(this,
				"addBankCardButton"));
		// 按钮开始是不能点击的
		addBankCardButton.setClickable(false);

		addBankCardImageViewCardHolder.setOnClickListener(this);
		addBankCardImageViewCardHolderId.setOnClickListener(this);
		addBankCardImageViewTel.setOnClickListener(this);

		addOnLayoutChangeListener(findViewById(ResUtil.getWidgetID(this,
				"addcard_layout")));// 检测软键盘
	}

	/**
	 * 各种监听事件
	 */
	private void doListen() {
		addBankCardImageViewBack.setOnClickListener(this);
		// When the card-number field loses focus with text in it, onFocusChange runs the card-BIN
		// query.
		addBankCardEditTextCardNum.setOnFocusChangeListener(this);
		addBankCardTextViewSend.setOnClickListener(this);
		// Two watchers are attached to the card-number field: this one only tracks whether the
		// field is empty, and MyTextWatcher is added after it.
		addBankCardEditTextCardNum.addTextChangedListener(new TextWatcher() {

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
				// Typing the first digit enables the button only if the phone field already has
				// text and the agreement is ticked; clearing the field always disables it,
				// whatever the other flags say.
				if (s.toString().length() > 0) {
					hasCardNum = true;
					if (hasPhone && canClick) {
						addBankCardButton.setClickable(true);
						addBankCardButton.setBackgroundColor(ResUtil.getColor(
								AddBankCardActivity.this, "brasadex_bt_color"));
					}

				} else {
					hasCardNum = false;
					addBankCardButton.setClickable(false);
					addBankCardButton.setBackgroundColor(ResUtil.getColor(
							AddBankCardActivity.this, "brasadex_bt_color_enable"));
				}
			}
		});
		addBankCardEditTextCardNum.addTextChangedListener(new MyTextWatcher(
				addBankCardEditTextCardNum));
		addBankCardEditTextTel.addTextChangedListener(new TextWatcher() {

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
				// Mirror of the card-number watcher with the roles of hasPhone and hasCardNum
				// swapped.
				if (s.toString().length() > 0) {
					hasPhone = true;
					if (hasCardNum && canClick) {
						addBankCardButton.setClickable(true);
						addBankCardButton.setBackgroundColor(ResUtil.getColor(
								AddBankCardActivity.this, "brasadex_bt_color"));
					}
				} else {
					hasPhone = false;
					addBankCardButton.setClickable(false);
					addBankCardButton.setBackgroundColor(ResUtil.getColor(
							AddBankCardActivity.this, "brasadex_bt_color_enable"));
				}
			}
		});
		addBankCardEditTextVerificationCode
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// The code field belongs to step three, so the visibility test keeps this
						// watcher from enabling the button while another step is on screen.
						if (addBankCardEditTextVerificationCode.getVisibility() == View.VISIBLE
								&& s.length() > 0) {
							addBankCardButton.setClickable(true);
							addBankCardButton.setBackgroundColor(ResUtil
									.getColor(AddBankCardActivity.this,
											"brasadex_bt_color"));
						} else {
							addBankCardButton.setClickable(false);
							addBankCardButton.setBackgroundColor(ResUtil
									.getColor(AddBankCardActivity.this,
											"brasadex_bt_color_enable"));
						}
					}
				});

		passWordInputView.addTextChangedListener(new TextWatcher() {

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
				// At six or more characters the button is enabled and given its listener, and the
				// password is submitted at once without a tap; checkTransPwdSecurity still rejects
				// any length other than exactly six.
				if (s.toString().length() >= 6) {
					addBankCardButton.setClickable(true);
					addBankCardButton.setBackgroundColor(ResUtil.getColor(
							AddBankCardActivity.this, "brasadex_bt_color"));
					addBankCardButton.setOnClickListener(AddBankCardActivity.this);
					hideSoftInput();
					checkTransPwdSecurity();
				} else {
					addBankCardButton.setClickable(false);
					addBankCardButton.setBackgroundColor(ResUtil.getColor(
							AddBankCardActivity.this, "brasadex_bt_color_enable"));
				}
			}
		});
	}

	// 软键盘隐藏的回调
	public void onSoftInputClosed() {
		super.onSoftInputClosed();
		// Together with onFocusChange, this means the BIN query runs whether the user closes the
		// keyboard or moves to another field, as long as the card number is non-empty.
		if (addBankCardEditTextCardNum.isFocused()) {
			if (!TextUtils.isEmpty(addBankCardEditTextCardNum.getText())) {
				queryCardBinSecurity();
			}
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (v == addBankCardEditTextCardNum) {
			if (!hasFocus) { // 失去焦点
				if (!TextUtils.isEmpty(addBankCardEditTextCardNum.getText())) {
					queryCardBinSecurity();
				}
			}
		}
	}

	public void onClick(View v) {// 点击事件
		if (v == addBankCardImageViewBack) {// 返回事件,也可以在keydown中重写
			hideSoftInput();
			finish();
		} else if (v == addBankCardButton) {
			// The visible step layout picks the request: password check, bind check, final bind,
			// or closing the screen on step four.
			if (addBankCardLinearLayoutStep1.getVisibility() == View.VISIBLE) {
				// 验证密码之后的操作
				hideSoftInput();
				checkTransPwdSecurity();
			} else if (addBankCardLinearLayoutStep2.getVisibility() == View.VISIBLE) {
				// 查询我的银行卡之后的操作
				hideSoftInput();
				checkCardIsBindSecurity();
			} else if (addBankCardLinearLayoutStep3.getVisibility() == View.VISIBLE) {
				// 收到验证码之后的操作
				hideSoftInput();
				bindCardSecurity();
			} else if (addBankCardLinearLayoutStep4.getVisibility() == View.VISIBLE) {
				// 这是完成的按钮事件
				setResult(13);
				hideSoftInput();
				finish();
			}
		} else if (v == addBankCardImageViewCheck) {// 是否同意协议
			// Unticking disables the button at once; ticking re-enables it only when both the card
			// number and phone fields have text.
			if (canClick) {
				canClick = false;
				addBankCardImageViewCheck.setBackground(ResUtil.getDrawable(AddBankCardActivity.this,
						"brasadex_no"));
				addBankCardButton.setClickable(false);
				addBankCardButton.setBackgroundColor(ResUtil.getColor(
						AddBankCardActivity.this, "brasadex_bt_color_enable"));
			} else {
				if (hasCardNum && hasPhone) {
					addBankCardButton.setClickable(true);
					addBankCardButton.setBackgroundColor(ResUtil.getColor(
							AddBankCardActivity.this, "brasadex_bt_color"));
				}
				addBankCardImageViewCheck.setBackground(ResUtil.getDrawable(AddBankCardActivity.this,
						"brasadex_yes"));
				canClick = true;
			}

		} else if (v == addBankCardTextViewProtocol) {
			// 银行卡签约协议
			Intent intent = new Intent();
			intent.putExtra("url", HttpConfig.CARDADDAGREEMENTURL);
			intent.setClass(AddBankCardActivity.this, WebViewActivity.class);
			startActivity(intent);
		} else if (v == addBankCardTextViewSend) {// 重新发送短信验证码
			// Resending repeats the whole bind check, so on success a new countdown starts and
			// acctDate, sysSeqId, gateId and smsSeq are replaced.
			checkCardIsBindSecurity();
		} else if (v == addBankCardImageViewCardHolder) {
			showDialogOK("为保证账户资金安全，只能绑定认证用户本人的银行卡");
		} else if (v == addBankCardImageViewCardHolderId) {
			showDialogOK("为保证账户资金安全，只能绑定认证用户本人的身份证");
		} else if (v == addBankCardImageViewTel) {
			showDialogOK("银行预留的手机号码是办理该银行卡时所填写的手机号码。没有预留、手机号忘记或已停用，请联系银行客服更新处理。");
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On step four super.onKeyDown is skipped, so the back key does not close the screen;
			// the back arrow is hidden at that point too, which leaves the done button as the only
			// way out.
			if (addBankCardLinearLayoutStep4.getVisibility() == View.VISIBLE) {
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks no longer update the resend label after the
		// activity is gone.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}

	/**
	 * 绑卡接口
	 */
	private void bindCardSecurity() {
		authCode = addBankCardEditTextVerificationCode.getText().toString()
				.trim();
		// The code is trimmed first, so exactly six characters must remain.
		if (authCode.length() != 6) {
			showDialogOK("验证码长度不正确");
		} else {
			// 参数
			Map<String, Object> request = new HashMap<String, Object>();
			// Combines the card and phone from the last bind check with the four server values
			// stored on its success, so this request only makes sense after a successful
			// CHECKCARDISBINDSECURITY.
			request.put("usrMp", HttpConfig.UsrMp);
			request.put("cardId", cardId);
			request.put("bankPhone", bankPhone);
			request.put("authCode", authCode);
			request.put("acctDate", acctDate);
			request.put("sysSeqId", sysSeqId);
			request.put("gateId", gateId);
			request.put("smsSeq", smsSeq);
			request.put("validDate", validDate);
			request.put("cvv2", cvv2);

			// An empty config value is sent as an empty string rather than left out of the map.
			if (!TextUtils.isEmpty(HttpConfig.ADDCARDMERRETURL)) {
				request.put("merRetUrl", HttpConfig.ADDCARDMERRETURL);
			} else {
				request.put("merRetUrl", "");
			}

			showLoading("正在发送请求，请稍候", false);

			// 操作
			ZZAllService.sharedInstance().toService(
					"bindCardSecurity",
					request,
					serviceHelperDelegate,
					InterfaceConfig.HttpHelperTag.BINDCARDSECURITY);
		}
	}

	/**
	 * 第一个接口验证交易密码
	 */
	private void checkTransPwdSecurity() {
		passWord = passWordInputView.getText().toString().trim();
		// Exactly six characters are needed after trimming; anything else only shows a dialog and
		// sends nothing.
		if (passWord.length() != 6) {
			showDialogOK("密码长度不正确");
		} else {
			// 显示正在加载
			showLoading("交易密码验证中，请稍候", false);
			// 参数
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("usrMp", HttpConfig.UsrMp);
			request.put("transPwd", passWord);

			// 操作
			ZZAllService.sharedInstance().toService(
					"checkTransPwdSecurity",
					request,
					serviceHelperDelegate,
					InterfaceConfig.HttpHelperTag.CHECKTRANSPWDSECURITY);

		}
	}

	public void onSuccess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		super.onSuccess(tag, responseObj);
		LogUtil.w(response + "");
		switch (tag) {
		// 第一个
		case CHECKTRANSPWDSECURITY:
			// The response value has "" appended before the compare, so a missing transStat
			// becomes "null" and counts as failure; the other cases compare the raw value, where
			// anything but the String "S" also fails.
			if ("S".equals(response.get("transStat") + "")) {// 检验交易密码成功
				addBankCardLinearLayoutStep1.setVisibility(View.GONE);// 布局变化
				addBankCardButton.setBackgroundColor(ResUtil.getColor(this,
						"brasadex_bt_color_enable"));
				addBankCardButton.setClickable(false);
				addBankCardLinearLayoutStep2.setVisibility(View.VISIBLE);
				addBankCardImageViewStep1.setBackgroundColor(Color
						.parseColor("#E9E9E9"));
				addBankCardImageViewStep2.setBackgroundColor(Color
						.parseColor("#E34D18"));

				addBankCardImageViewCheck.setOnClickListener(this);
				addBankCardTextViewProtocol.setOnClickListener(this);
				String s = "我已阅读并同意《银行卡添加服务协议》";
				SpannableString ss = new SpannableString(s);
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#F08337")),
						7, s.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE); // 关键部分
				addBankCardTextViewProtocol.setText(ss);

				// 收到更换布局消息,开始查询银行卡信息
				queryCardBinSecurity();

			} else {
				// 处理错误,清空密码框
				passWordInputView.setText("");
				passWordInputView.invalidate();
				showForgetPwdDialog(response.get("respMsg") + "",
						new View.OnClickListener() {
							public void onClick(View v) {
							}
						});
			}
			break;
		// 第四个
		case BINDCARDSECURITY:
			// On success the screen moves to step four and the back arrow is hidden, which
			// together with onKeyDown blocks leaving without the done button.
			if ("S".equals(response.get("transStat"))) {
				// 绑卡成功
				addBankCardLinearLayoutStep3.setVisibility(View.GONE);
				addBankCardLinearLayoutStep4.setVisibility(View.VISIBLE);
				addBankCardImageViewStep3
						.setBackgroundColor(Color.parseColor("#E9E9E9"));
				addBankCardImageViewStep4
						.setBackgroundColor(Color.parseColor("#E34D18"));
				addBankCardButton.setText("完成");
				addBankCardTextViewSuccess.setText("银行卡添加成功！");
				addBankCardImageViewBack.setVisibility(View.GONE);
				addBankCardTextViewSuccess1.setText("您已经完成支付认证，");
				addBankCardTextViewSuccess2
						.setText("马上体验手机话费充值，信用卡还款和水电煤缴费！");
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
			break;
		// 第二个
		case CHECKCARDISBINDSECURITY:
			// On success the button is disabled until a code is typed, step three is shown, the
			// four server values are stored for bindCardSecurity, and the resend countdown starts.
			if ("S".equals(response.get("transStat"))) {

				addBankCardButton.setBackgroundColor(ResUtil.getColor(this,
						"brasadex_bt_color_enable"));
				addBankCardButton.setClickable(false);
				addBankCardLinearLayoutStep2.setVisibility(View.GONE);
				addBankCardImageViewStep2.setBackgroundColor(Color
						.parseColor("#E9E9E9"));

				addBankCardLinearLayoutStep3.setVisibility(View.VISIBLE);
				addBankCardImageViewStep3.setBackgroundColor(Color
						.parseColor("#E34D18"));

				acctDate = response.get("acctDate") + "";
				sysSeqId = response.get("sysSeqId") + "";
				gateId = response.get("gateId") + "";
				smsSeq = response.get("smsSeq") + "";

				// 60 × 1000 gives a 60,000 ms countdown with a 1,000 ms tick.
				timeCount = new TimeCount(DEFAULTCOUNTDOWN * 1000, 1000);
				timeCount.start();

			} else {
				showDialogOK(response.get("respMsg") + "");
			}
			break;
		case QUERYCARDBINSECURITY:
			// On success the bank name, holder name and ID number fields are filled from the
			// response; for a card type other than "D" or "C" the expiry and cvv2 rows are left as
			// they are.
			if ("S".equals(response.get("transStat"))) {
				// 银行卡查询成功,更新银行卡信息
				String bankName = response.get("bankName") + "";
				addBankCardEditTextCarType.setText(bankName);
				addBankCardEditTextCardHolder.setText(response.get("usrName")
						+ "");// 持卡人
				addBankCardEditTextCardHolderId.setText(response.get("certId")
						+ "");
				cardType = response.get("cardType") + "";
				if ("D".equals(cardType)) {
					addBankCarddatelimitLinear.setVisibility(View.GONE);
					addBankCardcvv2Linear.setVisibility(View.GONE);
				} else if ("C".equals(cardType)) {
					// A "C" card is rejected by clearing the card number; the empty number then
					// makes the card watcher disable the button.
					addBankCardEditTextCardNum.setText("");
					addBankCardEditTextCarType.setText("");
					showDialogOK("暂不支持该卡号");
				}

			} else {
				showDialogOK("暂不支持该卡号");
			}
			break;
		default:
			break;
		}
	}

	public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		super.onFailed(tag, responseObj);
		// The failure object's string form is shown to the user as-is.
		showDialogOK(responseObj + "");
	}

	/**
	 * 第二个接口查询卡是否绑定过
	 */
	private void checkCardIsBindSecurity() {
		userName = addBankCardEditTextCardHolder.getText().toString().trim();
		userId = addBankCardEditTextCardHolderId.getText().toString().trim();
		// Spaces are removed from the card number, so "6222 0200" is sent as "62220200".
		cardId = addBankCardEditTextCardNum.getText().toString().trim()
				.replace(" ", "");
		bankPhone = addBankCardEditTextTel.getText().toString().trim();

		// Checks run in order, and the first one that fails shows its message: agreement ticked,
		// card number present, phone present, phone exactly 11 characters, phone starting with 1.
		if (!canClick) {
			showDialogOK("请先阅读并同意服务协议");
		} else if (cardId == null || "".equals(cardId)) {
			showDialogOK("请输入银行卡号");
		} else if (bankPhone == null || "".equals(bankPhone)) {
			showDialogOK("请输入银行预留手机号");
		} else if (bankPhone.length() != 11) {
			showDialogOK("手机号码长度不正确");
		} else if (!bankPhone.startsWith("1")) {
			showDialogOK("手机号码必须以1开头");
		} else {
			// Length 11 has already been checked, so both substrings are in range: characters 0–2
			// and 7–10 are kept, giving abc****hijk for a number abcdefghijk.
			addBankCardTextViewMessage.setText("本次交易需要短信验证，验证码已发至手机：" + bankPhone.substring(0, 3)
							+ "****" + bankPhone.substring(7, 11)
							+ ",请按提示操作。");

			validDate = addBankCardEditTextDateLimit.getText() == null ? ""
					: addBankCardEditTextDateLimit.getText().toString();
			cvv2 = addBankCardEditTextcvv2.getText() == null ? ""
					: addBankCardEditTextcvv2.getText().toString();

			// For type "C" the expiry must be exactly four characters and the cvv2 field must hold
			// three characters, or a dialog is shown and nothing is sent.
			if ("C".equals(cardType)) {
				if (validDate == null || "".equals(validDate)
						|| validDate.length() != 4) {
					showDialogOK("请输入四位卡有效期月年(如0225)");
					return;
				} else if (addBankCardEditTextcvv2 == null
						|| "".equals(addBankCardEditTextcvv2)
						|| addBankCardEditTextcvv2.length() != 3) {
					showDialogOK("请输入卡背面三位cvv2");
					return;
				}
			}

			// 参数
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("usrMp", HttpConfig.UsrMp);
			// The card number is upper-cased only in this request; the cardId field keeps its
			// original case, and that is what bindCardSecurity sends.
			request.put("cardId", cardId.toUpperCase());
			request.put("bankPhone", bankPhone);
			// The reminder fields are always sent as empty strings.
			request.put("isCloseReminderDate", "");
			request.put("reminderDate", "");
			request.put("cvv2", cvv2);
			request.put("validDate", validDate);

			showLoading("正在发送请求，请稍候", false);

			// 操作
			ZZAllService.sharedInstance().toService(
					"checkCardIsBindSecurity",
					request,
					serviceHelperDelegate,
					InterfaceConfig.HttpHelperTag.CHECKCARDISBINDSECURITY);
		}
	}

	/**
	 * 是否支持该卡
	 */
	private void queryCardBinSecurity() {
		// 参数
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		// The card number is read straight from the field with spaces removed; this does not
		// update the cardId field.
		request.put("cardId", addBankCardEditTextCardNum.getText().toString()
				.trim().replace(" ", ""));
		// 日志中不输出卡号和手机号
		Map<String, Object> logRequest = new HashMap<String, Object>(request);
		logRequest.remove("cardId");
		logRequest.remove("usrMp");
		LogUtil.w(JsonUtil.objectToJson(logRequest));

		// 操作
		ZZAllService.sharedInstance().toService("queryCardBinSecurity",
				request, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYCARDBINSECURITY);
	}

	/**
	 * Wraps what and text in a Message and posts it to myHandler, which updates the resend label
	 * for what == 1.
	 */
	private void msgSend(int what, String obg) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obg;
		myHandler.sendMessage(msg);
	}

	/**
	 * Built without a Looper argument, so it is tied to the thread that creates the activity, and
	 * handleMessage can update views.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj.toString() != null) {
					addBankCardTextViewSend.setText(msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};
}
