/*
 * Inflates the discover screen and fills a horizontal RecyclerView with nine bundled image
 * resources. These go to GalleryAdapter as URI strings, and the list is scrolled so the third
 * image sits at the leading edge. The fragment also holds a pager adapter whose pages are
 * CalendarFragments, each given a month offset centred on the middle page.
 */
package com.lannovio.parkplus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.GalleryAdapter;
import com.lannovio.parkplus.app.BaseFragment;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoverFragment extends BaseFragment {
    DebugTool DT = DebugTool.getLogger(DiscoverFragment.class);
    private ViewPager mViewPager;
    /**
     * Page count for the calendar pager: 5 * 24 = 120 pages.
     */
    private int itemCount = 5 * 24;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mRoot = inflater.inflate(R.layout.fm_discover, container, false);

        List<Integer> mDatas = new ArrayList<Integer>(Arrays.asList(
                R.mipmap.ic_card_package,
                R.mipmap.ic_camera_blue,
                R.mipmap.ic_home_discover,
                R.mipmap.img_user,
                R.mipmap.ic_electric_card,
                R.mipmap.ic_home_baoxian,
                R.mipmap.ic_home_baoyang,
                R.mipmap.ic_home_me,
                R.mipmap.ic_home_money

        ));
        RecyclerView mRecyclerView = (RecyclerView) mRoot.findViewById(R.id.id_recyclerview_horizontal );
        //设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //设置adapter
        List<String> mUris = new ArrayList<String>();
        for (Integer id : mDatas) mUris.add("res:///" + id);
        GalleryAdapter mAdapter = new GalleryAdapter(getActivity(), mUris);
        mRecyclerView.setAdapter(mAdapter);

        // Position 2 with offset 0 puts the third image flush with the start of the list.
        linearLayoutManager.scrollToPositionWithOffset(2 ,0);


        return mRoot;
    }

    /**
     * Each position maps to a new CalendarFragment; FragmentStatePagerAdapter keeps fragments only
     * for nearby pages and saves the state of the rest.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Fragment getItem(int position) {
            if (position < itemCount) {
                // Offsets are centred on zero: with 120 pages, position 0 gives -60, 60 gives 0
                // and 119 gives 59.
                int offset = position - itemCount/2;
                CalendarFragment fragment = CalendarFragment.newInstance(offset);
                return fragment;
            }
            // Reached only for positions beyond the page count.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public float getPageWidth(int position) {

            DT.debug( "getPageWidth  position1:" + position );
            DT.debug( "getPageWidth  position2:" + mViewPager.getCurrentItem() );
            // Each page takes 0.6 of the pager width, so neighbouring pages show partly at the
            // sides.
            return 0.6f;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page when the data set
            // changes.
            return POSITION_NONE;
        }
    }
}
