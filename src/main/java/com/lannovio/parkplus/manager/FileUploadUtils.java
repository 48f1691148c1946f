/*
 * Uploads a local image to an OSS bucket in two stages: a POST to the app server returns temporary
 * credentials, then the OSS SDK puts the file and asks OSS to call the app server back with extra
 * vars. uploadHead and uploadLicense build those vars and reset the retry counter. getVoucherToken
 * stores the returned credentials in static fields and calls upload, whose credential provider
 * reads those fields when the SDK asks for a token. Results reach the caller only through
 * FileUploadListener. All of this state is static, so uploads that overlap share the retry counter
 * and the credentials.
 */
package com.lannovio.parkplus.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.UploadpolicyInfo;
import com.lannovio.parkplus.nethelper.ErrorCode;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.nethelper.MyResponse;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class FileUploadUtils {
    static String TAG = FileUploadUtils.class.getSimpleName();
    public static final String TYPE_AVATAR = "tx";
    public static final String TYPE_LICENSE = "xs";

    public static String OSS_END_POINT = "https://oss-cn-shenzhen.aliyuncs.com";
    public static final String OSS_BUCKET = "szparkplus-app";
    public static String IMG_URL_PREFIX = "http://"+OSS_BUCKET+".oss-cn-shenzhen.aliyuncs.com/";

    /**
     * Temporary credentials from the most recent successful policy reply. They start empty and are
     * overwritten on each success.
     */
    public static String accessKeyId = "";
    public static String accessKeySecret = "";
    public static String expiration = "";
    public static String securityToken = "";
    /**
     * Counts policy requests for the current upload. The two entry methods reset it to 0 and
     * getVoucherToken increments it before each request.
     */
    public static int getTokenRetry = 0;

    /**
     * onProgress may fire many times. onSuccess receives the public URL, which is IMG_URL_PREFIX
     * followed by the object key.
     */
    public interface FileUploadListener{
        void onProgress(long current,long total);
        void onSuccess(String remotePath);
        void onFailure();
    }

    /**
     * The callback vars are member_token and biz_type "head". upload reads the token again just
     * before the put.
     */
    public static void uploadHead(final Context context, final String filePath, final FileUploadListener listener){
        final String type = TYPE_AVATAR;
        getTokenRetry = 0;
        final Map<String,String> callBackData = new HashMap<>();
        callBackData.put("x:member_token",LoginState.getToken(context));
        callBackData.put("x:biz_type","head");

        getVoucherToken(context,filePath,type,callBackData,listener);
    }

    /**
     * Adds plate_no, plate_color and id to the vars exactly as given. Null arguments go into the
     * map as null values.
     */
    public static void uploadLicense(final Context context, final String filePath,String plate_no,String plate_color, String id,final FileUploadListener listener){
        final String type = TYPE_LICENSE;
        getTokenRetry = 0;
        final Map<String,String> callBackData = new HashMap<>();
        callBackData.put("x:member_token",LoginState.getToken(context));
        callBackData.put("x:biz_type","vehicle");
        Log.i(TAG, "uploadLicense plate_no:" + plate_no);
        Log.i(TAG, "uploadLicense plate_color:" + plate_color);
        Log.i(TAG, "uploadLicense id:" + id);
        callBackData.put("x:plate_no",plate_no);
        callBackData.put("x:plate_color",plate_color);
        callBackData.put("x:id",id);

        getVoucherToken(context,filePath,type,callBackData,listener);
    }

    public static void getVoucherToken(final Context context, final String filePath,final String type,
                                       final Map callBackData, final FileUploadListener listener){
        Log.i("getToken","getToken");
        // Trace for a policy request that keeps failing: the first call makes the count 1, and
        // onFailed retries at 1, 2 and 3. The fourth failure sees 4 > 3 and reports onFailure, so
        // the server is asked at most four times.
        getTokenRetry++;
        MyHttpRequest<UploadpolicyInfo> request = new MyHttpRequest<UploadpolicyInfo>(context);
        Map<String, String> reqMap = MyParamsSet.uploadPolicy(context);
        request.setMap(reqMap);
        String url = Constans.serverUrl + context.getResources().getString(R.string.api_upload_policy);
        request.sendPostRequest(url, UploadpolicyInfo.class, new MyCallBack<UploadpolicyInfo>() {
            @Override
            public void onSuccess(MyResponse<UploadpolicyInfo> response) {
                Log.i(TAG, "onSuccess##："+response.getRawJson());
                // This overload only logs. A TOKEN_INVALID code is noted in the log and nothing
                // else.
                if(response.getBiz_result_code().equals(ErrorCode.TOKEN_INVALID)) {
                    Log.i(TAG, "onSuccess##：自动刷token");
                }
            }

            @Override
            public void onSuccess(UploadpolicyInfo uploadpolicyInfo, String data) {
                Log.i(TAG,"onSuccess***************");
                // A null policy fails the upload.
                if(uploadpolicyInfo != null) {
                    Log.i(TAG, "id: "+uploadpolicyInfo.getAccessKeyId());
                    Log.i(TAG, "expiration: "+uploadpolicyInfo.getExpiration());

                    // These must be stored before upload runs, because the credential provider
                    // reads the static fields rather than this object.
                    accessKeyId = uploadpolicyInfo.getAccessKeyId();
                    accessKeySecret = uploadpolicyInfo.getAccessKeySecret();
                    expiration = uploadpolicyInfo.getExpiration();
                    securityToken = uploadpolicyInfo.getSecurityToken();

                    upload(context,filePath,type,callBackData,listener);
                }else if(listener!=null){
                    listener.onFailure();
                }
            }

            @Override
            public void onFailed(String code, final String message) {
                Log.i(TAG,"onFailed to getToken ");
                // Retries by calling getVoucherToken again, which increments the shared counter.
                if(getTokenRetry<=3) {
                    Log.i(TAG,"onFailed to getToken  retry ："+getTokenRetry);
                    getVoucherToken(context,filePath,type,callBackData,listener);
                }else{
                    Log.i(TAG,"onFailed to getToken  retry over 3 time ");
                    if(listener!=null){
                        listener.onFailure();
                    }
                }

            }

            @Override
            public void onError(String code, String message) {
                Log.i(TAG,"onError code:"+code);
                if(listener!=null){
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Builds the object key, the credential provider and the put request with callback settings,
     * then starts the put asynchronously and returns at once.
     */
    private static void upload(Context context, final String filePath, String type,Map<String,String> callBackData, final FileUploadListener listener){
        Log.i(TAG,"upload type :"+type);
        final String uploadPath = getUploadPath(context,type);
        Log.i(TAG,"upload uploadPath :"+uploadPath);

        // A token is built from the static credential fields each time the SDK asks. If
        // construction throws, the exception is printed and null is returned.
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                OSSFederationToken token = null;
                try {
                    Log.i(TAG,"accessKeyId:"+accessKeyId);
                    Log.i(TAG,"expiration:"+expiration);

                    token = new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return token;
            }
        };

        // A new client is made for each upload.
        OSS oss = new OSSClient(context, OSS_END_POINT, credentialProvider);
        PutObjectRequest put = new PutObjectRequest(OSS_BUCKET, uploadPath, filePath);

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        put.setMetadata(metadata);

        // The callbackBody template comes from getCallbackbody and is null for a type other than
        // the two constants.
        Map<String,String> callBackParam = new HashMap<>();
        callBackParam.put("callbackUrl",Constans.serverUrl+Constans.OSS_CALLBACK_URL);
        callBackParam.put("callbackBody",getCallbackbody(type));
        put.setCallbackParam(callBackParam);

        // Replaces the token captured when the upload started with the one stored now. A token
        // saved in between through LoginState.saveToken is therefore the one that is sent.
        callBackData.remove("x:member_token");
        callBackData.put("x:member_token",LoginState.getToken(context));
        put.setCallbackVars(callBackData);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                if(listener!=null){
                    listener.onProgress(currentSize,totalSize);
                }
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // If result is null, the listener gets neither onSuccess nor onFailure.
                if(result != null) {
                    Log.d(TAG, "UploadSuccess");
                    Log.d(TAG, "PutObject ETag: " + result.getETag());
                    Log.d(TAG, "PutObject RequestId: " + result.getRequestId());

                    // Success depends on the app server's callback reply. A put that returns no
                    // callback body is reported to the listener as onFailure.
                    if(listener!=null&&result.getServerCallbackReturnBody()!=null){
                        Log.i(TAG,"PutObject result: " + result.getServerCallbackReturnBody());
                        // Example: IMG_URL_PREFIX + the upload_tx resource + MD5 string + millis +
                        // ".jpg" for an avatar.
                        String successPath = IMG_URL_PREFIX+uploadPath;
                        listener.onSuccess(successPath);
                    }else if(listener!=null){
                        Log.i(TAG,"PutObject result is null");
                        listener.onFailure();
                    }
                }
            }

            // Logs whichever exceptions are present, then calls onFailure once when a listener
            // exists.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Log.d(TAG, "OSS onFailure");
                if(clientException!=null){
                    Log.d(TAG, "OSS onFailure clientException:"+clientException.getMessage());
                    clientException.printStackTrace();
                }

                if(serviceException!=null){
                    Log.d(TAG, "OSS onFailure serviceException:"+serviceException.getMessage());
                    // 服务异常
                    Log.e(TAG, "ErrorCode:" + serviceException.getErrorCode());
                    Log.e(TAG, "RequestId:" + serviceException.getRequestId());
                    Log.e(TAG, "HostId:" + serviceException.getHostId());
                    Log.e(TAG, "RawMessage:" + serviceException.getRawMessage());
                }

                if(listener!=null){
                    listener.onFailure();
                }
            }
        });
    }

    private static String getUploadPath(Context context,String type){
        Log.e(TAG,"getUploadPath token:"+ LoginState.getMemberId(context));
        // The name is the MD5 string of the member id, then the current time in milliseconds, then
        // ".jpg". An empty member id from LoginState still gets hashed. The prefix is taken from a
        // string resource chosen by type, and an unknown type returns null.
        String filename = MD5Util.getMD5String(LoginState.getMemberId(context))+System.currentTimeMillis()+".jpg";
        if(type.equals(TYPE_AVATAR)){
            return context.getResources().getString(R.string.upload_tx)+filename;
        }else if(type.equals(TYPE_LICENSE)){
            return context.getResources().getString(R.string.upload_xs)+filename;
        }else
            return null;
    }

    /**
     * When OSS calls the server back, it fills ${object} with the object key and each ${x:...}
     * with the matching callback var set in upload. The license body adds the plate and id vars.
     */
    private static String getCallbackbody(String type){
        if(type.equals(TYPE_AVATAR)){
            return "filename=${object}&member_token=${x:member_token}&biz_type=${x:biz_type}";
        }else if(type.equals(TYPE_LICENSE)){
            return "filename=${object}&member_token=${x:member_token}&plate_no=${x:plate_no}&plate_color=${x:plate_color}&biz_type=${x:biz_type}&id=${x:id}";
        }else
            return null;
    }

}
