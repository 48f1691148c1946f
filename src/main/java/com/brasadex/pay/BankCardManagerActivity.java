/*
 * Requests the user's bound cards from the pay service and shows them through an adapter built
 * over cardList, the single list every query refills. onCreate copies launch extras into the
 * HttpConfig statics, wires the views and sends the first query. The reply reaches onSuccess,
 * which reads the inherited response map and hands a successful reply to initCards. Both child
 * screens are started for a result, so their return always goes through onActivityResult.
 */
package com.brasadex.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasadex.util.LogUtil;
import com.brasadex.util.ResUtil;
import com.brasadex.view.ExchangePayCardAdapter;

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
 * Lists the user's bound debit cards. A row opens the card's limits and unbinding screen, the add
 * row opens AddBankCardActivity; the list is queried again whenever one of them returns.
 */
public class BankCardManagerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request codes given to startActivityForResult; onActivityResult never checks them, so both
	 * lead to the same re-query.
	 */
	public static final int REQUEST_ADD_CARD = 1;
	public static final int REQUEST_LIMITS = 2;

	private ImageView bankCardManagerImageViewBack;
	private ListView bankCardManagerListView;
	private TextView bankCardManagerTextViewEmpty;
	private LinearLayout bankCardManagerLinearLayoutAdd;

	/**
	 * Created in onCreate over cardList; initCards passes that same list back to it through
	 * refresh.
	 */
	private ExchangePayCardAdapter cardAdapter = null;
	/**
	 * Cleared and refilled in place, never replaced, so the adapter and onItemClick always index
	 * the same rows.
	 */
	private List<HashMap<String, String>> cardList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the first query so that HttpConfig already holds the merchant id and phone
		// that queryBindCardSecurity puts into the request.
		initValue();
		int contentId = ResUtil.getLayoutID(this, "brasadex_activity_bank_card_manager");
		setContentView(contentId);
		bankCardManagerImageViewBack = (ImageView) findViewById(ResUtil.getWidgetID(this, "bankCardManagerImageViewBack"));
		bankCardManagerListView = (ListView) findViewById(ResUtil.getWidgetID(this, "bankCardManagerListView"));
		bankCardManagerTextViewEmpty = (TextView) findViewById(ResUtil.getWidgetID(this, "bankCardManagerTextViewEmpty"));
		bankCardManagerLinearLayoutAdd = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "bankCardManagerLinearLayoutAdd"));
		cardAdapter = new ExchangePayCardAdapter(this, cardList);
		bankCardManagerListView.setAdapter(cardAdapter);
		bankCardManagerListView.setOnItemClickListener(this);
		bankCardManagerImageViewBack.setOnClickListener(this);
		bankCardManagerLinearLayoutAdd.setOnClickListener(this);
		// First load; every later load comes from onActivityResult.
		queryBindCardSecurity();
	}

	/**
	 * Writes process-wide HttpConfig statics; once usrMp is present, merID and both return URLs
	 * are copied as given, null included.
	 */
	private void initValue() {
		// As in the other pay screens, the extras are applied only when usrMp is present.
		if (getIntent() != null && getIntent().getStringExtra("usrMp") != null) {
			HttpConfig.UsrMp = getIntent().getStringExtra("usrMp");
			HttpConfig.MERID = getIntent().getStringExtra("merID");
			HttpConfig.ADDCARDMERRETURL = getIntent().getStringExtra("addCardMerRetUrl");
			HttpConfig.RELEASECARDMERRETURL = getIntent().getStringExtra("releaseCardMerRetUrl");
		}
	}

	/***
	 * 查询绑卡列表
	 */
	private void queryBindCardSecurity() {
		// merId and usrMp come from the HttpConfig statics, so a launch without a usrMp extra
		// sends whatever values they already hold; cardType and isAcctBalPay are fixed.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("merId", HttpConfig.MERID);
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("cardType", "D");
		request.put("isAcctBalPay", "N");

		showLoading("正在发送请求，请稍候", false);
		LogUtil.w(JsonUtil.objectToJson(request));
		// The reply comes back through serviceHelperDelegate and reaches onSuccess tagged
		// QUERYBINDCARDSECURITY.
		ZZAllService.sharedInstance().toService("queryBindCardSecurity",
				request,
				serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYBINDCARDSECURITY);
	}

	@Override
	public void onSuccess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		// The response map read below is an inherited field, used only after super.onSuccess has
		// run.
		super.onSuccess(tag, responseObj);
		LogUtil.w(response.toString());
		switch (tag) {
		case QUERYBINDCARDSECURITY:
			// Only transStat "S" counts as success; any other value shows respMsg in a dialog, and
			// a null respMsg is shown as the text "null" because of the string concatenation.
			if ("S".equals(response.get("transStat"))) {
				initCards();
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void initCards() {
		// Clearing first means an absent key or a failed cast still ends with an empty list and
		// the empty text visible.
		cardList.clear();
		try {
			// If the value is not an ArrayList, the cast throws, the exception is logged and the
			// list stays empty; a non-map element fails during the loop, keeping the rows copied
			// before it.
			ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) response
					.get("queryBindCardResults");
			if (list != null) {
				for (Map<String, String> card : list) {
					// Each card is copied into a new HashMap, because cardList is typed to hold
					// HashMaps.
					cardList.add(new HashMap<String, String>(card));
				}
			}
		} catch (Exception e) {
			LogUtil.w(e);
		}
		cardAdapter.refresh(cardList);
		// The empty text shows exactly when no row was copied.
		bankCardManagerTextViewEmpty.setVisibility(cardList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == bankCardManagerImageViewBack) {
			hideSoftInput();
			finish();
		} else if (v == bankCardManagerLinearLayoutAdd) {
			Intent intent = new Intent(this, AddBankCardActivity.class);
			// The add flow is always entered at STEP1.
			intent.putExtra("step", AddBankCardActivity.STEP1);
			startActivityForResult(intent, REQUEST_ADD_CARD);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row is looked up in cardList by its position.
		Map<String, String> card = cardList.get(position);
		Intent intent = new Intent(this, LimitsExplainActivity.class);
		intent.putExtra("bankId", card.get("bankId"));
		intent.putExtra("bankName", card.get("bankName"));
		// The card's "usrName" key is passed on under the extra name "userName".
		intent.putExtra("userName", card.get("usrName"));
		intent.putExtra("payId", card.get("payId"));
		intent.putExtra("cardTypeDesc", card.get("cardTypeDesc"));
		intent.putExtra("cardId4", card.get("cardId4"));
		startActivityForResult(intent, REQUEST_LIMITS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A card may have been added or unbound, whatever the result code says.
		queryBindCardSecurity();
	}
}
