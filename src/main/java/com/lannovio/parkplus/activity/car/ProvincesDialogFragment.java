/*
 * Shows a bottom-anchored dialog of province abbreviation keys, four rows of ten cells, for
 * choosing a plate prefix. onAttach requires the host activity to implement OnProvinceListener.
 * The province passed to newInstance is kept in the arguments and marks its key as selected.
 * Tapping a key reports that province and dismisses the dialog; the OK button reports the current
 * province when it is non-empty and dismisses in either case. Empty strings in the row arrays
 * become blank cells with no listener, so every row has ten equal cells and the keys line up in
 * columns.
 */
package com.lannovio.parkplus.activity.car;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.utils.DebugTool;
import com.lannovio.parkplus.utils.DensityUtil;

public class ProvincesDialogFragment extends DialogFragment implements View.OnClickListener {

    DebugTool DT = DebugTool.getLogger(ProvincesDialogFragment.class);

    OnProvinceListener mListener;
    String mCurrentProvince;

    Button mOkBtn;

    LinearLayout mRowLyt1, mRowLyt2, mRowLyt3, mRowLyt4;

    /**
     * Each row holds exactly ten entries to match the width / 10 cell size worked out in
     * initViews.
     */
    final String[] PROVINCES_ROW1 = {"京", "津", "沪", "渝", "蒙", "新", "藏", "宁", "桂", "贵"};
    final String[] PROVINCES_ROW2 = {"云", "黑", "吉", "辽", "晋", "冀", "青", "鲁", "豫", "苏"};
    final String[] PROVINCES_ROW3 = {"", "皖", "浙", "闽", "赣", "湘", "鄂", "粤", "琼", ""};
    final String[] PROVINCES_ROW4 = {"", "", "", "甘", "陕", "川", "港", "澳", "", ""};

    public interface OnProvinceListener {
        void selectProvince(String province);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws, so the dialog can only
        // be shown from such an activity.
        if (!(context instanceof OnProvinceListener)) {
            throw new RuntimeException(context.toString() + "must implement OnProvinceListener");
        }
        mListener = (OnProvinceListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onClick checks for null before calling back.
        mListener = null;
    }

    public static ProvincesDialogFragment newInstance(String province) {
        ProvincesDialogFragment fragment = new ProvincesDialogFragment();
        Bundle bundle = new Bundle();
        // The key "province" must match the one read in onCreate.
        bundle.putString("province", province);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when no province was given, and then no key starts selected.
            mCurrentProvince = getArguments().getString("province");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_provinces_dialog, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        mRowLyt1 = (LinearLayout) root.findViewById(R.id.province_lyt_row1);
        mRowLyt2 = (LinearLayout) root.findViewById(R.id.province_lyt_row2);
        mRowLyt3 = (LinearLayout) root.findViewById(R.id.province_lyt_row3);
        mRowLyt4 = (LinearLayout) root.findViewById(R.id.province_lyt_row4);
        mOkBtn = (Button) root.findViewById(R.id.car_btn_ok);
        mOkBtn.setOnClickListener(this);

        int width = DensityUtil.getWidth(getActivity());
        int horizontalMargin = DensityUtil.dip2px(getActivity(), 4f);
        int verticalMargin = DensityUtil.dip2px(getActivity(), 2f);
        // Each cell takes a tenth of the width minus both side margins. With width 1080 and
        // horizontalMargin = 12, itemWidth = 108 - 24 = 84 and itemHeight = (int) 100.8 = 100.
        int itemWidth = (int) (width / 10f);
        itemWidth = itemWidth - horizontalMargin * 2;
        int itemHeight = (int) (itemWidth * 1.2f);

        // itemLy stays null when a tenth of the screen width is no wider than both margins
        // together; cells then keep default layout params. Every cell shares this one params
        // object.
        LinearLayout.LayoutParams itemLy = null;
        if (itemWidth > 0) {
            itemLy = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            itemLy.leftMargin = horizontalMargin;
            itemLy.rightMargin = horizontalMargin;
            itemLy.topMargin = verticalMargin;
            itemLy.bottomMargin = verticalMargin;
        }

        initDatas(mRowLyt1, PROVINCES_ROW1, itemLy);
        initDatas(mRowLyt2, PROVINCES_ROW2, itemLy);
        initDatas(mRowLyt3, PROVINCES_ROW3, itemLy);
        initDatas(mRowLyt4, PROVINCES_ROW4, itemLy);
    }

    private void initDatas(LinearLayout rowLyt, String[] PROVINCES, LinearLayout.LayoutParams itemLy) {
        for (int i = 0; i < PROVINCES.length; i++) {
            TextView item = new TextView(getActivity());
            // Blank entries get no text, tag or listener, so they act as spacers that cannot be
            // clicked.
            if (!TextUtils.isEmpty(PROVINCES[i])) {
                item.setText(PROVINCES[i]);
                item.setBackgroundResource(R.drawable.btn_addcar_province_item);
                item.setTextColor(getResources().getColor(R.color.white));
                item.setTag(PROVINCES[i]);
                item.setOnClickListener(this);
                // For example, newInstance("沪") marks the third key of row one as selected.
                if (mCurrentProvince != null && mCurrentProvince.equals(PROVINCES[i])) {
                    item.setSelected(true);
                }
            }
            if (itemLy != null) {
                item.setLayoutParams(itemLy);
            }
            // Blank cells are also centred and added, which keeps ten cells in every row.
            item.setGravity(Gravity.CENTER);
            rowLyt.addView(item);
        }
    }

    private void initDatas() {

    }

    @Override
    public void onClick(View v) {
        if (v == mOkBtn) {
            // With no listener or no province, OK closes the dialog without reporting anything.
            if (mListener != null && !TextUtils.isEmpty(mCurrentProvince)) {
                mListener.selectProvince(mCurrentProvince);
                dismiss();
            } else {
                dismiss();
            }
        } else {
            // Any other click comes from a key, whose tag is its province string. mCurrentProvince
            // is updated even when there is no listener, but the dialog then stays open.
            mCurrentProvince = (String) v.getTag();
            if (!TextUtils.isEmpty(mCurrentProvince) && mListener != null) {
                mListener.selectProvince(mCurrentProvince);
                dismiss();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog with no title that closes on an outside touch, and whose window is pinned to
        // the bottom at full screen width.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomPickImgFragmentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        dialog.setContentView(R.layout.fm_provinces_dialog);
        //点击对话框外部时关闭对话框
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        return dialog;
    }
}
