package com.ralvizo.ext.change;

import com.ralvizo.ext.statement.MongoshStatement;

import liquibase.change.AbstractSQLChange;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.change.DatabaseChangeProperty;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

/**
 * The "mongo" change type: one mongosh script, run as a whole by the mongosh executor. In XML,
 * YAML or JSON changelogs the script is the body of the change.
 */
@DatabaseChange(name = "mongo", description = "Runs a mongosh script with the mongosh tool",
        priority = ChangeMetaData.PRIORITY_DEFAULT)
public class MongoshChange extends AbstractSQLChange {

    private String mongo;

    @DatabaseChangeProperty(serializationType = SerializationType.DIRECT_VALUE, description = "The mongosh script to run")
    public String getMongo() {
        return mongo;
    }

    /**
     * The script is also kept as the change's sql, which the checksum and validation read.
     */
    public void setMongo(String mongo) {
        this.mongo = mongo;
        setSql(mongo);
    }

    /**
     * The whole script is one statement: it is never split on ";".
     */
    @Override
    public SqlStatement[] generateStatements(Database database) {
        return new SqlStatement[]{new MongoshStatement(getMongo())};
    }

    @Override
    public String getConfirmationMessage() {
        return "mongosh script executed";
    }
}
