/*
 * Takes one bill from the launching intent and lets the user pay it either as a pocket payment
 * through BrasadexPay or through WeChat. process reads the bill into fields and fills the labels.
 * The pay button checks the time limit for business codes 7 and 8, then branches on payType. The
 * WeChat path posts the bill to one of three server endpoints, chosen by business code, turns the
 * returned parameters into a PayReq and hands it to the WeChat app. The pocket path calls
 * BrasadexPay and opens ResultActivity on a success status, as does an already-paid error on the
 * WeChat path.
 */
package com.lannovio.parkplus.activity.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.ResultActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.WxpayParamsInfo;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.manager.MoneyManager;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DialogUtils;
import com.lannovio.parkplus.utils.NetworkUtils;
import com.lannovio.parkplus.utils.Utils;
import com.brasadex.service.BrasadexPay;
import com.brasadex.service.BrasadexService;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Pay screen for one bill: the user chooses pocket (Brasadex) or WeChat payment, and a confirmed
 * payment opens ResultActivity.
 */
public class OrderPayActivity extends BaseActivity {
	
	DebugTool DT = DebugTool.getLogger(OrderPayActivity.class);
	
	/**
	 * Holds the live screen from process until onDestroy clears it, so other code can reach this
	 * screen while it exists.
	 */
	public static Activity instance = null;
	
	private final static int BK_PAY = 0;
	private final static int WX_PAY = 1;
	/**
	 * Changed only by the two row click handlers and read by the pay button. It starts as pocket
	 * payment.
	 */
	private int payType = BK_PAY;
	private Button btn_pay;
	private ImageView ck_pocket_pay, ck_wx_pay;
	private TextView tv_pay_type;
	private TextView tv_park_name;
	private TextView tv_pay_amount;
	
	/**
	 * Static, so the value outlives this screen and each new screen overwrites it in process. The
	 * codes "6", "7" and "8" choose the WeChat endpoint, and only "7" and "8" get the time check.
	 */
	public static String business_code = "";   //业务代码
	
	private String out_trade_no = "";          //订单号
	private String calc_sequence_no = "";      //账单流水号
	private String card_no = "";               //月卡卡号
	private String park_id = "";               //订单对应的停车场id
	private String paid_amount = "";           //账单金额
	private String plate_no = "";              //车牌号
	private String park_name = "";             //停车场名称
	private String mch_id = "";                //商家号


	//判断账单有效性：已用时间不超过等待时间则继续支付，否则重新获取账单
	private long order_create_time;
	/**
	 * order_create_time is in milliseconds and pay_wait_time in seconds, and isValidOrder converts
	 * the first before comparing. Both are 0 when their extra is absent.
	 */
	private long pay_wait_time;
	
	
    private RelativeLayout rela_pocket, rela_wechat;
    
    //微信api
    private IWXAPI api;
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_order_pay);
	}

	@Override
	protected void initPageView() {

		btn_pay = (Button) findViewById(R.id.btn_pay);
		ck_pocket_pay = (ImageView) findViewById(R.id.ck_pocket_pay);
		ck_wx_pay = (ImageView) findViewById(R.id.ck_wx_pay);
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
		tv_park_name = (TextView) findViewById(R.id.tv_park_name);
		tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount);

		rela_pocket = (RelativeLayout) findViewById(R.id.pay_rela_pocket);
		// A row tap only switches payType and the two check marks. Nothing is paid until the pay
		// button is pressed.
		rela_pocket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payType = BK_PAY;
				ck_pocket_pay.setBackgroundResource(R.mipmap.ic_check);
				ck_wx_pay.setBackgroundResource(R.mipmap.ic_nocheck);
			}
		});
		
		rela_wechat = (RelativeLayout) findViewById(R.id.pay_rela_wechat);
		rela_wechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payType = WX_PAY;
				ck_pocket_pay.setBackgroundResource(R.mipmap.ic_nocheck);
				ck_wx_pay.setBackgroundResource(R.mipmap.ic_check);
			}
		});
		
		// Only bills with business code 7 or 8 are held to the time limit, and any other code,
		// such as "6", goes straight to payment. With code 7, a bill 120 s old against a 90 s wait
		// shows the timeout dialog instead.
		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//有效性验证
				
				if((!business_code.equals("7") && !business_code.equals("8"))
						|| isValidOrder()){
					if (payType == BK_PAY) {
						pocketPay();
					}else if(payType == WX_PAY) {
						wxPay();
					}				
					
				}else{
					String ensure = "支付超时，请重新获取订单";
					DialogUtils.showEnsureDialog(OrderPayActivity.this, ensure, "确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The result is set before finish so that it reaches the launching
							// screen.
							OrderPayActivity.this.setResult(RESULT_OK);
							dialog.dismiss();
                            finish();
							
						}
					},false);
					
				}
				   
			}
		});

	}

	@Override
	protected void process(Bundle savedInstanceState) {
		instance = this;
		//初始化微信api
        api = WXAPIFactory.createWXAPI(this, Constans.mWeixinAppid);
        api.registerApp(Constans.mWeixinAppid);
        
		Intent intent = getIntent();
		if(intent != null){	
			// Long extras fall back to 0. A missing string extra comes back as null, and the
			// isEmpty checks below then leave that label unset.
			order_create_time = this.getIntent().getLongExtra("order_create_time",0);
			business_code = intent.getExtras().getString("business_code");
			pay_wait_time = this.getIntent().getLongExtra("pay_wait_time",0);
			out_trade_no = intent.getExtras().getString("out_trade_no");
			calc_sequence_no = intent.getExtras().getString("calc_sequence_no");
			card_no = intent.getExtras().getString("card_no");
			park_id = intent.getExtras().getString("park_id");
			paid_amount = intent.getExtras().getString("paid_amount");
			plate_no = intent.getExtras().getString("plate_no");
			park_name = intent.getExtras().getString("park_name");
			mch_id = intent.getExtras().getString("mch_id");
			
			DT.debug("business_code:" + business_code);
			DT.debug("out_trade_no:" + out_trade_no);
			DT.debug("calc_sequence_no:" + calc_sequence_no);
			DT.debug("card_no:" + card_no);
			DT.debug("park_id:" + park_id);
			DT.debug("paid_amount:" + paid_amount);
			DT.debug("plate_no:" + plate_no);
			DT.debug("park_name:" + park_name);
			DT.debug("mch_id:" + mch_id);
		}
		
		if (!TextUtils.isEmpty(business_code)) {
			// business_map, from the base class, turns the code into the text shown as the pay
			// type.
			tv_pay_type.setText(business_map.get(business_code));
		}
		if (!TextUtils.isEmpty(park_name)) {
			tv_park_name.setText(park_name);
		}
		if (!TextUtils.isEmpty(paid_amount)) {
			// The amount is formatted by Utils.amountFormat and prefixed with the yuan sign.
			tv_pay_amount.setText("￥" + Utils.amountFormat(paid_amount));
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables payment when the user returns from WeChat or Brasadex, so the user can retry.
		btn_pay.setEnabled(true);
	}

	
	//微信支付
	private void wxPay(){
		
		// This returns before the button is disabled, so the user can tap again once the network
		// is back.
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.tips_no_network), Toast.LENGTH_SHORT).show();
			return;
		}
		
		boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
		if(sIsWXAppInstalledAndSupported){
			// Disabled so that a second tap cannot start another request while one is pending. The
			// request callbacks, wxpay and onResume enable it again. Codes other than 6, 7 and 8
			// send no request here.
			this.btn_pay.setEnabled(false);
			if(business_code.equals("7")){

				requestTempPay();

            }else if(business_code.equals("6")){
				
				requestMonthPay();
				
            }else if(business_code.equals("8")){
            	
            	requestNocardPay();
            }

			
		}else{
			Toast.makeText(OrderPayActivity.this, "未安装微信客户端", Toast.LENGTH_SHORT).show();
		}
	}




	//向服务器发起请求
	//临时卡支付
	private void requestTempPay(){
		// Posts the bill to the temporary-card endpoint. Success passes the returned parameters to
		// wxpay. Failure only re-enables the button, and an error also checks for the already-paid
		// state.
		MyHttpRequest<WxpayParamsInfo> request = new MyHttpRequest<WxpayParamsInfo>(this);
		request.setMap(MyParamsSet.payParams(this,Constans.mWeixinAppid,"0",calc_sequence_no,out_trade_no,park_id,paid_amount,plate_no));
		request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_tempcard_payment),WxpayParamsInfo.class,new MyCallBack<WxpayParamsInfo>() {
			
			@Override
			public void onSuccess(WxpayParamsInfo obj, String message) {
				
				wxpay(obj);
			}
			
			@Override
			public void onFailed(String state, String message) {
				OrderPayActivity.this.btn_pay.setEnabled(true);
				
			}
			
			@Override
			public void onError(String state, String message) {
				OrderPayActivity.this.btn_pay.setEnabled(true);
				
				isAlreadyPaid(state);
			}
		});
		
	}
	
	//月租卡支付
	private void requestMonthPay(){
		// Same flow as the temporary-card request, but with the month-card parameter set and
		// endpoint, and with only success and error handled here.
		MyHttpRequest<WxpayParamsInfo> request = new MyHttpRequest<WxpayParamsInfo>(this);
		request.setMap(MyParamsSet.createMonthOrder(this,Constans.mWeixinAppid,"",calc_sequence_no,plate_no,out_trade_no,park_id,paid_amount));
		request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_monthcard_payment), WxpayParamsInfo.class, new MyCallBack<WxpayParamsInfo>() {
			
			@Override
			public void onSuccess(WxpayParamsInfo obj, String message) {
				
				wxpay(obj);
			}
			
			@Override
			public void onError(String state, String message) {
				OrderPayActivity.this.btn_pay.setEnabled(true);
				
				isAlreadyPaid(state);
			}
		});
		
	}
	
	//免卡支付
	private void requestNocardPay(){
		// Same flow as the temporary-card request, but with the no-card parameter set and
		// endpoint, including the failure handler.
		MyHttpRequest<WxpayParamsInfo> request = new MyHttpRequest<WxpayParamsInfo>(this);
		request.setMap(MyParamsSet.nocardPayment(this,Constans.mWeixinAppid,"",calc_sequence_no,plate_no,out_trade_no,park_id,paid_amount));
		request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_nocard_payment),WxpayParamsInfo.class,new MyCallBack<WxpayParamsInfo>() {
			
			@Override
			public void onSuccess(WxpayParamsInfo obj, String message) {
				
				wxpay(obj);
			}

			@Override
			public void onError(String state, String message) {
				OrderPayActivity.this.btn_pay.setEnabled(true);
				
				isAlreadyPaid(state);
			}

			@Override
			public void onFailed(String state, String message) {
				OrderPayActivity.this.btn_pay.setEnabled(true);
				
			}
			

		});
		
	}
	
	/**
	 * Only state ORDER_ALREADY_PAID is treated as already paid. Every other state is ignored here.
	 */
	private void isAlreadyPaid(String state){
		// Confirming this dialog leads to the result screen in the same way a successful pocket
		// payment does. Any other state leaves the screen as it is.
		if (state.equals(ErrorCode.ORDER_ALREADY_PAID)) {
			DialogUtils.showEnsureDialog(OrderPayActivity.this, "该订单已支付", "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					gotoPayResult();
				}
			},false);
		}
	}
    
	private void wxpay(WxpayParamsInfo wxpay){
		// Copies the server's prepay parameters into a PayReq. packageValue is a fixed literal,
		// not a server value. sendReq only hands the request to the WeChat app, so the button is
		// re-enabled at once and no payment outcome is seen here.
		PayReq request = new PayReq();
		request.appId = wxpay.getAppid();
		request.partnerId = wxpay.getPartnerid();
		request.prepayId = wxpay.getPrepayid();
		request.packageValue = "Sign=WXPay";
		request.nonceStr = wxpay.getNoncestr();
		request.timeStamp = wxpay.getTimestamp();
		request.sign= wxpay.getSign();
		
		api.sendReq(request);
		OrderPayActivity.this.btn_pay.setEnabled(true);
		
		
	}
	

	private void pocketPay() {

		// checkPocketInfo comes from the base class. When it returns false nothing is paid here,
		// and checkPocketSucceed calls this method again later.
		if(checkPocketInfo(REQUEST_BRASADEX_PAY)){
			DT.debug("checkPocket OK --> start Pay");

			DT.debug("out_trade_no :" + out_trade_no);
			String merId = Constans.BRASADEX_MERID;
			String ordId = out_trade_no;
			String usrMp = LoginState.getMobile(this);
			String transAmt = Utils.amountFormat(paid_amount);
			DT.debug("transAmt before :" + transAmt);
			// An all-digit amount gets two decimals appended, so "12" becomes "12.00". "12.5"
			// fails isDigitsOnly and is sent unchanged.
			if(!TextUtils.isEmpty(transAmt) && TextUtils.isDigitsOnly(transAmt))
			{
				transAmt = transAmt + ".00";
				DT.debug("transAmt after:" + transAmt);
			}
			// The bill's mch_id is sent as plCustId. The order id is the same out_trade_no that
			// the WeChat endpoints receive.
			String plCustId = mch_id;
			String tradeDesc = "订单支付";
			
			// 服务器请求路径
			String payMerRetUrl = Constans.serverUrl + Constans.BRASADEX_PAY_RETURL;// 支付成功回调
			String addCardRetUrl = Constans.serverUrl + Constans.BRASADEX_ADDCARD_RETURL;// 添加卡成功回调
			
			BrasadexPay.getInstance().pay(OrderPayActivity.this, merId, ordId, usrMp, transAmt, plCustId, payMerRetUrl, addCardRetUrl, tradeDesc, new BrasadexService.onPayResultListener() {
				
				@Override
				public void onPayResult(String transStat, String respMsg) {
					// transStat 为支付状态码，‘s’或‘S’时代表支付成功
					DT.debug(transStat + "/" + respMsg);
					DT.debug("支付状态：" + transStat + "\n返回信息：" + respMsg);
					
					   // Only the single letter s, in either case, counts as success. The result
					   // is set and the money info refreshed before gotoPayResult finishes the
					   // screen. Every other status shows the failure toast.
					   if(transStat.equals("s") || transStat.equals("S")){
						   				   
						   //返回确认键到上一级页面
						   OrderPayActivity.this.setResult(RESULT_OK);
						   
						    //请求资金包金额
							MoneyManager.getMoneyInfo(OrderPayActivity.this,null,true);
		                    gotoPayResult();
	                    }else{
	                       CustomToast.showToast(OrderPayActivity.this, "支付失败");
	                    }
						
					   
					
				}

			});
			
			
			
		}else {
			DT.debug("checkPocket Failed");
			
		}
	}	


	// 跳转到结果界面
		private void gotoPayResult() {
			// ResultActivity is started and then this screen finishes, so Back from the result
			// screen does not return to a paid bill.
			Intent intent = new Intent(OrderPayActivity.this, ResultActivity.class);
			// The pay type is passed together with the business code.
			intent.putExtra(ResultActivity.ARG_TYPE, ResultActivity.TYPE_PAY);
			intent.putExtra("business_code", business_code);
			startActivity(intent);
			OrderPayActivity.this.finish();
		}
		
		//判断订单支付有效性
 		//自创建订单起已用秒数不超过等待时间则继续支付，否则重新获取账单
	
		private boolean isValidOrder(){
			long currentTime = System.currentTimeMillis();
		
			// Integer division truncates. For example, 90,900 ms since creation gives 90 s, which
			// is valid for a 90 s wait, while 91,000 ms gives 91, which is invalid. With
			// order_create_time left at 0, the elapsed time spans the whole epoch, so the bill
			// counts as expired.
			long t1 = (currentTime - order_create_time)/1000;
			if(t1 <= pay_wait_time){
				return true;
				
			}else{
				return false;
				
			}
			
		}
	    
	
    //checkpocketinfo回调
	@Override
	public void checkPocketSucceed(int id) {
		DT.debug("checkPocketSucceed:" + id);
		// Reruns the whole pocket payment once the base class reports that the check passed. id is
		// only logged.
		pocketPay();
		
	}

	@Override
	public void checkPocketFailed(int id) {
		// A failed check is only logged, and the pay button stays usable.
		DT.debug("checkPocketFailed:" + id);
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isHandled = false;
		switch (item.getItemId()) {
		// Closes the keyboard, then goes through the same leave confirmation as the Back key.
		case android.R.id.home:
			closeKeyBoard();
			exitActivity();
			isHandled = true;
			break;

		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    // Back opens the leave confirmation instead of closing the screen directly.
		    exitActivity();
			
		}
		return false;
	}

	private void exitActivity() {
		//若未支付，提示是否退出支付界面
		String ensure = "订单未完成支付，是否退出";
		String abandon = "放弃";
		String cancel  = "取消";
		
		
		// The listener passed before the abandon label finishes the screen without setting a
		// result. The listener passed before the cancel label only closes the dialog and keeps the
		// bill open.
		DialogUtils.showDialog(OrderPayActivity.this, ensure, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				OrderPayActivity.this.finish();
				
			}
		}, abandon, new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
				
			}
		}, cancel);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference stops it from holding the destroyed screen.
		if(instance != null){
			instance = null;
		}
	}

	

}
