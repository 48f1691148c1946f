/*
 * Supplies page views for a ConvenientBanner. createView inflates the banner item and keeps its
 * SimpleDraweeView, and UpdateUI later loads the page's image URL into that view through Fresco
 * and sizes it to the screen width. Because UpdateUI draws into the field that createView sets,
 * createView must run first on each holder.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovio.parkplus.R;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DensityUtil;

public class NetworkImageHolderView implements Holder<String>{
    DebugTool DT = DebugTool.getLogger(NetworkImageHolderView.class);
    /**
     * Set by createView and used by UpdateUI.
     */
    private SimpleDraweeView simpleDraweeView;
    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner, null, false);

        simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.item_iv_banner);
        return view;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // A null or empty URL leaves the view as it was.
        if (!TextUtils.isEmpty(data)) {
            Uri headUri = Uri.parse(data);
            // Autoplay lets animated images run once they are loaded.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(headUri)
                    .setAutoPlayAnimations(true)
                    .build();
            simpleDraweeView.setController(controller);

            int width = DensityUtil.getWidth(context);
            if (width > 0) {
                //根据屏幕象素计算出图片应该显示的尺寸
                int h = (int) (width / 2.5);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, h);
                simpleDraweeView.setLayoutParams(lp);
            }
        }
    }
}
