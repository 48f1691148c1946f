/*
 * Binds car brands to grid cells that show the first word of each brand name and the brand logo
 * loaded from its image URL. updateListView swaps the list and refreshes the attached grid, and
 * cells are recycled through a holder kept in the view tag.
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

public class CarBrandGridAdapter extends BaseAdapter {
    DebugTool DT = DebugTool.getLogger(CarBrandGridAdapter.class);

    private List<CarBrand> mData;

    private Context ctx;

    public CarBrandGridAdapter(Context ctx, List<CarBrand> mData) {
        this.ctx = ctx;
        this.mData = mData;
    }

    /**
     * Keeps the list reference rather than copying it; passing null empties the grid, since
     * getCount then returns 0.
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
        // Out-of-range or negative positions give null, and getView then leaves that cell's views
        // untouched.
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

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carbrand_grid, null);
            mHolder.mNameView = (TextView) convertView.findViewById(R.id.car_tv_name);
            mHolder.mImageView = (SimpleDraweeView) convertView.findViewById(R.id.car_iv_logo);

            convertView.setTag(mHolder);
        } else {
            mHolder = (MyCarListHolder) convertView.getTag();
        }

        CarBrand car = getItem(position);
        if (car != null) {
            if (!TextUtils.isEmpty(car.getName())) {
                // Only the part before the first space is shown: "Alpha Sport" becomes "Alpha".
                String[] tmps = car.getName().split(" ");
                if (tmps.length > 0 && !TextUtils.isEmpty(tmps[0])) {
                    mHolder.mNameView.setText(tmps[0]);
                } else {
                    mHolder.mNameView.setText(car.getName());
                }
            } else {
                mHolder.mNameView.setText("");
            }
            // The logo is loaded through a Fresco controller only when a URL is present, and
            // animated images start playing on their own.
            if (!TextUtils.isEmpty(car.getImg_url())) {
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(car.getImg_url())).setAutoPlayAnimations(true).build();
                mHolder.mImageView.setController(draweeController);
            }
        }
        return convertView;
    }

    class MyCarListHolder {
        TextView mNameView;
        SimpleDraweeView mImageView;
    }
}
