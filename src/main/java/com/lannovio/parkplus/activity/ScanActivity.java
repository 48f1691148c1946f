/*
 * Scans QR codes continuously with a CompoundBarcodeView, and handles each decoded text once the
 * network and the login are checked. Texts that look like a parking payment link have their first
 * three query values posted to the temporary-card payment endpoint. A successful reply opens
 * OrderDetailActivity and closes the scanner. Other texts open in the browser if they are http or
 * https URLs with a host, and otherwise get an error message. Scanning is paused as soon as a
 * result is handled. It resumes after a payment request finishes, and it also follows onResume and
 * onPause. On Android 6.0 and later, camera permission is requested through EasyPermissions, and
 * granting it rebuilds the views.
 */
package com.lannovio.parkplus.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.viking.zxinglibrary.BitmapLuminanceSource;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.pay.OrderDetailActivity;
import com.lannovio.parkplus.activity.users.LoginActivity;
import com.lannovio.parkplus.beans.OrderInfo;
import com.lannovio.parkplus.beans.ZxingRecord;
import com.lannovio.parkplus.db.ZxingRecordDao;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.CustomToast;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DensityUtil;
import com.lannovio.parkplus.utils.DeviceUtils;
import com.lannovio.parkplus.utils.NetworkUtils;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.Decoder;
import com.journeyapps.barcodescanner.DecoderResultPointCallback;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.SourceData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 二维码扫描页面
 */

public class ScanActivity extends AppCompatActivity implements View.OnClickListener ,EasyPermissions.PermissionCallbacks {

    DebugTool DT = DebugTool.getLogger(ScanActivity.class);
    private Decoder decoder;
    private DefaultDecoderFactory decoderFactory;
    private CompoundBarcodeView barcodeView;
    private ImageView mBackView, mInfoView, mRecordView;
    private RelativeLayout mRootLyt;
    private LinearLayout mTitleLyt;
    private static final String TAG = ScanActivity.class.getSimpleName();
    private final String[] PERMISSIONS = {Manifest.permission.CAMERA};
    public final int RC_CAMERA_PERMISSION = 101;//观察活动在请求权限时的返回值

    /**
     * Both request and progressDialog are created anew for each payment attempt in requestPay.
     */
    private MyHttpRequest request;
    ProgressDialog progressDialog;

    /**
     * Registered through decodeContinuous in initViews, so it runs for every decode until the view
     * is paused.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            Log.i("barcodeResult","barcodeResult");
            // A result with null text is ignored, and scanning goes on.
            if (result.getText() != null) {
                Log.i("barcodeResult",result.getText());
                if (!NetworkUtils.isNetworkConnected(ScanActivity.this)) {  //判断网络
                    // With no network the view is paused. Only onResume, resume(View) or a
                    // permission grant starts it again.
                    barcodeView.setStatusText("网络连接异常");
                    barcodeView.getMyCodeView().setText("");
                    barcodeView.pause();
                } else {
                    //判断登陆
                    if (LoginState.isLogin(ScanActivity.this)) {     //判断登陆
                        // 暂停扫描
                        barcodeView.pause();

                        //扫描结果为二维码扫描支付
                        if (result.getText().contains("/ws/wfeElephant/order") && result.getText().contains("?") && result.getText().contains("=")) {
                            String str[] = splitString(result.getText());
                            // With fewer than three parameters, or one of the first three without
                            // '=', nothing happens and scanning stays paused. The first three are
                            // read by position, not by name, as case_no, truck_id and parking_lot_id.
                            if (str.length >= 3 && str[0].contains("=") && str[1].contains("=") && str[2].contains("=")) {
                                // limit -1 keeps empty parameter values
                                requestPay(str[0].split("=", -1)[1], str[1].split("=", -1)[1], str[2].split("=", -1)[1]);

                            }
                        } else {
                            //跳转到网址
                            Uri uri = Uri.parse(result.getText());
                            // Scanning stays paused on both branches. The browser intent carries
                            // CATEGORY_BROWSABLE, and a text that is not a web URI only updates
                            // the status text.
                            if (isWebUri(uri)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                startActivity(intent);
                            } else {
                                barcodeView.setStatusText("无法识别的二维码");
                                barcodeView.getMyCodeView().setText("");
                            }
                        }
                    } else {
                        // A user who is not logged in is sent to LoginActivity, and the scanner
                        // closes, so scanning starts over when it is opened again.
                        Intent intent = new Intent(ScanActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Shows a blocking progress dialog and posts the three scanned values as the temporary-card
     * payment parameters. The outcome is handled through the MyCallBack overrides below.
     */
    private void requestPay(final String case_no, final String truck_id, final String parking_lot_id) {
        Log.i("requestPay","requestPay");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载中...");
        progressDialog.show();

        request = new MyHttpRequest(this);
        request.setMap(MyParamsSet.tempCardPayParams(this, case_no, truck_id, parking_lot_id));

        request.sendPostRequest(Constans.temp_card_serverUrl, OrderInfo.class, new MyCallBack<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo data, String message) {
                // The order creation time is the device clock at the moment the reply arrives. It
                // is sent along with the server's pay_wait_time to OrderDetailActivity.
                long order_create_time = System.currentTimeMillis();
                Intent intent = new Intent(ScanActivity.this, OrderDetailActivity.class);
                intent.putExtra("out_trade_no", data.getOut_trade_no());
                intent.putExtra("pay_wait_time", data.getPay_wait_time());
                intent.putExtra("order_create_time", order_create_time);
                // The business_code extra is always "7" for orders started from a scan.
                intent.putExtra("business_code","7");
                startActivity(intent);
                finish();

            }

            @Override
            public void onFailed(String code, String error) {
                Log.i("onFailed","onFailed");
                // On failure the user sees a toast and the scanner closes, with no retry here.
                Toast.makeText(ScanActivity.this, "扫码支付失败,请返回重新支付", Toast.LENGTH_SHORT).show();
                finish();


            }

            @Override
            public void onFinish() {
                // Dismisses the dialog if one exists and resumes the camera. This is the only
                // place in the payment path that undoes the pause from barcodeResult.
                if(progressDialog !=null) {
                    progressDialog.dismiss();
                }
                barcodeView.resume();

            }
        });
    }


    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }

    /**
     * Returns the '&'-separated parts of the text between the first and second '?'. For example,
     * "u?a=1&b=2" gives ["a=1", "b=2"].
     */
    private String[] splitString(String str) {
        String[] mstr = str.split("\\?");
        String str1 = mstr[1];
        return str1.split("&");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        initViews();
        // Below Android 6.0 the camera permission comes from the manifest at install time, so
        // nothing is requested at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//当系统为6.0以上时，需要申请权限
            cameraPermissions();
        }


    }

    //动态申请相机权限，防止因用户拒绝权限导致的crush
    @AfterPermissionGranted(RC_CAMERA_PERMISSION)//权限授权成功执行
    public void cameraPermissions() {
        //先判断是否有相机权限
        if (!EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            //没有授权，进行窗口申请
            EasyPermissions.requestPermissions(this, "扫一扫需要调用相机，请在系统授权提示时选择允许或通过设置修改权限。", R.string.ok, R.string.cancel,
                    RC_CAMERA_PERMISSION, PERMISSIONS);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        CustomToast.showToast(this, "相机授权成功");
        // Sets the layout again and calls initViews again, so barcodeView is the new view with the
        // callback registered. The camera is then resumed by hand.
        setContentView(R.layout.activity_scan);
        initViews();
        barcodeView.resume();

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // A denial only shows a toast, and the scanner view stays without a camera.
        CustomToast.showToast(this, "相机授权失败");
    }

    private void initViews() {
        mBackView = (ImageView) findViewById(R.id.scan_iv_back);
        mBackView.setOnClickListener(this);

        mRootLyt = (RelativeLayout) findViewById(R.id.scan_lyt_root);
        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        barcodeView.decodeContinuous(callback);
        barcodeView.getStatusView().setOnClickListener(this);
        barcodeView.getMyCodeView().setOnClickListener(this);

        mTitleLyt = (LinearLayout) findViewById(R.id.scan_lyt_title);
        // The title bar is 42dp high and as wide as the screen. The top margin below places it
        // above the scan frame.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT , DensityUtil.dip2px(this, 42f));
        //将标题栏放在扫描框上方
        int sHeight = DeviceUtils.getScreenHeight(this);
        int sWidth = DeviceUtils.getScreenWidth(this);
        int scanWidth = (int)(sWidth * 0.7);
        // The scan frame is taken as 70% of the screen width and centered vertically. For a
        // 1080x1920 screen where 60dp is 180px: scanWidth is 756, (1920-756)/2 is 582, and the top
        // margin is 582-180 = 402px.
        int topMargin = (sHeight - scanWidth) / 2 - DensityUtil.dip2px(this, 60f);

        params.topMargin = topMargin;
        mTitleLyt.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the camera running only while the activity is in the foreground, paired with
        // onPause.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    public void pause(View view) {
        barcodeView.pause();
    }

    public void resume(View view) {
        barcodeView.resume();
    }

    public void triggerScan(View view) {
        // Registers the callback for one decode only, unlike the continuous mode set in initViews.
        barcodeView.decodeSingle(callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Lets barcodeView consume a key first. Keys it does not take go to the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == barcodeView.getStatusView()) {
            // A tap on the status text shows it as a toast, and a tap on the code view does
            // nothing.
            Toast.makeText(this, "" + barcodeView.getStatusView().getText(), Toast.LENGTH_SHORT).show();
        }
        else if (v == barcodeView.getMyCodeView()) {
            //暂不处理
        }
        else if (v == mBackView) {    //返回
            this.finish();
        }
    }


    /**
     * Saves a non-empty result as a ZxingRecord with the member id and the current time. A null or
     * empty text is not stored.
     */
    private void saveZxingResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            ZxingRecord zxingRecord = new ZxingRecord();
            zxingRecord.setMemberId(LoginState.getMemberId(this));
            zxingRecord.setResult(result);
            zxingRecord.setTimestamp(System.currentTimeMillis());
            ZxingRecordDao.saveZxingRecord(this, zxingRecord);
        }
    }



    /**
     * The factory is created once and reused. The result-point callback gets its decoder only
     * after the decoder is built from hints that already contain that callback.
     */
    private Decoder createDecoder() {
        if (decoderFactory == null) {
            decoderFactory = new DefaultDecoderFactory();
        }
        DecoderResultPointCallback callback = new DecoderResultPointCallback();
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
        Decoder decoder = decoderFactory.createDecoder(hints);
        callback.setDecoder(decoder);
        return decoder;
    }

    /**
     * Decodes a still bitmap with a new decoder each time. It only logs the time taken and the
     * result, and never calls the scan callback.
     */
    private void decodeImg(Bitmap bitmap) {
        long start = System.currentTimeMillis();

        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
        // The SourceData is built with NV21 format and rotation 0 only so a BarcodeResult can wrap
        // a successful decode.
        SourceData sourceData = new SourceData(source.getMatrix(), bitmap.getWidth(), bitmap.getHeight(), ImageFormat.NV21, 0);
        Result rawResult = null;
        decoder = createDecoder();
        if (source != null) {
            rawResult = decoder.decode(source);
        } else {
            Log.d(TAG, "source is null");
        }
        if (rawResult != null) {
            long end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode in " + (end - start) + " ms");
            BarcodeResult barcodeResult = new BarcodeResult(rawResult, sourceData);
            Log.d(TAG, "Found barcode :" + barcodeResult.toString());
        } else {
            Log.d(TAG, "Found no bar  #########################");
        }
    }
}
