/*
 * Describes one column for DatabaseHelper.createTable. That method turns the name, the type, the
 * primary key and not-null flags and the default value into a column definition in a CREATE TABLE
 * statement.
 */
package com.meldero.database;

/**
 * One column definition; a null default value means the column has no DEFAULT.
 */
class ColumnCreator {

    /**
     * Written into the SQL as it stands, without quoting.
     */
    private String columnName;
    /**
     * createTable writes the enum constant's name as the SQL type.
     */
    private ColumnDataType columnDataType;
    private String columnDefaultValue;
    /**
     * Both flags are false until set, so a new column has neither constraint.
     */
    private boolean primaryKey;
    private boolean notNull;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public ColumnDataType getColumnDataType() {
        return columnDataType;
    }

    public void setColumnDataType(ColumnDataType columnDataType) {
        this.columnDataType = columnDataType;
    }

    public String getColumnDefaultValue() {
        return columnDefaultValue;
    }

    public void setColumnDefaultValue(String columnDefaultValue) {
        this.columnDefaultValue = columnDefaultValue;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }
}
