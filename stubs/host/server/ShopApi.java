// Stand-in for the app's own server: the shop endpoints (catalogue, countries, ratings, carts, promoted items).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopApi {

    public static void register(StubServer server) {
        final Store store = server.store;

        // Product list, view-all and search: one page of the products of a country ("" = all) whose
        // name in the asked language holds the query; 404 when nothing matches at all, 200 with an
        // empty page past the end.
        server.on("searchProduct", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                String query = text(req.param("query")).toLowerCase(Locale.ROOT);
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject product : products(store, req.param("country_id"))) {
                    JSONObject shown = inLanguage(product, req);
                    if (shown.optString("product_name").toLowerCase(Locale.ROOT).contains(query))
                        found.add(shown);
                }
                if (found.isEmpty())
                    return Reply.status(404, "no product found");
                return paged(req.page(new JSONArray(found)), found.size());
            }
        });

        // ProductDetailActivity: data[0] = the product with its rating state for this user or device
        // and "you_may_also_like", the other products of its country.
        server.on("getProductDetails", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONObject product = store.find("products", "product_id", text(req.param("product_id")));
                if (product == null)
                    return Reply.status(404, "no product found");
                JSONObject details = inLanguage(product, req);
                List<JSONObject> ratings = store.where("product_ratings", "product_id", product.getString("product_id"));
                double sum = 0;
                boolean rated = false;
                for (JSONObject rating : ratings) {
                    sum += Double.parseDouble(rating.getString("rating"));
                    rated |= owns(rating, req);
                }
                details.put("is_rating", rated ? "1" : "0");
                details.put("avrage_rating", ratings.isEmpty() ? "0" : String.valueOf(sum / ratings.size()));
                details.put("total_rating", String.valueOf(ratings.size()));
                JSONArray related = new JSONArray();
                for (JSONObject other : products(store, product.getString("country_id")))
                    if (!other.getString("product_id").equals(product.getString("product_id")))
                        related.put(inLanguage(other, req));
                details.put("you_may_also_like", related);
                return Reply.ok(new JSONArray().put(details));
            }
        });

        // One rating per user (or device when no user id is given) and product.
        server.on("addRating", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                String productId = text(req.param("product_id"));
                if (store.find("products", "product_id", productId) == null || text(req.param("rating")).isEmpty())
                    return Reply.status(400, "product_id and rating are required");
                for (JSONObject rating : store.where("product_ratings", "product_id", productId))
                    if (owns(rating, req))
                        return Reply.status(400, "already rated");
                store.table("product_ratings").put(owner(req).put("product_id", productId).put("rating", req.param("rating")));
                return Reply.status(200, "rating added");
            }
        });

        // Adds one to the cart line; 201 once the line holds the product's stock ("qty").
        server.on("addToCart", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONObject product = store.find("products", "product_id", text(req.param("product_id")));
                if (product == null)
                    return Reply.status(404, "no product found");
                JSONObject line = cartLine(store, req, product.getString("product_id"));
                int qty = line == null ? 0 : Integer.parseInt(line.getString("qty"));
                if (qty >= Integer.parseInt(product.getString("qty")))
                    return Reply.status(201, "maximum quantity reached");
                if (line == null)
                    store.table("carts").put(owner(req).put("product_id", product.getString("product_id")).put("qty", "1"));
                else
                    line.put("qty", String.valueOf(qty + 1));
                return Reply.status(200, "added to cart");
            }
        });

        // MyBagActivity: the cart lines as products with userAddQty; 404 for an empty cart.
        server.on("getMyCartProduct", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                return cart(store, req, "");
            }
        });

        // MyBagActivity country filter: the cart lines of products of country_id ("" = all).
        server.on("searchProductIntoCart", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                return cart(store, req, text(req.param("country_id")));
            }
        });

        // Sets a cart line to increment_or_decrement_qty, from 1 up to the product's stock.
        server.on("incrementAndDecrement", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONObject line = cartLine(store, req, text(req.param("product_id")));
                if (line == null)
                    return Reply.status(404, "not in cart");
                int qty = Integer.parseInt(req.param("increment_or_decrement_qty"));
                JSONObject product = store.find("products", "product_id", line.getString("product_id"));
                if (qty < 1 || qty > Integer.parseInt(product.getString("qty")))
                    return Reply.status(400, "quantity out of stock range");
                line.put("qty", String.valueOf(qty));
                return Reply.status(200, "quantity updated");
            }
        });

        server.on("removeItemFromCart", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONObject line = cartLine(store, req, text(req.param("product_id")));
                if (line == null)
                    return Reply.status(404, "not in cart");
                JSONArray carts = store.table("carts");
                for (int i = 0; i < carts.length(); i++)
                    if (carts.optJSONObject(i) == line) {
                        carts.remove(i);
                        break;
                    }
                return Reply.status(200, "removed from cart");
            }
        });

        server.on("getCountryList", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                return Reply.ok(store.table("countries"));
            }
        });

        // PromotionalPacks: data is JSON text of one page of the promoted items.
        server.on("promotedItem", new Endpoint() {
            @Override
            public Reply handle(Request req) throws Exception {
                JSONArray items = store.table("promoted_items");
                if (items.length() == 0)
                    return Reply.status(404, "no data found");
                return paged(req.page(items).toString(), items.length());
            }
        });
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static Reply paged(Object data, int total) throws Exception {
        Reply reply = Reply.ok(data);
        reply.body.put("totalrecored", String.valueOf(total));
        return reply;
    }

    /** A copy of the product in the asked language: for language_type "2" its Arabic name and description. */
    private static JSONObject inLanguage(JSONObject product, Request req) throws Exception {
        JSONObject shown = new JSONObject(product.toString());
        if ("2".equals(req.param("language_type")))
            shown.put("product_name", product.optString("product_name_in_arabic")).put("description", product.optString("description_in_arabic"));
        return shown;
    }

    /** The products of a country, or all of them for an empty or missing country id. */
    private static List<JSONObject> products(Store store, String countryId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray rows = store.table("products");
        for (int i = 0; i < rows.length(); i++)
            if (text(countryId).isEmpty() || rows.optJSONObject(i).optString("country_id").equals(countryId))
                found.add(rows.optJSONObject(i));
        return found;
    }

    /** A row belongs to the user when u_id is given, else to the device. */
    private static boolean owns(JSONObject row, Request req) {
        String userId = text(req.param("u_id"));
        return userId.isEmpty() ? row.optString("u_id").isEmpty() && row.optString("device_uid").equals(text(req.param("device_uid")))
                : row.optString("u_id").equals(userId);
    }

    private static JSONObject owner(Request req) throws Exception {
        String userId = text(req.param("u_id"));
        return new JSONObject().put("u_id", userId).put("device_uid", userId.isEmpty() ? text(req.param("device_uid")) : "");
    }

    private static JSONObject cartLine(Store store, Request req, String productId) {
        for (JSONObject line : store.where("carts", "product_id", productId))
            if (owns(line, req))
                return line;
        return null;
    }

    private static Reply cart(Store store, Request req, String countryId) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray carts = store.table("carts");
        for (int i = 0; i < carts.length(); i++) {
            JSONObject line = carts.optJSONObject(i);
            JSONObject product = store.find("products", "product_id", line.optString("product_id"));
            if (owns(line, req) && (countryId.isEmpty() || product.optString("country_id").equals(countryId)))
                rows.put(new JSONObject(product.toString()).put("userAddQty", line.getString("qty")));
        }
        if (rows.length() == 0)
            return Reply.status(404, "cart is empty");
        return Reply.ok(rows);
    }
}
