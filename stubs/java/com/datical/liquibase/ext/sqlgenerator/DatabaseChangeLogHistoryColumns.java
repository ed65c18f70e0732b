/*
 * Stand-in for a class of the vendor's closed Pro package, which this project may not depend on:
 * the columns of the history table, each with its column name and the entry's field name.
 */
package com.datical.liquibase.ext.sqlgenerator;

import com.datical.liquibase.ext.history.DatabaseChangeLogHistoryEntry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import liquibase.exception.UnexpectedLiquibaseException;

public enum DatabaseChangeLogHistoryColumns {
    ID("ID", "id", false),
    AUTHOR("AUTHOR", "author", false),
    FILENAME("FILENAME", "filename", false),
    EXECTYPE("EXECTYPE", "execType", false),
    DATEEXECUTED("DATEEXECUTED", "dateExecuted", false),
    DESCRIPTION("DESCRIPTION", "description", true),
    MD5SUM("MD5SUM", "md5sum", true),
    COMMAND("COMMAND", "command", true);

    private final String columnName;
    private final String pojoFieldName;
    private final boolean detailedOnly;

    DatabaseChangeLogHistoryColumns(String columnName, String pojoFieldName, boolean detailedOnly) {
        this.columnName = columnName;
        this.pojoFieldName = pojoFieldName;
        this.detailedOnly = detailedOnly;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getPojoFieldName() {
        return pojoFieldName;
    }

    /**
     * One entry a row, each column read by its name; the detailed-only columns are read only when
     * detailed is true (null counts as false).
     */
    public static List<DatabaseChangeLogHistoryEntry> fromResultSet(List<? extends Map<String, ?>> rows, Boolean detailed) {
        List<DatabaseChangeLogHistoryEntry> entries = new ArrayList<>();
        for (Map<String, ?> row : rows) {
            DatabaseChangeLogHistoryEntry entry = new DatabaseChangeLogHistoryEntry();
            for (DatabaseChangeLogHistoryColumns column : values()) {
                if (column.detailedOnly && !Boolean.TRUE.equals(detailed)) {
                    continue;
                }
                try {
                    Field field = DatabaseChangeLogHistoryEntry.class.getDeclaredField(column.pojoFieldName);
                    field.setAccessible(true);
                    field.set(entry, row.get(column.columnName));
                } catch (ReflectiveOperationException e) {
                    throw new UnexpectedLiquibaseException(e);
                }
            }
            entries.add(entry);
        }
        return entries;
    }
}
