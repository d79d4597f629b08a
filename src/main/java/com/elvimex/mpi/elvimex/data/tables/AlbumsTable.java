/*
 * Describes an albums table for the A35 SQL helper: getCreateTableScript builds a CREATE statement
 * with an integer primary key plus five text or integer columns, and getUpgradeTableScript
 * rebuilds the table by putting a drop in front of that same statement. Both methods only return
 * SQL strings and write them to the debug log; running them is left to the caller.
 */
package com.elvimex.mpi.elvimex.data.tables;

import com.a35.a35sqlutil.interfaces.IA35Table;
import com.a35.a35sqlutil.main.A35SQLHelper;
import com.aldario.a35logger.logging.A35Log;

public class AlbumsTable implements IA35Table
{

    public static final String TABLE_NAME = "albumsTable";

    /**
     * Gives log tags such as "ap_AlbumsTable", built from the class's simple name.
     */
    private static final String TAG = "ap_" + AlbumsTable.class.getSimpleName();


    public static final String COLUMN_PRIMARY_ID = "_id";
    public static final String COLUMN_REPAIR_ORDER_NUMBER = "repairOrderNumber";
    public static final String COLUMN_VIN = "vin";
    public static final String COLUMN_CREATED_AT_DATE = "createdAtDate";
    public static final String COLUMN_IMAGE_COUNT = "imageCount";
    public static final String COLUMN_DEFAULT_THUMBNAIL_URL = "defaultThumbnailUrl";

    /**
     * Names only three of the six created columns (id, repair order number, creation date), so a
     * query that projects this array returns no vin, image count or thumbnail value.
     */
    public static String[] columns = {
            COLUMN_PRIMARY_ID,
            COLUMN_REPAIR_ORDER_NUMBER,
            COLUMN_CREATED_AT_DATE
    };

    @Override
    public String getCreateTableScript()
    {
        A35SQLHelper.CreateTableStatement ctr = new A35SQLHelper.CreateTableStatement(TABLE_NAME);
        ctr.addColumnAsIntPrimaryKey(COLUMN_PRIMARY_ID);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_REPAIR_ORDER_NUMBER, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_VIN, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_CREATED_AT_DATE, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.INTEGER, COLUMN_IMAGE_COUNT, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_DEFAULT_THUMBNAIL_URL, false, null);

        String query = ctr.generateSQL();
        A35Log.d(TAG, "Creating " + TABLE_NAME + " Table. Query: " + query);
        return query;
    }

    @Override
    public String getUpgradeTableScript()
    {
        StringBuilder sb = new StringBuilder();
        // Dropping first means an upgrade discards every stored album row; IF EXISTS lets the
        // script run when the table was never created.
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("; ");
        sb.append(getCreateTableScript());
        A35Log.d(TAG, "Dropping " + TABLE_NAME + " Table. Query: " + sb.toString());
        return sb.toString();
    }
}
