// Stand-in for the app's own server: the account endpoints (login, forgot password, sign-up, profile edit)
// over the `users` table; a user's `data` is sent as JSON text, which the app parses again.
package server;

import java.util.Iterator;

import org.json.JSONObject;

public class AccountApi {

    public static void register(final StubServer server) {
        final Store store = server.store;

        // LoginActivity: username is the e-mail (or the mobile); 404 for an unknown user or a wrong password.
        server.on("login", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                String username = String.valueOf(req.param("username")).trim();
                JSONObject user = store.find("users", "email", username);
                if (user == null)
                    user = store.find("users", "mobile", username);
                if (user == null || !user.optString("password").equals(req.param("password")))
                    return Reply.status(404, "invalid username or password");
                if (req.has("notification_token"))
                    user.put("notification_token", req.param("notification_token"));
                return Reply.ok(withoutPassword(user).toString());
            }
        });

        // LoginActivity's dialog: 200 when the address belongs to an account, else 404.
        server.on("forgotpassword", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                if (store.find("users", "email", String.valueOf(req.param("email")).trim()) == null)
                    return Reply.status(404, "email address not found");
                return Reply.status(200, "reset link sent");
            }
        });

        // RegisterActivity (multipart, optional photo in part "file"): 212 for a bad or used mobile,
        // 400 for a missing field or a used e-mail.
        server.on("signUp", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                for (String field : new String[]{"firstname", "lastname", "email", "password", "mobile"})
                    if (req.param(field) == null || req.param(field).trim().isEmpty())
                        return Reply.status(400, field + " is required");
                if (!req.param("mobile").matches("[0-9]+") || store.find("users", "mobile", req.param("mobile")) != null)
                    return Reply.status(212, "mobile number invalid or already registered");
                if (store.find("users", "email", req.param("email")) != null)
                    return Reply.status(400, "email already registered");
                JSONObject user = new JSONObject()
                        .put("u_id", store.nextId("users", "u_id"))
                        .put("role_id", req.has("usertype") ? req.param("usertype") : "3")
                        .put("image", req.file() == null ? "" : server.keepUpload(req.file()));
                for (String field : new String[]{"firstname", "lastname", "email", "password", "mobile", "country_code",
                        "notification_token", "device_uid"})
                    user.put(field, req.has(field) ? req.param(field) : "");
                store.table("users").put(user);
                return Reply.ok(withoutPassword(user).toString());
            }
        });

        // ProfileActivity (form, or multipart with a new photo): 400 for an unknown user or an e-mail
        // or mobile of another account.
        server.on("editProfile", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONObject user = store.find("users", "u_id", String.valueOf(req.param("user_id")));
                if (user == null)
                    return Reply.status(400, "unknown user");
                for (String field : new String[]{"email", "mobile"}) {
                    JSONObject owner = req.has(field) ? store.find("users", field, req.param(field)) : null;
                    if (owner != null && owner != user)
                        return Reply.status(400, field + " belongs to another account");
                }
                for (String field : new String[]{"firstname", "lastname", "email", "mobile", "country_code", "password"})
                    if (req.has(field))
                        user.put(field, req.param(field));
                if (req.file() != null)
                    user.put("image", server.keepUpload(req.file()));
                return Reply.ok(withoutPassword(user).toString());
            }
        });
    }

    private static JSONObject withoutPassword(JSONObject user) throws Exception {
        JSONObject copy = new JSONObject();
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("password"))
                copy.put(key, user.get(key));
        }
        return copy;
    }
}
