/*
 * Shows an insurance page in a WebView whose address comes from the server. process creates the
 * request, posts it, and configures the WebView with JavaScript, DOM storage, an app cache in the
 * app's cache directory, and file access. The success callback loads the returned index_url. Links
 * stay inside the same WebView, load errors show a toast, and the back key walks the WebView's
 * history before leaving the screen.
 */
package com.lannovio.parkplus.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.InsuranceInfo;
import com.lannovio.parkplus.nethelper.MyCallBack;
import com.lannovio.parkplus.nethelper.MyHttpRequest;
import com.lannovio.parkplus.nethelper.MyParamsSet;
import com.lannovio.parkplus.utils.Constans;
import com.lannovio.parkplus.utils.DebugTool;

@SuppressLint("SimpleDateFormat")
public class InsuranceActivity extends BaseActivity {

    DebugTool DT = DebugTool.getLogger(InsuranceActivity.class);

    private WebView ins_webview;
    /**
     * Stays empty until a successful response supplies the page address.
     */
    private String ins_url = "";
    private MyHttpRequest<InsuranceInfo> request = null;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_insurance);
    }

    @Override
    protected void initPageView() {
        ins_webview = (WebView) findViewById(R.id.ins_webview);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        request = new MyHttpRequest<>(this);
        // The settings below are applied in this same call, while the page itself only loads from
        // the request callback.
        requestInsuranceUrl();
        WebSettings webSettings = ins_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置WebView属性,运行执行js脚本

        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        ins_webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);//不跳转到系统自带的浏览器
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A toast appears for each reported load error, including errors from pages
                // reached by links.
                Toast.makeText(InsuranceActivity.this, "网络异常，请检查是否已连接网络！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back returns one page. Without it, back falls through to the default
        // handling, which leaves the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && ins_webview.canGoBack()) {
            ins_webview.goBack();//返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 请求保险地址
     */
    private void requestInsuranceUrl() {
        // Parameters come from MyParamsSet, and the endpoint path from a string resource appended
        // to the current Constans.serverUrl.
        request.setMap(MyParamsSet.insuranceUrl(this));
        request.sendPostRequest(Constans.serverUrl + getResources().getString(R.string.api_insurance_url), InsuranceInfo.class, new MyCallBack<InsuranceInfo>() {
            @Override
            public void onSuccess(InsuranceInfo data, String message) {
                // TextUtils.isEmpty covers both null and "", so a response without an address
                // leaves the WebView blank.
                if (!TextUtils.isEmpty(data.getIndex_url())) {
                    ins_url = data.getIndex_url();
                    ins_webview.loadUrl(ins_url);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
