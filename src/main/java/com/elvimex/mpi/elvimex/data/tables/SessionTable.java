/*
 * Builds the schema for a session table holding an access token with its issue and expiry values,
 * a refresh token with its expiry, and an organization unit cache key and name, all under an
 * integer primary key. The create script comes from the A35 helper, and the upgrade script drops
 * the table, then appends that script. Both are returned as strings and logged.
 */
package com.elvimex.mpi.elvimex.data.tables;

import com.a35.a35sqlutil.interfaces.IA35Table;
import com.a35.a35sqlutil.main.A35SQLHelper;
import com.aldario.a35logger.logging.A35Log;

public class SessionTable implements IA35Table
{

    public static final String TABLE_NAME = "sessionTable";

    private static final String TAG = "ap_" + SessionTable.class.getSimpleName();


    /**
     * The access token columns come first, then the refresh token pair, then the organization unit
     * pair.
     */
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_TOKEN_EXPIRATION_DATE = "tokenExpirationDate";
    public static final String COLUMN_TOKEN_ISSUED_DATE = "tokenIssuedDate";

    public static final String COLUMN_REFRESH_TOKEN = "refreshToken";
    public static final String COLUMN_REFRESH_TOKEN_EXPIRATION_DATE = "refreshTokenExpirationDate";

    public static final String COLUMN_ORGANIZATION_UNIT_CACHE_KEY = "organizationUnitCacheKey";
    public static final String COLUMN_ORGANIZATION_UNIT_NAME = "organizationUnitName";

    public static final String COLUMN_PRIMARY_ID = "_id";



    @Override
    public String getCreateTableScript()
    {
        A35SQLHelper.CreateTableStatement ctr = new A35SQLHelper.CreateTableStatement(TABLE_NAME);
        ctr.addColumnAsIntPrimaryKey(COLUMN_PRIMARY_ID);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_TOKEN, false, null);
        // Tokens are TEXT while all three date columns are LONG, so dates are stored as numbers
        // rather than as formatted strings.
        ctr.addColumn(A35SQLHelper.ColumnType.LONG, COLUMN_TOKEN_EXPIRATION_DATE, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.LONG, COLUMN_TOKEN_ISSUED_DATE, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_REFRESH_TOKEN, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.LONG, COLUMN_REFRESH_TOKEN_EXPIRATION_DATE, false, null);
        // The organization unit cache key and name are both plain TEXT.
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_ORGANIZATION_UNIT_CACHE_KEY, false, null);
        ctr.addColumn(A35SQLHelper.ColumnType.TEXT, COLUMN_ORGANIZATION_UNIT_NAME, false, null);

        String query = ctr.generateSQL();
        A35Log.d(TAG, "Creating " + TABLE_NAME + " Table. Query: " + query);
        return query;
    }

    @Override
    public String getUpgradeTableScript()
    {
        StringBuilder sb = new StringBuilder();
        // Because the table is dropped on upgrade, any stored token and refresh token are gone
        // afterwards.
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("; ");
        sb.append(getCreateTableScript());
        A35Log.d(TAG, "Dropping " + TABLE_NAME + " Table. Query: " + sb.toString());
        return sb.toString();
    }
}
