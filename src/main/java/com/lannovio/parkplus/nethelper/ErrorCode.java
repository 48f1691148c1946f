/*
 * Maps string result codes, from the server and from MyHttpRequest's own failure handling, to user
 * feedback. The constants name each code, and the static helpers compare a given code against them
 * to choose a toast, a log line or a dialog. MyHttpRequest calls handleErrorCode for every nonzero
 * business code before the callback's onError. LoginError, VerifyError and addCarError end with a
 * generic toast for unlisted codes, while monthCardListError ignores them. Every helper calls
 * equals on the code it receives, so a null code throws NullPointerException.
 */
package com.lannovio.parkplus.nethelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.utils.DialogUtils;
import com.lannovio.parkplus.utils.Utils;

/**
 * 接口错误码统一处理
 * 
 */
public class ErrorCode
{
    /**
     * Log tag for the Log.e calls in handleErrorCode.
     */
    public static final String TAG = "ErrorCode";
    /**
     * The codes 600 to 603 are produced locally by MyHttpRequest: 600 by its Volley error
     * listener, 601 and 602 by buildResultData when parsing fails, and 603 when the response body
     * is empty.
     */
    public static final String VOLLEY_ERROR = "600"; // Volley模块异常
    public static final String JSON_ERROR = "601"; // Json解析异常
    public static final String NULL_POINTER = "602"; // 空指针异常
    public static final String DATA_NULL = "603"; // 返回数据为空

    /**
     * Passed to onFailed by MyHttpRequest.checkNetwork when there is no connection, before any
     * request is queued.
     */
    public static final String NO_NETWORK = "404"; // 网络没有连接

    /**
     * addCarError treats this code and CAR_REVIEWED the same way and shows the same dialog for
     * both.
     */
    public static final String CAR_PLATE_EXIST = "630010";// 车牌绑定已存在

    /**
     * LoginError checks MEMBER_NOT_EXIT, and VerifyError checks MEMBER_EXIT and REGISTER_ERROR.
     */
    public static final String MEMBER_NOT_EXIT = "630001";// 会员不存在(该手机号未注册)
    public static final String MEMBER_EXIT = "630002"; // 会员已存在(该手机号已被注册)
    public static final String REGISTER_ERROR = "630004"; // 注册失败
    public static final String LOGIN_ERROR = "630005"; // 账号或密码输入错误

    public static final String CAR_REVIEWED = "630022"; // 车牌待审核
    /**
     * Has the same value as CARD_FREE2, so a string comparison cannot tell these two apart.
     */
    public static final String ORDER_PAY_SUCCEE = "940013"; // 订单支付成功
    public static final String ORDER_NONE = "520004"; // 订单不存在
    public static final String ORDER_ALREADY_PAID = "201002"; // 订单已支付
    public static final String ORDER_CAR_NOT_INSIDE = "940009"; // 车辆不在园区内
    /**
     * Has the same value as CARD_FREE.
     */
    public static final String ORDER_FREE = "940012"; // 订单不需要缴费
    public static final String ORDER_MONTH_CARD = "940018"; // 月卡用户

    /**
     * Has the same value as CARD_NO_MONTH_CARD, so the check in monthCardListError matches this
     * code as well.
     */
    public static final String MONTH_CARD_NO_INFO = "930004"; // 暂时还没有月卡信息

    /**
     * VolleyListener sends this code to reLogin and returns before handleErrorCode runs. For
     * requests in this document, the token toast below is therefore reached only through
     * handleSimulationData.
     */
    public static final String TOKEN_INVALID = "630007"; // token失效

    public static final String SIGN_INVALID_SERVICE = "101000"; // 签名校验错误
    /**
     * buildResultData also sets this code itself when a response's signature does not match, so a
     * tampered or mis-signed reply leads to the unstable-network toast.
     */
    public static final String SIGN_INVALID_APP = "101001"; // 签名校验错误
    public static final String SYSTEM_ERROR = "100201";// 系统异常
    /** 短信验证错误 **/
    public static final String SMS_VERIFICATION_ERROR = "1014002";
    /** 车牌是否绑定过 **/
    public static final String CARD_NOT_BIND = "100401";
    public static final String CARD_NOT_BIND_2 = "100701";

    public static final String CARD_NO_MONTH_CARD = "930004";// 未绑定月卡
    public static final String CARD_NO_PARKING_INFO = "940003";// 没有停车信息
    public static final String CARD_FEE_TOO_HIGH = "940010";// 停车费用过高 无钱包
    public static final String CARD_FEE_LESS_ZERO = "940011";// 停车费用小于0 无钱包
    public static final String CARD_FREE = "940012";// 免费停车
    public static final String CARD_FREE2 = "940013";// 停车免费2
    public static final String POCKET_NOT_REALNAME = "204002";// 贝壳未实名

    public static final String POCKET_IDCARD_EXIST = "33";//钱包信息中身份证信息已绑定
    public static final String POCKET_MOBILE_EXIST = "34";//钱包信息联系手机号已绑定
    public static final String POCKET_OLD_PWD_ERROR="42";//钱包旧密码错误
    
    /**
     * token失效、签名错误及系统错误码的处理
     * 
     * @param code
     * @param msg
     */
    public static void handleErrorCode(Context context, String code, String msg)
    {
        // Only three cases react. Any other code passes through without a toast or log, so a
        // caller that needs more must handle it in its own onError. The msg argument plays no part
        // in the output.
        if (code.equals(TOKEN_INVALID))
        {
            Toast.makeText(context, "登录信息过期，请重新登录", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "token失效" + TOKEN_INVALID);
        }
        else if (code.equals(SIGN_INVALID_SERVICE) || code.equals(SIGN_INVALID_APP))
        {
            Toast.makeText(context, "网络不稳定或系统错误", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "签名校验错误" + code);
        }
        else if (code.equals(SYSTEM_ERROR))
        {
            // A system error is only logged, so the user sees no message from this method.
            Log.e(TAG, "系统错误" + SYSTEM_ERROR);
        }
    }

    /**
     * Shows exactly one toast. Every code other than LOGIN_ERROR and MEMBER_NOT_EXIT falls to the
     * generic message, including local codes such as "404" or "600".
     */
    public static void LoginError(Context context, String code)
    {
        if (code.equals(LOGIN_ERROR))
        {
            Toast.makeText(context, "账号或密码错误", Toast.LENGTH_SHORT).show();
        }
        else if (code.equals(MEMBER_NOT_EXIT))
        {
            Toast.makeText(context, "该手机号未注册", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(context, "网络不稳定或系统错误", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Takes an Activity because two branches finish it. A wrong SMS code only shows a toast and
     * leaves the screen open. An already-registered number or a failed registration shows a dialog
     * whose button closes the screen.
     */
    public static void VerifyError(final Activity context, String code)
    {
        if (code.equals(SMS_VERIFICATION_ERROR))
        {
            Toast.makeText(context, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
        }
        else if (code.equals(MEMBER_EXIT))
        {
            // The listener calls finish on the Activity passed in, so dismissing this message also
            // leaves the current screen.
            Utils.showDialogNoClick(context, "该手机号已被注册", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    context.finish();
                }
            });
        }
        else if (code.equals(REGISTER_ERROR))
        {
            Utils.showDialogNoClick(context, "注册失败！", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    context.finish();
                }
            });
        }
        else
        {
            Toast.makeText(context, "网络不稳定或系统错误", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Reacts to one code only. Because CARD_NO_MONTH_CARD equals MONTH_CARD_NO_INFO, both names
     * match here, and every other code returns without any feedback.
     */
    public static void monthCardListError(Context context, String code)
    {
        if (code.equals(CARD_NO_MONTH_CARD))
        {
            Toast.makeText(context, "您暂时还没有月卡信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a two-level dialog. The first dialog offers an appeal button and a dismiss button.
     * The appeal button opens a second dialog that shows the customer phone number from the string
     * resource, where the call button passes the same number to Utils.callPhone and the other
     * button only dismisses.
     */
    public static void addCarError(final Activity context, String code)
    {
        if (code.equals(CAR_PLATE_EXIST) || code.equals(CAR_REVIEWED))
        {
            DialogUtils.showDialog(context, "绑定失败，车辆已被他人绑定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // This second dialog is created inside the first dialog's click handler, so it
                    // appears only after the user presses the appeal button.
                    DialogUtils.showDialog(
                            context,
                            "车辆绑定申诉\n\n公众号：微信搜索“贝壳停车”\n客服电话："
                                    + context.getString(R.string.customer_telephone_num),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int position)
                                {
                                    // The phone number is read from resources again at click time,
                                    // so it always matches the text shown in the dialog.
                                    Utils.callPhone(context, context.getString(R.string.customer_telephone_num));
                                }
                            }, "呼叫客户", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int position)
                                {
                                    dialog.dismiss();
                                }
                            }, "取消");
                }
            }, "我要申诉", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int position)
                {
                    dialog.dismiss();
                }
            }, "知道了");
        }
        else
        {
            // Any other failure, including network and parse codes, shows a plain submit-failed
            // toast.
            Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
        }
    }

}
