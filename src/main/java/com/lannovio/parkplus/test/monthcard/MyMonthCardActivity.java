/*
 * Fetches the user's month cards and starts a recharge for the first one. The get-card button
 * posts to the month-card list endpoint and copies park id, plate number, plate color and park
 * name from the first card into fields. The recharge button passes those fields to
 * MonthRechargeActivity. The fields start as empty strings, so recharging before a successful list
 * request forwards empty values.
 */
package com.lannovio.parkplus.test.monthcard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.MonthCardListInfo;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;

public class MyMonthCardActivity extends BaseActivity {
    
    private Button btn_get_card;
    private Button btn_rechange;
    
    private MyHttpRequest   request;
    
    /**
     * These four fields are the only state shared by the two buttons, and they are always set
     * together from the same card.
     */
    private String park_id = "";
    private String plate_no = "";
    private String plate_color = "";
    private String park_name = "";
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_my_month_card);
    }

    @Override
    protected void initPageView() {
        btn_get_card = (Button) findViewById(R.id.btn_get_card);
        btn_rechange = (Button) findViewById(R.id.btn_rechange);
        
        btn_get_card.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                requestMonthCard();
            }
        });
        
        btn_rechange.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Four extras are sent and valid_date is not, because MonthRechargeActivity
                // fetches the date itself.
                Intent intent = new Intent(MyMonthCardActivity.this, MonthRechargeActivity.class);
                intent.putExtra("park_id", park_id);
                intent.putExtra("park_name", park_name);
                intent.putExtra("plate_no", plate_no);
                intent.putExtra("plate_color", plate_color);
                MyMonthCardActivity.this.startActivity(intent);
                
            }
        });
        
        
    }

    @Override
    protected void process(Bundle savedInstanceState) {
    	this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        request = new MyHttpRequest(this);
    }
    
    private void requestMonthCard(){
        // Only the context is passed to build the parameters, so no park or plate from this screen
        // goes into the list request.
        request.setMap(MyParamsSet.monthCard(MyMonthCardActivity.this));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_monthcard_list), MonthCardListInfo[].class,
                new MyCallBack<MonthCardListInfo[]>() {
                    
                    @Override
                    public void onSuccess(MonthCardListInfo[] data, String desc) {
                        Log.i("onSuccess", "onSuccess");
                        // Only the first card is used; a null or empty array keeps the values from
                        // any earlier request.
                        if(data != null && data.length>0){
                            park_id = data[0].getPark_id();
                            plate_no = data[0].getPlate_no();
                            plate_color = data[0].getPlate_color();
                            park_name = data[0].getPark_name();
                        }
                    }
                    
                    @Override
                    public void onFinish() {
                        
                    }
                    
                    @Override
                    public void onFailed(String code, String desc) {
                        // A failure is only logged, so the fields keep whatever an earlier success
                        // set.
                        Log.i("onFailed", "onFailed");
                    }
                });
    }
}
