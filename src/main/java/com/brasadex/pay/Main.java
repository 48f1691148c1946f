/*
 * Demo launcher screen for the payment SDK, with each public method bound to a button through its
 * View argument. Three methods (toMyCard, recharge, drawCash) pack a fixed phone number,
 * HttpConfig.MERID, an order id from getOrderId() and callback URLs into a Bundle, then open an
 * SDK activity with toPage. The other three (toRecharge, toDrawCash, toPay) call a singleton
 * service with the same kind of values plus an amount. Each of those three passes an
 * onPayResultListener that logs the outcome and writes it into the result TextView.
 */
package com.brasadex.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brasadex.service.BrasadexDrawCash;
import com.brasadex.service.BrasadexPay;
import com.brasadex.service.BrasadexRecharge;
import com.brasadex.service.BrasadexService;
import com.brasadex.util.LogUtil;
import com.brasadex.util.ResUtil;

import framework.app.BaseActivity;
import framework.znet.HttpConfig;

public class Main extends BaseActivity { 
	 
	
	/**
	 * Shared by the three service callbacks, which overwrite it with the latest transStat and
	 * respMsg; it stays null until onCreate has run.
	 */
	private TextView result;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and widget ids are looked up by resource name through ResUtil rather than through
		// R constants.
		setContentView(com.brasadex.util.ResUtil.getLayoutID(this, "main"));
		
		result = (TextView) findViewById(com.brasadex.util.ResUtil.getWidgetID(this, "result"));
		
	}  
	/**
	 * The extra keys must match the names the target activity reads from its Intent.
	 */
	public void toMyCard(View v){
		Bundle b = new Bundle();
		b.putString("usrMp", "13900000000");
		b.putString("merID", HttpConfig.MERID);
		b.putString("addCardMerRetUrl", "http://merchant-test.example/ass/resvMq4");
		b.putString("releaseCardMerRetUrl", "http://merchant-test.example/ass/resvMq5");
		toPage(BankCardManagerActivity.class, b);
	}
	
	/**
	 * RechargeActivity.initValue reads exactly these keys (usrMp, ordId, merID, rechargeMerRetUrl,
	 * addCardMerRetUrl) and copies all but ordId into HttpConfig.
	 */
	public void recharge(View v){
		Bundle b = new Bundle();
		b.putString("usrMp", "13900000000");
		b.putString("ordId", getOrderId());
		b.putString("merID", HttpConfig.MERID);
		b.putString("rechargeMerRetUrl", "http://merchant-test.example/ass/resvMq1");
		b.putString("addCardMerRetUrl", "http://merchant-test.example/ass/resvMq4");
		toPage(RechargeActivity.class, b);
	}
	
	public void drawCash(View v){
		Bundle b = new Bundle();
		b.putString("usrMp", "13900000000");
		b.putString("ordId", getOrderId());
		b.putString("merID", HttpConfig.MERID);
		b.putString("drawCashMerRetUrl", "http://merchant-test.example/ass/resvMq2");
		b.putString("addCardMerRetUrl", "http://merchant-test.example/ass/resvMq4");
		toPage(DrawCashActivity.class, b);
	}
	
 
	
	/**
	 * Unlike recharge(), this opens no screen of its own; the SDK service drives the flow and
	 * reports back through the listener.
	 */
	public void toRecharge(View v) {//充值
		String merID = HttpConfig.MERID;
		String ordId = getOrderId();
		String usrMp = "13900000000";
		// The amount goes out as a preformatted string with two decimals, not as a number.
		String transAmt = "15000.00";
		String merRetUrl = "http://merchant-test.example/ass/resvMq1";
		String addCardMerRetUrl = "http://merchant-test.example/ass/resvMq4";
		BrasadexRecharge.getInstance().recharge(Main.this, merID, ordId, usrMp,
				transAmt, merRetUrl, addCardMerRetUrl,
				new BrasadexService.onPayResultListener() {

					@Override
					public void onPayResult(String transStat, String respMsg) {
						// Logs the status and message joined by a slash, for example "S/ok",
						// before showing them on two lines.
						LogUtil.w(transStat + "/" + respMsg);
						result.setText("支付状态：" + transStat + "\n返回信息："
								+ respMsg);// 显示结果
					}
				});
	}
	
	public void toDrawCash(View v) {// 提现
		String merID = HttpConfig.MERID;
		String ordId = getOrderId();
		String usrMp = "13900000000";
		String transAmt = "15000.00";
		String merRetUrl = "http://merchant-test.example/ass/resvMq2";
		String addCardMerRetUrl = "http://merchant-test.example/ass/resvMq4";
		BrasadexDrawCash.getInstance().drawCash(Main.this, merID, ordId, usrMp,
				transAmt, merRetUrl, addCardMerRetUrl,
				new BrasadexService.onPayResultListener() {

					@Override
					public void onPayResult(String transStat, String respMsg) {
						LogUtil.w(transStat + "/" + respMsg);
						result.setText("支付状态：" + transStat + "\n返回信息："
								+ respMsg);// 显示结果
					}
				});
	}
	
	/**
	 * Payment also needs plCustID and tradeDesc, which the recharge and withdrawal calls do not
	 * take.
	 */
	public void toPay(View v) {// 支付
		String merID = HttpConfig.MERID;
		String ordId = getOrderId();
		String usrMp = "13900000000";
		String transAmt = "15000.00";
		String plCustID = "0000000000000000";
		String merRetUrl = "http://merchant-test.example/ass/resvMq3";
		String addCardMerRetUrl = "http://merchant-test.example/ass/resvMq4";
		String tradeDesc = "支付测试1";
		BrasadexPay.getInstance().pay(Main.this, merID, ordId, usrMp, transAmt,
				plCustID, merRetUrl, addCardMerRetUrl, tradeDesc,
				new BrasadexService.onPayResultListener() {

					@Override
					public void onPayResult(String transStat, String respMsg) {
						LogUtil.w(transStat + "/" + respMsg);
						// Only the pay callback hides the soft keyboard before showing the result.
						hideSoftInput();
						result.setText("支付状态：" + transStat + "\n返回信息："
								+ respMsg);// 显示结果
					}
				});
	}
}
