package com.elvimex.mpi.elvimex.data.datacontext;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.a35.a35sqlutil.utils.A35DBHelper;
import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;

import java.util.ArrayList;

/*
 *      Static class to access the database for All Data access
 *      for repair orders/albums
 */
public class AlbumDataContext {

    // tag for logging
    private static final String TAG = "ap_" + AlbumDataContext.class.getSimpleName();

    /**
     * Overridden default constructor to prevent creation
     */
    private AlbumDataContext(){

    }

    // region SQL
    /*
        Columns of the albums table
        params:
            _id:                            Int, Primary Key of the RepairOrderModel
            repairOrderNumber:              String
            vin:                            String
            createdAtDate:                  String
            imageCount:                     Int
            defaultThumbnailUrl:            String
     */
    // endregion

    // region Data Access

    /**
     *  inserts a new album into the local data store
     * @param orderModel
     * @param context
     * @return
     */
    public static long insertNewAlbum(BaseRepairOrderModel orderModel, Context context){
        // default status
        long returnResult = -1;

        // get our database
        SQLiteDatabase db = null;

        // try to insert an album
        try {
            // get database
            db = A35DBHelper.openDatabase(context);

            // create our content values
            ContentValues values = new ContentValues();
            // The repairOrderNumber column stores the model's ID, and every lookup, update and
            // delete in this class matches on it. _id is left for SQLite to assign, and insert
            // returns that new row id, or -1 when the insert fails.
            values.put("repairOrderNumber", orderModel.getID());
            values.put("vin", orderModel.getVIN());
            values.put("createdAtDate", orderModel.getCreatedAtDate());
            values.put("imageCount", orderModel.getImageCount());
            values.put("defaultThumbnailUrl", orderModel.getDefaultThumbnailUrl());

            // insert the album
            returnResult = db.insert("albumsTable", null, values);
        } catch (Exception exc) {
            // The failure is only logged. The method then returns -1, and the database is still
            // closed below because the close happens outside the try.
            A35Log.e(TAG, "Failed to insert album: " + exc.getMessage());
        }

        // close database
        A35DBHelper.closeDatabase(db);

        // return status
        return returnResult;
    }

    /**
     *  Updates an album in the Database by repair order number
     * @param orderModel
     * @param context
     * @return
     */
    public static int updateAlbum(BaseRepairOrderModel orderModel, Context context) {
        // default return status
        int returnResult = -1;

        // get our database
        SQLiteDatabase db = null;

        // try to update our album
        try {
            // get our database
            db = A35DBHelper.openDatabase(context);

            // create our content values
            ContentValues values = new ContentValues();
            // Every column is rewritten, including repairOrderNumber. It gets the same ID that the
            // where clause matches, so the row keeps its key.
            values.put("repairOrderNumber", orderModel.getID());
            values.put("vin", orderModel.getVIN());
            values.put("createdAtDate", orderModel.getCreatedAtDate());
            values.put("imageCount", orderModel.getImageCount());
            values.put("defaultThumbnailUrl", orderModel.getDefaultThumbnailUrl());

            // set the where clause
            String whereClause =  "repairOrderNumber = ?";

            // update the album
            returnResult = db.update("albumsTable", values, whereClause, new String[] {orderModel.getID()});
        } catch (Exception exc) {
            // On failure this returns -1. Otherwise it returns the number of rows changed, which
            // is 0 when no album has this repair order number.
            A35Log.e(TAG, "Failed to update album: " + exc.getMessage());
        }
        // close database
        A35DBHelper.closeDatabase(db);

        // return status
        return returnResult;
    }

    /**
     * Only the columns present in values are written, so the caller chooses what changes. If
     * values carries repairOrderNumber, the matched rows move to the new key and later lookups
     * must use it. This returns the number of rows changed, 0 when none match, and -1 on failure.
     */
    public static int updateAlbumWithRepairOrderId(String repairOrderId, ContentValues values, Context context) {
        // default return status
        int returnResult = -1;

        // get our database
        SQLiteDatabase db = null;

        // try to update our album
        try {
            // get our database
            db = A35DBHelper.openDatabase(context);

            // set the where clause
            String whereClause =  "repairOrderNumber = ?";

            // update the album
            returnResult = db.update("albumsTable", values, whereClause, new String[] {repairOrderId});
        } catch (Exception exc) {
            // The repair order id is logged so the failing row can be identified.
            A35Log.e(TAG, "Failed to update album with repairOrderId '" + repairOrderId + "': " + exc.getMessage());
        }
        // close database
        A35DBHelper.closeDatabase(db);

        // return status
        return returnResult;
    }

    /**
     * Gets All Repair Orders from the local data store
     * @param context
     * @return
     */
    public static ArrayList<BaseRepairOrderModel> getAlbums(Context context) {
        // default return value
        ArrayList<BaseRepairOrderModel> albumList = new ArrayList<>();

        // get our database
        SQLiteDatabase db = null;

        // try to get our albums
        try {
            // get our database
            db = A35DBHelper.openDatabase(context);

            // get a cursor
            Cursor cursor = db.query("albumsTable", new String[] {"*"}, "_id", null, null, null, null);

            // if we have results
            if (cursor != null) {
                // move to first
                cursor.moveToFirst();

                // loop through all results
                while (!cursor.isAfterLast()) {
                    // create a new model
                    BaseRepairOrderModel model = new BaseRepairOrderModel();

                    // set all properties
                    model.setLocalDatabaseId(cursor.getLong(cursor.getColumnIndex("_id")));
                    // The store keeps a single repair order number, so both the ID and the DMS
                    // number are filled from that one column.
                    model.setID(cursor.getString(cursor.getColumnIndex("repairOrderNumber")));
                    model.setDMSRepairOrderNumber(cursor.getString(cursor.getColumnIndex("repairOrderNumber")));
                    model.setVIN(cursor.getString(cursor.getColumnIndex("vin")));
                    model.setCreatedAtDate(cursor.getString(cursor.getColumnIndex("createdAtDate")));
                    // image count comes from the stored media, not the album row
                    model.setImageCount(MediaDataContext.getAllMediaForRepairOrderId(context, model.getID()).size());
                    model.setDefaultThumbnailUrl(cursor.getString(cursor.getColumnIndex("defaultThumbnailUrl")));

                    // add the model to the list
                    albumList.add(model);

                    // move to next
                    cursor.moveToNext();
                }

                // close cursor
                cursor.close();
            }

        } catch (Exception exc) {
            // The list is returned even on failure. It holds the albums read before the exception,
            // so callers can get a partial list rather than an empty one.
            A35Log.e(TAG, "Failed to get albums: " + exc.getMessage());
        }

        // close database
        A35DBHelper.closeDatabase(db);

        // return result
        return albumList;
    }

    /**
     *  Gets a repair order by repairOrderId
     * @param context
     * @param repairOrderId
     * @return
     */
    public static BaseRepairOrderModel getRepairModelByRepairOrderId(Context context, String repairOrderId) {
        // default return
        BaseRepairOrderModel currentModel = null;

        // get our database
        SQLiteDatabase db = null;

        // try to get a model
        try {
            // get our database
            db = A35DBHelper.openDatabase(context);

            // set the where clause
            String whereClause =  "repairOrderNumber = ?";

            // query the albums
            Cursor cursor = db.query("albumsTable", new String[] {"*"}, whereClause, new String[] {repairOrderId}, null, null, null);

            // if we have results
            if (cursor != null) {
                // move to first
                cursor.moveToFirst();

                // loop through
                while (!cursor.isAfterLast()) {
                    // create a new model
                    currentModel = new BaseRepairOrderModel();

                    // set all properties
                    currentModel.setLocalDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // If several rows share this repair order number, each one overwrites the
                    // model, so the last row read is returned. If no row matches, the result stays
                    // null.
                    currentModel.setID(cursor.getString(cursor.getColumnIndex("repairOrderNumber")));
                    currentModel.setDMSRepairOrderNumber(cursor.getString(cursor.getColumnIndex("repairOrderNumber")));
                    currentModel.setCreatedAtDate(cursor.getString(cursor.getColumnIndex("createdAtDate")));
                    currentModel.setVIN(cursor.getString(cursor.getColumnIndex("vin")));
                    // Here the image count is taken from the stored column, unlike getAlbums,
                    // which counts the stored media. The two can differ if the column was not kept
                    // up to date.
                    currentModel.setImageCount(cursor.getInt(cursor.getColumnIndex("imageCount")));
                    currentModel.setDefaultThumbnailUrl(cursor.getString(cursor.getColumnIndex("defaultThumbnailUrl")));

                    // move to next
                    cursor.moveToNext();
                }

                // close cursor
                cursor.close();
            }
        } catch (Exception exc) {
            // An exception thrown partway through filling the model returns that partly filled
            // model, not null.
            A35Log.e(TAG, "Failed to get repair model by repair order id: " + exc.getMessage());
        }

        // close database
        A35DBHelper.closeDatabase(db);

        // return model
        return currentModel;
    }

    /**
     * Returns whether a repair order with the local database Id exists in the local data store
     * @param context
     * @param localDatabaseId
     * @return
     */
    public static boolean getRepairModelExistsForLocalDatabaseId(Context context, long localDatabaseId) {
        // default return status
        boolean resultModelExists = false;

        // get our database
        SQLiteDatabase db = null;

        // try to get a model
        try {
            // get our database
            db = A35DBHelper.openDatabase(context);

            // set the where clause
            String whereClause =  "_id = " + localDatabaseId;

            // query the albums
            Cursor cursor = db.query("albumsTable", new String[] {"*"}, whereClause, null, null, null, null);

            // if we have results
            if (cursor != null) {
                // move to first
                cursor.moveToFirst();

                // loop through
                while (!cursor.isAfterLast()) {
                    // set status
                    resultModelExists = true;

                    // move to next
                    cursor.moveToNext();
                }

                // close cursor
                cursor.close();
            }
        } catch (Exception exc) {
            // Failure returns false, which callers cannot tell apart from "no such row".
            A35Log.e(TAG, "Exception getting Images For Media: " + exc.getMessage());
        }

        // close database
        A35DBHelper.closeDatabase(db);

        // return status
        return resultModelExists;
    }

    /**
     * Returns whether a repair order with the repair order Id string exists in the local data store
     * @param context
     * @param albumRepairOrderId
     * @return
     */
    public static boolean getRepairModelExistsForRepairOrderId(Context context, String albumRepairOrderId) {
        // default return status
        boolean resultModelExists = false;

        // get our database
        SQLiteDatabase db = null;

        // try to get a model
        try {
            // get our database
            db = A35DBHelper.openDatabase(context);

            // build the where clause
            StringBuilder whereBuilder = new StringBuilder();
            // The repair order id is bound as an argument rather than appended, so quotes in the
            // id cannot change the query.
            whereBuilder.append("repairOrderNumber");
            whereBuilder.append(" = ?");

            // query the albums
            Cursor cursor = db.query("albumsTable", null , whereBuilder.toString(), new String[] {albumRepairOrderId}, null, null, null);

            // if we have results
            if (cursor != null) {
                // move to first
                cursor.moveToFirst();

                // loop through
                while (!cursor.isAfterLast()) {
                    // set status
                    resultModelExists = true;

                    // move to next
                    cursor.moveToNext();
                }

                // close cursor
                cursor.close();
            }
        } catch (Exception exc) {
            // As with the local id check, a failure reads as "does not exist".
            A35Log.e(TAG, "Exception getting Images For Media: " + exc.getMessage());
        }

        // close database
        A35DBHelper.closeDatabase(db);

        // return status
        return resultModelExists;
    }

    /**
     *  Returns if any albums exist in the local data store
     * @param context
     * @return
     */
    public static boolean getAlbumsExist(Context context) {
        // default result
        boolean doAlbumsExist = false;

        // get our database
        SQLiteDatabase db = null;

        // try to check if there are any albums
        try {
            // get database
            db = A35DBHelper.openDatabase(context);

            // get at most one album
            String queryString = "SELECT * FROM albumsTable LIMIT 1";
            // LIMIT 1 means at most one row is read however large the table is. moveToFirst is
            // false only when the table is empty.
            Cursor allTableCursor = db.rawQuery(queryString, null);

            // set status
            doAlbumsExist = allTableCursor.moveToFirst();

            // close cursor
            allTableCursor.close();
        } catch(Exception exc) {
            // On failure this reports that no albums exist.
            A35Log.e(TAG, "Failed to check if albums exist: " + exc.getMessage());
        }

        // close database
        A35DBHelper.closeDatabase(db);

        // return result
        return doAlbumsExist;
    }

    /**
     * The local id arrives as a string and is bound to the _id match. This returns the number of
     * rows deleted, 0 when no row has that id, and -1 on failure.
     */
    public static int deleteAlbumByLocalDatabaseId(Context context, String albumLocalDatabaseId) {
        // default result
        int result = -1;

        // get our database
        SQLiteDatabase db = null;

        // try to delete the album
        try {
            // open the database
            db = A35DBHelper.openDatabase(context);

            // execute the delete
            result = db.delete("albumsTable", "_id = ?", new String[] {albumLocalDatabaseId});

        } catch (Exception exc) {
            // log that we hit an error
            A35Log.e(TAG, "Failed to get cached session: " + exc.getMessage());

            // set result
            result = -1;
        }

        // close database
        A35DBHelper.closeDatabase(db);

        // return result
        return result;
    }

    /**
     * Every album row with this repair order number is removed. Only albumsTable is touched, so
     * any media stored for the repair order stays in place. This returns the number of rows
     * deleted, or -1 on failure.
     */
    public static int deleteAlbumByRepairOrderId(Context context, String albumRepairOrderId) {
        // default result
        int result = -1;

        // get our database
        SQLiteDatabase db = null;

        // try to delete the album
        try {
            // open the database
            db = A35DBHelper.openDatabase(context);

            // execute the delete
            StringBuilder whereBuilder = new StringBuilder();
            // This builds "repairOrderNumber = ?". The id is supplied as the bound argument, not
            // inlined into the clause.
            whereBuilder.append("repairOrderNumber");
            whereBuilder.append(" = ");
            whereBuilder.append("?");
            result = db.delete("albumsTable", whereBuilder.toString(), new String[] {albumRepairOrderId});

        } catch (Exception exc) {
            // log that we hit an error
            A35Log.e(TAG, "Failed to get cached session: " + exc.getMessage());

            // set result
            result = -1;
        }

        // close database
        A35DBHelper.closeDatabase(db);

        // return result
        return result;
    }
    // endregion

}
