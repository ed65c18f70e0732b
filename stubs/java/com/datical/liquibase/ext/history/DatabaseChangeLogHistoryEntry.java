/*
 * Stand-in for a class of the vendor's closed Pro package, which this project may not depend on:
 * one recorded run of a changeset. Its fields are declared here, where getDeclaredField finds them,
 * and named by DatabaseChangeLogHistoryColumns.
 */
package com.datical.liquibase.ext.history;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DatabaseChangeLogHistoryEntry {
    private String id;
    private String author;
    private String filename;
    private String execType;
    private Date dateExecuted;
    private String description;
    private String md5sum;
    private String command;
}
