/*
 * Stand-in for a class of the vendor's closed Pro package, which this project may not depend on:
 * hands out the registered history service that ranks highest for a database.
 */
package com.datical.liquibase.ext.history;

import liquibase.database.Database;
import liquibase.plugin.AbstractPluginFactory;

public class DatabaseChangeLogHistoryServiceFactory extends AbstractPluginFactory<DatabaseChangeLogHistoryService> {

    private DatabaseChangeLogHistoryServiceFactory() {
    }

    @Override
    protected Class<DatabaseChangeLogHistoryService> getPluginClass() {
        return DatabaseChangeLogHistoryService.class;
    }

    @Override
    protected int getPriority(DatabaseChangeLogHistoryService service, Object... args) {
        return service.getPriority((Database) args[0]);
    }

    public DatabaseChangeLogHistoryService getService(Database database) {
        return getPlugin(database);
    }
}
