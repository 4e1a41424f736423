// Stand-in for the app's own server: the doctor endpoints. Requests are the paid `pack_orders` of consumers
// (joined with `users` and `guests`); a doctor's answer is kept in `food_schedules` (with its uploaded file),
// where the consumer's notifications read it.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorApi {

    public static void register(final StubServer server) {
        final Store store = server.store;

        // RespondListFragment: every paid pack order, newest first, with the consumer and the schedule
        // that answers it (is_admin_respond "1") or none yet. 400 when user_id is not a doctor.
        server.on("getUserRequestNotification", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                if (!isDoctor(store, req.param("user_id")))
                    return Reply.status(400, "user_id is not a doctor");
                JSONArray requests = new JSONArray();
                List<JSONObject> orders = store.where("pack_orders", "paid", "1");
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JSONObject order = orders.get(i);
                    String consumerId = order.optString("u_id");
                    JSONObject guest = store.find("guests", "u_id", consumerId);
                    if (guest == null)
                        continue;
                    JSONObject schedule = null;
                    for (JSONObject row : store.where("food_schedules", "to_user_id", consumerId))
                        if (row.optString("nutrition_id").equals(order.optString("nutrition_id")))
                            schedule = row;
                    requests.put(new JSONObject()
                            .put("supper_admin_id", order.optString("supper_admin_id"))
                            .put("sub_admin_name", name(store.find("users", "u_id", order.optString("supper_admin_id"))))
                            .put("userDetailsList", new JSONArray().put(contact(store, consumerId, guest)))
                            .put("guestData", guestData(guest, order.optString("timestamp")))
                            .put("is_admin_respond", schedule == null ? "0" : "1")
                            .put("foodSchedule_id", schedule == null ? "" : schedule.optString("foodSchedule_id"))
                            .put("food_schedule", schedule == null ? "" : schedule.optString("food_schedule"))
                            .put("nutrition_id", order.optString("nutrition_id"))
                            .put("nutrition_name", order.optString("nutrition_name"))
                            .put("timestamp", order.optString("timestamp")));
                }
                if (requests.length() == 0)
                    return Reply.status(404, "no data found");
                return Reply.ok(requests);
            }
        });

        // UserListFragment: the consumers answered by this admin (every admin's for admin_type "1"),
        // each with its schedules newest first in allFoodSchedule and the newest one's fields on top.
        server.on("allUserList", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                boolean all = "1".equals(req.param("admin_type"));
                Map<String, List<JSONObject>> byConsumer = new LinkedHashMap<String, List<JSONObject>>();
                JSONArray schedules = store.table("food_schedules");
                for (int i = schedules.length() - 1; i >= 0; i--) {
                    JSONObject schedule = schedules.getJSONObject(i);
                    if (!all && !schedule.optString("admin_id").equals(req.param("admin_id")))
                        continue;
                    if (!byConsumer.containsKey(schedule.optString("to_user_id")))
                        byConsumer.put(schedule.optString("to_user_id"), new ArrayList<JSONObject>());
                    byConsumer.get(schedule.optString("to_user_id")).add(schedule);
                }
                JSONArray users = new JSONArray();
                for (Map.Entry<String, List<JSONObject>> entry : byConsumer.entrySet()) {
                    JSONObject guest = store.find("guests", "u_id", entry.getKey());
                    if (guest == null)
                        continue;
                    JSONObject latest = entry.getValue().get(0);
                    JSONObject user = contact(store, entry.getKey(), guest)
                            .put("supper_admin_id", latest.optString("admin_id"))
                            .put("sub_admin_name", name(store.find("users", "u_id", latest.optString("admin_id"))))
                            .put("allFoodSchedule", new JSONArray(entry.getValue()))
                            .put("description", latest.optString("food_schedule"))
                            .put("nutrition_id", latest.optString("nutrition_id"))
                            .put("nutrition_name", latest.optString("nutrition_name"))
                            .put("timestamp", latest.optString("timestamp"))
                            .put("guestData", guestData(guest, latest.optString("timestamp")))
                            .put("created_on", latest.optString("timestamp"));
                    users.put(user);
                }
                if (users.length() == 0)
                    return Reply.status(404, "no data found");
                return Reply.ok(users);
            }
        });

        // SubscribeActivity: the schedules of consumer user_id for pack nutrition_id, newest first.
        server.on("getAllScheduleList", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONArray rows = new JSONArray();
                List<JSONObject> schedules = store.where("food_schedules", "to_user_id", String.valueOf(req.param("user_id")));
                for (int i = schedules.size() - 1; i >= 0; i--) {
                    JSONObject schedule = schedules.get(i);
                    if (!schedule.optString("nutrition_id").equals(req.param("nutrition_id")))
                        continue;
                    rows.put(new JSONObject()
                            .put("foodSchedule_id", schedule.optString("foodSchedule_id"))
                            .put("admin_name", name(store.find("users", "u_id", schedule.optString("admin_id"))))
                            .put("response_date", schedule.optString("response_date"))
                            .put("description", schedule.optString("food_schedule"))
                            .put("attachmentSchedule", schedule.optString("attachmentSchedule")));
                }
                if (rows.length() == 0)
                    return Reply.status(404, "no data found");
                return Reply.ok(rows);
            }
        });

        // DocRespondActivity, SubscribeActivity (multipart, optional file in part "file"): a new schedule
        // (is_update "0") or a change of row foodSchedule_id (is_update "1"). 400 when the sender is not a
        // doctor, the text is empty, the row is unknown or nothing changed.
        server.on("userFoodNotificationResponse", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                String text = req.param("food_schedule");
                if (!isDoctor(store, req.param("user_id")) || text == null || text.trim().isEmpty())
                    return Reply.status(400, "a doctor and a food schedule are required");
                JSONObject schedule;
                if ("1".equals(req.param("is_update"))) {
                    schedule = store.find("food_schedules", "foodSchedule_id", String.valueOf(req.param("foodSchedule_id")));
                    if (schedule == null || (text.equals(schedule.optString("food_schedule")) && req.file() == null))
                        return Reply.status(400, "no changes");
                } else {
                    schedule = new JSONObject()
                            .put("foodSchedule_id", store.nextId("food_schedules", "foodSchedule_id"))
                            .put("to_user_id", req.param("to_user_id"))
                            .put("nutrition_id", req.param("nutrition_id"))
                            .put("nutrition_name", packName(store, req.param("to_user_id"), req.param("nutrition_id")))
                            .put("attachmentSchedule", "")
                            .put("timestamp", req.has("timestamp") ? req.param("timestamp") : now());
                    store.table("food_schedules").put(schedule);
                }
                schedule.put("admin_id", req.param("user_id"))
                        .put("food_schedule", text)
                        .put("response_date", now());
                if (req.file() != null)
                    schedule.put("attachmentSchedule", server.keepUpload(req.file()));
                return Reply.ok(schedule);
            }
        });
    }

    private static boolean isDoctor(Store store, String userId) {
        JSONObject user = store.find("users", "u_id", String.valueOf(userId));
        return user != null && (user.optString("role_id").equals("1") || user.optString("role_id").equals("2"));
    }

    private static String name(JSONObject person) {
        return person == null ? "" : person.optString("firstname") + " " + person.optString("lastname");
    }

    /** u_id, email, mobile and image of the consumer's account, or of the guest details without one. */
    private static JSONObject contact(Store store, String consumerId, JSONObject guest) throws Exception {
        JSONObject user = store.find("users", "u_id", consumerId);
        JSONObject from = user == null ? guest : user;
        return new JSONObject().put("u_id", consumerId).put("email", from.optString("email"))
                .put("mobile", from.optString("mobile")).put("image", from.optString("image"));
    }

    /** The questionnaire as a one-row array, created_on defaulting to the given date. */
    private static JSONArray guestData(JSONObject guest, String date) throws Exception {
        JSONObject copy = new JSONObject(guest.toString());
        if (!copy.has("created_on"))
            copy.put("created_on", date);
        return new JSONArray().put(copy);
    }

    private static String packName(Store store, String consumerId, String nutritionId) {
        for (JSONObject order : store.where("pack_orders", "u_id", String.valueOf(consumerId)))
            if (order.optString("nutrition_id").equals(nutritionId))
                return order.optString("nutrition_name");
        return "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
