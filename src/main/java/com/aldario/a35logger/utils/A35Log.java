/*
 * Static Android logger: each level method records a crumb, then checks the current level and
 * writes to logcat and, when enabled, to a text file in a folder on external storage. A crumb is a
 * "tag: message" string kept in a bounded in-memory list. The class's shared static settings
 * (level, flags, limits, folder and prefix names) steer every call, and the file name's timestamp
 * is fixed once when the class loads. Each file write ends with a cleanup pass that deletes
 * undated files and then the oldest dated ones until the count fits the limit. getLast3LogFiles
 * reads the same folder and returns up to three dated files, newest first.
 */
package com.aldario.a35logger.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("FieldCanBeLocal")
public class A35Log {

    /**
     * Filtering compares ordinals: a message passes when the current level's ordinal is at least
     * the message level's. NONE blocks all output, and DEBUG is last, so the default VERBOSE
     * (ordinal 5) still blocks d() calls (ordinal 6).
     */
    public enum LogLevel {
        NONE ,
        WTF,
        ERROR,
        WARNING,
        INFO,
        VERBOSE,
        DEBUG
    }

    /**
     * Taken only inside addLogCrumbTrail; getLogCrumbList and setLogCrumbList do not take it.
     */
    private static Object mLogCrumbLock = new Object();
    /**
     * Created lazily by getLogCrumbList, so it stays null until the first crumb or read, unless
     * setLogCrumbList replaces it.
     */
    private static ArrayList<String> mLogCrumbList;

    //Turn on and off for Debug and for Release
    //Either Set this here or Set this inside OnCreate the FIRST activity in your application.
    private static boolean mIsLogToFileEnabled = false;
    /**
     * When false, addLogCrumbTrail does nothing, so crumbs are kept for every level only while
     * this is on.
     */
    private static boolean mIsLogCrumbTrailEnabled = false;
    /**
     * Only stored and exposed through its getter and setter in this class.
     */
    private static boolean mIncludeCrumbsWithCrashReport = true;

    /**
     * Upper bound used by cleanupOldLogFiles on the number of entries left in the log folder after
     * undated ones are removed.
     */
    private static int mMaxNumberOfLogFiles = 5;
    /**
     * Capacity of the crumb list; once it is full, each new crumb pushes out the oldest.
     */
    private static int mMaxNumberOfLogCrumbs = 5;

    /**
     * Folder under the external storage root, shared by the writer, the cleanup and
     * getLast3LogFiles.
     */
    private static String mLogFileFolderName = "A35LogFiles";
    /**
     * Because the prefix ends in "_" and one more "_" is appended before the timestamp, splitting
     * a file name on "_" puts the timestamp in the third part, which getDateStringFromFileName
     * reads.
     */
    private static String mLogFilePrefixName = "A35Logs_";
    /**
     * Computed once in the static block, so every line written while the class stays loaded goes
     * to the same file.
     */
    private static String mTimeStampForFileName;

    private static A35Log.LogLevel mCurrentLogLevel;

    static{
        // The "MM-dd-yyyy'T'HH:mm:ss" shape must match what getDateStringFromFileName takes apart;
        // changing one without the other makes every file look undated, and cleanup would delete
        // it.
        mTimeStampForFileName = new SimpleDateFormat("MM-dd-yyyy'T'HH:mm:ss", Locale.US).format(new Date());
        mCurrentLogLevel = A35Log.LogLevel.VERBOSE;
    }
    /**
     * IsLogToFileEnabled
     * @return mIsLogToFileEnabled
     * */
    public static boolean getIsLogToFileEnabled() {
        return mIsLogToFileEnabled;
    }
    /**
     * IsLogToFileEnabled
     * @param isLogToFileEnabled set write permission
     * */
    public static void setIsLogToFileEnabled(boolean isLogToFileEnabled) {
        mIsLogToFileEnabled = isLogToFileEnabled;
    }
    /**
     * IsLogCrumbTrailEnabled
     * @return mIsLogCrumbTrailEnabled
     * */
    public static boolean getIsLogCrumbTrailEnabled() {
        return mIsLogCrumbTrailEnabled;
    }
    /**
     * IsLogCrumbTrailEnabled
     * @param IsLogCrumbTrailEnabled set write permission
     * */
    public static void setIsLogCrumbTrailEnabled(boolean IsLogCrumbTrailEnabled) {
        mIsLogCrumbTrailEnabled = IsLogCrumbTrailEnabled;
    }
    /**
     * IncludeCrumbsWithCrashReport
     * @return mIncludeCrumbsWithCrashReport
     * */
    public static boolean getIncludeCrumbsWithCrashReport() {
        return mIncludeCrumbsWithCrashReport;
    }
    /**
     * IncludeCrumbsWithCrashReport
     * @param includeCrumbsWithCrashReport Set Includecrumbs to send with log
     * */
    public static void setIncludeCrumbsWithCrashReport(boolean includeCrumbsWithCrashReport) {
        mIncludeCrumbsWithCrashReport = includeCrumbsWithCrashReport;
    }

    public static int getMaxNumberOfLogFiles() {
        return mMaxNumberOfLogFiles;
    }
    public static void setMaxNumberOfLogFiles(int maxNumberOfLogFiles) {
        // Negative limits are clamped to 0. With 0, the cleanup after each write deletes dated
        // files down to none, including the file just written.
        if(maxNumberOfLogFiles < 0){
            maxNumberOfLogFiles = 0;
        }
        mMaxNumberOfLogFiles = maxNumberOfLogFiles;
    }
    public static int getMaxNumberOfLogCrumbs() {
        return mMaxNumberOfLogCrumbs;
    }
    public static void setMaxNumberOfLogCrumbs(int maxNumberOfLogCrumbs) {
        // With a limit of 0 no crumb is ever kept, because the add in addLogCrumbTrail needs size
        // below the limit.
        if(maxNumberOfLogCrumbs < 0){
            maxNumberOfLogCrumbs = 0;
        }
        mMaxNumberOfLogCrumbs = maxNumberOfLogCrumbs;
    }
    /**
     * Returns the live list rather than a copy, so callers see and can change the crumbs
     * addLogCrumbTrail keeps.
     */
    public static ArrayList<String> getLogCrumbList() {
        if(mLogCrumbList == null){
            mLogCrumbList = new ArrayList<>();
        }
        return mLogCrumbList;
    }
    public static void setLogCrumbList(ArrayList<String> logCrumbList) {
        mLogCrumbList = logCrumbList;
    }

    public static String getLogFileFolderName() {
        return mLogFileFolderName;
    }
    public static void setLogFileFolderName(String logFileFolderName) {
        mLogFileFolderName = logFileFolderName;
    }
    public static String getLogFilePrefixName() {
        return mLogFilePrefixName;
    }
    public static void setLogFilePrefixName(String logFilePrefixName) {
        mLogFilePrefixName = logFilePrefixName;
    }
    public static A35Log.LogLevel getCurrentLogLevel() {
        return mCurrentLogLevel;
    }
    public static void setCurrentLogLevel(A35Log.LogLevel currentLogLevel) {
        mCurrentLogLevel = currentLogLevel;
    }

    public static void wtf(String tag, String message){
        wtf(tag, message, null);
    }

    /**
     * Prints out What a Terrible Failure errors
     */
    public static void wtf(String tag, String message, Exception exception){
        // The crumb is recorded before the level check, so suppressed messages still appear in the
        // trail.
        addLogCrumbTrail(tag, message);
        if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.WTF.ordinal()) {
            Log.wtf(tag, message, exception);

            // The exception is passed on, but writeToLogFile writes only "tag : message" to the
            // file.
            writeToLogFile(tag, message, exception, false);
        }
    }

    /**
     * Prints out Debugging/Development information
     */
    public static void d(String tag, String message){
        addLogCrumbTrail(tag, message);
        // Under the default VERBOSE level this test fails, because DEBUG has the highest ordinal.
        if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.DEBUG.ordinal()) {
            Log.d(tag, message);

            writeToLogFile(tag, message, null, false);
        }
    }

    /**
     * Prints out Verbose information
     */
    public static void v(String tag, String message){
        addLogCrumbTrail(tag, message);
        if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.VERBOSE.ordinal()) {
            Log.v(tag, message);

            writeToLogFile(tag, message, null, false);
        }
    }

    /**
     * Prints out Information
     */
    public static void i(String tag, String message){
        addLogCrumbTrail(tag, message);
        if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.INFO.ordinal()) {
            Log.i(tag, message);

            writeToLogFile(tag, message, null, false);
        }
    }

    /**
     * Prints out Warning Errors
     */
    public static void w(String tag, String message){
        addLogCrumbTrail(tag, message);
        if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.WARNING.ordinal()) {
            Log.w(tag, message);

            writeToLogFile(tag, message, null, false);
        }
    }

    /**
     * Prints out Important Errors
     */
    public static void e(String tag, String message){
        e(tag, message, null);
    }

    /**
     * Prints out Important Errors and Handled Exceptions
     */
    public static void e(String tag, String message, Exception exception){
        e(tag, message, exception, false);
    }

    /**
     * Prints out Exceptions
     */
    public static void e(String tag, String message, Exception exception, boolean notifyUser){
        // The other e overloads end up here, passing a null exception and false for notifyUser
        // when those are not given.
        addLogCrumbTrail(tag, message);
        if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
            Log.e(tag, message, exception);

            writeToLogFile(tag, message, exception, notifyUser);
        }
    }

    /**
     *Gives the last 3 Log Files.
     *Used to Send a Crash Report to a server
     *
     * @return arrayList of files
     */
    public static synchronized ArrayList<File> getLast3LogFiles(){
        try{
            // Parses the 14-digit string built by getDateStringFromFileName; its pattern must
            // match that output.
            SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyyHHmmss");

            ArrayList<File> sortedFiles = null;
            ArrayList<File> unparsedFiles = new ArrayList<File>();

            File mainDir = new File(Environment.getExternalStorageDirectory() + "/" + mLogFileFolderName);

            // listFiles gives null when the folder is missing or not a directory, so no folder
            // means a null result rather than an empty list.
            if(mainDir.listFiles() == null){
                return null;
            }

            File[] files = mainDir.listFiles();
            files = mainDir.listFiles();
            for(File log : files){

                String logName = log.getName();

                // A name needs a third "_" part holding the timestamp; a name with two parts
                // passes this check, and then getDateStringFromFileName throws, so it goes to the
                // catch below.
                String[] parsedTime = logName.split("_");

                if(parsedTime.length > 1) {
                    Date fileDate = null;
                    try {
                        String stringDate = getDateStringFromFileName(parsedTime);
                        fileDate = formatter.parse(stringDate);
                    } catch (Exception ex) {
                        if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
                            Log.e("A35Log", "File had bad Name, missing date, Deleting file...: " + log.getName());
                            Log.e("A35Log", ex.getMessage());
                        }
                        unparsedFiles.add(log);
                        continue;
                    }

                    // The first dated file starts the list and needs no placement pass.
                    if (sortedFiles == null) {
                        //this is the Only file in the directory
                        sortedFiles = new ArrayList<File>();
                        sortedFiles.add(log);
                        continue;
                    } else {
                        //Find out where file goes in the list.
                        sortedFiles.add(log);
                    }

                    // Insertion sort, newest first: the new file is first appended, then moved in
                    // front of the first entry with an earlier date. Trace with times 10:00, then
                    // 12:00, then 11:00 gives [10], [12,10], then [12,11,10]. The break right
                    // after the move stops the loop, so the for-each iterator is never advanced
                    // over the changed list.
                    for (File sorted : sortedFiles) {
                        int index = sortedFiles.indexOf(sorted);

                        Date checkedDate = null;
                        try {
                            checkedDate = formatter.parse(getDateStringFromFileName(sorted.getName().split("_")));
                        } catch (Exception ex) {
                            if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
                                Log.e("A35Log", "File had bad Name, missing date, Deleting file...: " + log.getName());
                                Log.e("A35Log", ex.getMessage());
                            }
                            unparsedFiles.add(log);
                            continue;
                        }

                        // If no entry is older, the new file stays at the end, where the trim
                        // below can drop it.
                        if (fileDate.getTime() > checkedDate.getTime()) {
                            sortedFiles.remove(log);
                            sortedFiles.add(index, log);
                            break;
                        }
                    }

                    //Remove Oldest File
                    if (sortedFiles.size() > 3) {
                        // The list holds at most three files after each step, so index 3 is always
                        // the single oldest extra entry.
                        sortedFiles.remove(3);
                    }
                }else{
                    unparsedFiles.add(log);
                }
            }

            // The list is null here only when no file in the folder had a parsable date.
            if (sortedFiles != null) {
                return sortedFiles;
            } else {
                return null;
            }
        }catch(Exception e){
            if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
                Log.e("A35Log", e.getMessage());
            }
            // Any other failure, such as a security error while listing, also yields null, so
            // callers must handle null.
            return null;
        }
    }

    /**
     * The method is synchronized on the class and the block also locks mLogCrumbLock, so crumb
     * edits here are serialized both ways.
     */
    private static synchronized void addLogCrumbTrail(String tag, String message){
        if(mIsLogCrumbTrailEnabled){
            synchronized (mLogCrumbLock) {
                // Evicts the oldest crumb only when the list is full; the isEmpty guard stops
                // remove(0) from throwing when the limit is 0.
                if (getLogCrumbList().size() >= mMaxNumberOfLogCrumbs && !getLogCrumbList().isEmpty()) {
                    getLogCrumbList().remove(0);
                }
                // After a normal eviction this adds the new crumb, keeping the size at the limit.
                // If the limit was lowered, for example from 5 to 2 with 5 crumbs held, calls only
                // evict until the size drops below 2, then resume adding.
                if (getLogCrumbList().size() < mMaxNumberOfLogCrumbs) {
                    getLogCrumbList().add(tag + ": " + message);
                }
            }
        }

    }

    /**
     * Steps run in a fixed order: check the flag and storage, make the folder, create the file,
     * append one line, then trim old files. An early return on a failed folder or file creation
     * skips the cleanup.
     */
    private static synchronized void writeToLogFile(String tag, String message, Exception exception, boolean notifyUser){
        if(mIsLogToFileEnabled) {
            // Returns false when the app cannot write to external storage, so nothing is written
            // and an error is logged instead.
            if(Environment.getExternalStorageDirectory().canWrite()) {
                File logFile;

                try {
                    File mainDir = new File(Environment.getExternalStorageDirectory() + "/" + mLogFileFolderName);
                    if (mainDir.isDirectory() == false) {
                        try {
                            if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.VERBOSE.ordinal()) {
                                Log.v(tag, "Creating Directory for: " + mainDir);
                            }
                            mainDir.mkdirs();
                        } catch (Exception ex) {
                            if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
                                Log.e(tag, "Error Creating Directory " + Environment.getExternalStorageDirectory() + "/" + mLogFileFolderName + " on storage: " + ex.getMessage());
                            }
                            return;
                        }
                    }

                    // The path is built from the prefix, an extra "_" and the load-time timestamp,
                    // which gives three "_" parts for the date parser.
                    logFile = new File(mainDir + "/" + mLogFilePrefixName + "_" + mTimeStampForFileName + ".txt");
                    if (!logFile.exists()) {
                        try {
                            if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.VERBOSE.ordinal()) {
                                Log.v(tag, "Creating File for: " + logFile);
                            }
                            logFile.createNewFile();
                        } catch (IOException ex) {
                            if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
                                Log.e(tag, "Error Creating Text File " + mLogFilePrefixName + " on SD Card: " + ex.getMessage());
                            }
                            return;
                        }
                    }

                    BufferedWriter buffWriter = null;
                    try {
                        // The second FileWriter argument opens the file in append mode, so earlier
                        // lines are kept.
                        buffWriter = new BufferedWriter(new FileWriter(logFile, true));
                        buffWriter.append(tag + " : " + message);
                        buffWriter.newLine();
                        buffWriter.close();
                    } catch (IOException ex) {
                        if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
                            Log.e(tag, "Error Appending Text File on SD Card: " + ex.getMessage());
                        }
                    } finally {
                        if (buffWriter != null) {
                            try {
                                buffWriter.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }


                    // Runs after every successful write, so the folder is re-listed and trimmed on
                    // each logged message.
                    cleanupOldLogFiles(mainDir);

                } catch (Exception ex) {
                    if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
                        Log.e(tag, "Error Writing to External Storage: " + ex.getMessage());
                    }
                }
            }else{
                if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
                    Log.e(tag, "Manifest is Missing Permission to Write to External Storage");
                }
            }
        }
    }

    /**
     * Counts every entry, remembers the dated file with the smallest time, deletes every undated
     * entry, then deletes the oldest if the count is still above the limit. It calls itself to
     * delete more. Example with a limit of 5 and 7 dated files: 7 drops to 6, the recursive call
     * drops it to 5 and stops.
     */
    private static synchronized void cleanupOldLogFiles(File path){
        try {
            Date oldestDate = null;
            File oldestFile = null;
            SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyyHHmmss");
            int filesLength = 0;
            ArrayList<File> unparsedFiles = new ArrayList<File>();

            File[] files = path.listFiles();
            for (File log : files) {
                // The counter includes undated entries, which the loop below subtracts as it
                // deletes them.
                filesLength++;

                String logName = log.getName();

                String[] parsedTime = logName.split("_");
                if(parsedTime.length > 1) {
                    Date fileDate = null;
                    try {
                        String stringDate = getDateStringFromFileName(parsedTime);
                        fileDate = formatter.parse(stringDate);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
                            Log.e("A35Log", "File had bad Name, missing date, Deleting file...: " + log.getName());
                            Log.e("A35Log", ex.getMessage());
                        }
                        unparsedFiles.add(log);
                        continue;
                    }

                    // The first dated file seeds the running minimum.
                    if (oldestDate == null) {
                        //this is the first dated file in the directory
                        oldestDate = fileDate;
                        oldestFile = log;
                        continue;
                    }

                    int oldYear = oldestDate.getYear();
                    int oldMonth = oldestDate.getMonth();
                    int oldDay = oldestDate.getDay();
                    long oldTime = oldestDate.getTime();

                    int newYear = fileDate.getYear();
                    int newMonth = fileDate.getMonth();
                    int newDay = fileDate.getDay();
                    long newTime = fileDate.getTime();


                    // Only the millisecond times decide which file is oldest; on equal times the
                    // first file seen is kept.
                    if (newTime < oldTime) {
                        oldestDate = fileDate;
                        oldestFile = log;
                    }
                }else{
                    unparsedFiles.add(log);
                }
            }

            // Any entry without a readable timestamp in its name is deleted here, including files
            // not made by this logger.
            for(File file : unparsedFiles){
                try {
                    if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.VERBOSE.ordinal()) {
                        Log.v("A35Log", "Removing Bad Files in directory: " + path + " deleting file: " + file.getName());
                    }
                    file.delete();
                    // The counter drops after each delete call whatever the call returns.
                    filesLength--;
                } catch (Exception ex) {
                    if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
                        Log.e("A35Log", "Error deleting File: " + file.getName());
                        Log.e("A35Log", ex.getMessage());
                    }
                }
            }

            if (filesLength > mMaxNumberOfLogFiles) {
                if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.VERBOSE.ordinal()) {
                    Log.v("A35Log", "There are too many files, attempting to delete oldest Log file");
                }
                // Stays null when the folder holds no dated file, and then nothing more is deleted
                // even if the count is over the limit.
                if (oldestFile != null) {
                    try {
                        if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.VERBOSE.ordinal()) {
                            Log.v("A35Log", "Removing oldest File in directory: " + path + " deleting file: " + oldestFile.getName());
                        }
                        oldestFile.delete();
                        filesLength--;


                        // Each recursive call re-lists the folder and removes one more oldest
                        // file, so the recursion depth grows with how far the count exceeds the
                        // limit.
                        if (filesLength > mMaxNumberOfLogFiles) {
                            //Delete another one
                            cleanupOldLogFiles(path);
                        }
                    } catch (Exception ex) {
                        if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
                            Log.e("A35Log", "Error deleting File: " + oldestFile.getName());
                            Log.e("A35Log", ex.getMessage());
                        }
                    }
                }
            }
        }catch(Exception e){
            if(mCurrentLogLevel.ordinal() >= A35Log.LogLevel.ERROR.ordinal()) {
                Log.e("A35Log", e.getMessage());
            }
        }
    }

    /**
     * Turns the stamp part of a split name into the 14-digit "MMddyyyyHHmmss" form. From
     * "MM-dd-yyyyTHH:mm:ss.txt", the date half gives "MMddyyyy". The first 8 characters of the
     * time half give "HHmmss", which drops ".txt". The input needs at least three parts; fewer
     * throws, and both callers then treat the file as undated. Null input returns "".
     */
    private static synchronized String getDateStringFromFileName(String[] parsedTime){

        String stringDate = "";
        if(parsedTime != null) {
            // For the third part of the name, "T" splits date from time. The date half splits on
            // "-" into month, day and year, which are joined in that order.
            String[] parsedDay = parsedTime[2].split("T")[0].split("-");
            for (String day : parsedDay) {
                stringDate = stringDate + day;
            }
            String[] parsedDate = parsedTime[2].split("T")[1].substring(0, 8).split(":");
            for (String time : parsedDate) {
                stringDate = stringDate + time;
            }
        }

        return stringDate;
    }
}
