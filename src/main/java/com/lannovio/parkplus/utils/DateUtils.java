/*
 * Formats server timestamps given in seconds with fixed patterns in the CHINA locale; the string
 * helpers trim and parse the stamp and pass it to stampToPublic, returning "" for null and the
 * input unchanged when it is not a number.
 */
package com.lannovio.parkplus.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. Server stamps are seconds.
 */
public class DateUtils {

    /** 请求时间戳 yyyyMMddHHmmss */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /** seconds formatted with the pattern */
    public static String stampToPublic(long stamp, String pattern) {
        // Seconds are multiplied by 1000 because Date takes milliseconds: 86400 becomes 86400000
        // ms, one day after the epoch, shown in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(stamp * 1000));
    }

    private static String format(String stamp, String pattern) {
        if (stamp == null) {
            return "";
        }
        try {
            return stampToPublic(Long.parseLong(stamp.trim()), pattern);
        } catch (NumberFormatException e) {
            return stamp;
        }
    }

    public static String stampToYmd(String stamp) {
        return format(stamp, "yyyy-MM-dd");
    }

    public static String stampToYmdHms(String stamp) {
        return format(stamp, "yyyy-MM-dd HH:mm:ss");
    }

    public static String stampToMd(String stamp) {
        return format(stamp, "MM-dd");
    }

    public static String stampToYm(String stamp) {
        return format(stamp, "yyyy-MM");
    }

    public static String stampToMdHm(String stamp) {
        return format(stamp, "MM-dd HH:mm");
    }
}
