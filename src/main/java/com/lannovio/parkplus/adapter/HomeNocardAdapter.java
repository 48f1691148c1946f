/*
 * Lists parked cars that have no card, one row per NocardParkingInfo, and uses one order request
 * both to learn each car's card type and to start payment. The constructor sends a silent lookup
 * for every row. A reply marks the row "tc" (temporary card) or "yc" (month card) through
 * getCardTypeFinish, which writes biz_type into the shared mData entries and calls
 * notifyDataSetChanged so that getView redraws the pay button. Tapping 结算 sends the same request
 * with the row's views attached: the button is hidden behind a progress bar until onFinish
 * restores it, and on success OrderDetailActivity opens for the first returned order.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.pay.OrderDetailActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.NocardParkingInfo;
import com.lannovio.parkplus.beans.OrderInfo;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DialogUtils;
import com.lannovio.parkplus.utils.NetworkUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeNocardAdapter extends BaseAdapter {
	DebugTool DT = DebugTool.getLogger(HomeNocardAdapter.class);
	/**
	 * Entries are updated in place by getCardTypeFinish, so the caller's objects carry the
	 * biz_type that the replies discover.
	 */
	List<NocardParkingInfo> mData;
	Context ctx;

	/**
	 * Each lookup passes null views and false, so its reply can only set biz_type and never opens
	 * an order. A row missing park id, plate or colour shows the error toast here, during
	 * construction.
	 */
	public HomeNocardAdapter(final Context ctx, List<NocardParkingInfo> datas) {
		this.ctx = ctx;
		this.mData = datas;
		if (mData != null && mData.size() > 0) {
			for (final NocardParkingInfo data : mData) {
				requestOrderInfo(data, null, null, false);
			}
		}
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public NocardParkingInfo getItem(int position) {
		// Past the end this gives null, and getView then leaves the recycled row's views as they
		// were.
		return mData != null && mData.size() > position ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder pattern: views are looked up once at inflation and cached in the row's tag
		// for reuse.
		MyCarListHolder mHolder = null;
		if (convertView == null) {
			mHolder = new MyCarListHolder();
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_home_nocard, parent, false);

			mHolder.mPlateView = (TextView) convertView.findViewById(R.id.tv_home_plate_no);
			mHolder.mParkNameView = (TextView) convertView.findViewById(R.id.tv_home_park_name);
			mHolder.mTimeView = (TextView) convertView.findViewById(R.id.tv_home_enter_time);
			mHolder.mPayView = (TextView) convertView.findViewById(R.id.btn_home_pay);
			mHolder.mPayBarView = (ProgressBar) convertView.findViewById(R.id.btn_home_pay_pbar);
			convertView.setTag(mHolder);
		}
		else {
			mHolder = (MyCarListHolder) convertView.getTag();
		}

		NocardParkingInfo data = getItem(position);
		// The click listener captures this final holder and this row's data. It is replaced on
		// every bind, so a recycled row always pays for the record it currently shows.
		final MyCarListHolder holder = mHolder;
		if (data != null) {
			if (!TextUtils.isEmpty(data.getPlate_no())) {
				mHolder.mPlateView.setText(data.getPlate_no());
			}
			else {
				mHolder.mPlateView.setText("");
			}

			if (!TextUtils.isEmpty(data.getPark_name())) {
				mHolder.mParkNameView.setText(data.getPark_name());
			}
			else {
				mHolder.mParkNameView.setText("");
			}

			// The raw text is shown first and then replaced by the reformatted time. A "yyyy-MM-dd
			// HH:mm:ss" value becomes "MM月dd日 HH:mm", dropping the year and the seconds. If
			// parsing fails, the raw string stays.
			if (!TextUtils.isEmpty(data.getEntry_time())) {
				mHolder.mTimeView.setText("入场时间 " + data.getEntry_time());
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					Date tmp = format.parse(data.getEntry_time());
					SimpleDateFormat new_format = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
					mHolder.mTimeView.setText("入场时间 " + new_format.format(tmp));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			else {
				mHolder.mTimeView.setText("");
			}

			// "yc": month card user, no payment needed; "tc": temporary card, can settle
			if (data.getBiz_type() != null && data.getBiz_type().equals("yc")) {
				mHolder.mPayView.setVisibility(View.VISIBLE);
				mHolder.mPayBarView.setVisibility(View.INVISIBLE);
				mHolder.mPayView.setClickable(false);
				mHolder.mPayView.setText("月卡用户\n无需付费");
				mHolder.mPayView.setTextSize(14);
				mHolder.mPayView.setBackgroundColor(ctx.getResources().getColor(R.color.line_gray));
			}
			else if (data.getBiz_type() != null && data.getBiz_type().equals("tc")) {
				mHolder.mPayView.setVisibility(View.VISIBLE);
				mHolder.mPayBarView.setVisibility(View.INVISIBLE);
				mHolder.mPayView.setClickable(true);
				mHolder.mPayView.setText("结算");
				mHolder.mPayView.setTextSize(16);
				mHolder.mPayView.setBackgroundColor(ctx.getResources().getColor(R.color.orange));
			}
			else {
				// While biz_type is neither value (query pending or failed), the button shows
				// 结算 as for a temporary card.
				mHolder.mPayView.setVisibility(View.VISIBLE);
				mHolder.mPayBarView.setVisibility(View.INVISIBLE);
				mHolder.mPayView.setText("结算");
				mHolder.mPayView.setTextSize(16);
				mHolder.mPayView.setBackgroundColor(ctx.getResources().getColor(R.color.orange));
			}

			mHolder.mPayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseActivity.umenOnEvent(ctx, "Settlement");

					// The views are passed on to requestOrderInfo so that onFinish can swap the
					// progress bar back to the button when the request ends.
					if (NetworkUtils.isNetworkConnected(ctx)) {
						holder.mPayView.setVisibility(View.INVISIBLE);
						holder.mPayBarView.setVisibility(View.VISIBLE);
						requestOrderInfo(data, holder.mPayView, holder.mPayBarView, true);
					}
					else {
						CustomToast.showToast(ctx, R.string.tips_no_network);
					}
				}
			});
			// setOnClickListener makes the view clickable again, so a month-card row is disabled
			// once more here.
			mHolder.mPayView.setClickable(!"yc".equals(data.getBiz_type()));
		}

		return convertView;
	}

	class MyCarListHolder {
		TextView mPlateView;
		TextView mParkNameView;
		TextView mTimeView;
		TextView mPayView;
		ProgressBar mPayBarView;
	}

	/**
	 * Needs non-null park id, plate and colour, or it only shows a toast. The request's tag slots
	 * hold 0 = row info, 1 = pay view, 2 = progress bar, 3 = jump flag. The callbacks read these
	 * slots back.
	 */
	private void requestOrderInfo(final NocardParkingInfo info, final TextView mPayView,
								  final ProgressBar pbar, final boolean isJumpToOrder) {
		if (info != null && info.getPark_id() != null &&
				info.getPlate_no() != null && info.getPlate_color() != null) {
			DT.debug("requestOrderInfo##plate_no" + info.getPlate_no());
			DT.debug("requestOrderInfo##plate_color" + info.getPlate_color());

			final MyHttpRequest<OrderInfo[]> request = new MyHttpRequest<>(ctx);
			request.setTag(info, mPayView, pbar, isJumpToOrder);
			request.setMap(MyParamsSet.nocardPay(ctx, info.getPark_id(),
					info.getPlate_no(), info.getPlate_color()));
			request.sendPostRequest(Constans.serverUrl + ctx.getResources()
							.getString(R.string.api_nocard_order), OrderInfo[].class,
					new MyCallBack<OrderInfo[]>() {
						@Override
						public void onSuccess(OrderInfo[] data, String message) {
							// In lookup mode, any success marks the row as a temporary card, even
							// when the array is empty.
							NocardParkingInfo info = (NocardParkingInfo) request.getTag(0);
							boolean isJumpToOrder = (Boolean) request.getTag(3);

							if (isJumpToOrder) {
								// An empty result in jump mode opens nothing. onFinish still
								// restores the button.
								if (data != null && data.length > 0) {
									// 获取订单列表成功，跳转到订单
									long order_create_time = System.currentTimeMillis();// 订单生成时间
									Intent intent = new Intent(ctx, OrderDetailActivity.class);
									intent.putExtra("business_code", OrderInfo.ORDER_NO_CARD);
									intent.putExtra("out_trade_no", data[0].getOut_trade_no());
									intent.putExtra("pay_wait_time", data[0].getPay_wait_time());
									intent.putExtra("order_create_time", order_create_time);
									intent.putExtra("calc_result_status", data[0].getCalc_result_status());
									ctx.startActivity(intent);
								}
							}
							else {
								DT.debug("临卡" + info.getPlate_no());
								getCardTypeFinish(info, "tc");
							}
						}

						@Override
						public void onError(String code, String message) {
							// ORDER_MONTH_CARD marks the row "yc" in both modes. Other codes only
							// give feedback in jump mode: CARD_FREE or CARD_FREE2 opens a dialog,
							// ORDER_CAR_NOT_INSIDE shows a toast, and any other code is silent. In
							// lookup mode, other errors leave biz_type unchanged, so the row keeps
							// the default 结算 button.
							if (code != null && code.equals(ErrorCode.ORDER_MONTH_CARD)) {
								NocardParkingInfo info = (NocardParkingInfo) request.getTag(0);
								DT.debug("月卡 无需支付###"+info.getPlate_no());
								getCardTypeFinish(info, "yc");
							}
							else {
								boolean isJumpToOrder = (Boolean) request.getTag(3);
								if (isJumpToOrder && code != null) {
									if (code.equals(ErrorCode.CARD_FREE) || code.equals(ErrorCode.CARD_FREE2)) {
										DT.debug("无需支付###");
										DialogUtils.showEnsureDialog(ctx, "当前停车费为0元，无需缴费", "确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int i) {
													}
												}, false);
									}
									else if (code.equals(ErrorCode.ORDER_CAR_NOT_INSIDE)) {
										CustomToast.showToast(ctx, "停车费已支付");
									}
								}
							}
						}

						@Override
						public void onFailed(String code, String message) {
							// A failed transport only logs. The row keeps its current biz_type,
							// and onFinish still runs the UI restore.
							Log.i("onFailed", "onFailed");
						}

						@Override
						public void onFinish() {
							// Only a tap-driven request holds views. The instanceof checks also
							// skip the null slots that lookup requests store. The bar is set to
							// GONE, and the next getView call puts it back to INVISIBLE.
							boolean isJumpToOrder = (Boolean) request.getTag(3);
							if (isJumpToOrder) {
								if (request.getTag(1) instanceof TextView) {
									TextView mPayView = (TextView) request.getTag(1);
									if (mPayView != null) {
										mPayView.setVisibility(View.VISIBLE);
									}
								}
								if (request.getTag(2) instanceof ProgressBar) {
									ProgressBar pbar = (ProgressBar) request.getTag(2);
									if (pbar != null) {
										pbar.setVisibility(View.GONE);
									}
								}
							}
						}
					});
		}
		else {
			CustomToast.showToast(ctx, "获取订单信息出错");
		}
	}

	/**
	 * A row matches when park id, plate and colour are all non-null and equal. Every matching
	 * entry is updated, and each match triggers its own notifyDataSetChanged. Two duplicate cars
	 * therefore both get the type and cause two redraws.
	 */
	private void getCardTypeFinish(NocardParkingInfo info, String biz_type) {
		if (mData != null && mData.size() > 0 && info != null) {
			for (int i = 0; i < mData.size(); i++) {
				if ((info.getPark_id() != null) && (mData.get(i).getPark_id() != null)
						&& info.getPark_id().equals(mData.get(i).getPark_id())
						&& (info.getPlate_no() != null) && (mData.get(i).getPlate_no() != null)
						&& info.getPlate_no().equals(mData.get(i).getPlate_no())
						&& (info.getPlate_color() != null) && (mData.get(i).getPlate_color() != null)
						&& info.getPlate_color().equals(mData.get(i).getPlate_color())) {
					mData.get(i).setBiz_type(biz_type);
					HomeNocardAdapter.this.notifyDataSetChanged();
				}
			}
		}
	}
}
