/*
 * Abstract base for the app's screens. onCreate calls the subclass hooks loadLayout, initPageView
 * and process in that order, then adds the activity to MyApplication's list and registers it on
 * EventBus. onCreate also rebuilds the static business_map. The class offers static navigation
 * helpers and a login flow (loginSucceed, then initAPIs, then a login event). It also gates wallet
 * actions: checkPocketInfo starts real-name or payment-password setup, and the result returns
 * through onActivityResult to checkPocketSucceed or checkPocketFailed. Pushed month-card-expiry
 * and withdrawal events are shown as dialogs, but only by the activity whose class matches the
 * last one in MyApplication's list.
 */
package com.lannovio.parkplus.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardListActivity;
import com.lannovio.parkplus.activity.pay.RecordsDetailActivity;
import com.lannovio.parkplus.activity.pocket.PayPwdActivity;
import com.lannovio.parkplus.activity.pocket.RealNameActivity;
import com.lannovio.parkplus.activity.users.UserCenterActivity;
import com.lannovio.parkplus.beans.MessageEvent;
import com.lannovio.parkplus.beans.PushMonthCardExpire;
import com.lannovio.parkplus.beans.PushMsg;
import com.lannovio.parkplus.beans.PushWithdraw;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.manager.MoneyManager;
import com.lannovio.parkplus.manager.MonthCardManager;
import com.lannovio.parkplus.manager.PocketManager;
import com.lannovio.parkplus.manager.UmengPush;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DeviceUtils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    DebugTool DT = DebugTool.getLogger(BaseActivity.class);
    public final int RC_CAMERA_PERMISSION = 101;
    /**
     * checkLocationPermissions asks for both permissions in LOCATION_PERMISSIONS under this code.
     * onPermissionsGranted reacts to this code.
     */
    public final int RC_LOCATION_PERMISSION = 102;
    public final String[] LOCATION_PERMISSIONS = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 0;
    /**
     * Request codes passed to startActivityForResult. onActivityResult routes 301 to 304 to the
     * checkPocket callbacks and does not route 305 or 306 there.
     */
    public static final int REQUEST_BRASADEX_RECHARGE = 301;
    public static final int REQUEST_BRASADEX_WITHDRAW = 302;
    public static final int REQUEST_BRASADEX_PAY = 303;
    public static final int REQUEST_BRASADEX_SECURITY_REALNAME = 304;
    public static final int REQUEST_BRASADEX_SECURITY_PWD = 305;
    public static final int REQUEST_BRASADEX_BANK = 306;
    /**
     * Shared by all activities and read by TradeRecordsAdapter. It is null until the first
     * onCreate reaches initOrderType, and each later onCreate replaces it with a new map.
     */
    public static Map<String, String> business_map = null;

    /**
     * Set true in onCreate and onResume, and false in onDestroy. onPause leaves it unchanged.
     */
    public boolean isActivityRunning = false;

    protected abstract void initPageView();
    protected abstract void loadLayout();
    protected abstract void process(Bundle savedInstanceState);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        DT.debug("onPostCreate");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DT.debug("BaseActivity onCreate");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        isActivityRunning = true;
        String umengChannel = DeviceUtils.getAppMetaData(this, "UMENG_CHANNEL");
        DT.debug("umengChannel:"+umengChannel);
        TestinAgent.init(getApplicationContext(), "YOUR_TESTIN_APP_KEY", umengChannel);

        // getSupportActionBar is checked after loadLayout, so an action bar set up in loadLayout
        // gets the back arrow.
        loadLayout();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.nav_back_black);
        }
        initPageView();
        process(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        //统计应用启动
        PushAgent.getInstance(this).onAppStart();
        // EventBus throws if the same subscriber registers twice, so the check guards against a
        // repeat call. onEvent is the @Subscribe method that makes this class a valid subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The map is filled after process() returns, so subclass hooks in the first activity
        // created see business_map as null.
        initOrderType();
    }

    //判断程序是否在调试模式中
    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info= context.getApplicationInfo();
            // A non-zero result of the bitwise AND means the debuggable flag is set. Any exception
            // falls through to false.
            return (info.flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;
        } catch (Exception e) {
        }
        return false;
    }

    private void initOrderType() {
        business_map = new HashMap<>();
        business_map.put("7", "停车费支付");
        business_map.put("6", "月保卡充值");
        business_map.put("8", "停车费支付");
        business_map.put("9", "零钱充值");
        business_map.put("10", "零钱提现");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DT.debug("BaseActivity onSaveInstanceState #################");
    }

    public void loginSucceed(RegisterLoginInfo info) {
        // The user is saved before initAPIs, so the managers and initUmengPush see the logged-in
        // state. EventBus subscribers then get event type 1001, and this screen closes.
        LoginState.setMobNo(this, info.getMob_no());
        LoginState.saveLoginUser(this, info);
        initAPIs();
        MessageEvent<PushMsg> loginEvent = new MessageEvent<>();
        //登录事件
        loginEvent.setEventType(1001);
        EventBus.getDefault().post(loginEvent);
        finish();
    }

    public void initAPIs() {
        initUmengPush();
        CarManager.getMyCarList(this, null);
        // The wallet info is fetched only when real-name status or the payment password is not yet
        // recorded locally.
        if (!PocketManager.isRealName(this) || !PocketManager.isSetPwd(this))
            PocketManager.getPocketInfo(this, null, true);
        MoneyManager.getMoneyInfo(this, null, true);
        MonthCardManager.requestMonthCard(this, null);
    }

    /**
     * Disables push and clears the stored login. It then finishes UserCenterActivity.instance,
     * if one is alive, and opens a fresh one.
     */
    public static void logout(Activity act) {
        PushAgent mPushAgent = PushAgent.getInstance(act);
        if (mPushAgent!=null && mPushAgent.isEnabled()) {
            mPushAgent.disable();
        }
        LoginState.clearLoginState(act);
        // Any existing user center is closed first. forwardTo then opens a new one and also
        // finishes act.
        if (UserCenterActivity.instance != null)
            UserCenterActivity.instance.finish();
        BaseActivity.forwardTo(act, UserCenterActivity.class);
    }

    // 关闭所有打开了的Activity
    public static void exit(){
        MyApplication.getInstance().removeActivity();
    }

    /**
     * forwardTo replaces the current screen. startTo keeps the current screen on the back stack.
     */
    public static void forwardTo(Activity act, Class<?> class1){
        Intent intent=new Intent(act, class1);
        act.startActivity(intent);
        act.finish();
    }

    public static void startTo(Context act, Class<?> class1){
        Intent intent=new Intent(act, class1);
        act.startActivity(intent);
    }

    public static void umenOnEvent(Context ctx, String eventId) {
        MobclickAgent.onEvent(ctx, eventId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityRunning = false;
        // Removing the activity from MyApplication's list keeps getLastActivity from returning a
        // destroyed screen. Unregistering stops EventBus from delivering events to it.
        MyApplication.getInstance().removeActivity(this);
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        DT.debug("LeakActivity has been recycled!");
    }


    //打开键盘
    public static void openKeyboard(final EditText edit) {
        Editable etable = edit.getText();
        // The cursor moves to the end first. The keyboard is requested 500 ms later on a Timer
        // thread, which is cancelled once it has run.
        Selection.setSelection(etable, etable.length());
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit, 0);
                // The one task has run, so the timer's thread ends.
                timer.cancel();
            }
        }, 500);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow acts like Back: it hides the keyboard and finishes this activity
            // instead of navigating to a parent.
            case android.R.id.home: {
                closeKeyBoard();
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //关闭键盘
    public void closeKeyBoard() {
        InputMethodManager imm;
        DT.debug("class:" + getClass().getName());
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no view has focus, there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes 301 to 304 are routed. RESULT_OK goes to checkPocketSucceed, and any other
        // result, including a cancel, goes to checkPocketFailed.
        if (requestCode == REQUEST_BRASADEX_RECHARGE || requestCode == REQUEST_BRASADEX_WITHDRAW
                || requestCode == REQUEST_BRASADEX_PAY || requestCode == REQUEST_BRASADEX_SECURITY_REALNAME) {
            if (resultCode == RESULT_OK) {
                DT.debug("##设置成功:" + requestCode);
                checkPocketSucceed(requestCode);
            } else {
                DT.debug("#设置失败:" + requestCode);
                checkPocketFailed(requestCode);
            }
        }
    }

    //checkPocketInfo成功回调,由子类实现
    public void checkPocketSucceed(int callbackCode) {

    }

    //checkPocketInfo失败回调,由子类实现
    public void checkPocketFailed(int callbackCode) {

    }

    //设置安全中心
    public boolean checkPocketInfo(final int callbackCode) {
        if (!PocketManager.isRealName(this)) {  //未实名
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);
            builder.setMessage("为了保证您的账号安全，请在操作之前进行实名认证！");
            builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent().setClass(BaseActivity.this, RealNameActivity.class);
                    startActivityForResult(intent, callbackCode);
                }
            });
            // Cancel only dismisses the dialog, so no checkPocket callback runs.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else if (!PocketManager.isSetPwd(this)) {  //未设置支付密码
            Intent intent = new Intent().setClass(BaseActivity.this, PayPwdActivity.class);
            startActivityForResult(intent, callbackCode);
        } else
            return true;

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handing the result to EasyPermissions makes it call onPermissionsGranted or
        // onPermissionsDenied. It also re-invokes checkLocationPermissions through its
        // @AfterPermissionGranted annotation.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == RC_LOCATION_PERMISSION) {
            onLocationPermissionGranted();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Marked with RC_LOCATION_PERMISSION, so EasyPermissions calls this method again once both
     * location permissions are granted.
     */
    @AfterPermissionGranted(RC_LOCATION_PERMISSION)
    public void checkLocationPermissions() {
        DT.debug("checkLocationPermissions");
        //申请定位权限
        if (android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.M) {
            DT.debug("checkLocationPermissions version over M");
            if (EasyPermissions.hasPermissions(this, LOCATION_PERMISSIONS))
                DT.debug("checkLocationPermissions has location");
            else {
                DT.debug("checkLocationPermissions no location");
                EasyPermissions.requestPermissions(this,
                        "地图需要定位权限，请在系统授权提示时选择允许或通过设置修改权限。",
                        R.string.ok, R.string.cancel, RC_LOCATION_PERMISSION, LOCATION_PERMISSIONS);
            }
        }
    }

    /**
     * Hook for subclasses. The base version only logs.
     */
    public void onLocationPermissionGranted() {
        DT.debug("定位授权成功");
    }

    //友盟推送
    public void initUmengPush() {
        // Push registration needs a login, a stored user and a non-null open_memid, which is used
        // as the alias.
        if (LoginState.isLogin(this)) {
            final RegisterLoginInfo loginUser = LoginState.getLoginUser(this);
            if (loginUser!=null) {
                final String alias = LoginState.getLoginUser(this).getOpen_memid();
                if (alias!=null) {
                    final PushAgent mPushAgent = PushAgent.getInstance(this);
                    mPushAgent.setPushCheck(true);
                    //获取token
                    UmengRegistrar.getRegistrationId(this);
                    //注册推送服务
                    mPushAgent.enable(new IUmengRegisterCallback() {
                        @Override
                        public void onRegistered(String s) {
                            DT.debug("initUmengPush onRegistered:"+s);
                        }
                    });
                    // The Handler is created on the calling thread. The alias is bound 3000 ms
                    // after enable() is called, and the token read at that moment is only logged.
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            String device_token = UmengRegistrar.getRegistrationId(BaseActivity.this);
                            DT.debug("init UmengPush alias:"+alias);
                            DT.debug("init UmengPush device_token:"+device_token);
                            mPushAgent.setExclusiveAlias(alias, "PARKS_ANDROID");
                        }
                    }, 3000);
                } else
                    DT.debug("initUmengPush alias is null");
            }
        } else
            DT.debug("initUmengPush not login");
    }

    @Subscribe
    public void onEvent(final MessageEvent event) {
        DT.debug("onEvent");
        // Every live BaseActivity is subscribed and receives each event. The class-name match with
        // MyApplication's last activity, plus the login check, decides which one shows a dialog.
        Activity lastAct = MyApplication.getInstance().getLastActivity();
        if (lastAct!=null && lastAct.getClass()!=null && lastAct.getClass().getName().equals(getClass().getName()) && LoginState.isLogin(this)) {
            // Type 3 is month-card expiry. The default text is replaced by
            // "<plate>(<park>)月保卡即将到期" when the data is a PushMsg whose detail is a
            // PushMonthCardExpire.
            if (event != null && event.getEventType() == 3) {  //月保卡过期
                DT.debug("onEvent type: CODE_MONTHCARD_EXPIRE");
                String message = "您的月保卡即将到期";
                if (event.getData() instanceof PushMsg) {
                    PushMsg pushMsg = (PushMsg) event.getData();
                    if (pushMsg != null && pushMsg.getBizDetail() instanceof PushMonthCardExpire) {
                        PushMonthCardExpire expire = (PushMonthCardExpire) pushMsg.getBizDetail();
                        message = expire.getPlate_no() + "(" + expire.getPark_name()+")"+ "月保卡即将到期";
                    }
                }
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(null);
                builder.setMessage(message);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BaseActivity.startTo(BaseActivity.this, MonthCardListActivity.class);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else if (event != null && event.getEventType() == 5) {   //提现
                DT.debug("onEvent type: CODE_WITHDRAW");
                if (!TextUtils.isEmpty(event.getJsonData())) {
                    final PushWithdraw withdraw = UmengPush.parseDataToObject(event.getJsonData(), PushWithdraw.class);
                    if (withdraw != null) {
                        String message = withdraw.getMessage();
                        if (TextUtils.isEmpty(message))
                            message = "提现通知";
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setTitle(null);
                        builder.setMessage(message);
                        builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DT.debug("withdraw:"+withdraw.getMessage());
                                Intent intent = new Intent(BaseActivity.this, RecordsDetailActivity.class);
                                // Code "10" is the withdrawal entry in business_map. The
                                // withdrawal's time_end is passed under the time_create key.
                                intent.putExtra("business_code", "10");
                                intent.putExtra("out_trade_no", withdraw.getOut_trade_no());
                                intent.putExtra("time_create", withdraw.getTime_end());
                                intent.putExtra("total_fee", withdraw.getTotal_fee());
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                }
            }

        }

    }
}
