package com.elvimex.mpi.elvimex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats dates and durations for display and for the album creation date.
 */
public class TimeUtil
{
    private static final String TAG = "ap_" + TimeUtil.class.getSimpleName();

    /**
     * Formats the date with the given SimpleDateFormat pattern in the device's time zone.
     */
    public static String getFormattedTimeString(String pattern, Date date)
    {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Formats a duration in milliseconds as "mm:ss", e.g. 65,432 ms gives "01:05" and 0 gives
     * "00:00". Minutes are not wrapped at an hour.
     */
    public static String getFormatedTimeInMinutesAndSecondsGrid(long timeInMs)
    {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMs);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMs) - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
