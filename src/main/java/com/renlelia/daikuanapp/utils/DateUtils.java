/*
 * Formats a Unix time, given as a string of seconds, as yyyy-MM-dd in the default time zone;
 * non-numeric input throws NumberFormatException.
 */
package com.renlelia.daikuanapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String timesOne(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(Long.parseLong(time) * 1000L));
    }
}
