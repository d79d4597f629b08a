/*
 * Holds the SQLite table and column names for a list of media files and their upload state, plus
 * the CREATE TABLE statement built from those names. UploadMediaDBMP1 uses these constants in its
 * inserts, updates, deletes and queries, so renaming a constant changes both the schema and the
 * queries.
 */
package com.elvimex.mpi.elvimex.database;

public class DBConstantsMP1
{
    /**
     * Declared outside UploadMedia and used as the autoincrement primary key. Each WHERE clause
     * that picks a single row by id is built from it.
     */
    public static final String row_id = "row_id";

    public static class UploadMedia 
    {
        public static final String uploadMediaTable = "uploadMedia";
        public static final String fileName = "fileName";
        public static final String mediaFormat = "mediaFormat";
        public static final String mediaLocalPath = "mediaLocalPath";
        public static final String mediaUploadURL = "mediaUploadURL";
        public static final String mediaUploadedStatus = "mediaUploadedStatus";
        public static final String thumbnailLocalPath = "thumbnailLocalPath";
        public static final String thumbnailUploadURL = "thumbnailUploadURL";
        public static final String thumbnailUploadedStatus = "thumbnailUploadedStatus";
        public static final String addMediaFileAPIStatus = "addMediaFileAPIStatus";
        public static final String roId = "roId";
        public static final String vin = "vin";

        /**
         * Every column except row_id is TEXT, so the int status values written by UploadMediaDBMP1
         * are stored as strings. Editing this statement only affects databases created from
         * scratch, or ones rebuilt by onUpgrade after DATABASE_VERSION is raised.
         */
        public static final String uploadMediaTableCreate = "CREATE TABLE "
                + uploadMediaTable + " ("
                + row_id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + fileName + " TEXT, "
                + mediaFormat + " TEXT, "
                + mediaLocalPath + " TEXT, "
                + mediaUploadURL + " TEXT, "
                + mediaUploadedStatus + " TEXT, "
                + thumbnailLocalPath + " TEXT, "
                + thumbnailUploadURL + " TEXT, "
                + thumbnailUploadedStatus + " TEXT, "
                + addMediaFileAPIStatus + " TEXT, "
                + roId + " TEXT, "
                + vin + " TEXT);";
    }
}
