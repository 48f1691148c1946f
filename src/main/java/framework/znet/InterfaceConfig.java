/*
 * Maps each request tag to a settings map, which HttpHelper reads through the InterfaceUrlStr and
 * InterfaceQueryType keys.
 */
package framework.znet;

import java.util.HashMap;
import java.util.Map;

public class InterfaceConfig {

	/**
	 * 接口类型--钱包
	 * 
	 */
	public enum HttpHelperTag {
		QUERYPAYMETHODSECURITY, // 查询支付方式
			QUERYBINDCARDSECURITY,// 查询交易所需绑定卡（商户转接）
			PAYTRANSSECURITY,// 钱包支付交易接口
			BINDCARDSECURITY, // 绑卡(商户支付)
			CHECKCARDISBINDSECURITY, // 验证银行卡是否已绑定
			CHECKTRANSPWDSECURITY, // 验证交易密码是否正确
			QUERYCARDBINSECURITY, // 查询银行卡绑定
			FORGETTRANSPWDSECURITY, // 提交忘记交易密码信息
			CHECKBINDCARDSECURITY, // 验证绑卡信息（商户支付）
			QUERYFORACCTCASHSECURITY, // 查询可提现金额
			ACCTSAVESECURITY,     // 储值记录
			ACCTCASHSECURITY,     // 提现记录
			DELETECARDBINSECURITY, // 删除银行卡
	}

	public static final String InterfaceUrlStr = "InterfaceUrlStr";
	public static final String InterfaceQueryType = "InterfaceQueryType";
	public static final String InterfaceQueryType_POST = "POST";
	public static final String InterfaceQueryType_GET = "GET";

	/**
	 * Builds a new map on each call and ignores the tag. Every tag resolves to ROOTURL with no
	 * query type, and HttpHelper then defaults the query type to POST.
	 */
	public static Map<String, Object> interfaceConfigByHttpTag(HttpHelperTag httpHelperTag) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String urlStr = HttpConfig.ROOTURL;
		resultMap.put(InterfaceUrlStr, urlStr);
		return resultMap;
	}

}
