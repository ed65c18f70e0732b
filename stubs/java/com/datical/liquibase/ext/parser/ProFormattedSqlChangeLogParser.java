/*
 * Stand-in for a class of the vendor's closed Pro package, which this project may not depend on.
 * The plug-in only names it as a log category.
 */
package com.datical.liquibase.ext.parser;

public class ProFormattedSqlChangeLogParser {
}
