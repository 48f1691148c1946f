/*
 * Binds ZxingRecord entries to item_zxing_record rows. Each row shows the record's result string
 * and its timestamp, formatted as year-month-day hour:minute. Views are recycled through a holder
 * kept in the view tag. A position past the end of the list gives a null item, and that row's view
 * is returned without rebinding.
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
import com.lannovio.parkplus.beans.ZxingRecord;
import com.lannovio.parkplus.utils.DebugTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ZxingRecordsAdapter extends BaseAdapter{

    DebugTool DT = DebugTool.getLogger(ZxingRecordsAdapter.class);
    Context ctx;
    List<ZxingRecord> mData;
    /**
     * One formatter is shared by all rows and is used from getView. It reads the timestamp as
     * epoch milliseconds and renders it in the device's default time zone.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public ZxingRecordsAdapter(Context ctx, List<ZxingRecord> data) {
        this.ctx = ctx;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData!=null ? mData.size() : 0;
    }

    @Override
    public ZxingRecord getItem(int position) {
        return (mData!=null && mData.size()>position) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyCarListHolder mHolder;
        if (convertView==null) {
            mHolder = new MyCarListHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zxing_record, null);
            mHolder.mNameView = (TextView) convertView.findViewById(R.id.zxing_record_name);
            mHolder.mTimeView = (TextView) convertView.findViewById(R.id.zxing_record_time);
            convertView.setTag(mHolder);
        } else
            mHolder = (MyCarListHolder) convertView.getTag();
        // getItem returns null for a position past the list end, and the view is then returned
        // unchanged.
        ZxingRecord record = getItem(position);
        if (record!=null) {
            // An empty result clears the name, so a recycled view does not show another row's
            // text.
            if (!TextUtils.isEmpty(record.getResult()))
                mHolder.mNameView.setText(record.getResult());
            else
                mHolder.mNameView.setText("");
            // A timestamp of zero or less leaves the time view as it was, so a recycled view keeps
            // the time from the row it showed last.
            if (record.getTimestamp() > 0)
                mHolder.mTimeView.setText(format.format(new Date(record.getTimestamp())));
        }
        return convertView;
    }

    class MyCarListHolder {
        ImageView mLogoView;
        TextView mNameView;
        TextView mTimeView;
    }
}
