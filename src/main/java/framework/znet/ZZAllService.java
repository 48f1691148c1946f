/*
 * Wraps a payment command into the server's request format and sends it through HttpHelper.
 * toService puts the command id and the merchant id in a map, together with the payload, which is
 * converted to JSON, encrypted with 3DES by the native library and encoded as Base64. It then
 * passes the map to serviceQueryByObj, which stores the delegate in a static field and, for
 * non-null input, calls serviceWithReqObj. That method forwards each HTTP callback to the matching
 * service delegate callback.
 */
package framework.znet;

import android.util.Base64;

import com.brasadex.util.LogUtil;

import framework.threeDes.ThreeDesUtil;
import framework.util.JsonUtil;
import framework.znet.HttpHelper.HTTPHelperDelegate;
import framework.znet.InterfaceConfig.HttpHelperTag;

import java.util.HashMap;
import java.util.Map;

public class ZZAllService extends ServiceHelper {

	private ZZAllService() {

	}

	public static ServiceHelperDelegate serviceHelperDelegate;

	private static volatile ZZAllService sharedInstance;

	public static ZZAllService sharedInstance() {
		if (sharedInstance == null) {
			synchronized (ZZAllService.class) {
				if (sharedInstance == null) {
					sharedInstance = new ZZAllService();
				}
			}
		}
		return sharedInstance;
	}

	public void toService(String method, Map<String, Object> obj,
			ServiceHelper.ServiceHelperDelegate serDelegate,
			HttpHelperTag tag) {
		
		Map<String , Object> param = new HashMap<String, Object>();
		param.put("cmdId", method);
		param.put("merId", HttpConfig.MERID);
		// If the JSON conversion or the encryption throws, the error is only logged and the map is
		// still sent, without reqData.
		try {
			param.put("reqData", Base64.encodeToString(ThreeDesUtil.encrypt(JsonUtil
					.objectToJson(obj).getBytes()), Base64.DEFAULT));
		} catch (Exception e) {
			LogUtil.w(e);
		}
		serviceQueryByObj(param, serDelegate, tag);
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
	@Override
	public void serviceQueryByObj(Object obj,
			ServiceHelperDelegate serDelegate, HttpHelperTag tag) {
		// This static field is shared by all callers. serviceWithReqObj reads it at once, so it
		// must be set before that call.
		serviceHelperDelegate = serDelegate;
		if (obj == null) {
			serviceHelperDelegate.validateFailed(tag, "");
		} else {
			serviceWithReqObj(obj, tag);
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param reqObj
	 * @param tag
	 */
	public static void serviceWithReqObj(Object reqObj, HttpHelperTag tag) {
		// The delegate is copied to a final local so that a later call that replaces the static
		// delegate does not redirect this request's callbacks.
		final ServiceHelperDelegate serDelegate = serviceHelperDelegate;
		HTTPHelperDelegate httpDelegate = new HTTPHelperDelegate() {
			@Override
			public void requestSuccess(HttpHelperTag tag, Object responseObj) {
				serDelegate.gainDataSuccess(tag,
						responseObj);
			}

			@Override
			public void requestStart(HttpHelperTag tag) {
				serDelegate.gainDataStart(tag);
			}

			@Override
			public void requestFailed(HttpHelperTag tag, String errorInfo) {
				serDelegate.gainDataFailed(tag, errorInfo);
			}
		};
		// An exception thrown by requestWithObj before the task is queued is only printed, so the
		// service delegate gets no failure callback for it.
		try {
			HttpHelper.sharedInstance().requestWithObj(reqObj, httpDelegate,
					tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
