/*
 * Static helpers format millisecond values as dates or clock strings and parse a day string back
 * to milliseconds. An instance method also resets a file's modified time. The clock formatters
 * differ in padding and in whether they show milliseconds, tenths or hours.
 */
package com.wm.voicetoword.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerUtils {
    public static String ms2DateOnlyDay(long ms) {
        // Negative input returns null; other values are formatted in the default locale and time
        // zone.
        if (ms < 0) return null;
        else {
            Date date = new Date(ms);
            String res;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());
            res = simpleDateFormat.format(date);
            return res;
        }
    }

    /**
     * E.g. 75123 ms is 75 s and 123 ms, then 1 min 15 s, giving " 1:15.123"; minutes are padded
     * with a space to two characters.
     */
    public static String time_String(int currentTime) {
        int min, s, ms;
        String time;
        s = currentTime / 1000;
        ms = currentTime % 1000;
        min = s / 60;
        s = s % 60;
        time = String.format(Locale.CHINA, "%2d:%02d.%03d", min, s, ms);
        return time;
    }

    public static String time_String_(int currentTime) {
        int min, s, ms;
        String time;
        s = currentTime / 1000;
        ms = currentTime % 1000;
        // Keeps only the tenths digit: 123 ms becomes 1, so 75123 gives "01:15.1".
        ms = (int) (ms * 0.01);
        min = s / 60;
        s = s % 60;
        time = String.format(Locale.CHINA, "%02d:%02d.%1d", min, s, ms);
        return time;
    }

    /**
     * Whole seconds are truncated, and hours appear only from 60 minutes: 3725000 ms gives
     * "01:02:05", while 65000 gives "01:05".
     */
    public static String timeString(float duration) {

        int time;
        int min = 0;
        int h = 0;
        int second;

        time = (int) (duration / 1000);
        min = time / 60;

        if (min >= 60) {
            h = min / 60;
            min = min % 60;
        }
        second = time % 60;

        if (h != 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", h, min, second);
        } else {
            return String.format(Locale.CHINA, "%02d:%02d", min, second);
        }
    }

    /**
     * Never splits out hours, so 3725000 ms gives "62:05".
     */
    public static String timeString_min(float duration) {

        int time;
        int min = 0;
        int second;

        time = (int) (duration / 1000);
        min = time / 60;

        second = time % 60;
        return String.format(Locale.CHINA, "%02d:%02d", min, second);
    }

    /**
     * Prints the old time, sets the last-modified time to now, then prints the outcome and the new
     * time.
     */
    public void changeFiletime(String filePath) {

        File file = new File(filePath);
        Date date = new Date(file.lastModified());
        System.out.println(date.toString());
        boolean r = file.setLastModified(System.currentTimeMillis());
        if (r) {
            System.out.println("Success!");
        } else {
            System.out.println("Failed!");
        }
        date = new Date(file.lastModified());
        System.out.println(date.toString());
    }

    /**
     * Returns 0 when parsing fails, e.g. for null or for text not in yyyy-MM-dd form; the date is
     * read in the default time zone.
     */
    public static long Date2ms(String date) {
        long timestamp = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            timestamp = sdf.parse(date).getTime();
        } catch (Exception e) {

        }
        return timestamp;
    }
}
