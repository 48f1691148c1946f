/*
 * A dialog without a title bar that shows the sample driving-license image. The image is sized to
 * 80% of the screen width, with its height scaled to keep the image's aspect ratio. When the
 * screen width or the image bounds are unavailable, the layout's own size is kept.
 */
package com.lannovio.parkplus.activity.car;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.utils.DeviceUtils;

public class DrivingLicenseFragment extends DialogFragment {

    public static DrivingLicenseFragment newInstance() {
        DrivingLicenseFragment fragment = new DrivingLicenseFragment();
        return fragment;
    }

    public DrivingLicenseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The no-title feature has to be requested before the dialog's content is set up.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View root = inflater.inflate(R.layout.fragment_driving_license, container, false);
        ImageView img = (ImageView) root.findViewById(R.id.car_iv_license);

        int width = DeviceUtils.getScreenWidth(getActivity());
        if(width > 0) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            // Decodes bounds only: outWidth and outHeight are filled without loading pixels.
            option.inJustDecodeBounds = true;
            option.inSampleSize = 1;
            BitmapFactory.decodeResource(getResources(), R.mipmap.img_driving_license_example, option);
            if (option.outHeight > 0 && option.outWidth > 0) {
                int itemWidth = (int) (width * 0.8);
                // For example, a 1080 px screen gives 864 px width, and a 600×400 image then gives
                // 864×400/600 = 576 px height. Multiplying before dividing keeps integer
                // precision.
                int itemHeight = itemWidth * option.outHeight / option.outWidth;

                Log.d("img","width:"+option.outWidth);
                Log.d("img","height:"+option.outHeight);
                Log.d("img","itemWidth:"+itemWidth);
                Log.d("img","itemHeight:"+itemHeight);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        itemWidth, itemHeight );
                img.setLayoutParams(lp);
            }
        }

        return root;
    }




}
