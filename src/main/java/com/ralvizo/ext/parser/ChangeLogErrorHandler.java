package com.ralvizo.ext.parser;

import com.ralvizo.ext.change.MongoshChange;
import com.ralvizo.ext.change.MongoshFileChange;

import java.util.ResourceBundle;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.exception.ChangeLogParseException;
import liquibase.util.StringUtil;

/**
 * Changelog file runWith attribute validation handler
 */
class ChangeLogErrorHandler {
    private static final ResourceBundle mongoshBundle = ResourceBundle.getBundle("liquibase/i18n/liquibase-mongosh");
    private static final String CHANGELOG_ATTRIBUTE_IS_MISSING = mongoshBundle.getString("changelog.attribute.is.missing");
    private static final String CHANGELOG_ATTRIBUTE_IS_NOT_CORRECT = mongoshBundle.getString("changelog.runwith.attribute.is.not.correct");

    private ChangeLogErrorHandler() {
    }

    /**
     * Requires every changeset that holds a mongosh change to set runWith to "mongosh", ignoring
     * case. The changelog is returned unchanged.
     */
    public static DatabaseChangeLog parse(DatabaseChangeLog changeLog, String path, String syntax) throws ChangeLogParseException {
        // When "modifyChangeSets" is present in the current scope, the changelog is returned
        // without validation.
        if (Scope.getCurrentScope().has("modifyChangeSets")){
            return changeLog;
        }
        for (ChangeSet changeSet: changeLog.getChangeSets()) {
            for(Change change: changeSet.getChanges()) {
                if (change instanceof MongoshChange || change instanceof MongoshFileChange) {
                    // A null or empty runWith is reported as missing, not as incorrect.
                    if (StringUtil.isEmpty(changeSet.getRunWith())) {
                        throw new ChangeLogParseException(String.format(CHANGELOG_ATTRIBUTE_IS_MISSING, path, changeSet.getAuthor(), changeSet.getId(), syntax));
                    } else {
                        if (!changeSet.getRunWith().equalsIgnoreCase("mongosh")) {
                            // The message shows the syntax with the wrong runWith value
                            // substituted in.
                            throw new ChangeLogParseException(String.format(CHANGELOG_ATTRIBUTE_IS_NOT_CORRECT, path, changeSet.getAuthor(), changeSet.getId(), getChangelogSpecificElementSyntax(changeSet.getRunWith(), syntax), syntax));
                        }
                    }
                }
            }
        }
        return changeLog;
    }

    /**
     * Method to combine change specific element syntax message instead of using mongosh as runWith
     * @param runWith current runWith value
     * @param syntax change input syntax
     * @return updated change specific element syntax string
     */
    private static String getChangelogSpecificElementSyntax(String runWith, String syntax) {
        // Replaces every occurrence of "mongosh". For example, runWith "sqlplus" turns
        // "runWith:mongosh" into "runWith:sqlplus".
        return syntax.replace("mongosh", runWith);
    }
}
