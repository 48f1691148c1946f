/*
 * Shows an array of ParkPrice entries as rows of car type, time and hourly price, reusing row
 * views through a holder kept in each view's tag. The array is given once to the constructor and
 * read on every call, and a null array yields an empty list.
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
import com.lannovio.parkplus.beans.ParkPrice;

public class ParkRuleAdapter extends BaseAdapter {
    Context ctx;
    /**
     * The reference is kept as given; getCount and getItem read it on each call.
     */
    ParkPrice[] mData;

    public ParkRuleAdapter(Context ctx, ParkPrice[] mData) {
        this.ctx = ctx;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.length : 0;
    }

    @Override
    public ParkPrice getItem(int position) {
        // A position at or past the array's length yields null, and getView then leaves the row's
        // views unchanged.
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_rule, null);
            mHolder.mTypeView = (TextView) convertView.findViewById(R.id.park_tv_cartype);
            mHolder.mTimeView = (TextView) convertView.findViewById(R.id.park_tv_time);
            mHolder.mPriceView = (TextView) convertView.findViewById(R.id.park_tv_price);
            convertView.setTag(mHolder);
        } else {
            mHolder = (MyCarListHolder) convertView.getTag();
        }

        ParkPrice record = getItem(position);
        if (record != null) {
            // Each field is either set or cleared, so a recycled row shows no text from an earlier
            // entry.
            if (!TextUtils.isEmpty(record.getType())) {
                mHolder.mTypeView.setText(record.getType());
            }else{
                mHolder.mTypeView.setText("");
            }
            if (!TextUtils.isEmpty(record.getTime())) {
                mHolder.mTimeView.setText(record.getTime());
            }else{
                mHolder.mTimeView.setText("");
            }
            if (!TextUtils.isEmpty(record.getPrice())) {
                // The price string is shown as is, with the hourly unit appended: "5" becomes
                // "5元/小时".
                mHolder.mPriceView.setText(record.getPrice()+"元/小时");
            }else{
                mHolder.mPriceView.setText("");
            }
        }
        return convertView;
    }
    // listView 中的holder
    class MyCarListHolder {
        /**
         * Holder for the three text views, stored in the row's tag.
         */
        TextView mPriceView;
        TextView mTimeView;
        TextView mTypeView ;
    }
}
