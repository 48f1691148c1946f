/*
 * Runs a wallet top-up as a chain of server requests and dialogs on one shared singleton. recharge
 * stores the caller's activity, listener, merchant settings and amount, then asks the server about
 * the account. On status "S" the bound card from that reply goes straight to the password dialog;
 * otherwise the user is prompted to add a card. Typing six characters in the password box sends
 * the payment, and its result reaches the caller through onPayResult. The link in the password
 * dialog instead fetches all bound cards into cardlist, and a pick from that list either reopens
 * the password dialog or starts the add-card screen.
 */
package com.brasadex.service;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.brasadex.pay.AddBankCardActivity;
import com.brasadex.util.DoubleUtil;
import com.brasadex.util.LogUtil;

import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig.HttpHelperTag;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/************************************************
 * <p>类名称：BrasadexRecharge.java</p>
 * <p>类描述：钱包充值功能</p>
 *************************************************/
public class BrasadexRecharge extends BrasadexService implements
        OnItemClickListener, TextWatcher {

    /**
     * payMethod, bankId and payId describe the chosen source of funds. They are set from the first
     * query's bound card or from a list pick, and payId is what the payment request sends.
     */
    private String payMethod;
    private String bankId;
    private String payId; //支付ID
    /**
     * Kept as the string returned by DoubleUtil.format2Double. It is sent in both the card query
     * and the payment, and is parsed with Float.parseFloat for the wallet balance check.
     */
    private String transAmt;//交易金额
    private String ordId; //订单id
    /**
     * Set only in afterTextChanged, just before acctSaveSecurity reads it.
     */
    protected String transPwd;//交易密码

    /**
     * Rows for the payment-method dialog: one per bound card, followed by a final row for adding a
     * new card, which onItemClick recognizes by its position.
     */
    private List<HashMap<String, String>> cardlist = new ArrayList<HashMap<String, String>>();

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile BrasadexRecharge recharger = null;

    /**
     * 钱包充值单例对象
     *
     * @return
     */
    public static BrasadexRecharge getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, keeps two racing threads from each creating one.
        if (recharger == null)
            synchronized (BrasadexRecharge.class) {
                if (recharger == null)
                    recharger = new BrasadexRecharge();
            }
        return recharger;
    }

    /**
     * Private so getInstance is the only way in; fields set by one recharge therefore stay in
     * place for the next.
     */
    private BrasadexRecharge() {

    }

    /**
     * 外部调用的充值方法
     *
     * @param context           可传入this
     * @param merId             商家号
     * @param ordId             商家订单号
     * @param usrMp             用户手机号
     * @param transAmt          用户充值金额示例(10.0)
     * @param merRetUrl         充值商家回调地址
     * @param addCardMerRetUrl  添加银行卡商家回调地址
     * @param listener          充值结果回调(见接口说明)
     */
    public void recharge(final Activity context,
                         String merId, String ordId, String usrMp, String transAmt,
                         String merRetUrl, String addCardMerRetUrl,
                         onPayResultListener listener) {
        // Merchant and phone settings go into static HttpConfig fields, so they are global, and
        // each request below reads usrMp from there rather than from this object.
        this.context = context;
        this.listener = listener;
        HttpConfig.MERID = merId;
        HttpConfig.UsrMp = usrMp;
        HttpConfig.RECHARGEMERRETURL = merRetUrl;
        HttpConfig.ADDCARDMERRETURL = addCardMerRetUrl;
        this.ordId = ordId;
        this.transAmt = DoubleUtil.format2Double(transAmt);
        // Starts the chain; the reply comes back through serviceHelperDelegate into onSuccess or
        // the base class's error handling.
        queryForAcctCashSecurity();

    }

    /**
     * 查询钱包是否存在商家充值请求
     */
    private void queryForAcctCashSecurity() {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("usrMp", HttpConfig.UsrMp);
        // Non-cancelable spinner; the delegate closes it when a reply, a validation failure or a
        // request failure arrives.
        showLoading("正在发送请求，请稍候", false);
        LogUtil.w(JsonUtil.objectToJson(request));
        ZZAllService.sharedInstance().toService("queryForAcctCashSecurity",
                request, serviceHelperDelegate,
                HttpHelperTag.QUERYFORACCTCASHSECURITY);
    }

    /**
     * 钱包充值-查询快捷支付的银行卡
     */
    private void queryBindCardSecurity() {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("usrMp", HttpConfig.UsrMp);
        request.put("cardType", "D");
        request.put("isAcctBalPay", "N");
        request.put("transAmt", transAmt);
        showLoading("正在发送请求，请稍候", false);
        LogUtil.w(JsonUtil.objectToJson(request));
        ZZAllService.sharedInstance().toService("queryBindCardSecurity",
                request, serviceHelperDelegate,
                HttpHelperTag.QUERYBINDCARDSECURITY);
    }

    /**
     * 钱包充值接口
     */
    private void acctSaveSecurity() {
        // Sends ordId, the amount, the chosen payId and the typed password, which recharge, a card
        // choice and afterTextChanged set, in that order.
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("ordId", ordId);
        request.put("usrMp", HttpConfig.UsrMp);
        request.put("acctType", "BASE");
        request.put("transAmt", transAmt);
        request.put("payId", payId);
        request.put("transPwd", transPwd);
        showLoading("正在支付，请稍候", false);
        // 日志中不输出交易密码
        Map<String, Object> logRequest = new HashMap<String, Object>(request);
        logRequest.remove("transPwd");
        LogUtil.w(JsonUtil.objectToJson(logRequest));
        ZZAllService.sharedInstance().toService("acctSaveSecurity", request,
                serviceHelperDelegate,
                HttpHelperTag.ACCTSAVESECURITY);
    }


    @Override
    public void onSuccess(HttpHelperTag tag, Object responseObj) {
        // The base call does nothing; response already holds the parsed reply, and each handler
        // below reads from it.
        super.onSuccess(tag, responseObj);
        LogUtil.w(response.toString());
        // Tags not listed are ignored. Replies with transStat "E" never arrive here, because the
        // delegate routes them to onError.
        switch (tag) {
            case QUERYBINDCARDSECURITY:
                dealWithQueryBindCard();
                break;
            case QUERYFORACCTCASHSECURITY:
                dealQueryForAcctCashSecurity();
                break;
            case ACCTSAVESECURITY:
                dealWithPay();
                break;
        }
    }

    @Override
    public void onFailed(HttpHelperTag tag, Object responseObj) {
        // Closes any open method or password dialog and shows respMsg; concatenating with "" turns
        // a missing message into the text "null".
        super.onFailed(tag, responseObj);
        // 查询银行卡 | 查询钱包是否有此订单ID | 钱包充值
        viewDialogDismiss();
        showDialogOK(response.get("respMsg") + "");

    }

    /**
     * 钱包充值后处理
     */
    private void dealWithPay() {
        // Closes the password dialog first, so the result is not hidden behind it.
        viewDialogDismiss();
        // Status "T" only shows respMsg in the forget-password dialog, and the listener is not
        // called. Any other status, such as "S", is passed to the caller as strings.
        if ("T".equals(response.get("transStat"))) {
            showForgetPwdDialog(response.get("respMsg") + "",
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
        } else {
            listener.onPayResult(response.get("transStat") + "",
                    response.get("respMsg") + "");
        }
    }

    /**
     * 处理查询是否有钱包充值请求
     */
    private void dealQueryForAcctCashSecurity() {
        // Both keys must be present; a reply lacking either is reported as a network or system
        // error.
        if (response.containsKey("transStat")&& response.containsKey("respMsg")) {
            // On "S", the same reply is read again for its bound card; any other status shows
            // respMsg.
            if ("S".equals(response.get("transStat"))) {
                //有请求,查询绑定银行卡
                queryForAcctcashResult();
            } else {

                showDialogOK(response.get("respMsg") + "");
                LogUtil.w(response.get("respMsg") + "");
            }
        } else {
            showDialogOK("网络或系统错误");
        }
    }

    /**
     * 查询是否已绑卡,如果haveCard为Y,
     * 则取出绑定卡信息并调用showPayPasswordDialog(),否则提示添加银行卡
     */
    @SuppressWarnings("unchecked")
    private void queryForAcctcashResult() {
        // Reads the reply to queryForAcctCashSecurity, which response still holds. A missing
        // haveCard, or any value other than "Y", leads to the add-card prompt.
        if (response != null && response.containsKey("haveCard") && "Y".equals(response.get("haveCard"))) {
            try {
                // A value that is not a map throws ClassCastException, which is caught and leads
                // to the add-card prompt, as a missing value does.
                Map<String, String> queryBindCardResultMap = (Map<String, String>) response.get("queryBindCardResult");
                if (queryBindCardResultMap != null) {
                    // An absent or empty bankId becomes "wallet". That key selects the wallet icon
                    // in setBankIcon and the balance check in onItemClick.
                    bankId = queryBindCardResultMap.get("bankId") == null || queryBindCardResultMap.get("bankId").length() == 0 ? "wallet" : queryBindCardResultMap.get("bankId");
                    payId = queryBindCardResultMap.get("payId");
                    payMethod = queryBindCardResultMap.get("payMethod");
                    // acctSaveSecurity sends this card's payId unless the user picks another from
                    // the method list.
                    showPayPasswordDialog();
                } else {
                    showAddBankCard();
                }
            } catch (Exception e) {
                LogUtil.w(e);
                showAddBankCard();
            }
        } else {
            showAddBankCard();
        }
    }

    /**
     * 处理查询银行卡结果集
     */
    @SuppressWarnings("unchecked")
    private void dealWithQueryBindCard() {
        if (response.containsKey("transStat")
                && response.containsKey("respMsg")) {
            // On "S" the list is rebuilt: removeAll on itself empties cardlist before rows are
            // added, so a second query does not append to the first.
            if ("S".equals(response.get("transStat"))) {
                // 返回银行卡或钱包余额，弹出dialog

                cardlist.removeAll(cardlist);
                List<Map<String, String>> params = (List<Map<String, String>>) response
                        .get("queryBindCardResults");
                for (int i = 0; i < params.size(); i++) {
                    Map<String, String> map = params.get(i);
                    HashMap<String, String> mmap = new HashMap<String, String>();
                    // An empty bankId marks the wallet row, as in queryForAcctcashResult; only
                    // bankId, payId and payMethod are kept per row.
                    mmap.put("bankId", map.get("bankId") == null || map.get("bankId").length() == 0 ? "wallet" : map.get("bankId"));
                    mmap.put("payId", map.get("payId"));
                    mmap.put("payMethod", map.get("payMethod"));
                    cardlist.add(mmap);
                }
                // The add-card row carries only payMethod and must stay last, because onItemClick
                // treats the final position as "add card".
                HashMap<String, String> addNewCardHash = new HashMap<String, String>();
                addNewCardHash.put("payMethod", "添加新卡支付");
                cardlist.add(addNewCardHash);

                // This object is the item listener. The close button cancels the spinner and
                // dismisses the dialog without selecting anything.
                showExchangePayMethodDialog(transAmt, "选择支付方式", cardlist, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelLoading();
                        viewDialogDismiss();
                    }
                }, this);

            } else {
                // 查询失败提示错误信息
                showDialogOK(response.get("respMsg") + "");
            }
        } else {
            showDialogOK("网络或系统错误");
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Any row but the last selects a stored card. Example: with two cards the list has three
        // rows, so position 2 opens the add-card screen.
        if (position != cardlist.size() - 1) {
            payId = cardlist.get(position).get("payId");
            payMethod = cardlist.get(position).get("payMethod");
            bankId = cardlist.get(position).get("bankId");
            if ("wallet".equals(bankId)) {
                if (payMethod != null && payMethod.length() > 6) {
                    // For a wallet row, the characters from index 6 up to the one before last,
                    // with commas removed, are parsed as the balance. Example: if six characters
                    // precede "1,200.00" and one more ends it, rest is 1200.0. With transAmt
                    // "1500.00", rest < amt, so the click is ignored and the list stays open.
                    String method = payMethod.substring(6, payMethod.length() - 1).replaceAll(",", "");
                    try {
                        float amt = Float.parseFloat(transAmt);
                        float rest = Float.parseFloat(method);
                        if (rest < amt) {
                            return;
                        }
                    } catch (NumberFormatException e) {
                        // An unparsable amount or balance skips the check and falls through to the
                        // password dialog.
                        e.printStackTrace();
                    }
                }
            }
            viewDialogDismiss();
            showPayPasswordDialog();
        } else {//增加新卡支付
            viewDialogDismiss();
            // Opens the add-card screen from the activity that was passed to recharge.
            Intent intent = new Intent();
            intent.setClass(context, AddBankCardActivity.class);
            context.startActivity(intent);
        }
    }


    private void showPayPasswordDialog() {
        // Shows the amount after a ¥ sign as formatted by DoubleUtil.formatTosepara, with the
        // stored payMethod as the card text. The switch link re-queries all cards, and this object
        // watches the password box.
        showPayPasswordDialog(bankId, "请输入交易密码", "¥" + DoubleUtil.formatTosepara(transAmt),
                payMethod, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelLoading();
                        viewDialogDismiss();
                        queryBindCardSecurity();
                    }
                }, this);
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit. Once the box holds six or more characters, the text is taken as the
        // password and the payment request is sent.
        if (s != null && s.length() >= 6) {
            cancelLoading();
            transPwd = s.toString();
            acctSaveSecurity();
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged acts on input.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
