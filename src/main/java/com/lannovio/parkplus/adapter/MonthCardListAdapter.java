/*
 * Lists the user's month cards. Each row shows the park name, the plate, a validity text, a
 * warning when the card ends within ten days, and a recharge button. The data arrives through
 * setmData. The recharge button keeps its row position in its tag and, when tapped, reads the
 * current list to open MonthCardRechargeActivity with that card's fields. requestValidDate sends
 * its query through the single MyHttpRequest built in the constructor.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardListActivity;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardRechargeActivity;
import com.lannovio.parkplus.beans.MonthCardListInfo;
import com.lannovio.parkplus.beans.MonthValidDateInfo;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MonthCardListAdapter extends BaseAdapter {
	DebugTool DT = DebugTool.getLogger(MonthCardListAdapter.class);
	private Context context;
	private List<MonthCardListInfo> mData;
	private MyHttpRequest request;

	/**
	 * One request object is made here and reused by every requestValidDate call.
	 */
	public MonthCardListAdapter(MonthCardListActivity context) {
		this.context = context;
		request = new MyHttpRequest(context);
	}

	/**
	 * Only swaps the list. The caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void setmData(List<MonthCardListInfo> mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public MonthCardListInfo getItem(int position) {
		return mData != null && mData.size() > position ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_list, null);
			mHolder.mPlateName = (TextView) convertView.findViewById(R.id.mcard_tv_platename);
			mHolder.mPlateNo = (TextView) convertView.findViewById(R.id.mcard_tv_plateno);
			mHolder.mValidDate = (TextView) convertView.findViewById(R.id.mcard_tv_validdate);
			mHolder.mRecharge = (Button) convertView.findViewById(R.id.mcard_btn_recharge);
			mHolder.mDueView = (TextView) convertView.findViewById(R.id.mcard_tv_due);
			// The warning starts hidden. Each bind hides it again before deciding whether to show
			// it.
			mHolder.mDueView.setVisibility(View.GONE);
			mHolder.mValidDate.setTag(mHolder.mValidDate);
			convertView.setTag(mHolder);
		}
		else {
			mHolder = (Holder) convertView.getTag();
		}

		// The position is stored on the button and read back on click, so a recycled button acts
		// on the row it currently shows.
		mHolder.mRecharge.setTag(position);
		final MonthCardListInfo info = getItem(position);
		if (info != null) {
			if (!TextUtils.isEmpty(info.getPark_name())) {
				mHolder.mPlateName.setText(info.getPark_name());
			}
			else {
				mHolder.mPlateName.setText("");
			}

			if (!TextUtils.isEmpty(info.getPlate_no())) {
				mHolder.mPlateNo.setText(info.getPlate_no());
			}
			else {
				mHolder.mPlateNo.setText("");
			}

			// Validity "0" shows blank. Empty, null or the literal "null" shows the not-recharged
			// text. The due warning shows only for a date that parses and is due soon.
			mHolder.mDueView.setVisibility(View.GONE);
			if (info.getValidity() != null && info.getValidity().equals("0")) {
				mHolder.mValidDate.setText("");
			}
			else if (!TextUtils.isEmpty(info.getValidity()) && !info.getValidity().equals("null")) {
				// 直接显示有效期字符串
				mHolder.mValidDate.setText(info.getValidity());

				// 字符串转日期
				try {
					// If parsing fails, the raw string stays shown without the due warning.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
					// The validity parses to midnight of that day. Both bounds are set to today's
					// hour 0, minute 0, second 0, with the second bound ten days later. A card
					// ending in 3 days falls between the bounds and shows the warning. A card
					// ending in 15 days does not. A card ending today is not after the lower
					// bound, so it shows no warning.
					Date expired_date = format.parse(info.getValidity());
					Calendar cardCalendar = Calendar.getInstance();
					cardCalendar.setTime(expired_date);
					DT.debug("cardCalendar:" + cardCalendar.getTime().toString());
					Calendar today = Calendar.getInstance();
					today.setTime(new Date());
					today.set(Calendar.HOUR_OF_DAY, 00);
					today.set(Calendar.MINUTE, 00);
					today.set(Calendar.SECOND, 00);
					DT.debug("today:" + today.getTime().toString());
					Calendar todayAfter10 = Calendar.getInstance();
					todayAfter10.setTime(new Date());
					todayAfter10.set(Calendar.HOUR_OF_DAY, 00);
					todayAfter10.set(Calendar.MINUTE, 00);
					todayAfter10.set(Calendar.SECOND, 00);
					todayAfter10.add(Calendar.DAY_OF_YEAR, 10);
					DT.debug("todayAfter10:" + todayAfter10.getTime().toString());

					// Card expires within the next 10 days
					if (cardCalendar.after(today) && cardCalendar.before(todayAfter10)) {
						mHolder.mDueView.setVisibility(View.VISIBLE);
					}
					else {
						mHolder.mDueView.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			else {
				mHolder.mValidDate.setText("未充值，无法获取有效期");
			}

			// The recharge page opens only when validity is non-empty. The strings "0" and "null"
			// are non-empty, so those rows open it too.
			mHolder.mRecharge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = (Integer) view.getTag();
					if (mData != null && !TextUtils.isEmpty(mData.get(index).getValidity())) {
						Intent intent = new Intent(context, MonthCardRechargeActivity.class);
						intent.putExtra("plate_no", mData.get(index).getPlate_no());
						intent.putExtra("park_id", mData.get(index).getPark_id());
						intent.putExtra("park_name", mData.get(index).getPark_name());
						intent.putExtra("plate_color", mData.get(index).getPlate_color());
						intent.putExtra("valid_date", mData.get(index).getValidity());
						intent.putExtra("paid_unit", mData.get(index).getPaid_unit());
						intent.putExtra("paid_rule", mData.get(index).getPaid_rule());
						intent.putExtra("card_list", mData.get(index).getCard_no_list());
						context.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Replaces the shared request's parameter map with park id, plate and colour, then posts them
	 * to the validity-period endpoint. The success callback only inspects valid_date.
	 */
	private void requestValidDate(final String park_id,  final String plate_no, final String plate_color) {
		Log.i("plate_no", plate_no);
		Log.i("park_id", park_id);
		Log.i("plate_color", plate_color);

		request.setMap(MyParamsSet.monthValidityPeriod(park_id, plate_no, plate_color));
		request.sendPostRequest(Constans.serverUrl + context.getResources().
						getString(R.string.api_monthcard_validityperiod), MonthValidDateInfo.class,
				new MyCallBack<MonthValidDateInfo>() {
					@Override
					public void onSuccess(MonthValidDateInfo data, String message) {
						if (data != null && !TextUtils.isEmpty(data.getValid_date())) {
						}
					}
				});
	}

	class Holder {
		TextView mPlateName;
		TextView mPlateNo;
		TextView mValidDate;
		TextView mDueView;
		Button mRecharge;
	}
}
