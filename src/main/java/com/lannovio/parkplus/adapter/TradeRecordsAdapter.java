/*
 * Binds a list of TradeRecordsInfo records to item_trade_record rows and reuses recycled views
 * through a holder kept in each view's tag. For each row it picks a time (time_end for
 * ORDER_BECK_WITHDRAW records, time_create otherwise) and formats it as a month header and a date.
 * The month header is hidden when the previous row's chosen time gives the same month. The amount
 * is shown with a ￥ prefix. The type label is read from the static BaseActivity.business_map, so a
 * BaseActivity must have run onCreate before rows are bound.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.OrderInfo;
import com.lannovio.parkplus.beans.TradeRecordsInfo;
import com.lannovio.parkplus.utils.DateUtils;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.Utils;

import java.util.List;

public class TradeRecordsAdapter extends BaseAdapter{

    DebugTool DT = DebugTool.getLogger(TradeRecordsAdapter.class);
    Context ctx;
    List<TradeRecordsInfo> mData;
    public TradeRecordsAdapter(Context ctx, List<TradeRecordsInfo> data) {
        this.ctx = ctx;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows as empty.
        return mData!=null ? mData.size() : 0;
    }

    @Override
    public TradeRecordsInfo getItem(int position) {
        // A position past the end of the list, or a null list, gives null. getView then returns
        // the view without rebinding it.
        return (mData!=null && mData.size()>position) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // getItemId returns 0 for every position, so rows can't be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyCarListHolder mHolder;
        if (convertView==null) {
            mHolder = new MyCarListHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trade_record, null);

            mHolder.record_tv_month = (TextView) convertView.findViewById(R.id.record_tv_month);
            mHolder.record_tv_month_amount = (TextView) convertView.findViewById(R.id.record_tv_month_amount);
            mHolder.record_tv_type = (TextView) convertView.findViewById(R.id.record_tv_type);
            mHolder.record_tv_amount = (TextView) convertView.findViewById(R.id.record_tv_amount);
            mHolder.record_tv_describe = (TextView) convertView.findViewById(R.id.record_tv_describe);
            mHolder.record_tv_date = (TextView) convertView.findViewById(R.id.record_tv_date);
            mHolder.record_rela_month = (RelativeLayout) convertView.findViewById(R.id.record_rela_month);
            // The holder is stored in the tag, so a recycled view skips the findViewById lookups
            // in the else branch.
            convertView.setTag(mHolder);
        } else
            mHolder = (MyCarListHolder) convertView.getTag();
        TradeRecordsInfo record = getItem(position);
        if (record!=null) {
            String time_create = record.getTime_create();
            if (OrderInfo.ORDER_BECK_WITHDRAW.equals(record.getBusiness_code())) {
                time_create = record.getTime_end();
            }
            // Both texts are cleared when there is no time, so a recycled view does not keep
            // another row's month and date.
            if (!TextUtils.isEmpty(time_create)) {
                //月份
                mHolder.record_tv_month.setText(DateUtils.stampToYm(time_create));
                //日期
                mHolder.record_tv_date.setText(DateUtils.stampToMdHm(time_create));
            } else {
                mHolder.record_tv_month.setText("");
                mHolder.record_tv_date.setText("");
            }
            //判断与前一个是不是同一月份
            if (position > 0) {
                // Headers only group correctly when rows are ordered by time. The first row always
                // shows its header. The previous row's month is the one it shows.
                String month1 = DateUtils.stampToYm(time_create);
                TradeRecordsInfo previous = getItem(position - 1);
                String month2 = DateUtils.stampToYm(OrderInfo.ORDER_BECK_WITHDRAW.equals(previous.getBusiness_code())
                        ? previous.getTime_end() : previous.getTime_create());
                // If stampToYm gives the same string for this row and the one above, the header is
                // hidden. For example, rows two and three in the same month show a single header
                // above row two.
                if (month1.equals(month2))
                    mHolder.record_rela_month.setVisibility(View.GONE);
                else
                    mHolder.record_rela_month.setVisibility(View.VISIBLE);
            } else
                mHolder.record_rela_month.setVisibility(View.VISIBLE);
            //amount
            if (!TextUtils.isEmpty(record.getTotal_fee())) {
                mHolder.record_tv_amount.setText("￥"+ Utils.amountFormat(record.getTotal_fee()));
            } else {
                mHolder.record_tv_amount.setText("");
            }
            // With no business code, the type and description views are not written.
            if (!TextUtils.isEmpty(record.getBusiness_code())) {
                String businessCode = record.getBusiness_code();
                // Codes other than the five compared below keep this empty description.
                String describe = "";
                if (businessCode.equals(OrderInfo.ORDER_MONTH_CARD))  //充值
                    describe = "充值成功";
                else if (businessCode.equals(OrderInfo.ORDER_TEMP_CARD))  //支付
                    describe = "支付成功";
                else if (businessCode.equals(OrderInfo.ORDER_NO_CARD))  //支付
                    describe = "支付成功";
                else if (businessCode.equals(OrderInfo.ORDER_BECK_RECHARGE))
                    describe = "充值成功";
                else if (businessCode.equals(OrderInfo.ORDER_BECK_WITHDRAW))
                    describe = "提现已到账";

                // A code missing from business_map gives null here, and TextView shows null as
                // empty text.
                mHolder.record_tv_type.setText(BaseActivity.business_map.get(businessCode));
                mHolder.record_tv_describe.setText(describe);
            }
        }
        return convertView;
    }

    class MyCarListHolder {
        TextView record_tv_month;
        TextView record_tv_month_amount;
        TextView record_tv_type;
        TextView record_tv_amount;
        TextView record_tv_describe;
        TextView record_tv_date;
        RelativeLayout record_rela_month;
    }
}
