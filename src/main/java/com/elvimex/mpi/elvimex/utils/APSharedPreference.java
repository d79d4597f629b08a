/*
 * Reads and writes the app's settings and remembered login details as typed values in the default
 * SharedPreferences file for the given context. Each public getter or setter pairs a fixed key
 * with one of the private typed helpers, and the helpers catch and log exceptions, so storage
 * errors don't reach callers. Getters return a fallback when the key is absent: the caller's
 * default for booleans, an empty string for strings, and 0 for the integer ids. Writes use apply,
 * so they land in memory at once and reach disk in the background.
 */
package com.elvimex.mpi.elvimex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class APSharedPreference {

    private static final String TAG = "ap_" + APSharedPreference.class.getSimpleName();

    /**
     * Public key names, the only ones other classes can use directly; the private keys below are
     * reached only through this class's accessors.
     */
    public static final String SP_MP1 = "MP1";

    public static final String SP_MP2 = "MP2";

    /**
     * These strings are the names under which values are persisted, so renaming one orphans values
     * already stored under the old name; each must also differ from every other key in the same
     * default file.
     */
    private static final String SP_ENABLE_LOGGING = "spEnableLogging";

    private static final String SP_REMEMBER_USERNAME = "spRememberUsername";

    private static final String SP_REMEMBER_PASSWORD = "spRememberPassword";

    private static final String SP_REMEMBER_DEALERID = "spRememberDealerId";

    private static final String SP_REMEMBER_SHOPID = "spRememberShopId";

    private static final String SP_REMEMBER_CLIENTID = "spRememberClientId";

    private static final String SP_REMEMBER_USER_DETAILS = "spRememberUserDetails";

    private static final String SP_USER_HAS_LEARNED_DRAWER = "spUserHasLearnedAboutDrawer";

    private static final String SP_FIRST_TIME_LAUNCH = "spFirstTimeLaunch";

    private static final String SP_USER_HAS_ACCEPTED_EULA = "spUserhasAcceptedEula";

    private static final String SP_REMEMBER_LOGIN_SELECTION = "spRememberLoginSelection";

    private static final String SP_ENABLE_VIBRATION = "spEnableVibration";

    private static final String SP_UPLOAD_VIA_WIFI_ONLY = "spUploadViaWifiOnly";

    private static final String SP_KEEP_SCREEN_AWAKE = "spKeepScreenAwake";

    private static final String SP_UPLOAD_IMAGES = "spUploadImages";

    private static final String SP_LAST_NOTIFICATION_ID = "spLastNotificationId";

    /**
     * Only static members; no instances are created.
     */
    private APSharedPreference() {

    }

    /**
     * Each getter takes its own default, so different callers may read the same key with different
     * defaults; the stored value wins once one has been written.
     */
    public static boolean getHasUserLearnedAboutDrawer(Context context, boolean defaultValue) {
        return APSharedPreference.getBoolForKey(context, SP_USER_HAS_LEARNED_DRAWER, defaultValue);
    }

    public static void setHasUserLearnedAboutDrawer(Context context, boolean learnedAboutDrawer) {
        APSharedPreference.setBoolForKey(context, SP_USER_HAS_LEARNED_DRAWER, learnedAboutDrawer);
    }

    public static boolean getHasUserAcceptedEula(Context context, boolean defaultValue) {
        return APSharedPreference.getBoolForKey(context, SP_USER_HAS_ACCEPTED_EULA, defaultValue);
    }

    public static void setHasUserAcceptedEula(Context context, boolean acceptedEula) {
        APSharedPreference.setBoolForKey(context, SP_USER_HAS_ACCEPTED_EULA, acceptedEula);
    }

    public static boolean getIsFirstTimeLaunch(Context context, boolean defaultValue) {
        return APSharedPreference.getBoolForKey(context, SP_FIRST_TIME_LAUNCH, defaultValue);
    }

    public static void setIsFirstTimeLaunch(Context context, boolean valueToStore) {
        APSharedPreference.setBoolForKey(context, SP_FIRST_TIME_LAUNCH, valueToStore);
    }

    public static boolean getIsVibrationEnabled(Context context, boolean defaultValue) {
        return APSharedPreference.getBoolForKey(context, SP_ENABLE_VIBRATION, defaultValue);
    }

    public static void setIsVibrationEnabled(Context context, boolean enabled) {
        APSharedPreference.setBoolForKey(context, SP_ENABLE_VIBRATION, enabled);
    }

    public static boolean getShouldOnlyUploadViaWifi(Context context, boolean defaultValue) {
        return APSharedPreference.getBoolForKey(context, SP_UPLOAD_VIA_WIFI_ONLY, defaultValue);
    }

    public static void setShouldOnlyUploadViaWifi(Context context, boolean value) {
        APSharedPreference.setBoolForKey(context, SP_UPLOAD_VIA_WIFI_ONLY, value);
    }

    public static boolean getKeepScreenAwake(Context context, boolean defaultValue) {
        return APSharedPreference.getBoolForKey(context, SP_KEEP_SCREEN_AWAKE, defaultValue);
    }

    public static void setKeepScreenAwake(Context context, boolean value) {
        APSharedPreference.setBoolForKey(context, SP_KEEP_SCREEN_AWAKE, value);
    }

    public static boolean getIsLoggingEnabled(Context context, boolean defaultValue) {
        return APSharedPreference.getBoolForKey(context, SP_ENABLE_LOGGING, defaultValue);
    }

    public static void setIsLoggingEnabled(Context context, boolean value) {
        APSharedPreference.setBoolForKey(context, SP_ENABLE_LOGGING, value);
    }

    public static boolean getUploadImages(Context context, boolean defaultValue) {
        return APSharedPreference.getBoolForKey(context, SP_UPLOAD_IMAGES, defaultValue);
    }

    public static void setUploadImages(Context context, boolean value) {
        APSharedPreference.setBoolForKey(context, SP_UPLOAD_IMAGES, value);
    }

    /**
     * A key never written reads as an empty string, so callers cannot tell an absent value from
     * one stored as empty.
     */
    public static String getRememberUsername(Context context) {
        return APSharedPreference.getStringForKey(context, SP_REMEMBER_USERNAME);
    }

    public static void setRememberUsername(Context context, String value) {
        APSharedPreference.setStringForKey(context, SP_REMEMBER_USERNAME, value);
    }

    public static String getRememberPassword(Context context) {
        return APSharedPreference.getStringForKey(context, SP_REMEMBER_PASSWORD);
    }

    public static void setRememberPassword(Context context, String value) {
        APSharedPreference.setStringForKey(context, SP_REMEMBER_PASSWORD, value);
    }

    public static String getRememberDealerId(Context context) {
        return APSharedPreference.getStringForKey(context, SP_REMEMBER_DEALERID);
    }

    public static void setRememberDealerId(Context context, String value) {
        APSharedPreference.setStringForKey(context, SP_REMEMBER_DEALERID, value);
    }

    /**
     * Shop and client ids go through getIntForKeyClientId rather than getIntForKey, so a stored 0
     * and no stored value look the same to callers.
     */
    public static int getRememberShopId(Context context) {
        return APSharedPreference.getIntForKeyClientId(context, SP_REMEMBER_SHOPID);
    }

    public static void setRememberShopId(Context context, int value) {
        APSharedPreference.setIntForKey(context, SP_REMEMBER_SHOPID, value);
    }

    public static int getRememberClientId(Context context) {
        return APSharedPreference.getIntForKeyClientId(context, SP_REMEMBER_CLIENTID);
    }

    public static void setRememberClientId(Context context, int value) {
        APSharedPreference.setIntForKey(context, SP_REMEMBER_CLIENTID, value);
    }

    public static String getRememberLoginSelection(Context context) {
        return APSharedPreference.getStringForKey(context, SP_REMEMBER_LOGIN_SELECTION);
    }

    public static void setRememberLoginSelection(Context context, String value) {
        APSharedPreference.setStringForKey(context, SP_REMEMBER_LOGIN_SELECTION, value);
    }

    public static boolean getRememberUserDetails(Context context, boolean defaultValue){
        return APSharedPreference.getBoolForKey(context, SP_REMEMBER_USER_DETAILS, defaultValue);
    }

    public static void setRememberUserDetails(Context context, boolean rememberUserDetails){
        APSharedPreference.setBoolForKey(context, SP_REMEMBER_USER_DETAILS, rememberUserDetails);
    }

    /**
     * Shares the ids' helper, so no notification id saved yet and a saved 0 read the same.
     */
    public static int getLastNotificationId(Context context){
        return APSharedPreference.getIntForKeyClientId(context, SP_LAST_NOTIFICATION_ID);
    }

    public static void setLastNotificationId(Context context, int lastNotificationId){
        APSharedPreference.setIntForKey(context, SP_LAST_NOTIFICATION_ID, lastNotificationId);
    }

    /**
     *
     * Checks whether a key for Shared Preference exists
     *
     * @param context Application context to be used to fetch shared preference
     * @param key key whose existence is to be checked
     * @return boolean
     *
     */

    private static boolean doesPreferenceKeyExist(final Context context, String key) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.contains(key);
    }

    /**
     * Falls back to 1, unlike getIntForKeyClientId, which falls back to 0; pick the helper by what
     * an absent value should mean.
     */
    private static int getIntForKey(final Context context, String key) {
        int temp = 1;

        try {
            temp = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 1);
        } catch (Exception e) {
            Log.e(TAG,"Error retrieving Key: " + key + " Current Value: " + e.getMessage());
        }

        return temp;
    }

    /**
     * getInt throws ClassCastException when the key holds a non-int value; that is caught and
     * logged, and 0 is returned.
     */
    private static int getIntForKeyClientId(final Context context, String key) {
        int temp = 0;

        try {
            temp = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
        } catch (Exception e) {
            Log.e(TAG,"Error retrieving Key: " + key + " Current Value: " + e.getMessage());
        }

        return temp;
    }

    /**
     * apply updates the in-memory map at once, so a following get sees the new value, and writes
     * to disk asynchronously without reporting errors.
     */
    private static void setIntForKey(Context context, String key, int value) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "Error storing value: " + value + " for Key: " + key + ": " + e.getMessage());
        }
    }

    /**
     * A value stored under this key with another type makes getBoolean throw ClassCastException,
     * which is caught and logged here.
     */
    private static boolean getBoolForKey(final Context context, String key, boolean defaultValue) {
        SharedPreferences sp;
        boolean temp = true;

        try {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            temp = sp.getBoolean(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving Key: " + key + " Current Value: " + e.getMessage());
        }

        return temp;
    }

    /**
     * Stored booleans are typed; reading this key later with a non-boolean getter would throw and
     * be logged.
     */
    private static void setBoolForKey(Context context, String key, boolean value) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "Error storing value: " + value + " for Key: " + key + ": " + e.getMessage());
        }
    }

    /**
     * Reads with an empty-string fallback, which is also what is returned if reading throws.
     */
    private static String getStringForKey(final Context context, String key) {
        String temp = "";

        try {
            temp = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving Key: " + key + " Current Value: " + e.getMessage());
        }

        return temp;
    }

    /**
     * Passing null stores no value, since putString with null acts as a remove of the key.
     */
    private static void setStringForKey(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            // the stored value may be a password, so it is kept out of the log
            Log.e(TAG, "Error storing value for Key: " + key + ": " + e.getMessage());
        }
    }

    /**
     * Deletes the key entirely, so later getters fall back to their defaults instead of reading a
     * stored value.
     */
    private static void removeValueForKey(final Context context, String key) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "Error storing value: 16842788 for Key: " + key + ": " + e.getMessage());
        }
    }
}
