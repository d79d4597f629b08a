/*
 * Keeps a local SQLite queue of media waiting to upload, split into three tables for images,
 * videos and audio, and converts between those rows and MediaModel. Each method that touches the
 * database opens it through A35DBHelper, runs its query, insert, update or delete, logs any
 * exception and closes the database again. Calls therefore share no connection and need no
 * particular order. Reads go through the private cursor mappers and writes through the
 * ContentValues builders, which are paired per media type and must use the same column names.
 * Failures mostly show up as -1 or as an empty or shortened list rather than as an exception.
 */
package com.elvimex.mpi.elvimex.data.datacontext;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.a35.a35sqlutil.utils.A35DBHelper;
import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.data.tables.AudiosToUploadTable;
import com.elvimex.mpi.elvimex.data.tables.ImagesToUploadTable;
import com.elvimex.mpi.elvimex.data.tables.VideosToUploadTable;
import com.elvimex.mpi.elvimex.models.MediaModel;

import java.util.ArrayList;

public class MediaDataContext {
    private static final String TAG = "ap_" + MediaDataContext.class.getSimpleName();

    /**
     * Every member is static, so the class is never instantiated.
     */
    private MediaDataContext() { }

    /**
     * Reads every row of the image queue in whatever order SQLite returns them, since no ORDER BY
     * is given. On an exception the rows mapped so far are returned, so a caller can't tell a
     * partial read from a complete one.
     */
    public static ArrayList<MediaModel> getAllImagesForUpload(Context context) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<MediaModel> models = new ArrayList<>();
        try {
            database = A35DBHelper.openDatabase(context);
            cursor = database.query("imagesToUploadTable"
                    , ImagesToUploadTable.columns
                    , null
                    , null
                    , null
                    , null
                    , null);
            if (cursor != null) {
                // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
                // never runs and an empty list comes back.
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    models.add(getNextImageModelFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            A35Log.e(TAG, "Exception getting Images For Media: " + e.getMessage());
        } finally {
            A35DBHelper.closeDatabase(database);
        }
        return models;
    }

    /**
     * Same read pattern as the image queue, over the video table and mapped by the video cursor
     * mapper.
     */
    public static ArrayList<MediaModel> getAllVideosForUpload(Context context) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<MediaModel> models = new ArrayList<>();
        try {
            database = A35DBHelper.openDatabase(context);
            cursor = database.query("videosToUploadTable",
                    VideosToUploadTable.columns,
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    models.add(getNextVideoModelFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            A35Log.e(TAG, "Exception getting Images For Media: " + e.getMessage());
        } finally {
            A35DBHelper.closeDatabase(database);
        }
        return models;
    }

    /**
     * Same read pattern as the image queue, over the audio table and mapped by the audio cursor
     * mapper.
     */
    public static ArrayList<MediaModel> getAllAudiosForUpload(Context context) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<MediaModel> models = new ArrayList<>();
        try {
            database = A35DBHelper.openDatabase(context);
            cursor = database.query("audiosToUploadTable",
                    AudiosToUploadTable.columns,
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    models.add(getNextAudioModelFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            A35Log.e(TAG, "Exception getting Images For Media: " + e.getMessage());
        } finally {
            A35DBHelper.closeDatabase(database);
        }
        return models;
    }

    /**
     * Filters on repairOrderId with a bound argument, so the id is never spliced into the SQL
     * text. String.valueOf on a null id yields the text "null", which matches only rows that store
     * that text.
     */
    public static ArrayList<MediaModel> getAllImagesForRepairOrderId(Context context, String id) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<MediaModel> models = new ArrayList<>();
        try {
            database = A35DBHelper.openDatabase(context);
            cursor = database.query("imagesToUploadTable"
                    , ImagesToUploadTable.columns
                    , "repairOrderId = ?"
                    , new String[] { String.valueOf(id) }
                    , null
                    , null
                    , null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    models.add(getNextImageModelFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            A35Log.e(TAG, "Exception getting Images For Media: " + e.getMessage());
        } finally {
            A35DBHelper.closeDatabase(database);
        }
        return models;
    }

    public static ArrayList<MediaModel> getAllVideosForRepairOrderId(Context context, String id) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<MediaModel> models = new ArrayList<>();
        try {
            database = A35DBHelper.openDatabase(context);
            cursor = database.query("videosToUploadTable",
                    new String[] { "*" },
                    "repairOrderId = ?",
                    new String[] { String.valueOf(id) },
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    models.add(getNextVideoModelFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            A35Log.e(TAG, "Exception getting Images For Media: " + e.getMessage());
        } finally {
            A35DBHelper.closeDatabase(database);
        }
        return models;
    }

    public static ArrayList<MediaModel> getAllAudiosForRepairOrderId(Context context, String id) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<MediaModel> models = new ArrayList<>();
        try {
            database = A35DBHelper.openDatabase(context);
            cursor = database.query("audiosToUploadTable",
                    AudiosToUploadTable.columns,
                    "repairOrderId = ?",
                    new String[] { String.valueOf(id) },
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    models.add(getNextAudioModelFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            A35Log.e(TAG, "Exception getting Images For Media: " + e.getMessage());
        } finally {
            A35DBHelper.closeDatabase(database);
        }
        return models;
    }

    /**
     * Concatenates the three per-type lists in the order videos, images, audio, each with its own
     * open and close. A failure in one type only drops rows of that type, and the other two are
     * still returned.
     */
    public static ArrayList<MediaModel> getAllMediaForRepairOrderId(Context context, String id) {
        ArrayList<MediaModel> models = new ArrayList<>();
        models.addAll(getAllVideosForRepairOrderId(context, id));
        models.addAll(getAllImagesForRepairOrderId(context, id));
        models.addAll(getAllAudiosForRepairOrderId(context, id));
        return models;
    }

    // Media type ids: 1 = image, 2 = video, 3 = audio
    public static long insertNewMedia(MediaModel model, boolean isNew, Context context) {
        // Dispatches on the type id. Any id other than the three known ones returns -1 without
        // touching the database, the same value the insert helpers return on failure. isNew is
        // passed on and decides which path goes into the uri column.
        if (model.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.VIDEO) {
            return insertVideoMedia(context, isNew, model);
        } else if (model.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.IMAGE) {
            return insertImageMedia(context, isNew, model);
        } else if (model.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.AUDIO) {
            return insertAudioMedia(context, isNew, model);
        } else {
            return -1;
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails; a
     * caught exception also leaves -1.
     */
    public static long insertVideoMedia(Context context, boolean isNew, MediaModel video) {
        SQLiteDatabase database = null;
        long localDatabaseId = -1;
        try {
            database = A35DBHelper.openDatabase(context);
            localDatabaseId = database.insert("videosToUploadTable",
                    null,
                    getContentValueForVideoFromModel(video, isNew));
        } catch (Exception e) {
            A35Log.e(TAG, "Failed to insert cached media: " + e.getMessage());
        }
        A35DBHelper.closeDatabase(database);
        return localDatabaseId;
    }

    /**
     * Same as the video insert, but writes to the image table using the image column names.
     */
    public static long insertImageMedia(Context context, boolean isNew, MediaModel image) {
        SQLiteDatabase database = null;
        long localDatabaseId = -1;
        try {
            database = A35DBHelper.openDatabase(context);
            localDatabaseId = database.insert("imagesToUploadTable"
                    , null
                    , getContentValueForImageFromModel(image, isNew));
        } catch (Exception e) {
            A35Log.e(TAG, "Failed to insert cached media: " + e.getMessage());
        } finally {
            A35DBHelper.closeDatabase(database);
        }
        return localDatabaseId;
    }

    /**
     * Same as the video insert, but writes to the audio table using the audio column names.
     */
    public static long insertAudioMedia(Context context, boolean isNew, MediaModel audio) {
        SQLiteDatabase database = null;
        long localDatabaseId = -1;
        try {
            database = A35DBHelper.openDatabase(context);
            localDatabaseId = database.insert("audiosToUploadTable",
                    null,
                    getContentValueForAudioFromModel(audio, isNew));
        } catch (Exception e) {
            A35Log.e(TAG, "Failed to insert cached media: " + e.getMessage());
        }
        A35DBHelper.closeDatabase(database);
        return localDatabaseId;
    }

    /**
     * Moves every queued item of all three types from one repair order id to another and returns
     * the summed number of rows changed. Example: 2 videos, 0 audio and 3 images under the old id
     * give 2 + 0 + 3 = 5. If the first update throws, -1 is returned; if a later one throws, the
     * sum of the updates already done is returned.
     */
    public static int updateMediaRepairOrderId(Context context, String oldRepairOrderId, String newRepairOrderId) {
        SQLiteDatabase database = null;
        int rowsAffected = -1;
        try {
            database = A35DBHelper.openDatabase(context);
            String[] whereArgs = new String[] { String.valueOf(oldRepairOrderId) };
            ContentValues contentValues = new ContentValues();
            contentValues.put("repairOrderId", newRepairOrderId);
            rowsAffected = database.update("videosToUploadTable"
                    , contentValues
                    , "repairOrderId = ?"
                    , whereArgs);
            // The values are rebuilt before each table, but every table receives the same single
            // repairOrderId change and the same whereArgs.
            contentValues.clear();
            contentValues.put("repairOrderId"
                    , newRepairOrderId);
            rowsAffected += database.update("audiosToUploadTable"
                    , contentValues
                    , "repairOrderId = ?"
                    , whereArgs);
            contentValues.clear();
            contentValues.put("repairOrderId"
                    , newRepairOrderId);
            rowsAffected += database.update("imagesToUploadTable"
                    , contentValues
                    , "repairOrderId = ?"
                    , whereArgs);

        } catch (Exception e) {
            A35Log.e(TAG, "Failed to update cached media: " + e.getMessage());
        }
        A35DBHelper.closeDatabase(database);
        return rowsAffected;
    }

    /**
     * Finds the queued row of the model's type by its repair order id and previous uri, then
     * overwrites all mapped columns with the model, including uri. The model's own isNewMedia flag
     * picks the uri source: a new item stores its absolute local path and an existing one its
     * media URL. A type id outside the three known ones leaves table null, so no update runs and
     * -1 is returned.
     */
    public static int updateMediaWithFilePath(MediaModel model, String oldFilePath, Context context) {
        SQLiteDatabase database = null;
        int rowsUpdated = -1;
        try {
            database = A35DBHelper.openDatabase(context);
            ContentValues values = null;
            String table = null;
            String query = "";
            String[] whereArgs = null;
            switch(model.getMediaTypeId()) {
                case HTTPHelper.MEDIA_TYPE.IMAGE:
                    values = getContentValueForImageFromModel(model, model.getIsNewMedia());
                    table = "imagesToUploadTable";
                    query = "repairOrderId = ? AND uri = ?";
                    whereArgs = new String[] { String.valueOf(model.getRepairOrderId()), String.valueOf(oldFilePath) };
                    break;
                case HTTPHelper.MEDIA_TYPE.VIDEO:
                    values = getContentValueForVideoFromModel(model, model.getIsNewMedia());
                    table = "videosToUploadTable";
                    query = "repairOrderId = ? AND uri = ?";
                    whereArgs = new String[] { String.valueOf(model.getRepairOrderId()), String.valueOf(oldFilePath) };
                    break;
                case HTTPHelper.MEDIA_TYPE.AUDIO:
                    values = getContentValueForAudioFromModel(model, model.getIsNewMedia());
                    table = "audiosToUploadTable";
                    query = "repairOrderId = ? AND uri = ?";
                    whereArgs = new String[] { String.valueOf(model.getRepairOrderId()), String.valueOf(oldFilePath) };
                    break;
            }
            if (table != null) {
                rowsUpdated = database.update(table, values, query, whereArgs);
            }
        } catch (Exception e) {
            A35Log.e(TAG, "Failed to update audio with repairOrderId \'" + model.getRepairOrderId()
                    + "\' and fileName \'" +  model.getAbsoluteLocalPath() + "\': " + e.getMessage());
        }
        A35DBHelper.closeDatabase(database);
        return rowsUpdated;
    }

    /**
     * Removes one queued row by its local _id, using literal type ids instead of
     * HTTPHelper.MEDIA_TYPE. Any other id deletes nothing and returns -1, while a valid type with
     * no matching row returns 0.
     */
    public static int deleteMediaById(Context context, int typeId, long localDatabaseId) {
        int rowsDeleted = -1;
        SQLiteDatabase database = null;
        try {
            database = A35DBHelper.openDatabase(context);
            String[] whereArgs = new String[] { String.valueOf(localDatabaseId) };
            if (typeId == 2) {
                rowsDeleted = database.delete("videosToUploadTable"
                        , "_id = ?"
                        , whereArgs);
            } else if (typeId == 1) {
                rowsDeleted = database.delete("imagesToUploadTable"
                        , "_id = ?"
                        , whereArgs);
            } else if (typeId == 3) {
                rowsDeleted = database.delete("audiosToUploadTable"
                        , "_id = ?"
                        , whereArgs);
            }
        } catch(Exception e) {
            A35Log.e(TAG, "Failed to delete media by id: " + e.getMessage());
        }
        A35DBHelper.closeDatabase(database);
        return rowsDeleted;
    }

    /**
     * Clears every queued media row of one repair order across all three tables and returns the
     * summed count. If a later delete throws, the count from the earlier deletes is returned; if
     * the first throws, -1.
     */
    public static int deleteMediaForRepairOrderId(Context context, String repairOrderId) {
        SQLiteDatabase database = null;
        int rowsAffected = -1;
        try {
            database = A35DBHelper.openDatabase(context);
            String[] whereArgs = new String[] { String.valueOf(repairOrderId) };
            rowsAffected = database.delete("videosToUploadTable"
                    , "repairOrderId = ?"
                    , whereArgs);
            rowsAffected += database.delete("imagesToUploadTable"
                    , "repairOrderId = ?"
                    , whereArgs);
            rowsAffected += database.delete("audiosToUploadTable"
                    , "repairOrderId = ?"
                    , whereArgs);
        } catch (Exception e) {
            A35Log.e(TAG, "Failed to delete media for repair order id: " + e.getMessage());
        }
        A35DBHelper.closeDatabase(database);
        return rowsAffected;
    }

    /**
     * Builds a model from the cursor's current row without moving the cursor; the caller advances
     * it. The single uri column fills both the absolute local path and the media URL, so after a
     * round trip both hold whichever value the writer chose. Example: an item saved with isNew
     * true and local path /a/b.mp4 reads back with path and URL both /a/b.mp4. isNewMedia is read
     * as true for any stored integer above 0, and every mapped item is marked as syncing.
     */
    private static MediaModel getNextVideoModelFromCursor(Cursor cursor) {
        MediaModel video = new MediaModel();
        video.setLocalDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
        video.setBase64String(cursor.getString(cursor.getColumnIndex("base64String")));
        video.setDescription(cursor.getString(cursor.getColumnIndex("videoLabel")));
        video.setRecommendationResultId(cursor.getInt(cursor.getColumnIndex("videoRecommendationId")));
        video.setRepairOrderId(cursor.getString(cursor.getColumnIndex("repairOrderId")));
        video.setMediaTypeId(cursor.getInt(cursor.getColumnIndex("typeId")));
        video.setAbsoluteLocalPath(cursor.getString(cursor.getColumnIndex("uri")));
        video.setId(cursor.getInt(cursor.getColumnIndex("videoId")));
        video.setMediaUrl(cursor.getString(cursor.getColumnIndex("uri")));
        video.setIsNewMedia(cursor.getInt(cursor.getColumnIndex("isNewMedia")) > 0);
        video.setOldRepairOrderId(cursor.getString(cursor.getColumnIndex("oldRepairOrderId")));
        video.setIsSyncing(true);
        return video;
    }

    /**
     * Same mapping as the video reader, but using the image-prefixed label, recommendation and id
     * columns.
     */
    private static MediaModel getNextImageModelFromCursor(Cursor cursor) {
        MediaModel image = new MediaModel();
        image.setLocalDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
        image.setBase64String(cursor.getString(cursor.getColumnIndex("base64String")));
        image.setDescription(cursor.getString(cursor.getColumnIndex("imageLabel")));
        image.setRecommendationResultId(cursor.getInt(cursor.getColumnIndex("imageRecommendationId")));
        image.setRepairOrderId(cursor.getString(cursor.getColumnIndex("repairOrderId")));
        image.setMediaTypeId(cursor.getInt(cursor.getColumnIndex("typeId")));
        image.setAbsoluteLocalPath(cursor.getString(cursor.getColumnIndex("uri")));
        image.setMediaUrl((cursor.getString(cursor.getColumnIndex("uri"))));
        image.setId(cursor.getInt(cursor.getColumnIndex("imageId")));
        image.setIsNewMedia(cursor.getInt(cursor.getColumnIndex("isNewMedia")) > 0);
        image.setOldRepairOrderId(cursor.getString(cursor.getColumnIndex("oldRepairOrderId")));
        image.setIsSyncing(true);
        return image;
    }

    /**
     * Same mapping as the video reader, but using the audio-prefixed label, recommendation and id
     * columns.
     */
    private static MediaModel getNextAudioModelFromCursor(Cursor cursor) {
        MediaModel audio = new MediaModel();
        audio.setLocalDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
        audio.setBase64String(cursor.getString(cursor.getColumnIndex("base64String")));
        audio.setDescription(cursor.getString(cursor.getColumnIndex("audioLabel")));
        audio.setRecommendationResultId(cursor.getInt(cursor.getColumnIndex("audioRecommendationId")));
        audio.setRepairOrderId(cursor.getString(cursor.getColumnIndex("repairOrderId")));
        audio.setMediaTypeId(cursor.getInt(cursor.getColumnIndex("typeId")));
        audio.setAbsoluteLocalPath(cursor.getString(cursor.getColumnIndex("uri")));
        audio.setMediaUrl((cursor.getString(cursor.getColumnIndex("uri"))));
        audio.setId(cursor.getInt(cursor.getColumnIndex("audioId")));
        audio.setIsNewMedia(cursor.getInt(cursor.getColumnIndex("isNewMedia")) > 0);
        audio.setOldRepairOrderId(cursor.getString(cursor.getColumnIndex("oldRepairOrderId")));
        audio.setIsSyncing(true);
        return audio;
    }

    /**
     * Builds a video row without _id, so an insert gets a fresh id and an update leaves the
     * existing one unchanged. isNew picks the uri source, the local absolute path when true and
     * the media URL when false, and is also stored as the isNewMedia flag. The column names must
     * match those read in getNextVideoModelFromCursor, or fields are lost on the round trip.
     */
    private static ContentValues getContentValueForVideoFromModel(MediaModel model, boolean isNew) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("base64String", model.getBase64String());
        contentValues.put("videoLabel", model.getDescription());
        contentValues.put("videoRecommendationId", model.getRecommendationResultId());
        contentValues.put("repairOrderId", model.getRepairOrderId());
        contentValues.put("typeId", model.getMediaTypeId());
        if(isNew) {
            contentValues.put("uri", model.getAbsoluteLocalPath());
        } else {
            contentValues.put("uri", model.getMediaUrl());
        }
        contentValues.put("isNewMedia", isNew);
        contentValues.put("videoId", model.getId());
        contentValues.put("oldRepairOrderId", model.getOldRepairOrderId());
        return contentValues;
    }

    /**
     * Audio counterpart of the video builder, using the audio-prefixed label, recommendation and
     * id columns with the same uri choice.
     */
    private static ContentValues getContentValueForAudioFromModel(MediaModel model, boolean isNew) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("base64String", model.getBase64String());
        contentValues.put("audioLabel", model.getDescription());
        contentValues.put("audioRecommendationId", model.getRecommendationResultId());
        contentValues.put("repairOrderId", model.getRepairOrderId());
        contentValues.put("typeId", model.getMediaTypeId());
        if(isNew) {
            contentValues.put("uri", model.getAbsoluteLocalPath());
        } else {
            contentValues.put("uri", model.getMediaUrl());
        }
        contentValues.put("isNewMedia", isNew);
        contentValues.put("audioId", model.getId());
        contentValues.put("oldRepairOrderId", model.getOldRepairOrderId());
        return contentValues;
    }

    /**
     * Image counterpart of the video builder, using the image-prefixed label, recommendation and
     * id columns with the same uri choice.
     */
    private static ContentValues getContentValueForImageFromModel(MediaModel model, boolean isNew) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("base64String", model.getBase64String());
        contentValues.put("imageLabel", model.getDescription());
        contentValues.put("imageRecommendationId", model.getRecommendationResultId());
        contentValues.put("repairOrderId", model.getRepairOrderId());
        contentValues.put("typeId", model.getMediaTypeId());
        if(isNew) {
            contentValues.put("uri", model.getAbsoluteLocalPath());
        } else {
            contentValues.put("uri", model.getMediaUrl());
        }
        contentValues.put("isNewMedia", isNew);
        contentValues.put("imageId", model.getId());
        contentValues.put("oldRepairOrderId", model.getOldRepairOrderId());
        return contentValues;
    }
}
