/*
 * Runs a cash-withdrawal screen: it loads the default card and available balance, checks the
 * entered amount, takes a transaction password and submits the withdrawal. Each server call goes
 * through ZZAllService with this activity as the delegate, and onSuccess dispatches the reply by
 * its tag to a dealWith method that reads the inherited response map. The query on open fills the
 * card fields and balance that the next button checks. Tapping the card row, or the change-card
 * button in the password dialog, asks for the full card list and opens a chooser whose item clicks
 * land in onItemClick. Typing a six-character password in the password dialog calls
 * afterTextChanged, which sends the withdrawal; anything but a T or F status leads to
 * TradeResultActivity.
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
import framework.znet.InterfaceConfig.HttpHelperTag;
import framework.znet.ZZAllService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取现类
 * 
 */
public class DrawCashActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher, AdapterView.OnItemClickListener {

	private Button nextBtn;// 提交按钮
	private RelativeLayout bankLayout;// 选择银行卡
	private ImageView back;
	private TextView bankName, cardId4;// 银行名称 卡号尾数
	private EditText transAmt;// 金额
	/**
	 * Cards shown in the chooser, rebuilt on each list reply; the last entry is always the
	 * add-new-card row.
	 */
	private List<HashMap<String, String>> cardlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Card fields come from the default-card query or from a picked card; ordId comes from the
	 * launch intent and transPwd from the password dialog.
	 */
	private String bankId, payId, payMethod, cardTypeDescStr, bankNameStr,
			cardId4Str, avlBal, ordId, transPwd;
	/**
	 * haveDefaultCard gates the next button; isShowPayDialog is true only when the card list was
	 * opened from the password dialog, so picking a card reopens it.
	 */
	private boolean haveDefaultCard, isShowPayDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the query, because the request reads HttpConfig.UsrMp, which initValue
		// may overwrite.
		initValue();
		// Views must exist before the query reply writes the bank name, card digits and balance
		// hint into them.
		initView();
		queryForAcctCashSecurity();
	}

	private void initValue() {
		// Shared HttpConfig values are replaced only when the intent carries usrMp; otherwise the
		// values already held there are used.
		if (getIntent() != null && getIntent().getStringExtra("usrMp") != null) {
			HttpConfig.UsrMp = getIntent().getStringExtra("usrMp");
			HttpConfig.MERID = getIntent().getStringExtra("merID");
			HttpConfig.DRAWCASHMERRETURL = getIntent().getStringExtra(
					"drawCashMerRetUrl");
			HttpConfig.ADDCARDMERRETURL = getIntent().getStringExtra(
					"addCardMerRetUrl");
			ordId = getIntent().getStringExtra("ordId");
		}
	}

	private void initView() {
		int contentID = ResUtil.getLayoutID(this,
				"brasadex_activity_draw_cash");
		setContentView(contentID);
		back = (ImageView) findViewById(ResUtil.getWidgetID(this, "back"));
		nextBtn = (Button) findViewById(ResUtil.getWidgetID(this, "nextBtn"));
		bankLayout = (RelativeLayout) findViewById(ResUtil.getWidgetID(this,
				"bankLayoy"));
		bankName = (TextView) findViewById(ResUtil.getWidgetID(this,
				"recharge_bankName"));
		cardId4 = (TextView) findViewById(ResUtil.getWidgetID(this,
				"recharge_cardNo4"));
		transAmt = (EditText) findViewById(ResUtil.getWidgetID(this,
				"recharge_amt"));
		transAmt.addTextChangedListener(new ParseMulTo2Watcher());
		transAmt.setLongClickable(false);
		back.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
	}

	// 查询取现信息（默认卡与可用余额）
	private void queryForAcctCashSecurity() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		showLoading("正在发送请求，请稍候", false);
		LogUtil.w(JsonUtil.objectToJson(request));
		ZZAllService
				.sharedInstance()
				.toService(
						"queryForAcctCashSecurity",
						request,
						serviceHelperDelegate,
						InterfaceConfig.HttpHelperTag.QUERYFORACCTCASHSECURITY);
	}

	// 绑定的银行卡信息
	private void queryBindCardSecurity() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("cardType", "D");
		request.put("isAcctBalPay", "N");
		// An empty amount field is sent as "0.00", so the card list can be asked for before any
		// amount is typed.
		if (TextUtils.isEmpty(transAmt.getText())) {
			request.put("transAmt", "0.00");
		} else {
			request.put("transAmt",
					DoubleUtil.format2Double(transAmt.getText().toString()));
		}
		showLoading("正在发送请求，请稍候", false);
		LogUtil.w(JsonUtil.objectToJson(request));
		ZZAllService
				.sharedInstance()
				.toService(
						"queryBindCardSecurity",
						request,
						serviceHelperDelegate,
						InterfaceConfig.HttpHelperTag.QUERYBINDCARDSECURITY);
	}

	// 安全取现
	private void acctCashSecurity() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("ordId", ordId);
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("acctType", "BASE");
		request.put("transAmt",
				DoubleUtil.format2Double(transAmt.getText().toString()));
		request.put("payId", payId);
		request.put("transPwd", transPwd);
		// The server always gets a merRetUrl key, sent as an empty string when none was
		// configured.
		if (!TextUtils.isEmpty(HttpConfig.DRAWCASHMERRETURL)) {
			request.put("merRetUrl", HttpConfig.DRAWCASHMERRETURL);
		} else {
			request.put("merRetUrl", "");
		}
		showLoading("正在支付，请稍候", false);
		// 日志中不输出交易密码
		Map<String, Object> logRequest = new HashMap<String, Object>(request);
		// Removing the key from the copy leaves transPwd in the request that is actually sent.
		logRequest.remove("transPwd");
		LogUtil.w(JsonUtil.objectToJson(logRequest));
		ZZAllService
				.sharedInstance()
				.toService("acctCashSecurity", request, serviceHelperDelegate,
						InterfaceConfig.HttpHelperTag.ACCTCASHSECURITY);
	}

	@Override
	public void onSuccess(HttpHelperTag tag, Object responseObj) {
		LogUtil.w(response.toString());
		super.onSuccess(tag, responseObj);
		// The tag passed to toService decides which handler reads the reply; tags not listed here
		// are ignored.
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
		super.onFailed(tag, responseObj);
		viewDialogDismiss();
		// Any failed call closes the open dialog and shows the server message, whatever its tag.
		showDialogOK("" + response.get("respMsg"));
	}

	private void dealWithAcctCashSecurity() {
		viewDialogDismiss();
		// Status T opens a dialog whose button brings password entry back; F only shows the
		// message; any other status goes to the result page.
		if ("T".equals(response.get("transStat"))) {
			showForgetPwdDialog("" + response.get("respMsg"),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showPayPasswordDialog();
						}
					});
		} else if ("F".equals(response.get("transStat"))) {
			showDialogOK("" + response.get("respMsg"));
		} else {
			// The result page gets the card labels kept from the last query or pick, plus the
			// amount in two-decimal form, and this screen closes.
			Bundle bundle = new Bundle();
			bundle.putString("transStat", "" + response.get("transStat"));
			bundle.putString("respMsg", "" + response.get("respMsg"));
			bundle.putString("cardTypeDescStr", cardTypeDescStr);
			bundle.putString("bankName", bankNameStr);
			bundle.putString("cardId4Str", cardId4Str);
			bundle.putString("transAmt",
					DoubleUtil.format2Double(transAmt.getText().toString()));
			bundle.putBoolean("isFromRecharge", false);
			toPage(TradeResultActivity.class, bundle);
			finish();
		}
	}

	private void dealWithQueryForAcctcash() {
		// A reply missing transStat or respMsg is treated as a network or system error.
		if (response.containsKey("transStat")
				&& response.containsKey("respMsg")) {
			if ("S".equals(response.get("transStat"))) {
				queryBindCardResult();
			} else {
				showDialogOK("" + response.get("respMsg"));
			}
		} else {
			showDialogOK("网络或系统异常");
		}
	}

	@SuppressWarnings("unchecked")
	private void queryBindCardResult() {
		// Without haveCard equal to Y, or when the card map cannot be cast, the user is sent to
		// add a card.
		if (response != null && response.containsKey("haveCard")
				&& "Y".equals(response.get("haveCard"))) {
			haveDefaultCard = true;
			try {
				Map<String, String> queryBindCardResultMap = (Map<String, String>) response
						.get("queryBindCardResult");
				if (queryBindCardResultMap != null) {
					// A missing or empty bankId becomes "wallet", the value onItemClick uses to
					// spot a balance payment.
					bankId = queryBindCardResultMap.get("bankId") == null
							|| queryBindCardResultMap.get("bankId").length() == 0 ? "wallet"
							: queryBindCardResultMap.get("bankId");
					payId = queryBindCardResultMap.get("payId");
					payMethod = queryBindCardResultMap.get("payMethod");
					bankName.setText(queryBindCardResultMap.get("bankName"));
					if (!TextUtils.isEmpty(queryBindCardResultMap
							.get("cardId4"))) {
						cardId4.setText("("
								+ queryBindCardResultMap.get("cardId4") + ")");
					}
					cardTypeDescStr = queryBindCardResultMap.get("cardTypeDesc");
					bankNameStr = queryBindCardResultMap.get("bankName");
					cardId4Str = queryBindCardResultMap.get("cardId4");
				}
				avlBal = "" + response.get("avlBal");
				// The balance is shown as the amount field's hint, and onClick compares the typed
				// amount against it.
				transAmt.setHint("本次最高可转出" + avlBal + "元");
			} catch (Exception e) {
				LogUtil.w(e);
				showAddBankCard(AddBankCardActivity.STEP1);
			}
		} else {
			showAddBankCard(AddBankCardActivity.STEP1);
		}
	}

	// 查询绑卡信息
	@SuppressWarnings("unchecked")
	private void dealWithQueryBindCard() {
		if (response.containsKey("transStat")
				&& response.containsKey("respMsg")) {
			if ("S".equals(response.get("transStat"))) {
				// Clearing first keeps repeated list queries from piling up duplicate cards.
				cardlist.clear();
				List<Map<String, String>> params = (List<Map<String, String>>) response
						.get("queryBindCardResults");
				for (int i = 0; i < params.size(); i++) {
					Map<String, String> map = params.get(i);
					HashMap<String, String> mmap = new HashMap<String, String>();
					mmap.put("bankId",
							map.get("bankId") == null
									|| map.get("bankId").length() == 0 ? "wallet"
									: map.get("bankId"));
					mmap.put("payId", map.get("payId"));
					mmap.put("payMethod", map.get("payMethod"));
					mmap.put("bankName", map.get("bankName"));
					mmap.put("cardId4", map.get("cardId4"));
					mmap.put("cardTypeDesc", map.get("cardTypeDesc"));
					cardlist.add(mmap);
				}
				HashMap<String, String> addNewCardHash = new HashMap<String, String>();
				addNewCardHash.put("payMethod", "添加新卡支付");
				cardlist.add(addNewCardHash);
				// The activity is passed as the item-click listener; the cancel button only drops
				// the loading state and the dialog.
				showExchangePayMethodDialog(
						DoubleUtil.format2Double(transAmt.getText().toString()),
						"选择支付方式", cardlist, new View.OnClickListener() {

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
		if (v == back) {
			hideSoftInput();
			finish();
		} else if (v == nextBtn) {
			if (haveDefaultCard) {
				// Checks run in order: amount present, amount not zero after two-decimal
				// formatting, balance known, amount within balance. For example 150.5 against a
				// balance of 100.00 shows the limit message.
				if (!TextUtils.isEmpty(transAmt.getText().toString())) {
					if ("0.00".equals(DoubleUtil.format2Double(transAmt
							.getText().toString()))) {
						showDialogOK("取现金额必须大于0元");
					} else if (avlBal != null && avlBal.length() > 0) {
						BigDecimal amt = new BigDecimal(transAmt.getText()
								.toString());
						if (amt.compareTo(BigDecimal.valueOf(Double
								.valueOf(avlBal))) <= 0) {
							showPayPasswordDialog();
						} else {
							showDialogOK("本次最多可取现" + avlBal + "元");
						}
					} else {
						showDialogOK("账户余额不足");
					}
				} else {
					showDialogOK("请输入取现金额");
				}
			} else {
				// With no card on file, the next button goes to the add-card flow instead of
				// asking for a password.
				showAddBankCard(AddBankCardActivity.STEP1);
			}
		} else if (v == bankLayout) {
			// Picking a card from this path only updates the card row and does not open the
			// password dialog.
			isShowPayDialog = false;
			queryBindCardSecurity();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Anything shorter than six characters is ignored, so the withdrawal is sent once the
		// sixth character is typed.
		if (s == null || s.length() < 6) {
			return;
		}
		cancelLoading();
		transPwd = s.toString();
		acctCashSecurity();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	// 绑卡列表
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last row is the add-card entry appended in dealWithQueryBindCard.
		if (position != cardlist.size() - 1) {
			payId = cardlist.get(position).get("payId");
			payMethod = cardlist.get(position).get("payMethod");
			bankId = cardlist.get(position).get("bankId");
			// 余额不足
			if ("wallet".equals(bankId) && payMethod != null
					&& payMethod.length() > 6) {
				// The balance figure sits between the first six characters and the last one, with
				// commas removed; for example, six leading characters, then "1,200.00", then one
				// trailing character gives 1200.00.
				String method = payMethod.substring(6, payMethod.length() - 1)
						.replaceAll(",", "");
				try {
					float amt = Float.parseFloat(transAmt.getText().toString());
					float rest = Float.parseFloat(method);
					// A wallet whose balance is below the typed amount is not selected and the
					// chooser stays open.
					if (rest < amt) {
						return;
					}
				} catch (NumberFormatException e) {
					// If either number cannot be parsed, the check is skipped and the card is
					// selected.
					e.printStackTrace();
				}
			}
			bankName.setText(cardlist.get(position).get("bankName"));
			cardId4.setText(TextUtils.isEmpty(cardlist.get(position).get("cardId4")) ? "" : "(" + cardlist.get(position).get("cardId4") + ")");
			cardTypeDescStr = cardlist.get(position).get("cardTypeDesc");
			bankNameStr = cardlist.get(position).get("bankName");
			cardId4Str = cardlist.get(position).get("cardId4");
			// Any picked card counts as the default, so the next button goes on to the password
			// step.
			haveDefaultCard = true;
			viewDialogDismiss();
			if (isShowPayDialog
					&& !TextUtils.isEmpty(transAmt.getText().toString())) {
				showPayPasswordDialog();
			}
		} else {
			// The add-card row opens AddBankCardActivity; its return triggers onActivityResult,
			// which reloads card and balance.
			viewDialogDismiss();
			Intent intent = new Intent();
			intent.setClass(this, AddBankCardActivity.class);
			intent.putExtra("step", AddBankCardActivity.STEP1);
			startActivityForResult(intent, 1);
		}

	}

	private void showPayPasswordDialog() {
		// The amount is shown with a yuan sign and thousands separators; the activity itself is
		// passed as the second listener, so password typing reaches afterTextChanged.
		showPayPasswordDialog(bankId, "请输入交易密码",
				"¥"
						+ DoubleUtil.formatTosepara(transAmt.getText()
								.toString()), payMethod,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelLoading();
						viewDialogDismiss();
						// Flagging this first makes onItemClick reopen the password dialog after
						// the new card is picked.
						isShowPayDialog = true;
						queryBindCardSecurity();
					}
				}, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return, whatever the code, reloads the default card and balance so a newly added
		// card shows up.
		queryForAcctCashSecurity();
	}
}
