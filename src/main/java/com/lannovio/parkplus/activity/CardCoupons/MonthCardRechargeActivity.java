/*
 * Recharge screen for a parking month card. It reads the park, plate, plate colour, validity date,
 * payment unit, payment rule and card numbers from the starting Intent and shows them. It offers
 * twelve period buttons for one to twelve months. initPageView disables the buttons that the unit
 * and rule rule out. Each button's MyBtnClick turns its month count into a quantity in that unit
 * and asks the server for the price, which lands in paid_amount and on screen. The pay button
 * orders that quantity once a non-zero price is known, then opens OrderDetailActivity and closes
 * this screen; the request helper is built in process, so clicks rely on process having run.
 */
package com.lannovio.parkplus.activity.CardCoupons;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.pay.OrderDetailActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.OrderInfo;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.NetworkUtils;
import com.lannovio.parkplus.utils.Utils;
import com.lannovio.parkplus.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthCardRechargeActivity extends BaseActivity implements View.OnClickListener {

    DebugTool DT = DebugTool.getLogger(MonthCardRechargeActivity.class);


    private Button recharge_btn_pay;

    /**
     * 月卡充值
     */
    private Button mcard_btn_month1, mcard_btn_month2, mcard_btn_month3, mcard_btn_month4,
            mcard_btn_month5, mcard_btn_month6, mcard_btn_month7, mcard_btn_month8,
            mcard_btn_month9, mcard_btn_month10, mcard_btn_month11, mcard_btn_month12;
    private TextView mcard_tv_parkname, mcard_tv_plateno, mcard_tv_validdate,text_paid_amount;
    private MyListView rg_list_card;


    /**
     * Set by MyBtnClick to the chosen period expressed in paid_unit, e.g. 90 for three months when
     * the unit is days, and sent with the order.
     */
    private String paid_quantity = ""; //付费总量
    /**
     * Filled only from the price response; while it is empty or formats to 0.00, requestMonthOrder
     * refuses to place an order.
     */
    private String paid_amount = ""; //月卡金额总额
    private String park_id = ""; //停车场id
    private String park_name = "";
    private String plate_no = ""; //车牌号
    private String plate_color = "";//车牌颜色代码
    private String valid_date = ""; //有效日期
    private String paid_unit = ""; //付费单位
    /**
     * Stays 0 when the paid_rule extra is missing or not numeric, which leaves most buttons
     * enabled under the checks in initPageView.
     */
    private int paid_rule;//充值规则
    /**
     * Card numbers from the Intent; only the first one is forwarded to the order detail screen.
     */
    private String [] card_list = null;


    private List<Button> btnList;
    private MyHttpRequest request;

    /**
     * Collects every order returned by the order request; the first entry becomes orderInfo.
     */
    private List<OrderInfo>orderInfoList = new ArrayList<>();
    private OrderInfo orderInfo;

    @Override
    protected void loadLayout() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_month_card_recharge);

    }

    @Override
    protected void initPageView() {

        btnList = new ArrayList<>();

        mcard_btn_month1 = (Button) findViewById(R.id.mcard_btn_month1);
        mcard_btn_month2 = (Button) findViewById(R.id.mcard_btn_month2);
        mcard_btn_month3 = (Button) findViewById(R.id.mcard_btn_month3);
        mcard_btn_month4 = (Button) findViewById(R.id.mcard_btn_month4);
        mcard_btn_month5 = (Button) findViewById(R.id.mcard_btn_month5);
        mcard_btn_month6 = (Button) findViewById(R.id.mcard_btn_month6);
        mcard_btn_month7 = (Button) findViewById(R.id.mcard_btn_month7);
        mcard_btn_month8 = (Button) findViewById(R.id.mcard_btn_month8);
        mcard_btn_month9 = (Button) findViewById(R.id.mcard_btn_month9);
        mcard_btn_month10 = (Button) findViewById(R.id.mcard_btn_month10);
        mcard_btn_month11 = (Button) findViewById(R.id.mcard_btn_month11);
        mcard_btn_month12 = (Button) findViewById(R.id.mcard_btn_month12);

        btnList.add(mcard_btn_month1);
        btnList.add(mcard_btn_month2);
        btnList.add(mcard_btn_month3);
        btnList.add(mcard_btn_month4);
        btnList.add(mcard_btn_month5);
        btnList.add(mcard_btn_month6);
        btnList.add(mcard_btn_month7);
        btnList.add(mcard_btn_month8);
        btnList.add(mcard_btn_month9);
        btnList.add(mcard_btn_month10);
        btnList.add(mcard_btn_month11);
        btnList.add(mcard_btn_month12);

        mcard_tv_parkname = (TextView) findViewById(R.id.mcard_tv_parkname);
        mcard_tv_plateno = (TextView) findViewById(R.id.mcard_tv_plateno);
        mcard_tv_validdate = (TextView) findViewById(R.id.mcard_tv_validdate);
        text_paid_amount = (TextView) findViewById(R.id.text_paid_amount);
        rg_list_card = (MyListView) findViewById(R.id.rg_list_card);



        recharge_btn_pay = (Button) findViewById(R.id.recharge_btn_pay);
        recharge_btn_pay.setOnClickListener(this);


        Intent intent = getIntent();
        if (null != intent ){
            park_id = intent.getExtras().getString("park_id");
            park_name = intent.getExtras().getString("park_name");
            plate_no = intent.getExtras().getString("plate_no");
            plate_color = intent.getExtras().getString("plate_color");
            valid_date = intent.getExtras().getString("valid_date");
            paid_unit = intent.getExtras().getString("paid_unit");
            // The rule arrives as text and is parsed only when Utils.isNumber accepts it, so a bad
            // value keeps the default 0 instead of throwing.
            if (intent.getExtras().getString("paid_rule") != null &&
                    Utils.isNumber(intent.getExtras().getString("paid_rule"))){
                paid_rule = Integer.parseInt(intent.getExtras().getString("paid_rule"));
            }

            card_list = intent.getExtras().getStringArray("card_list");
        }

        mcard_tv_parkname.setText(park_name);
        mcard_tv_plateno.setText(plate_no);
        // The date can arrive as the literal text "null" as well as empty; both show the
        // placeholder saying no recharge has been made yet.
        if (TextUtils.isEmpty(valid_date) || valid_date.equals("null")){
            mcard_tv_validdate.setText("未充值，无法获取有效期");
        }else {
            mcard_tv_validdate.setText(valid_date);
        }

        //设置按钮点击事件，并按充值规则禁用不可选的按钮
        for (int i = 0; i < btnList.size(); i++) {
            // Button index i stands for i + 1 months, so the twelve buttons map to 1 through 12
            // months.
            btnList.get(i).setOnClickListener(new MyBtnClick(i + 1));

            // Day unit: the rule is a minimum number of days. For a rule of 90, 90/30 - 1 = 2, so
            // the 1- and 2-month buttons are disabled and the 3-month button onward stay usable. A
            // rule of 45 gives 45/30 - 1 = 0, so nothing is disabled.
            if (paid_unit.equals("00") && i < paid_rule/30 - 1){//按日充值
                btnList.get(i).setEnabled(false);
            }

            // Month unit: the rule is a minimum number of months. For a rule of 3, indexes 0 and 1
            // (1 and 2 months) are disabled.
            if (paid_unit.equals("01") && i < paid_rule - 1){//按月充值
                Log.i("i", i + "");
                Log.i("paid_rule", paid_rule + "");
                btnList.get(i).setEnabled(false);
            }
            // Quarter unit: only multiples of three months (3, 6, 9, 12) can stay enabled, and
            // only when their quarter count reaches the rule. With a rule of 2, the 3-month button
            // (1 quarter) is disabled and 6, 9 and 12 remain.
            if (paid_unit.equals("02") && ((i + 1)%3 != 0 || (i + 1)/3 < paid_rule )){//按季充值
                btnList.get(i).setEnabled(false);
            }

            // Year unit applies only when the rule is 1; every button but index 11 (12 months) is
            // disabled.
            if (paid_unit.equals("03") && paid_rule == 1 && i != 11){//按年充值，只保留第12个月
                btnList.get(i).setEnabled(false);
            }

        }
        // The card list is hidden even though process still gives it an adapter.
        rg_list_card.setVisibility(View.GONE);
    }

    @Override
    protected void process(Bundle savedInstanceState) {

        // Relies on card_list having been read in initPageView; each card number becomes a
        // one-entry map shown in the cardlist_tv_card row view.
        if (card_list != null && card_list.length > 0){
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < card_list.length; i++) {
                Map<String, String> map = new HashMap<>();
                map.put("card" , card_list[i]);
                list.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(this
                    , list,
                    R.layout.item_card_list,
                    new String [] {"card"},
                    new int[]{R.id.cardlist_tv_card});

            rg_list_card.setAdapter(adapter);
        }

        // The click handlers and the pay button use this helper, so they must not run before
        // process.
        request = new MyHttpRequest<>(this);
    }

    /**
     * 获取付费金额
     */
    private void requestPaidAmount(final String paid_quantity, final String paid_unit) {
        // The parameters shadow the fields of the same names; the price is asked for the given
        // quantity and unit together with the park and plate.
        request.setMap(MyParamsSet.paidAmount(
                park_name,
                plate_no,
                park_id,
                plate_color,
                paid_quantity,
                paid_unit));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_monthcard_paidamount),
                OrderInfo[].class, new MyCallBack<OrderInfo[]>() {
                    @Override
                    public void onSuccess(OrderInfo[] data, String msg) {
                            // Nothing changes when the response is empty, so the previous price
                            // and text stay in place.
                            if (data != null && data.length > 0){
                                // Only the first element's amount is used. requestMonthOrder reads
                                // paid_amount to decide whether a period has been chosen.
                                paid_amount = data[0].getPaid_amount();
                                Log.i("paid_amount", paid_amount);
                                text_paid_amount.setText("￥" + Utils.amountFormat(paid_amount));
                            }
                    }
                }
        );
    }

    /***
     * 月卡充值下订单
     */
    private void requestMonthOrder() {

        // Blocks ordering until a period has been picked and priced at more than zero; the amount
        // is compared in its formatted two-decimal form.
        if (TextUtils.isEmpty(paid_amount) || (Utils.amountFormat(paid_amount).equals("0.00"))){
            Toast.makeText(MonthCardRechargeActivity.this, "请选择充值时间", Toast.LENGTH_SHORT).show();
        }else {
            // The pay button is disabled only when a network is present, to stop repeat orders
            // while the request runs; onFinish turns it back on.
            if (NetworkUtils.isNetworkConnected(MonthCardRechargeActivity.this)) {
                recharge_btn_pay.setEnabled(false);
            }
            // The order always sends the unit code "01" together with paid_quantity, the quantity
            // computed in paid_unit.
            request.setMap(MyParamsSet.monthOrder(
                    this,
                    park_id,
                    park_name,
                    plate_no,
                    plate_color,
                    valid_date,
                    paid_quantity,
                    "01"));
            request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_monthcard_order), OrderInfo[].class, new MyCallBack<OrderInfo[]>() {
                @Override
                public void onSuccess(OrderInfo[] data, String msg) {
                    Log.i("onSuccess","onSuccess");
                    if (data != null && data.length > 0){
                        for (OrderInfo orderInfo : data){
                            orderInfoList.add(orderInfo);
                        }
                        // The first collected order supplies the trade number for the detail
                        // screen.
                        orderInfo = orderInfoList.get(0);
                        orderRequestSuccess();
                    }
                }

                @Override
                public void onFinish() {
                    Log.i("onFinish","onFinish");
                    recharge_btn_pay.setEnabled(true);
                }
            });
        }



    }

    /**
     * 月卡下单成功后跳转订单详情
     */
    private void orderRequestSuccess() {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("out_trade_no", orderInfo.getOut_trade_no());
        // card_no is added only when at least one card number was passed in.
        if (card_list != null && card_list.length > 0) {
            intent.putExtra("card_no", card_list[0]);
        }

        intent.putExtra("business_code", "6");
        startActivity(intent);
        // Finishing removes this screen, so going back from the order detail does not return here.
        finish();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.recharge_btn_pay://确认充值
                //友盟统计
                umenOnEvent(this, "MonthCard_Recharge");
                Log.i("recharge_btn_pay","recharge_btn_pay");

                requestMonthOrder();
                break;

        }
    }

    /**
     * Per-button listener that carries the month count (1 to 12) fixed when initPageView created
     * it.
     */
    class MyBtnClick implements View.OnClickListener {
        int monthCount;

        MyBtnClick(int i) {
            monthCount = i;
        }

        @Override
        public void onClick(View v) {

            //重置所有按钮点击状态
            if (btnList != null) {
                // Resets every button to the unselected look first, so only the clicked one ends
                // up highlighted.
                for (Button btn : btnList) {
                    btn.setBackgroundResource(R.drawable.bg_month_select);
                    btn.setTextColor(getResources().getColor(R.color.text_black54));
                }
            }
            //设置点击按钮状态
            v.setBackgroundResource(R.drawable.btn_enabled_shape);
            ((Button) v).setTextColor(getResources().getColor(R.color.white));

            //点击更新paid_quantity
            if (paid_unit.equals("00")){//按日充值
                // Day unit counts 30 days a month: the 3-month button gives 90.
                paid_quantity = String.valueOf(monthCount*30);
            }else if (paid_unit.equals("01")){//按月充值
                paid_quantity = String.valueOf(monthCount);
            }else if (paid_unit.equals("02")){//按季充值
                // Integer division by three gives quarters: the 6-month button gives 2.
                paid_quantity = String.valueOf(monthCount/3);
            }else if (paid_unit.equals("03")){//按年充值
                // Integer division by twelve gives years: the 12-month button gives 1.
                paid_quantity = String.valueOf(monthCount/12);
            }
            //计算用户所充值金额总额
            requestPaidAmount(paid_quantity, paid_unit);
        }
    }
}
