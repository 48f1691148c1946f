/*
 * Pays for parking without a card in two clicks. The pay-amount button posts park id, plate number
 * and plate color from the launching intent to the no-card order endpoint and keeps the first
 * order returned. The create-order button posts that order to the no-card payment endpoint and
 * passes the returned WeChat Pay parameters to the SDK, and it does nothing while no order is
 * stored. Intent extras are read in initPageView, while the HTTP helper and WeChat API are set up
 * in process.
 */
package com.lannovio.parkplus.test.nocard;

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

public class NocardOrderActivity extends BaseActivity {
    private MyHttpRequest   request;
    private Button btn_get_payamount;
    private Button btn_create_order;
    /**
     * Set only by an order response with at least one element; it is the only input to the payment
     * request.
     */
    private OrderInfo info;
    private String park_id = "";
    private String plate_no = "";
    private String plate_color = "";
    private IWXAPI api;
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_nocard_order);
    }

    @Override
    protected void initPageView() {
        Intent intent = getIntent();
        // getExtras() is dereferenced without a check, so this screen must be launched with
        // extras, as NoCardActivity does.
        park_id = intent.getExtras().getString("park_id");
        plate_no = intent.getExtras().getString("plate_no");
        plate_color = intent.getExtras().getString("plate_color");
        
        btn_get_payamount = (Button) findViewById(R.id.btn_get_payamount);
        btn_create_order = (Button) findViewById(R.id.btn_create_order);
        
        btn_get_payamount.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                requestOrderInfo();
                
            }
        });
        
        
        btn_create_order.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                requestNocardPay();
                
            }
        });
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        request = new MyHttpRequest(this);
        // Registered with the same app id that requestNocardPay sends to the payment endpoint.
        api = WXAPIFactory.createWXAPI(this, Constans.mWeixinAppid);
        api.registerApp(Constans.mWeixinAppid);
    }
    
    /**
     * The log line is written on every call before the request is sent, so it does not reflect the
     * payment result.
     */
    private void wxpay(WxpayParamsInfo info){
        Log.i("wxpay", "支付成功");
        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        // Only packageValue is a fixed literal; the other fields are copied from the server
        // response.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.sign = info.getSign();
        api.sendReq(req);
    }
    
    private void requestNocardPay(){
        // no order fetched yet
        if (info == null) {
            return;
        }
        // Uses the same parameter builder and argument order as the month-card payment, with an
        // empty third argument; only the endpoint differs.
        request.setMap(MyParamsSet.createMonthOrder(this, Constans.mWeixinAppid, "", info.getCalc_sequence_no(), info.getPlate_no(),
                info.getOut_trade_no(), info.getPark_id(), info.getPaid_amount()));
        // The response is parsed as a single WxpayParamsInfo and passed straight to wxpay on
        // success.
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_nocard_payment), WxpayParamsInfo.class,
                new MyCallBack<WxpayParamsInfo>() {
                    
                    @Override
                    public void onSuccess(WxpayParamsInfo data, String desc) {
                        wxpay(data);
                    }
                    
                    @Override
                    public void onFinish() {
                        
                    }
                    
                    @Override
                    public void onFailed(String code, String desc) {
                        
                    }
                });
    }
    
    private void requestOrderInfo(){
        // The three intent values are logged before the order request, for tracing.
        Log.i("requestPayamount", "requestPayamount");
        Log.i("park_id", park_id);
        Log.i("plate_no", plate_no);
        Log.i("plate_color", plate_color);
        // The order request carries only park id, plate number and plate color; the amount comes
        // back in the returned order.
        request.setMap(MyParamsSet.nocardPay(this, park_id, plate_no, plate_color));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_nocard_order), OrderInfo[].class,
                new MyCallBack<OrderInfo[]>() {
                    
                    @Override
                    public void onSuccess(OrderInfo[] data, String desc) {
                        Log.i("onSuccess", "onSuccess");
                        // Only the first order is kept; a null or empty array leaves any earlier
                        // order in place.
                        if(data != null && data.length>0){
                            info = data[0];
                        }
                    }
                    
                    @Override
                    public void onFinish() {
                        
                    }
                    
                    @Override
                    public void onFailed(String code, String desc) {
                        // A failure is only logged and keeps any previous order, which the
                        // create-order button will still use.
                        Log.i("onFailed", "onFailed");
                    }
                });
    }
}
