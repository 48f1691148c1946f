/*
 * Walks a user through resetting a six-digit trade password in four on-screen steps. First the
 * user picks a bound debit card, then enters cardholder name and ID to get an SMS code, then
 * enters the new password twice with that code, and finally sees a success page. The current step
 * is not stored separately: onClick picks the single button's action by checking which step layout
 * is visible, and the server replies in onSuccess swap those layouts and recolor the step
 * indicators. The selected index pos links cardList to the ID check, per-field has flags set by
 * text watchers decide when the button is clickable, and a countdown locks the resend view after
 * each code is sent.
 */
package com.brasadex.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasadex.util.IDCardUtil;
import com.brasadex.util.LogUtil;
import com.brasadex.util.ResUtil;

import framework.app.BaseActivity;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForgetTradePassWordActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public static final int DEFAULTCOUNTDOWN = 60;
	private ImageView forgetTradePasswordImageViewBack;
	private ImageView forgetTradePasswordImageViewStep1;
	private ImageView forgetTradePasswordImageViewStep2;
	private ImageView forgetTradePasswordImageViewStep3;
	private ImageView forgetTradePasswordImageViewStep4;
	
	private LinearLayout forgetTradePasswordLinearLayoutStep1;
	private LinearLayout forgetTradePasswordLinearLayoutStep2;
	private LinearLayout forgetTradePasswordLinearLayoutStep3;
	private LinearLayout forgetTradePasswordLinearLayoutStep4;
	
	private ListView forgetTradePasswordListView;
	/**
	 * The adapter reads cardList directly, so any change to the list has to be followed by
	 * notifyDataSetChanged, as initCards and onItemClick do.
	 */
	private MyAdapter myAdapter = null;
	private List<Map<String, String>> cardList = null;
	/**
	 * Index into cardList of the chosen card; -1 means none chosen, which step 1 rejects and which
	 * leaves every row's marker image hidden.
	 */
	private int pos = -1;
	
	private EditText forgetTradePasswordEditTextCardHolder;
	private EditText forgetTradePasswordEditTextCardHolderId;
	private EditText forgetTradePasswordEditTextCardNum;
	private EditText forgetTradePasswordEditTextPassword;
	private EditText forgetTradePasswordEditTextRePassword;
	private EditText forgetTradePasswordEditTextVerificationCode;
	
	private TextView forgetTradePasswordTextViewSend;
	/**
	 * Created only when a code is sent successfully, so it stays null until then; onDestroy checks
	 * for that before cancelling.
	 */
	private TimeCount timeCount;
	
	private ImageView forgetTradePasswordImageViewSuccess;
	private TextView forgetTradePasswordTextViewSuccess;
	private Button forgetTradePasswordButton;
	
	
	/**
	 * Filled-in flags for the step 2 fields (name, ID) and the step 3 fields (password, repeat,
	 * code); each watcher enables the button only when the other flags of its own step are set,
	 * and clearing any field disables it at once.
	 */
	private boolean hasName = false;
	private boolean hasId = false;
	private boolean hasPassWord = false;
	private boolean hasRePass = false;
	private boolean hasCode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int contentId = ResUtil.getLayoutID(ForgetTradePassWordActivity.this,"brasadex_forget_trade_password");
		setContentView(contentId);
		findViewById();
		myAdapter = new MyAdapter();
		cardList = new ArrayList<Map<String, String>>();
		doListen();
		// Starts loading cards at once; the list stays empty until the reply reaches onSuccess.
		queryBindCardSecurity();
		// setOnClickListener in doListen makes the button clickable, so this call has to come
		// after doListen for the button to start disabled.
		forgetTradePasswordButton.setClickable(false);
		forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color_enable"));
	}

	private void doListen() {
		forgetTradePasswordImageViewBack.setOnClickListener(this);
		forgetTradePasswordListView.setAdapter(myAdapter);
		forgetTradePasswordListView.setOnItemClickListener(this);
		forgetTradePasswordButton.setOnClickListener(this);
		forgetTradePasswordTextViewSend.setOnClickListener(this);
		
		forgetTradePasswordEditTextCardHolder.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: typing a name while the ID is still empty sets hasName but leaves the
				// button disabled; the ID watcher then enables it when its first character
				// arrives.
				if (s.toString().length() > 0) {
					hasName = true;
					if (hasId) {
						forgetTradePasswordButton.setClickable(true);
						forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color"));
					}
				}
				else
				{
					hasName = false;
					forgetTradePasswordButton.setClickable(false);
					forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color_enable"));
				}
			}
		});
		
		forgetTradePasswordEditTextCardHolderId.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					hasId = true;
					if (hasName) {
						forgetTradePasswordButton.setClickable(true);
						forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color"));
					}
				}
				else
				{
					hasId = false;
					forgetTradePasswordButton.setClickable(false);
					forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color_enable"));
				}
			}
		});
		
		forgetTradePasswordEditTextPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Step 3 only needs all three fields non-empty here; lengths and matching are
				// checked on click in forgetTransPwdSecurity.
				if (s.toString().length() > 0) {
					hasPassWord = true;
					if (hasRePass && hasCode) {
						forgetTradePasswordButton.setClickable(true);
						forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color"));
					}
				}
				else
				{
					hasPassWord = false;
					forgetTradePasswordButton.setClickable(false);
					forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color_enable"));
				}
			}
		});
		
		forgetTradePasswordEditTextRePassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					hasRePass = true;
					if (hasPassWord && hasCode) {
						forgetTradePasswordButton.setClickable(true);
						forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color"));
					}
				}
				else
				{
					hasRePass = false;
					forgetTradePasswordButton.setClickable(false);
					forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color_enable"));
				}
			}
		});
		
		forgetTradePasswordEditTextVerificationCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					hasCode = true;
					if (hasPassWord && hasRePass) {
						forgetTradePasswordButton.setClickable(true);
						forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color"));
					}
				}
				else
				{
					hasCode = false;
					forgetTradePasswordButton.setClickable(false);
					forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color_enable"));
				}
			}
		});
	}

	/***
	 * 查询绑卡列表
	 */
	private void queryBindCardSecurity() {
		// Fixed query parameters sent as literal codes; the reply is expected to carry
		// queryBindCardResults, which initCards reads.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("merId", HttpConfig.MERID);
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("cardType", "D");
		request.put("isAcctBalPay", "N");
		
		showLoading("正在发送请求，请稍候", false);
		LogUtil.w(JsonUtil.objectToJson(request));
		// The tag passed here is what onSuccess switches on to route the reply.
		ZZAllService.sharedInstance().toService("queryBindCardSecurity",
				request,
				serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYBINDCARDSECURITY);
	}
	
	@Override
	public void onSuccess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		super.onSuccess(tag, responseObj);
		// Each branch reads the reply through response, a map not declared in this class;
		// transStat equal to S means success, anything else shows respMsg in a dialog.
		LogUtil.w(response.toString());
		switch (tag) {
		case QUERYBINDCARDSECURITY:
			if ("S".equals(response.get("transStat"))) {
				initCards();
			}else{
				// A failed card query shows the server message and leaves the list empty.
				showDialogOK(response.get("respMsg") + "");
			}break;
		case FORGETTRANSPWDSECURITY:
			if ("S".equals(response.get("transStat"))) {
				// Success moves from step 3 to step 4; the back image is hidden and the button
				// relabeled, so the next click falls into the step 4 branch of onClick and
				// finishes.
				forgetTradePasswordLinearLayoutStep3.setVisibility(View.GONE);
				forgetTradePasswordLinearLayoutStep4.setVisibility(View.VISIBLE);
				forgetTradePasswordImageViewStep3.setBackgroundColor(Color.parseColor("#E9E9E9"));
				forgetTradePasswordImageViewStep4.setBackgroundColor(Color.parseColor("#E34D18"));
				forgetTradePasswordTextViewSuccess.setText("交易密码修改成功！");
				forgetTradePasswordImageViewBack.setVisibility(View.GONE);
				forgetTradePasswordButton.setText("确定");
			}else{
				showDialogOK(response.get("respMsg") + "");
			}
			break;
		case CHECKBINDCARDSECURITY:
			if ("S".equals(response.get("transStat"))) {
				showDialogOK("短信发送成功，请查收");
				// Step 3 opens with empty password and code fields, so the button is disabled here
				// and re-enabled only by the step 3 watchers.
				forgetTradePasswordButton.setClickable(false);
				forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color_enable"));
				forgetTradePasswordLinearLayoutStep2.setVisibility(View.GONE);
				forgetTradePasswordLinearLayoutStep3.setVisibility(View.VISIBLE);
				forgetTradePasswordImageViewStep2.setBackgroundColor(Color.parseColor("#E9E9E9"));
				forgetTradePasswordImageViewStep3.setBackgroundColor(Color.parseColor("#E34D18"));	
				// 60,000 ms total with a 1,000 ms tick; this runs on every successful send,
				// including resends from the resend view.
				timeCount = new TimeCount(60000, 1000);
				timeCount.start();
			}else{
				showDialogOK(response.get("respMsg") + "");
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		super.onFailed(tag, responseObj);
	}
	
	
	@SuppressWarnings("unchecked")
	private void initCards() {
		// Clearing first means a failed or malformed reply leaves the list empty rather than
		// showing the previous cards.
		cardList.clear();
		try {
			// If the key is missing or holds another type, the cast or the size call throws and
			// the catch only logs it, leaving cardList empty; notifyDataSetChanged still runs
			// below.
			ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) response
					.get("queryBindCardResults");
			// An empty card list calls showAddBankCard with AddBankCardActivity.STEP2;
			// onActivityResult re-queries the cards whenever a started activity returns.
			if (list.size() == 0) {
				// 无卡
				showAddBankCard(AddBankCardActivity.STEP2);
			}
			cardList.addAll(list);
		} catch (Exception e) {
			LogUtil.w(e);
		}
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化控件
	 */
	private void findViewById() {
		// Widget IDs are resolved by name through ResUtil at runtime, so each string here has to
		// match a widget name in the layout set in onCreate.
		forgetTradePasswordImageViewBack = (ImageView)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordImageViewBack"));
		
		forgetTradePasswordImageViewStep1 = (ImageView)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordImageViewStep1"));
		forgetTradePasswordImageViewStep2 = (ImageView)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordImageViewStep2"));
		forgetTradePasswordImageViewStep3 = (ImageView)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordImageViewStep3"));
		forgetTradePasswordImageViewStep4 = (ImageView)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordImageViewStep4"));

		
		forgetTradePasswordLinearLayoutStep1 = (LinearLayout)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordLinearLayoutStep1"));
		forgetTradePasswordLinearLayoutStep2 = (LinearLayout)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordLinearLayoutStep2"));
		forgetTradePasswordLinearLayoutStep3 = (LinearLayout)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordLinearLayoutStep3"));
		forgetTradePasswordLinearLayoutStep4 = (LinearLayout)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordLinearLayoutStep4"));
		
		forgetTradePasswordListView = (ListView)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordListView"));
		
		
		forgetTradePasswordEditTextCardHolder = (EditText)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordEditTextCardHolder"));
		forgetTradePasswordEditTextCardHolderId = (EditText)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordEditTextCardHolderId"));
		forgetTradePasswordEditTextCardNum = (EditText)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordEditTextCardNum"));
		forgetTradePasswordEditTextPassword = (EditText)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordEditTextPassword"));
		forgetTradePasswordEditTextRePassword = (EditText)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordEditTextRePassword"));
		forgetTradePasswordEditTextVerificationCode = (EditText)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordEditTextVerificationCode"));
		
		forgetTradePasswordTextViewSend = (TextView)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordTextViewSend"));
		
		forgetTradePasswordImageViewSuccess = (ImageView)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordImageViewSuccess"));
		forgetTradePasswordTextViewSuccess = (TextView)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordTextViewSuccess"));
		forgetTradePasswordButton = (Button)findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordButton"));
		
		//禁止长按输入框的监听长按事件
		forgetTradePasswordEditTextPassword.setLongClickable(false);
		forgetTradePasswordEditTextRePassword.setLongClickable(false);
		forgetTradePasswordEditTextVerificationCode.setLongClickable(false);
	}
	
	@Override
	public void onClick(View v) {
		// Back leaves from any step, hiding the keyboard first.
		if (v == forgetTradePasswordImageViewBack) {
			hideSoftInput();
			finish();
		} else if (v == forgetTradePasswordButton) {
			// The first visible step layout, checked in order 1 to 4, picks what the button does;
			// onSuccess and this method keep only one of them visible at a time.
			if (forgetTradePasswordLinearLayoutStep1.getVisibility() == View.VISIBLE) {
				hideSoftInput();
				//第一次----下一步
				if (pos < 0) {
					// 未选择银行卡
					showDialogOK("请先选择银行卡");
				} else {
					//进入第二步
					forgetTradePasswordLinearLayoutStep1.setVisibility(View.GONE);
					
					forgetTradePasswordImageViewStep1.setBackgroundColor(Color.parseColor("#E9E9E9"));
					forgetTradePasswordImageViewStep2.setBackgroundColor(Color.parseColor("#E34D18"));
					
					// The name and ID watchers re-enable the button once both step 2 fields have
					// text.
					forgetTradePasswordButton.setClickable(false);
					forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color_enable"));
					
					forgetTradePasswordLinearLayoutStep2.setVisibility(View.VISIBLE);
					// Fills the step 2 card field with the same bankName, cardTypeDesc and cardId4
					// format used by the list rows.
					forgetTradePasswordEditTextCardNum.setText(cardList.get(pos).get("bankName") + "  " + cardList.get(pos).get("cardTypeDesc") + " ("+ cardList.get(pos).get("cardId4") + ")");
					
				}
			}else if (forgetTradePasswordLinearLayoutStep2.getVisibility() == View.VISIBLE) {
				hideSoftInput();
				//第二步
				checkBindCardSecurity();
			}else if (forgetTradePasswordLinearLayoutStep3.getVisibility() == View.VISIBLE) {
				hideSoftInput();
				//第三步
				forgetTransPwdSecurity();
			}else if (forgetTradePasswordLinearLayoutStep4.getVisibility() == View.VISIBLE) {
				hideSoftInput();
				finish();
			}
		} else {
			// The resend view is the remaining view given this listener; a successful reply runs
			// the CHECKBINDCARDSECURITY branch again, which reshows step 3 and starts a new
			// 60-second timer.
			checkBindCardSecurity();
		}
	}
	
	/***
	 * 修改交易密码
	 */
	private void forgetTransPwdSecurity() {
		
		// trim means surrounding spaces neither count toward the required length of 6 nor get
		// sent.
		final String password = forgetTradePasswordEditTextPassword.getText().toString().trim();
		final String repass = forgetTradePasswordEditTextRePassword.getText().toString().trim();
		final String code = forgetTradePasswordEditTextVerificationCode.getText().toString().trim();
		
		// Checks run in order of emptiness, then length, then match, so the first failing rule
		// decides the dialog; for example, 123456 and 654321 pass every length check and fail only
		// at the match.
		if (password == null || "".equals(password)) {
			showDialogOK("请输入密码");
		}else if (repass == null || "".equals(repass)) {
			showDialogOK("请确认密码");
		}else if (code == null || "".equals(code)) {
			showDialogOK("请短信验证码");
		}else if (password.length() != 6) {
			showDialogOK("密码长度不正确");
		}else if (repass.length() != 6) {
			showDialogOK("密码长度不正确");
		}else if (code.length() != 6) {
			showDialogOK("短信验证码长度不正确");
		}else if (!password.equals(repass)) {
			showDialogOK("两次输入的密码不一致，请重新输入");
		}else {
	    	Map<String, Object> request = new HashMap<String, Object>();
	    	request.put("usrMp", HttpConfig.UsrMp);
	    	request.put("transPwd", password);
	    	request.put("authCode", code);
	    	
	    	showLoading("正在发送请求，请稍候", false);
			// The reply arrives in onSuccess under FORGETTRANSPWDSECURITY, which switches to step
			// 4 on success.
			ZZAllService.sharedInstance().toService("forgetTransPwdSecurity",
					request,
					serviceHelperDelegate,
					InterfaceConfig.HttpHelperTag.FORGETTRANSPWDSECURITY);
	    	
		}
	}
	
	/***
	 * 校验持卡人信息并发送短信验证码
	 */
	private void checkBindCardSecurity() {
		
		final String name =forgetTradePasswordEditTextCardHolder.getText().toString().trim();
		final String id = forgetTradePasswordEditTextCardHolderId.getText().toString().trim();
		// The card is read before any validation, so pos has to index cardList when this runs.
		final String payId = cardList.get(pos).get("payId");
		
		if (name == null || "".equals(name)) {
			showDialogOK("请输入姓名");
		} else if (id == null || "".equals(id)) {
			showDialogOK("请输入身份证号");
		} else if (!IDCardUtil.isIDCard(id)) {
			showDialogOK("输入的身份证号不正确，请重新输入");
		}else if (payId == null || "".equals(payId)) {
			showDialogOK("错误");
		} else {
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("usrMp", HttpConfig.UsrMp);
			request.put("cardName", name);
			// The ID is upper-cased before sending, so an ID typed ending in x goes out ending in
			// X.
			request.put("certId", id.toUpperCase());
			request.put("payId", payId);
			
			showLoading("正在发送请求，请稍候", false);
			LogUtil.w(JsonUtil.objectToJson(request));
			ZZAllService.sharedInstance().toService("checkBindCardSecurity",
					request,
					serviceHelperDelegate,
					InterfaceConfig.HttpHelperTag.CHECKBINDCARDSECURITY);
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Storing the index and redrawing the list moves the marker image to the tapped row in
		// getView, and makes step 1's button clickable.
		pos = position;
		if (pos >= 0) {
			forgetTradePasswordButton.setClickable(true);
			forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color"));
		}else{
			forgetTradePasswordButton.setClickable(false);
			forgetTradePasswordButton.setBackgroundColor(ResUtil.getColor(ForgetTradePassWordActivity.this, "brasadex_bt_color_enable"));
		}
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rows come straight from cardList, one per card, and each row's position doubles as its item
	 * ID.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cardList.size();
		}

		@Override
		public Object getItem(int position) {
			return cardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when convertView is null; otherwise the cached views are reused.
			if (convertView == null) {
				holder = new ViewHolder();
				int contentID = ResUtil.getLayoutID(ForgetTradePassWordActivity.this,"brasadex_forget_trade_password_item");
				convertView = View.inflate(ForgetTradePassWordActivity.this, contentID, null);
				holder.forgetTradePasswordItemTextView = (TextView)convertView.findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordItemTextView"));
				holder.forgetTradePasswordItemImageView = (ImageView)convertView.findViewById(ResUtil.getWidgetID(ForgetTradePassWordActivity.this,"forgetTradePasswordItemImageView"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.forgetTradePasswordItemTextView.setText(cardList.get(position).get("bankName") + "  " + cardList.get(position).get("cardTypeDesc") + " ("+ cardList.get(position).get("cardId4") + ")");
			// Hiding first is needed because a recycled row may still show the marker from the
			// position it held before; with pos 2, only row 2 turns it back on.
			holder.forgetTradePasswordItemImageView.setVisibility(View.GONE);
			if (pos >= 0) {
				if (pos == position) {
					holder.forgetTradePasswordItemImageView.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView forgetTradePasswordItemTextView;
			ImageView forgetTradePasswordItemImageView;
		
		}
		

	}
	
	
	/**
	 * Drives the resend view: disabled with a seconds-left label while counting, then re-enabled
	 * with resend text when time runs out.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			forgetTradePasswordTextViewSend.setClickable(true);
			forgetTradePasswordTextViewSend.setText("重发验证码");
			forgetTradePasswordTextViewSend.setTextColor(Color.WHITE);
			forgetTradePasswordTextViewSend.setBackgroundColor(Color.parseColor("#F08337"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Called about once per second; integer division truncates, so 42,700 ms left shows 42
			// before the resend suffix.
			forgetTradePasswordTextViewSend.setClickable(false);
			forgetTradePasswordTextViewSend.setTextColor(Color.WHITE);
			forgetTradePasswordTextViewSend.setBackgroundColor(Color.parseColor("#cccccc"));
			forgetTradePasswordTextViewSend.setText((millisUntilFinished / 1000) + "秒后重发");
		}
	}
	
	/**
	 * A Handler built with no looper argument binds to the thread that creates the activity, so
	 * messages queued by msgSend update the resend text on that thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x01:
				// Only message code 0x01 is handled; its obj is shown as the resend view's text.
				if (msg.obj.toString() != null) {
					forgetTradePasswordTextViewSend.setText(msg.obj.toString());
				}
				break;
			}
		};
	};
	
	/**
	 * Wraps what and obg into a new Message and queues it on myHandler.
	 */
	private void msgSend(int what, String obg) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obg;
		myHandler.sendMessage(msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-queries the cards whatever the request or result code, so a card added in a started
		// activity appears on return.
		queryBindCardSecurity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish calls from touching views after the
		// activity is destroyed.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}
}
