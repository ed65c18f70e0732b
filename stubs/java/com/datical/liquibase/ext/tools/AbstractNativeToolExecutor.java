/*
 * Stand-in for a class of the vendor's closed Pro package, which this project may not depend on:
 * the base of executors that run a changeset's scripts with a command-line tool.
 */
package com.datical.liquibase.ext.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.exception.DatabaseException;
import liquibase.exception.ValidationErrors;
import liquibase.executor.AbstractExecutor;
import liquibase.sql.visitor.SqlVisitor;
import liquibase.statement.SqlStatement;

public abstract class AbstractNativeToolExecutor extends AbstractExecutor {

    private final String toolName;

    /**
     * The changeset being validated or run, as handed to modifyChangeSet.
     */
    protected ChangeSet changeSet;

    protected AbstractNativeToolExecutor(String toolName) {
        this.toolName = toolName;
    }

    @Override
    public void modifyChangeSet(ChangeSet changeSet) {
        super.modifyChangeSet(changeSet);
        this.changeSet = changeSet;
    }

    @Override
    public ValidationErrors validate(ChangeSet changeSet) {
        ValidationErrors errors = new ValidationErrors();
        for (Change change : changeSet.getChanges()) {
            validateChange(changeSet, errors, change, "update");
        }
        if (changeSet.getRollback() != null) {
            for (Change change : changeSet.getRollback().getChanges()) {
                validateChange(changeSet, errors, change, "rollback");
            }
        }
        return errors;
    }

    protected abstract void validateChange(ChangeSet changeSet, ValidationErrors validationErrors, Change change, String method);

    @Override
    public void execute(SqlStatement sql) throws DatabaseException {
        execute(sql, new ArrayList<>());
    }

    @Override
    public void comment(String message) {
        Scope.getCurrentScope().getLog(getClass()).info(message);
    }

    @Override
    public boolean updatesDatabase() {
        return true;
    }

    private DatabaseException unsupported(String method) {
        return new DatabaseException("The " + toolName + " executor runs a command-line tool and does not support " + method);
    }

    @Override
    public <T> T queryForObject(SqlStatement sql, Class<T> requiredType) throws DatabaseException {
        throw unsupported("queryForObject");
    }

    @Override
    public <T> T queryForObject(SqlStatement sql, Class<T> requiredType, List<SqlVisitor> sqlVisitors) throws DatabaseException {
        throw unsupported("queryForObject");
    }

    @Override
    public long queryForLong(SqlStatement sql) throws DatabaseException {
        throw unsupported("queryForLong");
    }

    @Override
    public long queryForLong(SqlStatement sql, List<SqlVisitor> sqlVisitors) throws DatabaseException {
        throw unsupported("queryForLong");
    }

    @Override
    public int queryForInt(SqlStatement sql) throws DatabaseException {
        throw unsupported("queryForInt");
    }

    @Override
    public int queryForInt(SqlStatement sql, List<SqlVisitor> sqlVisitors) throws DatabaseException {
        throw unsupported("queryForInt");
    }

    @Override
    public List queryForList(SqlStatement sql, Class elementType) throws DatabaseException {
        throw unsupported("queryForList");
    }

    @Override
    public List queryForList(SqlStatement sql, Class elementType, List<SqlVisitor> sqlVisitors) throws DatabaseException {
        throw unsupported("queryForList");
    }

    @Override
    public List<Map<String, ?>> queryForList(SqlStatement sql) throws DatabaseException {
        throw unsupported("queryForList");
    }

    @Override
    public List<Map<String, ?>> queryForList(SqlStatement sql, List<SqlVisitor> sqlVisitors) throws DatabaseException {
        throw unsupported("queryForList");
    }

    @Override
    public int update(SqlStatement sql) throws DatabaseException {
        throw unsupported("update");
    }

    @Override
    public int update(SqlStatement sql, List<SqlVisitor> sqlVisitors) throws DatabaseException {
        throw unsupported("update");
    }
}
