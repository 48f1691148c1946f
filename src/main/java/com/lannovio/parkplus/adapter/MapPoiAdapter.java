/*
 * Shows Baidu map search results as a list of names, one row per PoiInfo. Row views are inflated
 * once and reused through a holder kept in each view's tag.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lannovio.parkplus.R;

import java.util.List;

public class MapPoiAdapter extends BaseAdapter{
	Context ctx;
	List<PoiInfo> mData;

	public MapPoiAdapter(Context ctx, List<PoiInfo> mData) {
		this.ctx = ctx;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public PoiInfo getItem(int position) {
		return mData != null && mData.size() > position ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCarListHolder mHolder = null;
		if(convertView == null)
		{
			mHolder = new MyCarListHolder();
			// With a null parent, the layout's root layout attributes are not applied. The list
			// then gives the row default parameters.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_poi, null);

			mHolder.mNameView = (TextView) convertView.findViewById(R.id.map_tv_name);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (MyCarListHolder) convertView.getTag();
		}

		PoiInfo record = getItem(position);

		// A position past the end yields null. The reused row then keeps its previous name.
		if(record != null )
		{
			// An empty or null name clears the text, so a recycled row never shows another
			// result's name.
			if(!TextUtils.isEmpty(record.name))
			{
				mHolder.mNameView.setText(record.name);
			}
			else
			{
				mHolder.mNameView.setText("");
			}
		}
		return convertView;
	}

	class MyCarListHolder
	{
		public TextView mNameView;
	}
}
