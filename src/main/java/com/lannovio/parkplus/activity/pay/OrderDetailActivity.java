/*
 * Shows the details of one order and leads on to payment. initPageView reads the order number and
 * business code ("6", "7" or "8") from the launching intent and picks which rows to show. For "7"
 * and "8" it also reads the creation time and the pay-wait time. process posts the detail request;
 * its success callback stores the response, enables the pay button and fills the rows through
 * updateData. Pressing pay checks the wait deadline for "7" and "8", then starts OrderPayActivity
 * with the order's fields and closes this page.
 */
package com.lannovio.parkplus.activity.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.OrderDetailInfo;
import com.lannovio.parkplus.nethelper.GetJsonParam;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DialogUtils;
import com.lannovio.parkplus.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 订单详情页
 */

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    DebugTool DT = DebugTool.getLogger(OrderDetailActivity.class);
    /**
     * Set in process, but requestOrderDetails sends through its own local request, not this field.
     */
    private MyHttpRequest request;    // 网络请求

    private TextView order_tv_park_name;       // 停车场名称
    private TextView order_tv_order_no;       // 订单号码
    private TextView order_tv_card_no;        // 月卡编号
    private TextView order_tv_plate_no;       // 车牌号码
    private TextView order_tv_time;           // 起始时间
    private TextView order_tv_parkduring;     // 停车时长
    private TextView order_tv_discount;       // 优惠折扣
    private TextView order_tv_should_pay;     // 应收金额
    private TextView order_tv_actual_pay;     // 实收金额
    private TextView order_tv_type;           // 订单类型
    private TextView order_tv_remarks;        // 订单备注

    private LinearLayout order_lyt_card_no;   // 月卡编号layout
    private LinearLayout order_lyt_time;      // 起始时间layout
    private LinearLayout order_lyt_remarks;   // 备注layout
    private TextView order_tv_parkduring_title;  // 停车时长/有效期title

    /**
     * Enabled in onSuccess once order details have arrived.
     */
    Button mPayBtn;               // 支付按钮


    private String out_trade_no = "";   // 订单号
    private String business_code = "";  // 业务类型代码
    private String order_type = "";     // 订单类型 名称
    private String card_no = "";     // 月卡编号

    /**
     * Null until the detail request succeeds. updateData runs only after it is set, and
     * gotoOrderPay checks it for null.
     */
    private OrderDetailInfo orderDetailInfo;
    private IWXAPI api;

    /**
     * Milliseconds, since isValidOrder subtracts it from System.currentTimeMillis; defaults to 0
     * when the extra is missing.
     */
    private long order_create_time;       // 临停、月卡提交创建的时间
    /**
     * Seconds, per isValidOrder. It stays 0 when the intent value is not numeric.
     */
    private long pay_wait_time;           // 临停、月卡待支付的时长
    private String calc_result_status;
    /**
     * Static handle to the live page, set in process and cleared in onDestroy.
     */
    public static Activity instance = null;

    /**
     * Matched against requestCode in onActivityResult.
     */
    public static final int REQUEST_PAY = 123; // 请求码

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    protected void initPageView() {
        order_tv_park_name = (TextView) findViewById(R.id.order_tv_park_name);
        order_tv_order_no = (TextView) findViewById(R.id.order_tv_order_no);
        order_lyt_card_no = (LinearLayout) findViewById(R.id.order_lyt_card_no);
        order_tv_card_no = (TextView) findViewById(R.id.order_tv_card_no);
        order_tv_plate_no = (TextView) findViewById(R.id.order_tv_plate_no);
        order_lyt_time = (LinearLayout) findViewById(R.id.order_lyt_time);
        order_tv_time = (TextView) findViewById(R.id.order_tv_time);
        order_tv_parkduring_title = (TextView) findViewById(R.id.order_tv_parkduring_title);
        order_tv_parkduring = (TextView) findViewById(R.id.order_tv_parkduring);
        order_tv_discount = (TextView) findViewById(R.id.order_tv_discount);
        order_tv_should_pay = (TextView) findViewById(R.id.order_tv_should_pay);
        order_tv_actual_pay = (TextView) findViewById(R.id.order_tv_actual_pay);
        order_tv_type = (TextView) findViewById(R.id.order_tv_type);
        order_lyt_remarks = (LinearLayout) findViewById(R.id.order_lyt_remarks);
        // The remarks row is hidden for every business code, and nothing in this page shows it
        // again.
        order_lyt_remarks.setVisibility(View.GONE);
        order_tv_remarks = (TextView) findViewById(R.id.order_tv_remarks);

        mPayBtn = (Button) findViewById(R.id.btn_order);
        mPayBtn.setOnClickListener(this);

        if (getIntent() != null) {
            // Each string extra falls back to "", so later equals calls on business_code and
            // out_trade_no have a non-null receiver.
            out_trade_no = getIntent().getExtras().getString("out_trade_no") == null ? "" : getIntent().getExtras().getString("out_trade_no");
            business_code = getIntent().getExtras().getString("business_code") == null ? "" : getIntent().getExtras().getString("business_code");
            if (business_code != null) {
                if (business_code.equals("7") || business_code.equals("8")) {  // 临停、月卡
                    order_create_time = getIntent().getLongExtra("order_create_time", 0);
                    String wait_time = getIntent().getExtras().getString("pay_wait_time") == null ? "" : getIntent().getExtras().getString("pay_wait_time");
                    // Guarding parseLong keeps a blank or non-numeric extra from throwing.
                    if (Utils.isNumber(wait_time)) {
                        pay_wait_time = Long.parseLong(wait_time);
                    }
                    calc_result_status = getIntent().getStringExtra("calc_result_status");
                } else if (business_code.equals("6")) {  // 月卡续费
                    card_no = getIntent().getExtras().getString("card_no") == null ? "" : getIntent().getExtras().getString("card_no");
                    if (!TextUtils.isEmpty(card_no)) {
                        order_tv_card_no.setText(card_no);
                    }
                }

                // Any business code other than "6", "7" or "8" leaves every row visible.
                if (business_code.equals("7")) {       // 临停订单
                    order_lyt_time.setVisibility(View.GONE);
                    order_tv_park_name.setVisibility(View.GONE);
                } else if (business_code.equals("6")) {   // 月卡续费
                    order_lyt_time.setVisibility(View.GONE);
                    order_tv_parkduring_title.setText("延至有效期");
                    order_lyt_card_no.setVisibility(View.GONE);  // 不显示月卡编号
                } else if (business_code.equals("8")) { // 我的月卡
                    order_lyt_card_no.setVisibility(View.GONE);  // 不显示月卡编号
                }
                // The type label shown in the order-type row is looked up from business_map by
                // code.
                order_type = business_map.get(business_code);
            }
        }
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        instance = this;
        request = new MyHttpRequest<OrderDetailInfo>(this);
        // Creates the WeChat API client and registers it under the same app id.
        api = WXAPIFactory.createWXAPI(this, Constans.mWeixinAppid);
        api.registerApp(Constans.mWeixinAppid);

        requestOrderDetails();
    }

    private void requestOrderDetails() {
        // A fresh request per call, shadowing the field of the same name.
        MyHttpRequest<OrderDetailInfo> request = new MyHttpRequest<OrderDetailInfo>(this);
        request.setMap(MyParamsSet.orderDetails(this, out_trade_no, GetJsonParam.getJsonOrderDetail()));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_order_details),
                OrderDetailInfo.class, new MyCallBack<OrderDetailInfo>() {
                    @Override
                    public void onSuccess(OrderDetailInfo data, String message) {
                        Log.i("onSuccess", "onSuccess");
                        Log.i("message", message);
                        // A null body leaves the button as it was and the rows untouched.
                        if (data != null) {   // 解析数据
                            mPayBtn.setEnabled(true);
                            orderDetailInfo = data;
                            updateData();
                        }
                    }
                });
    }

    /**
     * 更新UI
     */
    private void updateData() {
        // Only null is skipped here, so an empty park name still clears the row's text.
        if (orderDetailInfo.getPark_name() != null) {   // 停车场名称
            order_tv_park_name.setText(orderDetailInfo.getPark_name());
        }
        // The order number comes from the intent, not from the response.
        if (!TextUtils.isEmpty(out_trade_no)) {  // 订单号
            order_tv_order_no.setText(out_trade_no);
        }
        if (!TextUtils.isEmpty(orderDetailInfo.getCard_no())) {  // 月卡卡号
            order_tv_card_no.setText(orderDetailInfo.getCard_no());
        }
        if (!TextUtils.isEmpty(orderDetailInfo.getPlate_no())) {  // 车牌号
            order_tv_plate_no.setText(orderDetailInfo.getPlate_no());
        }
        if (!TextUtils.isEmpty(orderDetailInfo.getPayment_start_date())) { // 起始时间
            order_tv_time.setText(orderDetailInfo.getPayment_start_date());
        }

        // The duration row's meaning depends on the code. "7" and "8" show minutes formatted by
        // showTime; "6" shows the new end date under the title set in initPageView.
        if (business_code.equals("7")) {
            if (!TextUtils.isEmpty(orderDetailInfo.getParking_duration())) { // 停车时长
                order_tv_parkduring.setText(showTime(orderDetailInfo.getParking_duration()));
            }
        } else if (business_code.equals("6")) {
            if (!TextUtils.isEmpty(orderDetailInfo.getPayment_end_date())) {
                order_tv_parkduring.setText(orderDetailInfo.getPayment_end_date());
            }
        } else if (business_code.equals("8")) {
            if (!TextUtils.isEmpty(orderDetailInfo.getParking_duration())) { // 停车时长
                order_tv_parkduring.setText(showTime(orderDetailInfo.getParking_duration()));
            }
            // For "8" the entry time, when present, replaces the start date set above.
            if (!TextUtils.isEmpty(orderDetailInfo.getEntry_time())) { // 起始时间
                order_tv_time.setText(orderDetailInfo.getEntry_time());
            }
        }

        // The ￥ prefix is added whatever Utils.amountFormat returns.
        order_tv_discount.setText("￥" + Utils.amountFormat(orderDetailInfo.getDiscount()));       // 优惠折扣
        order_tv_should_pay.setText("￥" + Utils.amountFormat(orderDetailInfo.getPaid_receivable()));     // 应收金额
        order_tv_actual_pay.setText("￥" + Utils.amountFormat(orderDetailInfo.getPaid_amount()));     // 实收金额
        order_tv_type.setText(order_type);           // 订单类型
    }

    @Override
    public void onClick(View v) {
        if (v == mPayBtn) {
            // Only "7" and "8" carry a wait deadline; other codes go straight to payment.
            if (business_code.equals("7") || business_code.equals("8")) { //临停 、月卡订单  提前判断是否可以支付
                // 判断当前是否超过待支付时间，超过则需重新获取订单
                if (!isValidOrder()) {
                    // Confirming the dialog closes this page, so the user has to open the order
                    // again.
                    DialogUtils.showEnsureDialog(this, "确认订单超时，请重新获取订单", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, false);
                } else {
                    gotoOrderPay();
                }
            } else {
                gotoOrderPay();
            }
        }
    }

    // 支付
    private void gotoOrderPay() {
        Intent intent = new Intent(this, OrderPayActivity.class);
        // The timing extras exist only for "7" and "8", the codes whose timing was read in
        // initPageView.
        if (business_code.equals("7") || business_code.equals("8")) {
            intent.putExtra("order_create_time", order_create_time); // 生成订单时间
            intent.putExtra("pay_wait_time", pay_wait_time); // 待支付时间
        }
        intent.putExtra("business_code", business_code); // 公共参数
        intent.putExtra("out_trade_no", out_trade_no); // 公共参数，订单号

        // If details never loaded, only the intent-derived extras are sent.
        if (orderDetailInfo != null) {
            if (orderDetailInfo.getCalc_sequence_no() != null)
                intent.putExtra("calc_sequence_no", orderDetailInfo.getCalc_sequence_no()); // 结算

            if (orderDetailInfo.getCard_no() != null)
                intent.putExtra("card_no", orderDetailInfo.getCard_no());  // 月卡编号

            if (orderDetailInfo.getPark_id() != null)
                intent.putExtra("park_id", orderDetailInfo.getPark_id());   // 停车场id

            if (orderDetailInfo.getPaid_amount() != null)
                intent.putExtra("paid_amount", orderDetailInfo.getPaid_amount());  // 实收金额

            if (orderDetailInfo.getPlate_no() != null)
                intent.putExtra("plate_no", orderDetailInfo.getPlate_no());   // 车牌号

            if (orderDetailInfo.getPark_name() != null)
                intent.putExtra("park_name", orderDetailInfo.getPark_name());

            if (orderDetailInfo.getMch_id() != null)
                intent.putExtra("mch_id", orderDetailInfo.getMch_id());         // 商户号

        }
        startActivity(intent);
        // Closing after the launch keeps this page off the back stack behind the payment page.
        finish();
    }

    /**
     * @param min 停车时间，单位分钟
     * @return 按天、小时、分钟格式化的时长
     */
    private String showTime(String min) {
        // Example: "75" gives 1小时15分钟. "1505" gives 1505/1440=1 day, 1505%1440=65 so 65/60=1 hour,
        // and 1505%60=5, so 1天1小时5分钟.
        String results = "";
        if (!TextUtils.isEmpty(min) && TextUtils.isDigitsOnly(min)) {
            int parkingTime = Integer.valueOf(min);

            if (parkingTime < 60) {
                results += parkingTime + "分钟";
            } else if (parkingTime < 1440) {
                results += parkingTime / 60 + "小时";
                results += parkingTime % 60 + "分钟";
            } else {
                results += parkingTime / 1440 + "天";
                results += parkingTime % 1440 / 60 + "小时";
                results += parkingTime % 60 + "分钟";
            }
        } else {
            // Non-digit or empty input is shown as it is with the minute suffix, e.g. "1.5"
            // becomes 1.5分钟.
            results = min + "分钟";
        }
        return results;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment closes this page; any other result only logs and leaves it open.
        if (requestCode == REQUEST_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                DT.debug("##支付成功:" + requestCode);
                finish();
            } else {
                DT.debug("#支付失败:" + requestCode);
            }
        }
    }

    /**
     * 判断订单是否还有效（待支付时长以秒计）
     *
     * @return 未超过待支付时长时为true
     */
    private boolean isValidOrder() {
        long current_time = System.currentTimeMillis();
        // Integer division truncates to whole seconds. Example: created at 1,000,000 ms and
        // checked at 1,125,900 ms gives 125 s, valid only if pay_wait_time is at least 125.
        long difference = (current_time - order_create_time) / 1000;
        return difference <= pay_wait_time;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static handle so it does not outlive the page.
        if (instance != null) {
            instance = null;
        }
    }

}
