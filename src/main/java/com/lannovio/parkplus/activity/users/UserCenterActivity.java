/*
 * Shows the signed-in user's account hub and sends taps on its entries to the matching screens.
 * The hub holds the avatar and name, the wallet balance, the bank-card and month-card counts, and
 * the number of cars with how many are still unverified. Most values come from locally stored
 * state read through LoginState and the manager classes. onResume re-reads the user, balance and
 * cars each time the screen returns, while the bank and month-card counts are filled in process
 * and then refreshed only by incoming MessageEvents. Most entries send a logged-out user to
 * LoginActivity instead of their target. The static instance field exposes the live screen while
 * it exists.
 */
package com.lannovio.parkplus.activity.users;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.CardCoupons.MonthCardListActivity;
import com.lannovio.parkplus.activity.RecommendListActivity;
import com.lannovio.parkplus.activity.SettingsActivity;
import com.lannovio.parkplus.activity.car.MyCarActivity;
import com.lannovio.parkplus.activity.pay.OrderActivity;
import com.lannovio.parkplus.activity.pocket.MyPocketActivity;
import com.lannovio.parkplus.activity.pocket.PocketActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.CarInfo;
import com.lannovio.parkplus.beans.MessageEvent;
import com.lannovio.parkplus.beans.MoneyInfo;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.manager.MoneyManager;
import com.lannovio.parkplus.manager.MonthCardManager;
import com.lannovio.parkplus.manager.BrasaDexManager;
import com.lannovio.parkplus.manager.PocketManager;
import com.lannovio.parkplus.utils.DebugTool;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.greenrobot.eventbus.Subscribe;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set in process() so other code can reach the live screen, and cleared in onDestroy().
     */
    public static UserCenterActivity instance;

    DebugTool DT = DebugTool.getLogger(UserCenterActivity.class);
    private ImageView mBackIv;
    private TextView mSettingIv;
    private SimpleDraweeView mHeadView;
    private TextView mNickTv;
    private LinearLayout mPocketLyt;
    private LinearLayout mMonthCardsLyt;
    private LinearLayout mBankCardsLyt;
    private LinearLayout mCarRela;
    private LinearLayout mMoneyLyt;
    private RelativeLayout mOrderRela;
    private RelativeLayout mRecommendRela;
    TextView mBankCountTv;  // 银行卡张数
    TextView mCardCountTv;  // 月卡张数
    TextView mMoneyTv;  // 钱包余额
    TextView mCarCountTv;   //爱车 数量
    /**
     * Shows how many cars still await verification. It is hidden when there are none, or no cars
     * at all.
     */
    TextView mCarUncerfityCountTv;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_user_center);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);
    }

    @Override
    protected void initPageView() {
        mBackIv = (ImageView)findViewById(R.id.user_iv_back);
        mBackIv.setOnClickListener(this);

        mSettingIv = (TextView)findViewById(R.id.user_iv_setting);
        mSettingIv.setOnClickListener(this);

        mNickTv = (TextView)findViewById(R.id.user_tv_nick);
        mNickTv.setOnClickListener(this);

        mHeadView = (SimpleDraweeView)findViewById(R.id.user_iv_head);
        mHeadView.setOnClickListener(this);
        // Rounding is set on the drawee hierarchy once, so every avatar that showUserInfo later
        // loads is drawn as a circle.
        RoundingParams mRoundParams = new RoundingParams();
        mRoundParams.setRoundAsCircle(true);
        mHeadView.getHierarchy().setRoundingParams(mRoundParams);

        mMoneyLyt = (LinearLayout)findViewById(R.id.user_lyt_money);
        mMoneyLyt.setOnClickListener(this);

        mBankCardsLyt = (LinearLayout)findViewById(R.id.user_lyt_bankcards);
        mBankCardsLyt.setOnClickListener(this);

        mBankCountTv = (TextView)findViewById(R.id.user_tv_bankcount);

        mMonthCardsLyt = (LinearLayout)findViewById(R.id.user_lyt_monthcards);
        mMonthCardsLyt.setOnClickListener(this);

        mCardCountTv = (TextView)findViewById(R.id.user_tv_cardcount);

        mPocketLyt = (LinearLayout)findViewById(R.id.user_lyt_pocket);
        mPocketLyt.setOnClickListener(this);

        mCarRela = (LinearLayout) findViewById(R.id.user_rela_car);
        mCarRela.setOnClickListener(this);

        mOrderRela = (RelativeLayout)findViewById(R.id.user_rela_order);
        mOrderRela.setOnClickListener(this);

        mRecommendRela = (RelativeLayout)findViewById(R.id.user_rela_recommend);
        mRecommendRela.setOnClickListener(this);

        mMoneyTv = (TextView)findViewById(R.id.user_tv_money);

        mCarCountTv = (TextView)findViewById(R.id.user_tv_car_count);

        mCarUncerfityCountTv = (TextView)findViewById(R.id.user_tv_car_uncerfity_count);
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        // Assigned before the login check, so the reference exists even for a logged-out user.
        instance = this;

        // This relies on views found in initPageView, so that method must have run before process.
        if(LoginState.isLogin(this)) {
            showBankInfo();
            // Filled once here. Later changes arrive only through the 1002 event in onEvent.
            mCardCountTv.setText("" + MonthCardManager.getCount(this));

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points at this screen, so a newer instance that has
        // already set it is not wiped when an older one is destroyed.
        if(instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These three read stored state on every resume, so changes made on screens opened from
        // here show up on return.
        showUserInfo();
        showMoneyInfo();
        showCarsInfo();
    }

    /**
     * 展示银行卡信息
     */
    private void showBankInfo(){
        // The count arrives through the callback rather than as a return value, so the label is
        // set whenever onFinish runs.
        PocketManager.getBankCount(this, new PocketManager.OnBankCountListener() {
            @Override
            public void onFinish(String count) {
                mBankCountTv.setText("" + count);
            }
        }, true);
    }

    private void showUserInfo(){
        // 用户头像
        RegisterLoginInfo loginUser = LoginState.getLoginUser(this);
        // With no stored user nothing is changed, and the labels keep what the layout or a
        // previous call showed.
        if(loginUser != null){
            // An empty image URL keeps the current avatar rather than clearing it.
            if(!TextUtils.isEmpty(loginUser.getHead_img())){
                DraweeController draweeController =
                        Fresco.newDraweeControllerBuilder()
                                .setUri(Uri.parse(loginUser.getHead_img()))
                                .setAutoPlayAnimations(true)
                                .build();

                mHeadView.setController(draweeController);
            }


            // The name falls back from nickname, to mobile number, to the sign-up/login prompt.
            if(!TextUtils.isEmpty(loginUser.getNickname())){
                mNickTv.setText(loginUser.getNickname());
            }else if(!TextUtils.isEmpty(loginUser.getMob_no())){
                mNickTv.setText(loginUser.getMob_no());
            }else{
                mNickTv.setText("注册/登录");
            }

        }
    }

    /**
     * 展示余额信息
     */
    private void showMoneyInfo(){

        MoneyInfo money = MoneyManager.getMoneyInfo(this);

        // A missing record and an empty balance both show zero. A present balance string is shown
        // as given after the currency sign, without reformatting.
        if(money != null  && !TextUtils.isEmpty(money.getAvlBal())) {
            mMoneyTv.setText("￥"+money.getAvlBal());
        }else{
            mMoneyTv.setText("￥ 0.00");
        }
    }

    /**
     * 获取爱车信息
     */
    private void showCarsInfo(){
        CarInfo[] cars = CarManager.getMyCarList(this);
        // A null or empty list hides both car labels.
        if(cars != null && cars.length > 0){
            mCarCountTv.setText(cars.length+"辆车");
            mCarCountTv.setVisibility(View.VISIBLE);

            int unCertify = 0;
            // Null cars and cars with no review result are not counted as unverified.
            for(CarInfo car:cars){
                // 审核结果 "0"、"1"、"2" 均视为未认证
                if(car != null && car.getReview_result() != null  && ( car.getReview_result().equals("0") || car.getReview_result().equals("1") || car.getReview_result().equals("2") )){
                    unCertify ++;
                }
            }

            if(unCertify > 0){
                // Example: three cars, one of them with result "2", give "3辆车/" followed by
                // "1辆未认证". With none pending, the count keeps the plain "3辆车" text set above.
                mCarCountTv.setText(cars.length+"辆车/");
                mCarUncerfityCountTv.setText(unCertify+"辆未认证");
                mCarUncerfityCountTv.setVisibility(View.VISIBLE);
            }else{
                mCarUncerfityCountTv.setVisibility(View.GONE);
            }

        }else{
            mCarCountTv.setVisibility(View.GONE);
            mCarUncerfityCountTv.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        if(v == mBackIv){
            finish();
        }else if(v == mSettingIv){  // 设置
            BaseActivity.startTo(this, SettingsActivity.class);

        } else if (v == mHeadView || v == mNickTv) {  // 点击头像
            // Each account entry below follows the same pattern. Logged in, it records the event
            // name and opens the target; logged out, it opens LoginActivity instead.
            if(LoginState.isLogin(this)) {
                umenOnEvent(this, "Center_Avatar");   //点击头像或者昵称
                BaseActivity.startTo(this, PersonalInfoActivity.class);
            }else{
                BaseActivity.startTo(this, LoginActivity.class);
            }
        } else if (v == mPocketLyt) {  // 我的贴心人
            if(LoginState.isLogin(this)) {
                umenOnEvent(this, "Center_ChangeMan");   //点击我的贴心人
                BaseActivity.startTo(this, MyPocketActivity.class);
            }else{
                BaseActivity.startTo(this, LoginActivity.class);
            }
        } else if (v == mMonthCardsLyt) {  // 月租卡
            if(LoginState.isLogin(this)) {
                umenOnEvent(this, "Center_MonthCard");   //点击月租卡
                BaseActivity.startTo(this, MonthCardListActivity.class);
            }else{
                BaseActivity.startTo(this, LoginActivity.class);
            }
        } else if (v == mCarRela) {  // 我的爱车
            if(LoginState.isLogin(this)) {
                umenOnEvent(this, "Center_Car");   //点击 爱车
                BaseActivity.startTo(this, MyCarActivity.class);
            }else{
                BaseActivity.startTo(this, LoginActivity.class);
            }
        } else if (v == mBankCardsLyt) {  // 银行卡
            if(LoginState.isLogin(this)) {
                umenOnEvent(this, "Center_BankCard");   //点击 银行卡

                // The bank screen opens only when checkPocketInfo returns true. Otherwise
                // nothing opens from here.
                if(checkPocketInfo(REQUEST_BRASADEX_BANK)){
                    BrasaDexManager.goToBankActivity(this);
                }
            }else{
                BaseActivity.startTo(this, LoginActivity.class);
            }
        } else if (v == mMoneyLyt) {  // 零钱包
            if(LoginState.isLogin(this)) {
                umenOnEvent(this, "Center_Pocket");
                BaseActivity.startTo(this, PocketActivity.class);
            }else{
                BaseActivity.startTo(this, LoginActivity.class);
            }
        } else if (v == mOrderRela) {  // 我的订单
            if(LoginState.isLogin(this)) {
                umenOnEvent(this, "Center_Order");
                BaseActivity.startTo(this, OrderActivity.class);
            }else{
                BaseActivity.startTo(this, LoginActivity.class);
            }
        } else if (v == mRecommendRela) {  // 邀请有礼
            // Invitations open without a login check, unlike the entries above.
            umenOnEvent(this, "Center_Recommend");
            startTo(this, RecommendListActivity.class);
        }
    }

    @Override
    @Subscribe
    public void onEvent(MessageEvent event) {
        // Base handling runs first. This class then reacts to three event types and ignores the
        // rest, including a null event.
        super.onEvent(event);

        DT.debug("onEvent");
        if(event != null){
            if(event.getEventType() == 1001){    // 登录成功,获取银行卡数量
                DT.debug("onEvent type: CODE_LOGIN_SUCCESS");
                // Refetches the bank count after login, since process fetched it only when the
                // user was already logged in.
                showBankInfo();

            }else if(event.getEventType() == 1002){    // 获取有效月卡数量
                DT.debug("onEvent type: API_MONTH_CARD_OK 月卡列表请求成功");
                // Reads the stored count again rather than taking data from the event.
                mCardCountTv.setText(""+MonthCardManager.getCount(this));

            }else if(event.getEventType() == 1004){    // 获取钱包余额api成功时,获取金额
                DT.debug("onEvent type: API_MONEY_OK 余额接口成功");
                // Uses the same stored-balance read that onResume does.
                showMoneyInfo();
            }
        }


    }
}
