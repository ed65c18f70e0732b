/*
 * Runs Liquibase changesets against a MongoDB database by handing them to the mongosh tool.
 * Liquibase selects it through supports and its specialized priority. validateChange rejects
 * change types mongosh cannot run, and execute turns a statement into generated Sql and passes it,
 * with the current changeset, to MongoshRunner. The changeSet and database fields it reads are
 * inherited and must be set before execute is called.
 */
package com.ralvizo.ext.tools;

import com.datical.liquibase.ext.tools.AbstractNativeToolExecutor;
import com.ralvizo.ext.change.MongoshChange;
import com.ralvizo.ext.change.MongoshFileChange;
import com.ralvizo.ext.config.OIDCMongoConfiguration;
import com.ralvizo.ext.statement.MongoshStatement;

import java.util.List;
import java.util.ResourceBundle;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.change.core.EmptyChange;
import liquibase.changelog.ChangeSet;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.exception.ValidationErrors;
import liquibase.ext.mongodb.database.MongoLiquibaseDatabase;
import liquibase.logging.Logger;
import liquibase.sql.Sql;
import liquibase.sql.visitor.SqlVisitor;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

/**
 * Executor that deploys changesets to MongoDB through the mongosh native tool.
 */
public class MongoshExecutor extends AbstractNativeToolExecutor {
    private static final ResourceBundle mongoshBundle = ResourceBundle.getBundle("liquibase/i18n/liquibase-mongosh");
    protected static final String MSG_UNABLE_TO_VALIDATE_CHANGE_SET =
            mongoshBundle.getString("unable.to.validate.changeset");

    /**
     * Read once when the class loads, so a mechanism configured after that point is not seen by
     * validateChange.
     */
    private static final String AUTHENTICATION_MECHANISM =
            OIDCMongoConfiguration.AUTHENTICATION_MECHANISM.getCurrentValue();

    protected static final String MSG_OIDC_AUTHENTICATION_METHOD_NOT_SUPPORTED =
            mongoshBundle.getString("oidc.authentication.method.are.not.supported");

    private static final String name = "mongosh";

    public MongoshExecutor() {
        super(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPriority() {
        return PRIORITY_SPECIALIZED;
    }

    @Override
    public boolean supports(Database database) {
        return database instanceof MongoLiquibaseDatabase;
    }

    @Override
    protected void validateChange(ChangeSet changeSet, ValidationErrors validationErrors, Change change, String method) {
        // OIDC authentication rules out every change and returns at once, so the change-type check
        // below is skipped and only one error is added.
        if ("MONGODB-OIDC".equalsIgnoreCase(AUTHENTICATION_MECHANISM)) {
            validationErrors.addError(String.format(MSG_OIDC_AUTHENTICATION_METHOD_NOT_SUPPORTED, method,
                    "mongosh", "mongo",
                    "mongoFile"));
            return;
        }
        // Only mongosh, mongosh-file and empty changes pass. Any other type adds an error naming
        // the changeset as id::author.
        if (!(change instanceof MongoshChange) && !(change instanceof MongoshFileChange) && !(change instanceof EmptyChange)) {
            String message = "In changeset '" + changeSet.getId() + "::" + changeSet.getAuthor() + "' there is an unsupported change type '"
                    + change.toString() + "'";
            validationErrors.addError(String.format(MSG_UNABLE_TO_VALIDATE_CHANGE_SET, message, method,
                    "mongosh", "mongo", "mongoFile"));
        }
    }

    @Override
    public void execute(SqlStatement sqlStatement, List<SqlVisitor> list) throws DatabaseException {
        Logger logger = Scope.getCurrentScope().getLog(getClass());

        // A mismatched statement only logs a warning. Execution still goes on with whatever Sql
        // the generator factory produces for it.
        if (!(sqlStatement instanceof MongoshStatement)) {
            logger.warning("statement should be type or subtype of MongoshStatement, but is " + sqlStatement.getClass()
                    + ". Learn more at https://docs.ralvizo.com/mongodb");
        }

        logger.info("Executing with the '" + getName() + "' executor");

        Sql[] sqls = SqlGeneratorFactory.getInstance().generateSql(sqlStatement, database);
        try {
            // The first run gets no Sql and, going by the log line, serves as a check that mongosh
            // works. Only after it succeeds is the second run made with the generated Sql.
            MongoshRunner mongoshRunner = new MongoshRunner(changeSet,null);
            mongoshRunner.executeCommand(database);
            logger.info("Successfully validated mongosh");
            mongoshRunner = new MongoshRunner(changeSet, sqls);
            mongoshRunner.executeCommand(database);
            logger.info(String.format("Success! Changeset '%s' by '%s' deployed by mongosh", changeSet.getId(), changeSet.getAuthor()));
        } catch (Exception e) {
            logger.warning(String.format("%nChangeset '%s' by '%s' failed to deploy with 'mongosh'. Please check mongosh logs",
                    changeSet.getId(), changeSet.getAuthor()) + ". Learn more at https://docs.ralvizo.com/mongodb");
            throw new DatabaseException(e);
        }

    }

}
