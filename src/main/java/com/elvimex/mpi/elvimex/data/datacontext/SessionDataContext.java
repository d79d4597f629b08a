/*
 * Persists login sessions in a local SQLite table and rebuilds the newest one as a
 * LoginResponseModel. On insert, dates are parsed through DateHelper and stored as epoch
 * milliseconds; on read they are formatted back to strings. The selected organization unit is
 * flattened into two columns. Inserts add rows instead of replacing them, so the read picks the
 * row with the highest _id and the delete clears them all. Each method opens and closes its own
 * connection through A35DBHelper and logs failures instead of throwing.
 */
package com.elvimex.mpi.elvimex.data.datacontext;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.a35.a35sqlutil.utils.A35DBHelper;
import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.apis.responses.LoginResponseModel;
import com.elvimex.mpi.elvimex.models.OrganizationUnits;
import com.elvimex.mpi.elvimex.utils.DateHelper;

import java.util.Date;

/**
 * Stores the current user session to local storage
 */
public class SessionDataContext {

    private final static String TAG = "ap_" + SessionDataContext.class.getSimpleName();
    private SessionDataContext() {

    }

    /**
     * Returns the new row id, or -1 if the insert fails or anything throws. For example, a date
     * conversion that throws or returns null, or a session with no selected organization unit,
     * ends in a caught exception.
     */
    public static long insertCachedSession(LoginResponseModel session, Context context) {
        SQLiteDatabase database = null;
        long localId = -1;
        try {
            database = A35DBHelper.openDatabase(context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("token", session.getAccessToken());
            // getTime stores milliseconds since the epoch, so the value fits a long column and can
            // be rebuilt with new Date on read.
            contentValues.put("tokenExpirationDate", DateHelper.getDateFromString(session.getExpireDateString()).getTime());
            contentValues.put("tokenIssuedDate", DateHelper.getDateFromString(session.getIssuedDateString()).getTime());
            contentValues.put("refreshToken", session.getRefreshToken());
            contentValues.put("refreshTokenExpirationDate", DateHelper.getDateFromString(session.getRefreshTokenExpires()).getTime());
            contentValues.put("organizationUnitCacheKey", session.getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
            contentValues.put("organizationUnitName", session.getSelectedOrganizationUnit().getOrganizationUnitName());
            localId = database.insert("sessionTable"
            , null
            , contentValues);
        } catch (Exception e) {
            A35Log.e(TAG, "Failed to insert cached session: " + e.getMessage());
        } finally {
            A35DBHelper.closeDatabase(database);
        }
        return localId;
    }

    // Get the newest row
    public static LoginResponseModel getCachedSession(Context context) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        LoginResponseModel session = null;
        try {
            database = A35DBHelper.openDatabase(context);
            // The selection "_id" keeps only rows whose _id is non-null and non-zero. Ordering by
            // _id descending puts the highest id first.
            cursor = database.query("sessionTable"
                    , new String[] {
                            "token"
                            ,"tokenExpirationDate"
                            ,"tokenIssuedDate"
                            ,"refreshToken"
                            ,"refreshTokenExpirationDate"
                            ,"organizationUnitCacheKey"
                            ,"organizationUnitName"
                    }
                    , "_id"
                    , null
                    , null
                    , null
                    , "_id DESC");
            if (cursor != null) {
                // Only the newest row is read. With no rows the method returns null, the same as it
                // does on any exception.
                if (cursor.moveToFirst()) {
                    session = new LoginResponseModel();
                    session.setAccessToken(cursor.getString(cursor.getColumnIndex("token")));
                    // Each stored millisecond value is turned back into a string by DateHelper, so
                    // the strings read back follow DateHelper's format rather than the exact text
                    // originally received.
                    session.setExpireDateString(DateHelper.getStringFromDate(new Date(cursor.getLong(cursor.getColumnIndex("tokenExpirationDate")))));
                    session.setIssuedDateString(DateHelper.getStringFromDate(new Date(cursor.getLong(cursor.getColumnIndex("tokenIssuedDate")))));
                    session.setRefreshToken(cursor.getString(cursor.getColumnIndex("refreshToken")));
                    session.setRefreshTokenExpires(DateHelper.getStringFromDate(new Date(cursor.getLong(cursor.getColumnIndex("refreshTokenExpirationDate")))));
                    OrganizationUnits unit = new OrganizationUnits();
                    unit.setOrganizationUnitCacheKey(cursor.getString(cursor.getColumnIndex("organizationUnitCacheKey")));
                    unit.setOrganizationUnitName(cursor.getString(cursor.getColumnIndex("organizationUnitName")));
                    session.setSelectedOrganizationUnit(unit);
                }
                cursor.close();
            }
        } catch (Exception e) {
            A35Log.e(TAG, "Failed to get cached session: " + e.getMessage());
        } finally {
            A35DBHelper.closeDatabase(database);
        }
       return session;
    }

    /**
     * Deletes every row, not only the newest. It reports true unless an exception was caught, so
     * an already empty table also gives true.
     */
    public static boolean deleteCachedSession (Context context) {
        SQLiteDatabase database = null;
        boolean isDeleted = true;
        try {
            database = A35DBHelper.openDatabase(context);
            database.execSQL("DELETE FROM sessionTable");
        } catch (Exception e) {

            isDeleted = false;
            A35Log.e(TAG, "Failed to delete cached session: " + e.getMessage());
        } finally {
            A35DBHelper.closeDatabase(database);
        }
        return isDeleted;
    }
}
