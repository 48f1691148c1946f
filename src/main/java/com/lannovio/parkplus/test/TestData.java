/*
 * Keeps fake account data in the "test_pref" preference file: an order list, single no-card and
 * temp-card orders, a pocket-money balance, a real-name record and a pay password. Objects are
 * stored as Gson JSON and the balance as a long, through private helpers that skip a null context
 * or an empty key. Every order read goes through getOrderList, which seeds and stores two sample
 * orders the first time. Each update or delete then rewrites the whole stored list.
 */
package com.lannovio.parkplus.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lannovio.parkplus.beans.OrderInfo;
import com.lannovio.parkplus.test.testbean.TestRealName;
import com.lannovio.parkplus.utils.DebugTool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试数据类
 */
public class TestData {
	static DebugTool DT = DebugTool.getLogger(TestData.class);

	/**
	 * 24 * 3600 * 1000 is 86,400,000 ms, one day, which still fits in an int.
	 */
	public static final int CACHE_INVALID_TIME = 24 * 3600 * 1000; // 数据失效时间

	private static final String PREF_FILE = "test_pref";
	private static final String REAL_NAME = "REAL_NAME";
	private static final String POCKET_MONEY = "POCKET_MONEY";
	private static final String ORDER_LIST = "ORDER_LIST";
	private static final String ORDER_NOCARD = "ORDER_NOCARD";
	private static final String ORDER_TEMPCARD = "ORDER_TEMPCARD"; // 临时车
	private static final String PAY_PWD = "PAY_PWD";
	private static final String BANK_CARD = "BANK_CARD";

	/**
	 * Removes every key in this file, order list included, so the next order read seeds the
	 * samples again; MockData's switches live in another file and stay.
	 */
	public static void clearTestData(Context activity) {
		SharedPreferences sp = activity.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	public static void saveRealName(Context activity, TestRealName realName) {
		saveString(activity, REAL_NAME, new Gson().toJson(realName));
	}

	public static void savePayPwd(Context activity, String pwd) {
		saveString(activity, PAY_PWD, pwd);
	}

	/**
	 * 获取所有订单信息
	 *
	 * @return
	 */
	private static List<OrderInfo> getAllOrders() {
		// Trade numbers carry the current time in milliseconds after a "3_" or "5_" prefix, so
		// each seeding produces new ones; states "1" and "0" are the pending and finished values
		// the filters below use.
		List<OrderInfo> list = new ArrayList<>();
		OrderInfo orderInfo = new OrderInfo();

		orderInfo.setBusiness_code("2");
		orderInfo.setSubject("清华信息港");
		orderInfo.setTrade_state("1"); // 待支付
		orderInfo.setTotal_fee("300");
		orderInfo.setOut_trade_no("3_" + System.currentTimeMillis());
		orderInfo.setTime_create("2016-04-10 12:20");
		list.add(orderInfo);

		orderInfo = new OrderInfo();
		orderInfo.setBusiness_code("2");
		orderInfo.setSubject("紫光信息港");
		orderInfo.setTrade_state("0"); // 已完成
		orderInfo.setTotal_fee("500");
		orderInfo.setOut_trade_no("5_" + System.currentTimeMillis());
		orderInfo.setTime_create("2016-04-13 15:00");
		list.add(orderInfo);

		return list;
	}

	private static OrderInfo[] getOrderList(Context activity) {
		OrderInfo[] result;
		String list = getString(activity, ORDER_LIST);
		// A list emptied by deleting every order is stored as "[]", which is not empty text, so
		// seeding happens only when nothing is stored at all.
		if (!TextUtils.isEmpty(list)) {
			result = new Gson().fromJson(list, OrderInfo[].class);
		} else {
			// 获取所有的订单
			List<OrderInfo> orders = getAllOrders();
			// 将所有的订单保存
			saveOrderList(activity, orders);

			result = new OrderInfo[orders.size()];
			for (int i = 0; i < orders.size(); i++) {
				result[i] = orders.get(i);
			}
		}
		return result;
	}

	public static void saveOrderList(Context activity, List<OrderInfo> infos) {
		saveString(activity, ORDER_LIST, new Gson().toJson(infos));
	}

	public static void saveOrder(Context activity, OrderInfo info) {
		// getAllOrder returns null when no orders remain, so a fresh list is started; the new
		// order is appended at the end.
		List<OrderInfo> list = getAllOrder(activity);
		if (null == list) {
			list = new ArrayList<>();
		}
		list.add(info);
		saveOrderList(activity, list);
	}

	public static void deleteOrder(Context activity, String orderNo) {
		List<OrderInfo> list = getAllOrder(activity);
		if (null == list || list.size() <= 0) {
			return;
		}
		// Orders with a null trade number are skipped; only the first match is removed and the
		// loop stops right after, and with no match nothing is written.
		for (int i = 0; i < list.size(); i++) {
			if (null == list.get(i).getOut_trade_no()) {
				continue;
			}
			if (list.get(i).getOut_trade_no().equals(orderNo)) {
				list.remove(i);
				saveOrderList(activity, list);
				break;
			}
		}
	}

	public static void updateOrder(Context activity, String out_trade_no, String newValue) {
		List<OrderInfo> list = getAllOrder(activity);
		if (null == list || list.size() <= 0) {
			return;
		}
		// Same search as deleteOrder; the first match gets newValue as its trade state and the
		// whole list is saved.
		for (int i = 0; i < list.size(); i++) {
			if (null == list.get(i).getOut_trade_no()) {
				continue;
			}
			if (list.get(i).getOut_trade_no().equals(out_trade_no)) {
				list.get(i).setTrade_state(newValue);
				saveOrderList(activity, list);
				break;
			}
		}
	}

	public static List<OrderInfo> getAllOrder(Context activity) {
		List<OrderInfo> result = null;
		OrderInfo[] array = getOrderList(activity);
		// An empty stored array gives null rather than an empty list.
		if (null != array && array.length > 0) {
			result = new ArrayList<>();
			for (OrderInfo info : array) {
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * 获得交易完成的订单
	 *
	 * @param activity
	 * @return
	 */
	public static List<OrderInfo> getFinishOrder(Context activity) {
		// Keeps state "0" orders; null comes back when no orders are stored, while stored orders
		// with none finished give an empty list.
		List<OrderInfo> result = null;
		OrderInfo[] array = getOrderList(activity);
		if (null != array && array.length > 0) {
			result = new ArrayList<>();
			for (OrderInfo info : array) {
				if (info.getTrade_state().equals("0")) {
					result.add(info);
				}
			}
		}
		return result;
	}

	/**
	 * 获得交易未完成的订单
	 *
	 * @param activity
	 * @return
	 */
	public static List<OrderInfo> getUnFinishOrder(Context activity) {
		List<OrderInfo> result = null;
		OrderInfo[] array = getOrderList(activity);
		if (null != array && array.length > 0) {
			result = new ArrayList<>();
			for (OrderInfo info : array) {
				if (info.getTrade_state().equals("1")) {
					result.add(info);
				}
			}
		}
		return result;
	}

	public static OrderInfo getOrderByTrade(Context activity, String tradeNo) {
		OrderInfo result = null;
		OrderInfo[] orders = getOrderList(activity);
		if (orders != null && orders.length > 0) {
			for (OrderInfo info : orders) {
				// Returns the first order with an equal trade number, or null when none matches or
				// tradeNo is null.
				if (info.getOut_trade_no() != null && info.getOut_trade_no().equals(tradeNo)) {
					result = info;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 获取未支付订单数
	 *
	 * @param activity
	 * @return
	 */
	public static int getUnPayOrderCount(Context activity) {
		int result = 0;
		OrderInfo[] list = getOrderList(activity);
		if (null != list && list.length > 0) {
			for (OrderInfo orderInfo : list) {
				// Counts state "1" orders, skipping null states; freshly seeded data gives 1.
				if (orderInfo.getTrade_state() != null && orderInfo.getTrade_state().equals("1")) {
					result++;
				}
			}
		}
		return result;
	}

	public static OrderInfo getNoCardOrderInfo(Context activity) {
		OrderInfo info = null;
		String str = getString(activity, ORDER_NOCARD);
		// Null when nothing is stored; only one no-card order is kept, so saving replaces the
		// previous one.
		if (!TextUtils.isEmpty(str)) {
			info = new Gson().fromJson(str, OrderInfo.class);
		}
		return info;
	}

	public static void saveNoCardOrderInfo(Context activity, OrderInfo info) {
		saveString(activity, ORDER_NOCARD, new Gson().toJson(info));
	}

	public static void deleteNoCardOrderInfo(Context activity) {
		deleteString(activity, ORDER_NOCARD);
	}

	public static OrderInfo getTempCardOrderInfo(Context activity) {
		OrderInfo info = null;
		String str = getString(activity, ORDER_TEMPCARD);
		if (!TextUtils.isEmpty(str)) {
			info = new Gson().fromJson(str, OrderInfo.class);
		}
		return info;
	}

	public static void saveTempCardOrderInfo(Context activity, OrderInfo info) {
		saveString(activity, ORDER_TEMPCARD, new Gson().toJson(info));
	}

	public static void deleteTempCardOrderInfo(Context activity) {
		deleteString(activity, ORDER_TEMPCARD);
	}

	/**
	 * 保存零钱
	 * @param activity
	 * @param pocket
	 */
	public static void savePocketMoney(Context activity, long pocket) {
		saveLong(activity, POCKET_MONEY, pocket);
	}

	public static long getPocketMoney(Context activity) {
		return getLong(activity, POCKET_MONEY);
	}

	/**
	 * 充值零钱
	 *
	 * @param activity
	 * @param money
	 * @return
	 */
	public static long chargePocketMoney(Context activity, float money) {
		long pocketMoney = getPocketMoney(activity);
		// The compound assignment narrows the float sum back to long, dropping any fraction: 100
		// charged 2.5 becomes 102.
		pocketMoney += money;
		savePocketMoney(activity, pocketMoney);
		return pocketMoney;
	}

	/**
	 * 提现
	 *
	 * @param activity
	 * @param money
	 * @return
	 */
	public static boolean withdrawPocketMoney(Context activity, float money) {
		boolean result = false;
		long pocketMoney = getPocketMoney(activity);
		// When the balance is too small nothing changes and false is returned, e.g. 100 against
		// 150; otherwise the fraction is dropped, so 100 minus 30.5 leaves 69.
		if (pocketMoney >= money) {
			pocketMoney -= money;
			savePocketMoney(activity, pocketMoney);
			result = true;
		}
		return result;
	}

	private static void saveString(Context activity, String key, String value) {
		if (activity != null && !TextUtils.isEmpty(key)) {
			SharedPreferences sp = activity.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
			sp.edit().putString(key, value).commit();
		}
	}

	private static String getString(Context activity, String key) {
		String result = null;
		if (activity != null && !TextUtils.isEmpty(key)) {
			SharedPreferences sp = activity.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
			// Null when the key was never stored or the context or key is missing.
			result = sp.getString(key, null);
		}
		return result;
	}

	public static void deleteString(Context activity, String key) {
		SharedPreferences sp = activity.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		sp.edit().clear();
		// Removes only the given key and commits, so the matching get method then returns null.
		sp.edit().remove(key).commit();
	}

	private static void saveLong(Context activity, String key, long value) {
		if (activity != null && !TextUtils.isEmpty(key)) {
			SharedPreferences sp = activity.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
			sp.edit().putLong(key, value).commit();
		}
	}

	private static long getLong(Context activity, String key) {
		long result = 0;
		if (activity != null && !TextUtils.isEmpty(key)) {
			SharedPreferences sp = activity.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
			// An unset balance reads as 0.
			result = sp.getLong(key, 0);
		}
		return result;
	}
}
