/*
 * Deploys runWith:mongosh changesets through Liquibase's update command, using the real mongosh
 * tool against one in-process server shared by every test. Each test writes its changelogs into
 * its own temporary folder. The tests check that a formatted changelog runs once even when updated
 * twice, that YAML mongo and mongoFile changes run, and that script failures and other change
 * types are refused with useful messages. They also check that a kept script file is not
 * overwritten when overwrite is off. Collections outlive each test, so each test writes to its own
 * collection names.
 */
package com.ralvizo.ext.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvizo.ext.MongoTestSupport;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoServerLauncher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import liquibase.Scope;
import liquibase.ext.mongodb.database.MongoLiquibaseDatabase;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * runWith:mongosh changesets deployed by Liquibase's update command with the real mongosh.
 */
class MongoshExecutorTest {

    private static final String HEADER = "// liquibase formatted mongodb\n";

    private static MongoServer server;
    private static MongoLiquibaseDatabase database;

    @TempDir
    Path folder;

    @BeforeAll
    static void start() throws Exception {
        server = MongoServerLauncher.newServer();
        database = MongoTestSupport.openDatabase(MongoTestSupport.startServer(server, "deploy"));
    }

    @AfterAll
    static void stop() throws Exception {
        database.close();
        server.shutdown();
    }

    /**
     * Counts documents through the driver, apart from Liquibase, to see what mongosh actually
     * wrote.
     */
    private long count(String collection) {
        return database.getMongoDatabase().getCollection(collection).countDocuments();
    }

    private void write(String file, String content) throws Exception {
        Files.write(folder.resolve(file), content.getBytes());
    }

    @Test
    void formattedChangelogIsDeployedOnce() throws Exception {
        write("people.js", HEADER
                + "// changeset alice:1 runWith:mongosh\n"
                + "db.createCollection('people');\n"
                + "// changeset alice:2 runWith:mongosh\n"
                + "db.people.insertMany([{name: 'Ann'}, {name: 'Bob'}]);\n");

        MongoTestSupport.update(database, folder, "people.js");
        // The second update must find both changesets already recorded and run nothing, so the two
        // inserted documents are not doubled.
        MongoTestSupport.update(database, folder, "people.js");

        assertEquals(2, count("people"));
        // The count is filtered by fileName because DATABASECHANGELOG also holds the rows of other
        // tests' changelogs.
        assertEquals(2, database.getMongoDatabase().getCollection("DATABASECHANGELOG")
                .countDocuments(new org.bson.Document("fileName", "people.js")));
    }

    @Test
    void yamlMongoAndMongoFileChangesAreDeployed() throws Exception {
        // Both inserts sit on one line of one file and run as one script, giving two documents
        // once the mongo change before it has created the collection.
        write("cities.js", "db.cities.insertOne({name: 'Oslo'}); db.cities.insertOne({name: 'Rome'});");
        write("cities.yaml", "databaseChangeLog:\n"
                + "  - changeSet:\n"
                + "      id: 1\n"
                + "      author: bob\n"
                + "      runWith: mongosh\n"
                + "      changes:\n"
                + "        - mongo: \"db.createCollection('cities')\"\n"
                + "        - mongoFile:\n"
                + "            path: cities.js\n"
                + "            relativeToChangelogFile: true\n");

        MongoTestSupport.update(database, folder, "cities.yaml");

        assertEquals(2, count("cities"));
    }

    @Test
    void failingScriptsAndOtherChangeTypesAreRefused() throws Exception {
        write("fails.js", HEADER
                + "// changeset carol:boom runWith:mongosh\n"
                + "throw new Error('no such thing as boom');\n");
        // The trace must carry the changeset identity as file::id::author and the error mongosh
        // printed, which reaches the message because the runner puts mongosh's merged output into
        // its exception.
        Exception failure = assertThrows(Exception.class, () -> MongoTestSupport.update(database, folder, "fails.js"));
        String trace = MongoTestSupport.messages(failure);
        assertTrue(trace.contains("fails.js::boom::carol"), trace);
        assertTrue(trace.contains("no such thing as boom"), trace);

        write("other.yaml", "databaseChangeLog:\n"
                + "  - changeSet:\n"
                + "      id: 1\n"
                + "      author: dave\n"
                + "      runWith: mongosh\n"
                + "      changes:\n"
                + "        - insertOne:\n"
                + "            collectionName: other\n"
                + "            document: \"{name: 'x'}\"\n");
        // insertOne is not a mongosh change type, so this changeset is refused; the empty
        // collection shows that nothing ran.
        Exception invalid = assertThrows(Exception.class, () -> MongoTestSupport.update(database, folder, "other.yaml"));
        assertTrue(MongoTestSupport.messages(invalid).contains("unsupported change type"), MongoTestSupport.messages(invalid));
        assertEquals(0, count("other"));
    }

    @Test
    void keptScriptFileIsNotOverwritten() throws Exception {
        Path kept = folder.resolve("kept");
        Map<String, Object> settings = new HashMap<>();
        // These settings keep the script as kept/script.js and forbid overwriting it; they apply
        // only inside the Scope.child calls below.
        settings.put("liquibase.mongosh.keep.temp", true);
        settings.put("liquibase.mongosh.keep.temp.path", kept.toString());
        settings.put("liquibase.mongosh.keep.temp.name", "script");
        settings.put("liquibase.mongosh.keep.temp.overwrite", false);
        write("first.js", HEADER + "// changeset erin:1 runWith:mongosh\ndb.kept.insertOne({n: 1});\n");
        write("second.js", HEADER + "// changeset erin:2 runWith:mongosh\ndb.kept.insertOne({n: 2});\n");

        Scope.child(settings, () -> MongoTestSupport.update(database, folder, "first.js"));
        // The kept file still holds the first changeset's script after the run.
        assertTrue(new String(Files.readAllBytes(kept.resolve("script.js"))).contains("db.kept.insertOne({n: 1});"));

        Exception refused = assertThrows(Exception.class,
                () -> Scope.child(settings, () -> MongoTestSupport.update(database, folder, "second.js")));
        String trace = MongoTestSupport.messages(refused);
        // The second run finds script.js already present and is refused, so the collection keeps
        // only the first document.
        assertTrue(trace.contains("already exists, and liquibase.mongosh.keep.temp.overwrite=FALSE"), trace);
        assertEquals(1, count("kept"));
    }
}
