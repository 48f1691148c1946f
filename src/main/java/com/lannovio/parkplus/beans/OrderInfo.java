/*
 * Serializable record of one payment order: park and plate, card number, amounts, fee and
 * discount, trade state and type, pay type and waiting time, merchant and trade numbers, and fare
 * calculation results. Every value, money included, is a String, so callers must parse before
 * doing arithmetic and compare with equals. The nested Detail adds the park name and, being an
 * inner class, is serialized together with its OrderInfo. The ORDER_ constants list order
 * categories 6 to 10 as strings.
 */
package com.lannovio.parkplus.beans;

import java.io.Serializable;

public class OrderInfo implements Serializable{
	
	/**
	 * Fixed so serialized orders stay readable as long as this value and the field layout stay
	 * compatible.
	 */
	private static final long serialVersionUID = -7776942611954105963L;
	private String park_id;
	private String business_code;
	private String card_no;
	private String trade_state;
	private String total_amount;
	private String plate_no;
	private String dur_print;
	private String trade_type;
	private String total_fee;
	private String subject;
	private String mch_id;
	private String time_create;
	private String pay_type;
	private String discount;
	private String paid_amount;
	private String pay_wait_time;
	private String out_trade_no;
	private String calc_sequence_no;
	private String calc_result_status;
	/**
	 * Null until set, so getDetail().getPark_name() needs a null check first.
	 */
	private Detail detail;

	/**
	 * Category codes are text: compare with ORDER_MONTH_CARD.equals(value), not by sorting, since
	 * as text "10" comes before "6".
	 */
	public static final transient String ORDER_MONTH_CARD    = "6";    //月卡

	public static final transient String ORDER_TEMP_CARD    = "7";    //临停卡

	public static final transient String ORDER_NO_CARD    = "8";    //无卡模式

	public static final transient String ORDER_BECK_RECHARGE    = "9";    //反向充值

	public static final transient String ORDER_BECK_WITHDRAW    = "10";    //反向提现
	
	public String getOut_trade_no() {
		return out_trade_no;
	}
	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
	public String getTrade_type() {
		return trade_type;
	}
	public void setTrade_type(String trade_type) {
		this.trade_type = trade_type;
	}
	public String getTotal_fee() {
		return total_fee;
	}
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
	public String getPay_type() {
		return pay_type;
	}
	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}
	public String getTime_create() {
		return time_create;
	}
	public void setTime_create(String time_create) {
		this.time_create = time_create;
	}
	public String getTrade_state() {
		return trade_state;
	}
	public void setTrade_state(String trade_state) {
		this.trade_state = trade_state;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getBusiness_code() {
		return business_code;
	}
	public void setBusiness_code(String business_code) {
		this.business_code = business_code;
	}
	public String getCalc_sequence_no() {
		return calc_sequence_no;
	}
	public void setCalc_sequence_no(String calc_sequence_no) {
		this.calc_sequence_no = calc_sequence_no;
	}
	public String getPark_id() {
		return park_id;
	}
	public void setPark_id(String park_id) {
		this.park_id = park_id;
	}
	public String getPlate_no() {
		return plate_no;
	}
	public void setPlate_no(String plate_no) {
		this.plate_no = plate_no;
	}
	public String getPaid_amount() {
		return paid_amount;
	}
	public void setPaid_amount(String paid_amount) {
		this.paid_amount = paid_amount;
	}
	public String getCard_no() {
		return card_no;
	}
	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}
	public String getDur_print() {
		return dur_print;
	}
	public void setDur_print(String dur_print) {
		this.dur_print = dur_print;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getTotal_amount() {
		return total_amount;
	}
	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}
	public String getMch_id() {
		return mch_id;
	}
	public void setMch_id(String mch_id) {
		this.mch_id = mch_id;
	}
	public String getPay_wait_time() {
		return pay_wait_time;
	}
	public void setPay_wait_time(String pay_wait_time) {
		this.pay_wait_time = pay_wait_time;
	}
	
	public Detail getDetail() {
		return detail;
	}
	public void setDetail(Detail detail) {
		this.detail = detail;
	}
	
	public String getCalc_result_status() {
		return calc_result_status;
	}
	public void setCalc_result_status(String calc_result_status) {
		this.calc_result_status = calc_result_status;
	}

	/**
	 * Non-static, so each Detail holds a hidden reference to its enclosing OrderInfo; serializing
	 * a Detail also writes that OrderInfo, which works because both are Serializable.
	 */
	public class Detail implements Serializable{
		private static final long serialVersionUID = 4549650742088389598L;
		private String park_name;

		public String getPark_name() {
			return park_name;
		}

		public void setPark_name(String park_name) {
			this.park_name = park_name;
		}
		
	}
	
	
}
