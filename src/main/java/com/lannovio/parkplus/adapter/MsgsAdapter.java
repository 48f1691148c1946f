/*
 * Binds a list of MsgInfo records to message rows, each showing a text built from the record's biz
 * code and detail, plus a time label. The constructor records the start of the current day once,
 * and msgTimeFormat compares each timestamp against that value to show either hour and minute or a
 * year/month/day date. getView reuses row views through a holder kept in each view's tag. For
 * month-card-expiry and vehicle-review messages it also sets a click listener that opens the
 * matching screen, but only when LoginState reports a login.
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
import com.lannovio.parkplus.activity.CardCoupons.MonthCardListActivity;
import com.lannovio.parkplus.activity.car.MyCarActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.MsgInfo;
import com.lannovio.parkplus.beans.PushLicense;
import com.lannovio.parkplus.beans.PushMonthCardExpire;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.manager.UmengPush;
import com.lannovio.parkplus.utils.DateUtils;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.Calendar;
import java.util.List;

public class MsgsAdapter extends BaseAdapter {
    /**
     * Logs the normalized timestamp and day start on each msgTimeFormat call.
     */
    DebugTool DT=DebugTool.getLogger(MsgsAdapter.class);
    // adapter中主要是需要填入当前界面的context信息
    Context ctx;
    /**
     * The caller's list reference is kept, and getCount and getItem read it on every call; a null
     * list counts as empty.
     */
    List<MsgInfo> mData;
    /**
     * Start of the current day, computed once at construction in milliseconds; the first
     * msgTimeFormat call with a positive timestamp rewrites it in place as seconds.
     */
    long todayZero;

    public MsgsAdapter(Context ctx, List<MsgInfo> mData) {
        this.ctx = ctx;
        this.mData = mData;

        //获取今天0点
        Calendar nowC = Calendar.getInstance();
        Calendar todayZeroC =  Calendar.getInstance();
        todayZeroC.set(Calendar.YEAR,nowC.get(Calendar.YEAR));
        todayZeroC.set(Calendar.MONTH,nowC.get(Calendar.MONTH));
        todayZeroC.set(Calendar.DAY_OF_MONTH,nowC.get(Calendar.DAY_OF_MONTH));
        // Only hour, minute and second are zeroed; the millisecond field keeps its current value,
        // which the later division by 1000 in msgTimeFormat drops.
        todayZeroC.set(Calendar.HOUR_OF_DAY, 0);
        todayZeroC.set(Calendar.MINUTE,0);
        todayZeroC.set(Calendar.SECOND,0);
        todayZero = todayZeroC.getTimeInMillis();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public MsgInfo getItem(int position) {
        // A position at or past the end yields null, and getView then leaves the row's views as
        // they are.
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
            // A row is inflated only when there is no recycled view; the holder stored in its tag
            // spares repeated findViewById calls.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg, null);
            mHolder.mContentView = (TextView) convertView.findViewById(R.id.msg_tv_content);
            mHolder.mTimeView = (TextView) convertView.findViewById(R.id.msg_tv_time);
            convertView.setTag(mHolder);
        } else {
            mHolder = (MyCarListHolder) convertView.getTag();
        }

        MsgInfo record = getItem(position);

        // Stays empty unless a branch below fills it.
        String content = "";
        if (record != null) {
            int bizCode = record.getBizCode();
            // 3的话是月卡到期，4的话是车辆审核结果
            if (bizCode == MsgInfo.CODE_MONTHCARD_EXPIRE) {
                String biz_detail = record.getBizDetail();
                // The detail is a JSON string parsed into the push model. If it is empty, the parse
                // fails or the plate or park name is missing, the generic expiry text is used.
                if (!TextUtils.isEmpty(biz_detail)) {
                    PushMonthCardExpire pushMdl = UmengPush.parseDataToObject(biz_detail, PushMonthCardExpire.class);
                    // Both plate and park name are needed for the detailed text; if either is
                    // null, or the parse returns null, the generic text is used.
                    if (pushMdl != null && pushMdl.getPlate_no() != null && pushMdl.getPark_name() != null) {
                        // For example, plate "A1" and park "P" give "A1(P)月保卡即将到期".
                        content = pushMdl.getPlate_no() + "(" + pushMdl.getPark_name() + ")" + "月保卡即将到期";
                    } else{
                        content = "您的月保卡即将到期";
                    }
                    mHolder.mContentView.setText(content);
                } else {
                    mHolder.mContentView.setText("您的月保卡即将到期");
                }
                // Replaces any listener left on a recycled row by an earlier binding.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(LoginState.isLogin(ctx)) {
                            // 需要判断是否已经登陆，登陆的话才能查看月保卡
                            BaseActivity.startTo(ctx, MonthCardListActivity.class);
                        }
                    }
                });
            } else if (bizCode == MsgInfo.CODE_LICENCE) {
                String biz_detail = record.getBizDetail();
                if (!TextUtils.isEmpty(biz_detail)) {
                    PushLicense pushMdl = UmengPush.parseDataToObject(biz_detail, PushLicense.class);
                    // Code 0 means approved and -1 means rejected. Any other code, or a failed
                    // parse, sets empty text, as does an empty detail.
                    if(pushMdl != null && pushMdl.getCode() ==0){
                        content = "你的车辆认证审核已通过";
                    }else if(pushMdl != null && pushMdl.getCode() ==-1){
                        content = "你的车辆认证审核不通过，点击查看";
                    }
                    mHolder.mContentView.setText(content);
                } else {
                    mHolder.mContentView.setText("");
                }
                // Opens the vehicle screen for both an approved and a rejected result, as long as
                // the user is logged in.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginState.isLogin(ctx)) {
                            BaseActivity.startTo(ctx, MyCarActivity.class);
                        }
                    }
                });
            }

            // A zero or negative timestamp leaves the time view's text unchanged.
            if (record.getTimestamp() > 0l) {
                mHolder.mTimeView.setText(msgTimeFormat(record.getTimestamp()));
            }
        }
        return convertView;
    }

    /**
     * Returns "" for a non-positive timestamp. Any value above 10,000,000,000 is treated as
     * milliseconds and cut to seconds, so 1,500,000,000,123 becomes 1,500,000,000, while
     * 1,500,000,000 is kept as seconds. DateUtils.stampToPublic then receives the seconds value.
     */
    public String msgTimeFormat(long timeStamp) {

        // 如果不是当天的时间，那么就显示日期，如果是当天的时间，就显示小时和分钟
        String format = "";
        long time = timeStamp;
        if (time > 0l) {
            // 有些message的时间戳单位是秒
            if (time > 10000000000l) {
                time = time / 1000;
            }
            // Converts todayZero once and keeps it in seconds, so both sides of the comparison
            // below use the same unit on this and every later call.
            if (todayZero > 10000000000l) {
                todayZero = todayZero / 1000;
            }
            DT.debug("time:" + time);
            DT.debug("todayZero:" + todayZero);
            // The test is strict, so a timestamp exactly at the start of the day is shown as a
            // date.
            if (time > todayZero) {
                //若当天的时间，显示小时和分钟
                format = DateUtils.stampToPublic(time, "HH:mm");
            } else {
                format = DateUtils.stampToPublic(time, "yy/MM/dd");
            }
        }
        return format;
    }

    // listView 中的holder
    class MyCarListHolder {
        /**
         * Holder for the two text views, stored in the row's tag.
         */
        TextView mContentView;
        TextView mTimeView;
    }
}
