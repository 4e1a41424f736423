// Stand-in for the app's own server: a reply, sent as the HTTP status with a JSON body.
package server;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply {

    public final int status;
    public final JSONObject body;

    public Reply(int status, JSONObject body) {
        this.status = status;
        this.body = body;
    }

    /** 200 {"status":200,"data":data}; data may be a JSONArray, a JSONObject or a String of JSON text. */
    public static Reply ok(Object data) {
        return new Reply(200, object("status", 200, "data", data));
    }

    /** {"status":code,"message":message} with the HTTP status code. */
    public static Reply status(int code, String message) {
        return new Reply(code, object("status", code, "message", message));
    }

    private static JSONObject object(String key1, Object value1, String key2, Object value2) {
        try {
            return new JSONObject().put(key1, value1).put(key2, value2);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
