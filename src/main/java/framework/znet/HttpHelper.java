/*
 * Runs one network request per call on the shared thread pool and reports its progress through
 * HTTPHelperDelegate. The URL and the method are looked up by tag from InterfaceConfig on the
 * calling thread, where requestStart also fires. A worker thread then calls Net.doPost or
 * Net.doGet and reports either requestSuccess or requestFailed.
 */
package framework.znet;

import com.brasadex.util.LogUtil;

import framework.thread.ZZSafeThread;
import framework.thread.ZZThreadPool;
import framework.znet.InterfaceConfig.HttpHelperTag;

import java.util.Map;

public class HttpHelper {
	private static volatile HttpHelper sharedInstance = null;

	private HttpHelper() {

	}

	public static HTTPHelperDelegate reqDelegate = null;

	/**
	 * java 单例模式
	 */
	public static HttpHelper sharedInstance() {
		// Double-checked locking: the volatile field makes the instance built inside the lock
		// visible to threads that skip the lock.
		if (sharedInstance == null) {
			synchronized (HttpHelper.class) {
				if (sharedInstance == null) {
					sharedInstance = new HttpHelper();
				}
			}
		}
		return sharedInstance;
	}

	/**
	 * 网络请求
	 * 
	 * @param obj
	 *            请求参数
	 * @param reqDelegate
	 *            请求状态回调
	 * @param tag
	 *            请求唯一标记
	 */
	public void requestWithObj(final Object obj,
			final HTTPHelperDelegate reqDelegate,
			final HttpHelperTag tag) throws Exception {
		final String url = getUrl(tag);
		final String queryTypeStr = getQueryType(tag);
		// This fires on the caller's thread before the task is queued, so requestStart comes
		// before the success or failure callback.
		reqDelegate.requestStart(tag);
		ZZThreadPool.execute(new ZZSafeThread() {
			@Override
			public void deal() {
				try {
					if (queryTypeStr.equals(InterfaceConfig.InterfaceQueryType_POST)) {
						String responseObj = Net.doPost(url,
								(Map<String, Object>) obj);
						// A response whose text equals this read-timeout message is reported as
						// HttpConfig.TIME_OUT and is not passed on as data.
						if (!responseObj.equals("java.net.SocketTimeoutException: Read timed out")) {
							reqDelegate.requestSuccess(tag, responseObj);
						} else {
							reqDelegate.requestFailed(tag, HttpConfig.TIME_OUT);
						}
					} else if (queryTypeStr.equals(InterfaceConfig.InterfaceQueryType_GET)) {
						String responseObj = Net.doGet(url,
								(Map<String, Object>) obj);
						if (!responseObj.equals("java.net.SocketTimeoutException: Read timed out")) {
							reqDelegate.requestSuccess(tag, responseObj);
						} else {
							reqDelegate.requestFailed(tag, HttpConfig.TIME_OUT);
						}
					}

				} catch (Exception e) {
					LogUtil.w(e);
					reqDelegate
							.requestFailed(tag, HttpConfig.NETWORKEXCEPTION);
				}
			}
		});
	}

	/**
	 * 根据请求类型查询Url
	 */
	public static String getUrl(HttpHelperTag tag) {
		Map<String, Object> dic = InterfaceConfig
				.interfaceConfigByHttpTag(tag);
		Object url = dic.get(InterfaceConfig.InterfaceUrlStr);
		return (String) url;
	}

	public static String getQueryType(HttpHelperTag tag) {
		Map<String, Object> dic = InterfaceConfig
				.interfaceConfigByHttpTag(tag);
		Object queryType = dic.get(InterfaceConfig.InterfaceQueryType);
		// InterfaceConfig never puts a query type in its map, so this default makes every tag use
		// POST.
		if (queryType == null || queryType.equals("")) {
			queryType = InterfaceConfig.InterfaceQueryType_POST;
		}
		return (String) queryType;
	}

	/**
	 * 网络请求代理类
	 * 
	 */
	public static interface HTTPHelperDelegate {
		public void requestStart(HttpHelperTag tag);

		public void requestSuccess(HttpHelperTag tag, Object responseObj);

		public void requestFailed(HttpHelperTag tag, String errorInfo);
	}

}
