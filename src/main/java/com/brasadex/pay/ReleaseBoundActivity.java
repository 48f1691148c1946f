/*
 * Lets the user unbind the payment card named by the "payId" extra after re-entering the six-digit
 * trade password. Typing into the password view toggles the unbind button. Once six or more
 * characters are present, it sends a checkTransPwdSecurity request through ZZAllService. A
 * successful check opens a confirmation via showReleaseBankCard, and that confirmation's listener
 * sends deleteCardBinSecurity. Both replies come back through onSuccess, keyed by HttpHelperTag; a
 * successful delete ends the activity with result code 1, while the back arrow ends it with result
 * code 2.
 */
package com.brasadex.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasadex.util.LogUtil;
import com.brasadex.util.ResUtil;
import com.brasadex.view.PasswordInputView;

import framework.app.BaseActivity;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.HashMap;
import java.util.Map;

public class ReleaseBoundActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView			releaseBoundImageViewBack;
	private PasswordInputView	releaseBoundPassWordInputView;
	private Button				releaseBoundButton;
	private LinearLayout		releaseBoundLinearLayoutMain;
	private LinearLayout		releaseBoundLinearLayoutSuccess;
	
	Intent intent;
	/**
	 * payId comes from the launching intent and is sent unchanged in the delete request; passWord
	 * is re-read from the input view each time a check is built.
	 */
	String payId;
	String passWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int resID = ResUtil.getLayoutID(this, "brasadex_activity_release_bound");
		setContentView(resID);
		releaseBoundImageViewBack = (ImageView) findViewById(ResUtil.getWidgetID(this, "releaseBoundImageViewBack")); // 返回键
		releaseBoundPassWordInputView = (PasswordInputView) findViewById(ResUtil.getWidgetID(this, "releaseBoundPassWordInputView")); // 交易密码
		releaseBoundButton = (Button) findViewById(ResUtil.getWidgetID(this, "releaseBoundButton")); // 解除绑卡
		releaseBoundLinearLayoutMain = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "releaseBoundLinearLayoutMain")); // 主页面
		releaseBoundLinearLayoutSuccess = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "releaseBoundLinearLayoutSuccess")); // 成功页面
		intent = getIntent();
		payId = intent.getStringExtra("payId");
		
		releaseBoundImageViewBack.setOnClickListener(this);
		releaseBoundButton.setOnClickListener(this);
		// The button starts unclickable with the "brasadex_bt_color_enable" color;
		// afterTextChanged is the only place that makes it clickable.
		releaseBoundButton.setClickable(false);
		releaseBoundButton.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color_enable"));
		
		releaseBoundPassWordInputView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Six or more characters enable the button and immediately start the password
				// check, so a full entry sends a request without any tap; deleting back to five
				// characters disables the button again.
				if (s.toString().length() >= 6)
				{
					releaseBoundButton.setClickable(true);
					releaseBoundButton.setBackgroundColor(ResUtil.getColor(ReleaseBoundActivity.this, "brasadex_bt_color"));
					hideSoftInput();
					checkTransPwdSecurity();
				}
				else
				{
					releaseBoundButton.setClickable(false);
					releaseBoundButton.setBackgroundColor(ResUtil.getColor(ReleaseBoundActivity.this, "brasadex_bt_color_enable"));
				}
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == releaseBoundImageViewBack)
		{
			hideSoftInput();
			setResult(2);
			finish();
		}
		else if (v == releaseBoundButton)
		{
			/** 由于能点击releaseBoundButton, 说明完成密码都已经输入 **/
			if (releaseBoundLinearLayoutMain.getVisibility() == View.VISIBLE)
			{
				// Trimming happens before the length test, so anything other than exactly six
				// characters after trimming, such as seven, gets a dialog and sends no request.
				passWord = releaseBoundPassWordInputView.getText().toString().trim();
				
				if (passWord.length() != 6)
				{
					showDialogOK("密码长度不正确，请重新输入");
					return;
				}
				checkTransPwdSecurity();
			}
			else if (releaseBoundLinearLayoutSuccess.getVisibility() == View.VISIBLE)
			{
				// When the success layout is showing, this returns to BankCardManagerActivity;
				// CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and finishes
				// the activities above it.
				Intent intent = new Intent(this, BankCardManagerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); // 从栈顶开始清空当前Activity外的所有Activity
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * 核验交易密码
	 */
	private void checkTransPwdSecurity()
	{
		// The password is read again here rather than taken from onClick, because the text watcher
		// calls this method directly.
		passWord = releaseBoundPassWordInputView.getText().toString().trim();
		showLoading("交易密码验证中，请稍候", false);
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("transPwd", passWord);
		
		ZZAllService.sharedInstance().toService("checkTransPwdSecurity", request, serviceHelperDelegate, InterfaceConfig.HttpHelperTag.CHECKTRANSPWDSECURITY);
	}
	
	/**
	 * 解除绑卡
	 */
	private void deleteCardBinSecurity()
	{
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("payId", payId);
		// merRetUrl is always sent, falling back to an empty string when
		// HttpConfig.RELEASECARDMERRETURL is null or empty.
		if (!TextUtils.isEmpty(HttpConfig.RELEASECARDMERRETURL))
		{
			request.put("merRetUrl", HttpConfig.RELEASECARDMERRETURL);
		}
		else
		{
			request.put("merRetUrl", "");
		}
		showLoading("正在发送请求，请稍候", false);
		// The logged JSON holds usrMp, payId and merRetUrl, not the password.
		LogUtil.w(JsonUtil.objectToJson(request));
		ZZAllService.sharedInstance().toService("deleteCardBinSecurity", request, serviceHelperDelegate, InterfaceConfig.HttpHelperTag.DELETECARDBINSECURITY);
	}
	
	@Override
	public void onSuccess(InterfaceConfig.HttpHelperTag what, Object rspData)
	{
		super.onSuccess(what, rspData);
		switch (what)
		{
		case CHECKTRANSPWDSECURITY:
			// Only a transStat of "S" counts as a verified password, and the card is deleted only
			// after the user confirms in the showReleaseBankCard dialog.
			if ("S".equals(response.get("transStat")))
			{
				showReleaseBankCard(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						deleteCardBinSecurity();
					}
				});
			}
			else
			{
				// Any other status clears the input, which through the text watcher also disables
				// the button, and shows respMsg; concatenating with "" turns a null message into
				// the text "null" instead of throwing.
				releaseBoundPassWordInputView.setText("");
				releaseBoundPassWordInputView.invalidate();
				showForgetPwdDialog(response.get("respMsg") + "", new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
					}
				});
			}
			break;
			
		case DELETECARDBINSECURITY:
			// A successful delete finishes with result code 1, distinct from the back arrow's code
			// 2; a failure keeps the screen open and shows respMsg.
			if ("S".equals(response.get("transStat")))
			{
				setResult(1);
				finish();
			}
			else
			{
				showDialogOK(response.get("respMsg") + "");
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onFailed(InterfaceConfig.HttpHelperTag what, Object rspData)
	{
		super.onFailed(what, rspData);
	}
}
