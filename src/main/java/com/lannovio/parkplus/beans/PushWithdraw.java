/*
 * Read-only holder for the withdrawal push: a message, the trade number, the end time and the
 * total fee, all kept as text with getters only.
 */
package com.lannovio.parkplus.beans;

/**
 * Push bizCode 5: a withdrawal has arrived.
 */
public class PushWithdraw {

    private String message;
    private String out_trade_no;
    private String time_end;
    private String total_fee;

    public String getMessage() {
        return message;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getTime_end() {
        return time_end;
    }

    public String getTotal_fee() {
        return total_fee;
    }
}
