/*
 * Holds one calendar day as a Date and a selection flag. The flag starts false and changes only
 * through setIsSelect.
 */
package com.lannovio.parkplus.beans;

import java.util.Date;

/**
 * A day cell of the calendar.
 */
public class CalendarInfo {

    private Date date;
    private boolean isSelect;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
