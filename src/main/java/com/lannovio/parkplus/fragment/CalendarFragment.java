/*
 * Shows one month of a calendar as a seven-column grid, with the month chosen by an offset passed
 * through the fragment arguments. Tapping a day of the shown month toggles its selection and
 * restyles that cell in place. The adapter's whole data list then goes to the host, if the host
 * implements OnSelectChangeListener. Days outside the shown month ignore taps.
 */
package com.lannovio.parkplus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.CalendarAdapter;
import com.lannovio.parkplus.app.BaseFragment;
import com.lannovio.parkplus.beans.CalendarInfo;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.Date;
import java.util.List;

public class CalendarFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    DebugTool DT = DebugTool.getLogger(CalendarFragment.class);

    /**
     * Bundle key under which newInstance stores the month offset that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "offset";
    //显示日历的网格视图
    private GridView gv;
    //gridview的适配器
    private CalendarAdapter adapter;
    /**
     * Month offset handed to CalendarAdapter; it stays 0 when no arguments were set.
     */
    private int offset;
    /**
     * Captured once when the fragment is built, and used to find today's cell when a day is
     * unselected.
     */
    private final Date currentDate = new Date();

    /**
     * Set only when the attached context implements the interface and cleared in onDetach, so
     * every use checks for null.
     */
    OnSelectChangeListener mListener;

    public interface OnSelectChangeListener {
        void onChange(List<CalendarInfo> dataList);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSelectChangeListener) {
            mListener = (OnSelectChangeListener) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param offset month offset of the calendar page.
     * @return A new instance of fragment CalendarFragment.
     */
    public static CalendarFragment newInstance(int offset) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, offset);
        fragment.setArguments(args);
        return fragment;
    }

    public CalendarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            offset = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View mRoot = inflater.inflate(R.layout.fm_calendar, container, false);

        // Start time for the onCreateView duration that is logged below.
        long t = System.currentTimeMillis();



        gv = (GridView) mRoot.findViewById(R.id.gridview);
        gv.setNumColumns(7);
        gv.setOnItemClickListener(this);

        // Taps read CalendarInfo items and the current month back from this adapter.
        adapter = new CalendarAdapter(getActivity(), offset);
        gv.setAdapter(adapter);

        DT.debug("FM onCreateView time:"+(System.currentTimeMillis() - t));

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        DT.debug("onResume:" + offset);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DT.debug("onHiddenChanged:" + offset);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DT.debug("setUserVisibleHint:" + offset);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // Positions with no item or no date are ignored.
        CalendarInfo da = ((CalendarAdapter) parent.getAdapter()).getItem(position);
        if (da == null || da.getDate() == null){
            return;
        }
        //当不是当前月的日期时不可重复选取且没有选取的高亮显示
        if (((CalendarAdapter) parent.getAdapter()).getCurrentMonth() != da.getDate().getMonth()) {
            return;
        }

        // The selection flag lives on the data item, and the tapped view is restyled directly
        // instead of refreshing the adapter.
        da.setIsSelect(!da.isSelect());
        RelativeLayout lyt = (RelativeLayout) view.findViewById(R.id.calendar_lyt);
        TextView tvDate = (TextView) view.findViewById(R.id.calendar_tv_date);
        TextView tvTips = (TextView) view.findViewById(R.id.calendar_tv_tips);
        View viewDot = view.findViewById(R.id.calendar_view_dot);
        // A selected day gets the highlight background, white text and the "停驶" tip, with the dot
        // hidden.
        if (da.isSelect()) {
            lyt.setBackgroundResource(R.drawable.btn_calendar_select);
            tvDate.setTextColor(getResources().getColor(R.color.white));
            tvTips.setText("停驶");
            viewDot.setVisibility(View.GONE);
        } else {
            // Unselecting clears the background, tip and dot first; the today check below may
            // bring the tip and dot back.
            lyt.setBackgroundDrawable(null);
            tvDate.setTextColor(getResources().getColor(R.color.text_black87));
            tvTips.setText("");
            viewDot.setVisibility(View.GONE);

            // Unselecting today's cell restores its "今天" label and dot. Year, month and day are
            // compared.
            if (da.getDate().getYear() == currentDate.getYear() && da.getDate().getMonth() == currentDate.getMonth() && da.getDate().getDate() == currentDate.getDate()) {
                tvTips.setText("今天");
                viewDot.setVisibility(View.VISIBLE);
            }
        }

        if (mListener != null) {
            // The listener receives the adapter's full list, not only the tapped day, so it can
            // collect every selected date.
            mListener.onChange(((CalendarAdapter) parent.getAdapter()).getmDataList());
        }
    }


}
