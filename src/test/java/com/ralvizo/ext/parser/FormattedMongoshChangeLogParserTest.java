/*
 * Parses formatted mongosh changelogs written into a temporary folder, using the same
 * ChangeLogParserFactory lookup that Liquibase uses. The helpers write the file, parse it with a
 * DirectoryResourceAccessor on that folder, and for failures return only the
 * ChangeLogParseException message. The tests cover property substitution and one script per
 * changeset, the required runWith:mongosh, refused preconditions and includes, and files that lack
 * the header or do not exist.
 */
package com.ralvizo.ext.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvizo.ext.change.MongoshChange;

import java.nio.file.Files;
import java.nio.file.Path;

import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.exception.ChangeLogParseException;
import liquibase.parser.ChangeLogParserFactory;
import liquibase.resource.DirectoryResourceAccessor;
import liquibase.resource.ResourceAccessor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Formatted mongosh changelogs, parsed through Liquibase's own parser lookup.
 */
class FormattedMongoshChangeLogParserTest {

    /**
     * The first test's header reads "Liquibase formatted mongo" while this one reads "liquibase
     * formatted mongodb"; both parse, so the header check accepts either case and either ending.
     */
    private static final String HEADER = "// liquibase formatted mongodb\n";

    @TempDir
    Path folder;

    private DatabaseChangeLog parse(String file, String content) throws Exception {
        // Null content writes nothing, so the parse meets a missing file.
        if (content != null) {
            Files.write(folder.resolve(file), content.getBytes());
        }
        ResourceAccessor accessor = new DirectoryResourceAccessor(folder);
        return ChangeLogParserFactory.getInstance().getParser(file, accessor).parse(file, new ChangeLogParameters(), accessor);
    }

    private String refusal(String file, String content) {
        return assertThrows(ChangeLogParseException.class, () -> parse(file, content)).getMessage();
    }

    @Test
    void changesetsHoldTheirScripts() throws Exception {
        // The property coll becomes "people" in both scripts, and changeset 2 keeps both inserts
        // in one change, unsplit on ";".
        DatabaseChangeLog changeLog = parse("good.js", "// Liquibase formatted mongo\n"
                + "// property name:coll value:people\n"
                + "// changeset alice:1 runWith:mongosh\n"
                + "db.createCollection('${coll}');\n"
                + "// changeset alice:2 runWith:mongosh\n"
                + "db.${coll}.insertOne({name: 'Ann'}); db.${coll}.insertOne({name: 'Bob'});\n");

        assertEquals(2, changeLog.getChangeSets().size());
        ChangeSet second = changeLog.getChangeSets().get(1);
        assertEquals("2", second.getId());
        assertEquals("mongosh", second.getRunWith());
        assertEquals(1, second.getChanges().size());
        assertEquals("db.people.insertOne({name: 'Ann'}); db.people.insertOne({name: 'Bob'});",
                ((MongoshChange) second.getChanges().get(0)).getMongo());
    }

    @Test
    void runWithMustBeMongosh() {
        // Without runWith, the message names the file, the author, the quoted id and the required
        // runWith:mongosh.
        String missing = refusal("missing.js", HEADER + "// changeset bob:7\ndb.a.drop();\n");
        assertTrue(missing.contains("missing.js") && missing.contains("bob") && missing.contains("'7'")
                && missing.contains("runWith:mongosh"), missing);

        String wrong = refusal("wrong.js", HEADER + "// changeset bob:8 runWith:sqlplus\ndb.a.drop();\n");
        assertTrue(wrong.contains("runWith:sqlplus") && wrong.contains("'8'"), wrong);
    }

    @Test
    void unsupportedDirectivesAreRefused() {
        // Both the block form and the single-check form of preconditions must give this exact same
        // message.
        String[] preconditions = {"// preconditions onFail:HALT\n", "// precondition-sql-check expectedResult:0 select 1\n"};
        for (String precondition : preconditions) {
            String message = refusal("pre.js", HEADER + "// changeset bob:1 runWith:mongosh\n" + precondition + "db.a.drop();\n");
            assertEquals("Preconditions are not supported in formatted mongosh changelogs.", message);
        }

        String include = refusal("include.js", HEADER + "// include file:other.js\n");
        // include and includeAll are refused with licence wording instead of being followed.
        assertTrue(include.contains("Using include with formatted mongodb requires a valid Liquibase Pro key"), include);
        String includeAll = refusal("includeAll.js", HEADER + "// includeAll path:more/\n");
        assertTrue(includeAll.contains("Using includeAll with formatted mongodb"), includeAll);
    }

    @Test
    void plainAndMissingScriptsAreNotChangelogs() {
        // A script without the header is not taken as a changelog; the message names the file and
        // the expected header.
        String plain = refusal("plain.js", "db.a.drop();\n");
        assertTrue(plain.contains("plain.js") && plain.contains("// liquibase formatted mongo"), plain);

        String missing = refusal("absent.js", null);
        assertTrue(missing.contains("absent.js") && missing.contains("was not found"), missing);
    }
}
