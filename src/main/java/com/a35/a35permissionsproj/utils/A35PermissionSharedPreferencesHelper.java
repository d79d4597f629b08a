/*
 * Keeps per-permission "already requested" flags as booleans in app-private SharedPreferences,
 * keyed by the permission name. One process-wide instance is created through the Holder class.
 * Each getInstance call replaces its context with the application context. The preferences file is
 * opened lazily on the first read or write.
 */
package com.a35.a35permissionsproj.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.SharedPreferencesCompat;

public class A35PermissionSharedPreferencesHelper {

    private static final String KEY_SHARED_PREFERENCES = "app_prefs";
    private SharedPreferences mSharedPreferences;
    private Context mContext;

    public static A35PermissionSharedPreferencesHelper getInstance(Context context) {
        A35PermissionSharedPreferencesHelper instance = Holder.getInstance();
        // Holding the application context keeps a passed Activity from being retained by the
        // singleton.
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    // ---------------------
    // SharedPreferences
    // ---------------------

    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            // Only the app has access to its shared preferences.
            String prefsName = mContext.getPackageName() + KEY_SHARED_PREFERENCES;
            mSharedPreferences = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    private A35PermissionSharedPreferencesHelper() {
    }

    // ---------------------
    // Singleton pattern
    // ---------------------

    private static class Holder {

        /**
         * Created on the first getInstance call, when the JVM initialises Holder.
         */
        private static final A35PermissionSharedPreferencesHelper INSTANCE =
                new A35PermissionSharedPreferencesHelper();

        public static A35PermissionSharedPreferencesHelper getInstance() {
            return INSTANCE;
        }

    }

    public boolean hasUserRequestedPermission(String permission) {
        // Defaults to false for any permission that has never been saved.
        return getSharedPreferences().getBoolean(permission, false);
    }

    public void saveUserRequestedPermission(String permission) {
        save(permission, true);
    }

    private void save(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        // apply queues the write asynchronously, so a read right after this call on the same
        // instance already sees the new value.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }
}
