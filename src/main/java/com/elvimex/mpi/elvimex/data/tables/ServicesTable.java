/*
 * Builds SQL for a services table keyed by an integer id, holding a repair order, a vin, a
 * technician id and a DATE creation column, along with an upgrade script that drops and recreates
 * it. Unlike the album and media tables, it declares no columns array.
 */
package com.elvimex.mpi.elvimex.data.tables;

import com.a35.a35sqlutil.interfaces.IA35Table;
import com.a35.a35sqlutil.main.A35SQLHelper;
import com.aldario.a35logger.logging.A35Log;

public class ServicesTable implements IA35Table
{
    public static final String TABLE_NAME = "servicesTable";

    private static final String TAG = "ap_" + ServicesTable.class.getSimpleName();

    public static final String COLUMN_RO = "ro";
    public static final String COLUMN_VIN = "vin";
    public static final String COLUMN_DATE_CREATED = "dateCreated";
    public static final String COLUMN_TECHNICIAN_ID = "techId";

    /**
     * Unlike the other columns it is created first, through addColumnAsIntPrimaryKey.
     */
    public static final String COLUMN_PRIMARY_ID = "_id";


    @Override
    public String getCreateTableScript()
    {
        A35SQLHelper.CreateTableStatement ctr = new A35SQLHelper.CreateTableStatement(TABLE_NAME);
        ctr.addColumnAsIntPrimaryKey(COLUMN_PRIMARY_ID);
        // Only ro and vin pass true as the third addColumn argument; the technician id and date
        // columns pass false.
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_RO, true, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_VIN, true, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_TECHNICIAN_ID, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.DATE, COLUMN_DATE_CREATED, false, null);


        String query = ctr.generateSQL();
        A35Log.d(TAG, "Creating " + TABLE_NAME + " Table. Query: " + query);
        return query;
    }

    @Override
    public String getUpgradeTableScript()
    {
        StringBuilder sb = new StringBuilder();
        // The drop erases every service row before the create statement runs.
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("; ");
        sb.append(getCreateTableScript());
        A35Log.d(TAG, "Dropping " + TABLE_NAME + " Table. Query: " + sb.toString());
        return sb.toString();
    }
}
