/*
 * Shows a bank card screen with views for the bank icon, bank name and card number, plus a change
 * row whose clicks go to onClick. onResume calls initData every time the screen returns to the
 * foreground, so anything placed there reruns on each resume rather than once in process().
 */
package com.lannovio.parkplus.test.useless;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.DebugTool;

public class MyBankCardActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView mBankIconView;
    private TextView mBankNameTv;
    private TextView mCardNumberTv;
    private LinearLayout mChangeLyt;

    DebugTool DT = DebugTool.getLogger(MyBankCardActivity.class);

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_my_bankcard);
    }

    @Override
    protected void initPageView() {
        mBankIconView = (ImageView) findViewById(R.id.mybank_tv_bankicon);
        mBankNameTv = (TextView) findViewById(R.id.mybank_tv_bankname);
        mCardNumberTv = (TextView) findViewById(R.id.mybank_tv_cardnumber);
        mChangeLyt = (LinearLayout) findViewById(R.id.mybank_lyt_change);
        mChangeLyt.setOnClickListener(this);
    }

    @Override
    protected void process(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        if(v == mChangeLyt) {
            
        }
    }


}
