package com.lannovio.parkplus.view;

import com.lannovio.parkplus.beans.RecommendInfo;

/**
 * Holds the tap listener of the recommendation banner pages (BannerAdapter).
 */
public class MyBannerView {

    /** A tap on a banner page. */
    public interface OnBannerClick {
        void onItemClick(int position, RecommendInfo data);
    }
}
