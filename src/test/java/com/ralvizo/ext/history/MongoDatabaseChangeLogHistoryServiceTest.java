/*
 * Checks the MongoDB change history service that DatabaseChangeLogHistoryServiceFactory hands out
 * for a Mongo database. One in-process server and database serve both tests: they are opened once
 * before all tests and closed after, so collections written by one test remain for the other. The
 * first test writes through the service, then reads back both the raw documents and the service's
 * entries. The second test swaps in a LoggingExecutor and checks that the service refuses that
 * mode.
 */
package com.ralvizo.ext.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.datical.liquibase.ext.history.DatabaseChangeLogHistoryEntry;
import com.datical.liquibase.ext.history.DatabaseChangeLogHistoryService;
import com.datical.liquibase.ext.history.DatabaseChangeLogHistoryServiceFactory;
import com.ralvizo.ext.MongoTestSupport;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoServerLauncher;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import liquibase.Scope;
import liquibase.changelog.ChangeSet;
import liquibase.command.CommandScope;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.ext.mongodb.database.MongoLiquibaseDatabase;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The change history collection, written and read through the service the factory hands out.
 */
class MongoDatabaseChangeLogHistoryServiceTest {

    private static MongoServer server;
    private static MongoLiquibaseDatabase database;
    private static DatabaseChangeLogHistoryService service;

    @BeforeAll
    static void start() throws Exception {
        server = MongoServerLauncher.newServer();
        database = MongoTestSupport.openDatabase(MongoTestSupport.startServer(server, "history"));
        // The factory ranks each registered service by getPriority for this database and returns
        // the highest; the first test checks that it is the Mongo service.
        service = Scope.getCurrentScope().getSingleton(DatabaseChangeLogHistoryServiceFactory.class).getService(database);
    }

    @AfterAll
    static void stop() throws Exception {
        database.close();
        server.shutdown();
    }

    @Test
    void entriesAreInsertedAndListed() throws Exception {
        assertTrue(service instanceof MongoDatabaseChangeLogHistoryService, String.valueOf(service));
        // The same flag goes to both inserts; afterwards it must be true, showing that the
        // collection was created along the way.
        AtomicBoolean created = new AtomicBoolean();
        CommandScope update = new CommandScope("update");
        service.insertHistoryEntry(new ChangeSet("1", "alice", false, false, "a.js", null, null, null), database, "EXECUTED", update, created);
        service.insertHistoryEntry(new ChangeSet("2", "bob", false, false, "a.js", null, null, null), database, "MARK_RAN", update, created);

        assertTrue(created.get());
        // The index assertions rely on find returning documents in insertion order, so index 0 is
        // changeset 1 and index 1 is changeset 2.
        List<Document> documents = database.getMongoDatabase().getCollection("DATABASECHANGELOGHISTORY").find().into(new ArrayList<>());
        assertEquals(2, documents.size());
        assertEquals("alice", documents.get(0).get("AUTHOR"));
        assertEquals("MARK_RAN", documents.get(1).get("EXECTYPE"));

        // Brief entries carry id, author and exec type but no command; detailed ones add the
        // CommandScope's name ("update") and an md5sum.
        List<DatabaseChangeLogHistoryEntry> brief = service.getHistoryEntries(database, false);
        assertEquals(2, brief.size());
        assertEquals("1", brief.get(0).getId());
        assertEquals("bob", brief.get(1).getAuthor());
        assertEquals("EXECUTED", brief.get(0).getExecType());
        assertNull(brief.get(0).getCommand());

        List<DatabaseChangeLogHistoryEntry> detailed = service.getHistoryEntries(database, true);
        assertEquals("2", detailed.get(1).getId());
        assertEquals("MARK_RAN", detailed.get(1).getExecType());
        assertEquals("update", detailed.get(1).getCommand());
        assertNotNull(detailed.get(1).getMd5sum());
    }

    @Test
    void sqlOutputCommandsAreRefused() {
        ExecutorService executors = Scope.getCurrentScope().getSingleton(ExecutorService.class);
        Executor jdbc = executors.getExecutor("jdbc", database);
        // Liquibase runs its *sql commands through a LoggingExecutor, which writes statements
        // instead of running them; the service must see this and refuse.
        executors.setExecutor("jdbc", database, new LoggingExecutor(jdbc, new StringWriter(), database));
        try {
            DatabaseException refusal = assertThrows(DatabaseException.class, () -> service.historyTableExists(database));
            assertTrue(refusal.getMessage().contains("does not support *sql commands"), refusal.getMessage());
        } finally {
            // The real executor is put back even when the assertion fails, because the executor
            // service and the database are shared with the other test.
            executors.setExecutor("jdbc", database, jdbc);
        }
    }
}
