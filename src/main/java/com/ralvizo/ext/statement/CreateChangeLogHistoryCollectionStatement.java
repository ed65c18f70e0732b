package com.ralvizo.ext.statement;

import liquibase.ext.mongodb.statement.CreateCollectionStatement;

/**
 * Creates the change history collection. Its index and validator are added by
 * {@link AdjustChangeLogHistoryCollectionStatement}.
 */
public class CreateChangeLogHistoryCollectionStatement extends CreateCollectionStatement {

    public CreateChangeLogHistoryCollectionStatement(final String collectionName) {
        super(collectionName, (String) null);
    }
}
