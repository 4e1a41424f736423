// Stand-in for the app's own server: the information endpoints (blog, contact, static pages,
// notifications).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoApi {

    /** How many of the newest posts the "Recent" filter gives. */
    static final int RECENT = 5;

    public static void register(StubServer server) {
        final Store store = server.store;

        // BlogActivity: data = the blog categories.
        server.on("categoriesList", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONArray categories = store.table("categories");
                if (categories.length() == 0)
                    return Reply.status(404, "no data found");
                return Reply.ok(categories);
            }
        });

        // BlogActivity: one page of posts, newest first. is_all "1" gives every post, is_recent "1"
        // the newest ones, otherwise the posts of categoriey_id; "totalrecored" counts the whole
        // selection. A page with no posts is a 404.
        server.on("blogList", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                List<JSONObject> posts = newestFirst(store.table("blogs"));
                if ("1".equals(req.param("is_recent")))
                    posts = posts.subList(0, Math.min(RECENT, posts.size()));
                else if (!"1".equals(req.param("is_all")))
                    posts = newestFirst(new JSONArray(store.where("blogs", "categoriey_id", String.valueOf(req.param("categoriey_id")))));
                JSONArray page = req.page(new JSONArray(posts));
                if (page.length() == 0)
                    return Reply.status(404, "no data found");
                Reply reply = Reply.ok(page);
                reply.body.put("totalrecored", posts.size());
                return reply;
            }
        });

        // BlogDetailActivity: data[0] = the post with its category names.
        server.on("blogDetails", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONObject post = store.find("blogs", "blog_id", String.valueOf(req.param("blog_id")));
                if (post == null)
                    return Reply.status(404, "no data found");
                JSONObject detail = new JSONObject(post.toString());
                JSONObject category = store.find("categories", "categoriey_id", post.optString("categoriey_id"));
                detail.put("category_name_in_english", category == null ? "" : category.optString("category_name_in_english"));
                detail.put("category_name_in_arabic", category == null ? "" : category.optString("category_name_in_arabic"));
                return Reply.ok(new JSONArray().put(detail));
            }
        });

        // ContactUsActivity: keeps the message; a missing field or a bad e-mail is a 400.
        server.on("contactUs", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                String email = req.param("email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                        || isEmpty(req.param("subject")) || isEmpty(req.param("message")))
                    return Reply.status(400, "email, subject and message are required");
                store.table("contact_messages").put(new JSONObject()
                        .put("email", email)
                        .put("subject", req.param("subject"))
                        .put("message", req.param("message")));
                return Reply.status(200, "message sent");
            }
        });

        // TermsConditions and DoctorProfileFragment: data[0] holds every static text.
        server.on("getStaticPages", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONArray pages = store.table("static_pages");
                if (pages.length() == 0)
                    return Reply.status(404, "no data found");
                return Reply.ok(pages);
            }
        });

        // NotificationsActivity: the food schedules sent to user_id, newest first, as JSON text.
        server.on("getNotificationv1", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONArray notifications = new JSONArray();
                List<JSONObject> schedules = store.where("food_schedules", "to_user_id", String.valueOf(req.param("user_id")));
                for (int i = schedules.size() - 1; i >= 0; i--) {
                    JSONObject schedule = schedules.get(i);
                    notifications.put(new JSONObject()
                            .put("foodSchedule_id", schedule.optString("foodSchedule_id"))
                            .put("nutrition_id", schedule.optString("nutrition_id"))
                            .put("nutrition_name", schedule.optString("nutrition_name"))
                            .put("nutrition_name_arabic", schedule.optString("nutrition_name"))
                            .put("food_description", schedule.optString("food_schedule"))
                            .put("description_arabic", schedule.optString("food_schedule"))
                            .put("nutrition_image", "")
                            .put("attachmentSchedule", schedule.optString("attachmentSchedule"))
                            .put("timestamp", schedule.optString("timestamp")));
                }
                if (notifications.length() == 0)
                    return Reply.status(404, "no data found");
                return Reply.ok(notifications.toString());
            }
        });
    }

    private static List<JSONObject> newestFirst(JSONArray rows) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < rows.length(); i++)
            list.add(rows.optJSONObject(i));
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("created_on").compareTo(a.optString("created_on"));
            }
        });
        return list;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
