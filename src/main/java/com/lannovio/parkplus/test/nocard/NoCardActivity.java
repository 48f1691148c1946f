/*
 * Starts the no-card parking payment flow. A click on the plate button posts to the no-card
 * parking-info endpoint and keeps the first record returned. A click on the jump button opens
 * NocardOrderActivity with that record's park id, plate number and plate color. The stored record
 * is the only link between the two clicks, and the jump does nothing while it is null.
 */
package com.lannovio.parkplus.test.nocard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.NocardParkingInfo;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;

public class NoCardActivity extends BaseActivity {
    private MyHttpRequest   request;
    
    private Button btn_plate_no;
    private Button btn_jump;
    /**
     * Null until a response holds at least one element; each later success replaces it.
     */
    private NocardParkingInfo info;
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_no_card);
    }

    @Override
    protected void initPageView() {
        btn_plate_no = (Button) findViewById(R.id.btn_plate_no);
        btn_jump = (Button) findViewById(R.id.btn_jump);
        
        btn_plate_no.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                requestPlateNo();
                
            }
        });
        
        
        
        btn_jump.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // no parking info fetched yet
                if (info == null) {
                    return;
                }
                // These three extra keys are exactly the ones NocardOrderActivity reads in
                // initPageView.
                Intent intent = new Intent(NoCardActivity.this, NocardOrderActivity.class);
                intent.putExtra("park_id", info.getPark_id());
                intent.putExtra("plate_no", info.getPlate_no());
                intent.putExtra("plate_color", info.getPlate_color());
                startActivity(intent);
                
            }
        });
        
        
        
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        request = new MyHttpRequest(this);
        
    }
    
    private void requestPlateNo(){
        // Only the context is passed, so the parameters depend on nothing fetched on this screen.
        request.setMap(MyParamsSet.nocardParkingInfo(this));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_nocard_parkinginfo), NocardParkingInfo[].class,
                new MyCallBack<NocardParkingInfo[]>() {
                    
                    @Override
                    public void onSuccess(NocardParkingInfo[] data, String desc) {
                        Log.i("onSuccess", "onSuccess");
                        // Only the first record is kept; a null or empty array leaves any earlier
                        // record in place.
                        if(data != null && data.length>0){
                            info = data[0];
                        }
                        
                    }
                    
                    @Override
                    public void onFinish() {
                        
                    }
                    
                    @Override
                    public void onFailed(String code, String desc) {
                        // A failure is only logged and does not clear info, so a previous record
                        // can still be forwarded.
                        Log.i("onFailed", "onFailed");
                    }
                });
    }
}
