/*
 * Lists month cards for the MonthCardListActivity it is built with, showing each card's park name.
 * Data is supplied through setmData, and getView binds only the name, clearing it when the card or
 * its name is missing. requestValidDate posts a park id, plate number and plate colour to the
 * month-card validity endpoint through the shared MyHttpRequest. On success with a non-empty date,
 * it writes the date into the given TextView and appends it to validate_list.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardListActivity;
import com.lannovio.parkplus.beans.MonthCardListInfo;
import com.lannovio.parkplus.beans.MonthValidDateInfo;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.ArrayList;
import java.util.List;

public class CouponCardListAdapter extends BaseAdapter {
	DebugTool DT = DebugTool.getLogger(CouponCardListAdapter.class);
    List<MonthCardListInfo> mData;
	Context context;
	/**
	 * Grows by one entry per successful response with a non-empty date; nothing in this class
	 * removes entries.
	 */
	private List<String> validate_list = new ArrayList<>();
	/**
	 * One request object is shared, and its parameter map is replaced before each send.
	 */
	private MyHttpRequest request;

	public CouponCardListAdapter(MonthCardListActivity activity){
    	this.context = activity;
		request = new MyHttpRequest<MonthValidDateInfo>(activity);
    }
	public void setmData(List<MonthCardListInfo> mData) {
		// Does not call notifyDataSetChanged, so the caller must do so for the list to redraw.
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
    public Object getItem(int position) {
		return mData != null && mData.size() > position ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal the position, so each row reports a distinct id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_list, null);
			mHolder.mPlateName = (TextView) convertView.findViewById(R.id.mcoupon_tv_name);
			mHolder.mValidDate = (TextView) convertView.findViewById(R.id.mcoupon_tv_validdate);
			// The validity TextView is stored as its own tag.
			mHolder.mValidDate.setTag(mHolder.mValidDate);

			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		// getView is only called for positions below getCount, so mData is non-null here; a null
		// entry still clears the name.
		MonthCardListInfo info = mData.get(position);
		if (info != null) {
			if (!TextUtils.isEmpty(info.getPark_name())) {
				mHolder.mPlateName.setText(info.getPark_name());
			} else {
				mHolder.mPlateName.setText("");
			}

		} else {
			mHolder.mPlateName.setText("");
		}
		return convertView;
	}
	private void requestValidDate(String park_id, final String plate_no, String plate_color, final TextView mValidDate) {
		Log.i("plate_no",plate_no);
		Log.i("park_id",park_id);
		Log.i("plate_color",plate_color);
		request.setMap(MyParamsSet.monthValidityPeriod(park_id,plate_no, plate_color));
		// The endpoint path comes from a string resource appended to Constans.serverUrl, and only
		// onSuccess is overridden in the callback.
		request.sendPostRequest(Constans.serverUrl + context.getResources().getString(R.string.api_monthcard_validityperiod), MonthValidDateInfo.class, new MyCallBack<MonthValidDateInfo>(){

			@Override
			public void onSuccess(MonthValidDateInfo data, String message) {
				// A null response or empty date leaves both the TextView and validate_list
				// unchanged.
				if (null != data) {
					if (!TextUtils.isEmpty(data.getValid_date())) {
						validate_list.add(data.getValid_date());
						mValidDate.setText(data.getValid_date());
					}
				}
			}
		});
	}

	class Holder {
		TextView mPlateName;
		TextView mValidDate;
	}

}
