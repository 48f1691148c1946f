/*
 * Recharge screen that takes an amount, picks a bound card and sends a password-protected recharge
 * request. onCreate copies Intent extras into the static HttpConfig fields, builds the views, then
 * queries the account. Replies arrive in onSuccess or onFailed and are dispatched by tag; the
 * inherited response map carries each reply's fields. The next button opens the password dialog;
 * once six characters are typed, afterTextChanged sends acctSaveSecurity. The card area and the
 * password dialog's change-card action load the card list, whose last entry always means "add a
 * new card".
 */
package com.brasadex.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasadex.util.DoubleUtil;
import com.brasadex.util.LogUtil;
import com.brasadex.util.ParseMulTo2Watcher;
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

/**
 * Acts as its own click listener for the buttons, as the TextWatcher of the password dialog, and
 * as the item listener of the card chooser.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener,TextWatcher,AdapterView.OnItemClickListener{
	
	private ImageView back;		//返回按钮
	private RelativeLayout bankLayout;//银行卡信息布局
	private Button nextBtn;
	private TextView cardTypeDesc;
	private TextView bankName;
	private TextView cardId4;
	private EditText transAmt;
	
	private String bankId;
	private String payId;
	private String payMethod;
	private String transPwd;
	
	private String ordId;
	
	private String cardTypeDescStr;
	private String bankNameStr;
	private String cardId4Str;
	
	/**
	 * Set to true by a successful default-card lookup or by choosing a card. While false, the next
	 * button opens the add-card flow instead of asking for an amount.
	 */
	private boolean haveDefaultCard;//是否有默认卡
	/**
	 * Rebuilt on each card-list reply. It holds one map per card, then one final entry with only
	 * payMethod set, and onItemClick relies on that entry being at index size()-1.
	 */
	private List<HashMap<String, String>> cardlist = new ArrayList<HashMap<String,String>>(); // 对话框中显示的list
	/**
	 * True when the chooser was opened from the password dialog, so that picking a card reopens
	 * the password dialog. It is set to false when the chooser is opened from the card area.
	 */
	private boolean isShowPayDialog;//是否显示支付框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initValue();
		
		initView();
		
		queryForAcctCashSecurity();
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		// Without a usrMp extra nothing is copied: HttpConfig keeps whatever values it had and
		// ordId stays null.
		if(getIntent() == null || getIntent().getStringExtra("usrMp") ==null){
			return;
		}
		// These are static fields, so the values outlive this screen and are read by every later
		// request made here.
		HttpConfig.UsrMp=getIntent().getStringExtra("usrMp");
		HttpConfig.MERID=getIntent().getStringExtra("merID");
		HttpConfig.RECHARGEMERRETURL = getIntent().getStringExtra("rechargeMerRetUrl");
		HttpConfig.ADDCARDMERRETURL = getIntent().getStringExtra("addCardMerRetUrl");
		
		ordId = getIntent().getStringExtra("ordId");
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// The layout must be set before the findViewById calls below, or they return null.
		int contentID = ResUtil.getLayoutID(this, "brasadex_activity_recharge");
		setContentView(contentID);
		
		back = (ImageView) findViewById(ResUtil.getWidgetID(this, "back"));
		nextBtn = (Button) findViewById(ResUtil.getWidgetID(this, "nextBtn"));
		bankLayout = (RelativeLayout) findViewById(ResUtil.getWidgetID(this, "bankLayoy"));
		
		cardTypeDesc = (TextView) findViewById(ResUtil.getWidgetID(this, "recharge_cardType"));
		bankName = (TextView) findViewById(ResUtil.getWidgetID(this, "recharge_bankName"));
		cardId4 = (TextView) findViewById(ResUtil.getWidgetID(this, "recharge_cardNo4"));
		
		transAmt = (EditText) findViewById(ResUtil.getWidgetID(this, "recharge_amt"));
		transAmt.addTextChangedListener(new ParseMulTo2Watcher());
		transAmt.setLongClickable(false);//关闭长按提示（复制到剪切板）
		
		back.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
	}

	/**
	 * 查询账户信息
	 */
	private void queryForAcctCashSecurity() {
		// First request on entry; its reply carries haveCard and the default card details, handled
		// in queryBindCardResult.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		showLoading("正在发送请求，请稍候", false);
		LogUtil.w(JsonUtil.objectToJson(request));
		ZZAllService.sharedInstance().toService("queryForAcctCashSecurity", request,serviceHelperDelegate, InterfaceConfig.HttpHelperTag.QUERYFORACCTCASHSECURITY);
	}

	/**
	 * 获取绑卡信息接口
	 */
	private void queryBindCardSecurity(){
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("cardType", "D");
		request.put("isAcctBalPay", "N");
		// An empty amount field sends "0.00", so the card list can be loaded before any amount is
		// typed.
		if (TextUtils.isEmpty(transAmt.getText())) {
			request.put("transAmt", "0.00");
		} else {
			request.put("transAmt", DoubleUtil.format2Double(transAmt.getText()
					.toString()));
		}
		showLoading("正在发送请求，请稍候", false);
		LogUtil.w(JsonUtil.objectToJson(request));
		ZZAllService.sharedInstance().toService("queryBindCardSecurity", request,serviceHelperDelegate, InterfaceConfig.HttpHelperTag.QUERYBINDCARDSECURITY);
	}
	
	/**
	 * 充值
	 */
	private void acctSaveSecurity(){
		// Reads payId from the chosen or default card and transPwd from the password dialog, so it
		// must only run after both are set.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("ordId", ordId);
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("acctType", "BASE");
		request.put("transAmt", DoubleUtil.format2Double(transAmt.getText().toString()));
		request.put("payId", payId);
		request.put("transPwd", transPwd);
		// A null or empty return URL is sent as an empty string; the key is always present.
		if(!TextUtils.isEmpty(HttpConfig.RECHARGEMERRETURL)){
			request.put("merRetUrl", HttpConfig.RECHARGEMERRETURL);
		}else{
			request.put("merRetUrl", "");
		}
		showLoading("正在支付，请稍候", false);
		// 日志中不输出交易密码
		Map<String, Object> logRequest = new HashMap<String, Object>(request);
		logRequest.remove("transPwd");
		LogUtil.w(JsonUtil.objectToJson(logRequest));
		ZZAllService.sharedInstance().toService("acctSaveSecurity", request,serviceHelperDelegate, InterfaceConfig.HttpHelperTag.ACCTSAVESECURITY);
	}

	@Override
	public void onSuccess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		LogUtil.w(response.toString());
		super.onSuccess(tag, responseObj);
		// The tag says which of the three requests answered; any other tag is ignored after the
		// base class has handled it.
		switch (tag) {
		case QUERYFORACCTCASHSECURITY:
			dealWithQueryForAcctcash();
			break;
		case QUERYBINDCARDSECURITY:
			dealWithQueryBindCard();
			break;
		case ACCTSAVESECURITY:
			dealWithPay();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		super.onFailed(tag, responseObj);
		// Every failure closes any open dialog and shows the server's respMsg, whichever request
		// failed.
		viewDialogDismiss();
		showDialogOK(""+ response.get("respMsg"));
	}
	
	/**
	 * 处理支付结果
	 */
	private void dealWithPay() {
		viewDialogDismiss();
		// A "T" status offers a dialog whose click reopens the password dialog, so the user can
		// enter the password again. Any other status opens TradeResultActivity with the status,
		// card labels and formatted amount, then closes this screen.
		if("T".equals(response.get("transStat"))){
			showForgetPwdDialog(""+ response.get("respMsg"),new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPayPasswordDialog();
				}
			});
		}else{
			Bundle b = new Bundle();
			b.putString("transStat", ""+response.get("transStat"));
			b.putString("respMsg", ""+response.get("respMsg"));
			b.putString("cardTypeDescStr", cardTypeDescStr);
			b.putString("bankName", bankNameStr);
			b.putString("cardId4Str", cardId4Str);
			b.putString("transAmt",DoubleUtil.format2Double(transAmt.getText().toString()));
			b.putBoolean("isFromRecharge", true);
			toPage(TradeResultActivity.class, b);
			finish();
		}
	}
	
	/**
	 * 处理是否有默认卡
	 */
	private void dealWithQueryForAcctcash() {
		// A reply without both transStat and respMsg is treated as a network or system error.
		if (response.containsKey("transStat") && response.containsKey("respMsg")) {
			if ("S".equals(response.get("transStat"))) {
				queryBindCardResult();
			} else {
				showDialogOK(""+ response.get("respMsg"));
			}
		} else {
			showDialogOK("网络或系统异常");
		}
	}

	/**
	 * 处理是否有默认卡
	 */
	@SuppressWarnings("unchecked")
	private void queryBindCardResult() {
		// The card map is read only when haveCard is exactly "Y"; any other value, or a missing
		// key, sends the user to the add-card flow.
		if(response != null && response.containsKey("haveCard") && "Y".equals(response.get("haveCard"))){//有默认卡
			haveDefaultCard = true;
			try {
				Map<String, String> queryBindCardResultMap = (Map<String, String>) response.get("queryBindCardResult");
				if(queryBindCardResultMap != null){
					// A missing or empty bankId becomes "wallet"; onItemClick uses that value to
					// run a balance check.
					bankId = (queryBindCardResultMap.get("bankId")!=null && queryBindCardResultMap.get("bankId").length() != 0)?queryBindCardResultMap.get("bankId"):"wallet";
					payId = queryBindCardResultMap.get("payId");
					payMethod = queryBindCardResultMap.get("payMethod");
					cardTypeDesc.setText(queryBindCardResultMap.get("cardTypeDesc"));
					bankName.setText(queryBindCardResultMap.get("bankName"));
					if (!TextUtils.isEmpty(queryBindCardResultMap.get("cardId4"))) {
						cardId4.setText("("+ queryBindCardResultMap.get("cardId4") + ")");
					}
					cardTypeDescStr = queryBindCardResultMap.get("cardTypeDesc");
					bankNameStr = queryBindCardResultMap.get("bankName");
					cardId4Str = queryBindCardResultMap.get("cardId4");
				}
			} catch (Exception e) {//exception错误
				LogUtil.w(e);
				showAddBankCard(AddBankCardActivity.STEP1);
			}
		}else{//没有默认卡
			showAddBankCard(AddBankCardActivity.STEP1);
		}
	}																																																						
	/**
	 * 处理绑卡信息
	 */
	@SuppressWarnings("unchecked")
	private void dealWithQueryBindCard() {
		if (response.containsKey("transStat")
				&& response.containsKey("respMsg")) {
			if ("S".equals(response.get("transStat"))) {
				cardlist.clear();
				// Each server entry is copied into a fresh map, with the same "wallet" default for
				// bankId, so cardlist holds only the six keys used here.
				List<Map<String, String>> queryBindCardResults = (List<Map<String, String>>) response.get("queryBindCardResults");
				for (int i = 0; i < queryBindCardResults.size(); i++) {
					Map<String, String> map = queryBindCardResults.get(i);
					HashMap<String, String> mmap = new HashMap<String, String>();
					mmap.put("bankId",(map.get("bankId")!=null && map.get("bankId").length() != 0)?map.get("bankId"):"wallet");
					mmap.put("payId", map.get("payId"));
					mmap.put("payMethod", map.get("payMethod"));
					mmap.put("cardTypeDesc", map.get("cardTypeDesc"));
					mmap.put("bankName", map.get("bankName"));
					mmap.put("cardId4", map.get("cardId4"));
					cardlist.add(mmap);
				}

				// Sentinel entry: only its label is set, and it must stay last.
				HashMap<String, String> addNewCardHash = new HashMap<String, String>();
				addNewCardHash.put("payMethod", "添加新卡支付");
				cardlist.add(addNewCardHash);

				// The cancel listener only closes the loading state and the dialog; item clicks
				// reach onItemClick through the trailing this.
				showExchangePayMethodDialog(DoubleUtil.format2Double(transAmt.getText().toString()), "选择支付方式", cardlist, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelLoading();
						viewDialogDismiss();
						
					}
				}, this);
			} else {
				showDialogOK("" + response.get("respMsg"));
			}
		} else {
			showDialogOK("网络或系统异常");
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == back){
			hideSoftInput();
			finish();
		}else if(v == nextBtn){
			if(haveDefaultCard){
				if(!TextUtils.isEmpty(transAmt.getText().toString())){
					// An amount that formats to "0.00" is rejected, as is an empty field; any
					// other text goes on to the password dialog.
					if(("0.00").equals(DoubleUtil.format2Double(transAmt.getText().toString()))){
						showDialogOK("充值金额必须大于0元");
					}else{
						showPayPasswordDialog();
					}
				}else{
					showDialogOK("请输入充值金额");
				}
			}else{
				showAddBankCard(AddBankCardActivity.STEP1);
			}
		}else if(v == bankLayout){
			isShowPayDialog = false;
			queryBindCardSecurity();//查询已绑定的银行卡
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	/**
	 * 交易密码输入完成后，发起支付
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// The recharge is sent once the text reaches six characters; each later edit at length six
		// or more sends it again with the new text.
		if(s!=null && s.length()>=6){
			cancelLoading();
			transPwd = s.toString();
			acctSaveSecurity();//充值
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any row but the last is an existing card; the last row is the "add new card" entry.
		if (position != cardlist.size() - 1) {
			payId = cardlist.get(position).get("payId");
			payMethod = cardlist.get(position).get("payMethod");
			bankId = cardlist.get(position).get("bankId");
			if ("wallet".equals(bankId) && payMethod != null && payMethod.length() > 6) {
				// The balance is read from payMethod itself: characters from index 6 up to, but
				// not including, the last one, with commas removed. For example, "ABCDEF1,200.50)"
				// gives substring(6, 14) = "1,200.50", then "1200.50".
				String method = payMethod.substring(6, payMethod.length() - 1).replaceAll(",", "");
				try {
					float amt = Float.parseFloat(transAmt.getText().toString());
					float rest = Float.parseFloat(method);
					// When the balance is below the amount, the method returns without updating
					// the labels or closing the dialog. payId, payMethod and bankId have already
					// been overwritten with this row's values.
					if(rest < amt){
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			haveDefaultCard = true;
			cardTypeDesc.setText(cardlist.get(position).get("cardTypeDesc"));
			bankName.setText(cardlist.get(position).get("bankName"));
			cardId4.setText(TextUtils.isEmpty(cardlist.get(position).get("cardId4")) ? "" : "(" + cardlist.get(position).get("cardId4")+ ")");
			
			cardTypeDescStr = cardlist.get(position).get("cardTypeDesc");
			bankNameStr = cardlist.get(position).get("bankName");
			cardId4Str = cardlist.get(position).get("cardId4");
			viewDialogDismiss();
			// The password dialog reopens only when the chooser came from it and an amount has
			// been entered.
			if(isShowPayDialog){
				if(!TextUtils.isEmpty(transAmt.getText().toString())){
					showPayPasswordDialog();
				}
			}
		} else {// 如果是最后一个，则是添加新卡支付
			viewDialogDismiss();
			Intent intent = new Intent();
			intent.setClass(this, AddBankCardActivity.class);
			intent.putExtra("step", AddBankCardActivity.STEP1);
			// Request code 1; onActivityResult reloads the account whatever the code or result.
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * 调起输入支付密码的对话框
	 */
	private void showPayPasswordDialog(){
		// The dialog shows the amount with a "¥" prefix and the current card's payMethod. Its
		// click action reopens the card list with isShowPayDialog set, and the trailing this
		// receives the typed password through afterTextChanged.
		showPayPasswordDialog(bankId, "请输入交易密码", "¥"+ DoubleUtil.formatTosepara(transAmt.getText().toString()),payMethod, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelLoading();
				viewDialogDismiss();
				isShowPayDialog = true;
				queryBindCardSecurity();//银行卡列表调用
			}
		}, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-running the account query refreshes haveDefaultCard and the card labels after a card
		// may have been added.
		queryForAcctCashSecurity();//重新查询账户信息
	}
}
