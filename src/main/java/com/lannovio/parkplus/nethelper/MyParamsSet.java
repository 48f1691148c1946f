/*
 * Builds the parameter map sent with each parkplus service request, one static method per
 * operation. Each builder makes a new MyParams for its service name, which already holds the
 * shared client fields, then adds its own keys and returns that instance's map. Builders that act
 * for the logged-in member read the token from LoginState at call time. Login passwords are hashed
 * with MD5Util and payment passwords are encoded with Des3Utils. Each call that builds a map
 * replaces the static myParams field, so the field refers to the map from the latest call while
 * maps returned earlier stay separate objects.
 */
package com.lannovio.parkplus.nethelper;

import android.content.Context;
import android.util.Log;

import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.utils.Des3Utils;
import com.lannovio.parkplus.utils.MD5Util;

import java.util.Map;

/**
 * 公共参数
 * 
 */
public class MyParamsSet {
	
	/**部分接口，生成map对象时，不包含token参数**/
	
	 public static MyParams myParams;
	 /**注册\登录\验证码登录**/
	 public static Map<String,String> registerLoginParams(String type,String mob_no,String password,String validate,String source_id){
		 // Picks the service name from type; any other type returns null before myParams is
		 // replaced, and a null type throws NullPointerException from equals.
		 if(type.equals("app_login")){
			 myParams = new MyParams("parkplus.applogin");
		 }else if(type.equals("validate_login")){
			 myParams = new MyParams("parkplus.validate.login"); 
		 }else if (type.equals("app_register")) {
			 myParams = new MyParams("parkplus.app.register");
		}else {
			return null;
		}
		 // biz_type repeats the type string itself, e.g. type app_register gives service
		 // parkplus.app.register and biz_type app_register.
		 myParams.put("biz_type", type);
		 myParams.put("mob_no", mob_no);
		 // The plain password is sent only as its MD5Util hash, and source_id is put as an empty
		 // string rather than the argument.
		 myParams.put("password", MD5Util.getMD5String(password));
		 myParams.put("source_id", "");
		 myParams.put("validate", validate);
		 return myParams.getMap();
	 }
	 
	 /** 自动登录接口**/
	 public static Map<String, String> autoLoginParams(Context context) {
//			 token | MD5(token+固定密钥) |自动登录token
		 myParams = new MyParams("parkplus.login.auto");

		 myParams.put("biz_type", "autologin");
		 // member_key is the MD5Util hash of the current token with a fixed suffix appended,
		 // computed fresh on each call so it follows whatever token LoginState holds then.
		 myParams.put("member_key", MD5Util.getMD5String(LoginState.getToken(context)+"YOUR_MEMBER_KEY_SECRET"));
		return myParams.getMap();

	}
	 /**验证码**/
	public static Map<String, String> smsVerifyCode(String mob_no) {
		// Needs no login: the phone number and the message biz_type are the only keys added to the
		// shared fields.
		myParams = new MyParams("parkplus.message.send");
		myParams.put("mob_no", mob_no);
		myParams.put("biz_type", "message");
		return myParams.getMap();
	}
	/** 验证码校验**/
	public static Map<String,String> checkoutVerifyCodeParams(String mob_no, String validate) {
		 myParams = new MyParams("parkplus.message.detect");
		 myParams.put("mob_no", mob_no);
		 // The typed code goes under verify_no here, unlike the validate key used by the login and
		 // forgot-password builders.
		 myParams.put("verify_no", validate);
		 myParams.put("biz_type", "message");
		return myParams.getMap();
	}
	/**忘记密码**/
	public static Map<String,String> forgetPwdParams(String mob_no, String validate) {
	     myParams = new MyParams("parkplus.forget.password");
	     myParams.put("mob_no", mob_no);
	     myParams.put("validate", validate);
	     myParams.put("biz_type", "forgetpwd");
		return myParams.getMap();
	}
	/**重置密码**/
	public static Map<String,String> resetPwdParams(String password, String token) {
		 // Unlike the logged-in builders, member_token comes from the caller rather than
		 // LoginState, and the new password is sent as its MD5Util hash, the same way as at login.
		 myParams = new MyParams("parkplus.forget.resetpwd");
		 myParams.put("password", MD5Util.getMD5String(password));
		 myParams.put("member_token", token);
		 myParams.put("biz_type", "forgetresetpwd");
		 return myParams.getMap();
	}
	
	/**登录后修改个人中心信息**/
	 public static Map<String,String> updateParams(String field, Context context) {
	     myParams = new MyParams("parkplus.reset.update");
	     myParams.put("field", field);
	     // The token is read from LoginState on each call, so a changed login is picked up, and
	     // field is passed through as given.
	     myParams.put("member_token", LoginState.getToken(context));
		return myParams.getMap();
	}
	/**临停卡支付**/
	public static Map<String,String> tempCardPayParams(Context ctx,String p,String v,String k){
		myParams = new MyParams("parkplus.tempcard.order");
		myParams.put("member_token", LoginState.getToken(ctx));
		 // p, v and k are copied unchanged under keys of the same names.
		 myParams.put("p", p);
		 myParams.put("v", v);
		 myParams.put("k", k);
		 return myParams.getMap();
	}
	
	/**临停卡支付结果提交**/
	public static Map<String, String> payParams(Context context,String appid,String associate,String calc_sequence_no,
			String gv_trade_no,String park_id,String parking_paid_amount,String plate_no) {
		myParams = new MyParams("parkplus.tempcard.payment");
		myParams.put("appid", appid);
		// The associate argument goes under the key associat and parking_paid_amount under
		// migbusiness_paid_amount, the same keys the month-card and no-plate payment builders use.
		myParams.put("associat", associate);
		myParams.put("calc_sequence_no", calc_sequence_no);
		myParams.put("biz_type", "tempcard");
		myParams.put("gv_trade_no", gv_trade_no);
		myParams.put("member_token", LoginState.getToken(context));
		myParams.put("migbusiness_paid_amount", parking_paid_amount);
		myParams.put("park_id", park_id);
		myParams.put("plate_no", plate_no);
		return myParams.getMap();
	}
	/**查询月卡信息**/
	public static Map<String,String> monthCard(Context context) {
		myParams = new MyParams("parkplus.monthcard.query");
		Log.i("MONTHCARD_QUERY_SERVER", "parkplus.monthcard.query");
		myParams.put("member_token", LoginState.getToken(context));
		myParams.put("biz_type", "monthcard");
		return myParams.getMap();
	}
	/**月卡详情**/
	public static Map<String, String> monthValidityPeriod(String park_id, String plate_no, String plate_color) {
		// Takes no context and sends no member token; the detail is asked for by park, plate and
		// plate colour alone.
		myParams = new MyParams("parkplus.monthcard.detail");
		myParams.put("park_id", park_id);
		myParams.put("plate_color",plate_color);
		myParams.put("plate_no", plate_no);
		 return myParams.getMap();
	}
	

	/**月卡订单**/
	public static Map<String,String> monthOrder(Context context,String park_id, String park_name,String plate_no, String plate_color,
				String valid_date,String paid_quantity, String paid_unit){
		myParams = new MyParams("parkplus.monthcard.order");
		// Unlike the other builders this reads the token through the logged-in user object, so a
		// null user from LoginState.getLoginUser would throw NullPointerException here.
		myParams.put("member_token", LoginState.getLoginUser(context).getMember_token());
		myParams.put("paid_quantity", paid_quantity);
		myParams.put("paid_unit", paid_unit);
		myParams.put("park_id", park_id);
		myParams.put("park_name", park_name);
		myParams.put("plate_color", plate_color);
		myParams.put("plate_no", plate_no);
		myParams.put("valid_date", valid_date);
		return myParams.getMap();
	}
	/**月卡支付**/
	public static Map<String,String> createMonthOrder(Context context,String appid,String associat,String calc_sequence_no,
			String plate_no,String gv_trade_no,String park_id,String parking_paid_amount){
		// Uses the same keys as payParams but without biz_type, and plate_no is the fourth
		// argument here rather than the last.
		myParams = new MyParams("parkplus.monthcard.payment");
		myParams.put("appid", appid);
		myParams.put("associat", associat);
		myParams.put("calc_sequence_no", calc_sequence_no);
		myParams.put("gv_trade_no", gv_trade_no);
		myParams.put("member_token", LoginState.getToken(context));
		myParams.put("migbusiness_paid_amount", parking_paid_amount);
		myParams.put("park_id", park_id);
		myParams.put("plate_no", plate_no);
		return myParams.getMap();
	}
	/**无牌车查车 **/
	public static Map<String,String> nocardParkingInfo(Context context){
		// Only the member token is added, so the query is keyed by the logged-in member alone.
		myParams = new MyParams("parkplus.nocard.query");
		myParams.put("member_token", LoginState.getToken(context));
		return myParams.getMap();
	}
	/** 无牌车生成订单**/
	public static Map<String,String> nocardPay(Context context,String park_id,String plate_no,String plate_color){
		myParams = new MyParams("parkplus.nocard.pay");
		myParams.put("member_token", LoginState.getToken(context));
		myParams.put("park_id", park_id);
		myParams.put("plate_no", plate_no);
		myParams.put("plate_color", plate_color);
		return myParams.getMap();
	}
	/**无牌车支付**/
	public static Map<String,String> nocardPayment(Context context,String appid,String associat,String calc_sequence_no,
			String plate_no,String gv_trade_no,String park_id,String parking_paid_amount){
		// Puts the same keys as createMonthOrder, in the same argument order; only the service
		// name differs.
		myParams = new MyParams("parkplus.nocard.payment");
		myParams.put("appid", appid);
		myParams.put("associat", associat);
		myParams.put("calc_sequence_no", calc_sequence_no);
		myParams.put("gv_trade_no", gv_trade_no);
		myParams.put("member_token", LoginState.getToken(context));
		myParams.put("migbusiness_paid_amount", parking_paid_amount);
		myParams.put("park_id", park_id);
		myParams.put("plate_no", plate_no);
		return myParams.getMap();
	}
	/**查询个人车辆信息 **/
	public static Map<String,String> mycarList(Context ctx){
		Log.d("MyParamsSet", "mycarList");
		myParams = new MyParams("parkplus.select.carinfo");
		// field is always the text [] here, whereas updateCar puts caller-supplied JSON under the
		// same key.
		myParams.put("field", "[]");
		myParams.put("member_token",LoginState.getToken(ctx));
		myParams.put("biz_type", "select");
		return myParams.getMap();
	}
	/**删除车辆信息**/
	public static Map<String, String> deleteCar(Context ctx,String id){
		myParams = new MyParams("parkplus.delete.plateinfo");
		// Only the record id and the token identify the car to delete.
		myParams.put("id", id);
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "delete");
		return myParams.getMap();
	}
	
	/**保存/修改车辆信息**/
	public static Map<String, String> updateCar(Context ctx,String json){
		Log.d("MyParamsSet", "updateCar");
		myParams = new MyParams("parkplus.update.plateinfo");
		// The caller's JSON string is sent unchanged under field; this builder serialises nothing
		// itself.
		myParams.put("field", json);
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "update");
		return myParams.getMap();
	}
	/**查询汽车品牌**/
	public static Map<String,String> carBrandParams(Context ctx){
		Log.d("MyParamsSet", "carBrandParams");	
		// The brand, series and model builders share the select biz_type; carSeriesParams adds
		// brand_id and carModelParams adds series_id on top of the token.
		myParams = new MyParams("parkplus.select.carbrand");
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "select");
		return myParams.getMap();
	}
	/**查询汽车系列**/
	public static Map<String,String> carSeriesParams(Context ctx,String brand_id){
		Log.d("MyParamsSet", "carSeriesParams");
		myParams = new MyParams("parkplus.select.carseries");
		myParams.put("brand_id", brand_id);
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "select");
		return myParams.getMap();
	}
	/**查询汽车型号**/
	public static Map<String,String> carModelParams(Context ctx,String series_id){
		Log.d("MyParamsSet", "carModelParams");
		myParams = new MyParams("parkplus.select.carmodel");
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("series_id", series_id);
		myParams.put("biz_type", "select");
		return myParams.getMap();
	}
	/**订单列表**/
	public static Map<String,String> orderList(Context ctx,String trade_state,String field){
		Log.d("MyParamsSet", "orderList");
		 // Prefixing with an empty string lets a null argument be logged as the text null, while
		 // the map below still receives the null value itself.
		 Log.i("field", "" + field);
		 Log.i("trade_state", "" +trade_state);
		 myParams = new MyParams("parkplus.order.query");
		 myParams.put("field",field);
		 myParams.put("biz_type", "order");
		 myParams.put("member_token", LoginState.getToken(ctx));
		 myParams.put("trade_state", trade_state);
		 return myParams.getMap();
	}
	/**删除订单**/
	public static Map<String,String> deleteOrder(Context ctx,String out_trade_no){
		// Only out_trade_no is added to the shared fields; no member token is put.
		myParams = new MyParams("parkplus.order.delete");
		myParams.put("out_trade_no", out_trade_no);
		return myParams.getMap();							
	}

	
	/**订单/账单查询**/
	public static Map<String,String> orderDetails(Context ctx,String out_trade_no,String detail){
		Log.d("MyParamsSet", "orderDetails ");
		myParams = new MyParams("parkplus.order.detail");
		// detail is passed through unchanged next to the order number and the token.
		myParams.put("detail", detail);
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("out_trade_no", out_trade_no);
		return myParams.getMap();
	}
	/**省份**/
	public static Map<String,String> provinceList(Context ctx){
		Log.d("MyParamsSet", "provinceList ");
		myParams = new MyParams("");
		myParams.put("member_token", LoginState.getToken(ctx));
		return myParams.getMap();
	}
	/**城市接口**/
	public static Map<String, String> cityList(Context ctx, String province_id) {
		Log.d("MyParamsSet", "cityList");
		myParams = new MyParams("");
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("province_id", province_id);
		return myParams.getMap();
	}
	
	
	/**获取上传policy**/
	public static Map<String, String> uploadPolicy(Context ctx) {
		Log.d("MyParamsSet", "uploadPolicy ");
		// Only the token and the upload biz_type are added to the shared fields.
		myParams = new MyParams("parkplus.upload.policy");
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "upload");
		return myParams.getMap();
	}
	/**获取缴费金额**/
	public static Map<String, String> paidAmount(String park_name, String plate_no, String park_id, String plate_color,
			String paid_quantity, String paid_unit) {	
		 // Needs no login: the fee is requested from park, plate, colour and the paid quantity
		 // with its unit, with no member token.
		 myParams = new MyParams("parkplus.monthcard.queryfee");
		 myParams.put("park_name", park_name);
		 myParams.put("plate_no", plate_no);
		 myParams.put("park_id", park_id);
		 myParams.put("plate_color", plate_color);
		 myParams.put("paid_quantity", paid_quantity);
		 myParams.put("paid_unit", paid_unit);
		 return myParams.getMap();
	}
	
	
	/**附近停车场**/
	public static Map<String,String> parkNearby(double latitude, double longitude, float radius){
		Log.d("MyParamsSet", "parkNearby latitude:"+latitude);
		myParams = new MyParams("parkplus.park.nearby");
		myParams.put("biz_type", "nearby");
		// Coordinates and radius are sent as String.valueOf text, e.g. latitude 31.2 becomes 31.2
		// and a float radius of 500 becomes 500.0.
		myParams.put("park_lat", String.valueOf(latitude));
		myParams.put("park_lng", String.valueOf(longitude));
		myParams.put("park_radius", String.valueOf(radius));
		return myParams.getMap();
	}
	/**停车场信息**/
	public static Map<String,String> parkInfo(String id){
		Log.d("MyParamsSet", "parkInfo id:"+id);
		// Park info is fetched by id alone, with the info biz_type and no member token.
		myParams = new MyParams("parkplus.park.info");
		myParams.put("biz_type", "info");
		myParams.put("id", id);
		return myParams.getMap();
	}
	/*--------------------------------------------钱包--------------------------------------------*/
	/**钱包账户查询**/
	public static Map<String,String> pocketAccount(Context ctx, String usrName, String certId){
		Log.d("MyParamsSet", "pocketAccount ");
		myParams = new MyParams("parkplus.payment.account");
		myParams.put("member_token", LoginState.getToken(ctx));
		// usrName and certId are sent as given, with the validMobile biz_type that pocketMoney
		// also uses.
		myParams.put("biz_type", "validMobile");
		myParams.put("usrName", usrName);
		myParams.put("certId", certId);
		return myParams.getMap();
	}
	/**查询钱包余额**/
	public static Map<String,String> pocketMoney(Context ctx){
		Log.d("MyParamsSet", "pocketMoney ");
		myParams = new MyParams("parkplus.payment.accbal");
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "validMobile");
		
		return myParams.getMap();
	}
	/**充值订单**/
	public static Map<String,String> rechargeOrder(Context ctx){
		Log.d("MyParamsSet", "rechargeOrder ");
		// The recharge and withdraw builders each send only the token and a biz_type; no amount is
		// part of either map.
		myParams = new MyParams("parkplus.recharge.createorder");
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "recharge");
		return myParams.getMap();
	}
	/**提现**/
	public static Map<String,String> withdrawOrder(Context ctx){
		Log.d("MyParamsSet", "withdrawOrder ");
		myParams = new MyParams("parkplus.withdraw.createorder");
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "withdraw");
		return myParams.getMap();
	}
	/**实名认证查询**/
	public static Map<String,String> pocketInfo(Context ctx){
		Log.d("MyParamsSet", "pocketInfo");
		// The real-name lookup sends only the token, under the payment biz_type also used by the
		// pay-password builders.
		myParams = new MyParams("parkplus.payment.authenty");
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "payment");
		return myParams.getMap();
	}
	/** 查询银行卡**/
	public static Map<String, String> bankCount(Context ctx){
		Log.d("MyParamsSet", "bankCount");
		// The bank card query uses querypaykeecard both as the service suffix and as biz_type.
		myParams = new MyParams("parkplus.payment.querypaykeecard");
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "querypaykeecard");
		return myParams.getMap();
	}

	/**设置支付密码**/
	public static Map<String, String> setPayPwd(Context ctx, String transPwd){
		Log.d("MyParamsSet", "pocketSetPwd ");
		myParams = new MyParams("parkplus.payment.setpwd");
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "payment");
		try {
			// If Des3Utils.encode throws, the stack trace is printed and the map is still returned
			// with the token and biz_type but no transPwd key.
			myParams.put("transPwd", Des3Utils.encode(ctx, transPwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myParams.getMap();
	}
	/** 交易记录 **/
	public static Map<String, String> tradeRecords(Context ctx, String trade_state, String field){
		Log.d("MyParamsSet", "tradeRecords ");
		// Takes the same trade_state and field pair as orderList, but on the beckquery service and
		// without logging the values.
		myParams = new MyParams("parkplus.order.beckquery");
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "beckquery");
		myParams.put("trade_state", trade_state);
		myParams.put("field", field);
		return myParams.getMap();
	}
	/**一天保险的url**/
	public static Map<String, String> insuranceUrl(Context ctx){
		Log.d("MyParamsSet", "insuranceUrl ");
		myParams = new MyParams("parkplus.insurance.oneday");
		myParams.put("member_token", LoginState.getToken(ctx));
		myParams.put("biz_type", "oneday");
		return myParams.getMap();
	}
	/**修改支付密码**/
	public static Map<String, String> changePayPwd(Context ctx, String oldTransPwd, String newTransPwd){
		Log.d("MyParamsSet", "pocketSetPwd ");
		myParams = new MyParams("parkplus.payment.changepwd");
		try {
			myParams.put("member_token", LoginState.getToken(ctx));
			myParams.put("biz_type", "payment");
			// Passwords are encoded in order: if the first encode throws, neither password key is
			// set, and if only the second throws, oldTransPwd is sent alone.
			myParams.put("oldTransPwd", Des3Utils.encode(ctx, oldTransPwd));
			myParams.put("newTransPwd", Des3Utils.encode(ctx, newTransPwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myParams.getMap();
	}
	public static Map<String, String> recommendInfo(Context context,String ishow) {
		myParams = new MyParams("parkplus.recommend");
		// member_token is put as an empty string instead of being read from LoginState, so the map
		// is the same whether or not a member is logged in.
		myParams.put("member_token", "");
		myParams.put("biz_type", "recommend");
		myParams.put("ishow", ishow);
		return myParams.getMap();
	}
	public static Map<String, String> recommendList(Context context) {
		// Sends the same empty token and recommend biz_type as recommendInfo, without the ishow
		// flag.
		myParams = new MyParams("parkplus.todayrecommend");
		myParams.put("member_token", "");
		myParams.put("biz_type", "recommend");
		return myParams.getMap();
	}
}
