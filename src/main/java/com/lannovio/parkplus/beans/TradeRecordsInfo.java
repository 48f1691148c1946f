/*
 * Serializable record of one past transaction: business code, creation and end times, trade
 * number, total fee, and a nested RecordDetails with card, park and plate. All values are Strings,
 * so the fee must be parsed before any arithmetic.
 */
package com.lannovio.parkplus.beans;

import java.io.Serializable;

public class TradeRecordsInfo implements Serializable{

	private static final long serialVersionUID = 4257141542834166620L;
	
	private String business_code;
	private String time_create;
	private String out_trade_no;
	/**
	 * Null until set, so callers reading park or plate need a null check first.
	 */
	private RecordDetails detail;
	private String total_fee;
	private String time_end;
	
	
	public String getBusiness_code() {
		return business_code;
	}
	public void setBusiness_code(String business_code) {
		this.business_code = business_code;
	}
	public String getTime_create() {
		return time_create;
	}
	public void setTime_create(String time_create) {
		this.time_create = time_create;
	}
	public String getOut_trade_no() {
		return out_trade_no;
	}
	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
	public RecordDetails getDetail() {
		return detail;
	}
	public void setDetail(RecordDetails detail) {
		this.detail = detail;
	}
	public String getTotal_fee() {
		return total_fee;
	}
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
	public String getTime_end() {
		return time_end;
	}
	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}
	
	/**
	 * Inner class, so it keeps a reference to its TradeRecordsInfo and is serialized along with
	 * it; creating one directly needs an enclosing record, as in record.new RecordDetails().
	 */
	public class RecordDetails implements Serializable{
		
		private static final long serialVersionUID = -3347489295159485730L;
		
		private String card_no;
		private String park_name;
		private String plate_no;
		
		public String getPlate_no() {
			return plate_no;
		}
		public void setPlate_no(String plate_no) {
			this.plate_no = plate_no;
		}
		public String getCard_no() {
			return card_no;
		}
		public void setCard_no(String card_no) {
			this.card_no = card_no;
		}
		public String getPark_name() {
			return park_name;
		}
		public void setPark_name(String park_name) {
			this.park_name = park_name;
		}
		
	}
	
	

}
