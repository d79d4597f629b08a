package com.a35.a35sqlutil.interfaces;

/**
 * Interface for A35 SQLite Helper.
 */
public interface IA35Table {

    /**
     * Get the create table script.
     *
     * @return The raw SQL query to create the table.
     */
    String getCreateTableScript();

    /**
     * Get the upgrade table script.
     *
     * @return The raw SQL query to upgrade the table.
     */
    String getUpgradeTableScript();
}
