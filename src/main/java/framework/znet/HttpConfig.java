/*
 * Holds static network settings for the payment client: the server entry address, the merchant id,
 * the bind-card agreement page, the timeouts in milliseconds and the error texts shown to the
 * user. ROOTURL is copied from SERVERANDPORT inside static blocks, so the order of the static
 * initializers decides its value.
 */
package framework.znet;

public class HttpConfig {
	public static final boolean isDebugUrl = false;
	
	// 此时 SERVERANDPORT 尚未赋值，下方会重新赋值
	static {
		ROOTURL = HttpConfig.SERVERANDPORT;
	}

	/**
	 * 根地址
	 */
	public static String ROOTURL;
	/** 请求超时 */
	public static String TIME_OUT = "连接超时";
	/** 网络异常 */
	public static String NETWORKEXCEPTION = "网络异常，请重试";
	/** 不稳定网络情况下HttpPost连接或读取socket超时时间 */
	public static int CONNECTION_TIMEOUT = 60 * 1000;
	public static int SO_TIMEOUT = 60 * 1000;

	/**
	 * 刷新错误时候的返回
	 */
	public static String REFLUSHERROR = "{\"transStat\":\"E\",\"respMsg\":\"网络或系统异常\"}";
	public static String SERVERANDPORT = "https://www.payservice.example/ass/TransEntry2";

	public static String UsrMp;
	public static String RECHARGEMERRETURL;
	public static String DRAWCASHMERRETURL;
	public static String ADDCARDMERRETURL;
	public static String RELEASECARDMERRETURL;
	public static String PAYMERRETURL;
	/** 绑卡协议 */
	public static String CARDADDAGREEMENTURL;
	/** 商户编号 */
	public static String MERID;

	static {
		// This block runs after SERVERANDPORT's initializer, so this assignment replaces the null
		// copied by the first block and gives ROOTURL the real address.
		ROOTURL = SERVERANDPORT;
		MERID = "870021";
		CARDADDAGREEMENTURL = "https://www.payservice.example/static/merchant/real/bindCard.html";
	}

}
