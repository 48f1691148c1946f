/*
 * Feeds a view pager with banner pages built from a fixed array of recommendation items. getItem
 * folds the pager position onto the array and builds a new BannerFragment that carries that item
 * and its index in its arguments bundle. Each fragment restores both in onCreate, loads the item's
 * image into a view one third of the screen width tall, and reports taps to the click listener.
 * That listener sits in a static field shared by all banner fragments, and each getInstance call
 * sets it anew.
 */
package com.lannovio.parkplus.adapter;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.RecommendInfo;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DensityUtil;
import com.lannovio.parkplus.view.MyBannerView;

/**
 * Reports Integer.MAX_VALUE pages so the banner can scroll without end, or none without data.
 * Each pager position wraps onto an index of the data array.
 */
public class BannerAdapter extends FragmentPagerAdapter {
    static DebugTool DT = DebugTool.getLogger(BannerAdapter.class);
    private static String TAG = "BannerAdapter";
    private MyBannerView.OnBannerClick onBannerClick;
    private RecommendInfo[] mDataList;

    BannerFragment[] cacheFragment;

    public BannerAdapter(FragmentManager fm, RecommendInfo[] data, MyBannerView.OnBannerClick listener) {
        super(fm);
        this.mDataList = data;

        // data must be non-null here because its length is read directly. An empty array is
        // accepted and gives no pages.
        cacheFragment = new BannerFragment[data.length];
        this.onBannerClick = listener;
    }

    @Override
    public int getCount() {
        return mDataList.length > 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public Fragment getItem(int position) {
        if (mDataList == null || mDataList.length <= 0) {
            return null;
        }
        // map the endless pager position onto the data array
        int actualPosition = position % mDataList.length;
        // Java's remainder takes the sign of the dividend, so a negative position would give a
        // negative index; adding the length brings it back into range, e.g. -1 % 3 = -1 becomes 2.
        if (actualPosition < 0) {
            actualPosition = actualPosition + mDataList.length;
        }

        if (actualPosition < mDataList.length) {
            // Each call builds a new fragment; with three items, positions 1, 4 and 7 all get item
            // 1, since 7 % 3 = 1.
            return BannerFragment.getInstance(actualPosition, mDataList[actualPosition], onBannerClick);
        }
        return null;
    }

    public static class BannerFragment extends Fragment {
        RecommendInfo data;
        int position;
        /**
         * Static, so every BannerFragment reports to the listener passed in the most recent
         * getInstance call.
         */
        static MyBannerView.OnBannerClick onBannerClick;

        public BannerFragment() {
        }

        /**
         * The item and its index travel in the arguments bundle so the fragment can restore them
         * when the system recreates it; this is why the item goes in as a Serializable.
         */
        public static BannerFragment getInstance(int position, RecommendInfo data, MyBannerView.OnBannerClick listener) {
            onBannerClick = listener;
            BannerFragment fragment = new BannerFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads back the values stored by getInstance under the same keys.
            Bundle bundle = getArguments();
            if (bundle != null) {
                data = (RecommendInfo) bundle.getSerializable("data");
                position = bundle.getInt("position");
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_banner, container, false);
            SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.item_iv_banner);
            String image = data.getImage();
            if (!TextUtils.isEmpty(image)) {
                Uri headUri = Uri.parse(image);
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(headUri).setAutoPlayAnimations(true).build();
                iv.setController(draweeController);
                // The image gets an explicit size only when an image URL exists and the screen
                // width is positive; a width of 1080 pixels gives a 1080 by 360 image.
                int screenW = DensityUtil.getWidth(getActivity());
                if (screenW > 0) {
                    int itemH = ((int) (screenW / 3.0));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenW, itemH);
                    iv.setLayoutParams(lp);
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerClick != null) {
                        // Passes the index within the data array, not the pager position.
                        onBannerClick.onItemClick(position, data);
                    }
                }
            });
            return view;
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }
    }
}
