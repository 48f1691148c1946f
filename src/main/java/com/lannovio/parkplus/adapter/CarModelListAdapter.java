/*
 * Lists car model names and marks each row whose name equals a selected name. setSelectData stores
 * the choice and calls notifyDataSetChanged, so every visible row is rebound and getView moves the
 * check mark by comparing each name with selectData.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.List;

public class CarModelListAdapter extends BaseAdapter {
	DebugTool DT = DebugTool.getLogger(CarModelListAdapter.class);
    List<String> mData;
	Context ctx;
	/**
	 * Null or empty means no row is checked; if the list holds the same name twice, both rows are
	 * checked.
	 */
	String selectData;

	public CarModelListAdapter(Context ctx, List<String> data) {
		this.ctx = ctx;
		this.mData = data;
	}

	public void setSelectData(String selectData){
		this.selectData = selectData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
    public String getItem(int position) {
		// Returns null past the end of the list, which getView treats like an empty name.
		return mData != null && mData.size() > position ? mData.get(position) : null;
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carmodel, null);
			mHolder.mSelectView = (ImageView) convertView.findViewById(R.id.car_iv_select);
			mHolder.mNameView = (TextView) convertView.findViewById(R.id.car_tv_name);

			convertView.setTag(mHolder);
		} else {
			mHolder = (MyCarListHolder) convertView.getTag();
		}

		// Rows whose name is null or empty show no text and no check mark.
		if (!TextUtils.isEmpty(getItem(position))) {
			mHolder.mNameView.setText(getItem(position));

			if (!TextUtils.isEmpty(selectData) && selectData.equals(getItem(position))){
				mHolder.mSelectView.setVisibility(View.VISIBLE);
			}else{
				mHolder.mSelectView.setVisibility(View.GONE);
			}
		} else {
			mHolder.mNameView.setText("");
			mHolder.mSelectView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class MyCarListHolder {
		ImageView mSelectView;
		TextView mNameView;
	}

}
