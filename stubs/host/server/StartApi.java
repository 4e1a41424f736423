// Stand-in for the app's own server: the start-path endpoints (splash, about page, home, logout).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartApi {

    public static void register(StubServer server) {
        final Store store = server.store;

        // SplashActivity.checkTutorialStatus: data[0].status "1" until the user id has been asked once.
        server.on("tutorialstatus", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                String userId = req.param("user_id");
                if (userId == null)
                    return Reply.status(400, "user_id is required");
                boolean seen = store.find("tutorial_seen", "user_id", userId) != null;
                if (!seen)
                    store.table("tutorial_seen").put(new JSONObject().put("user_id", userId));
                return Reply.ok(new JSONArray().put(new JSONObject().put("user_id", userId).put("status", seen ? "0" : "1")));
            }
        });

        // AboutMe: data[0] = {description (HTML), image, title}.
        server.on("aboutdocter", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONArray about = store.table("about");
                if (about.length() == 0)
                    return Reply.status(404, "no data found");
                return Reply.ok(about);
            }
        });

        // HomeActivity_New: data is JSON text of {advertisement, app_menu_category}, each JSON text of an array.
        server.on("appsectionandadds", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONArray advertisements = store.table("advertisement");
                JSONArray categories = store.table("app_menu_category");
                if (advertisements.length() == 0 && categories.length() == 0)
                    return Reply.status(404, "no data found");
                return Reply.ok(new JSONObject()
                        .put("advertisement", advertisements.toString())
                        .put("app_menu_category", categories.toString())
                        .toString());
            }
        });

        // LocationDrawerActivity.logout.
        server.on("logout", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                if (!req.has("u_id"))
                    return Reply.status(400, "u_id is required");
                return Reply.status(200, "logged out");
            }
        });
    }
}
