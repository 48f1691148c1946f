/*
 * Looks up a month card's validity date and then moves on to ordering. The date button posts park
 * id, plate number and plate color to the validity-period endpoint and stores the returned date.
 * The recharge button forwards all five values to MonthOrderActivity. Park and plate values come
 * from the launching intent in process, and one click handler serves both buttons.
 */
package com.lannovio.parkplus.test.monthcard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.MonthValidDateInfo;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;

public class MonthRechargeActivity extends BaseActivity implements View.OnClickListener{
    private MyHttpRequest   request;
    
	DebugTool           DT = DebugTool.getLogger(MonthRechargeActivity.class);
	private Button btn_date;
	private Button btn_recharge;
	private String park_id = "";
	private String park_name = "";
	private String plate_no = "";
	private String plate_color = "";
	/**
	 * Stays empty until requestDate succeeds, and each success overwrites it; recharging before
	 * that forwards an empty date.
	 */
	private String valid_date = "";
    
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_month_recharge);
    }

    @Override
    protected void initPageView() {
    	btn_date = (Button) findViewById(R.id.btn_date);
    	btn_recharge = (Button) findViewById(R.id.btn_recharge);
    	
    	btn_date.setOnClickListener(this);
    	btn_recharge.setOnClickListener(this);
    	
    	
    }

    @Override
    protected void process(Bundle savedInstanceState) {
    	this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        request = new MyHttpRequest(this);
        
        Intent intent = getIntent();
        // Extras are dereferenced without a check; MyMonthCardActivity supplies these four keys,
        // and no valid_date key is read because this screen fetches the date itself.
        park_id = intent.getExtras().getString("park_id");
        park_name = intent.getExtras().getString("park_name");
        plate_no = intent.getExtras().getString("plate_no");//车牌号
        plate_color = intent.getExtras().getString("plate_color");//车牌颜色
        
    }

	@Override
	public void onClick(View v) {
		// Identity comparison works because initPageView registered this activity as the listener
		// for exactly these two buttons.
		if(v == btn_date){
			requestDate();
		}else if(v == btn_recharge){
			Log.i("park_id", park_id);
			Log.i("park_name", park_name);
			Log.i("plate_no", plate_no);
			Log.i("plate_color", plate_color);
			Log.i("valid_date", valid_date);
			// The extra keys match the ones MonthOrderActivity reads in process, and valid_date
			// carries whatever the last date request produced.
			Intent intent = new Intent(this, MonthOrderActivity.class);
			intent.putExtra("park_id", park_id);
			intent.putExtra("park_name", park_name);
			intent.putExtra("plate_no", plate_no);
			intent.putExtra("plate_color", plate_color);
			intent.putExtra("valid_date", valid_date);
			this.startActivity(intent);
		}
			
	}
	private void requestDate() {
        // Only park id, plate number and plate color go into this request; park_name is used
        // solely when forwarding to the order screen.
        request.setMap(MyParamsSet.monthValidityPeriod(park_id, plate_no, plate_color));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_monthcard_validityperiod), MonthValidDateInfo.class,
                new MyCallBack<MonthValidDateInfo>() {
                    
                    @Override
                    public void onSuccess(MonthValidDateInfo data, String desc) {
                    	// The date is stored without being shown, so the only visible effect is on
                    	// the next recharge click; failure leaves the previous value untouched.
                    	valid_date = data.getValid_date();
                        
                    }
                    
                    @Override
                    public void onFinish() {
                        
                    }
                    
                    @Override
                    public void onFailed(String code, String desc) {
                        
                    }
                });
    }
    
}
