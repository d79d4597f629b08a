package com.aldario.a35logger.logging;

import com.aldario.a35logger.utils.CloseableUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used for manipulating files and creating logs
 */
public class A35LogFileHelper {

    /**
     * A fixed locale gives timestamps the same digits and layout on every device, which parsing
     * them back out of file names relies on.
     */
    public static final Locale LOCALE = Locale.US;

    /**
     * TIMESTAMP_FOR_FILENAME is computed once when the class loads. Every entry in one process run
     * goes to the same file, and a new file is started on the next run.
     */
    private static final String TAG = A35LogFileHelper.class.getSimpleName(),
            DATE_FORMAT_TEMPLATE = "MM-dd-yyyy'T'HH:mm:ss", FILENAME_TIMESTAMP_PATTERN =
            "MMddyyyyHHmmss", FILENAME_EXTENSION = ".txt", TIMESTAMP_FOR_FILENAME =
            new SimpleDateFormat(DATE_FORMAT_TEMPLATE, A35LogFileHelper.LOCALE).format(new Date()),

    FILENAME_SUFFIX = "_" + TIMESTAMP_FOR_FILENAME + FILENAME_EXTENSION, DATE_SEPARATOR = "-",
            TIME_SEPARATOR = ":", REGEX_DATE_PATTERN = "(\\d{2})-(\\d{2})-(\\d{4})",
            REGEX_TIME_PATTERN = "(\\d{2}):(\\d{2}):(\\d{2})", LOG_LINE_DATE_FORMAT =
            "MM-dd HH:mm:ss", DEFAULT_FILENAME_PREFIX = "A35Logs_";

    /**
     * Matches the start of a written log line: the time, a space, the priority letters and a
     * slash. \w+ also accepts the three-letter WTF.
     */
    public static final String LOG_LINE_PATTERN = "(\\d{2}):(\\d{2}):(\\d{2})(\\s)(\\w)+(/)";

    /**
     * mLogFileName is always the prefix plus FILENAME_SUFFIX, and setLogFileNamePrefix is the only
     * place that updates both.
     */
    private String mLogFileName, mLogFileNamePrefix = DEFAULT_FILENAME_PREFIX;

    private final Pattern mDatePattern, mTimePattern;

    // ----------------------------------------------------------------
    // A35LogFileHelper Methods
    // ----------------------------------------------------------------
    A35LogFileHelper() {
        mDatePattern = Pattern.compile(REGEX_DATE_PATTERN);
        mTimePattern = Pattern.compile(REGEX_TIME_PATTERN);

        // Builds mLogFileName from the default prefix.
        setLogFileNamePrefix(mLogFileNamePrefix);
    }

    synchronized String getLogFileName() {
        return mLogFileName;
    }

    synchronized String getLogFileNamePrefix() {
        return mLogFileNamePrefix;
    }

    synchronized void setLogFileNamePrefix(String prefix) {
        // Null falls back to the default prefix instead of producing a name that starts with
        // "null".
        mLogFileNamePrefix = prefix != null ? prefix : DEFAULT_FILENAME_PREFIX;
        mLogFileName = mLogFileNamePrefix + FILENAME_SUFFIX;
    }

    // ----------------------------------------------------------------
    // Utility Methods
    // ----------------------------------------------------------------
    public static List<String> getLogsFromFile(String logTag,
            String textFilePath) {

        BufferedReader reader = null;
        List<String> logLines = null;

        try {
            File textFile = new File(textFilePath);
            // If opening fails, logLines is still null and null is returned; a failure while
            // reading returns the lines read so far.
            reader = new BufferedReader(new FileReader(textFile));
            String tempLine;
            logLines = new ArrayList<>();

            // read the file
            while ((tempLine = reader.readLine()) != null) {
                logLines.add(tempLine);
            }

        } catch (FileNotFoundException ex) {
            A35Log.logException(logTag, "Error getting logs from file: ", ex);

        } catch (Exception e) {
            A35Log.logException(logTag, "Error getting logs from file: ", e);

        } finally {
            // Runs whether or not reading succeeded.
            CloseableUtil.close(logTag, reader);
        }

        return logLines;
    }

    /**
     * Utility method to delete old files on the SD card
     *
     * @param oldFile the old file we want to delete
     * @return true if the File was removed successfully
     */
    static boolean deleteFile(File oldFile) throws FileNotFoundException {
        // A missing file is reported by an exception rather than false, so callers can tell "not
        // there" from "could not delete".
        if (!oldFile.exists()) {
            throw new FileNotFoundException("Unable to find file: " + oldFile.getAbsolutePath());
        }

        return oldFile.delete();
    }

    /**
     * Creates an empty file with the specified path, if the file already
     * exists nothing will occur.
     *
     * @param log          for debugging
     * @param textFilePath the path to the text file
     * @return the file object so you can access properties or information from that file
     */
    static File createFileIfDoesntExist(String log, String textFilePath) {
        File textFile = new File(textFilePath);

        // The File is returned even if creation failed, so callers' null checks never catch that
        // case; the later write fails and is logged there.
        if (!textFile.isFile()) {
            try {
                A35Log.logVerbose(log, "Creating File for: " + textFile);

                if (!textFile.createNewFile()) {
                    throw new IOException("Unable to create file: " + textFile);
                }

            } catch (IOException e) {
                A35Log.logException(log, "Error Creating Text File " +
                        textFilePath + " on SD Card: " + e.getMessage(), e);
            }
        }

        return textFile;
    }

    /**
     * Creates a directory in the path if it doesn't already exist
     *
     * @param logTag to help with debug issues
     * @return the file object so you can access the path of it
     */
    static File createDirectoryIfDoesntExist(String logTag, String directoryPath) {
        // create the file for text entries
        File textFile = new File(directoryPath);

        // does this dir exist?
        if (!textFile.isDirectory()) {
            try {
                A35Log.logVerbose(logTag, "Creating Directory for: " + textFile);

                // was the folder created?
                if (!textFile.mkdirs()) {
                    throw new IOException("Unable to create directory: " +
                            textFile.getAbsolutePath());
                }

            } catch (Exception e) {
                A35Log.logException(logTag, "Error Creating Directory " +
                        directoryPath + " on storage: " + e.getMessage(), e);
            }
        }

        return textFile;
    }

    /**
     * Appends text to the File. All content is appended to the end of the file.
     *
     * @param textFile         to append the text to
     * @param logType          i.e. error for E, debug for D
     * @param logTag           for debug and just maybe, logging to the text file
     * @param message          to insert into the file
     * @param messageSeparator between the TAG and MESSAGE
     */
    void appendToFile(File textFile,
            String logType,
            String logTag,
            String message,
            String messageSeparator) {

        BufferedWriter bufferedWriter = null;

        // append the new entry to the end of file
        try {
            // Append mode keeps earlier entries in the file.
            bufferedWriter = new BufferedWriter(new FileWriter(textFile, true));

            // Each line has the form "MM-dd HH:mm:ss E/Tag: message".
            bufferedWriter.append(getCurrentDateTimeString()).append(" ")
                    .append(logType).append("/").append(logTag)
                    .append(messageSeparator).append(" ")
                    .append(message);
            bufferedWriter.newLine();

        } catch (IOException ioException) {
            A35Log.logException(logTag, "Error Appending Text File on SD Card: " +
                    ioException.getMessage(), ioException);

        } finally {
            CloseableUtil.close(logTag, bufferedWriter);
        }
    }

    /**
     * Parses the date and time out of a log file name
     *
     * @param fileName the file name we want to grab the date from
     * @return date form the file, null when it couldn't be parsed
     */
    Date getDateFromFileName(String fileName) {
        Date fileDate = null;
        String dateString;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(FILENAME_TIMESTAMP_PATTERN,
                    A35LogFileHelper.LOCALE);
            // The name's "MM-dd-yyyy" and "HH:mm:ss" parts collapse to "MMddyyyy" plus "HHmmss",
            // the 14-digit form that FILENAME_TIMESTAMP_PATTERN expects.
            dateString = getDateStringFromFileName(fileName);
            // A name missing the date or time throws before or during parse; that is logged and
            // yields null.
            fileDate = dateFormat.parse(dateString);

        } catch (Exception e) {
            A35Log.logException(TAG, "File had bad Name, " +
                    "missing date, Deleting file...: " + fileName, e);
        }

        return fileDate;
    }

    /**
     * Checks whether the file name is made of the prefix in {@link #mLogFileNamePrefix}
     * directly followed by the date and time pattern and the file extension
     *
     * @param fileName the file name we want to use
     * @return true if the file name matches that pattern
     */
    synchronized boolean hasFileNamePatternChanged(String fileName) {
        // \Q...\E quotes the prefix so characters such as "." in it are matched literally.
        String pattern = "\\Q" + mLogFileNamePrefix + "\\E" + REGEX_DATE_PATTERN +
                "T" + REGEX_TIME_PATTERN + "\\Q" + FILENAME_EXTENSION + "\\E";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(fileName);

        // matches() accepts the pattern only as the whole name.
        return matcher.matches();
    }

    /**
     * @return the current date and time in the format used for a log line
     */
    String getCurrentDateTimeString() {
        // The calendar uses the default time zone; only the formatter's locale is fixed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return new SimpleDateFormat(LOG_LINE_DATE_FORMAT, A35LogFileHelper.LOCALE)
                .format(calendar.getTime());
    }

    // ----------------------------------------------------------------
    // Private Utility Methods
    // ----------------------------------------------------------------
    private String getDateStringFromFileName(String fileName) {
        // The first date-shaped and time-shaped runs in the name are used, so a prefix containing
        // digits in that shape would be read instead.
        String dateString = getStringFromSections(fileName, mDatePattern, DATE_SEPARATOR);
        String timeString = getStringFromSections(fileName, mTimePattern, TIME_SEPARATOR);

        return dateString + timeString;
    }

    private String getStringFromSections(String fileName, Pattern pattern, String spliter) {
        // Returns null when the pattern is absent, so the split below throws; getDateFromFileName
        // catches that.
        String matchingString = getMatchingString(fileName, pattern);

        // split up the date into its parts
        String[] stringSections = matchingString.split(spliter);
        StringBuilder stringBuilder = new StringBuilder();

        // append all the date parts together
        for (String section : stringSections) {
            stringBuilder.append(section);
        }

        return stringBuilder.toString();
    }

    private String getMatchingString(String fileName, Pattern pattern) {
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.find()) {
            return matcher.group();
        }

        return null;
    }
}
