/*
 * Keeps one SQLite table of media files that are waiting to upload, tracking their upload URLs and
 * statuses. insertMediaData adds a row with the format, local paths, roId and vin. updateURLs
 * later fills in the file name and both upload URLs from a server response, and the three
 * update…Status methods record progress per row by row_id. The getters rebuild rows as
 * UploadMediaDBModel objects, and the delete methods remove rows by id, by local path, or all at
 * once. Each method opens the database and closes it again, so nothing is held in memory between
 * calls.
 */
package com.elvimex.mpi.elvimex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvimex.mpi.elvimex.apis.responses.mp1.GetUploadUrlResponseModelMP1;
import com.elvimex.mpi.elvimex.models.mp1.UploadMediaDBModel;

import java.util.ArrayList;

public class UploadMediaDBMP1 extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "UploadMediaMP1.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops the table together
     * with every row still pending.
     */
    private static final int DATABASE_VERSION = 1;

    public UploadMediaDBMP1(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DBConstantsMP1.UploadMedia.uploadMediaTableCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // There is no migration: all stored rows are lost, and onCreate then builds an empty table
        // from the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + DBConstantsMP1.UploadMedia.uploadMediaTable);
        onCreate(db);
    }

    /**
     * Only five columns are set here. fileName, both upload URLs and the three status columns stay
     * NULL until updateURLs and the status updates run, so readers get null strings for them until
     * then.
     */
    public void insertMediaData(String mediaFormat, String mediaLocalPath, String thumbnailLocalPath,
                                String roId, String vin)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBConstantsMP1.UploadMedia.mediaFormat, mediaFormat);
        values.put(DBConstantsMP1.UploadMedia.mediaLocalPath, mediaLocalPath);
        values.put(DBConstantsMP1.UploadMedia.thumbnailLocalPath, thumbnailLocalPath);
        values.put(DBConstantsMP1.UploadMedia.roId, roId);
        values.put(DBConstantsMP1.UploadMedia.vin, vin);
        // The new row_id returned by insert is not kept, so callers find the row afterwards by
        // mediaLocalPath or through getUploadTableFirstRowData.
        db.insert(DBConstantsMP1.UploadMedia.uploadMediaTable, null, values);
        values.clear();
        db.close();
    }

    public void deleteUploadedMediaData(int rowId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The int id is placed straight into the WHERE clause. An id with no matching row deletes
        // nothing and raises no error.
        db.delete(DBConstantsMP1.UploadMedia.uploadMediaTable,  DBConstantsMP1.row_id + " = " + rowId, null);
        db.close();
    }

    public void deleteSyncMediaData(String mediaLocalPath)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with this path is removed, including duplicates. A null path becomes the text
        // "null", so it does not match rows whose column is SQL NULL.
        db.delete(DBConstantsMP1.UploadMedia.uploadMediaTable,
                DBConstantsMP1.UploadMedia.mediaLocalPath + " = ?", new String[]{String.valueOf(mediaLocalPath)});
        db.close();
    }

    /**
     * This overload takes no arguments and empties the whole table, passing a null WHERE clause.
     */
    public void deleteUploadedMediaData()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DBConstantsMP1.UploadMedia.uploadMediaTable, null, null);
        db.close();
    }

    /**
     * The status is stored as text, so a status of 1 is read back as "1". If row_id matches no
     * row, the update changes nothing and returns silently.
     */
    public void updateMediaStatus(int row_id, int status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String strWhereCondition = DBConstantsMP1.row_id + " = " + row_id;
        ContentValues dataObject = new ContentValues();
        dataObject.put(DBConstantsMP1.UploadMedia.mediaUploadedStatus, String.valueOf(status));
        db.update(DBConstantsMP1.UploadMedia.uploadMediaTable, dataObject, strWhereCondition, null);
        dataObject.clear();
        db.close();
    }

    /**
     * Works like updateMediaStatus but writes thumbnailUploadedStatus, so the media and thumbnail
     * progress of a row are tracked separately.
     */
    public void updateThumbnailStatus(int row_id, int status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String strWhereCondition = DBConstantsMP1.row_id + " = " + row_id;
        ContentValues dataObject = new ContentValues();
        dataObject.put(DBConstantsMP1.UploadMedia.thumbnailUploadedStatus, String.valueOf(status));
        db.update(DBConstantsMP1.UploadMedia.uploadMediaTable, dataObject, strWhereCondition, null);
        dataObject.clear();
        db.close();
    }

    /**
     * Works like the other status updates but writes addMediaFileAPIStatus, the third independent
     * status kept per row.
     */
    public void updateAddMediaFileStatus(int row_id, int status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String strWhereCondition = DBConstantsMP1.row_id + " = " + row_id;
        ContentValues dataObject = new ContentValues();
        dataObject.put(DBConstantsMP1.UploadMedia.addMediaFileAPIStatus, String.valueOf(status));
        db.update(DBConstantsMP1.UploadMedia.uploadMediaTable, dataObject, strWhereCondition, null);
        dataObject.clear();
        db.close();
    }

    /**
     * Writes fileName and both upload URLs in a single update. trim() is called on each value, so
     * all three getters must return non-null strings.
     */
    public void updateURLs(int rowId, GetUploadUrlResponseModelMP1 responseModel)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String strWhereCondition = DBConstantsMP1.row_id + " = " + rowId;
        ContentValues dataObject = new ContentValues();
        dataObject.put(DBConstantsMP1.UploadMedia.fileName, responseModel.getFileName().trim());
        dataObject.put(DBConstantsMP1.UploadMedia.mediaUploadURL, responseModel.getMediaUploadUrl().trim());
        dataObject.put(DBConstantsMP1.UploadMedia.thumbnailUploadURL, responseModel.getMediaUploadThumbnailUrl().trim());
        db.update(DBConstantsMP1.UploadMedia.uploadMediaTable, dataObject, strWhereCondition, null);
        dataObject.clear();
        db.close();
    }

    /**
     * Looks a row up by its local file path. It returns only the first match, and returns null
     * when no row matches.
     */
    public UploadMediaDBModel getUploadTableRowData(String mediaLocalPath)
    {
        UploadMediaDBModel uploadMediaDBModel = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + DBConstantsMP1.UploadMedia.uploadMediaTable +
                " WHERE " + DBConstantsMP1.UploadMedia.mediaLocalPath +
                " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mediaLocalPath)});
        try
        {
            if(cursor != null && cursor.getCount()>0)
            {
                cursor.moveToFirst();
                // The twelve values are passed in the order of UploadMediaDBModel's constructor
                // parameters. getColumnIndex finds each column by name, so the column order in the
                // table does not matter, but the argument order here does.
                uploadMediaDBModel = new UploadMediaDBModel(cursor.getInt(cursor.getColumnIndex(DBConstantsMP1.row_id)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.fileName)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaFormat)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaLocalPath)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaUploadURL)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaUploadedStatus)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.thumbnailLocalPath)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.thumbnailUploadURL)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.thumbnailUploadedStatus)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.addMediaFileAPIStatus)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.roId)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.vin)));
            }
        }
        catch (Exception e)
        {
            // A read error is only logged, so the caller gets null, exactly as if no row had
            // matched.
            e.printStackTrace();
        }
        finally
        {
            // The finally block closes the cursor and the database on both the normal path and the
            // error path.
            cursor.close();
            db.close();
        }
        return uploadMediaDBModel;
    }

    /**
     * Returns every row whose mediaFormat equals mediaType, or an empty list when none match.
     * Unlike the single-row getters, it catches no exceptions, so they reach the caller.
     */
    public ArrayList<UploadMediaDBModel> getUploadTableDataToDisplaySync(String mediaType)
    {
        ArrayList<UploadMediaDBModel> uploadMediaDBModelList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + DBConstantsMP1.UploadMedia.uploadMediaTable +
                " WHERE " + DBConstantsMP1.UploadMedia.mediaFormat + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mediaType)});
        if(cursor != null && cursor.getCount()>0)
        {
            cursor.moveToFirst();
            // Walks from the first row to the last, building one model per row in the order the
            // query returns them.
            while (!cursor.isAfterLast())
            {
                UploadMediaDBModel data = new UploadMediaDBModel(cursor.getInt(cursor.getColumnIndex(DBConstantsMP1.row_id)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.fileName)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaFormat)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaLocalPath)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaUploadURL)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaUploadedStatus)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.thumbnailLocalPath)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.thumbnailUploadURL)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.thumbnailUploadedStatus)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.addMediaFileAPIStatus)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.roId)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.vin)));
                uploadMediaDBModelList.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return uploadMediaDBModelList;
    }

    public UploadMediaDBModel getUploadTableFirstRowData()
    {
        UploadMediaDBModel uploadMediaDBModel = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // AUTOINCREMENT never reuses an id, so the lowest row_id is the earliest-inserted row
        // still present. For example, with rows 3, 5 and 8 left, row 3 is returned. An empty table
        // gives null.
        String selectQuery = "SELECT * FROM " + DBConstantsMP1.UploadMedia.uploadMediaTable + " ORDER BY " + DBConstantsMP1.row_id + " ASC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        try
        {
            if(cursor != null && cursor.getCount()>0)
            {
                cursor.moveToFirst();
                uploadMediaDBModel = new UploadMediaDBModel(cursor.getInt(cursor.getColumnIndex(DBConstantsMP1.row_id)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.fileName)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaFormat)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaLocalPath)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaUploadURL)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaUploadedStatus)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.thumbnailLocalPath)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.thumbnailUploadURL)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.thumbnailUploadedStatus)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.addMediaFileAPIStatus)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.roId)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.vin)));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            cursor.close();
            db.close();
        }
        return uploadMediaDBModel;
    }

    /**
     * Overload that looks a row up by its primary key instead of its path. It returns null when
     * the id is absent or a read error is logged.
     */
    public UploadMediaDBModel getUploadTableRowData(int rowId)
    {
        UploadMediaDBModel uploadMediaDBModel = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + DBConstantsMP1.UploadMedia.uploadMediaTable +
                " WHERE " + DBConstantsMP1.row_id + " = " + rowId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try
        {
            if(cursor != null && cursor.getCount()>0)
            {
                cursor.moveToFirst();
                uploadMediaDBModel = new UploadMediaDBModel(cursor.getInt(cursor.getColumnIndex(DBConstantsMP1.row_id)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.fileName)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaFormat)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaLocalPath)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaUploadURL)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.mediaUploadedStatus)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.thumbnailLocalPath)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.thumbnailUploadURL)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.thumbnailUploadedStatus)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.addMediaFileAPIStatus)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.roId)),
                        cursor.getString(cursor.getColumnIndex(DBConstantsMP1.UploadMedia.vin)));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            cursor.close();
            db.close();
        }
        return uploadMediaDBModel;
    }
}
