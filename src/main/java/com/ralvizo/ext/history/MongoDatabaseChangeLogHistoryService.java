/*
 * Stores and reads change-log history for MongoDB databases in a collection named by the history
 * configuration. insertHistoryEntry creates that collection on first use, builds an entry,
 * converts it with DatabaseChangeLogHistoryEntryDocumentConverter and inserts it as one document.
 * getHistoryEntries fetches every document and converts each back, passing the detailed flag to
 * the converter through the "verbose" scope value. Every database call goes through getExecutor,
 * which refuses logging executors.
 */
package com.ralvizo.ext.history;

import com.datical.liquibase.ext.config.DatabaseChangelogHistoryConfiguration;
import com.datical.liquibase.ext.history.DatabaseChangeLogHistoryEntry;
import com.datical.liquibase.ext.history.DatabaseChangeLogHistoryService;
import com.datical.liquibase.ext.history.DatabaseChangeLogHistoryServiceFactory;
import com.datical.liquibase.ext.history.StandardDatabaseChangeLogHistoryService;
import com.ralvizo.ext.statement.AdjustChangeLogHistoryCollectionStatement;
import com.ralvizo.ext.statement.CreateChangeLogHistoryCollectionStatement;

import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import liquibase.Scope;
import liquibase.changelog.ChangeSet;
import liquibase.command.CommandScope;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.ext.mongodb.database.MongoLiquibaseDatabase;
import liquibase.ext.mongodb.statement.CountCollectionByNameStatement;
import liquibase.ext.mongodb.statement.FindAllStatement;
import liquibase.ext.mongodb.statement.InsertOneStatement;
import liquibase.nosql.executor.NoSqlExecutor;
import liquibase.snapshot.SnapshotControl;

import org.bson.Document;

/**
 * Liquibase Database Change Log History Service - MongoDB implementation.
 */
public class MongoDatabaseChangeLogHistoryService extends StandardDatabaseChangeLogHistoryService {

    /**
     * Supplies the message text for the unsupported-command error raised in getExecutor.
     */
    private static final ResourceBundle mongoBundle = ResourceBundle.getBundle("liquibase/i18n/liquibase-mongo");

    /**
     * PRIORITY_DATABASE selects this service for MongoDB databases, and PRIORITY_NOT_APPLICABLE
     * declines every other database.
     */
    @Override
    public int getPriority(Database database) {
        if (database instanceof MongoLiquibaseDatabase) {
            return PRIORITY_DATABASE;
        } else {
            return PRIORITY_NOT_APPLICABLE;
        }
    }

    @Override
    public void insertHistoryEntry(ChangeSet changeSet, Database database, String execType, CommandScope commandScope, AtomicBoolean collectionCreated) throws DatabaseException {
        // The entry is built by whichever service the factory selects for this database, not
        // necessarily by this instance.
        final DatabaseChangeLogHistoryServiceFactory factory = Scope.getCurrentScope().getSingleton(DatabaseChangeLogHistoryServiceFactory.class);
        final DatabaseChangeLogHistoryService historyService = factory.getService(database);
        String collectionName = DatabaseChangelogHistoryConfiguration.getTableName(database);
        // collectionCreated is shared by the caller across inserts. Once it is true, the count
        // query is skipped. If the collection already existed, the flag stays false, so each later
        // call queries again.
        if (!collectionCreated.get() && !historyTableExists(database)) {
            final CreateChangeLogHistoryCollectionStatement createChangeLogHistoryCollection = new CreateChangeLogHistoryCollectionStatement(collectionName);
            // Creation and adjustment run in this order, so the adjustment applies to the
            // collection just created.
            getExecutor(database).execute(createChangeLogHistoryCollection);
            getExecutor(database).execute(new AdjustChangeLogHistoryCollectionStatement(collectionName));
            // Setting the flag only here lets later inserts in the same run skip creation.
            collectionCreated.set(true);
            Scope.getCurrentScope().getUI().sendMessage("INFO: A new collection '"+collectionName+"' was created to track database changing " +
                    "Liquibase operations. The Pro property 'liquibase.dbclhistory.enabled=true' was configured on the CLI, " +
                    "or as Environment Variable or defaults file property, etc. To pause collecting history, set to 'false'. Learn " +
                    "more at https://docs.ralvizo.com/DATABASECHANGELOGHISTORY");
        }
        DatabaseChangeLogHistoryEntry historyEntry = historyService.buildEntry(changeSet, execType, commandScope, database);
        DatabaseChangeLogHistoryEntryDocumentConverter documentConverter = new DatabaseChangeLogHistoryEntryDocumentConverter();
        // The empty Document is passed as the insert options, so no extra options apply.
        getExecutor(database).execute(new InsertOneStatement(collectionName, documentConverter.toDocument(historyEntry),  new Document()));
    }

    @Override
    public boolean historyTableExists(final Database database) throws DatabaseException {
        // Counts collections whose name matches the configured history name.
        long collectionCount = getExecutor(database).queryForLong(new CountCollectionByNameStatement(DatabaseChangelogHistoryConfiguration.getTableName(database)));
        // Only a count of exactly 1 counts as existing. A count of 0 returns false.
        if (collectionCount == 1) {
            return true;
        }
        return false;
    }

    @Override
    public List<DatabaseChangeLogHistoryEntry> getHistoryEntries(Database database, boolean detailed) {
        // An empty filter matches every document in the history collection.
        Document dbFilter = new Document();
        DatabaseChangeLogHistoryEntryDocumentConverter documentConverter = new DatabaseChangeLogHistoryEntryDocumentConverter();
        try {
            // Scope.child runs the query in a child scope where "verbose" equals detailed.
            // fromDocument reads it from there, so the flag applies to every converted entry. Any
            // exception from the lambda becomes an UnexpectedLiquibaseException.
            return Scope.child(Collections.singletonMap("verbose", detailed), () -> {
                return getExecutor(database).queryForList(new FindAllStatement(DatabaseChangelogHistoryConfiguration.getTableName(database), dbFilter, null), Document.class)
                        .stream()
                        .map(Document.class::cast)
                        .map(documentConverter::fromDocument)
                        .collect(Collectors.toList());
            });
        } catch (Exception e) {
            throw new UnexpectedLiquibaseException(e);
        }
    }

    @Override
    public SnapshotControl getSnapshotControl(Database database) {
        return null;
    }

    /**
     * Looks up the executor registered under "jdbc" for this database.
     */
    private NoSqlExecutor getExecutor(Database database) throws DatabaseException {
        ExecutorService executorService = Scope.getCurrentScope().getSingleton(ExecutorService.class);

        final Executor executor = executorService.getExecutor("jdbc", database);
        // A LoggingExecutor cannot run these MongoDB statements, so the call fails with the
        // bundle's unsupported-command message formatted with "*sql".
        if (executor instanceof LoggingExecutor) {
            throw new DatabaseException(String.format(mongoBundle.getString("command.unsupported"), "*sql"));
        }
        // Any other executor is assumed to be a NoSqlExecutor. A different type would fail with a
        // ClassCastException.
        return (NoSqlExecutor) executor;
    }
}
