package com.aldario.a35logger.logging;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Logger that supports logging to Android {@link Log} by default or to a File where the
 * logged items are saved to the external storage.
 */
public class A35Log {

    /**
     * Log at what level do you want to log
     */
    @IntDef({
            // Higher values mean more output. A message is emitted when the current level is at or
            // above its own value, so NONE silences everything and DEBUG, the highest, enables
            // every method including v().
            NONE,
            WTF,
            ERROR,
            WARNING,
            INFO,
            VERBOSE,
            DEBUG
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {}

    /**
     * These values are only ever compared with >=, so their order matters more than the numbers.
     * DEBUG sits above VERBOSE here, so a level of VERBOSE drops d() calls.
     */
    public static final int NONE = 0;
    public static final int WTF = 1;
    public static final int ERROR = 2;
    public static final int WARNING = 3;
    public static final int INFO = 4;
    public static final int VERBOSE = 5;
    public static final int DEBUG = 6;

    /**
     * The identifiers written to the Text files for each log priority
     */
    private static final String LOG_PRIORITY_STRING_DEBUG = "D", LOG_PRIORITY_STRING_VERBOSE = "V",
            LOG_PRIORITY_STRING_INFO = "I", LOG_PRIORITY_STRING_ERROR = "E",
            LOG_PRIORITY_STRING_WARNING = "W", LOG_PRIORITY_STRING_WTF = "WTF",
            TAG_MESSAGE_SEPARATOR = ":";
    /**
     * There is no entry for NONE, so getLogTypeIdentifier returns null for NONE or for any value
     * outside the six levels.
     */
    private static final Map<Integer, String> LOG_PRIORITY_STRING_MAP;

    /**
     * Guards the swap of sLogCrumbList and the hand-off of crumbs to the listener, so a crumb
     * update and a listener call do not interleave.
     */
    private static final Object LOG_CRUMB_LOCK = new Object();

    /**
     * Used for debugging changes
     */
    private static final String TAG = A35Log.class.getSimpleName();

    /**
     * Used to find the directory on the sdcard
     */
    private static final File STORAGE_DIRECTORY;

    static {
        LOG_PRIORITY_STRING_MAP = new ArrayMap<>();
        LOG_PRIORITY_STRING_MAP.put(WTF, LOG_PRIORITY_STRING_WTF);
        LOG_PRIORITY_STRING_MAP.put(ERROR, LOG_PRIORITY_STRING_ERROR);
        LOG_PRIORITY_STRING_MAP.put(WARNING, LOG_PRIORITY_STRING_WARNING);
        LOG_PRIORITY_STRING_MAP.put(INFO, LOG_PRIORITY_STRING_INFO);
        LOG_PRIORITY_STRING_MAP.put(VERBOSE, LOG_PRIORITY_STRING_VERBOSE);
        LOG_PRIORITY_STRING_MAP.put(DEBUG, LOG_PRIORITY_STRING_DEBUG);

        // Read once when the class loads; every log folder path built later sits under this
        // directory.
        STORAGE_DIRECTORY = Environment.getExternalStorageDirectory();
    }

    private static IA35LogListener sA35LogsListener;
    private static Handler sWorkerThreadHandler;

    /**
     * The maximum number of Text files before they start getting removed from your storage
     */
    private static int sMaxNumberOfLogFiles = 5, sMaxNumberOfLogCrumbs = 5;

    /**
     * The name of the folder the Text files are saved in
     */
    private static String sLogFileFolderName = "A35LogFiles";

    /**
     * With the default NONE, nothing reaches logcat or the file. Crumbs are still recorded when
     * the trail is enabled, because that happens before the level check.
     */
    private static int sCurrentLogLevel = NONE;

    /**
     * By default we wont log messages to a file on the storage drive
     */
    private static boolean sIsLogToFileEnabled;
    private static boolean sIsLogCrumbTrailEnabled;

    private static String sCurrentLogFilePath, sCurrentLogFileName;
    private static List<String> sLogCrumbList;

    private static final A35LogFileHelper LOG_FILE_HELPER = new A35LogFileHelper();

    // ----------------------------------------------------------------
    // public methods
    // ----------------------------------------------------------------

    /**
     * Determines if you are writing to a File on the storage or not, if logging is turned off
     * then nothing will be written to the text file.
     *
     * @return true if we can write to a File, false otherwise
     */
    public static boolean getIsLogToFileEnabled() {
        return sIsLogToFileEnabled;
    }

    /**
     * Sets whether we are writing to a Text File otherwise we will only write to logcat
     *
     * @param isLogToFileEnabled when true we will write to a Text File, false when no
     * text file should be created
     */
    public static void setIsLogToFileEnabled(final boolean isLogToFileEnabled) {
        // Set before the handler changes so that writes already queued see the new value;
        // writeToLogFileOnDisk checks it again on the worker thread.
        sIsLogToFileEnabled = isLogToFileEnabled;

        // handler thread usage requires that logToFile is enabled
        if (isLogToFileEnabled) {
            // If a handler already exists, it is kept rather than replaced.
            sWorkerThreadHandler = getWorkerThreadHandler();

        } else {
            // Drops queued writes that have not run yet and ends the worker looper, so messages
            // logged after this are not written to file.
            stopHandler(sWorkerThreadHandler);
            sWorkerThreadHandler = null;
        }
    }

    /**
     * Determines if we are keeping a trail of Log Crumbs or not
     *
     * @return true if we are keeping a trail of Log Crumbs
     */
    public static boolean getIsLogCrumbTrailEnabled() {
        return sIsLogCrumbTrailEnabled;
    }

    /**
     * Whether we should keep all the Log messages leading to a Log.e
     *
     * @param isLogCrumbTrailEnabled whether or not we are keeping a trail of Log Crumbs
     */
    public static void setIsLogCrumbTrailEnabled(final boolean isLogCrumbTrailEnabled) {
        sIsLogCrumbTrailEnabled = isLogCrumbTrailEnabled;
    }

    /**
     * The maximum number of A35LogFiles to create before cycling through to
     * the oldest file and deleting it
     *
     * @return the maximum number of logs will be saved
     */
    public static int getMaxNumberOfLogFiles() {
        return sMaxNumberOfLogFiles;
    }

    /**
     * Determines the max number of Log Files that will be created, when that threshold is met
     * the oldest Log Files will be deleted from the Storage
     *
     * @param maxNumberOfLogFiles the maximum number of Log files we will leave on the
     * storage drive of the device
     */
    public static void setMaxNumberOfLogFiles(int maxNumberOfLogFiles) {
        // Negative values are clamped to 0.
        sMaxNumberOfLogFiles = maxNumberOfLogFiles < 0 ? 0 : maxNumberOfLogFiles;
    }

    /**
     * The maximum number of log crumbs that are kept
     *
     * @return the maximum number of Log Crumbs
     */
    public static int getMaxNumberOfLogCrumbs() {
        return sMaxNumberOfLogCrumbs;
    }

    /**
     * Sets the maximum number of log crumbs you want to save
     *
     * @param maxNumberOfLogCrumbs how many Log Crumbs you like to keep
     */
    public static void setMaxNumberOfLogCrumbs(int maxNumberOfLogCrumbs) {
        // Negative values are clamped to 0, which means no new crumbs are added.
        sMaxNumberOfLogCrumbs = maxNumberOfLogCrumbs < 0 ? 0 : maxNumberOfLogCrumbs;
    }

    /**
     * A list of Log Crumbs that we add logs as they happen, so if there is a
     * Log.e() in the app we can see all the logs up until that point
     *
     * @return list of Log Crumbs we have saved so far
     */
    public static List<String> getLogCrumbList() {
        // Created on first read, so callers always get a non-null list; a null stored through
        // setLogCrumbList is replaced here.
        if (sLogCrumbList == null) {
            sLogCrumbList = new ArrayList<>();
        }

        return sLogCrumbList;
    }

    public static void setLogCrumbList(List<String> logCrumbList) {
        // The next crumb is added to a copy of this list, so the list passed in is not modified by
        // later logging.
        sLogCrumbList = logCrumbList;
    }

    /**
     * The folder name which you would like to store the Text Files in the SD Card storage,
     * default is "A35LogFiles" which stores the files in the root of the SD Card
     *
     * @return the name of the folder we will store the logs in
     */
    public static String getLogFileFolderName() {
        return sLogFileFolderName;
    }

    /**
     * Sets the directory for the Text Logs that this application creates when Logging is enabled
     *
     * @param logFileFolderName the directory name we want to save logs in
     * @see A35Log#setIsLogToFileEnabled(boolean) for enabling logging
     */
    public static void setLogFileFolderName(String logFileFolderName) {
        // Takes effect on the next write and the next listing; files already in the old folder
        // stay where they are.
        sLogFileFolderName = logFileFolderName;
    }

    public static String getLogFilePrefixName() {
        return LOG_FILE_HELPER.getLogFileNamePrefix();
    }

    /**
     * Sets the file name prefix for the Text Logs that this application creates when Logging
     * is enabled
     *
     * @param logFilePrefixName the prefix we want the log file names to start with
     * @see A35Log#setIsLogToFileEnabled(boolean) for enabling logging
     */
    public static void setLogFilePrefixName(String logFilePrefixName) {
        // Changes the current file name at once, so later writes go to a file with the new prefix,
        // and listing and cleanup match names against it.
        LOG_FILE_HELPER.setLogFileNamePrefix(logFilePrefixName);
    }

    /**
     * @return the current log level, messages of this level and below are logged
     */
    public static int getCurrentLogLevel() {
        return sCurrentLogLevel;
    }


    /**
     * Sets what level of logs can be saved/logged by this application, for example
     * if the log level is currently set to {@link #INFO} then
     * {@link A35Log#v(String, String)} and {@link A35Log#d(String, String)} requests
     * will be ignored
     */
    public static void setCurrentLogLevel(@LogLevel int level) {
        sCurrentLogLevel = level;
    }

    /**
     * Helper class to send logs to a Server
     *
     * @return {@link IA35LogListener} so you can implement your code to send the logs
     */
    public static IA35LogListener getA35LogsListener() {
        return sA35LogsListener;
    }

    /**
     * Set the Listener for when a Log.e is called, giving you an opportunity to send it to
     * a server if you like
     *
     * @param a35LogsListener adds in a listener which listens for Log.e calls when you would like
     * to send those automatically to a Server
     */
    public static void setA35LogsListener(IA35LogListener a35LogsListener) {
        sA35LogsListener = a35LogsListener;
    }

    /**
     * The path to the current Log File we are saving logs to
     *
     * @return the path to the File we save logs to, when null we there was no log saved during
     *         this runtime
     */
    public static String getCurrentLogFilePath() {
        return sCurrentLogFilePath;
    }

    /**
     * The file name of the current Log File we are saving logs to, without the full file path
     *
     * @return just the file name to the File we save logs to, when null we there was no log
     *         saved during this runtime
     */
    public static String getCurrentLogFileName() {
        return sCurrentLogFileName;
    }

    /**
     * Get the text identifier for log items in this class i.e. "E" for Error, "D" for Debug
     *
     * @param logLevel the Log level (ex. Log.Error, Log.Debug)
     * @return string matching identifer in the Text File Logs
     */
    public static String getLogTypeIdentifier(int logLevel) {
        // The level is autoboxed for the lookup; the result is null for NONE or an unknown level.
        return LOG_PRIORITY_STRING_MAP.get(logLevel);
    }

    // ----------------------------------------------------------------
    // private methods
    // ----------------------------------------------------------------
    private static Handler getWorkerThreadHandler() {
        // An existing handler is returned unchanged; only when none exists is one bound to the new
        // thread's looper.
        Handler handler = sWorkerThreadHandler;
        if (handler == null) {
            // Background priority keeps disk writes from competing with the UI thread.
            HandlerThread handlerThread = new HandlerThread(TAG, android.os.Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        return handler;
    }

    // ----------------------------------------------------------------
    // logger methods
    // ----------------------------------------------------------------

    /**
     * Log a wtf exception -- not actually a real exception, but could maybe be caught
     * before an Error or Crash happens
     *
     * @param tag     the tag value, usually uses the java Class name
     * @param message error message to be logged
     */
    public static void wtf(final String tag, final String message) {
        wtf(tag, message, null);
    }

    /**
     * Log a wtf exception -- not actually a real exception, but could maybe be caught
     * before an Error or Crash happens
     *
     * @param tag       the tag value, usually uses the java Class name
     * @param message   error message to be logged
     * @param throwable a throwable thats occurred in the app
     */
    public static void wtf(final String tag, final String message, final Exception throwable) {
        // Crumbs are recorded before the level check, so the trail keeps messages that the current
        // level filters out of logcat and the file.
        addLogCrumbTrail(tag, message);

        if (sCurrentLogLevel >= WTF) {
            Log.wtf(tag, message, throwable);
            writeToLogFile(LOG_PRIORITY_STRING_WTF, tag, message, throwable, false);
        }
    }

    /**
     * Log this error with this information.
     *
     * @param tag     the tag value, usually uses the java Class name
     * @param message the message to log
     */
    public static void d(final String tag, final String message) {
        addLogCrumbTrail(tag, message);

        // DEBUG is the highest level, so d() output appears only when the level is set to DEBUG.
        if (sCurrentLogLevel >= DEBUG) {
            Log.d(tag, message);
            writeToLogFile(LOG_PRIORITY_STRING_DEBUG, tag, message, null, false);
        }
    }

    /**
     * Log this error with this information.
     *
     * @param tag     the tag value, usually uses the java Class name
     * @param message the message to log
     */
    public static void v(final String tag, final String message) {
        addLogCrumbTrail(tag, message);

        if (sCurrentLogLevel >= VERBOSE) {
            Log.v(tag, message);
            writeToLogFile(LOG_PRIORITY_STRING_VERBOSE, tag, message, null, false);
        }
    }

    /**
     * Log this error with this information.
     *
     * @param tag     the tag value, usually uses the java Class name
     * @param message the message to log
     */
    public static void i(final String tag, final String message) {
        addLogCrumbTrail(tag, message);

        if (sCurrentLogLevel >= INFO) {
            Log.i(tag, message);
            writeToLogFile(LOG_PRIORITY_STRING_INFO, tag, message, null, false);
        }
    }

    /**
     * Log this error with this information.
     *
     * @param tag     the tag value, usually uses the java Class name
     * @param message the message to log
     */
    public static void w(final String tag, final String message) {
        addLogCrumbTrail(tag, message);

        if (sCurrentLogLevel >= WARNING) {
            Log.w(tag, message);
            writeToLogFile(LOG_PRIORITY_STRING_WARNING, tag, message, null, false);
        }
    }

    /**
     * Log this error with this message.
     *
     * @param tag     the tag value, usually uses the java Class name
     * @param message the message value, this will appear in the file if it is enabled.
     */
    public static void e(final String tag, final String message) {
        e(tag, message, null);
    }

    /**
     * Log this error with this message and/or throwable.
     *
     * @param tag       the tag value, usually uses the java Class name
     * @param message   the message value, this will appear in the file if it is enabled.
     * @param throwable the thrown error
     */
    public static void e(final String tag, final String message, final Exception throwable) {
        e(tag, message, throwable, false);
    }

    /**
     * Log this error with this information.
     *
     * @param tag          the tag value, usually uses the java Class name
     * @param message      the message value, this will appear in the file if it is enabled.
     * @param throwable    the thrown error
     * @param shouldNotify true to hand the logs to the {@link IA35LogListener}
     */
    public static void e(final String tag, final String message, final Exception throwable,
            boolean shouldNotify) {
        addLogCrumbTrail(tag, message);

        if (sCurrentLogLevel >= ERROR) {
            Log.e(tag, message, throwable);
            writeToLogFile(LOG_PRIORITY_STRING_ERROR, tag, message, throwable, shouldNotify);
        }

        // Notification does not depend on the log level; the listener is called even when ERROR
        // output is filtered.
        if (!shouldNotify || sA35LogsListener == null) {
            return;
        }

        // sendToServer
        List<File> availableLogFiles = getAvailableLogFiles();
        boolean isMissingLogFiles =
                availableLogFiles == null || availableLogFiles.isEmpty();
        synchronized (LOG_CRUMB_LOCK) {
            // Runs while holding LOG_CRUMB_LOCK, so crumbs cannot be swapped between reading them
            // and handing both lists to the listener.

            // addLogCrumbTrail replaces this list rather than mutating it, so what the listener
            // receives stays unchanged by later logging.
            List<String> logCrumbs = getLogCrumbList();
            boolean isMissingLogCrumbs = logCrumbs == null || logCrumbs.isEmpty();

            // only notify something during this Log.e if we have either logcrumbs
            // or a log file to share
            if ((!isMissingLogFiles || !isMissingLogCrumbs)) {
                // doing this in case we dont have a File or crumbs for the listener,
                // we would want to send an empty param in that case
                if (isMissingLogFiles) {
                    // Empty lists stand in for null, so the listener always receives two non-null
                    // lists.
                    availableLogFiles = new ArrayList<>();
                }

                if (isMissingLogCrumbs) {
                    logCrumbs = new ArrayList<>();
                }

                sA35LogsListener.sendToServer(availableLogFiles, logCrumbs);
            }
        }
    }

    /**
     * Get a list of the available log files the system has access to
     *
     * @return the files that are available to the system whether they are corrupt or not
     */
    @Nullable
    public synchronized static List<File> getAvailableLogFiles() {
        try {
            // The same folder path that writeToLogFileOnDisk writes into.
            File textFile = new File(STORAGE_DIRECTORY + "/" + sLogFileFolderName);

            // no logs saved yet?
            if (textFile.listFiles() == null) {
                // listFiles() is null when the folder is missing or unreadable; this returns null
                // rather than an empty list.
                return null;
            }

            List<File> availableFiles = null;
            Date textFileDate;
            Calendar textFileCalendar = Calendar.getInstance(A35LogFileHelper.LOCALE),
                    compareFileCal = Calendar.getInstance(A35LogFileHelper.LOCALE);
            Date compareFileDate;

            // cycle through the files
            for (File tempFile : textFile.listFiles()) {
                String fileName = tempFile.getName();
                if (LOG_FILE_HELPER.hasFileNamePatternChanged(fileName)) {
                    continue;
                }

                textFileDate = LOG_FILE_HELPER.getDateFromFileName(fileName);
                // Names whose date cannot be parsed are left out of the result.
                if (textFileDate == null) {
                    // invalid log file
                    continue;
                }

                textFileCalendar.setTime(textFileDate);

                if (availableFiles == null) {
                    availableFiles = new ArrayList<>();
                    availableFiles.add(tempFile);

                } else {
                    availableFiles.add(tempFile);

                    for (File tempFile2 : availableFiles) {
                        compareFileDate =
                                LOG_FILE_HELPER.getDateFromFileName(tempFile2.getName());
                        if (compareFileDate == null) {
                            continue;
                        }

                        compareFileCal.setTime(compareFileDate);

                        if (textFileDate.getTime() > compareFileDate.getTime()) {
                            availableFiles.remove(availableFiles.size() - 1);
                            availableFiles.add(availableFiles.indexOf(tempFile2), tempFile);
                            break;
                        }
                    }

                    // drop the entry past the maximum number of logs
                    if (availableFiles.size() > sMaxNumberOfLogFiles) {
                        // The first file is added without this check, so with a maximum of 0 one
                        // file can still remain in the result.
                        availableFiles.remove(sMaxNumberOfLogFiles);
                    }
                }
            }

            if (availableFiles != null) {
                return availableFiles;
            }

        } catch (Exception ex) {
            if (sCurrentLogLevel >= ERROR) {
                // Any failure during listing is logged and yields null, the same result as a
                // missing folder.
                Log.e(TAG, ex.getMessage());
            }
        }

        return null;
    }

    static void logException(String tag, String exceptionMessage, Exception e) {
        if (getCurrentLogLevel() >= ERROR) {
            // The message is appended directly, so callers end exceptionMessage with their own
            // separator.
            Log.e(tag, exceptionMessage + e.getMessage(), e);
        }
    }

    static void logVerbose(String tag, String message) {
        if (getCurrentLogLevel() >= VERBOSE) {
            Log.v(tag, message);
        }
    }

    // ----------------------------------------------------------------
    // Synchronized methods
    // ----------------------------------------------------------------
    private synchronized static void addLogCrumbTrail(final String tag, final String message) {
        // Checked before taking LOG_CRUMB_LOCK, so a disabled trail never touches the crumb list.
        if (!sIsLogCrumbTrailEnabled) {
            return;
        }

        synchronized (LOG_CRUMB_LOCK) {
            // Works on a copy and swaps it in at the end, so a list already returned by
            // getLogCrumbList or handed to the listener is not modified.
            ArrayList<String> tmpLogCrumbList = new ArrayList<>(getLogCrumbList());

            // constrict items in the list to the desired capacity
            if (!tmpLogCrumbList.isEmpty() && tmpLogCrumbList.size() >= sMaxNumberOfLogCrumbs) {
                // Drops the oldest crumb so the new one fits. With a maximum of 5 and 5 stored,
                // one is removed and the new one brings the count back to 5.
                tmpLogCrumbList.remove(0);
            }

            // how many items before you element you want to store in the list
            if (tmpLogCrumbList.size() < sMaxNumberOfLogCrumbs) {
                // Only one crumb is removed per call. If the maximum is lowered below the stored
                // count, the list shrinks by one per call and nothing is added until it fits. With
                // a maximum of 0, nothing is ever added.
                final String time = LOG_FILE_HELPER.getCurrentDateTimeString();
                // The crumb is the log-line timestamp followed by the tag, the separator and the
                // message.
                final String value = time + tag + TAG_MESSAGE_SEPARATOR + message;

                tmpLogCrumbList.add(value);
            }

            sLogCrumbList = tmpLogCrumbList;
        }
    }

    /**
     * Write this error with to the text file maintained by this application
     *
     * @param priority     the identifier of the log level (ex. "E", "D")
     * @param tag          the tag value, usually uses the java Class name
     * @param message      the message value, this will appear in the file if it is enabled.
     * @param throwable    the thrown error
     * @param shouldNotify true to notify the application owner of the error
     */
    private synchronized static void writeToLogFile(final String priority,
            final String tag,
            final String message,
            final Exception throwable,
            final boolean shouldNotify) {

        // by default no log is saved
        if (sWorkerThreadHandler == null) {
            // The handler exists only while file logging is enabled, so this is where disabled
            // file logging stops.
            return;
        }

        // File I/O runs on the worker thread; the caller returns once the write is queued.
        sWorkerThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                A35Log.writeToLogFileOnDisk(priority, tag, message, throwable, shouldNotify);
            }
        });
    }

    private synchronized static void writeToLogFileOnDisk(final String logType,
            final String tag,
            final String message,
            final Exception throwable,
            boolean shouldNotify) {

        // by default no log is saved
        if (!sIsLogToFileEnabled) {
            // Rechecked on the worker thread because logging may have been turned off after the
            // write was queued.
            return;
        }

        // the external storage has to be writable
        if (!STORAGE_DIRECTORY.canWrite()) {
            // canWrite() is false when the storage permission is missing or storage is
            // unavailable; the entry is dropped.
            if (sCurrentLogLevel >= ERROR) {
                Log.e(tag, "Manifest is Missing Permission to Write to External Storage");
            }

            return;
        }

        try {
            // first get the folder path we will store our logs under
            String textFolderPath = STORAGE_DIRECTORY + "/" + sLogFileFolderName;

            // make sure the Dir is created
            File textFolder = A35LogFileHelper.createDirectoryIfDoesntExist(tag, textFolderPath);
            if (textFolder == null) {
                return;
            }

            // next get the full path of the log file
            String filePath = textFolderPath + "/" + LOG_FILE_HELPER.getLogFileName();

            // create the text file
            File textFile = A35LogFileHelper.createFileIfDoesntExist(tag, filePath);
            if (textFile == null) {
                return;
            }
            // Recorded before the append, so these name the target file even if the append itself
            // fails.
            sCurrentLogFilePath = filePath;
            sCurrentLogFileName = textFile.getName();

            // now that we have a valid file to write our log message to we append it here
            LOG_FILE_HELPER.appendToFile(textFile, logType, tag, message,
                    TAG_MESSAGE_SEPARATOR);

            // Runs after every write, so the folder is trimmed toward the configured number of
            // files as logs accumulate.
            cleanupOldLogFiles(textFolder);

        } catch (Throwable e) {
            // error could be from opening up the file to save the data
            if (sCurrentLogLevel >= ERROR) {
                Log.e(tag, "Error Writing to External Storage: " + e.getMessage());
            }
        }
    }

    private synchronized static void cleanupOldLogFiles(File folder) {
        try {
            Date fileDate;
            File fileToDelete = null, tempFile;
            Calendar oldestFileCalendar = Calendar.getInstance(A35LogFileHelper.LOCALE);
            // Epoch 0 marks "no file seen yet"; the first file with a valid date always replaces
            // it.
            oldestFileCalendar.setTimeInMillis(0);
            Calendar compareFileCal = Calendar.getInstance(A35LogFileHelper.LOCALE);
            List<File> deleteList = new ArrayList<>();

            int numberOfLogFiles = 0;

            // cycle through the files
            for (File file : folder.listFiles()) {
                String fileName = file.getName();
                if (LOG_FILE_HELPER.hasFileNamePatternChanged(fileName)) {
                    tempFile = file;
                    deleteList.add(tempFile);

                } else {
                    // Counted before the date is parsed, so a file with an unreadable date is
                    // counted here and uncounted only if its deletion succeeds.
                    numberOfLogFiles++;

                    fileDate = LOG_FILE_HELPER.getDateFromFileName(fileName);
                    if (fileDate == null) {
                        deleteList.add(file);
                        continue;
                    }
                    compareFileCal.setTime(fileDate);

                    long fileTime = fileDate.getTime();
                    long oldestTime = oldestFileCalendar.getTime().getTime();

                    if (oldestTime == 0 || fileTime < oldestTime) {
                        oldestFileCalendar.setTime(fileDate);
                        fileToDelete = file;
                    }
                }
            }

            // cycle through the deleted list and clean up any log files
            for (File file : deleteList) {
                if (deleteFile(file, folder)) {
                    // Each successful deletion lowers the count, so only the remaining files are
                    // compared against the maximum.
                    numberOfLogFiles--;
                }
            }

            if (numberOfLogFiles > sMaxNumberOfLogFiles) {
                if (sCurrentLogLevel >= VERBOSE) {
                    Log.v(TAG, "There are too many files, attempting to delete oldest Log file");
                }

                // delete the oldest file in the directory
                if (fileToDelete != null) {
                    // Passes the current count so that deleteFile keeps removing the oldest file,
                    // one folder rescan per deletion, until the count is at or below the maximum.
                    deleteFile(fileToDelete, folder, numberOfLogFiles);
                }
            }

        } catch (Exception ex) {
            if (sCurrentLogLevel >= ERROR) {
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Deletes a log file from the folder
     *
     * @param fileToDelete the file to delete
     * @param folder       the folder in which the file exists
     * @return true if the file was successfully deleted
     */
    private static boolean deleteFile(File fileToDelete, File folder) {
        // A count of 0 never exceeds the non-negative maximum, so this form never starts another
        // cleanup pass.
        return deleteFile(fileToDelete, folder, 0);
    }

    private static boolean deleteFile(File fileToDelete, File folder, int newNumberOfFiles) {
        boolean isFileDeleted = false;

        try {
            if (sCurrentLogLevel >= VERBOSE) {
                Log.v(TAG, "Removing oldest File in directory: " + folder + " deleting file: " +
                        fileToDelete);
            }

            // Throws FileNotFoundException if the file is already gone; that is caught below and
            // reported as not deleted.
            isFileDeleted = A35LogFileHelper.deleteFile(fileToDelete);

            // was file deleted?
            if (isFileDeleted) {
                newNumberOfFiles--;
            }

            // still too many files, keep cleaning up
            if (newNumberOfFiles > sMaxNumberOfLogFiles) {
                // Each recursive pass rescans the folder and deletes the current oldest file, so
                // recursion depth grows with the number of excess files.
                cleanupOldLogFiles(folder);
            }

        } catch (Exception e) {
            if (sCurrentLogLevel >= ERROR) {
                Log.e(TAG, "Error deleting File: " + fileToDelete.getName());
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return isFileDeleted;
    }

    // ----------------------------------------------------------------
    // Local Utils
    // ----------------------------------------------------------------
    private static void stopHandler(Handler handler) {
        if (handler != null) {
            // A null token removes every pending message and callback.
            handler.removeCallbacksAndMessages(null);

            if (handler.getLooper() != null) {
                // Ends the HandlerThread after its current message; nothing still queued runs.
                handler.getLooper().quit();
            }
        }
    }
}
