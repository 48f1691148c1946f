/*
 * Shows recommendation rows with a title, a month-day date and an optional image loaded through
 * Fresco and sized to the screen width. Rows reuse views through a holder kept in each view's tag.
 * The list is given to the constructor and read on every call, with null counted as empty.
 * getItemId returns the position itself.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.RecommendInfo;
import com.lannovio.parkplus.utils.DateUtils;
import com.lannovio.parkplus.utils.DensityUtil;

import java.util.List;

public class RecommendListAdapter extends BaseAdapter {
    Context ctx;
    /**
     * The reference is kept as given; getCount and getItem read it on each call.
     */
    List<RecommendInfo> mData;

    public RecommendListAdapter(Context ctx, List<RecommendInfo> mData) {
        this.ctx = ctx;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public RecommendInfo getItem(int position) {
        // A position at or past the end yields null, and getView then leaves the row unchanged.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the row position, so it shifts when items are added or removed before the
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder mHolder;

        if (convertView == null) {
            mHolder = new MyHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_list, null);
            mHolder.recommend_tv_title = (TextView) convertView.findViewById(R.id.recommend_tv_title);
            mHolder.recommend_tv_date = (TextView) convertView.findViewById(R.id.recommend_tv_date);
            mHolder.recommend_img_image = (SimpleDraweeView)convertView.findViewById(R.id.recommend_img_image);
            convertView.setTag(mHolder);
        } else {
            mHolder = (MyHolder) convertView.getTag();
        }

        RecommendInfo record = getItem(position);
        if (record != null) {
            if (!TextUtils.isEmpty(record.getTitle())) {
                mHolder.recommend_tv_title.setText(record.getTitle());
            } else {
                mHolder.recommend_tv_title.setText("");
            }
            // The date is set only when create_time is non-empty; otherwise a recycled row keeps
            // its previous date text.
            if (!TextUtils.isEmpty(record.getCreate_time())) {
                    mHolder.recommend_tv_date.setText(DateUtils.stampToMd(record.getCreate_time()));
            }
            // The image is bound only when the URL is non-empty, and cleared otherwise. Autoplay
            // lets animated images run.
            if (!TextUtils.isEmpty(record.getImage())) {
                Uri headUri = Uri.parse(record.getImage());
                // A new controller is built on every binding and replaces whatever image the
                // recycled view showed.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(headUri)
                        .setAutoPlayAnimations(true)
                        .build();
                mHolder.recommend_img_image.setController(controller);

                // The size is applied only when DensityUtil reports a positive screen width.
                int width = DensityUtil.getWidth(ctx);
                if(width > 0) {
                    //根据屏幕象素计算出图片应该显示的尺寸
                    int h = (int) (width / 2.5);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, h);
                    mHolder.recommend_img_image.setLayoutParams(lp);
                }
            } else {
                // Clearing the controller removes any image left from an earlier binding of this
                // view.
                mHolder.recommend_img_image.setController(null);
            }
        }
        return convertView;
    }

    /**
     * Holder for the title, date and image views, stored in the row's tag.
     */
    class MyHolder {
        TextView recommend_tv_title,recommend_tv_date;
        SimpleDraweeView recommend_img_image;
    }


}
