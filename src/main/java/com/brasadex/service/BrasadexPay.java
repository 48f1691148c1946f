/*
 * Runs a password-confirmed payment through a single shared instance that talks to a remote
 * service in steps. pay stores the order and merchant values, some of them in static HttpConfig
 * fields, then queries the default payment method. onSuccess routes each reply by its tag to a
 * handler, which opens the password dialog, the card picker or the add-card screen. Typing six
 * characters into the password dialog sends payTransSecurity, whose result reaches the listener.
 * payId, bankId, payMethod and transAmt are shared between the steps and are overwritten by each
 * query reply or picker choice.
 */
package com.brasadex.service;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.brasadex.pay.AddBankCardActivity;
import com.brasadex.util.DoubleUtil;
import com.brasadex.util.LogUtil;

import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrasadexPay extends BrasadexService implements AdapterView.OnItemClickListener, TextWatcher {

	/**
	 * The field is volatile so the double-checked locking in getInstance never hands another
	 * thread a partly built instance.
	 */
	private static volatile BrasadexPay payer;
	private String ordId;// 商户订单号
	private String transAmt;// 交易金额
	private String payId;// 默认绑定卡号
	private String payMethod;// 默认绑定卡名称
	protected String transPwd;// 交易密码
	private String tradeDesc;
	private String plCustId;
	private String bankId;

	/**
	 * Rows for the payment-method picker, rebuilt on each bind-card reply; the last row is always
	 * the add-new-card entry.
	 */
	private List<HashMap<String, String>> cardlist = new ArrayList<HashMap<String, String>>();

	private BrasadexPay() {
	}

	/**
	 * Only the first caller pays for the lock; later calls return the existing instance after the
	 * unlocked null check.
	 */
	public static BrasadexPay getInstance() {
		if (payer == null) {
			synchronized (BrasadexPay.class) {
				if (payer == null) {
					payer = new BrasadexPay();
				}
			}
		}
		return payer;
	}

	/**
	 * 获得余额支付方式、快捷支付方式、好近支付方式(安全方式查询)
	 * 
	 * @param usrMp
	 * @param transAmt
	 */
	public void pay(Activity context, String merId, String ordId,
			String usrMp, String transAmt, String plCustId, String payMerRetUrl,
			String addCardMerRetUrl, String tradeDesc,
			BrasadexService.onPayResultListener listener) {
		this.context = context;
		this.listener = listener;
		// These values go into static HttpConfig fields, so every later request reads them from
		// there, and each new pay call replaces them for all users of HttpConfig.
		HttpConfig.MERID = merId;
		HttpConfig.UsrMp = usrMp;
		HttpConfig.PAYMERRETURL = payMerRetUrl;
		HttpConfig.ADDCARDMERRETURL = addCardMerRetUrl;
		this.ordId = ordId;
		// The normalised string is sent in every request and is parsed as a float in onItemClick
		// for the wallet balance check.
		this.transAmt = DoubleUtil.format2Double(transAmt);
		this.plCustId = plCustId;
		this.tradeDesc = tradeDesc;
		queryPayMethodSecurity();
	}

	/**
	 * 获得余额支付方式、快捷支付方式、好近支付方式(安全方式查询)
	 */
	public void queryPayMethodSecurity() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("transAmt", transAmt);
		showLoading("正在发送请求，请稍候", false);
		LogUtil.w(JsonUtil.objectToJson(request));
		// The reply comes back through onSuccess or onFailed with the QUERYPAYMETHODSECURITY tag.
		ZZAllService.sharedInstance().toService("queryPayMethodSecurity",
				request, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYPAYMETHODSECURITY);
	}

	/**
	 * 安全方式查询用户绑定卡信息
	 */
	private void queryBindCardSecurity() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("cardType", "D");
		request.put("isAcctBalPay", "Y");
		request.put("transAmt", transAmt);
		showLoading("正在发送请求，请稍候", false);
		LogUtil.w(JsonUtil.objectToJson(request));
		ZZAllService.sharedInstance().toService("queryBindCardSecurity",
				request, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYBINDCARDSECURITY);
	}

	/**
	 * 安全方式支付交易
	 */
	private void payTransSecurity() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("ordId", ordId);
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("transAmt", transAmt);
		request.put("payId", payId);
		request.put("transPwd", transPwd);
		request.put("plCustId", plCustId);
		request.put("tradeDesc", tradeDesc);
		// A null or empty return URL is sent as an empty string, so the key is always present.
		if (TextUtils.isEmpty(HttpConfig.PAYMERRETURL)) {
			request.put("merRetUrl", "");
		} else {
			request.put("merRetUrl", HttpConfig.PAYMERRETURL);
		}
		showLoading("正在支付，请稍候", false);
		// 日志中不输出交易密码
		Map<String, Object> logRequest = new HashMap<String, Object>(request);
		logRequest.remove("transPwd");
		LogUtil.w(JsonUtil.objectToJson(logRequest));
		ZZAllService.sharedInstance().toService("payTransSecurity", request,
				serviceHelperDelegate, InterfaceConfig.HttpHelperTag.PAYTRANSSECURITY);
	}

	// #################################返回查询结果##############################

	@Override
	public void onSuccess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		// The parent call runs before the switch, and every handler below reads the inherited
		// response field.
		super.onSuccess(tag, responseObj);
		LogUtil.w(response.toString());
		switch (tag) {
		case QUERYPAYMETHODSECURITY:
			dealWithQueryPayMethod();
			break;
		case QUERYBINDCARDSECURITY:
			dealWithQueryBindCard();
			break;
		case PAYTRANSSECURITY:
			dealWithPay();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		// A missing respMsg becomes the text "null" through string concatenation.
		super.onFailed(tag, responseObj);
		viewDialogDismiss();
		showDialogOK("" + response.get("respMsg"));
	}

	private void dealWithPay() {
		viewDialogDismiss();
		hideInputFromWindow();
		// Status "T" reopens the password prompt through the forgot-password dialog; every other
		// status, "S" included, goes straight to the listener with respMsg.
		if ("T".equals(response.get("transStat"))) {
			showForgetPwdDialog("" + response.get("respMsg"),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPayPasswordDialog();
						}
					});
		} else {
			listener.onPayResult("" + response.get("transStat"), ""
					+ response.get("respMsg"));
		}
	}

	/**
	 * 处理余额支付方式、快捷支付方式、好近支付方式(安全方式查询)返回结果
	 */
	private void dealWithQueryPayMethod() {
		// A reply missing either key gets the generic network-error dialog; any status other than
		// "S" shows the server's message.
		if (response.containsKey("transStat")
				&& response.containsKey("respMsg")) {
			if ("S".equals(response.get("transStat"))) {
				queryBindCardResult();
			} else {
				showDialogOK("" + response.get("respMsg"));
			}
		} else {
			showDialogOK("网络或系统错误");
		}
	}

	/**
	 * 查询可以支付的方式，查询绑定卡
	 */
	@SuppressWarnings("unchecked")
	private void queryBindCardResult() {
		// Without payFlag "Y" there is no default method, so the user is sent to add a card.
		if (response != null && response.containsKey("payFlag")
				&& "Y".equals(response.get("payFlag"))) {
			try {
				Map<String, String> queryBindCardResultMap = (Map<String, String>) response
						.get("queryBindCardResult");
				if (queryBindCardResultMap != null) {
					String acctBalPayFlag = queryBindCardResultMap
							.get("acctBalPayFlag");
					String tbPayFlag = queryBindCardResultMap.get("tbPayFlag");
					bankId = queryBindCardResultMap.get("bankId");
					payId = queryBindCardResultMap.get("payId");
					payMethod = queryBindCardResultMap.get("payMethod");
					// 支持余额支付
					if (bankId == null || bankId.length() == 0) {
						if ("Y".equals(acctBalPayFlag)) {
							bankId = "wallet";
						} else if ("Y".equals(tbPayFlag)) {
							bankId = "tb";
						}
					}
					showPayPasswordDialog();

				} else {
					showAddBankCard();
				}
			} catch (Exception e) {
				LogUtil.w(e);
				showAddBankCard();
			}
		} else {
			showAddBankCard();
		}
	}

	/**
	 * 安全方式查询绑定卡返回
	 */
	@SuppressWarnings("unchecked")
	private void dealWithQueryBindCard() {
		if (response.containsKey("transStat")
				&& response.containsKey("respMsg")) {
			if ("S".equals(response.get("transStat"))) {
				// Emptying the list first keeps rows from an earlier query out of the new picker.
				cardlist.removeAll(cardlist);
				List<Map<String, String>> params = (List<Map<String, String>>) response
						.get("queryBindCardResults");
				for (int i = 0; i < params.size(); i++) {
					Map<String, String> map = params.get(i);
					HashMap<String, String> mmap = new HashMap<String, String>();
					// A card with a missing or empty bankId is treated as the wallet, so
					// onItemClick's balance check applies to it.
					mmap.put("bankId", (map.get("bankId") == null || map.get(
							"bankId").length() == 0) ? "wallet" : map
							.get("bankId"));
					mmap.put("payId", map.get("payId"));
					mmap.put("payMethod", map.get("payMethod"));
					cardlist.add(mmap);
				}
				// The add-new-card row has only payMethod; onItemClick recognises it by its last
				// position, not by its content.
				HashMap<String, String> addNewCardHash = new HashMap<String, String>();
				addNewCardHash.put("payMethod", "添加新卡支付");
				cardlist.add(addNewCardHash);
				showExchangePayMethodDialog(transAmt, "选择支付方式", cardlist,
						new View.OnClickListener() {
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
			showDialogOK("网络或系统错误");
		}
	}

	// #############################监听器##############################

	/**
	 * 切换支付方式相应点击
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtil.w(cardlist.size() + "/" + position);
		// The last entry is always the "add new card" item appended by dealWithQueryBindCard, so
		// every other position is a bound card or the wallet.
		if (position != cardlist.size() - 1) {// 不是最后一个：绑定卡支付
			payId = cardlist.get(position).get("payId");
			payMethod = cardlist.get(position).get("payMethod");
			bankId = cardlist.get(position).get("bankId");
			if ("wallet".equals(bankId)) {
				// The balance is read from payMethod by dropping the first six characters and the
				// last one, then stripping commas. For example, six leading characters, then
				// "1,234.50" and one trailing character, give 1234.50. A balance below transAmt
				// returns and leaves the picker open; a parse failure goes on to the password
				// dialog.
				if (payMethod != null && payMethod.length() > 6) {
					String method = payMethod
							.substring(6, payMethod.length() - 1).replaceAll(
									",", "");
					try {
						float amt = Float.parseFloat(transAmt);
						float rest = Float.parseFloat(method);
						if (rest < amt) {
							return;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			viewDialogDismiss();
			showPayPasswordDialog();
		} else {
			// The add-card choice closes the picker and starts AddBankCardActivity from the
			// Activity stored by pay.
			viewDialogDismiss();
			Intent intent = new Intent();
			intent.setClass(context, AddBankCardActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 显示弹窗--密码输入
	 */
	private void showPayPasswordDialog() {
		// The prompt uses the current bankId and payMethod. Its switch button reopens the picker
		// through queryBindCardSecurity, and passing this as the TextWatcher routes typed input to
		// afterTextChanged.
		showPayPasswordDialog(bankId, "请输入交易密码", "¥"
				+ DoubleUtil.formatTosepara(transAmt), payMethod,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelLoading();
						viewDialogDismiss();
						queryBindCardSecurity();
					}
				}, this);
	}

	/**
	 * 交易密码输入6位填充后修改事件
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Under six characters nothing happens. Each change that leaves six or more characters
		// stores the text as the password and sends the payment request.
		if (s == null || s.length() < 6) {

		} else {
			cancelLoading();
			transPwd = s.toString();
			payTransSecurity();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
