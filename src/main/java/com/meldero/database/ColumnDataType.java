/*
 * Lists the three column types a table definition can declare.
 */
package com.meldero.database;

public enum ColumnDataType {
    INTEGER,REAL,TEXT
}
