/*
 * Runs a two-step month-card payment. A click on the order button posts the park, plate and
 * validity date from the launching intent to the month-card order endpoint and keeps the first
 * order returned. A click on the pay button posts that order's fields to the payment endpoint and
 * hands the returned WeChat Pay parameters to the WeChat SDK. The stored order is the only state
 * the two steps share, so paying does nothing until an order request has succeeded. The HTTP
 * helper and the WeChat API object are both created in process.
 */
package com.lannovio.parkplus.test.monthcard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.OrderInfo;
import com.lannovio.parkplus.beans.WxpayParamsInfo;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MonthOrderActivity extends BaseActivity {
    
    private MyHttpRequest   request;
    
    private Button btn_get_order;
    private Button btn_pay;
    
    private String park_id = "";
    private String park_name = "";
    private String plate_no = "";
    private String plate_color = "";
    private String valid_date = "";
    /**
     * Set only by an order response holding at least one element; it stays null after a failure or
     * an empty array, and each later successful response replaces it.
     */
    private OrderInfo orderInfo;
    private IWXAPI api;
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_month_order);
    }

    @Override
    protected void initPageView() {
        btn_get_order = (Button) findViewById(R.id.btn_get_order);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        
        btn_get_order.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	requestMonthOrder();
                
            }
        });
        
        btn_pay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                requestMonthPay();
                
            }
        });
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        request = new MyHttpRequest(this);
        
        // The API is created and registered with the same app id that requestMonthPay later sends
        // to the payment endpoint.
        api = WXAPIFactory.createWXAPI(this, Constans.mWeixinAppid);
        api.registerApp(Constans.mWeixinAppid);
        
        Intent intent = getIntent();
        // getExtras() is dereferenced without a check, so the activity must be started with
        // extras, as MonthRechargeActivity does; a missing key sets the field to null, replacing
        // the empty-string default.
        park_id = intent.getExtras().getString("park_id");
        park_name = intent.getExtras().getString("park_name");
        plate_no = intent.getExtras().getString("plate_no");//车牌号
        plate_color = intent.getExtras().getString("plate_color");//车牌颜色
        valid_date = intent.getExtras().getString("valid_date");
        
    }
    private void requestMonthOrder(){
    	// setMap fills the shared request's parameters, including the fixed "1" and "月" arguments
    	// as given. The send call on the same line then posts them to the order endpoint, with the
    	// response parsed as an OrderInfo array.
    	request.setMap(MyParamsSet.monthOrder(MonthOrderActivity.this, 
				park_id, park_name, plate_no, plate_color,valid_date, "1","月"));request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_monthcard_order), OrderInfo[].class,
		        new MyCallBack<OrderInfo[]>() {
					
			@Override
			public void onSuccess(OrderInfo[] data, String desc) {
				Log.i("onSuccess", "onSuccess");
				// Only the first order is kept; a null or empty array leaves any earlier order in
				// place.
				if(data != null && data.length>0){
					orderInfo = data[0];
				}
				
			}
			
			@Override
			public void onFinish() {
			    
			}
			
			@Override
			public void onFailed(String code, String desc) {
			    
			}
		});
    }
    
  
    /**
     * Builds the WeChat payment request from the server-supplied prepay id, nonce, timestamp and
     * signature. Only packageValue is a fixed literal here, and the request is sent through the
     * API registered in process.
     */
    private void wxpay(WxpayParamsInfo info) {
        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.sign = info.getSign();
        api.sendReq(req);
    }
    private void requestMonthPay(){
        // no order fetched yet
        if (orderInfo == null) {
            return;
        }
        // The parameters come from the stored order rather than the intent fields, with an empty
        // string in the third position, so the payment matches whatever order the server last
        // returned.
        request.setMap(MyParamsSet.createMonthOrder(this, Constans.mWeixinAppid, "", 
        		orderInfo.getCalc_sequence_no(),orderInfo.getPlate_no(),
        		orderInfo.getOut_trade_no(), orderInfo.getPark_id(), orderInfo.getPaid_amount()));
        
        // The response is parsed as a single WxpayParamsInfo, not an array, and on success it goes
        // straight to wxpay.
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_monthcard_payment), WxpayParamsInfo.class,
                new MyCallBack<WxpayParamsInfo>() {
                    
                    @Override
                    public void onSuccess(WxpayParamsInfo data, String desc) {
                        wxpay(data);
                        
                    }
                    
                    @Override
                    public void onFailed(String code, String desc) {
                        
                    }
                });
    }
}
