/*
 * Shows one card per ParkInfo in a RecyclerView. onCreateViewHolder inflates the card and caches
 * its views in the holder, and onBindViewHolder writes the park name, remaining spaces and hourly
 * price for the position.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.ParkInfo;

/**
 * RecyclerView adapter for park cards. datas must be non-null, because getItemCount reads its
 * length directly.
 */
public class CarMapAdapter extends RecyclerView.Adapter<CarMapAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ParkInfo[] mDatas;

    public CarMapAdapter(Context context, ParkInfo[] datas)
    {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getItemCount()
    {
        return mDatas.length;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // Passing the parent with attachToRoot false applies the layout's own params while leaving
        // the attaching to RecyclerView.
        View view = mInflater.inflate(R.layout.fm_carmap, viewGroup,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.map_tv_parking = (TextView) view.findViewById(R.id.map_tv_parking);
        viewHolder.map_tv_distance = (TextView) view.findViewById(R.id.map_tv_distance);
        viewHolder.map_tv_space = (TextView) view.findViewById(R.id.map_tv_space);
        viewHolder.map_tv_price = (TextView) view.findViewById(R.id.map_tv_price);
        viewHolder.map_btn_navigat = (Button) view.findViewById(R.id.map_btn_navigat);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i)
    {
        viewHolder.map_tv_parking.setText(mDatas[i].getPark_name());
        // The count is concatenated between fixed words, so a left_space of 5 yields 剩余5个车位.
        viewHolder.map_tv_space.setText("剩余"+mDatas[i].getLeft_space()+"个车位");
        // park_rule is shown as it is, with a fixed per-hour unit appended.
        viewHolder.map_tv_price.setText(mDatas[i].getPark_rule()+"元/小时");
    }


    /**
     * Its view fields are filled by onCreateViewHolder after construction, not by the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        TextView map_tv_parking;
        TextView map_tv_distance;
        TextView map_tv_space;
        TextView map_tv_price;
        Button map_btn_navigat;

        public ViewHolder(View view)
        {
            super(view);
        }
    }

}
