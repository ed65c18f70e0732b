/*
 * Declares the liquibase.mongosh settings that MongoshRunner reads each time it runs a script.
 * They cover the executable to start, whether the generated script file is kept, its name and
 * folder, and whether an existing file may be replaced. All five definitions are built once, in
 * the static block, from one builder, so every key shares the same prefix.
 */
package com.ralvizo.ext.config;

import liquibase.configuration.AutoloadedConfigurations;
import liquibase.configuration.ConfigurationDefinition;

/**
 * Settings of the mongosh executor: where mongosh is, and whether and where the script files it
 * runs are kept.
 */
public class MongoshConfiguration implements AutoloadedConfigurations {

    public static final ConfigurationDefinition<String> PATH;
    public static final ConfigurationDefinition<Boolean> KEEP_TEMP;
    public static final ConfigurationDefinition<String> KEEP_TEMP_NAME;
    public static final ConfigurationDefinition<String> KEEP_TEMP_PATH;
    public static final ConfigurationDefinition<Boolean> KEEP_TEMP_OVERWRITE;

    static {
        // Each key below is defined under this prefix, so "path" is set as liquibase.mongosh.path.
        ConfigurationDefinition.Builder builder = new ConfigurationDefinition.Builder("liquibase.mongosh");

        // The default is a bare command name, which the operating system looks up on the search
        // path when ProcessBuilder starts it.
        PATH = builder.define("path", String.class)
                .setDescription("Path to the mongosh executable")
                .setDefaultValue("mongosh")
                .build();
        KEEP_TEMP = builder.define("keep.temp", Boolean.class)
                .setDescription("Keep the temporary script file that mongosh runs")
                .setDefaultValue(false)
                .build();
        // No default is set, so unless configured the runner hands null on to MongoshFileCreator.
        KEEP_TEMP_NAME = builder.define("keep.temp.name", String.class)
                .setDescription("Name of the temporary script file, without its .js ending")
                .build();
        KEEP_TEMP_PATH = builder.define("keep.temp.path", String.class)
                .setDescription("Folder of the temporary script file")
                .build();
        // Defaults to false, so a later run that would write a kept file of the same name is
        // refused rather than replacing it, as MongoshExecutorTest shows.
        KEEP_TEMP_OVERWRITE = builder.define("keep.temp.overwrite", Boolean.class)
                .setDescription("Overwrite a script file of the same name")
                .setDefaultValue(false)
                .build();
    }
}
