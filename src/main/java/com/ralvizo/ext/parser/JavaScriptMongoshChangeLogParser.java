/*
 * Claims every .js changelog at default priority but never returns one. parse checks that the file
 * exists and reports a file-not-found error if it does not. Otherwise it always throws the bundle
 * message filled with the location, "1" and the '// liquibase formatted mongo' header text.
 */
package com.ralvizo.ext.parser;

import java.io.IOException;
import java.util.ResourceBundle;

import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.exception.ChangeLogParseException;
import liquibase.parser.ChangeLogParser;
import liquibase.resource.Resource;
import liquibase.resource.ResourceAccessor;
import liquibase.util.FileUtil;

public class JavaScriptMongoshChangeLogParser implements ChangeLogParser {

    private static final ResourceBundle mongoshBundle = ResourceBundle.getBundle("liquibase/i18n/liquibase-mongosh");
    private static final String CHANGELOG_IS_NOT_SUPPORTED = mongoshBundle.getString("changelog.is.not.supported");

    @Override
    public boolean supports(String changeLogFile, ResourceAccessor resourceAccessor) {
        return changeLogFile.toLowerCase().endsWith(".js");
    }

    @Override
    public int getPriority() {
        return PRIORITY_DEFAULT;
    }

    @Override
    public DatabaseChangeLog parse(String physicalChangeLogLocation, ChangeLogParameters changeLogParameters, ResourceAccessor resourceAccessor) throws ChangeLogParseException {
        Resource resource = null;
        try {
            // An IOException from looking up the resource is wrapped in ChangeLogParseException,
            // as is a missing file.
            resource = resourceAccessor.get(physicalChangeLogLocation);

            if (!resource.exists()) {
                throw new ChangeLogParseException(FileUtil.getFileNotFoundMessage(physicalChangeLogLocation));
            }
        } catch (IOException e) {
            throw new ChangeLogParseException(e);
        }
        // Reached only for an existing file, which is rejected with the formatted bundle message.
        throw new ChangeLogParseException(String.format(CHANGELOG_IS_NOT_SUPPORTED, physicalChangeLogLocation, "1", "// liquibase formatted mongo"));
    }
}
