package com.lannovio.parkplus.beans;

/**
 * Order number for a wallet recharge or withdrawal.
 */
public class RechargeWithdrawOrder {

    private String out_trade_no;

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
