/*
 * Shows saved place records. Each row has a left part holding the name and a right part of fixed
 * width. getView resets both sizes on every bind and rebinds click listeners, so each part reports
 * the row's current record and position to the IOnItemRightClickListener given at construction. A
 * null listener makes taps do nothing.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.PoiRecord;

import java.util.List;

public class MapRecordAdapter extends BaseAdapter {
	Context ctx;
	List<PoiRecord> mData;
	/**
	 * Used as a LayoutParams width, so it is in pixels and applies to every row's right part.
	 */
	int rightViewWidth = 0;
	private IOnItemRightClickListener mListener=null;
	public MapRecordAdapter(Context ctx, List<PoiRecord> mData, int rightViewWidth, IOnItemRightClickListener listener) {
		this.ctx = ctx;
		this.rightViewWidth = rightViewWidth;
		this.mData = mData;
		this.mListener=listener;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public PoiRecord getItem(int position) {
		return mData != null && mData.size() > position ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyCarListHolder mHolder = null;
		if(convertView == null)
		{
			mHolder = new MyCarListHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_record, null);

			mHolder.item_left =  convertView.findViewById(R.id.item_left);
			mHolder.item_right = convertView.findViewById(R.id.item_right);
			mHolder.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);
			mHolder.mNameView = (TextView) convertView.findViewById(R.id.map_tv_name);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (MyCarListHolder) convertView.getTag();
		}

		// The left part fills the row's width, and the right part takes rightViewWidth beside it.
		// These are set on every bind, not only at inflation, so reused rows keep the same sizes.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mHolder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(rightViewWidth,LinearLayout.LayoutParams.MATCH_PARENT);
		mHolder.item_right.setLayoutParams(lp2);

		final PoiRecord record = getItem(position);

		if (record != null) {
			if (!TextUtils.isEmpty(record.getName())) {
				mHolder.mNameView.setText(record.getName());
			} else {
				mHolder.mNameView.setText("");
			}

			// Listeners are created per bind so that the captured record and position match what
			// the row now shows.
			mHolder.item_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mListener != null) {
						mListener.onLeftClick(record, position);
					}
				}
			});
			mHolder.item_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mListener != null) {
						mListener.onRightClick(record, position);
					}
				}
			});
		}
		return convertView;
	}

	class MyCarListHolder
	{
		View item_left;
		View item_right;
		TextView item_right_txt;
		TextView mNameView;
	}

	/**
	 * Left and right taps are reported separately, each with the record and its list position.
	 */
	public interface IOnItemRightClickListener{
		void onLeftClick(PoiRecord data, int position);
		void onRightClick(PoiRecord data, int position);
	}
}
