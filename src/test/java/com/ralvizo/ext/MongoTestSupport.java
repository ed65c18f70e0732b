package com.ralvizo.ext;

import de.bwaldvogel.mongo.MongoServer;

import java.nio.file.Path;
import java.util.Properties;

import liquibase.Scope;
import liquibase.command.CommandScope;
import liquibase.command.core.UpdateCommandStep;
import liquibase.command.core.helpers.DbUrlConnectionArgumentsCommandStep;
import liquibase.ext.mongodb.database.MongoClientDriver;
import liquibase.ext.mongodb.database.MongoConnection;
import liquibase.ext.mongodb.database.MongoLiquibaseDatabase;
import liquibase.resource.DirectoryResourceAccessor;

/**
 * The MongoDB stand-in of stubs/, started in-process, and databases opened past the licence check the way
 * ../shared/NOTES.md describes: a MongoConnection opened by hand.
 */
public final class MongoTestSupport {

    private MongoTestSupport() {
    }

    /**
     * Starts the stand-in on a free loopback port and returns its URL for the given database.
     */
    public static String startServer(MongoServer server, String databaseName) {
        server.bind("127.0.0.1", 0);
        return "mongodb://127.0.0.1:" + server.getLocalAddress().getPort() + "/" + databaseName;
    }

    public static MongoLiquibaseDatabase openDatabase(String url) throws Exception {
        MongoConnection connection = new MongoConnection();
        connection.open(url, new MongoClientDriver(), new Properties());
        MongoLiquibaseDatabase database = new MongoLiquibaseDatabase();
        database.setConnection(connection);
        return database;
    }

    /**
     * The messages of an exception and all its causes, one a line.
     */
    public static String messages(Throwable failure) {
        StringBuilder messages = new StringBuilder();
        for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
            messages.append(cause.getMessage()).append('\n');
        }
        return messages.toString();
    }

    /**
     * Liquibase's update command for a changelog that lies in the given folder.
     */
    public static void update(MongoLiquibaseDatabase database, Path folder, String changeLogFile) throws Exception {
        Scope.child(Scope.Attr.resourceAccessor.name(), new DirectoryResourceAccessor(folder), () ->
                new CommandScope("update")
                        .addArgumentValue(DbUrlConnectionArgumentsCommandStep.DATABASE_ARG, database)
                        .addArgumentValue(UpdateCommandStep.CHANGELOG_FILE_ARG, changeLogFile)
                        .execute());
    }
}
