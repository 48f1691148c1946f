/*
 * Defines the service-level contract: a subclass checks a request object and, if the check passes,
 * starts the request and reports its progress through ServiceHelperDelegate.
 */
package framework.znet;

import framework.znet.InterfaceConfig.HttpHelperTag;

public abstract class ServiceHelper {

	/**
	 * 网络请求代理类
	 * 
	 */
	public static interface ServiceHelperDelegate {
		/**
		 * Called instead of the other callbacks when the request object fails the check, before
		 * any network call starts.
		 */
		public void validateFailed(HttpHelperTag tag, String errorInfo);

		public void gainDataStart(HttpHelperTag tag);

		public void gainDataSuccess(HttpHelperTag tag, Object responseObj);

		public void gainDataFailed(HttpHelperTag tag, String errorInfo);
		
	}

	/**
	 * 校验参数并发起请求
	 * 
	 * 
	 * @param obj
	 *            验证和生成client所需的字段对象
	 * @param serDelegate
	 *            请求代理
	 * @param tag
	 *            请求标识
	 */
	public abstract void serviceQueryByObj(Object obj,
			final ServiceHelperDelegate serDelegate, HttpHelperTag tag);

}
