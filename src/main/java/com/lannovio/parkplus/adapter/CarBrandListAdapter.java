/*
 * Binds car brands to list rows grouped by an index letter. Each row shows the brand name and
 * logo, plus a letter header when isSection finds that the row starts a new letter group, or a
 * divider line when it does not. isSection only compares neighbouring items, so brands sharing a
 * letter get a single header only when they sit next to each other in the list. updateListView
 * swaps the list and refreshes the attached view.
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
import com.lannovio.parkplus.beans.CarBrand;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.List;

public class CarBrandListAdapter extends BaseAdapter {
    DebugTool DT = DebugTool.getLogger(CarBrandListAdapter.class);

    private List<CarBrand> mData;

    private Context ctx;

    public CarBrandListAdapter(Context ctx, List<CarBrand> mData) {
        this.ctx = ctx;
        this.mData = mData;
    }

    /**
     * Takes the new list by reference and tells the list view to rebind every visible row.
     */
    public void updateListView(List<CarBrand> list) {
        this.mData = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public CarBrand getItem(int position) {
        // Bounds-checked on both sides, so isSection gets null rather than an exception when the
        // neighbour is missing.
        return mData != null && position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyCarListHolder mHolder;
        if (convertView == null) {
            mHolder = new MyCarListHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carbrand, null);
            mHolder.mLetterView = (TextView) convertView.findViewById(R.id.car_tv_letter);
            mHolder.mLineView = convertView.findViewById(R.id.car_view_line);

            mHolder.mNameView = (TextView) convertView.findViewById(R.id.car_tv_name);
            mHolder.mImageView = (SimpleDraweeView) convertView.findViewById(R.id.car_iv_logo);

            convertView.setTag(mHolder);
        } else {
            mHolder = (MyCarListHolder) convertView.getTag();
        }

        CarBrand car = getItem(position);
        if (car != null) {

            // Decided on each bind from the neighbouring item, so it stays correct when rows are
            // recycled or the list is replaced.
            boolean isSectionFlag = isSection(position, car);

            if (!TextUtils.isEmpty(car.getLetter())) {
                mHolder.mLetterView.setText(car.getLetter());
            }
            // Header and divider exclude each other: the first row of a group shows the letter,
            // and the rest of the group shows a line.
            if (isSectionFlag) {
                mHolder.mLetterView.setVisibility(View.VISIBLE);
                mHolder.mLineView.setVisibility(View.GONE);
            } else {
                mHolder.mLetterView.setVisibility(View.GONE);
                mHolder.mLineView.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(car.getName())) {
                mHolder.mNameView.setText(car.getName());
            } else {
                // Cleared so a recycled row does not keep another brand's name.
                mHolder.mNameView.setText("");
            }

            if (!TextUtils.isEmpty(car.getImg_url())) {
                // The logo is loaded through Fresco only when a URL is present, and animated
                // images play automatically.
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(car.getImg_url())).setAutoPlayAnimations(true).build();
                mHolder.mImageView.setController(draweeController);
            }
        }
        return convertView;
    }

    // an item starts a section when its letter differs from the previous item's
    public boolean isSection(int pos, CarBrand now) {
        boolean ret = true;
        // Position 0 always starts a section; for example, letters A, A, B give true, false, true.
        if (pos != 0) {
            CarBrand data = getItem(pos - 1);

            // A null previous item counts as not starting a section.
            ret = data != null && !TextUtils.equals(data.getLetter(), now.getLetter());
        }

        return ret;
    }

    class MyCarListHolder {
        TextView mLetterView;
        View mLineView;
        TextView mNameView;
        SimpleDraweeView mImageView;
    }


}
