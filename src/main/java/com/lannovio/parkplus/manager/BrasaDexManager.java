/*
 * Opens the Brasadex payment screens for bank cards, recharge, withdrawal and trade-password
 * recovery. Each method reads the merchant id from Constans and the mobile number from LoginState,
 * then starts the target activity from the given Activity. Return URLs are built by appending
 * fixed paths to Constans.serverUrl, so they follow whatever server that field holds at call time.
 * Three launchers pass their data as Intent extras, while goToForgetPwd writes static HttpConfig
 * fields before starting its screen.
 */
package com.lannovio.parkplus.manager;

import android.app.Activity;
import android.content.Intent;

import com.lannovio.parkplus.utils.Constans;
import com.brasadex.pay.BankCardManagerActivity;
import com.brasadex.pay.DrawCashActivity;
import com.brasadex.pay.ForgetTradePassWordActivity;
import com.brasadex.pay.RechargeActivity;

import framework.znet.HttpConfig;

/**
 * Launches Brasadex SDK screens, passing the merchant id, the logged-in mobile number and return
 * URLs built on Constans.serverUrl.
 */
public class BrasaDexManager {
    public static void goToBankActivity(Activity ctx) {
        String merID = Constans.BRASADEX_MERID;
        String usrMp = LoginState.getMobile(ctx);
        String addCardMerRetUrl = Constans.serverUrl + Constans.BRASADEX_ADDCARD_RETURL;
        String releaseCardMerRetUrl = Constans.serverUrl + Constans.BRASADEX_UNBUND_RETURL;
        // Unlike the recharge and withdraw launchers, this one sets no FLAG_ACTIVITY_CLEAR_TOP and
        // passes no ordId.
        Intent intent = new Intent(ctx, BankCardManagerActivity.class);
        intent.putExtra("usrMp", usrMp);
        intent.putExtra("merID", merID);
        intent.putExtra("addCardMerRetUrl", addCardMerRetUrl);
        intent.putExtra("releaseCardMerRetUrl", releaseCardMerRetUrl);
        ctx.startActivity(intent);
    }

    public static void goToRechargeActivity(Activity ctx, String ordId) {

        String merID = Constans.BRASADEX_MERID;
        String usrMp = LoginState.getMobile(ctx);
        String rechargeMerRetUrl = Constans.serverUrl + Constans.BRASADEX_RECHARGE_RETURL;
        String addCardMerRetUrl = Constans.serverUrl + Constans.BRASADEX_ADDCARD_RETURL;

        Intent intent = new Intent(ctx,
                RechargeActivity.class);
        // With CLEAR_TOP, if a RechargeActivity is already in this task's back stack, the
        // activities above it are closed and that instance comes forward instead of another being
        // stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("usrMp", usrMp);
        intent.putExtra("ordId", ordId);
        intent.putExtra("merID", merID);
        intent.putExtra("rechargeMerRetUrl", rechargeMerRetUrl);
        intent.putExtra("addCardMerRetUrl", addCardMerRetUrl);
        ctx.startActivity(intent);
    }


    /**
     * 提现
     *
     * @param ordId
     */
    public static void goToWithdrawActivity(Activity ctx, String ordId) {
        String merID = Constans.BRASADEX_MERID;
        String usrMp = LoginState.getMobile(ctx);
        String drawCashMerRetUrl = Constans.serverUrl + Constans.BRASADEX_WITHDRAW_RETURL;
        String addCardMerRetUrl = Constans.serverUrl + Constans.BRASADEX_ADDCARD_RETURL;

        Intent intent = new Intent(ctx,
                DrawCashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("usrMp", usrMp);
        intent.putExtra("ordId", ordId);
        intent.putExtra("merID", merID);
        intent.putExtra("drawCashMerRetUrl", drawCashMerRetUrl);
        intent.putExtra("addCardMerRetUrl", addCardMerRetUrl);
        ctx.startActivity(intent);
    }

    /**
     * 找回支付密码
     */
    public static void goToForgetPwd(Activity ctx) {
        String merID = Constans.BRASADEX_MERID;
        String usrMp = LoginState.getMobile(ctx);
        // These are static fields, so the values set here stay in HttpConfig for later readers in
        // the process. The add-card URL here is a fixed literal rather than one built on
        // Constans.serverUrl.
        HttpConfig.ADDCARDMERRETURL = "http://test.brasadex.cn/ass/resvMq4";
        HttpConfig.MERID = merID;
        HttpConfig.UsrMp = usrMp;
        Intent intent = new Intent();
        intent.setClass(ctx, ForgetTradePassWordActivity.class);
        ctx.startActivity(intent);
    }

}
