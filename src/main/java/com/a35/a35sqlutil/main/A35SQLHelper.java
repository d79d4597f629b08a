package com.a35.a35sqlutil.main;

import android.text.TextUtils;

/**
 * Helper class for Creating the SQL queries.
 */
public class A35SQLHelper {

    /**
     * The column data types.
     */
    public enum ColumnType {
        /**
         * getStringFromType turns each constant into the type name written to SQL.
         */
        TEXT, INTEGER, BOOLEAN, DOUBLE, FLOAT, LONG, BOLB, DATE, DATETIME
    }

    /**
     * The column constraint types.
     */
    public enum ColumnConstraintType {
        /**
         * DEFAULT takes its value from defaultInfo and CHECK takes its value from whereClause in
         * addColumnWithConstraints.
         */
        UNIQUE, NOT_NULL, DEFAULT, CHECK
    }

    /*
     * Single space string format.
     */
    private final static String ONE_SPACE = " ";

    /*
     * Single comma string format.
     */
    private final static String ONE_COMMA = ",";

    /*
     * Tag for this class.
     */
    private final static String TAG = A35SQLHelper.class.getSimpleName();

    /**
     * Private Constructor
     */
    private A35SQLHelper() {

    }

    /**
     * Get the string for Columns' data types.
     *
     * @param type The Column data type.
     * @return The column's data type string.
     */
    private static String getStringFromType(ColumnType type) {

        // Each type name starts with a space so it can be appended straight after the column name.
        // BOOLEAN shares INTEGER storage. A null type throws NullPointerException from the switch.
        switch (type) {
            case INTEGER:
            case BOOLEAN:
                return ONE_SPACE + "INTEGER";
            case TEXT:
                return ONE_SPACE + "TEXT";
            case DOUBLE:
                return ONE_SPACE + "DOUBLE";
            case FLOAT:
                return ONE_SPACE + "FLOAT";
            case LONG:
                return ONE_SPACE + "LONG";
            case BOLB:
                return ONE_SPACE + "BOLB";
            case DATE:
                return ONE_SPACE + "DATE";
            case DATETIME:
                return ONE_SPACE + "DATETIME";
        }
        // Only reached by an enum constant with no case above; all current constants return
        // earlier.
        return ONE_SPACE + "TEXT";
    }

    /**
     * Format SQL Query.
     * There is a space between SQL command.
     *
     * @param sql The raw SQL script.
     * @return The space formatted SQL script.
     */
    private static String formatSQLScript(String sql) {
        // Runs of whitespace collapse to one space and the space just inside each parenthesis is
        // dropped. For example "  SELECT  *  FROM t WHERE ( a = 1 )  " becomes "SELECT * FROM t
        // WHERE (a = 1)". Text inside single quotes is left as it is.
        String[] parts = sql.trim().split("'", -1);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                result.append("'");
            }
            result.append(i % 2 == 0 ? parts[i].replaceAll("\\s+", ONE_SPACE).replaceAll("\\( ", "(").replaceAll(" \\)", ")") : parts[i]);
        }
        return result.toString();
    }

    /**
     * Create Table Statement class.
     * It will make the create table statement string.
     */
    public static class CreateTableStatement {

        /*
         * The create table statement.
         */
        private StringBuilder mSchema;

        /*
         * The create table statement foreign keys.
         */
        private StringBuilder mForeignKeys;


        /**
         * Constructor for Create Table Statement.
         * Initialize the Global Variables.
         * And append the create table sql command.
         *
         * @param tableName The table name.
         */
        public CreateTableStatement(String tableName) {
            mSchema = new StringBuilder();
            mForeignKeys = new StringBuilder();
            mSchema.append("CREATE TABLE IF NOT EXISTS ");
            mSchema.append(tableName);
            mSchema.append(" ( ");
        }

        /**
         * Add Column in the Create table script.
         *
         * @param type        The Column type.
         * @param name        The column name.
         * @param notNull     To Set whether column can be null or Not?
         * @param defaultInfo the Default value (not used without constraints).
         * @param <T>         The Value of Default Constraint.
         */
        public <T> void addColumn(ColumnType type, String name, boolean notNull, T defaultInfo) {
            // The final null reaches checkInfo as a null array, so the column is written with name
            // and type only and defaultInfo is not used.
            addColumnWithConstraints(type, name, notNull, defaultInfo, null, null);
        }

        /**
         * Add Column in the Create table statement for unique key.
         *
         * @param type    The Column type.
         * @param name    The Column name.
         * @param notNull To set whether column can be null or Not?
         */
        public void addColumnAsUnique(ColumnType type, String name, boolean notNull) {
            addColumnWithConstraints(type, name, notNull, null, null, ColumnConstraintType.UNIQUE);
        }

        /**
         * Add Column in the Create table statement with CHECK constraint.
         *
         * @param type        The Column type.
         * @param name        The Column name.
         * @param notNull     To set whether column can be null or Not?.
         * @param whereClause The where clause string for CHECK keyword.
         */
        public void addColumnWithCheck(ColumnType type, String name, boolean notNull, String whereClause) {
            addColumnWithConstraints(type, name, notNull, null, whereClause, ColumnConstraintType.CHECK);
        }

        /**
         * Add Column in the Create table statement with constraints.
         *
         * @param type        The Column type.
         * @param name        The Column name.
         * @param notNull     To set whether column can be null or Not?.
         * @param defaultInfo The Default value.
         * @param whereClause The where clause string for CHECK keyword.
         * @param checkInfo   the Constraint types.
         * @param <T>         the Default Value and Where Clause type.
         */
        public <T> void addColumnWithConstraints(ColumnType type, String name, boolean notNull, T
                defaultInfo, T whereClause, ColumnConstraintType... checkInfo) {

            /*
             * If Column has constraints.
             */
            if (checkInfo != null) {

                int size = checkInfo.length;
                boolean isCheck = false;

                /*
                 * If Column is using multiple constraints.
                 */
                if (size > 1) {
                    // With two or more constraints the name and type are written once here, and
                    // each constraint below adds only its keyword. For example UNIQUE and DEFAULT
                    // with notNull false and defaultInfo 0 give "age INTEGER UNIQUE DEFAULT 0, ".
                    mSchema.append(name);
                    mSchema.append(getStringFromType(type));
                }

                /*
                 * For each constraints.
                 */
                for (ColumnConstraintType checkType : checkInfo) {

                    /*
                     * If single constraints.
                     */
                    if (size == 1) {

                        // With exactly one constraint each case writes the name and type itself
                        // before its keyword.
                        switch (checkType) {

                            /*
                             * For UNIQUE CONSTRAINT.
                             */
                            case UNIQUE:
                                mSchema.append(name);
                                mSchema.append(getStringFromType(type));
                                mSchema.append(" UNIQUE");
                                if (notNull) {
                                    mSchema.append(" NOT NULL");
                                }
                                break;

                            /*
                             * For NOT NULL CONSTRAINT.
                             */
                            case NOT_NULL:
                                mSchema.append(name);
                                mSchema.append(getStringFromType(type));
                                mSchema.append(ONE_SPACE);
                                if (notNull) {
                                    mSchema.append("NOT NULL");
                                }
                                break;

                            /*
                             * For DEFAULT CONSTRAINT.
                             */
                            case DEFAULT:
                                mSchema.append(name);
                                mSchema.append(getStringFromType(type));
                                if (notNull) {
                                    mSchema.append(" NOT NULL");
                                }
                                mSchema.append(" DEFAULT ");
                                // The default is appended through String.valueOf without quoting.
                                // So 0 gives "DEFAULT 0", and a text default must carry its own
                                // quotes.
                                mSchema.append(defaultInfo);
                                break;

                            /*
                             * For CHECK CONSTRAINT.
                             */
                            case CHECK:
                                mSchema.append(name);
                                mSchema.append(getStringFromType(type));
                                if (notNull) {
                                    mSchema.append(" NOT NULL");
                                }
                                mSchema.append(" CHECK(");
                                // The check expression is inserted as raw SQL inside the
                                // parentheses.
                                mSchema.append(whereClause);
                                mSchema.append(")");
                                break;
                        }
                    } else {

                        switch (checkType) {

                            /*
                             * For UNIQUE CONSTRAINT.
                             */
                            case UNIQUE:
                                mSchema.append(" UNIQUE");
                                if (notNull) {
                                    mSchema.append(" NOT NULL");
                                }
                                break;

                            /*
                             * For NOT NULL CONSTRAINT.
                             */
                            case NOT_NULL:
                                if (notNull) {
                                    mSchema.append(" NOT NULL");
                                }
                                break;

                            /*
                             * For DEFAULT CONSTRAINT.
                             */
                            case DEFAULT:
                                if (notNull) {
                                    mSchema.append(" NOT NULL");
                                }
                                mSchema.append(" DEFAULT ");
                                mSchema.append(defaultInfo);
                                break;

                            /*
                             * Set boolean flag for CHECK CONSTRAINT
                             * Because it comes with whereClause so it will set at the end.
                             */
                            case CHECK:
                                // CHECK is only flagged here, so its clause is always written
                                // after the other constraints, whatever its position in the array.
                                isCheck = true;
                                break;
                        }
                    }
                }
                if (isCheck) {
                    mSchema.append(" CHECK(");
                    mSchema.append(whereClause);
                    mSchema.append(")");
                }
            }

            /*
             * For no constraints.
             */
            else {
                mSchema.append(name);
                mSchema.append(getStringFromType(type));
            }

            /*
             * Append "," to go for next column name
             */
            mSchema.append(", ");
        }

        /**
         * Add Column in the Create table statement as Primary Key.
         *
         * @param name The table column name.
         */
        public void addColumnAsIntPrimaryKey(String name) {
            mSchema.append(name);
            // SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY column. The trailing ",
            // " is removed by generateSQL if this is the last entry.
            mSchema.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        }

        /**
         * Add Column in the Create table statement as Foreign Key With Type "INTEGER".
         * Foreign Key path referenced the other table,
         * and Foreign Key will be "INTEGER" type.
         *
         * @param name                The foreign column name.
         * @param referencedTableName the referenced table name.
         * @param referencedColumn    the referenced Column name.
         * @param delete              Cascade on delete (true/false)?
         */
        public void addColumnAsIntForeignKey(String name, String referencedTableName, String referencedColumn, boolean delete) {
            mForeignKeys.append("FOREIGN KEY(");
            mForeignKeys.append(name);
            mForeignKeys.append(") REFERENCES ");
            mForeignKeys.append(referencedTableName);
            mForeignKeys.append("(");
            mForeignKeys.append(referencedColumn);
            mForeignKeys.append(")");
            if (delete) {
                // Deleting a referenced row then also deletes the rows that point to it.
                mForeignKeys.append(" ON DELETE CASCADE");
            }
            // Each key ends with ", " like a column, so generateSQL can strip the last separator
            // the same way.
            mForeignKeys.append(ONE_COMMA + ONE_SPACE);
        }

        /**
         * Generate the sql string based on Appended columns.
         *
         * @return The complete create table sql statement.
         */
        public String generateSQL() {
            // Foreign keys are held in their own builder so they land after every column
            // definition, as SQLite requires table constraints to follow the columns. This call
            // consumes the builders, so each instance yields one statement; a second call would
            // append the keys again and strip more characters.
            mSchema.append(mForeignKeys.toString());
            // The two deleted characters are the ", " left by the last column or foreign key. For
            // example "... ( id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, " ends as "... ( id
            // INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)". This statement is not passed through
            // formatSQLScript, so the "( " after the table name stays as written.
            mSchema.deleteCharAt(mSchema.length() - 1);
            mSchema.deleteCharAt(mSchema.length() - 1);
            mSchema.append(")");
            return mSchema.toString();
        }
    }

    /**
     * Select Statement class.
     * It will make the select statement string.
     */
    public static class SelectStatement {

        /*
         * The select statement.
         */
        private StringBuilder mSchema;

        /*
         * The select column.
         */
        private StringBuilder mColumnName;

        /*
         * The select all Columns option.
         */
        private StringBuilder mAllColumns;

        /*
         * The where clause option.
         */
        private StringBuilder mWhereClause;

        /*
         * The Having clause option.
         */
        private StringBuilder mHavingClause;

        /*
         * The Group By clause option.
         */
        private StringBuilder mGroupBy;

        /*
         * The Order By clause option.
         */
        private StringBuilder mOrderBy;

        /*
         * The Count Keyword.
         */
        private StringBuilder mCount;

        /*
         * The Cross join keyword.
         */
        private StringBuilder mCrossJoin;

        /*
         * The left outer join keyword.
         */
        private StringBuilder mLeftJoin;

        /*
         * The inner join keyword.
         */
        private StringBuilder mInnerJoin;

        /*
         * The table name.
         */
        private String mTableName;

        /*
         * The Distinct keyword option field.
         */
        private boolean mIsDistinct;

        /**
         * Constructor for Select Statement.
         * Initialize the Global Variables.
         * And append the select sql command.
         *
         * @param tableName The table name String.
         */
        public SelectStatement(String tableName) {
            mTableName = tableName;
            mSchema = new StringBuilder();
            mColumnName = new StringBuilder();
            mAllColumns = new StringBuilder();
            mWhereClause = new StringBuilder();
            mHavingClause = new StringBuilder();
            mGroupBy = new StringBuilder();
            mOrderBy = new StringBuilder();
            mCount = new StringBuilder();
            mCrossJoin = new StringBuilder();
            mLeftJoin = new StringBuilder();
            mInnerJoin = new StringBuilder();
            mSchema.append("SELECT ");
        }

        /**
         * To set the DISTINCT option.
         *
         * @param isDistinct to set the distinct option(true/false).
         */
        public void setDistinct(boolean isDistinct) {
            this.mIsDistinct = isDistinct;
        }

        /**
         * Add Count option in the select query.
         *
         * @param name       The Column name to which count will apply.
         * @param isDistinct Distinct value of Selected Column names.
         * @param alias      Alias name of Count Column.
         */
        public void setCount(String name, boolean isDistinct, String alias) {
            // Each count ends with ", " like a column entry. generateSQL strips that separator
            // only when no column or "*" follows.
            mCount.append(ONE_SPACE);
            if (isDistinct) {
                mCount.append("COUNT ( DISTINCT ");
            } else {
                mCount.append("COUNT ( ");
            }
            mCount.append(name);
            mCount.append(" )");
            // TextUtils.isEmpty skips both a null and an empty alias.
            if (!TextUtils.isEmpty(alias)) {
                // The alias is wrapped in single quotes as given; quotes inside it are not
                // doubled.
                mCount.append(" AS '");
                mCount.append(alias);
                mCount.append("' ");
            }
            mCount.append(ONE_COMMA + ONE_SPACE);
        }

        /**
         * To Include the Column Name in select query.
         *
         * @param name The Column name.
         */
        public void setToIncludeColumn(String name) {
            mColumnName.append(name);
            mColumnName.append(ONE_COMMA + ONE_SPACE);
        }

        /**
         * Add Inner Join Query Option.
         *
         * @param tableName   The table name in which join will apply.
         * @param whereClause The join condition of Inner Join.
         */
        public void setInnerJoin(String tableName, String whereClause) {
            mInnerJoin.append(" INNER JOIN ");
            mInnerJoin.append(tableName);
            mInnerJoin.append(" ON ");
            mInnerJoin.append(whereClause);
        }

        /**
         * Add left outer join option.
         *
         * @param tableName   The table name String.
         * @param whereClause The left outer join where clause.
         */
        public void setLeftOuterJoin(String tableName, String whereClause) {
            mLeftJoin.append(" LEFT OUTER JOIN ");
            mLeftJoin.append(tableName);
            mLeftJoin.append(" ON ");
            mLeftJoin.append(whereClause);
        }

        /**
         * Add Cross join option.
         *
         * @param tableName The table name string.
         */
        public void setCrossJoin(String tableName) {
            mCrossJoin.append(" CROSS JOIN ");
            mCrossJoin.append(tableName);
        }

        /**
         * To Select All columns option.
         */
        public void setSelectToAllColumns() {
            mAllColumns.append("* ");
        }

        /**
         * To Set Where clause option.
         *
         * @param whereClause the Where clause string.
         */
        public void setWhereClause(String whereClause) {
            // The first call opens "WHERE ( " and generateSQL closes it. Later calls append their
            // text with no connective, so the caller supplies it. For example "a = 1" then "AND b
            // = 2" gives "WHERE (a = 1 AND b = 2)".
            if (mWhereClause.length() == 0) {
                mWhereClause.append(" WHERE ( ");
                mWhereClause.append(whereClause);
                mWhereClause.append(ONE_SPACE);
            } else {
                mWhereClause.append(whereClause);
                mWhereClause.append(ONE_SPACE);
            }
        }

        /**
         * To set Having clause option.
         *
         * @param havingClause the Having clause string
         */
        public void setHavingClause(String havingClause) {
            // Same accumulation as the where clause. Later fragments must bring their own AND/OR,
            // and generateSQL adds the closing parenthesis.
            if (mHavingClause.length() == 0) {
                mHavingClause.append(" HAVING (");
                mHavingClause.append(havingClause);
                mHavingClause.append(ONE_SPACE);
            } else {
                mHavingClause.append(havingClause);
                mHavingClause.append(ONE_SPACE);
            }
        }

        /**
         * Group By sql command apply on Column Name and Having Column name.
         *
         * @param columnName The Column name String.
         */
        public void setGroupBy(String columnName) {
            // Later columns are appended without a comma, so the caller passes it. For example "a"
            // then ", b" gives "GROUP BY (a , b)".
            if (mGroupBy.length() == 0) {
                mGroupBy.append(" GROUP BY (");
                mGroupBy.append(columnName);
                mGroupBy.append(ONE_SPACE);
            } else {
                mGroupBy.append(columnName);
                mGroupBy.append(ONE_SPACE);
            }
        }

        /**
         * Append Order By field name (ASC/DESC).
         *
         * @param columName The Column name String.
         * @param order     The sorting order (ASC or DESC).
         */
        public void setOrderBy(String columName, String order) {
            // Later calls append no comma between terms, so the caller includes it in the column
            // text. For example ("a", "ASC") then (", b", "DESC") gives "ORDER BY a ASC , b DESC".
            if (mOrderBy.length() == 0) {
                mOrderBy.append(" ORDER BY ");
                mOrderBy.append(columName);
                mOrderBy.append(ONE_SPACE);
                mOrderBy.append(order);
                mOrderBy.append(ONE_SPACE);
            } else {
                mOrderBy.append(columName);
                mOrderBy.append(ONE_SPACE);
                mOrderBy.append(order);
                mOrderBy.append(ONE_SPACE);
            }
        }

        /**
         * Generate the sql string based on Appended columns.
         *
         * @return The complete formatted select sql statement.
         */
        public String generateSQL() {

            /*
             * Generate Distinct statement.
             */
            if (mIsDistinct) {
                // This method builds into mSchema, so each instance yields one statement; calling
                // it again appends every part a second time.
                mSchema.append(" DISTINCT ");
            }

            /*
             * Add Count statement.
             */
            if (mCount.length() > 1) {
                if (mColumnName.length() <= 1 && mAllColumns.length() == 0) {
                    mCount.setLength(mCount.length() - 2);
                }
                mSchema.append(mCount);
                mSchema.append(ONE_SPACE);
            }

            /*
             * Add case for Column Names.
             */
            if (mColumnName.length() > 1) {
                // Strips the ", " after the last included column. Any listed column takes
                // precedence over setSelectToAllColumns.
                mColumnName.deleteCharAt(mColumnName.length() - 1);
                mColumnName.deleteCharAt(mColumnName.length() - 1);
                mSchema.append(mColumnName);
                mSchema.append(ONE_SPACE);
            } else {
                // If neither columns nor "*" were set, nothing is written between SELECT and FROM.
                mSchema.append(mAllColumns);
            }

            /*
             * Add From and Table name.
             */
            mSchema.append("FROM ");
            mSchema.append(mTableName);

            /*
             * Add Inner join in sql statement.
             */
            if (!TextUtils.isEmpty(mInnerJoin)) {
                // Joins are emitted in a fixed order (inner, left outer, cross), not in call
                // order. Repeated calls of one join type accumulate in its builder.
                mSchema.append(ONE_SPACE);
                mSchema.append(mInnerJoin);
                mSchema.append(ONE_SPACE);
            }

            /*
             * Add left outer join in sql statement.
             */
            if (!TextUtils.isEmpty(mLeftJoin)) {
                mSchema.append(ONE_SPACE);
                mSchema.append(mLeftJoin);
                mSchema.append(ONE_SPACE);
            }

            /*
             * Add Cross Join in sql statement.
             */
            if (!TextUtils.isEmpty(mCrossJoin)) {
                mSchema.append(ONE_SPACE);
                mSchema.append(mCrossJoin);
                mSchema.append(ONE_SPACE);
            }

            /*
             * Add Where Clause in SQL statement.
             */
            if (mWhereClause.length() > 0) {
                // Clauses are emitted in the order SQL requires (WHERE, GROUP BY, HAVING, ORDER
                // BY), whatever order the setters were called in. Each opened parenthesis is
                // closed here.
                mSchema.append(mWhereClause);
                mSchema.append(" ) ");
            }

            /*
             * Add Group By clause in SQL statement.
             */
            if (mGroupBy.length() > 0) {
                mSchema.append(mGroupBy);
                mSchema.append(" ) ");
            }

            /*
             * Add Having clause in SQL statement.
             */
            if (mHavingClause.length() > 0) {
                mSchema.append(mHavingClause);
                mSchema.append(" ) ");
            }

            /*
             * Add Order By clause in SQL statement.
             */
            if (mOrderBy.length() > 0) {
                mSchema.append(mOrderBy);
                mSchema.append(" ");
            }

            /*
             * Format the SQL script.
             */
            return A35SQLHelper.formatSQLScript(mSchema.toString());
        }
    }

    /**
     * Update Statement class.
     * It will make the update statement string.
     */
    public static class UpdateStatement {

        /*
         * The Update statement.
         */
        private StringBuilder mSchema;

        /*
         * The update column record.
         * For updated Column names.
         */
        private StringBuilder mUpdatedColumnRecord;

        /*
         * The where clause option.
         */
        private StringBuilder mWhereClause;

        /**
         * Constructor for Update Statement.
         * Initialize the Global Variables.
         * And append the update sql command.
         *
         * @param tableName The table name String.
         */
        public UpdateStatement(String tableName) {
            mSchema = new StringBuilder();
            mUpdatedColumnRecord = new StringBuilder();
            mWhereClause = new StringBuilder();
            mSchema.append("UPDATE ");
            mSchema.append(tableName);
            mSchema.append(" SET ");
        }

        /**
         * Set the column updated value in Update SQL statement.
         *
         * @param columnName  the table column name.
         * @param columnValue the column value that has to be updated.
         * @param <T>         the column value type.
         */
        public <T> void setColumnUpdatedValue(String columnName, T columnValue) {
            // Strings are quoted and their single quotes doubled. Other values go through
            // String.valueOf, so a null value becomes the bare keyword null and sets the column to
            // NULL.
            if (columnValue instanceof String) {
                mUpdatedColumnRecord.append(columnName);
                mUpdatedColumnRecord.append("='");
                // Quotes inside the value are doubled so it stays a single SQL literal.
                mUpdatedColumnRecord.append(((String) columnValue).replace("'", "''"));
                mUpdatedColumnRecord.append("'");
            } else {
                mUpdatedColumnRecord.append(columnName);
                mUpdatedColumnRecord.append("=");
                mUpdatedColumnRecord.append(columnValue);
            }
            // Every assignment ends with a comma, and generateSQL removes the last one. For
            // example ("a", "x") and ("b", 5) give "SET a='x',b=5".
            mUpdatedColumnRecord.append(ONE_COMMA);
        }

        /**
         * To Set Where clause option.
         *
         * @param whereClause the Where clause string.
         */
        public void setWhereClause(String whereClause) {
            // Same accumulation as in SelectStatement: later fragments carry their own AND/OR.
            if (mWhereClause.length() == 0) {
                mWhereClause.append(" WHERE ( ");
                mWhereClause.append(whereClause);
                mWhereClause.append(ONE_SPACE);
            } else {
                mWhereClause.append(whereClause);
                mWhereClause.append(ONE_SPACE);
            }
        }

        /**
         * Generate the sql string based on Appended columns.
         *
         * @return The complete formatted update sql statement.
         */
        public String generateSQL() {
            if (mUpdatedColumnRecord.length() > 1) {
                // Removes the comma after the last assignment.
                mUpdatedColumnRecord.deleteCharAt(mUpdatedColumnRecord.length() - 1);
                mSchema.append(mUpdatedColumnRecord);
                mSchema.append(ONE_SPACE);
            }
            // Without a where clause the UPDATE applies to every row of the table.
            if (mWhereClause.length() > 1) {
                mSchema.append(mWhereClause);
                mSchema.append(" ) ");
            }
            return A35SQLHelper.formatSQLScript(mSchema.toString());
        }
    }

    /*
     * The Insert Statement class.
     * It will make the insert statement string.
     */
    public static class InsertStatement {

        /*
         * To build the SQL Query.
         */
        private StringBuilder mSchema;

        /*
         * The insert column name record.
         * To record the inserted column names.
         */
        private StringBuilder mInsertColumnName;

        /*
         * The insert column value record.
         * To record the inserted column values.
         */
        private StringBuilder mInsertColumnValue;


        /**
         * Constructor for Insert Statement.
         * Initialize the Global Variables.
         * And append the insert sql command.
         *
         * @param tableName The table name String.
         */
        public InsertStatement(String tableName) {
            mSchema = new StringBuilder();
            mInsertColumnName = new StringBuilder();
            mInsertColumnValue = new StringBuilder();
            mSchema.append("INSERT INTO ");
            mSchema.append(tableName);
        }

        /**
         * Set Column Inserted Value.
         *
         * @param columName  The Column name String.
         * @param columValue The Column value.
         * @param <T>        The Column value type.
         */
        public <T> void setColumnValue(String columName, T columValue) {
            // The first column opens both the name list and the VALUES list. Later columns only
            // append to them, so both lists always hold the same number of entries.
            if (mInsertColumnName.length() == 0) {
                mInsertColumnName.append(" (");
                mInsertColumnName.append(columName);
                mInsertColumnName.append(ONE_COMMA);
                mInsertColumnValue.append(" VALUES (");
                if (columValue instanceof String) {
                    mInsertColumnValue.append(" '");
                    // Quotes inside the value are doubled so it stays a single SQL literal.
                    mInsertColumnValue.append(((String) columValue).replace("'", "''"));
                    mInsertColumnValue.append("'");
                } else {
                    // Non-string values are appended through String.valueOf unquoted; null becomes
                    // the keyword null.
                    mInsertColumnValue.append(ONE_SPACE);
                    mInsertColumnValue.append(columValue);
                }
                mInsertColumnValue.append(ONE_COMMA);
            } else {
                mInsertColumnName.append(ONE_SPACE);
                mInsertColumnName.append(columName);
                mInsertColumnName.append(ONE_COMMA);
                if (columValue instanceof String) {
                    mInsertColumnValue.append(" '");
                    // Same quote doubling as for the first column, so the value stays one SQL
                    // literal.
                    mInsertColumnValue.append(((String) columValue).replace("'", "''"));
                    mInsertColumnValue.append("'");
                } else {
                    mInsertColumnValue.append(ONE_SPACE);
                    mInsertColumnValue.append(columValue);
                }
                mInsertColumnValue.append(ONE_COMMA);
            }
        }

        /**
         * Generate the sql string based on Appended columns.
         *
         * @return The complete formatted insert sql statement.
         */
        public String generateSQL() {
            // Removes the trailing comma and closes each list. For example ("a", "x") and ("b", 5)
            // give "INSERT INTO t (a, b) VALUES ('x', 5)" after formatting.
            if (mInsertColumnName.length() > 0) {
                mInsertColumnName.deleteCharAt(mInsertColumnName.length() - 1);
                mInsertColumnName.append(")");
            }
            if (mInsertColumnValue.length() > 0) {
                mInsertColumnValue.deleteCharAt(mInsertColumnValue.length() - 1);
                mInsertColumnValue.append(")");
            }
            mSchema.append(mInsertColumnName);
            mSchema.append(mInsertColumnValue);
            return A35SQLHelper.formatSQLScript(mSchema.toString());
        }
    }

    /**
     * The Delete Statement class.
     * It will make the delete statement string.
     */
    public static class DeleteStatement {

        /*
         * The Delete statement.
         */
        private StringBuilder mSchema;

        /*
         * The where clause option.
         */
        private StringBuilder mWhereClause;

        /**
         * Constructor for Delete  Statement.
         * Initialize the Global Variables.
         * And append the delete sql command.
         *
         * @param tableName The table name String.
         */
        public DeleteStatement(String tableName) {
            mSchema = new StringBuilder();
            mWhereClause = new StringBuilder();
            mSchema.append("DELETE FROM ");
            mSchema.append(tableName);
        }

        /**
         * To Set Where clause option.
         *
         * @param whereClause the Where clause string.
         */
        public void setWhereClause(String whereClause) {
            // The first call opens "WHERE ( " and generateSQL closes it. Later fragments need
            // their own AND/OR.
            if (mWhereClause.length() == 0) {
                mWhereClause.append(" WHERE ( ");
                mWhereClause.append(whereClause);
                mWhereClause.append(ONE_SPACE);
            } else {
                mWhereClause.append(whereClause);
                mWhereClause.append(ONE_SPACE);
            }
        }

        /**
         * Generate the sql string based on Appended columns.
         *
         * @return The complete formatted delete sql statement.
         */
        public String generateSQL() {
            // Without a where clause the DELETE removes every row of the table.
            if (mWhereClause.length() > 1) {
                mSchema.append(mWhereClause);
                mSchema.append(" ) ");
            }
            return A35SQLHelper.formatSQLScript(mSchema.toString());
        }
    }
}
