/*
 * Defines the schema of a table for images waiting to upload. Each row holds the image as Base64
 * text or a uri, a label, a recommendation id, an image id, current and previous repair order ids,
 * a media type and a new-media flag. getCreateTableScript builds the CREATE statement through the
 * A35 helper, and getUpgradeTableScript puts a drop in front of that statement.
 */
package com.elvimex.mpi.elvimex.data.tables;

import com.a35.a35sqlutil.interfaces.IA35Table;
import com.a35.a35sqlutil.main.A35SQLHelper;
import com.aldario.a35logger.logging.A35Log;

public class ImagesToUploadTable implements IA35Table
{

    public static final String TABLE_NAME = "imagesToUploadTable";

    private static final String TAG = "ap_" + ImagesToUploadTable.class.getSimpleName();

    public static final String COLUMN_PRIMARY_ID = "_id";
    /**
     * The column name strings are the same as in the audio and video upload tables, apart from the
     * label, id and recommendation id names.
     */
    public static final String COLUMN_IMAGE_BASE64 = "base64String";
    public static final String COLUMN_IMAGE_DESCRIPTION = "imageLabel";
    public static final String COLUMN_IMAGE_RECOMMENDATION_ID = "imageRecommendationId";
    public static final String COLUMN_IMAGE_ID = "imageId";
    public static final String COLUMN_IMAGE_REPAIR_ORDER_ID = "repairOrderId";
    public static final String COLUMN_IMAGE_OLD_REPAIR_ORDER_ID = "oldRepairOrderId";
    public static final String COLUMN_IMAGE_MEDIA_TYPE_ID = "typeId";
    public static final String COLUMN_IMAGE_URI = "uri";
    public static final String COLUMN_IMAGE_IS_NEW_MEDIA = "isNewMedia";



    /**
     * Holds all ten columns, ordered differently from the create script, so results read by index
     * follow this array, not the table layout.
     */
    public static String[] columns = {
            COLUMN_PRIMARY_ID,
            COLUMN_IMAGE_ID,
            COLUMN_IMAGE_BASE64,
            COLUMN_IMAGE_DESCRIPTION,
            COLUMN_IMAGE_RECOMMENDATION_ID,
            COLUMN_IMAGE_REPAIR_ORDER_ID,
            COLUMN_IMAGE_OLD_REPAIR_ORDER_ID,
            COLUMN_IMAGE_MEDIA_TYPE_ID,
            COLUMN_IMAGE_IS_NEW_MEDIA,
            COLUMN_IMAGE_URI
    };

    @Override
    public String getCreateTableScript()
    {
        A35SQLHelper.CreateTableStatement ctr = new A35SQLHelper.CreateTableStatement(TABLE_NAME);
        ctr.addColumnAsIntPrimaryKey(COLUMN_PRIMARY_ID);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_IMAGE_BASE64, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_IMAGE_DESCRIPTION, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_IMAGE_URI, false, null);
        // Recommendation, image and media type ids are INTEGER, while both repair order ids below
        // are TEXT.
        ctr.addColumn(A35SQLHelper.ColumnType.INTEGER, COLUMN_IMAGE_RECOMMENDATION_ID, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.INTEGER, COLUMN_IMAGE_ID, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_IMAGE_REPAIR_ORDER_ID, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.INTEGER, COLUMN_IMAGE_MEDIA_TYPE_ID, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.BOOLEAN, COLUMN_IMAGE_IS_NEW_MEDIA, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_IMAGE_OLD_REPAIR_ORDER_ID, false, null);

        String query = ctr.generateSQL();
        A35Log.d(TAG, "Creating " + TABLE_NAME + " Table. Query: " + query);
        return query;
    }

    @Override
    public String getUpgradeTableScript()
    {
        StringBuilder sb = new StringBuilder();
        // The drop deletes every queued image before the table is recreated by the appended create
        // statement.
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("; ");
        sb.append(getCreateTableScript());
        A35Log.d(TAG, "Dropping " + TABLE_NAME + " Table. Query: " + sb.toString());
        return sb.toString();
    }


}
