/*
 * Shows one car park or toll station fetched by id, and offers navigation to it from the user's
 * position. process reads the id, the user's coordinates and the user's address from the launching
 * intent, then getParkDetail posts the id and passes the parsed ParkInfo to showData on success.
 * showData fills the views and stores parkName, parkLat and parkLng, which onClick needs later to
 * start route guidance through MapManager. The space and price sections start hidden and are shown
 * only for a car park.
 */
package com.lannovio.parkplus.activity.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.ParkRuleAdapter;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.ParkInfo;
import com.lannovio.parkplus.manager.MapManager;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.view.MyListView;

import java.text.DecimalFormat;

public class ParkDetailActivity extends BaseActivity implements View.OnClickListener {
    TextView mParkNameTv;
    TextView mAddressTv;
    TextView mDistanceTv;
    TextView mSmallTypeTv;
    TextView mSmallPriceTv;
    TextView mSmallTimeTv;
    TextView mBigTypeTv;
    TextView mBigPriceTv;
    TextView mBigTimeTv;
    TextView mTotalSpaceTv;
    TextView mFreeTimeTv;
    TextView mTopPriceTv;
    MyListView mPriceListView;
    LinearLayout mSpaceLyt;
    LinearLayout mPriceLyt;
    Button mNavBtn;

    /**
     * The key for the detail request; without it no request is sent and the page stays empty.
     */
    String id;
    String parkName; // 停车场名称 为传过来 由查询结果回来
    String myAddress;
    /**
     * Both default to 0 when the intent lacks them, and 0 counts as an unknown position in
     * showData.
     */
    double myLat;
    double myLng;
    double parkLat;
    double parkLng;

    DebugTool DT = DebugTool.getLogger(ParkDetailActivity.class);

    /**
     * Intent extra keys that the launching screen must fill: the park id, plus the user's address
     * and coordinates.
     */
    public static final String ARG_ID = "id";
    public static final String ARG_ADDRESS = "address";
    public static final String ARG_LAT = "lat";
    public static final String ARG_LNG = "lng";

    @Override
    protected void loadLayout() {
        Log.i("loadLayout", "loadLayout");
        setContentView(R.layout.activity_park_detail);
    }

    @Override
    protected void initPageView() {
        mParkNameTv = (TextView) findViewById(R.id.park_tv_name);
        mAddressTv = (TextView) findViewById(R.id.park_tv_address);
        mDistanceTv = (TextView) findViewById(R.id.park_tv_distance);

        mTotalSpaceTv = (TextView) findViewById(R.id.park_tv_count);
        mFreeTimeTv = (TextView) findViewById(R.id.park_tv_free_time);
        mTopPriceTv = (TextView) findViewById(R.id.park_tv_topprice);
        mPriceListView = (MyListView) findViewById(R.id.park_rule_lv);

        mSpaceLyt = (LinearLayout) findViewById(R.id.park_lyt_space);
        mPriceLyt = (LinearLayout) findViewById(R.id.park_lyt_price);

        // Hidden until showData knows the park type, so a toll station or a failed request never
        // shows empty space or price blocks.
        mSpaceLyt.setVisibility(View.GONE);
        mPriceLyt.setVisibility(View.GONE);


        mNavBtn = (Button) findViewById(R.id.map_btn_navigat);
        mNavBtn.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // The park coordinates and name come only from the detail response. Before it arrives,
        // parkLat and parkLng are 0 (unknown, as in showData) and the tap does nothing.
        if (v == mNavBtn && parkLat != 0 && parkLng != 0) {
            umenOnEvent(this, "Detail_NaviGuide");
            MapManager manager = new MapManager(this);
            LatLng start = new LatLng(myLat, myLng);
            LatLng end = new LatLng(parkLat, parkLng);
            manager.startGuide(start, end, myAddress, parkName);
        }
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        if (getIntent() != null) {
            id = getIntent().getStringExtra(ARG_ID);
            myLat = getIntent().getDoubleExtra(ARG_LAT, 0d);
            myLng = getIntent().getDoubleExtra(ARG_LNG, 0d);
            myAddress = getIntent().getStringExtra(ARG_ADDRESS);
        }

        // Without an id the request is skipped.
        if (id != null) {
            getParkDetail(id);
        }

    }

    public void getParkDetail(String id) {
        DT.debug("###############getParkDetail#######################");
        // The endpoint is the server base from Constans joined with the path held in string
        // resources.
        String url = Constans.serverUrl + getResources().getString(R.string.api_park_info);
        MyHttpRequest<ParkInfo> request = new MyHttpRequest<ParkInfo>(this);
        request.setMap(MyParamsSet.parkInfo(id));
        // Only onSuccess touches the views here, so the screen fills in only after a successful
        // parse.
        request.sendPostRequest(url, ParkInfo.class, new MyCallBack<ParkInfo>() {
            @Override
            public void onSuccess(ParkInfo data, String msg) {
                DT.debug("getParkDetail onSuccess :");

                showData(data);
            }


            @Override
            public void onFinish() {
                DT.debug("getParkDetail onFinish ");
            }

        });
    }

    private void showData(ParkInfo data) {
        // A null response changes nothing, and the navigation button stays inactive.
        if (data != null) {

            // An empty name clears the label but leaves parkName unchanged, so navigation then
            // passes whatever name was stored earlier, which is null on the first load.
            if (!TextUtils.isEmpty(data.getPark_name())) {
                parkName = data.getPark_name();
                mParkNameTv.setText(data.getPark_name());
            } else {
                mParkNameTv.setText("");
            }

            if (!TextUtils.isEmpty(data.getPark_address())) {
                mAddressTv.setText(data.getPark_address());
            } else {
                mAddressTv.setText("");
            }

            parkLat = data.getLat();
            parkLng = data.getLng();
            // Zero in any of the four coordinates is read as unknown, and the distance label is
            // left blank.
            if (myLat == 0 || myLng == 0 || parkLat == 0 || parkLng == 0) {
                mDistanceTv.setText("");
            } else {
                // The distance in metres is cut to an int, then shown in km with one decimal. For
                // example, 1260.7 m becomes 1260, then 1.26, then "1.3".
                int distance = (int) DistanceUtil.getDistance(new LatLng(myLat, myLng), new LatLng(data.getLat(), data.getLng()));
                DecimalFormat df = new DecimalFormat("0.0"); //保留小数点后一位
                String str = df.format(distance / 1000f);
                mDistanceTv.setText("距离" + str + "km");
            }


            // Type "1" is a car park. Every other value, or none, is handled as a toll station.
            if ("1".equals(data.getPark_type())) {
                // 停车场 显示收费规则
                mSpaceLyt.setVisibility(View.VISIBLE);
                mPriceLyt.setVisibility(View.VISIBLE);

                // When a field is empty its text is cleared, but its visibility is left as set in
                // the layout.
                if (!TextUtils.isEmpty(data.getTop_limit_amount())) {
                    mTopPriceTv.setText(data.getTop_limit_amount() + "元/天");
                    mTopPriceTv.setVisibility(View.VISIBLE);
                } else {
                    mTopPriceTv.setText("");
                }

                if (!TextUtils.isEmpty(data.getTotal_space())) {
                    mTotalSpaceTv.setText("共计" + data.getTotal_space() + "个停车位");
                    mTotalSpaceTv.setVisibility(View.VISIBLE);
                } else {
                    mTotalSpaceTv.setText("");
                }

                if (!TextUtils.isEmpty(data.getFree_time())) {
                    mFreeTimeTv.setText(data.getFree_time() + "分钟");
                    mFreeTimeTv.setVisibility(View.VISIBLE);
                } else {
                    mFreeTimeTv.setText("");
                }


                // With no rule details the price section is hidden again, even though it was made
                // visible above.
                if (data.getPark_rule_detail() != null && data.getPark_rule_detail().length > 0) {
                    ParkRuleAdapter adapter = new ParkRuleAdapter(this, data.getPark_rule_detail());
                    mPriceListView.setAdapter(adapter);
                } else {
                    mPriceLyt.setVisibility(View.GONE);
                }


                // The screen title tells the two kinds apart, since both share one layout.
                setTitle("停车场详情");
            } else {
                // 收费站 不显示收费规则
                DT.debug("收费站，不需要显示价格");

                mSpaceLyt.setVisibility(View.GONE);
                mPriceLyt.setVisibility(View.GONE);

                setTitle("收费站详情");
            }


        }
    }
}
