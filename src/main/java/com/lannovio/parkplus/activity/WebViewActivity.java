/*
 * Shows a web page whose URL and title come in as intent extras under ARG_URL and ARG_TITLE.
 * initPageView turns on JavaScript, DOM storage and an app cache in the app's cache directory. It
 * also installs a client that keeps every link inside this view, passes tel: links to
 * Utils.callPhone, and shows a toast on load errors. process loads the page only when a network is
 * connected and the URL is non-empty. The back key and the up button step back through page
 * history before leaving the screen.
 */
package com.lannovio.parkplus.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.NetworkUtils;
import com.lannovio.parkplus.utils.Utils;

@SuppressLint("SimpleDateFormat")
public class WebViewActivity extends BaseActivity {

	private WebView webview;
	private String url;
	private String title;
	DebugTool DT = DebugTool.getLogger(WebViewActivity.class);
	public static final String ARG_URL = "url";
	public static final String ARG_TITLE = "title";

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_recommend);

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initPageView() {
		webview = (WebView) findViewById(R.id.webview);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		// 开启缓存
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		// 设置缓存大小与路径
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		settings.setAppCachePath(appCachePath);
		settings.setAllowFileAccess(true);
		// 移除 searchBoxJavaBridge_ 接口，避免其漏洞
		webview.removeJavascriptInterface("searchBoxJavaBridge_");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Utils.callPhone(WebViewActivity.this, url);
				} else {
					view.loadUrl(url);
				}
				// Returning true means the WebView takes no default action; non-tel links are
				// loaded here on purpose, so they stay in this view.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The no-network text is shown for every reported error, whatever the errorCode.
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(WebViewActivity.this,
						getString(R.string.tips_no_network), Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		// A null intent is guarded against; a missing extra gives null, which TextUtils.isEmpty
		// treats as empty.
		url = (getIntent() == null) ? null : getIntent().getStringExtra(
				ARG_URL);
		title = (getIntent() == null) ? null : getIntent().getStringExtra(
				ARG_TITLE);
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		if (NetworkUtils.isNetworkConnected(this)) {
			if (!TextUtils.isEmpty(url)) {
				webview.loadUrl(url);
			}
		} else {
			// When offline nothing is loaded, and nothing here retries later.
			Toast.makeText(this, "网络连接失败，请检查是否已连接网络！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only while there is history to go back to; on the first page it goes
		// to the default handling, which leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (webview.canGoBack()) {
				webview.goBack();
				result = true;
				break;
			}
			// 无法后退时交给默认处理
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// The call-phone request code is followed by a call to the customer telephone number from
		// resources.
		if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
			Utils.callPhone(this, getString(R.string.customer_telephone_num));
		}
	}
}
