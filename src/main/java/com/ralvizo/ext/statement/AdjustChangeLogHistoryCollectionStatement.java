package com.ralvizo.ext.statement;

import com.datical.liquibase.ext.sqlgenerator.DatabaseChangeLogHistoryColumns;
import com.mongodb.client.model.IndexOptions;

import liquibase.ext.mongodb.database.MongoLiquibaseDatabase;
import liquibase.ext.mongodb.statement.RunCommandStatement;

import org.bson.Document;

/**
 * Adds to the change history collection an index on file, author and id (not unique: a changeset
 * may be recorded many times) and, where the database supports validators, a validator that
 * requires those columns and the exec type.
 */
public class AdjustChangeLogHistoryCollectionStatement extends RunCommandStatement {

    public static final String OPTIONS = "{ collMod: \"%s\", validator: { $jsonSchema: { bsonType: \"object\", "
            + "required: [\"%s\", \"%s\", \"%s\", \"%s\"] } }, validationLevel: \"strict\", validationAction: \"error\" }";

    private final String collectionName;

    public AdjustChangeLogHistoryCollectionStatement(final String collectionName) {
        super(String.format(OPTIONS, collectionName, DatabaseChangeLogHistoryColumns.ID.getColumnName(),
                DatabaseChangeLogHistoryColumns.AUTHOR.getColumnName(), DatabaseChangeLogHistoryColumns.FILENAME.getColumnName(),
                DatabaseChangeLogHistoryColumns.EXECTYPE.getColumnName()));
        this.collectionName = collectionName;
    }

    @Override
    public void execute(final MongoLiquibaseDatabase database) {
        Document keys = new Document(DatabaseChangeLogHistoryColumns.FILENAME.getColumnName(), 1)
                .append(DatabaseChangeLogHistoryColumns.AUTHOR.getColumnName(), 1)
                .append(DatabaseChangeLogHistoryColumns.ID.getColumnName(), 1);
        database.getMongoDatabase().getCollection(collectionName).createIndex(keys, new IndexOptions().name("idx_" + collectionName));
        if (database.getSupportsValidator()) {
            super.execute(database);
        }
    }
}
