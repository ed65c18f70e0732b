/*
 * Creates the temporary file a mongosh run works from, choosing its directory and name from
 * optional overrides and the changeset. generateTemporaryFile picks one of four paths depending on
 * whether a path override and a filename override are set. Every path except the system
 * createTempFile one goes through safelyCreateNewFile, which applies the overwrite setting. Each
 * result then goes through deleteFileOnExitIfNeeded, which applies the keep setting. Settings are
 * fixed at construction.
 */
package com.ralvizo.ext.tools;

import java.io.File;
import java.security.SecureRandom;

import liquibase.Scope;
import liquibase.changelog.ChangeSet;
import liquibase.exception.CommandExecutionException;
import liquibase.logging.Logger;
import liquibase.util.FilenameUtil;
import liquibase.util.StringUtil;
import lombok.SneakyThrows;

/**
 * An instance of this class can be used to create mongosh temporary files.  It will determine temporary filenames
 * based on <tt>filenameOverride</tt> and that path they should be created in using <tt>pathOverride</tt>.  This logic
 * for these names is to use the <tt>filenameOverride</tt> if it's not empty.  If <tt>filenameOverride</tt> is not set,
 * then use the <tt>changeSet</tt> ID and author name, made unique by the system temporary file mechanism or by a
 * random <tt>Long</tt> value.
 */
public class MongoshFileCreator {


    private final ChangeSet changeSet;
    private final String filenameOverride;
    private final String pathOverride;
    private final boolean overwriteFile;
    private final boolean keepFile;

    public MongoshFileCreator(ChangeSet changeSet,
                              String filenameOverride,
                              String pathOverride,
                              boolean overwriteFile,
                              boolean keepFile) {
        this.changeSet = changeSet;
        this.filenameOverride = filenameOverride;
        this.pathOverride = pathOverride;
        this.overwriteFile = overwriteFile;
        this.keepFile = keepFile;
    }

    /**
     * SneakyThrows lets IOException and CommandExecutionException from file creation escape
     * without a throws clause.
     */
    @SneakyThrows
    public File generateTemporaryFile(final String fileSuffix) {
        Logger logger = Scope.getCurrentScope().getLog(getClass());
        // Example: suffix js, id 1 and author dev give liquibase-js-1-dev- before sanitizing. A
        // non-empty filenameOverride replaces this name entirely.
        String fileName = "liquibase-" + fileSuffix + "-" + changeSet.getId() + "-" +  changeSet.getAuthor() + "-";
        if (StringUtil.isNotEmpty(filenameOverride)) {
            fileName = filenameOverride;
        }

        String sanitizedFileName = FilenameUtil.sanitizeFileName(fileName);
        logger.info("Creating temporary " + fileSuffix + " file for '" + sanitizedFileName + "'");
        File file;
        if (StringUtil.isEmpty(pathOverride)) {
            String tempDir = System.getProperty("java.io.tmpdir");
            if (StringUtil.isEmpty(filenameOverride)) {
                // createTempFile inserts its own unique digits between prefix and suffix, giving
                // e.g. liquibase-js-1-dev-<digits>js, so no existing-file handling is needed here.
                file = deleteFileOnExitIfNeeded(File.createTempFile(sanitizedFileName, fileSuffix), keepFile);
            } else {
                file = deleteFileOnExitIfNeeded(safelyCreateNewFile(new File(tempDir, filenameOverride + fileSuffix), overwriteFile), keepFile);
            }
        } else {
            File newDirectory = new File(pathOverride);
            // mkdirs returns false when the directory already exists, so only a directory made
            // here is scheduled for deletion. deleteOnExit removes entries in reverse order of
            // registration, so files registered later are removed first and the directory can be
            // empty when its turn comes.
            boolean createdDirs = newDirectory.mkdirs();
            if (!keepFile && createdDirs) {
                newDirectory.deleteOnExit();
            }

            if (StringUtil.isEmpty(filenameOverride)) {
                SecureRandom rand = new SecureRandom();
                // The random long separates names for the same changeset. It may be negative, e.g.
                // liquibase-js-1-dev--42js.
                file = deleteFileOnExitIfNeeded(safelyCreateNewFile(new File(pathOverride, sanitizedFileName + rand.nextLong() + fileSuffix), overwriteFile), keepFile);
            } else {
                file = deleteFileOnExitIfNeeded(safelyCreateNewFile(new File(pathOverride, filenameOverride + fileSuffix), overwriteFile), keepFile);
            }
        }
        return file;
    }

    private File safelyCreateNewFile(final File newFile, final Boolean overwriteFile) throws CommandExecutionException {
        // For an existing file, a null or false overwriteFile throws, while true warns, deletes
        // and recreates.
        if (!newFile.exists()) {
            return createNewFile(newFile);
        } else if (newFile.exists() && overwriteFile == null) {
            throw new CommandExecutionException("ERROR: Specified Mongosh file " + newFile.getAbsolutePath()
                    + " already exists, and liquibase.mongosh.keep.temp.overwrite=NULL. It is unclear whether the "
                    + "file should be overwritten. To run this job, either adjust file name or path, or set "
                    + "liquibase.mongosh.keep.temp.overwrite=TRUE. Learn more at https://docs.ralvizo.com/mongodb");
        } else if (newFile.exists() && !overwriteFile) {
            throw new CommandExecutionException("ERROR: Specified Mongosh file " + newFile.getAbsolutePath()
                    + " already exists, and liquibase.mongosh.keep.temp.overwrite=FALSE. To run this job, either "
                    + "adjust file name or path, or set liquibase.mongosh.keep.temp.overwrite=TRUE. Learn more at "
                    + "https://docs.ralvizo.com/mongodb");
        } else {
            Scope.getCurrentScope().getUI().sendMessage("WARNING: Specified Mongosh file " + newFile.getAbsolutePath()
                    + " already existed, and was overwritten. Learn more at https://docs.ralvizo.com/mongodb" );
            // If delete fails, the old file stays in place and an exception is thrown instead of
            // reusing it.
            boolean deleted = newFile.delete();
            if (deleted) {
                return createNewFile(newFile);
            } else {
                throw new CommandExecutionException("Failed to create file "
                        + newFile.getAbsolutePath() + " after deleting existing file. Learn more at "
                        + "https://docs.ralvizo.com/mongodb");
            }
        }
    }

    @SneakyThrows
    private File createNewFile(File newFile) {
        // createNewFile returns false when the file already exists, so a file that appears after
        // the exists check causes an exception rather than being reused.
        boolean newFileCreated = newFile.createNewFile();
        if (newFileCreated) {
            return newFile;
        } else {
            throw new CommandExecutionException("Failed to create file "
                    + newFile.getAbsolutePath() + ". Learn more at https://docs.ralvizo.com/mongodb" );
        }
    }

    private File deleteFileOnExitIfNeeded(final File currentFile, final Boolean keepFile) {
        // deleteOnExit removes the file only at normal JVM shutdown. With keepFile true, the file
        // is left on disk.
        if (!keepFile) {
            currentFile.deleteOnExit();
        }
        return currentFile;
    }
}
