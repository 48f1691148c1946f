package com.lannovio.parkplus.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.lannovio.parkplus.beans.RecommendInfo;

/**
 * The recommendation banner pager (its pages come from BannerAdapter).
 */
public class MyBannerView extends ViewPager {

    /** A tap on a banner page. */
    public interface OnBannerClick {
        void onItemClick(int position, RecommendInfo data);
    }

    public MyBannerView(Context context) {
        super(context);
    }

    public MyBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
