/*
 * Stand-in for a class of the vendor's closed Pro package, which this project may not depend on:
 * the name of the change history table.
 */
package com.datical.liquibase.ext.config;

import liquibase.database.Database;

public class DatabaseChangelogHistoryConfiguration {

    public static String getTableName(Database database) {
        return "DATABASECHANGELOGHISTORY";
    }
}
