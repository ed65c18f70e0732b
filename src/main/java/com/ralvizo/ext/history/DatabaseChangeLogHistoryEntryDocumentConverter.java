package com.ralvizo.ext.history;

import com.datical.liquibase.ext.history.DatabaseChangeLogHistoryEntry;
import com.datical.liquibase.ext.sqlgenerator.DatabaseChangeLogHistoryColumns;

import java.lang.reflect.Field;
import java.util.Collections;

import liquibase.Scope;
import liquibase.nosql.changelog.AbstractNoSqlItemToDocumentConverter;

import org.bson.Document;

public class DatabaseChangeLogHistoryEntryDocumentConverter extends AbstractNoSqlItemToDocumentConverter<DatabaseChangeLogHistoryEntry, Document> {

    @Override
    public Document toDocument(DatabaseChangeLogHistoryEntry source) {
        Document doc = new Document();
        for (DatabaseChangeLogHistoryColumns col : DatabaseChangeLogHistoryColumns.values()) {
            try {
                // getDeclaredField looks only at the entry's runtime class. A field that is not
                // found, or that cannot be read, logs a warning and leaves that column out of the
                // document rather than failing the whole conversion.
                Field field = source.getClass().getDeclaredField(col.getPojoFieldName());
                field.setAccessible(true);
                Object colData = field.get(source);
                // Null field values are appended as well, so the key is present with a null value.
                doc.append(col.getColumnName(), colData);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Scope.getCurrentScope().getLog(getClass()).warning("Failed to convert database change log history entry to document on column "+col, e);
            }
        }
        return doc;
    }

    @Override
    public DatabaseChangeLogHistoryEntry fromDocument(Document sourceDocument) {
        // The document is wrapped in a one-element list to reuse the result-set parser, and the
        // only result is taken. The scope's "verbose" value selects detailed parsing.
        return DatabaseChangeLogHistoryColumns.fromResultSet(Collections.singletonList(sourceDocument), Scope.getCurrentScope().get("verbose", Boolean.class)).get(0);
    }
}
