/*
 * loadLayout and initPageView only set up the views. The data work runs in onResume: the cached
 * balance is shown at once, a fresh balance is requested from MoneyManager, and the trade-record
 * request is sent. records is the one list that TradeRecordsAdapter shows; the request callbacks
 * refill it and showRecords switches between the list and the empty text. Clicks lead to the
 * wallet sub-screens, with the bank-card entry gated by checkPocketInfo.
 */
package com.lannovio.parkplus.activity.pocket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.pay.RecordsDetailActivity;
import com.lannovio.parkplus.adapter.TradeRecordsAdapter;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.MoneyInfo;
import com.lannovio.parkplus.beans.TradeRecordsInfo;
import com.lannovio.parkplus.manager.BrasaDexManager;
import com.lannovio.parkplus.manager.MoneyManager;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.GetJsonParam;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wallet hub: the balance (opens PocketActivity for recharge and withdrawal), bank cards, payment
 * security and the list of finished trade records, each opening RecordsDetailActivity.
 */
public class MyPocketActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Debug logger used by process and by the request callbacks.
     */
    DebugTool DT = DebugTool.getLogger(MyPocketActivity.class);

    /** trade_state of finished records, as OrderActivity.HISTORY_ORDER. */
    public static final String TRADE_STATE_FINISHED = "0";

    private LinearLayout mMoneyLyt;
    private TextView mAmountTv;
    private RelativeLayout mBankCardsRela, mSecurityRela;
    private ListView mRecordsLv;
    private TextView mNoRecordsTv;

    private TradeRecordsAdapter adapter;
    /**
     * The same instance is handed to the adapter, so the callbacks change it in place and only
     * need notifyDataSetChanged.
     */
    private List<TradeRecordsInfo> records = new ArrayList<TradeRecordsInfo>();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_my_pocket);
    }

    @Override
    protected void initPageView() {
        mMoneyLyt = (LinearLayout) findViewById(R.id.my_pocket_lyt_money);
        mMoneyLyt.setOnClickListener(this);
        mAmountTv = (TextView) findViewById(R.id.my_pocket_tv_amount);

        mBankCardsRela = (RelativeLayout) findViewById(R.id.my_pocket_rela_bankcards);
        mBankCardsRela.setOnClickListener(this);
        mSecurityRela = (RelativeLayout) findViewById(R.id.my_pocket_rela_security);
        mSecurityRela.setOnClickListener(this);

        mRecordsLv = (ListView) findViewById(R.id.my_pocket_lv_records);
        mNoRecordsTv = (TextView) findViewById(R.id.my_pocket_tv_no_records);
        adapter = new TradeRecordsAdapter(this, records);
        mRecordsLv.setAdapter(adapter);
        mRecordsLv.setOnItemClickListener(this);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        DT.debug("process");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balance and records are re-read on every resume, so a recharge or withdrawal made from
        // here shows on return.
        showMoney(MoneyManager.getMoneyInfo(this));
        // The cached value shown on the line above stays until this listener delivers the fetched
        // one.
        MoneyManager.getMoneyInfo(this, new MoneyManager.OnMoneyInfoListener() {
            @Override
            public void onFinish(MoneyInfo money) {
                showMoney(money);
            }
        }, true);
        requestTradeRecords();
    }

    private void showMoney(MoneyInfo money) {
        // A null info or an empty avlBal leaves the previous amount text in place.
        if (money != null && !TextUtils.isEmpty(money.getAvlBal())) {
            mAmountTv.setText("￥" + money.getAvlBal());
        }
    }

    /**
     * 交易记录
     */
    private void requestTradeRecords() {
        MyHttpRequest<TradeRecordsInfo[]> request = new MyHttpRequest<TradeRecordsInfo[]>(this);
        // Asks only for records whose trade_state is "0"; any other record state is never
        // requested here.
        request.setMap(MyParamsSet.tradeRecords(this, TRADE_STATE_FINISHED, GetJsonParam.getTradeRecords()));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_tradeRecords),
                TradeRecordsInfo[].class, new MyCallBack<TradeRecordsInfo[]>() {
                    @Override
                    public void onSuccess(TradeRecordsInfo[] data, String msg) {
                        // Each reply replaces the whole list; null data leaves it empty.
                        records.clear();
                        if (data != null) {
                            Collections.addAll(records, data);
                        }
                        showRecords();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        DT.debug("tradeRecords onError:" + code);
                        // 520004: no record, the same code the order list uses.
                        if (ErrorCode.ORDER_NONE.equals(code)) {
                            records.clear();
                            showRecords();
                        }
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        // A failed request is only logged; the list keeps its earlier contents.
                        DT.debug("tradeRecords onFailed:" + code);
                    }
                });
    }

    private void showRecords() {
        // The adapter is notified before the list and the empty text are toggled.
        adapter.notifyDataSetChanged();
        if (records.isEmpty()) {
            mRecordsLv.setVisibility(View.GONE);
            mNoRecordsTv.setVisibility(View.VISIBLE);
        } else {
            mRecordsLv.setVisibility(View.VISIBLE);
            mNoRecordsTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mMoneyLyt) {   // 零钱: 充值/提现
            startTo(this, PocketActivity.class);
        } else if (v == mBankCardsRela) {   // 银行卡
            // The bank screen opens only when checkPocketInfo returns true for
            // REQUEST_BRASADEX_BANK.
            if (checkPocketInfo(REQUEST_BRASADEX_BANK)) {
                BrasaDexManager.goToBankActivity(this);
            }
        } else if (v == mSecurityRela) {    // 支付安全
            startTo(this, PaySecurityActivity.class);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TradeRecordsInfo record = adapter.getItem(position);
        // A tap on a row without a record does nothing.
        if (record == null) {
            return;
        }
        //传递交易明细参数(business_code,out_trade_no,time_create,park_name,plate_no,card_no,total_fee)
        Intent intent = new Intent(this, RecordsDetailActivity.class);
        intent.putExtra("business_code", record.getBusiness_code());
        intent.putExtra("out_trade_no", record.getOut_trade_no());
        // Withdrawals ("10") are timed by time_end, as the list and the withdraw push show them.
        intent.putExtra("time_create", "10".equals(record.getBusiness_code()) ? record.getTime_end() : record.getTime_create());
        intent.putExtra("total_fee", record.getTotal_fee());
        // Without a detail object, the park_name, plate_no and card_no extras are not put.
        if (record.getDetail() != null) {
            intent.putExtra("park_name", record.getDetail().getPark_name());
            intent.putExtra("plate_no", record.getDetail().getPlate_no());
            intent.putExtra("card_no", record.getDetail().getCard_no());
        }
        startActivity(intent);
    }
}
