/*
 * Runs a cash-withdrawal flow through one shared instance. drawCash stores merchant and user
 * settings in HttpConfig, then asks the server whether the user has a bound card. Replies come
 * back through onSuccess and onFailed, which dispatch on the request tag. A bound card leads to
 * the password dialog; otherwise showAddBankCard is called. Entering six or more password
 * characters sends the withdrawal, while the password dialog's click listener fetches the
 * debit-card list instead. ordId, payId, bankId, payMethod and cardlist are fields shared across
 * these callbacks, so each step depends on the ones before it.
 */
package com.brasadex.service;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.brasadex.pay.AddBankCardActivity;
import com.brasadex.util.DoubleUtil;
import com.brasadex.util.LogUtil;

import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig.HttpHelperTag;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现服务
 */
public class BrasadexDrawCash extends BrasadexService implements
		OnItemClickListener, TextWatcher {
	
	/**
	 * volatile is needed for the double-checked locking below, so that other threads never see a
	 * half-built instance.
	 */
	private static volatile BrasadexDrawCash drawCasher = null;
	private BrasadexDrawCash() {
	}
	public static BrasadexDrawCash getInstance() {
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both passed the outer check from each creating one.
		if (drawCasher == null) {
			synchronized (BrasadexDrawCash.class) {
				if (drawCasher == null) {
					drawCasher = new BrasadexDrawCash();
				}
			}
		}
		return drawCasher;
	}
	/**
	 * These fields are set by one request or dialog step and read by later ones.
	 */
	private String ordId;
	private String transAmt;
	private String bankId;
	private String payId;
	private String payMethod;
	protected String transPwd;//交易密码
	/**
	 * Holds one entry per card returned by the server, plus a final "add new card" entry;
	 * onItemClick depends on that entry being last.
	 */
	private List<HashMap<String, String>> cardlist = new ArrayList<HashMap<String, String>>();
	/**
	 * 提现接口
	 * 
	 * @param context
	 * @param MerId商户号
	 * @param ordId订单号
	 * @param UsrMp用户标识
	 * @param transAmt交易金额
	 * @param MERRETURL支付主控台提现成功返回的Url地址
	 * @param addCardMerRetUrl支付首控台提现中添加银行卡或者添加信用卡返回的Url地址
	 * @param listener
	 */
	public void drawCash(Activity context, String MerId, String ordId,
			String UsrMp, String transAmt, String MERRETURL,String addCardMerRetUrl,onPayResultListener listener) {
		// Because the instance is shared, each new drawCash call replaces the context and listener
		// of the previous caller.
		this.context = context;
		this.listener = listener;
		HttpConfig.MERID = MerId;
		HttpConfig.UsrMp = UsrMp;
		HttpConfig.DRAWCASHMERRETURL = MERRETURL;
		HttpConfig.ADDCARDMERRETURL=addCardMerRetUrl;
		this.ordId = ordId;
		this.transAmt = DoubleUtil.format2Double(transAmt);// 金额精度处理
		queryForAcctCashSecurity();
	}

	/**
	 * 提现首控台
	 */
	private void queryForAcctCashSecurity() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("usrMp", HttpConfig.UsrMp);
		showLoading("正在发送请求，请稍候",false);
		LogUtil.w(JsonUtil.objectToJson(map));
		ZZAllService.sharedInstance().toService("queryForAcctCashSecurity", map,
				serviceHelperDelegate, HttpHelperTag.QUERYFORACCTCASHSECURITY);
	}
	/**
	 * 查询绑卡
	 */
	private void queryBindCardSecurity() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("usrMp", HttpConfig.UsrMp);
		map.put("cardType", "D");
		map.put("isAcctBalPay", "N");
		map.put("transAmt", transAmt);
		showLoading("正在发送请求，请稍候",false);
		LogUtil.w(JsonUtil.objectToJson(map));
		ZZAllService.sharedInstance().toService("queryBindCardSecurity", map,
				serviceHelperDelegate, HttpHelperTag.QUERYBINDCARDSECURITY);
	}
	/**
	 * 提现
	 */
	private void acctCashSecurity() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ordId", ordId);
		map.put("usrMp", HttpConfig.UsrMp);
		map.put("acctType", "BASE");
		map.put("transAmt", transAmt);
		map.put("payId", payId);
		map.put("transPwd", transPwd);
		showLoading("正在支付，请稍候",false);
		// 日志中不输出交易密码
		Map<String, Object> logMap = new HashMap<String, Object>(map);
		logMap.remove("transPwd");
		LogUtil.w(JsonUtil.objectToJson(logMap));
		ZZAllService.sharedInstance().toService("acctCashSecurity", map,
				serviceHelperDelegate, HttpHelperTag.ACCTCASHSECURITY);
	}
	
	@Override
	public void onSuccess(HttpHelperTag tag, Object responseObj) {
		
		super.onSuccess(tag, responseObj);
		LogUtil.w(response.toString());
		switch (tag) {
		case QUERYBINDCARDSECURITY:
			dealWithQueryBindCard();
			break;
		case QUERYFORACCTCASHSECURITY:
			dealWithQueryForAcctcash();
			break;
		case ACCTCASHSECURITY:
			dealWithAcctCashSecurity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailed(HttpHelperTag tag, Object responseObj) {
		super.onFailed(tag,responseObj);
		// Every failed request closes the dialog and shows respMsg; if respMsg is absent, the
		// concatenation shows the text "null".
		viewDialogDismiss();
		showDialogOK(response.get("respMsg") + "");
	}

	private void dealWithAcctCashSecurity() {
		viewDialogDismiss();
		// Status "T" shows the forgot-password dialog with a click handler that does nothing; any
		// other status is passed to the listener with its message.
		if ("T".equals(response.get("transStat"))) {
			showForgetPwdDialog(response.get("respMsg") + "",new OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
		} else {
			listener.onPayResult(response.get("transStat") + "",response.get("respMsg")+"");
		}
	}

	private void dealWithQueryForAcctcash() {
		// Both keys must be present, otherwise a generic network or system error is shown.
		if (response.containsKey("transStat")&&response.containsKey("respMsg")) {
			if ("S".equals(response.get("transStat"))) {
				queryForAcctcashResult();
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
		} else {
			showDialogOK("网络或系统错误");
		}

	}

	private void queryForAcctcashResult() {
		// Only haveCard "Y" with a queryBindCardResult goes to the password prompt; anything else
		// asks to add a card.
		if(response != null
				&& response.containsKey("haveCard")
				&& "Y".equals(response.get("haveCard"))){
			try {
				// The unchecked cast fails with an exception if the value has another type; the
				// catch below then falls back to showAddBankCard.
				Map<String, String> queryBindCardResultMap = (Map<String, String>) response.get("queryBindCardResult");
				if(queryBindCardResultMap != null){
					// A missing or empty bankId becomes "wallet", which onItemClick treats as
					// balance payment.
					bankId = (queryBindCardResultMap.get("bankId")!=null&&queryBindCardResultMap.get("bankId").length()!=0)?queryBindCardResultMap.get("bankId"):"wallet";
					payId = queryBindCardResultMap.get("payId");
					payMethod = queryBindCardResultMap.get("payMethod");
					showPayPasswordDialog();
				} else {
					showAddBankCard();
				}
			} catch (Exception e) {
				LogUtil.w(e);
				showAddBankCard();
			}
		}else{
			showAddBankCard();
		}
	}

	private void dealWithQueryBindCard() {
		if (response.containsKey("transStat")&&response.containsKey("respMsg")) {
			if ("S".equals(response.get("transStat"))) {
				// Clearing first keeps repeated queries from stacking old cards and extra "add new
				// card" entries.
				cardlist.removeAll(cardlist);
				List<Map<String, String>> params = (List<Map<String, String>>) response.get("queryBindCardResults");
				for (int i = 0; i < params.size(); i++) {
					Map<String, String> map = params.get(i);
					HashMap<String, String> mmap = new HashMap<String, String>();
					mmap.put("bankId", (map.get("bankId")!=null&&map.get("bankId").length()!=0)?map.get("bankId"):"wallet");
					mmap.put("payId", map.get("payId"));
					mmap.put("payMethod", map.get("payMethod"));
					cardlist.add(mmap);
				}
				//列表末尾添加“添加新卡支付”选项
				HashMap<String, String> addNewCardHash = new HashMap<String, String>();
				// This entry has no payId or bankId; it only carries the label shown in the list.
				addNewCardHash.put("payMethod", "添加新卡支付");
				cardlist.add(addNewCardHash);
				showExchangePayMethodDialog(transAmt
						, "选择支付方式", cardlist, new OnClickListener() {
							@Override
							public void onClick(View v) {
								cancelLoading();
								viewDialogDismiss();
							}
						}
						, this);
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
		} else {
			showDialogOK("网络或系统错误");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position != (cardlist.size() - 1)) {// 不为添加新卡
			payId = cardlist.get(position).get("payId");
			payMethod = cardlist.get(position).get("payMethod");
			bankId = cardlist.get(position).get("bankId");
			//余额支付判断转账金额
			if("wallet".equals(bankId)&&payMethod!=null&&payMethod.length()>6){
				String method = payMethod.substring(6, payMethod.length()-1).replaceAll(",", "");
				try {
					float amt =Float.parseFloat(transAmt);
					float rest =Float.parseFloat(method);
					if(rest<amt){
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			viewDialogDismiss();
			showPayPasswordDialog();
		} else {//添加新卡
			viewDialogDismiss();
			Intent intent = new Intent();
			intent.setClass(context, AddBankCardActivity.class);
			intent.putExtra("step", AddBankCardActivity.STEP1);
			// Request code 1; the result comes back to the calling Activity, not to this class.
			context.startActivityForResult(intent, 1);
		}
	}
	private void showPayPasswordDialog() {
		// The amount is shown with a ¥ prefix in the format produced by DoubleUtil.formatTosepara.
		showPayPasswordDialog(bankId, "请输入交易密码", "¥"+DoubleUtil.formatTosepara(transAmt), payMethod, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelLoading();
						viewDialogDismiss();
						// Going back to the card list re-queries the server, so the list always
						// reflects the current cards and amount.
						queryBindCardSecurity();
					}
				},this);

	}
	@Override
	public void afterTextChanged(Editable s) {
		// The withdrawal is sent once the field holds at least six characters. Any later edit that
		// keeps the length at six or more sends it again with the new text.
		if (null != s && s.length() >= 6) {
			cancelLoading();
			transPwd = s.toString();
			acctCashSecurity();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

}
