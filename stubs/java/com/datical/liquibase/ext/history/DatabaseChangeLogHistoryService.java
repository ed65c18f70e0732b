/*
 * Stand-in for a type of the vendor's closed Pro package, which this project may not depend on:
 * a service that records each changeset run in a history table and lists the entries back.
 */
package com.datical.liquibase.ext.history;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import liquibase.changelog.ChangeSet;
import liquibase.command.CommandScope;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.plugin.Plugin;
import liquibase.snapshot.SnapshotControl;

public interface DatabaseChangeLogHistoryService extends Plugin {

    /**
     * A negative priority means the service does not handle the database.
     */
    int getPriority(Database database);

    void insertHistoryEntry(ChangeSet changeSet, Database database, String execType, CommandScope commandScope,
                            AtomicBoolean tableCreated) throws DatabaseException;

    boolean historyTableExists(Database database) throws DatabaseException;

    List<DatabaseChangeLogHistoryEntry> getHistoryEntries(Database database, boolean detailed);

    SnapshotControl getSnapshotControl(Database database);

    DatabaseChangeLogHistoryEntry buildEntry(ChangeSet changeSet, String execType, CommandScope commandScope, Database database);
}
