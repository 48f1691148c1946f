/*
 * Binds an array of CarSeries to rows that show a name and a logo loaded through Fresco. getView
 * reuses the holder kept in the view's tag, sets the name when present and gives the logo view a
 * new DraweeController for the series' image URL.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.CarSeries;
import com.lannovio.parkplus.utils.DebugTool;

public class CarSeriesListAdapter extends BaseAdapter {
    DebugTool DT = DebugTool.getLogger(CarSeriesListAdapter.class);
	/**
	 * May be null; getCount then returns 0 and the list is empty.
	 */
	CarSeries[] mData;
	Context ctx;

	public CarSeriesListAdapter(Context ctx, CarSeries[] data) {
		this.ctx = ctx;
		this.mData = data;
	}


	@Override
	public int getCount() {
		return mData != null ? mData.length : 0;
	}

	@Override
	public CarSeries getItem(int position) {
		// Out-of-range positions return null, and getView then leaves the row's views untouched.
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carseries, null);
			mHolder.mLogoView = (SimpleDraweeView) convertView.findViewById(R.id.car_iv_logo);
			mHolder.mNameView = (TextView) convertView.findViewById(R.id.car_tv_name);

			convertView.setTag(mHolder);
		} else {
			mHolder = (MyCarListHolder) convertView.getTag();
		}

		final CarSeries car = getItem(position);
		if (car != null) {
			if (!TextUtils.isEmpty(car.getName())) {
				mHolder.mNameView.setText(car.getName());
			}

			// A new controller is built for every bind and replaces whatever request the recycled
			// SimpleDraweeView held; without a URL the old one is cleared. Animated images play
			// automatically once loaded.
			if (!TextUtils.isEmpty(car.getImgUrl())){
                // Logs each image URL through the class's DebugTool logger before loading it.
                DT.debug("img："+car.getImgUrl());
                DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(car.getImgUrl())).setAutoPlayAnimations(true).build();
				mHolder.mLogoView.setController(draweeController);
			} else {
				mHolder.mLogoView.setController(null);
			}

		}
		return convertView;
	}

	/**
	 * Holds the two child views so lookups happen only when a row is inflated.
	 */
	class MyCarListHolder {
		SimpleDraweeView mLogoView;
		TextView mNameView;
	}

}
