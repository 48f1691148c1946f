/*
 * Read-only holder for one order's detail: where and which car parked, the payment period and
 * entry time, the amounts, and the sequence and merchant ids. Every field is a String with a
 * getter only, so amounts and times reach callers as text.
 */
package com.lannovio.parkplus.beans;

/**
 * Order detail (parkplus.order.detail).
 */
public class OrderDetailInfo {

    private String park_id;
    private String park_name;
    private String card_no;
    private String plate_no;
    private String payment_start_date;
    private String payment_end_date;
    /** minutes */
    private String parking_duration;
    private String entry_time;
    private String discount;
    /**
     * Amounts are Strings, so parse them before any arithmetic or ordering; compared as text, "10"
     * sorts before "9".
     */
    private String paid_receivable;
    private String paid_amount;
    private String calc_sequence_no;
    private String mch_id;

    public String getPark_id() {
        return park_id;
    }

    public String getPark_name() {
        return park_name;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getPlate_no() {
        return plate_no;
    }

    public String getPayment_start_date() {
        return payment_start_date;
    }

    public String getPayment_end_date() {
        return payment_end_date;
    }

    public String getParking_duration() {
        return parking_duration;
    }

    public String getEntry_time() {
        return entry_time;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPaid_receivable() {
        return paid_receivable;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public String getCalc_sequence_no() {
        return calc_sequence_no;
    }

    public String getMch_id() {
        return mch_id;
    }
}
