/*
 * Base screen for the app's activities, bundling shared UI plumbing: navigation helpers, soft
 * keyboard control, a reused loading spinner and toast, prompt dialogs and two payment dialogs.
 * Requests made through ServiceHelper report to serviceHelperDelegate, which dismisses the
 * spinner, parses a success payload into the shared response map and routes to onSuccess or
 * onError for subclasses to override. Both payment dialogs go through the one viewDialog field, so
 * viewDialogDismiss cancels whichever was shown last. A layout listener turns large height changes
 * into the onSoftInputOpened and onSoftInputClosed hooks.
 */
package framework.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasadex.util.DialogUtil;
import com.brasadex.util.LogUtil;
import com.brasadex.util.ResUtil;
import com.brasadex.view.ExchangePayCardAdapter;
import com.brasadex.view.PasswordInputView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import framework.util.JsonUtil;
import framework.znet.InterfaceConfig;
import framework.znet.ServiceHelper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends FragmentActivity
{
	/**
	 * Last parsed success payload, overwritten by each gainDataSuccess with non-null data;
	 * subclasses can read it inside onSuccess.
	 */
	protected Map<String, Object> response;
	/**
	 * A single spinner dialog, created lazily by showLoading and reused for every later call.
	 */
	private ProgressDialog pDialog;
	private InputMethodManager imm;
	/**
	 * A single toast instance, so a new message replaces the text of one still on screen instead
	 * of queueing a second toast.
	 */
	private Toast mToast;
	/**
	 * Holds the most recent payment dialog; viewDialogDismiss and onError cancel it through this
	 * field.
	 */
	private AlertDialog viewDialog;

	/**
	 * Shared callback for ServiceHelper requests. Every outcome except gainDataStart first
	 * dismisses the loading dialog, then reports through showDialogOK, onSuccess or onError.
	 */
	public ServiceHelper.ServiceHelperDelegate serviceHelperDelegate = new ServiceHelper.ServiceHelperDelegate() {

		@Override
		public void validateFailed(InterfaceConfig.HttpHelperTag tag, String validateInfo) {
			cancelLoading();
			showDialogOK(validateInfo);
		}

		@Override
		public void gainDataSuccess(final InterfaceConfig.HttpHelperTag tag, final Object responseObj) {
			cancelLoading();
			if (responseObj != null) {
				// Parsing uses the payload's string form, so responseObj must be JSON text or
				// render as JSON through toString.
				response = (Map) JsonUtil.jsonToObject(responseObj.toString(), Map.class);
				// onSuccess and onError run on the UI thread here, but the onError in the null
				// branch runs on whichever thread delivered this callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// a transStat of "E" marks a failed transaction
						if (response != null && !"E".equals(response.get("transStat"))) {
							onSuccess(tag, responseObj);
						} else {
							onError();
						}
					}
				});
			} else {
				onError();
			}
		}

		@Override
		public void gainDataStart(InterfaceConfig.HttpHelperTag tag) {
		}

		@Override
		public void gainDataFailed(InterfaceConfig.HttpHelperTag tag, final String errorInfo) {
			cancelLoading();
			// posted, as the failure is delivered on the request's worker thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialogOK(errorInfo);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content view is set, so subclasses call super.onCreate before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

	}

  public void buildStatusBar(){
	  //透明状态栏
	  SystemBarTintManager tintManager = new SystemBarTintManager(this);
	  tintManager.setStatusBarTintEnabled(true);
	  //透明导航栏
	  tintManager.setNavigationBarTintEnabled(true);
	  // Alpha 255 makes the tint fully opaque, so the status bar shows solid white.
	  tintManager.setStatusBarAlpha(255);
	  tintManager.setStatusBarTintColor(Color.parseColor("#FFFFFF"));//设置状态栏颜色
  }
	public void toPage(Class<?> cls)
	{
		// 关闭键盘
		hideSoftInput();
		Intent intent = new Intent(this, cls);
		 // With CLEAR_TOP, if the target already exists in the task, the activities above it are
		 // finished and it is brought to the front.
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	public void toPage(Class<?> cls, Bundle b) {
		// 关闭键盘
		hideSoftInput();
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(b);
		startActivity(intent);
	}
	public void toPageForResult(Class<?> cls, Bundle b,int requestCode)
	{
		// 关闭键盘
		hideSoftInput();
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (null != b) {
			intent.putExtras(b);
		}
		// The bundle goes both into the intent extras and as the launch options argument; a null
		// bundle skips the extras but is still passed as options.
		startActivityForResult(intent, requestCode, b);
	}
	public void closePage()
	{
		hideSoftInput();
		this.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity only receives touches that no view consumed, so a tap on empty space hides
		// the keyboard of whichever view has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	public void openSoftInput(View v) {
		// showSoftInput only works on a focused view, so focus is forced first, even on views that
		// are not focusable by default.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.showSoftInput(v, 0);
	}

	public void hideSoftInput() {
		// Fetched again here rather than using the imm field, so this also works if called before
		// onCreate has set that field.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (imm.isActive() && this.getCurrentFocus() != null) {
			if (this.getCurrentFocus().getWindowToken()!=null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken()
						, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public void openSoftInput() {
		// Changes the window's mode rather than showing the keyboard immediately; it takes effect
		// when the window next gains focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Unlike hideSoftInput, this one changes the window's soft input mode instead of hiding
	 * through InputMethodManager.
	 */
	public void hideInputFromWindow() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void showLoading(String noticeString, boolean cancelable) {
		// An existing dialog is dismissed before being reconfigured, so calling showLoading twice
		// leaves one spinner with the newer message.
		if (pDialog == null)
			pDialog = new ProgressDialog(this);
		else
			pDialog.dismiss();
		pDialog.setCancelable(cancelable);
		pDialog.setMessage(noticeString);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();
	}

	public void cancelLoading() {
		if (pDialog != null)
			pDialog.dismiss();
	}

	public void showToast(Activity activity,
						  String noticeText, int showtime) {
		if (activity == null || noticeText == null)
			return;
		// Durations under 2000 are raised to 2000; for example showToastOnUiThread passes 200,
		// which becomes 2000.
		if (showtime < 2000)
			showtime = 2000;
		if (activity != null && noticeText != null) {
			if (mToast == null) {
				mToast = Toast.makeText(activity, noticeText, showtime);
			} else {
				mToast.setText(noticeText);
				mToast.setDuration(showtime);
			}
			mToast.show();
		}
	}

	public void showToastOnUiThread(final String content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The 200 here is raised to 2000 by showToast.
				showToast(BaseActivity.this, content, 200);
			}
		});
	}

	/**
	 * Default hook that only logs; subclasses override it to handle a successful response for the
	 * given tag.
	 */
	public void onSuccess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		 LogUtil.w("sucess");
	}
	public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		LogUtil.w("failed");
	}

	/**
	 * Shows a generic network or system error prompt and cancels any open payment dialog;
	 * subclasses may override for custom handling.
	 */
	public void onError() {
		showDialogOK("网络或系统异常");
		viewDialogDismiss();
	}
	public void sendHandlerMessage(int what, final Object obj, Handler handler) {
		Message msg = new Message();
		msg.what = what;
		// A null obj leaves msg.obj unset, so the receiving handler sees null either way.
		if (obj != null)
			msg.obj = obj;

		handler.sendMessage(msg);
	}

	public void showDialogOK(String noticeText) {
		DialogUtil.showDialogOK(this, noticeText, "提示");
	}
	public void showAddBankCard(final int step) {
		DialogUtil.showAddBankCard(this, "该操作前必须先添加银行卡！",step);
	}
	public void showForgetPwdDialog(String respMsg,OnClickListener retryListener){
		DialogUtil.showForgetPwdDialog(this,respMsg,retryListener);
	}
	public void showReleaseBankCard(OnClickListener listener) {
		DialogUtil.showReleaseBankCard(this, listener);
	}

	/*************************************************
	 *  @Description:  paypassworddialog
	 *************************************************/
	protected void showPayPasswordDialog(String bankId,String title,String amount,String cardInfo,
			OnClickListener myonclicklistener,TextWatcher myTextwatcher) {
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		int  contentID = ResUtil.getLayoutID(this, "brasadex_paypasswordinputdialog");
		LinearLayout   layout = (LinearLayout) inflaterDl.inflate(contentID,null);
		// The existing dialog object is reused: it is cancelled, then shown again with freshly
		// inflated content.
		if (viewDialog==null){
			viewDialog = new AlertDialog.Builder(this).create();
		}else{
			viewDialogDismiss();
		}
		viewDialog.show();
		// Clearing this flag lets the soft keyboard appear for the password input inside the
		// dialog.
		viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Content is set after show because AlertDialog installs its own layout when first shown;
		// setting it afterwards replaces that layout.
		viewDialog.getWindow().setContentView(layout);
		ImageView paypassworddialogcloseimg = (ImageView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialogcloseimg"));
		ImageView paypassworddialog_cardimg = (ImageView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialog_cardimg"));
		TextView paypassworddialogTitle = (TextView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialogTitle"));
		TextView paypassworddialogAmount = (TextView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialogAmount"));
		TextView paypassworddialog_card = (TextView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialog_card"));
		TextView paypassworddialog_exchange = (TextView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialog_exchange"));
		PasswordInputView paypassworddialogInputView = (PasswordInputView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialogInputView"));
		// A null or empty bankId falls back to the "wallet" icon.
		this.setBankIcon(paypassworddialog_cardimg, bankId==null||bankId.length()==0?"wallet":bankId);
		paypassworddialogTitle.setText(title);
		paypassworddialogAmount.setText(amount);
		paypassworddialog_card.setText(cardInfo);
		paypassworddialogcloseimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.cancel();
			}
		});

		//下划线
		paypassworddialog_exchange.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//抗锯齿
		paypassworddialog_exchange.getPaint().setAntiAlias(true);
		paypassworddialog_exchange.setOnClickListener(myonclicklistener);
		//输入监听
		paypassworddialogInputView.addTextChangedListener(myTextwatcher);
	}
	/*************************************************
	 *  @Description:  exchangpaymethoddialog
	 *************************************************/
	protected void showExchangePayMethodDialog(String myAmt,String title, List<HashMap<String, String>> cardinfolist,
											  View.OnClickListener onClickListener, AdapterView.OnItemClickListener onItemClickListener) {
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		int  contentId = ResUtil.getLayoutID(this, "brasadex_exchangepaymethoddialog");
		LinearLayout   layout = (LinearLayout) inflaterDl.inflate(contentId,null);

		// Always creates a fresh dialog and overwrites viewDialog. A later viewDialogDismiss
		// cancels only this newest one.
		viewDialog = new AlertDialog.Builder(this).create();
		viewDialog.show();
		viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(layout);

		ImageView closeImg = (ImageView) layout.findViewById(ResUtil.getWidgetID(this,"exchangepaymetholddialog_closeimg"));
		TextView titleView = (TextView) layout.findViewById(ResUtil.getWidgetID(this,"exchangepaymetholddialog_Title"));
		titleView.setText(title);
		// The caller's listener handles the close image, so closing this dialog is up to the
		// caller, for example through viewDialogDismiss.
		closeImg.setOnClickListener(onClickListener);

		ListView cardinfolistview = (ListView) layout.findViewById(ResUtil.getWidgetID(this,"exchangepaymetholddialog_listview"));
		// Each map in cardinfolist feeds one row of the list; myAmt is handed to the adapter
		// alongside the rows.
		ExchangePayCardAdapter exchangePayCardAdapter = new ExchangePayCardAdapter(this, cardinfolist,myAmt);
		cardinfolistview.setAdapter(exchangePayCardAdapter);
		cardinfolistview.setOnItemClickListener(onItemClickListener);
	}
	protected void viewDialogDismiss() {
		if(viewDialog!=null){
			viewDialog.cancel();
		}
	}
	/*************************************************
	 *  @Description: 获取图片
	 *************************************************/
	public void  setBankIcon(ImageView img,String id){
		img.setImageResource(this.findBankIcon(id));
	}
	public int  findBankIcon(String bankId){
		// The drawable name is built by concatenation, so "wallet" resolves to
		// "brasadex_logowalletbank".
		return ResUtil.getDrawableID(this, "brasadex_logo"+bankId+"bank");
	}
	/*************************************************
	 *  @Description:屏蔽系统字体设置的大小影响
	 *************************************************/
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// A fresh default Configuration has a font scale of 1.0, so the system font size setting
		// never changes text sizes; this runs on every getResources call.
		Configuration config=new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}
	public String getOrderId(){
		long time = System.currentTimeMillis();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String custId = "0000000000006978";
		// Keeps the last nine characters of the 16-character id, giving "000006978".
		custId=custId.substring(custId.length()-9,custId.length());
		// Nine id characters plus a 17-character millisecond timestamp yield a 26-character order
		// id.
		return custId+dateFormat.format(time);
	}
/***********************************************************************************************************************
 * 判断键盘状态
 ***********************************************************************************************************************/
	public void addOnLayoutChangeListener(View v) {

		WindowManager wm = this.getWindowManager();
		// 获取屏幕的高
		final int height = wm.getDefaultDisplay().getHeight();
		// For a screen height of 1920, keyHeight is 640; a bottom that shrinks from 1920 to 1100
		// changes by 820, which exceeds 640 and counts as the keyboard opening.
		final int keyHeight = height / 3;
		v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Zero bottoms are skipped so the first layout pass, where oldBottom is 0, is not
				// taken as a keyboard change.
				if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
					onSoftInputOpened();

				} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
					onSoftInputClosed();
				}

			}
		});
	}
	/**
	 * Empty hook for subclasses, called when the watched view shrinks by more than a third of the
	 * screen height.
	 */
	public void onSoftInputOpened(){

	}

	/**
	 * Empty hook for subclasses, called when the watched view grows by more than a third of the
	 * screen height.
	 */
	public void onSoftInputClosed(){

	}
}
