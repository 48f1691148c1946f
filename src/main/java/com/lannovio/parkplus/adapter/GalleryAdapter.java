/*
 * Shows a list of image URLs in a RecyclerView as square cells a third of the screen width wide,
 * each holding a Fresco image inset on both sides. The constructor computes both sizes once from
 * DensityUtil, onCreateViewHolder applies them to every new cell, and onBindViewHolder gives the
 * image view a controller for its URL.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DensityUtil;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    DebugTool DT = DebugTool.getLogger(GalleryAdapter.class);
    private LayoutInflater mInflater;
    private List<String> mDatas;
    /**
     * Stays 0 when the screen width is not positive, in which case cells keep the sizes from their
     * layout.
     */
    private int itemWidth = 0;
    private int imgWidth = 0;

    public GalleryAdapter(Context context, List<String> datas)
    {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        int w = DensityUtil.getWidth(context);
        if (w > 0){
            // The cast truncates toward zero, e.g. a width of 1000 gives 333.
            itemWidth = (int)(w/3f);
            DT.debug("itemWidth:"+itemWidth);
            // The image is two 4 dp margins narrower than its cell; if dip2px returns 12, a 360 px
            // cell holds a 336 px image.
            imgWidth = itemWidth - DensityUtil.dip2px(context, 4) * 2;
        }
    }

    @Override
    public int getItemCount()
    {
        // datas must be non-null, because its size is read directly.
        return mDatas.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = mInflater.inflate(R.layout.item_park_img, viewGroup,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mLyt = (LinearLayout) view.findViewById(R.id.park_item_lyt);
        viewHolder.mImg = (SimpleDraweeView) view.findViewById(R.id.park_iv);

        if (itemWidth > 0){
            // Both views get LinearLayout params, so a square image of imgWidth sits inside a
            // square cell of itemWidth.
            viewHolder.mLyt.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
            viewHolder.mImg.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i)
    {
        // An empty URL clears the controller the view already had.
        if (!TextUtils.isEmpty(mDatas.get(i))){
            // Animated images start playing once loaded.
            DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(mDatas.get(i))).setAutoPlayAnimations(true).build();
            viewHolder.mImg.setController(draweeController);
        } else {
            viewHolder.mImg.setController(null);
        }
    }


    /**
     * Its fields are assigned by onCreateViewHolder after construction.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        LinearLayout mLyt;
        SimpleDraweeView mImg;

        public ViewHolder(View view)
        {
            super(view);
        }
    }


}
