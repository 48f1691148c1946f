/*
 * Sends Volley string requests and turns each reply into a MyResponse<T>, checking the reply's MD5
 * signature and parsing biz_result_detail with Gson into the class the caller supplies. A send
 * method first checks connectivity, then stores the url, result class and callback in fields that
 * the listeners read later, so an instance tracks one request at a time. A parsed reply goes to
 * onSuccess(MyResponse). For a MyCallBack, it then goes to the split onSuccess or onError by
 * biz_result_code, followed by onFinish. A token-invalid code triggers an auto-login request; on
 * success the stored parameters are re-signed with the new token and the same call is resent with
 * the same callback.
 */
package com.lannovio.parkplus.nethelper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.MyApplication;
import com.lannovio.parkplus.beans.AutoLoginInfo;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.MD5Util;
import com.lannovio.parkplus.utils.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpRequest<T>
{
    /**
     * Used only in the POST retry policy. GET requests keep the default retry policy of a Volley
     * StringRequest.
     */
    public final static int DEFAULT_TIMEOUT_MS = 10 * 1000;

    DebugTool DT = DebugTool.getLogger(MyHttpRequest.class);

    Context context;

    private StringRequest request = null;
    private RequestQueue requestQueue = null;
    private ICallBack<MyResponse<T>> mCallBack;
    private Class<T> mResultClazz;
    private String url;
    /**
     * Holds the POST parameters. It stays empty unless setMap is called, and reLogin rewrites its
     * token and signature in place before a retry.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * mTag and mTags are not read by the request logic. Callers set and read them to tell requests
     * apart.
     */
    protected Object mTag = null;
    protected List<Object> mTags = new ArrayList<Object>();

    public MyHttpRequest(Context ctx)
    {
        context = ctx;
        // 全局实例化一个requestQueue的时候
        requestQueue = ((MyApplication)context.getApplicationContext()).mRequestQueue;
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
    }

    public Object getTag()
    {
        return mTag;
    }

    public void setTag(Object mTag)
    {
        this.mTag = mTag;
    }

    /**
     * 当需要人工分配tag的时候 设置tag,获取时可用指定索引获取对应tag
     * 
     * @param index
     */
    public Object getTag(int index)
    {
        // 安全检测,防止不必要的异常
        if (mTags != null)
            if (mTags.size() > index)
            {
                // Precondition: index must be zero or more. An index at or past the list size
                // returns null, but a negative index passes the size check and throws.
                return mTags.get(index);
            }
        return null;
    }

    /**
     * 分配多个tag,获取不同的tag,如果不需要自行在类中做判断,辨别是哪一次请求
     * 
     * @param arg
     */
    public void setTag(Object... arg)
    {
        // Appends and never clears, so indexes count across all calls; for example,
        // setTag("a","b") then setTag("c","d") makes getTag(2) return "c". A call with a single
        // argument resolves to setTag(Object) instead and sets mTag.
        if (arg != null && arg.length > 0)
        {
            for (Object obj : arg)
            {
                mTags.add(obj);
            }
        }
    }

    /**
     * 设置接口参数(自动添加签名)
     * 
     * @param map
     */
    public void setMap(Map<String, String> map)
    {
        // Signs the caller's map in place and keeps a reference to it rather than a copy. The sign
        // is computed before sign and sign_type are added, so neither is part of the signed text;
        // if the map still holds a sign from an earlier call, that old value is included in the
        // new signature.
        map.put("sign", getSignString(map));
        map.put("sign_type", "MD5");
        this.map = map;
    }

    /**
     * 检查网络
     * 
     * @param callBack
     */
    private boolean checkNetwork(ICallBack<MyResponse<T>> callBack)
    {
        // Returns false when offline. The toast and onFailed("404") are sent only when a callback
        // is given, and onFinish is not called on this path.
        boolean isConnected = true;
        if (!NetworkUtils.isNetworkConnected(context))
        {
            if (callBack != null)
            {
                DT.debug("resultStr is null");
                CustomToast.showToast(context, R.string.tips_no_network);
                callBack.onFailed(ErrorCode.NO_NETWORK, "no connected network");
            }
            isConnected = false;
        }

        return isConnected;

    }

    /**
     * 处理模拟数据 FIXME 这里使用简单的回调数据模拟
     * 
     * @param simulationData
     *            模拟数据实体
     */
    private void handleSimulationData(final MyResponse<T> simulationData)
    {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The delay is 1000 to 2999 ms; for example, a random value of 0.5 gives
        // (int)(1000.0) + 1000 = 2000 ms. mCallBack must already be set because the runnable reads
        // the field when it fires.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                DT.debug("handleSimulationData:" + simulationData.getRawJson());
                mCallBack.onSuccess(simulationData);
                if (mCallBack instanceof MyCallBack<?>)
                {
                    if (simulationData.getBiz_result_code().equals("0"))
                    {
                        DT.debug("handleSimulationData data ok");
                        ((MyCallBack<T>)mCallBack).onSuccess(simulationData.getData(),
                                simulationData.getBiz_result_desc());
                    }
                    else
                    {
                        // 统一处理返回错误码，复杂的错误码用回调处理
                        ErrorCode.handleErrorCode(context, simulationData.getBiz_result_code(),
                                simulationData.getBiz_result_desc());
                        ((MyCallBack<T>)mCallBack).onError(simulationData.getBiz_result_code(),
                                simulationData.getBiz_result_code());
                    }
                }
            }

        }, (int)(Math.random() * 2000) + 1000);
    }

    /**
     * 获取Get请求
     * 
     * @param url
     * @param clazz
     * @param callBack
     */
    public void sendGetRequest(String url, Class<T> clazz, ICallBack<MyResponse<T>> callBack)
    {
        // GET sends only the URL; the map set through setMap is not attached to this request.
        if (checkNetwork(callBack))
        {
            this.url = url;
            mResultClazz = clazz;
            mCallBack = callBack;
            // The listeners are inner classes that read url, mResultClazz and mCallBack when the
            // reply arrives, so a second send on this instance before then redirects the first
            // reply.
            request = new StringRequest(Request.Method.GET, url, new VolleyListener(), new VolleyErrorListener());
            if (requestQueue != null)
            {
                requestQueue.add(request);
                DT.debug("sendGetRequest start");
            }
        }

    }

    /**
     * 获取Post请求
     * 
     * @param url
     * @param clazz
     * @param callBack
     */
    public void sendPostRequest(String url, Class<T> clazz, ICallBack<MyResponse<T>> callBack)
    {
        if (checkNetwork(callBack))
        {
            Log.i("url", url);
            this.url = url;
            mResultClazz = clazz;
            mCallBack = callBack;
            // getParams returns the map field itself, so Volley sends whatever the field holds
            // when it builds the body; a retry from reLogin therefore picks up the re-signed map.
            request = new StringRequest(Request.Method.POST, url, new VolleyListener(), new VolleyErrorListener())
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    return map;
                }
            };

            // A 10-second timeout with zero retries and a backoff multiplier of 1.0 means each
            // POST is attempted once.
            request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1.0f));

            if (requestQueue != null)
            {
                requestQueue.add(request);
            }
        }

    }

    /**
     * 抛出成功,失败两个回调,然后接口在回调里面自行做不同处理
     * 
     */
    class VolleyErrorListener implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Reports code "600" and then onFinish. With an error whose message is null, msg
            // becomes "Volley error:null" through string concatenation.
            if (mCallBack != null)
            {
                String msg = "Volley error";
                if (error != null)
                {
                    error.printStackTrace();
                    DT.debug("onErrorResponse error:" + error.getMessage());
                    DT.debug("onErrorResponse error:" + error.getLocalizedMessage());
                    msg = msg + ":" + error.getMessage();
                }
                mCallBack.onFailed(ErrorCode.VOLLEY_ERROR, msg);
                mCallBack.onFinish();
            }

        }
    }

    class VolleyListener implements Response.Listener<String>
    {
        @Override
        public void onResponse(final String resultStr)
        {
            DT.debug("requestUrl :" + url);
            DT.debug("onResponse :" + resultStr);

            // The order of calls is: onSuccess(MyResponse) for every parsed result, then the split
            // MyCallBack call, then onFinish. An empty body gives onFailed("603") and then
            // onFinish. A parse failure has already been reported inside buildResultData, so only
            // onFinish follows.
            if (mCallBack != null)
            {
                if (TextUtils.isEmpty(resultStr))
                {
                    DT.debug("resultStr is null");
                    mCallBack.onFailed(ErrorCode.DATA_NULL, "response data is null");
                }
                else
                {
                    Log.i("register=str", resultStr);
                    DT.debug("resultStr :" + resultStr);
                    MyResponse<T> result = buildResultData(mResultClazz, resultStr);
                    // 解析失败时 buildResultData 已回调 onFailed
                    if (result != null)
                    {
                        mCallBack.onSuccess(result);
                    }
                    // A plain ICallBack that is not a MyCallBack receives only
                    // onSuccess(MyResponse) and onFinish, even for error codes, and never triggers
                    // reLogin.
                    if (result != null && mCallBack instanceof MyCallBack<?>)
                    {
                        if (result.getBiz_result_code().equals("0"))
                        {
                            DT.debug("onSuccess  data ok");
                            ((MyCallBack<T>)mCallBack).onSuccess(result.getData(), result.getBiz_result_desc());
                        }
                        else
                        {
                            DT.debug("onSuccess  error code");
                            if (result.getBiz_result_code().equals(ErrorCode.TOKEN_INVALID))
                            {
                                // The MyCallBack has already received onSuccess(MyResponse) for
                                // this reply. The return skips onFinish here; onFinish later comes
                                // from the retried request's listener, or from the error listener
                                // if the auto-login call fails.
                                reLogin();
                                return;
                            }

                            // A signature mismatch also arrives here, because buildResultData
                            // returns a result carrying SIGN_INVALID_APP rather than null.
                            ErrorCode.handleErrorCode(context, result.getBiz_result_code(), result.getBiz_result_desc());

                            ((MyCallBack<T>)mCallBack).onError(result.getBiz_result_code(), result.getBiz_result_desc());
                        }
                    }

                }
                mCallBack.onFinish();

            }

        }
    }

    /**
     * token 失效 重新登陆
     */
    private void reLogin()
    {

        this.DT.debug("token失效");
        // The auto-login parameters are signed the same way setMap signs: the sign is computed
        // first and sign_type is added after it.
        final Map<String, String> reLoginMap = MyParamsSet.autoLoginParams(context);
        if (reLoginMap != null)
        {
            reLoginMap.put("sign", getSignString(reLoginMap));
            reLoginMap.put("sign_type", "MD5");
        }
        // The login URL is built from the configured server base plus the api_autoLogin string
        // resource.
        final String loginUrl = Constans.serverUrl + context.getResources().getString(R.string.api_autoLogin);
        StringRequest reLoginRequest = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(final String resultStr)
            {
                DT.debug("reLogin onResponse url:" + loginUrl);
                DT.debug("reLogin onResponse resultStr:" + resultStr);

                if (resultStr != null)
                {
                    // buildResultData reports parse failures to mCallBack, so a malformed login
                    // reply reaches the original request's callback as onFailed.
                    MyResponse<AutoLoginInfo> result = buildResultData(AutoLoginInfo.class, resultStr);

                    // 验证token
                    if (result != null && result.getBiz_result_code().equals("0"))
                    {
                        AutoLoginInfo autoInfo = result.getData();
                        if (autoInfo != null && !TextUtils.isEmpty(autoInfo.getMember_token()))
                        {
                            LoginState.saveToken(context, autoInfo.getMember_token());
                            DT.debug("reLogin newToken saved");
                            DT.debug("reLogin succeed try get data again");

                            // The token is replaced only when the stored map carries member_token,
                            // so GET URLs and POSTs without that key are resent unchanged.
                            if (map != null && map.containsKey("member_token"))
                            {
                                DT.debug("reLogin replace oldToken");
                                /* 替换旧 token */
                                map.remove("member_token");
                                map.put("member_token", autoInfo.getMember_token());
                                // The old sign and sign_type are removed before re-signing;
                                // otherwise the stale signature would be folded into the new one.
                                map.remove("sign");
                                map.remove("sign_type");
                                /* 替换新的签名 */
                                map.put("sign", getSignString(map));
                                map.put("sign_type", "MD5");
                            }
                            DT.debug("reLogin succeed retry" + url);
                            // The request field still holds the original request, so its method
                            // decides the resend. The resend goes through checkNetwork again and
                            // reuses the same url, class and callback.
                            if (request.getMethod() == Request.Method.GET)
                            {
                                sendGetRequest(url, mResultClazz, mCallBack);
                            }
                            else
                            {
                                sendPostRequest(url, mResultClazz, mCallBack);
                            }
                        }
                    }
                    else if (result != null && result.getBiz_result_code().equals(ErrorCode.TOKEN_INVALID))
                    {
                        // The cast to MyCallBack holds because reLogin is only reached from inside
                        // the instanceof MyCallBack branch.
                        DT.debug("reLogin token 失效！ 只能重新登录了。。。");
                        // token失效 重新登陆 清除token
                        LoginState.clearLoginState(context);
                        ((MyCallBack<T>)mCallBack).onError(result.getBiz_result_code(), result.getBiz_result_desc());
                    }

                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DT.debug("reLogin onErrorResponse ");
                // A failed login call is reported through the normal error path, so the original
                // callback gets onFailed("600") and onFinish.
                new VolleyErrorListener().onErrorResponse(error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // reLoginMap is captured as final because the anonymous request reads it later
                // when Volley asks for the body.
                return reLoginMap;
            }
        };
        if (requestQueue != null)
        {
            requestQueue.add(reLoginRequest);
        }
    }

    /**
     * 构建结果数据
     * 
     * @param mClazz
     *            需要被解析的class
     * @param resultStr
     *            返回字符串
     * @return 结果实体
     */
    private <T> MyResponse<T> buildResultData(Class<T> mClazz, String resultStr)
    {
        // The type parameter T here shadows the class's T, which lets reLogin parse an
        // AutoLoginInfo reply through the same method.
        MyResponse<T> resultWrapper = null;
        if (!TextUtils.isEmpty(resultStr))
        {
            try
            {
                JSONObject resultJSONObject = new JSONObject(resultStr);
                // optString returns "" for absent keys and returns a nested object's JSON text, so
                // biz_result_detail can arrive either as an object or as an escaped string.
                String biz_result_detail = resultJSONObject.optString("biz_result_detail");// 响应数据
                String biz_result_code = resultJSONObject.optString("biz_result_code");// 响应码
                String biz_result_desc = resultJSONObject.optString("biz_result_desc");// 响应描述
                String biz_result = resultJSONObject.optString("biz_result"); // biz_result_code +
                                                                              // ” ” + biz_result_desc
                String charset = resultJSONObject.optString("charset");// 编码方式
                String service = resultJSONObject.optString("service");// 方法名
                String timestamp = resultJSONObject.optString("timestamp");// 时间戳
                String sign = resultJSONObject.optString("sign");// 签名

                Log.i("biz_result_desc", biz_result_desc);

                // 在这里检查 签名 失败给个错误码暴露给开发者
                boolean verifySign = signCheck(biz_result_detail, biz_result_code, biz_result_desc, biz_result,
                        charset, service, timestamp, sign);
                // On a mismatch, the reply is kept but relabeled with SIGN_INVALID_APP and an
                // empty description, and its data is not parsed.
                if (verifySign)
                {
                    resultWrapper = new MyResponse<T>(biz_result_code, biz_result_desc, biz_result_detail);
                    resultWrapper.rawJson = resultStr;
                    // Data is parsed only when the code is "0" and the detail is non-empty; for
                    // any other code, the detail is not parsed.
                    if (biz_result_code != null && biz_result_code.equals("0") && !TextUtils.isEmpty(biz_result_detail))
                    {
                        Gson gson = new Gson();

                        try
                        {
                            resultWrapper.data = gson.fromJson(biz_result_detail, mClazz);
                        }
                        catch (JsonSyntaxException e)
                        {
                            DT.debug("Json exception" + e.getMessage());
                            // A detail that does not fit mClazz is reported as "601" and the
                            // method returns null.
                            mCallBack.onFailed(ErrorCode.JSON_ERROR, "JsonSyntaxException");
                            resultWrapper = null;
                        }
                    }
                    else
                    {
                        DT.debug("data is null");
                    }
                }
                else
                {
                    resultWrapper = new MyResponse<T>(ErrorCode.SIGN_INVALID_APP, "", biz_result_detail);
                    resultWrapper.rawJson = resultStr;
                }

            }
            catch (JSONException e)
            {
                DT.debug("MyResponse Raw json: " + resultStr);
                e.printStackTrace();
                // A body that is not a JSON object also gives "601" and returns null.
                mCallBack.onFailed(ErrorCode.JSON_ERROR, "JSONException");
            }
            catch (NullPointerException e)
            {
                DT.debug("NullPointerException");
                // Any NullPointerException during parsing is reported as "602", and null is
                // returned.
                mCallBack.onFailed(ErrorCode.NULL_POINTER, "NullPointerException");
            }

        }
        return resultWrapper;
    }

    /** 签名验证 **/
    public static boolean signCheck(String biz_result_detail, String biz_result_code, String biz_result_desc,
            String biz_result, String charset, String service, String timestamp, String sign)
    {
        // Rebuilds the seven reply fields, excluding sign, into a map and signs it with
        // getSignString; the reply is valid only when that result equals the received sign
        // exactly. Empty fields still count as "key=", so a blank charset contributes "charset=&".
        // sign must be non-null.
        boolean verifySign = true;

        Map<String, String> map = new HashMap<String, String>();
        map.put("biz_result", biz_result);
        map.put("biz_result_code", biz_result_code);
        map.put("biz_result_desc", biz_result_desc);
        if (biz_result_detail == null)
        {
            map.put("biz_result_detail", "");
        }
        else
        {
            map.put("biz_result_detail", biz_result_detail);
        }
        map.put("charset", charset);
        map.put("service", service);
        map.put("timestamp", timestamp);

        Log.i("sign", sign);
        Log.i("getSignString(map)", getSignString(map));
        // 防止接受的参数被篡改
        if (!sign.equals(getSignString(map)))
        {
            verifySign = false;
        }
        return verifySign;
    }

    // 签名
    private static String getSignString(Map<String, String> mHashMap)
    {
        // Sorts the entries by key using String.compareTo, joins them as key=value&, drops the
        // last "&", appends Constans.md5Key and hashes the result. For example, {service=pay,
        // charset=UTF-8} becomes "charset=UTF-8&service=pay" plus the key before hashing. A null
        // value is written as "null".
        String signString = "";
        // 将传过来的mHashMap通过entrySet放入List对象集合中
        List<Map.Entry<String, String>> mHashMapEntryList = new ArrayList<Map.Entry<String, String>>(
                mHashMap.entrySet());
        Collections.sort(mHashMapEntryList, new Comparator<Map.Entry<String, String>>()
        {
            @Override
            public int compare(Map.Entry<String, String> firstMapEntry, Map.Entry<String, String> secondMapEntry)
            {
                return firstMapEntry.getKey().compareTo(secondMapEntry.getKey());
            }
        });

        for (int i = 0; i < mHashMapEntryList.size(); i++)
        {
            signString += mHashMapEntryList.get(i).getKey() + "=" + mHashMapEntryList.get(i).getValue() + "&";
        }

        // An empty map leaves signString as "", so substring(0, -1) throws; every map passed here
        // must have at least one entry.
        signString = signString.substring(0, signString.length() - 1) + Constans.md5Key;
        signString = MD5Util.getMD5String(signString);
        return signString;

    }

}
