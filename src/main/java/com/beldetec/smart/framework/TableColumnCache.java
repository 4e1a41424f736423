/*
 * Reads a table's column names once, at construction, from the column metadata of a select over
 * the whole table, not from its rows. The getters return the cached array and table name; columns
 * added to the table later are not picked up.
 */
package com.beldetec.smart.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TableColumnCache {
    private int columnCount;
    private String[] columnNames;
    private String tableName;
    private SQLiteDatabase database;

    public TableColumnCache(SQLiteDatabase database, String tableName){
        this.database = database;
        this.tableName = tableName;
        // The table name is concatenated directly into the SQL, so it must be a valid identifier.
        Cursor cursor = this.database.rawQuery("select * from " + tableName, new String[]{});
        this.columnCount = cursor.getColumnCount();
        this.columnNames = new String[cursor.getColumnCount()];
        cursor.moveToFirst();
        for (int i = 0 ; i < columnCount; i++){
            columnNames[i] = cursor.getColumnName(i);
        }
        cursor.close();
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public String getTableName() {
        return tableName;
    }
}
