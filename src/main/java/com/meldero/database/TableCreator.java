/*
 * Names a table and lists its columns in the order createTable writes them.
 */
package com.meldero.database;

import java.util.ArrayList;

/**
 * A table for DatabaseHelper.createTable: its name and its columns in order.
 */
class TableCreator {

    private String tableName;
    /**
     * Starts empty, and the getter returns this same list, so callers add columns to it directly.
     */
    private ArrayList<ColumnCreator> columnCreatorArrayList = new ArrayList<>();

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public ArrayList<ColumnCreator> getColumnCreatorArrayList() {
        return columnCreatorArrayList;
    }

    public void setColumnCreatorArrayList(ArrayList<ColumnCreator> columnCreatorArrayList) {
        this.columnCreatorArrayList = columnCreatorArrayList;
    }
}
