/*
 * Builds the day cells of a month view and binds them to grid cells. The constructor shifts
 * today's date by a month offset, records that month, moves back to the Monday on or before its
 * first day and fills in consecutive days, which gives 35 or 42 unselected CalendarInfo entries.
 * getView styles each cell from its selection flag, marks today with a tip and a blue dot, and
 * greys out days that fall outside the recorded month.
 */
package com.lannovio.parkplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.beans.CalendarInfo;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    DebugTool DT = DebugTool.getLogger(CalendarAdapter.class);
    private List<CalendarInfo> mDataList;
    /**
     * Captured once at construction; the today marker compares against this moment, not the time
     * of each bind.
     */
    private final Date currentDate;
    private int currentMonth;
    private Context mContext;

    public List<CalendarInfo> getmDataList() {
        return mDataList;
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    // pos为月数的偏移，如果为0，则表示是当前月的数据
    public CalendarAdapter(Context context, int pos) {
        this.currentDate = new Date();
        mContext = context;

        DT.debug("mConvertView init ############");

        long t = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, pos);
        // Read before getStartDate4MonthView rewinds the calendar, because the rewind may move it
        // into the previous month.
        currentMonth = calendar.get(Calendar.MONTH);
        calendar = getStartDate4MonthView(calendar);
        mDataList = new ArrayList<>();
        for (int i = 0; i < 6 * 7; i++) {
            // the sixth row is only shown when it still belongs to the current month
            if (i == 5 * 7) {
                // Example: a 31-day month that starts on a Monday fills cells 0 to 30 with its own
                // days and 31 to 34 with the next month; cell 35 is also in the next month, so the
                // grid stops at 35 cells.
                if (calendar.getTime().getMonth() != currentMonth) {
                    break;
                }
            }
            CalendarInfo info = new CalendarInfo();
            info.setIsSelect(false);
            info.setDate(calendar.getTime());
            mDataList.add(info);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        DT.debug("time:" + (System.currentTimeMillis() - t));
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public CalendarInfo getItem(int position) {
        return mDataList != null && position < mDataList.size() ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarHolder mHolder = null;

        if (convertView == null) {
            mHolder = new CalendarHolder();

            long t = System.currentTimeMillis();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_calendar, null);
            DT.debug("getView  initView  t:" + (System.currentTimeMillis() - t));

            mHolder.lyt = (RelativeLayout) convertView.findViewById(R.id.calendar_lyt);
            mHolder.dateView = (TextView) convertView.findViewById(R.id.calendar_tv_date);
            mHolder.dotView = convertView.findViewById(R.id.calendar_view_dot);
            mHolder.tipView = (TextView) convertView.findViewById(R.id.calendar_tv_tips);

            convertView.setTag(mHolder);
        } else {
            long t = System.currentTimeMillis();
            mHolder = (CalendarHolder) convertView.getTag();
            DT.debug("getView  reuse View from holder t:" + (System.currentTimeMillis() - t));
        }

        CalendarInfo data = getItem(position);
        if (data != null) {
            Date date = data.getDate();
            mHolder.dateView.setText(date.getDate() + "");

            // A selected cell gets the highlight background, white text and its tip, and never the
            // dot.
            if (data.isSelect()) {
                mHolder.lyt.setBackgroundResource(R.drawable.btn_calendar_select);
                mHolder.dateView.setTextColor(mContext.getResources().getColor(R.color.white));
                mHolder.tipView.setText("停驶");
                mHolder.dotView.setVisibility(View.GONE);

            } else {
                // Unselected cells reset background, colour, tip and dot first, since the row may
                // be recycled from a selected cell or from today's cell.
                mHolder.lyt.setBackgroundDrawable(null);
                mHolder.dateView.setTextColor(mContext.getResources().getColor(R.color.text_black87));
                mHolder.tipView.setText("");

                mHolder.dotView.setVisibility(View.GONE);
                // Today is matched by year, month and day against the date captured in the
                // constructor.
                if (date.getYear() == currentDate.getYear()
                        && date.getMonth() == currentDate.getMonth()) {
                    if (date.getDate() == currentDate.getDate()) {
                        mHolder.tipView.setText("今天");
                        mHolder.dotView.setBackgroundResource(R.mipmap.ic_dot_blue);
                        mHolder.dotView.setVisibility(View.VISIBLE);

                    }
                }
            }

            // Runs after both branches, so a leading or trailing day from a neighbouring month
            // always ends with hint-coloured text, even when it is selected.
            if (currentMonth != date.getMonth()) {
                mHolder.dateView.setTextColor(mContext.getResources().getColor(R.color.text_hint));
                convertView.setClickable(false);
            }
        }

        return convertView;
    }

    class CalendarHolder {
        RelativeLayout lyt;
        TextView dateView;
        View dotView;
        TextView tipView;
    }

    /**
     * Mutates and returns the calendar it is given; a null argument comes back unchanged.
     */
    public Calendar getStartDate4MonthView(Calendar mCalendar) {
        if (mCalendar != null) {
            int iStartDay = Calendar.MONDAY;// 周日默认为1,周一为2
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so this gives the number of days
            // since Monday; e.g. a month starting on Wednesday (4) gives 2, and the view starts
            // two days earlier.
            int iDay = mCalendar.get(Calendar.DAY_OF_WEEK) - iStartDay;
            if (iDay < 0) {
                // Only Sunday gives -1 here, and Sunday is six days after the preceding Monday.
                iDay = 6;
            }
            mCalendar.add(Calendar.DAY_OF_WEEK, -iDay);
        }
        return mCalendar;
    }
}
