package com.lannovio.parkplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lannovio.parkplus.R;

/**
 * Shows the parks near the user one after another: each setText fills the hidden child
 * (layout_home_parkinfo, made by the factory) with the park's name, distance and type and
 * switches to it.
 */
public class ParkSwitcher extends ViewSwitcher {

    public ParkSwitcher(Context context) {
        super(context);
    }

    public ParkSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param distance metres
     * @param parkType "1" 停车场, any other value 收费站
     */
    public void setText(String parkName, int distance, String parkType) {
        // the child not shown now
        View next = getChildAt(getDisplayedChild() == 0 ? 1 : 0);
        TextView nameView = (TextView) next.findViewById(R.id.home_park_tv_name);
        TextView distanceView = (TextView) next.findViewById(R.id.home_park_tv_distance);
        TextView typeView = (TextView) next.findViewById(R.id.home_park_tv_type);
        nameView.setText(parkName);
        distanceView.setText(distance < 1000 ? distance + "m" : String.format("%.1fkm", distance / 1000f));
        typeView.setText("1".equals(parkType) ? "停车场" : "收费站");
        typeView.setVisibility(View.VISIBLE);
        showNext();
    }
}
