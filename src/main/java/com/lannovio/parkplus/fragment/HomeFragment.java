/*
 * Builds the home screen: it inflates the layout, wires taps on the icons, avatar, car label and
 * menu rows to the screens they open, and fades the avatar as the page scrolls. A pre-draw
 * listener measures the header once and stores the scroll distance in hideHeight, which the scroll
 * listener then reads to choose whether the toolbar or the scroll view sits on top. Each resume
 * refreshes the avatar and the selected car after a short delay.
 */
package com.lannovio.parkplus.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.activity.CardCoupons.CardCouponsActivity;
import com.lannovio.parkplus.activity.InsuranceActivity;
import com.lannovio.parkplus.activity.ScanActivity;
import com.lannovio.parkplus.activity.SettingsActivity;
import com.lannovio.parkplus.activity.car.MyCarActivity;
import com.lannovio.parkplus.activity.pocket.MyPocketActivity;
import com.lannovio.parkplus.activity.users.PersonalInfoActivity;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.app.BaseFragment;
import com.lannovio.parkplus.beans.CarInfo;
import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.manager.CarManager;
import com.lannovio.parkplus.manager.LoginState;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DensityUtil;
import com.lannovio.parkplus.view.MyScrollView;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    DebugTool DT = DebugTool.getLogger(HomeFragment.class);

    MyScrollView mScrollView;
    ImageView mLeftIcon;
    ImageView mRightIcon;
    RelativeLayout parentLyt;
    LinearLayout toolbarLyt;

    /**
     * Set once the pre-draw listener has computed hideHeight, so later draw passes skip the
     * measurement.
     */
    boolean isMeasured=false;
    SimpleDraweeView mHeadView;
    TextView mCarView;
    LinearLayout mHeadLyt;

    LinearLayout mCardLyt;
    LinearLayout mMoneyLyt;
    LinearLayout mSettingLyt;

    LinearLayout mNodataLyt;
    LinearLayout mDataLyt;

    TextView mWeizhangCountView;
    TextView mWeizhangPriceView;
    TextView mWeizhangPointView;
    TextView mWeizhangInfoView;
    TextView mBaoxianJqView;
    TextView mBaoxianSyView;
    TextView mBaoxianBuyView;

    /**
     * Scroll offset at which the header counts as hidden. It stays 0 until the first pre-draw
     * pass, so scrolls before then take the toolbar-on-top branch and keep full alpha.
     */
    int hideHeight;

    public HomeFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_home, container, false);
        initPageView(view);
        process();
        return view;
    }
    /**
     * Must run before any scroll or click event, because the listeners read the fields assigned
     * here. Handlers are attached only to the icons, toolbar, avatar, car label, three menu rows
     * and the insurance buy link.
     */
    protected void initPageView(View view) {
        mLeftIcon = (ImageView)view.findViewById(R.id.home_icon_left);
        mLeftIcon.setOnClickListener(this);
        mRightIcon = (ImageView)view.findViewById(R.id.home_icon_right);
        mRightIcon.setOnClickListener(this);

        mScrollView = (MyScrollView)view.findViewById(R.id.home_scroll_view);
        parentLyt = (RelativeLayout)view.findViewById(R.id.home_root_lyt);
        toolbarLyt = (LinearLayout)view.findViewById(R.id.home_toolbarLyt);
        toolbarLyt.setOnClickListener(this);

        mHeadLyt = (LinearLayout)view.findViewById(R.id.home_lyt_head);
        mHeadView = (SimpleDraweeView)view.findViewById(R.id.home_iv_head);
        mHeadView.setOnClickListener(this);
        // Circular rounding is set on the drawee hierarchy, so any image loaded later by
        // showUserInfo is shown as a circle.
        RoundingParams mRoundParams=new RoundingParams();
        mRoundParams.setRoundAsCircle(true);
        mHeadView.getHierarchy().setRoundingParams(mRoundParams);
        mCarView = (TextView)view.findViewById(R.id.home_tv_car_info);
        mCarView.setOnClickListener(this);

        mCardLyt= (LinearLayout)view.findViewById(R.id.home_lyt_cards);
        mCardLyt.setOnClickListener(this);
        mMoneyLyt = (LinearLayout)view.findViewById(R.id.home_lyt_money);
        mMoneyLyt.setOnClickListener(this);
        mSettingLyt = (LinearLayout)view.findViewById(R.id.home_lyt_setting);
        mSettingLyt.setOnClickListener(this);

        ViewTreeObserver observer = parentLyt.getViewTreeObserver();
        // Runs before every frame but measures only on the first pass. Returning true lets each
        // draw proceed.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (isMeasured == false) {
                    int headHeight = mHeadView.getMeasuredHeight();
                    int toolbarHeight = toolbarLyt.getMeasuredHeight();

                    // 隐藏区域
                    hideHeight = DensityUtil.dip2px(getActivity(), 16)+ headHeight - toolbarHeight;
                    DT.debug("headHeight:"+headHeight);
                    DT.debug("toolbarHeight:"+toolbarHeight);
                    isMeasured = true;
                }
                return true;
            }
        });

        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // Past hideHeight the toolbar is raised above the scroll view; below it the scroll
                // view is raised. In both cases the two icons are raised last so they stay on top
                // and remain tappable.
                if (scrollY >= hideHeight){
                    parentLyt.bringChildToFront(toolbarLyt);
                    parentLyt.bringChildToFront(mLeftIcon);
                    parentLyt.bringChildToFront(mRightIcon);
                }else {
                    parentLyt.bringChildToFront(mScrollView);
                    parentLyt.bringChildToFront(mLeftIcon);
                    parentLyt.bringChildToFront(mRightIcon);
                }

                DT.debug("scrollY:"+scrollY);

                try {
                    // The fade is applied only once hideHeight is known and the offset is
                    // non-negative; otherwise the value reset is 255.
                    if (scrollY>=0&&hideHeight>0){
                    // The fraction of hideHeight scrolled is scaled to 0..255. With hideHeight 200
                    // and scrollY 100, 100/200*255 = 127.5 truncates to 127, so 128 is passed.
                    // Offsets beyond hideHeight give values over 255 and skip the update.
                    int alpha = (int) (scrollY /(1.0f*hideHeight) *255);//算出一个百分比，然后计算出应该透明的颜色值
                    if (alpha >=0&&alpha<=255){
                        mHeadView.setAlpha(255-alpha);
                    }
                    }else {
                        mHeadView.setAlpha( 255);
                    }
                }catch (Exception e){

                }
            }
        });

        mNodataLyt= (LinearLayout)view.findViewById(R.id.home_lyt_nodata);
        mDataLyt = (LinearLayout)view.findViewById(R.id.home_lyt_data);
        mWeizhangCountView = (TextView)view.findViewById(R.id.home_tv_weizhang_count);
        mWeizhangPriceView = (TextView)view.findViewById(R.id.home_tv_weizhang_price);
        mWeizhangPointView = (TextView)view.findViewById(R.id.home_tv_weizhang_points);
        mWeizhangInfoView  = (TextView)view.findViewById(R.id.home_tv_weizhang_info);

        mBaoxianJqView = (TextView)view.findViewById(R.id.home_tv_baoxian_jiaoqiang);
        mBaoxianSyView = (TextView)view.findViewById(R.id.home_tv_baoxian_shangye);
        mBaoxianBuyView = (TextView)view.findViewById(R.id.home_tv_baoxian_buy);
        mBaoxianBuyView.setOnClickListener(this);
    }
    /**
     * The refresh is posted 750ms after resume instead of run directly, so the views update
     * shortly after the screen is shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable(){
            public void run() {
                showUiData();
            }
        }, 750);
    }


    protected void process() {
        DT.debug("process");
    }

    /**
     * The user avatar is filled first, then the car label and the data/no-data panels.
     */
    private void showUiData(){
        showUserInfo();
        showMyCar();
    }
    /**
     * With a selected car, the data panel is shown; if its plate is empty, the label keeps
     * whatever text it had. Without a car, the label becomes an add-car prompt and the no-data
     * panel is shown instead.
     */
    private void showMyCar(){
        CarInfo carInfo=CarManager.getMySelectCar(getActivity());
        if (carInfo!=null){
            if (!TextUtils.isEmpty(carInfo.getPlate_no())){
                mCarView.setText(carInfo.getPlate_no()+" >");
            }
            mDataLyt.setVisibility(View.VISIBLE);
            mNodataLyt.setVisibility(View.GONE);
        }else {
            mCarView.setText("+添加车辆信息");
            mDataLyt.setVisibility(View.GONE);
            mNodataLyt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The avatar is changed only when a user is logged in and has a non-empty image URL; otherwise
     * the current image stays. Animated images play automatically.
     */
    private void showUserInfo(){
        RegisterLoginInfo registerLoginInfo=  LoginState.getLoginUser(getActivity());
        if (registerLoginInfo!=null){
            if (!TextUtils.isEmpty(registerLoginInfo.getHead_img())){
                DraweeController draweeController=Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(registerLoginInfo.getHead_img()))
                        .setAutoPlayAnimations(true)
                        .build();
                mHeadView.setController(draweeController);
            }
        }
    }



    @Override
    public void onClick(View v) {
        if(v == mLeftIcon ){
            BaseActivity.startTo(getActivity(), ScanActivity.class);
        }else if (v == mRightIcon){
            // no action for the right icon
        }else if (v== mHeadView){
            BaseActivity.startTo(getActivity(), PersonalInfoActivity.class);
        }else if (v== mCarView){
            BaseActivity.startTo(getActivity(), MyCarActivity.class);
        }else if (v == mCardLyt){
            BaseActivity.startTo(getActivity(), CardCouponsActivity.class);
        }else if (v == mMoneyLyt){
            BaseActivity.startTo(getActivity(), MyPocketActivity.class);
        }else if (v == mSettingLyt){
            BaseActivity.startTo(getActivity(), SettingsActivity.class);
        }else  if (v == mBaoxianBuyView){
            startActivity(new Intent().setClass(getActivity(), InsuranceActivity.class));
        }

    }
}
