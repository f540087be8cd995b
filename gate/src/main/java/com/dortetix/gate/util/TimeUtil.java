/*
 * Converts between epoch milliseconds and date text with SimpleDateFormat, making a new formatter
 * on every call so none is shared between threads. Formatting uses the default locale and time
 * zone, with yyyyMMddHHmmss as the pattern when none is given; the two parsers read fixed patterns
 * and return 0 when the text does not parse.
 */
package com.dortetix.gate.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String ms2Date(long _ms) {
        Date date = new Date(_ms);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return format.format(date);
    }

    public static String ms2Date(long _ms, String format_str) {
        Date date = new Date(_ms);
        SimpleDateFormat format = new SimpleDateFormat(format_str, Locale.getDefault());
        return format.format(date);
    }

    public static String getCurrentTimeStr() {
        return ms2Date(System.currentTimeMillis());
    }

    public static String getCurrentTimeFormatStr(String time_formatter) {
        return ms2Date(System.currentTimeMillis(), time_formatter);
    }

    /**
     * Parsing uses the default time zone, and DateFormat.parse needs only the leading text to
     * match, so trailing characters are ignored; a ParseException is printed and yields 0.
     */
    public static long TransLongTime(String date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = df.parse(date);
            return d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long TransLongTimeYMD(String date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        try {
            Date d = df.parse(date);
            return d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
