package com.ralvizo.ext.change;

import com.ralvizo.ext.statement.MongoshStatement;

import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.change.core.SQLFileChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

/**
 * The "mongoFile" change type: a mongosh script read from a file (path, relativeToChangelogFile,
 * encoding), run as a whole by the mongosh executor.
 */
@DatabaseChange(name = "mongoFile", description = "Runs a mongosh script file with the mongosh tool",
        priority = ChangeMetaData.PRIORITY_DEFAULT)
public class MongoshFileChange extends SQLFileChange {

    @Override
    public SqlStatement[] generateStatements(Database database) {
        return new SqlStatement[]{new MongoshStatement(getSql())};
    }
}
