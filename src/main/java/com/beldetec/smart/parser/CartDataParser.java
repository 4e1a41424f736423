package com.beldetec.smart.parser;

import android.content.ContentValues;
import android.content.Context;

import com.beldetec.smart.framework.ItemList;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.framework.TableColumnCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps the JSON rows of a server answer to ContentValues by the columns of a table of the app's
 * schema (the database SmartApplication builds from the asset "<app_name>.sql"). A row keeps only
 * the columns it has, as text; a nested array or object is kept as its JSON text. The result holds
 * the rows under the table's name, an empty list for an empty array.
 */
public class CartDataParser {

    private static final ItemList tables = new ItemList();
    private final Context context;

    public CartDataParser(Context context) {
        this.context = context;
    }

    /**
     * jsonKeys name further keys to keep as JSON text in each row although the table has no
     * column for them.
     */
    public HashMap<String, ArrayList<ContentValues>> parseData(JSONArray rows, String table, String... jsonKeys) throws JSONException {
        String[] columns = getColumns(table);
        ArrayList<ContentValues> values = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues value = new ContentValues();
            for (String column : columns) {
                putText(value, row, column);
            }
            for (String key : jsonKeys) {
                putText(value, row, key);
            }
            values.add(value);
        }
        HashMap<String, ArrayList<ContentValues>> result = new HashMap<>();
        result.put(table, values);
        return result;
    }

    private static void putText(ContentValues value, JSONObject row, String key) throws JSONException {
        if (row.has(key) && !row.isNull(key)) {
            value.put(key, row.getString(key));
        }
    }

    private static synchronized String[] getColumns(String table) {
        for (int i = 0; i < tables.size(); i++) {
            if (tables.getItemAt(i).getTableName().equals(table)) {
                return tables.getItemAt(i).getColumnNames();
            }
        }
        TableColumnCache cache = new TableColumnCache(SmartApplication.instance.getDatabase().getReadableDatabase(), table);
        tables.add(cache);
        return cache.getColumnNames();
    }
}
