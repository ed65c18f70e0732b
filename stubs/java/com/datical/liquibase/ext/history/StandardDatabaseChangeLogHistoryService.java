/*
 * Stand-in for a class of the vendor's closed Pro package, which this project may not depend on:
 * it builds history entries; storing and listing them is left to subclasses.
 */
package com.datical.liquibase.ext.history;

import java.util.Date;

import liquibase.ChecksumVersion;
import liquibase.changelog.ChangeSet;
import liquibase.command.CommandScope;
import liquibase.database.Database;

public abstract class StandardDatabaseChangeLogHistoryService implements DatabaseChangeLogHistoryService {

    @Override
    public DatabaseChangeLogHistoryEntry buildEntry(ChangeSet changeSet, String execType, CommandScope commandScope, Database database) {
        DatabaseChangeLogHistoryEntry entry = new DatabaseChangeLogHistoryEntry();
        entry.setId(changeSet.getId());
        entry.setAuthor(changeSet.getAuthor());
        entry.setFilename(changeSet.getFilePath());
        entry.setDescription(changeSet.getDescription());
        entry.setMd5sum(changeSet.generateCheckSum(ChecksumVersion.latest()).toString());
        entry.setExecType(execType);
        entry.setDateExecuted(new Date());
        if (commandScope != null) {
            entry.setCommand(String.join(" ", commandScope.getCommand().getName()));
        }
        return entry;
    }
}
