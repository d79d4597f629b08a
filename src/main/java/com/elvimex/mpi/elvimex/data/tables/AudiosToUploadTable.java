/*
 * Defines the schema of a table for audio items waiting to upload. Each row holds the audio as
 * Base64 text or a uri, a label, ids tying it to a recommendation and to a current and a previous
 * repair order, a media type and a new-media flag. getCreateTableScript turns these columns into
 * SQL through the A35 helper, and getUpgradeTableScript reuses that script after a drop.
 */
package com.elvimex.mpi.elvimex.data.tables;

import com.a35.a35sqlutil.interfaces.IA35Table;
import com.a35.a35sqlutil.main.A35SQLHelper;
import com.aldario.a35logger.logging.A35Log;

public class AudiosToUploadTable implements IA35Table
{

    public static final String TABLE_NAME = "audiosToUploadTable";

    private static final String TAG = "ap_" + AudiosToUploadTable.class.getSimpleName();

    /**
     * These name strings match the image and video upload tables' columns, except for the label,
     * id and recommendation id names.
     */
    public static final String COLUMN_PRIMARY_ID = "_id";
    public static final String COLUMN_AUDIO_BASE64 = "base64String";
    public static final String COLUMN_AUDIO_DESCRIPTION = "audioLabel";
    public static final String COLUMN_AUDIO_ID = "audioId";
    public static final String COLUMN_AUDIO_RECOMMENDATION_ID = "audioRecommendationId";
    public static final String COLUMN_AUDIO_REPAIR_ORDER_ID = "repairOrderId";
    public static final String COLUMN_AUDIO_OLD_REPAIR_ORDER_ID = "oldRepairOrderId";
    public static final String COLUMN_AUDIO_MEDIA_TYPE_ID = "typeId";
    public static final String COLUMN_AUDIO_URI = "uri";

    public static final String COLUMN_AUDIO_IS_NEW_MEDIA = "isNewMedia";

    /**
     * Lists all ten created columns, but in a different order from the create script, so code that
     * reads results by index should follow this array's order, not the table's.
     */
    public static String[] columns = {
            COLUMN_PRIMARY_ID,
            COLUMN_AUDIO_BASE64,
            COLUMN_AUDIO_DESCRIPTION,
            COLUMN_AUDIO_RECOMMENDATION_ID,
            COLUMN_AUDIO_ID,
            COLUMN_AUDIO_REPAIR_ORDER_ID,
            COLUMN_AUDIO_MEDIA_TYPE_ID,
            COLUMN_AUDIO_IS_NEW_MEDIA,
            COLUMN_AUDIO_OLD_REPAIR_ORDER_ID,
            COLUMN_AUDIO_URI
    };

    @Override
    public String getCreateTableScript()
    {
        A35SQLHelper.CreateTableStatement ctr = new A35SQLHelper.CreateTableStatement(TABLE_NAME);
        ctr.addColumnAsIntPrimaryKey(COLUMN_PRIMARY_ID);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_AUDIO_BASE64, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_AUDIO_DESCRIPTION, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_AUDIO_URI, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.INTEGER, COLUMN_AUDIO_RECOMMENDATION_ID, false, null);
        // Repair order ids, current and old, are stored as TEXT, while the recommendation, audio
        // and media type ids are INTEGER.
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_AUDIO_REPAIR_ORDER_ID, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.INTEGER, COLUMN_AUDIO_MEDIA_TYPE_ID, false, null);
        // The new-media flag uses the helper's BOOLEAN type.
        ctr.addColumn(A35SQLHelper.ColumnType.BOOLEAN, COLUMN_AUDIO_IS_NEW_MEDIA, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.INTEGER, COLUMN_AUDIO_ID, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_AUDIO_OLD_REPAIR_ORDER_ID, false, null);

        String query = ctr.generateSQL();
        A35Log.d(TAG, "Creating " + TABLE_NAME + " Table. Query: " + query);
        return query;
    }

    @Override
    public String getUpgradeTableScript()
    {
        StringBuilder sb = new StringBuilder();
        // Upgrading drops the table, so any audio still queued for upload is lost; the create
        // statement follows the drop in the same string.
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("; ");
        sb.append(getCreateTableScript());
        A35Log.d(TAG, "Dropping " + TABLE_NAME + " Table. Query: " + sb.toString());
        return sb.toString();
    }
}
