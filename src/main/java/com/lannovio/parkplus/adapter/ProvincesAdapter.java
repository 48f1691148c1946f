/*
 * Lists provinces grouped by letter, showing a letter header on a row that starts a group and a
 * divider line on the others. Grouping depends on list order: isSection compares each row's letter
 * only with the previous row's. Entries sharing a letter must therefore be adjacent to get one
 * header per letter. updateListView swaps in a new list and refreshes the view.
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
import com.lannovio.parkplus.beans.Province;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.List;

public class ProvincesAdapter extends BaseAdapter {
    DebugTool DT=DebugTool.getLogger(ProvincesAdapter.class);
    Context ctx;
    /**
     * Read on every call; a null list counts as empty.
     */
    List<Province> mData;
    public ProvincesAdapter(Context ctx, List<Province> mData) {
        this.ctx = ctx;
        this.mData = mData;
    }

    /**
     * Replaces the list reference wholesale and notifies the view so every row is rebound.
     */
    public void updateListView(List<Province> list){
        this.mData = list;
        notifyDataSetChanged();
    }
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    public Province getItem(int position) {
        // A position at or past the end yields null, and getView then leaves the row unchanged.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MyCarListHolder mHolder;

        if (convertView == null) {
            mHolder = new MyCarListHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_province, null);
            mHolder.mLetterView = (TextView) convertView.findViewById(R.id.province_tv_letter);
            // Kept as a plain View, since only its visibility is changed.
            mHolder.mLineView =  convertView.findViewById(R.id.province_view_line);
            mHolder.mNameView = (TextView) convertView.findViewById(R.id.province_tv_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (MyCarListHolder) convertView.getTag();
        }

        Province record = getItem(position);
        if (record != null) {
            boolean isSection = isSection(position, record);

            // An empty letter leaves the letter text as it was; the visibility below is set either
            // way.
            if (!TextUtils.isEmpty(record.getLetter())) {
                mHolder.mLetterView.setText(record.getLetter());
            }
            // The header and the divider are exclusive: exactly one of them is visible on each
            // bound row.
            if(isSection){
                mHolder.mLetterView.setVisibility(View.VISIBLE);
                mHolder.mLineView.setVisibility(View.GONE);
            }else{
                mHolder.mLetterView.setVisibility(View.GONE);
                mHolder.mLineView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(record.getName())) {
                mHolder.mNameView.setText(record.getName());
            } else {
                mHolder.mNameView.setText("");
            }
        }
        return convertView;
    }
    // 首项或首字母与上一项不同时，作为分组开头显示字母
    public boolean isSection(int position,Province province) {
            boolean r = false;
            if (position == 0) {
                return true;
            }
            // For letters A, A, B, positions 0 and 2 start groups and position 1 shows the line.
            // TextUtils.equals treats two null letters as equal, so they share a group.
            Province pro = getItem(position - 1);
            if(pro != null){
                r = !TextUtils.equals(pro.getLetter(), province.getLetter());
            }
        return r;
    }

    // listView 中的holder
    class MyCarListHolder {
        /**
         * Holder for the letter, divider and name views, stored in the row's tag.
         */
        TextView mLetterView;
        View mLineView;
        TextView mNameView;

    }
}
