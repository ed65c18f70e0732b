/*
 * Runs the external mongosh process for a changeset. The constructor only stores the changeset and
 * its Sql. executeCommand builds the command line and, when Sql is present, writes all of it into
 * one UTF-8 .js file that mongosh runs with --file against the database's connection string.
 * Output and errors are merged and logged, and a non-zero exit becomes a
 * CommandExecutionException.
 */
package com.ralvizo.ext.tools;

import com.ralvizo.ext.config.MongoshConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import liquibase.Scope;
import liquibase.changelog.ChangeSet;
import liquibase.database.Database;
import liquibase.exception.CommandExecutionException;
import liquibase.ext.mongodb.database.MongoConnection;
import liquibase.sql.Sql;
import liquibase.util.StreamUtil;

/**
 * Runs the mongosh tool: with no Sql it only checks that mongosh starts ("mongosh --version"),
 * otherwise it writes the Sql into a script file and runs it against the database's connection.
 */
public class MongoshRunner {

    private final ChangeSet changeSet;
    /**
     * Null means a version check only; an empty array still writes a script file, just an empty
     * one.
     */
    private final Sql[] sqls;

    public MongoshRunner(ChangeSet changeSet, Sql[] sqls) {
        this.changeSet = changeSet;
        this.sqls = sqls;
    }

    public void executeCommand(Database database) throws IOException, InterruptedException, CommandExecutionException {
        List<String> command = new ArrayList<>();
        command.add(MongoshConfiguration.PATH.getCurrentValue());
        if (sqls == null) {
            command.add("--version");
        } else {
            MongoshFileCreator fileCreator = new MongoshFileCreator(changeSet,
                    MongoshConfiguration.KEEP_TEMP_NAME.getCurrentValue(),
                    MongoshConfiguration.KEEP_TEMP_PATH.getCurrentValue(),
                    MongoshConfiguration.KEEP_TEMP_OVERWRITE.getCurrentValue(),
                    MongoshConfiguration.KEEP_TEMP.getCurrentValue());
            File file = fileCreator.generateTemporaryFile(".js");
            List<String> scripts = new ArrayList<>();
            for (Sql sql : sqls) {
                scripts.add(sql.toSql());
            }
            // With two Sql whose text is "a()" and "b()", the file holds "a()", a line separator,
            // then "b()", so mongosh runs them in order as one script.
            Files.write(file.toPath(), String.join(System.lineSeparator(), scripts).getBytes(StandardCharsets.UTF_8));
            command.add(((MongoConnection) database.getConnection()).getConnectionString().getConnectionString());
            command.add("--file");
            command.add(file.getAbsolutePath());
        }

        Process process;
        try {
            // Merging stderr into stdout lets one read drain both streams, and the failure message
            // then carries mongosh's own error text.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new CommandExecutionException("Unable to start mongosh '" + command.get(0) + "': " + e.getMessage()
                    + ". Set liquibase.mongosh.path to the mongosh executable.", e);
        }
        process.getOutputStream().close();
        String output = StreamUtil.readStreamAsString(process.getInputStream());
        // The output is read to its end before waiting, so the wait cannot block while mongosh is
        // itself blocked on a full output pipe.
        int exitCode = process.waitFor();
        Scope.getCurrentScope().getLog(getClass()).info("mongosh output:" + System.lineSeparator() + output);
        if (exitCode != 0) {
            throw new CommandExecutionException("mongosh exited with code " + exitCode + ":" + System.lineSeparator() + output);
        }
    }
}
