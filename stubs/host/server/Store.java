// Stand-in for the app's own server: its in-memory data, a fresh copy of seed.json per server start.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    public static final File SEED = new File("stubs/host/server/seed.json");

    private final JSONObject tables;

    Store() throws IOException, JSONException {
        tables = new JSONObject(new String(Files.readAllBytes(SEED.toPath()), "UTF-8"));
    }

    /** The rows of a table; a missing table is created empty. */
    public JSONArray table(String name) {
        JSONArray rows = tables.optJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            try {
                tables.put(name, rows);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return rows;
    }

    /** The largest numeric idField of the table plus one ("1" for an empty table). */
    public String nextId(String table, String idField) {
        long max = 0;
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            try {
                max = Math.max(max, Long.parseLong(rows.optJSONObject(i).optString(idField)));
            } catch (NumberFormatException e) {
                // not a numeric id
            }
        }
        return String.valueOf(max + 1);
    }

    /** The first row whose field equals value (compared as text), or null. */
    public JSONObject find(String table, String field, String value) {
        List<JSONObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Every row whose field equals value (compared as text). */
    public List<JSONObject> where(String table, String field, String value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.has(field) && row.optString(field).equals(value))
                found.add(row);
        }
        return found;
    }

    /** Removes every row whose field equals value; returns how many were removed. */
    public int remove(String table, String field, String value) {
        JSONArray rows = table(table);
        int removed = 0;
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject row = rows.optJSONObject(i);
            if (row.has(field) && row.optString(field).equals(value)) {
                rows.remove(i);
                removed++;
            }
        }
        return removed;
    }
}
