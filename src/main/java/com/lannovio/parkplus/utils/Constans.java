package com.lannovio.parkplus.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * App settings. serverUrl and temp_card_serverUrl are settings: the start and the tests point them
 * at a server on this machine. serverUrl must end with "/", paths are appended to it.
 */
public class Constans {

    public static final String product_serverUrl = "https://www.parkplus.example/";
    public static final String test_serverUrl = "https://test.parkplus.example/";

    /** 服务器地址 */
    public static String serverUrl = product_serverUrl;

    /** 临停卡扫码下单的完整地址 */
    public static String temp_card_serverUrl = product_serverUrl + "parrot/parkplus/tempcard/order";

    /** 请求签名密钥 */
    public static final String md5Key = "ParkPlusStandInSignKey";

    /** 微信 appid */
    public static final String mWeixinAppid = "YOUR_WEIXIN_APPID";

    /** 钱包商户号，MyApplication 启动时设置 */
    public static String BRASADEX_MERID = "870021";

    /** 钱包回调路径，拼在 serverUrl 之后 */
    public static final String BRASADEX_PAY_RETURL = "parrot/brasadex/notify/pay";
    public static final String BRASADEX_RECHARGE_RETURL = "parrot/brasadex/notify/recharge";
    public static final String BRASADEX_WITHDRAW_RETURL = "parrot/brasadex/notify/withdraw";
    public static final String BRASADEX_ADDCARD_RETURL = "parrot/brasadex/notify/addcard";
    public static final String BRASADEX_UNBUND_RETURL = "parrot/brasadex/notify/unbund";

    /** OSS 上传回调路径，拼在 serverUrl 之后 */
    public static final String OSS_CALLBACK_URL = "parrot/oss/callback";

    /** 默认位置：深圳罗湖 (BD09LL) */
    public static final LatLng LUOHU = new LatLng(22.548454, 114.131611);
}
