/*
 * Shows a card for one parking place on the map screen, or a placeholder when there is nothing to
 * show. Callers create it through newInstance, which stores the place as JSON together with the
 * user's coordinates and location name, or through newInstanceNodata. onCreateView reads those
 * arguments back, picks a layout from the place's park type and fills in the name, distance and,
 * for type "1", free spaces and price. The navigate button hands off to the hosting
 * CarMapActivity, and tapping the card opens ParkDetailActivity.
 */
package com.lannovio.parkplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.map.CarMapActivity;
import com.lannovio.parkplus.activity.map.ParkDetailActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.app.BaseFragment;
import com.lannovio.parkplus.beans.ParkInfo;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.NetworkUtils;
import com.google.gson.Gson;

import java.text.DecimalFormat;

public class ParkInfoFragment extends BaseFragment {
    public static final int TYPE_OK=0;
    public static final int TYPE_NODATA=1;
    /**
     * Either TYPE_OK or TYPE_NODATA, read from the arguments in onCreateView.
     */
    int type;
	private LatLng location_latlng = null;
	private String location_name = null;
    /**
     * The ParkInfo is stored as a Gson JSON string under "data" and rebuilt with Gson in
     * onCreateView, so both sides must use the same field mapping.
     */
    public static Fragment newInstance(ParkInfo parkInfo, double lat, double lng, String location_name) {
        Fragment fragment = new ParkInfoFragment();
        Bundle args = new Bundle();
        args.putInt("type", TYPE_OK);
        Gson gson=new Gson();
        args.putString("data",gson.toJson(parkInfo));
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        args.putString("location_name", location_name);
        fragment.setArguments(args);
        return fragment;
    }
    public static Fragment newInstanceNodata() {
        Fragment fragment = new ParkInfoFragment();
        Bundle args = new Bundle();
        args.putInt("type", TYPE_NODATA);
        fragment.setArguments(args);
        return fragment;
    }

    TextView map_tv_parking;//停车场名称
    TextView map_tv_distance;//停车场距离

    TextView map_tv_space = null;//剩余车位数量
    TextView map_tv_price = null;//价格

    Button map_btn_navigat;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=null;
        // Without arguments, the type defaults to TYPE_OK; the JSON is then null, so no layout is
        // inflated and the method returns null.
        type= getArguments() == null ? TYPE_OK : getArguments().getInt("type");

        if (type== TYPE_OK){
        double latitude= getArguments() == null ? 0 : getArguments().getDouble("lat");
        double longitude= getArguments() == null ? 0 : getArguments().getDouble("lng");
        location_latlng = new LatLng(latitude, longitude);
        location_name= getArguments() == null ? "" : getArguments().getString("location_name");
        String json= getArguments() == null ? null : getArguments().getString("data");
        // If the JSON is empty or parses to null, the view stays null and null is returned.
        if (!TextUtils.isEmpty(json)){
            Gson gson=new Gson();
            final ParkInfo parkInfo=gson.fromJson(json,ParkInfo.class);


        if (parkInfo!=null){
            // Park type "1" uses the full layout with spaces and price. Any other value, including
            // null, uses the station layout, which has no space or price views, so those fields
            // stay null.
            if (parkInfo.getPark_type()!=null&&parkInfo.getPark_type().equals("1")){
            view= inflater.inflate(R.layout.fm_carmap, container, false);
            map_tv_parking = (TextView) view.findViewById(R.id.map_tv_parking);
            map_tv_distance = (TextView) view.findViewById(R.id.map_tv_distance);
            map_tv_space = (TextView) view.findViewById(R.id.map_tv_space);////剩余车位数量
            map_tv_price = (TextView) view.findViewById(R.id.map_tv_price);////价格
            map_btn_navigat = (Button) view.findViewById(R.id.map_btn_navigat);

            if (!TextUtils.isEmpty(parkInfo.getLeft_space())){
            map_tv_space.setText("剩余"+parkInfo.getLeft_space()+"个车位");
            }
            if (!TextUtils.isEmpty(parkInfo.getPark_rule())){
            map_tv_price.setText(parkInfo.getPark_rule()+"元/小时");
            }
            }else {
                view= inflater.inflate(R.layout.fm_carmap_station, container, false);
                map_tv_parking = (TextView) view.findViewById(R.id.map_tv_parking);
                map_tv_distance = (TextView) view.findViewById(R.id.map_tv_distance);
                map_btn_navigat = (Button) view.findViewById(R.id.map_btn_navigat);
            }

            // A place whose latitude or longitude is exactly 0 is treated as having no position,
            // and the distance text is cleared.
            if (location_latlng != null && parkInfo.getLat() != 0 && parkInfo.getLng() != 0) {
                LatLng p2 = new LatLng(parkInfo.getLat(), parkInfo.getLng());
                // The distance comes back in metres and is cut to whole metres, then shown in km
                // with one decimal. For example, 1234 m becomes 1.234 and is shown as 1.2.
                int distance = (int) DistanceUtil.getDistance(location_latlng, p2);
                DecimalFormat df=new DecimalFormat("0.0");
                map_tv_distance.setText("距离"+df.format((float)(distance)/1000)+"km");
            }else {
                map_tv_distance.setText("");
            }
            if (!TextUtils.isEmpty(parkInfo.getPark_name())){
            map_tv_parking.setText(parkInfo.getPark_name());
            }

            // An analytics event is logged before the network check. Navigation is asked for only
            // when connected and only if the host activity is a CarMapActivity; otherwise the tap
            // does nothing further.
            map_btn_navigat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseActivity.umenOnEvent(getActivity(), "Map_NaviGuide");
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        CustomToast.showToast(getActivity(), R.string.tips_no_network);
                    } else {
                        if (getActivity() instanceof CarMapActivity)
                            ((CarMapActivity) getActivity()).naviGuide(parkInfo.getLat(), parkInfo.getLng(), parkInfo.getPark_name());
                    }
                }
            });
            // The whole card is clickable. After the network check it opens the detail screen with
            // the park id and, when set, the user's coordinates and location name as extras.
            view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity.umenOnEvent(getActivity(), "DetailParking");
                Log.i("setOnClickListener", "setOnClickListener");
                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    CustomToast.showToast(getActivity(), R.string.tips_no_network);
                } else {
                    Log.i("111", "111");
                    Intent intent = new Intent().setClass(getActivity(), ParkDetailActivity.class);
                    intent.putExtra("id", parkInfo.getId());

                    if (location_latlng != null) {
                        intent.putExtra("lat", location_latlng.latitude);
                        intent.putExtra("lng", location_latlng.longitude);
                        intent.putExtra("address", location_name);
                    }
                    Log.i("222", "222");
                    startActivity(intent);
                }
            }
        });
        }
        }
        }else {
            // The no-data case inflates a fixed placeholder and reads no other arguments.
            Log.d("CarMap","##########tip Fragment ######################");
            view=inflater.inflate(R.layout.layout_carmap_nodata,container,false);
        }

        return view;


    }



}
