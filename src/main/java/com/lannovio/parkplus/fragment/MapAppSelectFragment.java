/*
 * Shows a dialog pinned to the bottom of the screen with two map choices and a cancel entry.
 * onCreateDialog builds the window, finds the three text views and makes the fragment their click
 * handler. onClick turns a tap into code 1 or 2 and hands it to the listener given to newInstance.
 * Cancel, or a tap outside, closes the dialog without reporting anything.
 */
package com.lannovio.parkplus.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.utils.DebugTool;

/**
 * Bottom-anchored choice of the map app that takes the route: 1 = Baidu map, 2 = AutoNavi (Gaode)
 * map. A choice is reported to the listener and closes the dialog.
 */
public class MapAppSelectFragment extends DialogFragment implements View.OnClickListener {

    DebugTool DT = DebugTool.getLogger(MapAppSelectFragment.class);

    OnSelectListener mListener;

    TextView mBaiduTv, mGaodeTv, mCancelTv;

    public interface OnSelectListener {
        void selectFinish(int selectPosition);
    }

    public static MapAppSelectFragment newInstance(OnSelectListener listener) {
        MapAppSelectFragment fragment = new MapAppSelectFragment();
        // Kept in a field: a listener cannot go into the arguments, so a recreated dialog reports nothing.
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Identity comparison works because these fields hold the exact views that got this click
        // listener. Any other view, here the cancel entry, falls through to dismiss.
        if (v == mBaiduTv) {
            select(1);
        } else if (v == mGaodeTv) {
            select(2);
        } else {
            dismiss();
        }
    }

    private void select(int position) {
        DT.debug("selectFinish " + position);
        // The null check covers a fragment built without newInstance; the choice is then only
        // logged before the dialog closes.
        if (mListener != null) {
            mListener.selectFinish(position);
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomPickImgFragmentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        dialog.setContentView(R.layout.fm_map_app_select);
        //点击对话框外部时关闭对话框
        dialog.setCanceledOnTouchOutside(true);

        mBaiduTv = (TextView) dialog.findViewById(R.id.map_tv_baidu);
        mGaodeTv = (TextView) dialog.findViewById(R.id.map_tv_gaode);
        mCancelTv = (TextView) dialog.findViewById(R.id.map_tv_cancel);
        mBaiduTv.setOnClickListener(this);
        mGaodeTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

        // Bottom gravity with MATCH_PARENT width turns the dialog into a full-width sheet along
        // the bottom edge of the screen.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        return dialog;
    }
}
