/*
 * Recognizes and parses formatted changelogs written as mongosh JavaScript. supports accepts a .js
 * file whose first non-blank line is a '// liquibase formatted mongodb' or '// liquibase formatted
 * mongo' header. The inherited formatted-changelog parser then splits the file into change sets,
 * whose bodies become MongoshChange objects through getChange and the setChangeSequence overrides.
 * Preconditions that carry a value are rejected. Include and includeAll comment lines pass a
 * license check and are turned into ParsedNode trees that the changelog processes itself. The
 * finished changelog goes through ChangeLogErrorHandler with the runWith:mongosh tag.
 */
package com.ralvizo.ext.parser;

import com.datical.liquibase.ext.parser.ProFormattedSqlChangeLogParser;
import com.ralvizo.ext.change.MongoshChange;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.change.AbstractSQLChange;
import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.exception.ChangeLogParseException;
import liquibase.exception.SetupException;
import liquibase.license.LicenseServiceUtils;
import liquibase.parser.AbstractFormattedChangeLogParser;
import liquibase.parser.core.ParsedNode;
import liquibase.parser.core.ParsedNodeException;
import liquibase.resource.ResourceAccessor;
import liquibase.util.StreamUtil;
import liquibase.util.StringUtil;

public class FormattedMongoshChangeLogParser extends AbstractFormattedChangeLogParser {

    /**
     * A missing bundle or key throws MissingResourceException while the class initializes, so the
     * parser cannot be loaded at all.
     */
    private static final ResourceBundle mongoshBundle = ResourceBundle.getBundle("liquibase/i18n/liquibase-mongosh");
    private static final String PRECONDITIONS_ARE_NOT_SUPPORTED = mongoshBundle.getString("preconditions.are.not.supported");

    /**
     * Built from the '//' comment sequence. supports uses matches(), so the whole header line must
     * fit one branch and end right after 'mongodb' or 'mongo'; trailing spaces or text make it
     * fail.
     */
    private final String FIRST_LINE_MONGOSH_REGEX = String.format("^\\s*%s\\s*liquibase\\s*formatted\\s*mongodb|^\\s*%s\\s*liquibase\\s*formatted\\s*mongo", getSingleLineCommentSequence(), getSingleLineCommentSequence());
    private final Pattern FIRST_LINE_MONGOSH_PATTERN = Pattern.compile(FIRST_LINE_MONGOSH_REGEX, Pattern.CASE_INSENSITIVE);

    /**
     * Names for the two ParsedNode kinds, also used in the license error message to name the
     * directive that was found.
     */
    public static final String INCLUDE_ALL = "includeAll";
    public static final String INCLUDE = "include";

    /**
     * Group 1 captures everything after the keyword, so '// include file:a.js' gives 'file:a.js'.
     * The required whitespace after 'include' keeps an includeAll line from matching.
     */
    protected final String INCLUDE_REGEX = String.format("\\s*%s[\\s]*include[\\s]+(.*)", getSingleLineCommentSequence());
    protected final Pattern INCLUDE_PATTERN = Pattern.compile(INCLUDE_REGEX, Pattern.CASE_INSENSITIVE);

    protected final String INCLUDE_ALL_REGEX = String.format("\\s*%s[\\s]*includeAll[\\s]+(.*)", getSingleLineCommentSequence());
    protected final Pattern INCLUDE_ALL_PATTERN = Pattern.compile(INCLUDE_ALL_REGEX, Pattern.CASE_INSENSITIVE);

    /**
     * Captures the file value with or without double quotes and stops at whitespace or a quote:
     * 'file:"dir/a.js" context:x' yields 'dir/a.js'.
     */
    protected static final String INCLUDE_FILE_REGEX = ".*?file:\\s*\"?([^\"\\s]*)\"?.*";
    protected final Pattern INCLUDE_FILE_PATTERN = Pattern.compile(INCLUDE_FILE_REGEX, Pattern.CASE_INSENSITIVE);

    /**
     * Because \w* can match nothing, 'ignore:' alone yields an empty value that still becomes a
     * child node.
     */
    protected final Pattern IGNORE_CHANGESET_PATTERN = Pattern.compile(".*ignore:(\\w*).*", Pattern.CASE_INSENSITIVE);

    protected static final String ERROR_IF_MISSING_REGEX = ".*errorIfMissing:(\\w+).*";
    protected final Pattern ERROR_IF_MISSING_PATTERN = Pattern.compile(ERROR_IF_MISSING_REGEX, Pattern.CASE_INSENSITIVE);

    /**
     * The value is either a double-quoted run, with its quotes kept in the capture, or the next
     * non-space token.
     */
    protected static final String RELATIVE_TO_CHANGELOG_REGEX = ".*relativeToChangelog:\\s*(\".*?\"|\\S*).*";
    protected final Pattern RELATIVE_TO_CHANGELOG_PATTERN = Pattern.compile(RELATIVE_TO_CHANGELOG_REGEX, Pattern.CASE_INSENSITIVE);

    /**
     * Same capture rule as the file pattern, but the value must have at least one character, so
     * 'path:' with no value fails and handleIncludeAll returns false.
     */
    protected static final String INCLUDE_ALL_PATH_REGEX = ".*?path:\\s*\"?([^\\s\"]+)\"?.*";
    protected final Pattern INCLUDE_ALL_PATH_PATTERN = Pattern.compile(INCLUDE_ALL_PATH_REGEX, Pattern.CASE_INSENSITIVE);

    /**
     * Requires whitespace before 'filter:', so 'resourceFilter:' and 'endsWithFilter:' do not
     * match this pattern.
     */
    protected static final String FILTER_REGEX = ".*\\s+filter:\\s*(\".*?\"|\\S*).*";
    protected final Pattern FILTER_PATTERN = Pattern.compile(FILTER_REGEX, Pattern.CASE_INSENSITIVE);

    /**
     * Needs at least one word character after the colon, so a bare 'errorIfMissingOrEmpty:' adds
     * no node.
     */
    protected static final String ERROR_IF_MISSING_OR_EMPTY_REGEX = ".*errorIfMissingOrEmpty:(\\w+).*";
    protected final Pattern ERROR_IF_MISSING_OR_EMPTY_PATTERN = Pattern.compile(ERROR_IF_MISSING_OR_EMPTY_REGEX, Pattern.CASE_INSENSITIVE);

    protected static final String RESOURCE_FILTER_REGEX = ".*resourceFilter:\\s*(\".*?\"|\\S*).*";
    protected final Pattern RESOURCE_FILTER_PATTERN = Pattern.compile(RESOURCE_FILTER_REGEX, Pattern.CASE_INSENSITIVE);

    protected static final String RESOURCE_COMPARATOR_DEF_REGEX = ".*resourceComparator:\\s*(\".*?\"|\\S*).*";
    protected final Pattern RESOURCE_COMPARATOR_DEF_PATTERN = Pattern.compile(RESOURCE_COMPARATOR_DEF_REGEX, Pattern.CASE_INSENSITIVE);

    protected static final String MIN_DEPTH_REGEX = ".*minDepth:\\s*(\".*?\"|\\S*).*";
    protected final Pattern MIN_DEPTH_PATTERN = Pattern.compile(MIN_DEPTH_REGEX, Pattern.CASE_INSENSITIVE);

    protected static final String MAX_DEPTH_REGEX = ".*maxDepth:\\s*(\".*?\"|\\S*).*";
    protected final Pattern MAX_DEPTH_PATTERN = Pattern.compile(MAX_DEPTH_REGEX, Pattern.CASE_INSENSITIVE);

    protected static final String ENDS_WITH_FILTER_REGEX = ".*endsWithFilter:\\s*(\".*?\"|\\S*).*";
    protected final Pattern ENDS_WITH_FILTER_PATTERN = Pattern.compile(ENDS_WITH_FILTER_REGEX, Pattern.CASE_INSENSITIVE);

    @Override
    protected String getSingleLineCommentOneCharacter() {
        return "/";
    }

    @Override
    protected String getSingleLineCommentSequence() {
        return "//";
    }

    @Override
    protected String getStartMultiLineCommentSequence() {
        return "/\\*";
    }

    @Override
    protected String getEndMultiLineCommentSequence() {
        return "\\*/";
    }

    /**
     * Any IOException, for example when the file cannot be opened, is logged at fine level and
     * yields false rather than failing the caller.
     */
    @Override
    public boolean supports(String changeLogFile, ResourceAccessor resourceAccessor) {
        try (BufferedReader reader = new BufferedReader(StreamUtil.readStreamWithReader(openChangeLogFile(changeLogFile, resourceAccessor), null))) {
            if (!supportsExtension(changeLogFile)) {
                return false;
            }

            String line = reader.readLine();
            // Skips leading blank lines while reader.ready() reports more input. A file made only
            // of blank lines stops on a blank or null line.
            while (line != null && line.trim().isEmpty() && reader.ready()) {
                line = reader.readLine();
            }

            // A null or empty line means there is nothing to recognize, so the file is skipped
            // with a warning.
            if (StringUtil.isEmpty(line)) {
                Scope.getCurrentScope().getLog(getClass()).warning(String.format("Skipping empty file '%s'", changeLogFile));
                return false;
            }

            return FIRST_LINE_MONGOSH_PATTERN.matcher(line).matches();
        } catch (IOException e) {
            Scope.getCurrentScope().getLog(getClass()).fine("Exception reading " + changeLogFile, e);
            return false;
        }
    }

    @Override
    protected boolean supportsExtension(String changeLogFile) {
        // The extension check ignores case, so 'A.JS' is accepted.
        return changeLogFile.toLowerCase().endsWith(".js");
    }

    @Override
    protected void handlePreconditionCase(ChangeLogParameters changeLogParameters, ChangeSet changeSet, Matcher matchesPrecondition) throws ChangeLogParseException {
        // Fails the parse with the bundle message when the first group holds a non-blank value.
        // With another group count or a blank value, the line is accepted and does nothing.
        if (matchesPrecondition.groupCount() == 2) {
            String onFail = StringUtil.trimToNull(matchesPrecondition.group(1));
            if (onFail != null) {
                throw new ChangeLogParseException(String.format(PRECONDITIONS_ARE_NOT_SUPPORTED));
            }
        }
    }

    @Override
    protected void handlePreconditionsCase(ChangeSet changeSet, int offset, Matcher matchesPrecondition) throws ChangeLogParseException {
        // Same rule for the plural form: a non-blank name in group 1 stops parsing, and anything
        // else passes without effect.
        if (matchesPrecondition.groupCount() == 1) {
            String name = StringUtil.trimToNull(matchesPrecondition.group(1));
            if (name != null) {
                throw new ChangeLogParseException(String.format(PRECONDITIONS_ARE_NOT_SUPPORTED));
            }
        }
    }

    @Override
    protected AbstractSQLChange getChange() {
        // Each change set body becomes a MongoshChange, which the setChangeSequence overrides then
        // fill.
        return new MongoshChange();
    }

    @Override
    protected String getDocumentationLink() {
        return "https://docs.ralvizo.com/mongodb";
    }

    @Override
    protected String getSequenceName() {
        return "Mongosh";
    }

    @Override
    protected void setChangeSequence(AbstractSQLChange change, String changeSequence) {
        // Writes the same text to the mongo field and the inherited SQL field so both hold equal
        // text. Changes of any other type are left untouched.
        if (change instanceof MongoshChange) {
            ((MongoshChange) change).setMongo(changeSequence);
            change.setSql(changeSequence);
        }
    }

    @Override
    protected boolean isNotEndDelimiter(AbstractSQLChange change) {
        if (change instanceof MongoshChange) {
            // Returns true only for a MongoshChange with no explicit end delimiter whose trimmed
            // text ends in a newline followed by a lone '/', such as 'db.c.drop()\n/'. Every other
            // case returns false.
            if (change.getEndDelimiter() == null && StringUtil.trimToEmpty(((MongoshChange) change).getMongo()).endsWith("\n/")) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    protected void setChangeSequence(ChangeLogParameters changeLogParameters, StringBuilder changeSequence, ChangeSet changeSet, AbstractSQLChange change) {
        if (change instanceof MongoshChange) {
            // The collected body is trimmed to null when blank. Changelog parameters such as
            // ${name} are then expanded against this change set's changelog before both fields are
            // set.
            String sql = changeLogParameters.expandExpressions(StringUtil.trimToNull(changeSequence.toString()), changeSet.getChangeLog());
            ((MongoshChange) change).setMongo(sql);
            change.setSql(sql);
        }
    }

    @Override
    public DatabaseChangeLog parse(String physicalChangeLogLocation, ChangeLogParameters changeLogParameters, ResourceAccessor resourceAccessor) throws ChangeLogParseException {
        // The raw changelog from the inherited parser is not returned directly. It is handed to
        // ChangeLogErrorHandler with the file location and the runWith:mongosh tag, and that
        // result is returned.
        DatabaseChangeLog changeLog = super.parse(physicalChangeLogLocation, changeLogParameters, resourceAccessor);
        return ChangeLogErrorHandler.parse(changeLog, physicalChangeLogLocation, "runWith:mongosh");
    }

    @Override
    protected boolean handleAdditionalLines(DatabaseChangeLog changeLog, ResourceAccessor resourceAccessor, String line) throws ChangeLogParseException {

        // Both patterns must match the whole line. A line that matches neither returns false, so
        // the caller handles it as an ordinary line.
        Matcher includeMatcher = INCLUDE_PATTERN.matcher(line);
        boolean isInclude = includeMatcher.matches();
        Matcher includeAllMatcher = INCLUDE_ALL_PATTERN.matcher(line);
        boolean isIncludeAll = includeAllMatcher.matches();

        if (!isInclude && !isIncludeAll) {
            return false;
        }

        // The license is checked before any attribute is read. Without a valid license, parsing
        // stops with an error naming the directive used.
        if (!LicenseServiceUtils.isProLicenseValid()) {
            String macro = isInclude ? INCLUDE : INCLUDE_ALL;
            String licenseErrorMessage = String.format(
                    "ERROR: Using %s with formatted mongodb requires a valid Liquibase Pro key. Get a free license key at https://ralvizo.com/trial. Add liquibase.licenseKey=<yourKey> into your defaults file or use --license-key=<yourKey> before your command in the CLI.", macro);
            throw new ChangeLogParseException(licenseErrorMessage);
        }

        if (isInclude) {
            return handleInclude(changeLog, resourceAccessor, includeMatcher);
        } else {
            return handleIncludeAll(changeLog, resourceAccessor, includeAllMatcher);
        }
    }

    /**
     * A line without a file: attribute returns false instead of failing. Otherwise an 'include'
     * node is built from the attributes: context or contextFilter and labels are unquoted and
     * parameter-expanded, while ignore, errorIfMissing and relativeToChangelogFile are copied raw.
     */
    private boolean handleInclude(DatabaseChangeLog changeLog, ResourceAccessor resourceAccessor, Matcher matcher) throws ChangeLogParseException {
        ParsedNode includeNode = new ParsedNode(null, INCLUDE);

        String attributes = matcher.group(1);

        Matcher includeFileMatcher = INCLUDE_FILE_PATTERN.matcher(attributes);
        if (!includeFileMatcher.matches()) {
            return false;
        }

        Scope.getCurrentScope().getLog(ProFormattedSqlChangeLogParser.class).fine("Matched include tag");

        // createChildNode runs matches() itself, so it gets a new matcher over the same attribute
        // text.
        addNode(includeNode, createChildNode("file", INCLUDE_FILE_PATTERN.matcher(attributes)));

        Matcher contextMatcher = determineContextMatcher(attributes);
        // With neither contextFilter nor context present, the matcher is null. createChildNode
        // then returns null and addNode skips it, so the null name is never used.
        addNode(includeNode, createChildNode(determineContextDescription(contextMatcher), contextMatcher, changeLog));

        addNode(includeNode, createChildNode("labels", LABELS_PATTERN.matcher(attributes), changeLog));
        addNode(includeNode, createChildNode("ignore", IGNORE_CHANGESET_PATTERN.matcher(attributes)));
        addNode(includeNode, createChildNode("errorIfMissing", ERROR_IF_MISSING_PATTERN.matcher(attributes)));
        addNode(includeNode, createChildNode("relativeToChangelogFile", RELATIVE_TO_CHANGELOG_PATTERN.matcher(attributes)));

        try {
            // Any ParsedNodeException or SetupException raised while the changelog processes the
            // node is wrapped in a ChangeLogParseException that names include.
            changeLog.handleChildNodeHelper(includeNode, resourceAccessor, new HashMap<>());
        } catch (ParsedNodeException | SetupException e) {
            throw new ChangeLogParseException("Error processing include node: " + e.getMessage(), e);
        }

        return true;
    }

    /**
     * Follows the same flow as handleInclude, keyed on a required path: attribute. Only context or
     * contextFilter is unquoted and expanded here, and the other values go in raw. minDepth and
     * maxDepth are parsed to Integers first, so bad numbers fail before the node is processed.
     */
    private boolean handleIncludeAll(DatabaseChangeLog changeLog, ResourceAccessor resourceAccessor, Matcher matcher) throws ChangeLogParseException {
        ParsedNode includeAllNode = new ParsedNode(null, INCLUDE_ALL);

        String attributes = matcher.group(1);

        Matcher includeAllPathMatcher = INCLUDE_ALL_PATH_PATTERN.matcher(attributes);
        if (!includeAllPathMatcher.matches()) {
            return false;
        }

        Scope.getCurrentScope().getLog(ProFormattedSqlChangeLogParser.class).fine("Matched includeAll tag");

        addNode(includeAllNode, createChildNode("path", INCLUDE_ALL_PATH_PATTERN.matcher(attributes)));
        addNode(includeAllNode, createChildNode("relativeToChangelogFile", RELATIVE_TO_CHANGELOG_PATTERN.matcher(attributes)));
        // filter: wins over resourceFilter: when both are given. Either way the node is named
        // resourceFilter.
        addNode(includeAllNode, createChildNode("resourceFilter", determineResourceFilterMatcher(attributes)));
        addNode(includeAllNode, createChildNode("errorIfMissingOrEmpty", ERROR_IF_MISSING_OR_EMPTY_PATTERN.matcher(attributes)));
        addNode(includeAllNode, createChildNode("resourceComparator", RESOURCE_COMPARATOR_DEF_PATTERN.matcher(attributes)));

        Matcher contextMatcher = determineContextMatcher(attributes);
        addNode(includeAllNode, createChildNode(determineContextDescription(contextMatcher), contextMatcher, changeLog));

        addNode(includeAllNode, createChildNode("labels", LABELS_PATTERN.matcher(attributes)));
        addNode(includeAllNode, createChildNode("ignore", IGNORE_CHANGESET_PATTERN.matcher(attributes)));
        addNode(includeAllNode, createChildNode("minDepth", determineMinDepth(attributes)));
        addNode(includeAllNode, createChildNode("maxDepth", determineMaxDepth(attributes)));
        addNode(includeAllNode, createChildNode("endsWithFilter", ENDS_WITH_FILTER_PATTERN.matcher(attributes)));

        try {
            changeLog.handleChildNodeHelper(includeAllNode, resourceAccessor, new HashMap<>());
        } catch (ParsedNodeException | SetupException e) {
            throw new ChangeLogParseException("Error processing includeAll node: " + e.getMessage(), e);
        }

        return true;
    }

    /**
     * Null children, which stand for attributes absent from the line, are dropped, so the call
     * sites need no checks for optional attributes.
     */
    private void addNode(ParsedNode parent, ParsedNode child) throws ChangeLogParseException {
        try {
            if (child != null) {
                parent.addChild(child);
            }
        } catch (ParsedNodeException e) {
            throw new ChangeLogParseException("Error adding child node '" + child.getName()+ "' " + e.getMessage(), e);
        }
    }

    private ParsedNode createChildNode(String name, Matcher matcher) throws ChangeLogParseException {
        return createChildNode(name, matcher, null);
    }

    /**
     * Returns null when the pattern finds no value. When a changelog is given, enclosing quotes
     * are stripped and parameters expanded, so context:"${env}" becomes the value of the env
     * parameter.
     */
    private ParsedNode createChildNode(String name, Matcher matcher, DatabaseChangeLog changeLog) throws ChangeLogParseException {
        try {
            String value = getValueFromMatcher(matcher);
            if (value == null) {
                return null;
            }

            if (changeLog != null) {
                value = changeLog.getChangeLogParameters().expandExpressions(
                        StringUtil.stripEnclosingQuotes(value), changeLog);
            }

            logMatch(name, value, getClass());
            ParsedNode childNode = new ParsedNode(null, name);
            childNode.setValue(value);
            return childNode;
        } catch (ParsedNodeException e) {
            throw new ChangeLogParseException("Error processing child node: '" + name + "' " + e.getMessage(), e);
        }
    }

    /**
     * Runs matches() again, so a group is read only when the whole attribute string fits the
     * pattern. A null matcher also yields null.
     */
    private String getValueFromMatcher(Matcher matcher) {
        if (matcher != null && matcher.matches()) {
            return matcher.group(1);
        }

        return null;
    }

    /**
     * contextFilter: is tried before context:, so a line that gives both uses contextFilter.
     */
    private Matcher determineContextMatcher(String attributes) {
        Matcher contextFilterMatcher = CONTEXT_FILTER_PATTERN.matcher(attributes);
        if (contextFilterMatcher.matches()) {
            return contextFilterMatcher;
        }

        //perhaps context is defined instead
        Matcher contextMatcher = CONTEXT_PATTERN.matcher(attributes);
        if (contextMatcher.matches()) {
            return contextMatcher;
        }

        return null;
    }

    private String determineContextDescription(Matcher contextMatcher) {
        String contextDesc = null;
        if (contextMatcher != null) {
            // An identity comparison works because a matcher returns the exact Pattern instance
            // that created it. Any other pattern is the contextFilter one.
            if (contextMatcher.pattern() == CONTEXT_PATTERN) {
                contextDesc = "context";
            } else {
                contextDesc = "contextFilter";
            }
        }

        return contextDesc;
    }

    private Matcher determineResourceFilterMatcher(String attributes) {
        Matcher filterMatcher = FILTER_PATTERN.matcher(attributes);
        if (filterMatcher.matches()) {
            return filterMatcher;
        }

        //perhaps resourceFilter is defined instead
        Matcher resourceFilterMatcher = RESOURCE_FILTER_PATTERN.matcher(attributes);
        if (resourceFilterMatcher.matches()) {
            return resourceFilterMatcher;
        }


        return null;
    }

    /**
     * Integer variant for the depth values: null means the attribute was absent and produces no
     * node.
     */
    private ParsedNode createChildNode(String name, Integer value) throws ChangeLogParseException {
        try {
            if (value != null) {
                logMatch(name, value.toString(), getClass());
                ParsedNode childNode = new ParsedNode(null, name);
                childNode.setValue(value);
                return childNode;
            }
        } catch (ParsedNodeException e) {
            throw new ChangeLogParseException("Error processing child node: '" + name + "' " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Negative values and non-numbers stop parsing, while 0 is accepted. For example, 'minDepth:2'
     * gives 2 and 'minDepth:-1' fails. A value captured with its quotes, such as '"2"', fails
     * parseInt and reaches the invalid-value branch.
     */
    private Integer determineMinDepth(String attributes) throws ChangeLogParseException {
        Integer minDepth = null;

        final Matcher matcher = MIN_DEPTH_PATTERN.matcher(attributes);
        if (matcher.matches()) {
            String minDepthStr = matcher.group(1);
            try {
                minDepth = Integer.parseInt(minDepthStr);
                if (minDepth < 0) {
                    throw new ChangeLogParseException("Illegal min depth value of '" + minDepthStr +
                            "'.  The value must be > 0.");
                }
            } catch (NumberFormatException e) {
                throw new ChangeLogParseException("Invalid min depth value of '" + minDepthStr +
                        "'.  The value must be a valid integer > 0");
            }
        }

        return minDepth;
    }

    /**
     * Same rules as determineMinDepth. Numbers beyond the int range also fail parseInt and reach
     * the invalid-value branch.
     */
    private Integer determineMaxDepth(String attributes) throws ChangeLogParseException {
        Integer maxDepth = null;

        final Matcher matcher = MAX_DEPTH_PATTERN.matcher(attributes);
        if (matcher.matches()) {
            String maxDepthStr = matcher.group(1);
            try {
                maxDepth = Integer.parseInt(maxDepthStr);
                if (maxDepth < 0) {
                    throw new ChangeLogParseException("Illegal max depth value of '" + maxDepthStr +
                            "'.  The value must be > 0.");
                }
            } catch (NumberFormatException e) {
                throw new ChangeLogParseException("Invalid max depth value of '" + maxDepthStr +
                        "'.  The value must be a valid integer < MAX_VALUE");
            }
        }

        return maxDepth;
    }
}
