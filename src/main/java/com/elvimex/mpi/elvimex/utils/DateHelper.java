/*
 * Formats and parses dates with one shared SimpleDateFormat using a fixed pattern, US English
 * names and the GMT zone, with overloads that take a caller-supplied formatter instead. Parse
 * failures come back as a plain Exception with a fixed message.
 */
package com.elvimex.mpi.elvimex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 *
 * Utility class to provide the date formatter
 * needed for AP
 *
 */

public class DateHelper {

    /**
     * Null until getElviMexDateFormatter first runs; read it through that method rather than
     * directly.
     */
    public static SimpleDateFormat AUTO_POINT_DATE_FORMATTER;

    /**
     * Locale.US keeps day and month names in English, so the text does not depend on the device
     * language.
     */
    public static synchronized SimpleDateFormat getElviMexDateFormatter() {
        if (AUTO_POINT_DATE_FORMATTER == null) {
            final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";
            AUTO_POINT_DATE_FORMATTER = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            AUTO_POINT_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return AUTO_POINT_DATE_FORMATTER;
    }

    /**
     * The ParseException is replaced by a plain Exception, so callers cannot tell a parse failure
     * apart from other failures by its type.
     */
    public static Date getDateFromString(String dateBeingParsed) throws Exception{
        Date returnDate;

        try{
            returnDate = DateHelper.getElviMexDateFormatter().parse(dateBeingParsed);
        } catch (ParseException e) {
            throw new Exception("Invalid String Format, if you need custom formatter consider passing the formatter");
        }

        return returnDate;
    }

    public static Date getDateFromString(String dateBeingParsed, SimpleDateFormat simpleDateFormat) throws Exception{
        Date returnDate;

        try{
            returnDate = simpleDateFormat.parse(dateBeingParsed);
        } catch (ParseException e) {
            throw new Exception("The date supplied does not match the date format supplied");
        }

        return returnDate;
    }

    public static String getStringFromDate(Date date) {
        return DateHelper.getElviMexDateFormatter().format(date);
    }

    public static String getStringFromDate(Date date, SimpleDateFormat simpleDateFormat) {
        return simpleDateFormat.format(date);
    }

    public static String getGMTTimeStampString() {
        return DateHelper.getElviMexDateFormatter().format(new Date());
    }
}
