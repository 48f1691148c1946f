// Stand-in for ConvenientBanner: a self-turning ViewPager of holder views with page dots and page clicks.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * setPages fills the pager with a holder view for each position and rebuilds the dots when an
 * indicator is already set; startTurning posts turnTask, which advances one page and reposts
 * itself while turning, and attaching or detaching the view restarts or cancels it.
 */
public class ConvenientBanner<T> extends FrameLayout {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private final List<T> datas = new ArrayList<>();
    private final List<ImageView> dots = new ArrayList<>();
    private int[] pageIndicatorId;
    private OnItemClickListener onItemClickListener;
    private long turningTime;
    private boolean turning;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            int count = datas.size();
            if (turning && count > 1) {
                int next = (viewPager.getCurrentItem() + 1) % count;
                // Unlike the library's banner, which loops on past the last page, this stub turns
                // from the last page back to the first without the slide animation.
                viewPager.setCurrentItem(next, next != 0);
                handler.postDelayed(this, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        super(context);
        init(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        indicatorLayout.setPadding(pad, pad, pad, pad);
        addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    public ConvenientBanner setPages(final CBViewHolderCreator holderCreator, List<T> pages) {
        datas.clear();
        if (pages != null) {
            datas.addAll(pages);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                Holder holder = holderCreator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, datas.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }
        return this;
    }

    /** Turns to the next page every autoTurningTime ms (back to the first after the last). */
    public ConvenientBanner startTurning(long autoTurningTime) {
        stopTurning();
        turningTime = autoTurningTime;
        turning = true;
        handler.postDelayed(turnTask, autoTurningTime);
        return this;
    }

    private void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /** page_indicator: {drawable of a page, drawable of the current page}. */
    public ConvenientBanner setPageIndicator(int[] page_indicator) {
        pageIndicatorId = page_indicator;
        indicatorLayout.removeAllViews();
        dots.clear();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            indicatorLayout.addView(dot, lp);
            dots.add(dot);
        }
        updateDots(viewPager.getCurrentItem());
        return this;
    }

    /** The dots sit bottom-centre from init() on, which CENTER_HORIZONTAL, the only align, keeps. */
    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        return this;
    }

    private void updateDots(int current) {
        if (pageIndicatorId == null || pageIndicatorId.length < 2) {
            return;
        }
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(pageIndicatorId[i == current ? 1 : 0]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(turnTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            handler.removeCallbacks(turnTask);
            handler.postDelayed(turnTask, turningTime);
        }
    }
}
