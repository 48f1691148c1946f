/*
 * Base for payment flows: it holds the current activity, the result listener, the latest parsed
 * server reply and the dialogs shown over that activity. Network replies arrive at
 * serviceHelperDelegate, which parses the JSON into response. On the UI thread it then sends
 * status "E" to onError and anything else to the overridable onSuccess, which subclasses switch on
 * by tag. The dialog helpers share one viewDialog reference, so viewDialogDismiss closes whichever
 * was stored last. They also share one progress dialog, which showLoading replaces and the
 * delegate cancels. context must be set before requests or dialogs are made, because the delegate
 * and the dialog helpers use it.
 */
package com.brasadex.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasadex.pay.AddBankCardActivity;
import com.brasadex.util.DialogUtil;
import com.brasadex.util.LogUtil;
import com.brasadex.util.ResUtil;
import com.brasadex.view.ExchangePayCardAdapter;
import com.brasadex.view.PasswordInputView;

import framework.util.JsonUtil;
import framework.znet.InterfaceConfig.HttpHelperTag;
import framework.znet.ServiceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>文件名称：BrasadexService.java</p>
 * <p>类名称：BrasadexService</p>
 * <p>类描述：网络请求基类</p>
 */
@SuppressWarnings("unchecked")
public class BrasadexService {

    /**
     * The activity for the current flow; dialogs, resource lookups and UI-thread posting all go
     * through it.
     */
    public Activity context;
    /**
     * Only one spinner is referenced at a time.
     */
    private ProgressDialog pDialog; //loading对话框
    public onPayResultListener listener;
    /**
     * Shared by the password dialog and the method list; whichever was stored last is the one
     * later dismissed.
     */
    private AlertDialog viewDialog;//dialog对话框
    /**
     * Created once and reused, so a new message replaces the text of the same toast.
     */
    private Toast mToast;  //吐司

    /**
     * Overwritten by every reply that is not null, so a handler reads the values of the latest
     * reply.
     */
    protected Map<String, Object> response;//返回的MAP集合
    /**
     * One delegate per instance. Since BrasadexRecharge is a singleton, all its requests share this
     * delegate and the response field.
     */
    public ServiceHelper.ServiceHelperDelegate serviceHelperDelegate = new ServiceHelper.ServiceHelperDelegate() {

        @Override
        public void validateFailed(HttpHelperTag tag, String validateInfo) {
            // A validation failure shows its message directly; neither onSuccess nor onFailed is
            // called.
            cancelLoading();
            showDialogOK(validateInfo);
        }

        @Override
        public void gainDataSuccess(final HttpHelperTag tag, final Object responseObj) {
            cancelLoading();
            LogUtil.w(responseObj + ""); //输出日志
            if (responseObj != null) {
                // Subclasses read fields from this map and cast nested values, such as card lists
                // and card maps, themselves.
                response = (Map<String, Object>) JsonUtil.jsonToObject(responseObj.toString(), Map.class);//返回接过来的jsonstr转成Map集合
                // Posted so that onSuccess and onError, which show dialogs, run on the UI thread
                // whichever thread delivers the result.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // transStat "E" is handled generically here, so subclasses never see it in
                        // onSuccess.
                        if ("E".equals(response.get("transStat"))) {//错误
                            onError();
                        } else {
                            onSuccess(tag, responseObj);
                        }
                    }

                });
            } else {
                // A null reply also goes to onError, but it is called directly rather than posted.
                onError();
            }
        }

        // Does nothing when a request starts; the request methods show their own spinner before
        // sending.
        @Override
        public void gainDataStart(HttpHelperTag tag) {

        }

        @Override
        public void gainDataFailed(HttpHelperTag tag, final String errorInfo) {
            // Closes the spinner and reports errorInfo; onFailed is not called from here.
            cancelLoading();
            // Posted, as the failure is delivered on the request's worker thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogOK(errorInfo);
                }
            });
        }

    };

    /**
     * 交易成功
     *
     * @param tag
     * @param responseObj
     */
    public void onSuccess(HttpHelperTag tag, Object responseObj) {


    }

    /**
     * 交易失败
     *
     * @param tag
     * @param responseObj
     */
    public void onFailed(HttpHelperTag tag, Object responseObj) {

    }

    /**
     * 网络错误
     */
    public void onError() {
        // Shows the generic message, then closes any method or password dialog; the delegate has
        // already closed the spinner.
        showDialogOK("网络或系统异常");
        viewDialogDismiss();
    }


    public void sendHandlerMessage(int what, final Object obj, Handler handler) {
        // Builds a fresh Message on each call; obj is left unset when null, and handler must not
        // be null.
        Message msg = new Message();
        msg.what = what;
        if (obj != null) {
            msg.obj = obj;
        }
        handler.sendMessage(msg);
    }

    /**
     * 显示loading等待的view
     *
     * @param noticeString
     */
    public void showLoading(String noticeString, boolean cancelable) {
        LogUtil.w(context + "");
        // Any open spinner is dismissed before a new one is built, so only one is on screen and
        // pDialog refers to it.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(cancelable);
        pDialog.setMessage(noticeString);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();

    }

    /**
     * 绑定关闭loading对话框
     */
    public void cancelLoading() {
        // Dismisses without checking isShowing; the object is kept until the next showLoading
        // replaces it.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }


    /**
     *显示吐丝
     *
     * @param activity
     * @param noticeText
     * @param showtime
     */
    public void showToast(Activity activity, String noticeText, int showtime) {
        if (activity == null || noticeText == null) {
            return;
        }

        // Durations under 2000 are raised to 2000. Example: 500 becomes 2000, while 3500 is kept.
        if (showtime < 2000) {
            showtime = 2000;
        }
        if (activity == null || noticeText == null) {
            return;
        }

        // The first call creates the toast with this activity. Later calls reuse it and change
        // only its text and duration, even if another activity is passed.
        if (mToast == null) {
            mToast = Toast.makeText(activity, noticeText, showtime);
        } else {
            mToast.setText(noticeText);
            mToast.setDuration(showtime);
        }

        mToast.show();
    }

    /**
     * 显示提示框
     *
     * @param noticeText
     */
    public void showDialogOK(String noticeText) {
        // Shows noticeText with a fixed title through DialogUtil on context.
        DialogUtil.showDialogOK(context, noticeText, "提示");
    }

    /**
     * 显示添加银行卡对话框
     */
    public void showAddBankCard() {
        // A fixed message, opening the add-card screen at its first step.
        DialogUtil.showAddBankCard(context, "该操作前必须先添加银行卡！", AddBankCardActivity.STEP1);
    }

    /**
     * 显示错误提示框
     *
     * @param respMsg
     * @param retryListener
     */
    public void showForgetPwdDialog(String respMsg,
                                    OnClickListener retryListener) {
        DialogUtil.showForgetPwdDialog(context, respMsg, retryListener);
    }

    /**
     * <p>支付密码对话框</p>
     *
     * @param bankId
     * @param title
     * @param amount
     * @param cardInfo
     * @param myonclicklistener
     * @param myTextwatcher
     */
    protected void showPayPasswordDialog(String bankId, String title, String amount, String cardInfo, OnClickListener myonclicklistener, TextWatcher myTextwatcher) {

        // The layout and the widget ids below are looked up by name through ResUtil at run time.
        LayoutInflater inflaterDl = LayoutInflater.from(context);
        int contentID = ResUtil.getLayoutID(context, "brasadex_paypasswordinputdialog");
        LinearLayout layout = (LinearLayout) inflaterDl.inflate(contentID, null);
        // Closes a still-open password or method dialog, so viewDialog holds only the new one.
        if (viewDialog != null && viewDialog.isShowing()) {
            viewDialogDismiss();
        }
        viewDialog = new AlertDialog.Builder(context).create();
        viewDialog.show();
        // Clearing this flag after show lets the soft keyboard appear for the password box in the
        // custom content.
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        viewDialog.getWindow().setContentView(layout);

        ImageView paypassworddialogcloseimg = (ImageView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialogcloseimg"));//关闭按钮
        ImageView paypassworddialog_cardimg = (ImageView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialog_cardimg"));//图标
        TextView paypassworddialogTitle = (TextView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialogTitle"));//头部标题
        TextView paypassworddialogAmount = (TextView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialogAmount"));//金额
        TextView paypassworddialog_card = (TextView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialog_card"));//支付方式
        TextView paypassworddialog_exchange = (TextView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialog_exchange"));//返回支付方式按钮
        PasswordInputView paypassworddialogInputView = (PasswordInputView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialogInputView"));//密码框

        // A null or empty bankId falls back to the wallet icon.
        setBankIcon(paypassworddialog_cardimg, bankId == null || bankId.length() == 0 ? "wallet" : bankId);
        paypassworddialogTitle.setText(title);//头部标题
        paypassworddialogAmount.setText(amount);//金额
        paypassworddialog_card.setText(cardInfo);//支付方式

        paypassworddialogcloseimg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels whatever viewDialog refers to when the button is clicked.
                viewDialog.cancel();

            }
        });

        paypassworddialog_exchange.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);    // 下划线
        paypassworddialog_exchange.getPaint().setAntiAlias(true);       // 抗锯齿
        // The underlined link runs the caller's listener; in the recharge flow it reloads the card
        // list.
        paypassworddialog_exchange.setOnClickListener(myonclicklistener);

        // The watcher sees every keystroke in the password box. In BrasadexRecharge it submits the
        // payment.
        paypassworddialogInputView.addTextChangedListener(myTextwatcher);

    }

    /**
     * <p>切换支付方式对话框</p>
     *
     * @param myAmt
     * @param title
     * @param cardinfolist
     * @param onClickListener
     * @param onItemClickListener
     */
    protected void showExchangePayMethodDialog(String myAmt, String title,
                                              List<HashMap<String, String>> cardinfolist,
                                              OnClickListener onClickListener,
                                              OnItemClickListener onItemClickListener) {
        LayoutInflater inflaterDl = LayoutInflater.from(context);
        int contentId = ResUtil.getLayoutID(context, "brasadex_exchangepaymethoddialog");
        LinearLayout layout = (LinearLayout) inflaterDl.inflate(contentId, null);
        // From here on, viewDialog refers to this list, so viewDialogDismiss closes it.
        viewDialog = new AlertDialog.Builder(context).create();
        viewDialog.show();
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        viewDialog.getWindow().setContentView(layout);

        ImageView closeImg = (ImageView) layout.findViewById(ResUtil.getWidgetID(context, "exchangepaymetholddialog_closeimg"));//关闭按钮
        TextView titleView = (TextView) layout.findViewById(ResUtil.getWidgetID(context, "exchangepaymetholddialog_Title"));//头部标题

        titleView.setText(title);//头部标题
        closeImg.setOnClickListener(onClickListener);

        ListView cardinfolistview = (ListView) layout.findViewById(ResUtil.getWidgetID(context, "exchangepaymetholddialog_listview"));
        // myAmt goes to the adapter along with the rows, and row clicks go to onItemClickListener.
        ExchangePayCardAdapter exchangePayCardAdapter = new ExchangePayCardAdapter(context, cardinfolist, myAmt);
        cardinfolistview.setAdapter(exchangePayCardAdapter);
        cardinfolistview.setOnItemClickListener(onItemClickListener);
    }

    /**
     * <p>销毁dialog</p>
     */
    protected void viewDialogDismiss() {
        // Uses cancel, and acts only on the dialog last stored in viewDialog.
        if (viewDialog != null) {
            viewDialog.cancel();
        }
    }

    /**
     * @param bankId
     * @return bankIcon
     */
    public int findBankIcon(String bankId) {
        // The drawable name is built from bankId: "abc" looks up "brasadex_iconabcbank".
        return ResUtil.getDrawableID(context, "brasadex_icon" + bankId + "bank");
    }

    /**
     * <p>显示bankicon图标</p>
     *
     * @param img
     * @param id
     */
    private void setBankIcon(ImageView img, String id) {

        // id must not be null; the one caller turns null or empty ids into "wallet" first.
        if (id.equals("wallet")) {
            int resId = ResUtil.getDrawableID(context, "brasadex_wallet_pay_ion");
            img.setBackgroundResource(resId);
        } else {
            img.setBackgroundResource(findBankIcon(id));
        }
    }


    /**
     * <p>打开软键盘</p>
     */
    public void openSoftInput() {
        // Changes the soft input mode of the activity's own window, not a dialog's window.
        context.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * <p>关闭软键盘</p>
     */
    public void hideInputFromWindow() {
        // The hiding counterpart, also applied to the activity's window.
        context.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * <p>文件名称：BrasadexService.java</p>
     * <p>类名称：onPayResultListener</p>
     * <p>类描述：支付结果回调接口</p>
     */
    public interface onPayResultListener {
        /**
         * The subclass calls this with the server's transStat and respMsg as strings.
         */
        void onPayResult(String transStat, String respMsg);
    }

    public void setOnPayResultListener(onPayResultListener listener) {
        // Replaces the listener; recharge also sets it on each call, which overrides any value set
        // here.
        this.listener = listener;
    }
}
