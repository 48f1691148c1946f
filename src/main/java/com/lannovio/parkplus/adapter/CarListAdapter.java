/*
 * Binds an array of CarInfo records to list rows, each split into a left area that fills the row
 * and a right area with a fixed pixel width. Each getView call reuses a cached holder, resizes
 * both areas, rebuilds the click listeners for that position and styles the certify button from
 * the car's review result. A left-area click opens AddCarActivity in edit mode with the row's car.
 * A right-area click goes to the IOnItemRightClickListener passed to the constructor, and the
 * certify button opens LicenseCertifyActivity with the car.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.car.AddCarActivity;
import com.lannovio.parkplus.activity.car.LicenseCertifyActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.CarInfo;

public class CarListAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports 0 and getItem returns null for every position.
	 */
	CarInfo[] mData;
	Context ctx;
	/**
	 * Pixel width given to the right area on every bind; at the default 0 that area takes no
	 * width.
	 */
	int rightViewWidth = 0;

	public CarListAdapter(Context ctx, CarInfo[] data, int rightWidth, IOnItemRightClickListener l) {
		this.ctx = ctx;
		this.rightViewWidth = rightWidth;
		this.mData = data;
		// The listener may be null, in which case a right-area click only records the event.
		mListener = l;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.length : 0;
	}

	@Override
	public CarInfo getItem(int position) {
		// Positions at or past the array length give null rather than an exception, e.g. with
		// three cars position 3 gives null.
		return mData != null && mData.length > position ? mData[position] : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyCarListHolder mHolder;
		if (convertView == null) {
			mHolder = new MyCarListHolder();
			// Inflated without a parent, so the XML root's layout params are not applied; the two
			// areas are sized explicitly further down.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carlist, null);
			mHolder.item_left = (View) convertView.findViewById(R.id.item_left);
			mHolder.item_right = (View) convertView.findViewById(R.id.item_right);
			mHolder.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);

			mHolder.mNumberView = (TextView) convertView.findViewById(R.id.car_tv_number);
			mHolder.mNameView = (TextView) convertView.findViewById(R.id.car_tv_name);
			mHolder.mCertifyBtn = (TextView) convertView.findViewById(R.id.car_btn_certify);
			mHolder.mInfoIcon = (ImageView) convertView.findViewById(R.id.car_iv_info);

			// Hidden by default; the review-result branch below shows it only for the failed and
			// invalid states.
			mHolder.mInfoIcon.setVisibility(View.GONE);
			convertView.setTag(mHolder);
		} else {
			mHolder = (MyCarListHolder) convertView.getTag();
		}

		// Sizes are reset on every bind, recycled views included: the left area matches the parent
		// and the right area takes rightViewWidth.
		LinearLayout.LayoutParams Params_ll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mHolder.item_left.setLayoutParams(Params_ll1);

		LinearLayout.LayoutParams Params_ll2 = new LinearLayout.LayoutParams(rightViewWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mHolder.item_right.setLayoutParams(Params_ll2);

		// Listeners are replaced on each bind so the captured position always matches the row now
		// shown.
		mHolder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// umenOnEvent is called before the listener is checked, so it runs even when no
				// listener was given.
				BaseActivity.umenOnEvent(ctx, "CarDelete");
				if (mListener != null) {
					mListener.onRightClick(v, position);
				}
			}
		});
		mHolder.item_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The car is looked up at click time, not bind time, so it reflects the array as
				// it is then and may be null for an out-of-range position.
				CarInfo carInfo = getItem(position);
				Intent intent = new Intent().setClass(ctx, AddCarActivity.class);
				intent.putExtra("edit", true);
				intent.putExtra("car", carInfo);
				ctx.startActivity(intent);
			}
		});

		final CarInfo car = getItem(position);
		if (car != null) {
			// Empty values clear the text so a recycled row does not keep another car's plate or
			// remark.
			if (!TextUtils.isEmpty(car.getPlate_no())) {
				mHolder.mNumberView.setText(car.getPlate_no());
			} else {
				mHolder.mNumberView.setText("");
			}
			if (!TextUtils.isEmpty(car.getRemark())) {
				mHolder.mNameView.setText(car.getRemark());
			} else {
				mHolder.mNameView.setText("");
			}
			// The result is compared with the five CarInfo review constants. Only the default and
			// failed states leave the button enabled, and only the failed and invalid states use a
			// transparent background and show the info icon.
			if (!TextUtils.isEmpty(car.getReview_result())) {
				if (car.getReview_result().equals(CarInfo.REVIEW_DEFAULT)) {
					mHolder.mCertifyBtn.setText("立即认证");
					mHolder.mCertifyBtn.setEnabled(true);
					mHolder.mCertifyBtn.setTextColor(ctx.getResources().getColor(R.color.white));
					mHolder.mCertifyBtn.setBackgroundResource(R.drawable.btn_certify);
					mHolder.mInfoIcon.setVisibility(View.GONE);
				} else if (car.getReview_result().equals(CarInfo.REVIEW_ING)) {
					mHolder.mCertifyBtn.setText("认证中");
					mHolder.mCertifyBtn.setEnabled(false);
					mHolder.mCertifyBtn.setTextColor(ctx.getResources().getColor(R.color.btn_disable));
					mHolder.mCertifyBtn.setBackgroundResource(R.drawable.btn_certify_failed);
					mHolder.mInfoIcon.setVisibility(View.GONE);
				} else if (car.getReview_result().equals(CarInfo.REVIEW_OK)) {
					mHolder.mCertifyBtn.setText("已认证");
					mHolder.mCertifyBtn.setEnabled(false);
					mHolder.mCertifyBtn.setTextColor(ctx.getResources().getColor(R.color.red));
					mHolder.mCertifyBtn.setBackgroundResource(R.drawable.btn_certify_ok);
					mHolder.mInfoIcon.setVisibility(View.GONE);
				} else if (car.getReview_result().equals(CarInfo.REVIEW_FAILED)) {
					mHolder.mCertifyBtn.setText("认证失败");
					mHolder.mCertifyBtn.setEnabled(true);
					mHolder.mCertifyBtn.setTextColor(ctx.getResources().getColor(R.color.btn_disable));
					mHolder.mCertifyBtn.setBackgroundColor(ctx.getResources().getColor(R.color.transparent));
					mHolder.mInfoIcon.setVisibility(View.VISIBLE);
				} else if (car.getReview_result().equals(CarInfo.REVIEW_INVALID)) {
					mHolder.mCertifyBtn.setText("已失效");
					mHolder.mCertifyBtn.setEnabled(false);
					mHolder.mCertifyBtn.setTextColor(ctx.getResources().getColor(R.color.btn_disable));
					mHolder.mCertifyBtn.setBackgroundColor(ctx.getResources().getColor(R.color.transparent));
					mHolder.mInfoIcon.setVisibility(View.VISIBLE);
				}

			}

			// Set only when the row has a car; the final car captured at bind time is the one
			// passed to LicenseCertifyActivity.
			mHolder.mCertifyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.umenOnEvent(ctx, "Certify");
					Intent intent = new Intent();
					intent.setClass(ctx, LicenseCertifyActivity.class);
					intent.putExtra("car", car);
					ctx.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class MyCarListHolder {
		View item_left;
		View item_right;
		TextView item_right_txt;

		TextView mNumberView;
		TextView mNameView;
		TextView mCertifyBtn;
		ImageView mInfoIcon;
	}

	private IOnItemRightClickListener mListener = null;

	/**
	 * Implemented by the host to act on a right-area click; position is the adapter position of
	 * the clicked row.
	 */
	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);
	}

}
