/*
 * Binds a list of bank cards to rows that show each card's name and, when the adapter was built
 * with the select flag on, a selection area whose check icon follows the card's own selected
 * state. Rows are recycled through a holder kept in the view tag, so every bind resets the name
 * text and the visibility of the select views.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.BankCard;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.List;

public class BankCardsAdapter extends BaseAdapter {
    DebugTool DT = DebugTool.getLogger(BankCardsAdapter.class);

    /**
     * Fixed at construction; when false the whole select area is hidden for every row.
     */
    boolean isShowSelect;
    List<BankCard> mData;
    Context ctx;

    public BankCardsAdapter(Context ctx, boolean isShow, List<BankCard> data) {
        this.ctx = ctx;
        this.isShowSelect = isShow;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public BankCard getItem(int position) {
        // Only the upper bound is checked; a position past the end gives null, and getView then
        // binds nothing.
        return mData != null && mData.size() > position ? mData.get(position) : null;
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bankcard, parent, false);
            mHolder.mNameView = (TextView) convertView.findViewById(R.id.bankcard_tv_name);
            mHolder.mSelectLyt = (LinearLayout) convertView.findViewById(R.id.bankcard_lyt_select);
            mHolder.mSelectIv = (ImageView) convertView.findViewById(R.id.bankcard_iv_select);
            convertView.setTag(mHolder);
        } else {
            // A recycled row reuses the views looked up when it was first inflated.
            mHolder = (MyCarListHolder) convertView.getTag();
        }

        BankCard card = getItem(position);
        if (card != null) {
            if (!TextUtils.isEmpty(card.getName())) {
                mHolder.mNameView.setText(card.getName());
            } else {
                // Cleared explicitly so a recycled row does not keep the previous card's name.
                mHolder.mNameView.setText("");
            }

            if (isShowSelect) {
                mHolder.mSelectLyt.setVisibility(View.VISIBLE);
                if (card.isSelect()) {
                    mHolder.mSelectIv.setVisibility(View.VISIBLE);
                } else {
                    mHolder.mSelectIv.setVisibility(View.GONE);
                }
            } else {
                mHolder.mSelectLyt.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class MyCarListHolder {
        TextView mNameView;
        LinearLayout mSelectLyt;
        ImageView mSelectIv;
    }
}
