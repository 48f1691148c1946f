/*
 * Fetches the user's monthly cards from the server, lists them, then fills in each card's validity
 * date with one more request per card. The list reply is cached through MonthCardManager, each
 * card's validity is set to "0", and the cards are appended to monthCardListInfoList.
 * showMonthCards then builds the adapter, and only after that do the per-card validity requests
 * start. Each validity reply is matched back to list entries by park id, plate number and plate
 * colour, and the adapter is refreshed.
 */
package com.lannovio.parkplus.activity.CardCoupons;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.MonthCardListAdapter;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.MonthCardListInfo;
import com.lannovio.parkplus.beans.MonthValidDateInfo;
import com.lannovio.parkplus.manager.MonthCardManager;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class MonthCardListActivity extends BaseActivity {
	private MyListView mCardListView;
	private MonthCardListAdapter adapter;
	DebugTool DT = DebugTool.getLogger(MonthCardListActivity.class);
	/**
	 * Filled by the list callback and updated in place by the validity callbacks; the adapter is
	 * given this same list in showMonthCards.
	 */
	private List<MonthCardListInfo> monthCardListInfoList = new ArrayList<MonthCardListInfo>();
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_month_card_list);
	}

	@Override
	protected void initPageView() {
		mCardListView = (MyListView) findViewById(R.id.mcard_list);
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		requestMonthCardList();
	}
	
	// 获取月卡服务数据
		private void requestMonthCardList() {
			// The body comes from MyParamsSet.monthCard, the URL is serverUrl plus the list API
			// path resource, and the reply is parsed into an array of cards.
			MyHttpRequest<MonthCardListInfo[]> request = new MyHttpRequest<MonthCardListInfo[]>(this);
			request.setMap(MyParamsSet.monthCard(MonthCardListActivity.this));
			request.sendPostRequest(
					Constans.serverUrl
							+ getResources().getString(R.string.api_monthcard_list),
					MonthCardListInfo[].class,
					new MyCallBack<MonthCardListInfo[]>() {
						@Override
						public void onSuccess(MonthCardListInfo[] data, String message) {
							Log.i("onSuccess", "onSuccess");
							DT.debug("onSuccess :" + "onSuccess");
							// Runs before the null and length check, so a null or empty reply is
							// also passed to saveMonthCardInfo.
							MonthCardManager.saveMonthCardInfo(MonthCardListActivity.this, data);
							if (data != null && data.length > 0) {
								for (int i = 0; i < data.length; i++) {
									// "0" stands until a matching validity reply with a non-empty
									// date arrives; otherwise the card keeps it.
									data[i].setValidity("0");
									// The list is appended to and never cleared, so each
									// successful reply adds its cards after any already held.
									monthCardListInfoList.add(data[i]);
								}
								// The adapter must exist before validity replies arrive, because
								// getValiditySucceed drops any update while the adapter is null.
								showMonthCards();
								// Each card gets its own request and the replies may come back in
								// any order, which is why they are matched by key rather than by
								// index.
								for (int i = 0; i < data.length; i++) {
									MonthCardListInfo info = data[i];
									Log.i("MonthCardListActivity", "position"+ i);
									requestValidDate(info);
								}

							}

						}

						@Override
						public void onError(String code, String message) {
							DT.debug("onError code:" + code);
							ErrorCode.monthCardListError(MonthCardListActivity.this, code);
						}
					});
		}
		
		// 获取月卡有效期
		private void requestValidDate(MonthCardListInfo info) {

			Log.i("MonthCardListActivity", info.getPark_name() + "###");
			Log.i("MonthCardListActivity", info.getPlate_no() + "###");
			Log.i("MonthCardListActivity", info.getPlate_color() + "###");
			// Only onSuccess is overridden, so a card's validity changes only when a success reply
			// arrives.
			MyHttpRequest<MonthValidDateInfo> dateRequest = new MyHttpRequest<MonthValidDateInfo>(
					this);
			dateRequest.setMap(MyParamsSet.monthValidityPeriod(info.getPark_id(),
					info.getPlate_no(), info.getPlate_color()));
			dateRequest.sendPostRequest(Constans.serverUrl
					+ getResources().getString(R.string.api_monthcard_validityperiod),
					MonthValidDateInfo.class, new MyCallBack<MonthValidDateInfo>() {
						@Override
						public void onSuccess(MonthValidDateInfo data, String message) {
							getValiditySucceed(data);
						}
					});

		}

		// 设置月卡有效期
		private void getValiditySucceed(MonthValidDateInfo date) {
			// Replies with a null object or an empty valid_date change nothing.
			if (date != null && !TextUtils.isEmpty(date.getValid_date())) {
				Log.i("MonthCardListActivity", date.getPark_id());
				Log.i("MonthCardListActivity", date.getPlate_no());
				Log.i("MonthCardListActivity", date.getValid_date());
				if (adapter != null && monthCardListInfoList != null
						&& monthCardListInfoList.size() > 0) {
					// Every entry whose three keys all match is updated. For example, a reply for
					// park "p1", plate "X" and colour "blue" updates each such entry, while an
					// entry for "p1", "X" and "yellow" keeps "0".
					for (int j = 0; j < monthCardListInfoList.size(); j++) {
						MonthCardListInfo info = monthCardListInfoList.get(j);
						if (info != null && info.getPark_id() != null
								&& date.getPark_id() != null
								&& info.getPark_id().equals(date.getPark_id())) {
							if (info.getPlate_no() != null
									&& date.getPlate_no() != null
									&& info.getPlate_no().equals(date.getPlate_no())) {
								if (info.getPlate_color() != null
										&& date.getPlate_color() != null
										&& info.getPlate_color().equals(date.getPlate_color())) {
									monthCardListInfoList.get(j).setValidity(date.getValid_date());
									adapter.notifyDataSetChanged();
								}
							}
						}

					}
				}
			}
		}

		// 显示月卡列表
		private void showMonthCards() {
			// With an empty list no adapter is made and the list view gets none; each call with
			// cards builds a new adapter.
			if (monthCardListInfoList != null && monthCardListInfoList.size() > 0) {
				adapter = new MonthCardListAdapter(MonthCardListActivity.this);
				adapter.setmData(monthCardListInfoList);
				mCardListView.setAdapter(adapter);
			}
		}
}
