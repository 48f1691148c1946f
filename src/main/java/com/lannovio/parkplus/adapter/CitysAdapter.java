/*
 * Shows the name of each City in an array as a single text row, reusing the holder kept in the
 * view's tag.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.City;
import com.lannovio.parkplus.utils.DebugTool;

public class CitysAdapter extends BaseAdapter{
	DebugTool DT = DebugTool.getLogger(CitysAdapter.class);
	/**
	 * May be null, in which case getCount returns 0 and the list is empty.
	 */
	City[] mData;
	Context ctx;

	public CitysAdapter(Context ctx, City[] data){
    	this.ctx = ctx;
    	this.mData = data;
    }
			  
	@Override
	public int getCount() {
		return mData != null ? mData.length : 0;
	}

	@Override
	public City getItem(int position) {
		// Null past the end of the array; getView then skips setting text.
		return mData != null && mData.length > position ? mData[position] : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCarListHolder mHolder;
		if (convertView == null) {
			mHolder = new MyCarListHolder();
			// Inflated without a parent, so the XML root's layout params are not applied.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, null);
			mHolder.mNameView = (TextView) convertView.findViewById(R.id.city_name);

			convertView.setTag(mHolder);
		} else {
			mHolder = (MyCarListHolder) convertView.getTag();
		}

		City city = getItem(position);
		if (null != city) {
			if (!TextUtils.isEmpty(city.getName())) {
				mHolder.mNameView.setText(city.getName());
			}
		}
		return convertView;
	}

	class MyCarListHolder {
		TextView mNameView;
	}
}
