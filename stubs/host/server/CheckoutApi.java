// Stand-in for the app's own server: the checkout endpoints (shipping addresses, orders from the bag,
// nutrition packs, guest questionnaire, invoice text) and the payment gateway page. The gateway
// always declines a payment until a test's own call sets its `payments` row to paid "1".
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutApi {

    static final String BASE = "http://127.0.0.1:" + StubServer.PORT + "/api/";

    private static final String[] ADDRESS_FIELDS = {"firstname", "lastname", "address", "street", "area", "block_no",
            "house_no", "office", "extra_direction", "mobile_no", "email", "country_code"};
    private static final String[] GUEST_FIELDS = {"firstname", "lastname", "email", "mobile", "country_code", "age",
            "height", "weight", "gender", "chronic_disease", "allergies_from_any_kind_of_food", "kind_of_food_you_like",
            "any_psychiatric_illness", "device_uid"};

    public static void register(StubServer server) {
        final Store store = server.store;

        // ShippingAddressesActivity: data is the array of the owner's addresses; 404 when there is none.
        server.on("getShippingAddress", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONArray rows = new JSONArray();
                for (JSONObject row : ownRows(store, "addresses", req.param("u_id"), req.param("device_uid")))
                    rows.put(row);
                if (rows.length() == 0)
                    return Reply.status(404, "no address found");
                return Reply.ok(rows);
            }
        });

        // AddShippingAddressActivity: adds (empty id) or edits an address of the owner; data is the row.
        server.on("saveShippingDetails", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                String userId = value(req.param("u_id"));
                String deviceId = value(req.param("device_uid"));
                if (userId.isEmpty() && deviceId.isEmpty())
                    return Reply.status(400, "u_id or device_uid is required");
                for (String field : new String[]{"firstname", "lastname", "email", "block_no", "street", "house_no", "mobile_no"})
                    if (value(req.param(field)).isEmpty())
                        return Reply.status(400, field + " is required");
                String id = value(req.param("product_shipping_address_id"));
                JSONObject row;
                if (id.isEmpty()) {
                    row = new JSONObject().put("product_shipping_address_id", store.nextId("addresses", "product_shipping_address_id"))
                            .put("u_id", userId).put("device_uid", userId.isEmpty() ? deviceId : "");
                    store.table("addresses").put(row);
                } else {
                    row = store.find("addresses", "product_shipping_address_id", id);
                    if (row == null || !ownRows(store, "addresses", userId, deviceId).contains(row))
                        return Reply.status(404, "address not found");
                }
                for (String field : ADDRESS_FIELDS)
                    row.put(field, value(req.param(field)));
                return Reply.ok(row);
            }
        });

        // Shipping/AddShipping checkout: product_json holds the bag lines (product_id, qty, address id,
        // mobile, email, name). The order is priced from this server's products; data holds one row per
        // line with its shipingDetails, and the top-level url is the gateway page of the new payment.
        server.on("productsCheckOut", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONArray lines;
                try {
                    lines = new JSONArray(value(req.param("product_json")));
                } catch (JSONException e) {
                    return Reply.status(400, "product_json is not a JSON array");
                }
                if (lines.length() == 0)
                    return Reply.status(400, "no product selected");
                JSONArray rows = new JSONArray();
                double total = 0;
                JSONObject first = lines.getJSONObject(0);
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject line = lines.getJSONObject(i);
                    JSONObject product = store.find("products", "product_id", line.optString("product_id"));
                    if (product == null)
                        return Reply.status(404, "product not found");
                    if (!"1".equals(product.optString("product_status", "1")))
                        return Reply.status(400, "product sold out");
                    JSONObject address = store.find("addresses", "product_shipping_address_id", line.optString("product_shipping_address_id"));
                    if (address == null)
                        return Reply.status(400, "shipping address not found");
                    int qty;
                    try {
                        qty = Integer.parseInt(line.optString("qty"));
                    } catch (NumberFormatException e) {
                        qty = 0;
                    }
                    if (qty < 1)
                        return Reply.status(400, "qty must be a positive number");
                    double price = Double.parseDouble(product.optString("price"));
                    total += price * qty;
                    rows.put(new JSONObject().put("product_id", product.optString("product_id"))
                            .put("product_name", product.optString("product_name")).put("price", product.optString("price"))
                            .put("qty", String.valueOf(qty)).put("vendor_id", line.optString("vender_id"))
                            .put("mobile", line.optString("mobile")).put("email", line.optString("email"))
                            .put("name", line.optString("name")).put("shipingDetails", address));
                }
                String paymentId = store.nextId("payments", "payment_id");
                store.table("payments").put(new JSONObject().put("payment_id", paymentId).put("kind", "product").put("paid", "0")
                        .put("amount", String.valueOf(total)).put("u_id", first.optString("u_id"))
                        .put("device_uid", first.optString("device_uid")).put("lines", rows.toString()));
                Reply reply = Reply.ok(rows);
                reply.body.put("url", BASE + "pay?id=" + paymentId).put("payment_id", paymentId).put("total", String.valueOf(total));
                return reply;
            }
        });

        // The gateway page of a payment: it leads to livePaymetSuccess?id=<id> for a payment marked
        // paid, and to livePaymetError?id=<id> for every other one.
        server.on("pay", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                String id = value(req.param("id"));
                JSONObject payment = store.find("payments", "payment_id", id);
                boolean paid = payment != null && "1".equals(payment.optString("paid"));
                return new Reply(302, new JSONObject().put("url", BASE + (paid ? "livePaymetSuccess" : "livePaymetError") + "?id=" + id));
            }
        });
        server.on("livePaymetSuccess", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                return Reply.status(200, "payment accepted");
            }
        });
        server.on("livePaymetError", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                return Reply.status(200, "payment declined");
            }
        });

        // ProductPaymentActivity: records the order of a paid product payment and takes the bought
        // products out of the buyer's bag.
        server.on("productPaymentDetails", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                String id = value(req.param("myfatoorah_payment_id"));
                JSONObject payment = paidPayment(store, id, "product");
                if (payment == null)
                    return Reply.status(400, "payment not completed");
                JSONObject order = store.find("product_orders", "payment_id", id);
                if (order == null) {
                    order = new JSONObject().put("order_id", store.nextId("product_orders", "order_id")).put("payment_id", id)
                            .put("u_id", payment.optString("u_id")).put("device_uid", payment.optString("device_uid"))
                            .put("mobile_no", value(req.param("mobile_no"))).put("lines", payment.optString("lines"))
                            .put("total", payment.optString("amount")).put("timestamp", now()).put("paid", "1");
                    store.table("product_orders").put(order);
                    JSONArray lines = new JSONArray(payment.optString("lines"));
                    for (int i = 0; i < lines.length(); i++)
                        for (JSONObject line : ownRows(store, "carts", payment.optString("u_id"), payment.optString("device_uid")))
                            if (line.optString("product_id").equals(lines.getJSONObject(i).optString("product_id")))
                                removeRow(store, "carts", line);
                }
                return Reply.ok(order);
            }
        });

        // HomeActivity: the packs in the asked language with is_purchase for the user, and the doctor
        // who answers them (adminDetails). Both are JSON text of an array.
        server.on("getPackageList", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                boolean arabic = "1".equals(req.param("language_type"));
                String userId = value(req.param("user_id"));
                JSONArray packs = store.table("packs");
                if (packs.length() == 0)
                    return Reply.status(404, "no data found");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < packs.length(); i++) {
                    JSONObject pack = packs.getJSONObject(i);
                    boolean bought = false;
                    for (JSONObject order : store.where("pack_orders", "u_id", userId))
                        bought |= order.optString("nutrition_id").equals(pack.optString("nutrition_id"));
                    rows.put(new JSONObject().put("nutrition_id", pack.optString("nutrition_id"))
                            .put("nutrition_name", pack.optString(arabic ? "nutrition_name_arabic" : "nutrition_name"))
                            .put("description", pack.optString(arabic ? "description_arabic" : "description"))
                            .put("charge", pack.optString("charge")).put("is_purchase", bought ? "1" : "0"));
                }
                JSONArray admins = new JSONArray();
                for (JSONObject user : store.where("users", "role_id", "1"))
                    admins.put(new JSONObject().put("u_id", user.optString("u_id")).put("firstname", user.optString("firstname"))
                            .put("lastname", user.optString("lastname")).put("image", user.optString("image")));
                Reply reply = Reply.ok(rows.toString());
                reply.body.put("adminDetails", admins.toString());
                return reply;
            }
        });

        // HomeActivity: data[0] = {swich_to_coming_soon (1 sells packs), sale_icon, promotional_icon}.
        server.on("getAppIcon", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                return Reply.ok(store.table("app_icon"));
            }
        });

        // InvoiceActivity: data[0] = {invoice_description, invoice_text_arabic}.
        server.on("invoicetext", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONArray text = store.table("invoice_text");
                if (text.length() == 0)
                    return Reply.status(404, "no data found");
                return Reply.ok(text);
            }
        });

        // GuestDetailsActivity: keeps the questionnaire in `guests` under the user's id, or under a new
        // guest id; 212 when a guest gives the mobile of a registered account. data is the guest.
        server.on("guestAccount", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                for (String field : new String[]{"firstname", "lastname", "email", "mobile", "age", "height", "weight", "gender"})
                    if (value(req.param(field)).isEmpty())
                        return Reply.status(400, field + " is required");
                String userId = value(req.param("u_id"));
                String mobile = req.param("mobile");
                if (userId.isEmpty()) {
                    if (store.find("users", "mobile", mobile) != null)
                        return Reply.status(212, "mobile belongs to an account");
                    JSONObject earlier = store.find("guests", "mobile", mobile);
                    userId = earlier != null ? earlier.optString("u_id")
                            : String.valueOf(Math.max(Long.parseLong(store.nextId("users", "u_id")), Long.parseLong(store.nextId("guests", "u_id"))));
                }
                JSONObject guest = store.find("guests", "u_id", userId);
                if (guest == null) {
                    guest = new JSONObject().put("u_id", userId);
                    store.table("guests").put(guest);
                }
                for (String field : GUEST_FIELDS)
                    guest.put(field, value(req.param(field)));
                return Reply.ok(guest);
            }
        });

        // GuestDetailsActivity: a payment for the named pack at this server's charge; data is JSON text
        // of {payment_id, url (the gateway page), price}.
        server.on("myFatoorahPayment", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                String name = value(req.param("product_name"));
                JSONObject pack = store.find("packs", "nutrition_name", name);
                if (pack == null)
                    pack = store.find("packs", "nutrition_name_arabic", name);
                if (pack == null)
                    return Reply.status(400, "unknown pack");
                String paymentId = store.nextId("payments", "payment_id");
                store.table("payments").put(new JSONObject().put("payment_id", paymentId).put("kind", "pack").put("paid", "0")
                        .put("amount", pack.optString("charge")).put("nutrition_id", pack.optString("nutrition_id"))
                        .put("name", value(req.param("name"))).put("email", value(req.param("email")))
                        .put("mobile", value(req.param("mobile"))));
                return Reply.ok(new JSONObject().put("payment_id", paymentId).put("url", BASE + "pay?id=" + paymentId)
                        .put("price", pack.optString("charge")).toString());
            }
        });

        // PaymentActivity: a paid pack payment becomes the user's pack order (read by the doctor screens).
        server.on("packPaymentDetails", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                String id = value(req.param("myfatoorah_payment_id"));
                JSONObject payment = paidPayment(store, id, "pack");
                if (payment == null || !payment.optString("nutrition_id").equals(req.param("nutrition_id")))
                    return Reply.status(400, "payment not completed");
                JSONObject order = store.find("pack_orders", "payment_id", id);
                if (order == null) {
                    JSONObject pack = store.find("packs", "nutrition_id", payment.optString("nutrition_id"));
                    order = new JSONObject().put("order_id", store.nextId("pack_orders", "order_id")).put("payment_id", id)
                            .put("u_id", value(req.param("u_id"))).put("nutrition_id", pack.optString("nutrition_id"))
                            .put("nutrition_name", pack.optString("nutrition_name")).put("timestamp", now())
                            .put("supper_admin_id", pack.optString("supper_admin_id")).put("paid", "1");
                    store.table("pack_orders").put(order);
                }
                return Reply.ok(order);
            }
        });
    }

    /** The rows of a user (u_id), or of a device (device_uid) when no user id is given. */
    static List<JSONObject> ownRows(Store store, String table, String userId, String deviceId) {
        if (!value(userId).isEmpty())
            return store.where(table, "u_id", userId);
        if (!value(deviceId).isEmpty())
            return store.where(table, "device_uid", deviceId);
        return new java.util.ArrayList<JSONObject>();
    }

    static void removeRow(Store store, String table, JSONObject row) {
        JSONArray rows = store.table(table);
        for (int i = rows.length() - 1; i >= 0; i--)
            if (rows.optJSONObject(i) == row)
                rows.remove(i);
    }

    static JSONObject paidPayment(Store store, String id, String kind) {
        JSONObject payment = store.find("payments", "payment_id", id);
        if (payment == null || !kind.equals(payment.optString("kind")) || !"1".equals(payment.optString("paid")))
            return null;
        return payment;
    }

    static String value(String param) {
        return param == null ? "" : param.trim();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
