/*
 * Binds OrderInfo records to order rows that show park name, trade number, creation time, amount
 * and business label, with buttons chosen by trade state. The list, the ListView and a type string
 * are set through setters after construction. setmData is needed before display, and setType and
 * setmListView are needed before a delete can empty the list, because onSuccess reads both in that
 * case. The delete button asks for confirmation, then posts the trade number to the order-delete
 * endpoint. On success the record is removed from the shared list, and the list is either
 * refreshed or, once empty, hidden after a static OrderActivity flag for the matching type is set.
 */
package com.lannovio.parkplus.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.pay.OrderActivity;
import com.lannovio.parkplus.activity.pay.OrderDetailActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.OrderInfo;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DateUtils;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class OrdersAdapter extends BaseAdapter {
    DebugTool DT=DebugTool.getLogger(OrdersAdapter.class);
    Context ctx;
    /**
     * The reference is kept as given, so a successful delete removes the order from the caller's
     * own list.
     */
    List<OrderInfo> mData;
    private ListView mListView;
    /**
     * Compared against OrderActivity.CURRENT_ORDER and HISTORY_ORDER when the list becomes empty.
     */
    private String type;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    public OrdersAdapter(Context ctx) {
        this.ctx = ctx;
    }
    /**
     * Stores the reference only; it does not call notifyDataSetChanged.
     */
    public void setmData(List<OrderInfo> mData) {
        this.mData = mData;
    }
    public void setmListView(ListView mListView){this.mListView= mListView;}
    public void setType(String type){this.type= type;}
    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public OrderInfo getItem(int position) {
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyCarListHolder mHolder;
        if (convertView == null) {
            mHolder = new MyCarListHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, null);
            mHolder.mSubjectView = (TextView) convertView.findViewById(R.id.order_tv_subject);
            mHolder.mTradeNoView = (TextView) convertView.findViewById(R.id.order_tv_tradeno);
            mHolder.mTimeView = (TextView) convertView.findViewById(R.id.order_tv_time);
            mHolder.order_tv_remarks = (TextView)convertView.findViewById(R.id.order_tv_remarks);
            mHolder.order_tv_price = (TextView)convertView.findViewById(R.id.order_tv_price);
            mHolder.order_btn_delete = (Button)convertView.findViewById(R.id.order_btn_delete);
            mHolder.order_btn_finish = (Button)convertView.findViewById(R.id.order_btn_finish);
            mHolder.order_btn_status = (Button)convertView.findViewById(R.id.order_btn_status);
            // The tag records the position only when the row is first inflated; a recycled row
            // keeps that first value.
            mHolder.order_btn_delete.setTag(position);
            convertView.setTag(mHolder);
        } else {
            mHolder = (MyCarListHolder) convertView.getTag();

        }

          // record is final so the click handlers below can capture it.
          final OrderInfo record = getItem(position);
        if (record != null) {
            // getDetail() is read without a null check, so each order needs a detail object.
            if (!TextUtils.isEmpty(record.getDetail().getPark_name())) {
                mHolder.mSubjectView.setText(record.getDetail().getPark_name());
            } else {
                mHolder.mSubjectView.setText("");
            }
            if(!TextUtils.isEmpty(record.getOut_trade_no())){
                mHolder.mTradeNoView.setText(record.getOut_trade_no());
            } else {
                mHolder.mTradeNoView.setText("");
            }
            if(!TextUtils.isEmpty(record.getTime_create())){
            // The creation time is a string of seconds, the same value the status click multiplies
            // by 1000.
            mHolder.mTimeView.setText(DateUtils.stampToYmd(record.getTime_create()));
            } else {
                mHolder.mTimeView.setText("");
            }
            if(!TextUtils.isEmpty(record.getTotal_fee())){
                // For example, a total_fee of "12" is shown as "￥" followed by
                // Utils.amountFormat("12").
                mHolder.order_tv_price.setText("￥"+ Utils.amountFormat(record.getTotal_fee()));
            } else {
                mHolder.order_tv_price.setText("");
            }
            if(!TextUtils.isEmpty(record.getBusiness_code())){
                // The business code is mapped to its display label through
                // BaseActivity.business_map.
                mHolder.order_tv_remarks.setText(BaseActivity.business_map.get(record.getBusiness_code()));
            } else {
                mHolder.order_tv_remarks.setText("");
            }

            // Trade state "0" shows the finish button. State "1" shows the status button, which
            // opens the order detail. Any other state shows neither.
            if(record.getTrade_state().equals("0")){
                mHolder.order_btn_status.setVisibility(View.GONE);
                mHolder.order_btn_finish.setVisibility(View.VISIBLE);
            }
            else if(record.getTrade_state().equals("1")){
                mHolder.order_btn_status.setVisibility(View.VISIBLE);
                mHolder.order_btn_finish.setVisibility(View.GONE);
                mHolder.order_btn_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail screen receives the trade number and business code as the
                        // extras "out_trade_no" and "business_code", and the order's creation time
                        // (ms) and payment wait (s) as "order_create_time" and "pay_wait_time".
                        Intent intent = new Intent(ctx, OrderDetailActivity.class);
                        intent.putExtra("out_trade_no", record.getOut_trade_no());
                        intent.putExtra("business_code",record.getBusiness_code());
                        // Seconds become milliseconds here: "1500000000" gives 1500000000000. A
                        // non-numeric value makes parseLong throw.
                        intent.putExtra("order_create_time", Long.parseLong(record.getTime_create()) * 1000);
                        intent.putExtra("pay_wait_time", record.getPay_wait_time());
                        ctx.startActivity(intent);
                    }
                });
            } else {
                mHolder.order_btn_status.setVisibility(View.GONE);
                mHolder.order_btn_finish.setVisibility(View.GONE);
            }

            // Each binding replaces the listener, so the dialog always targets the record bound to
            // this row at that moment.
            mHolder.order_btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(null);
                    builder.setMessage("确定删除此订单？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i("out_trade_no",record.getOut_trade_no());
                            // The request is sent only after confirmation; the negative button
                            // adds no action beyond closing the dialog.
                            requestDeleteOrder(record.getOut_trade_no(),record);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            });
        }
        return convertView;
    }

    /**
     * Posts the delete to the server. The row's order is removed only in onSuccess, wherever it
     * stands in the list by then.
     */
    private void requestDeleteOrder(final String out_trade_no, final OrderInfo record) {
        // The Void response type means only success or failure matters.
        final MyHttpRequest<Void> request = new MyHttpRequest<>(ctx);
        request.setMap(MyParamsSet.deleteOrder(ctx,out_trade_no));
        request.sendPostRequest(Constans.serverUrl + ctx.getResources().getString(R.string.api_order_delete), Void.class, new MyCallBack<Void>() {
            @Override
            public void onSuccess(Void data, String showMsg) {
                Log.i("onSuccess", "onSuccess");
                // remove uses the record's equals; if the record is already gone, the list is left
                // unchanged.
                mData.remove(record);
                // When the list is empty, the ListView is hidden instead of refreshed. type must
                // be non-null at this point, and mListView must have been set.
                if (mData != null&& mData.size() <=0) {
                    if(type.equals(OrderActivity.CURRENT_ORDER)) {
                        OrderActivity.isNoCurrentData = true;
                    }
                    else if(type.equals(OrderActivity.HISTORY_ORDER))
                    {
                        OrderActivity.isNoHistoryData = true;
                    }
                    mListView.setVisibility(View.GONE);
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errMsg, String showMsg) {
            }
        });
    }
    // listView 中的holder
    class MyCarListHolder {
        /**
         * Holder for the row's text views and three buttons, stored in the row's tag.
         */
        TextView mSubjectView,mTradeNoView,mTimeView,order_tv_remarks,order_tv_price;
        Button order_btn_status,order_btn_finish,order_btn_delete;
    }
}
