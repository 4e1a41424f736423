package com.beldetec.handy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.StubServer;

/** Shared steps of the checkout tests: waiting for the server, the logged-in user, the bag, the gateway. */
final class CheckoutTestSupport {

    private CheckoutTestSupport() {
    }

    /**
     * Starts the server stand-in. English is chosen, as on the splash; location is granted, so that
     * the screens don't open the permission request among the screens the tests follow.
     */
    static StubServer startServer() throws Exception {
        SmartApplication.instance.putString("selected_locale", "en");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        KnownPlacesGeocoder.PLACES.clear();
        return StubServer.start();
    }

    /** Runs the main looper until the condition holds (the server's answers arrive on it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of the snackbar the screen shows, or null. */
    static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The consumer of the seed (u_id 3), logged in as LoginActivity stores it. */
    static void logInConsumer() {
        SmartApplication.instance.putString("is_logged_in", "true");
        SmartApplication.instance.putString("getUserId", "3");
        SmartApplication.instance.putString("getUserPhone", "55512345");
        SmartApplication.instance.putString("loggedUser", "{\"u_id\":\"3\",\"firstname\":\"Nour\",\"lastname\":\"Ali\","
                + "\"email\":\"consumer@example.com\",\"mobile\":\"55512345\",\"country_code\":\"+965\"}");
    }

    /** Adds a product to the server's catalogue. */
    static void addProduct(StubServer server, String id, String name, String price) throws Exception {
        server.store.table("products").put(new JSONObject().put("product_id", id).put("product_name", name).put("price", price));
    }

    /** One bag line as MyBagActivity's checkout builds it (the price is the bag's, not the server's). */
    static HashMap<String, String> bagLine(String productId, String name, String price, String qty) {
        HashMap<String, String> line = new HashMap<>();
        line.put("product_id", productId);
        line.put("product_name", name);
        line.put("price", price);
        line.put("vender_id", "1");
        line.put("qty", qty);
        String userId = SmartApplication.instance.getPreferences().getString("getUserId", "");
        line.put("u_id", userId);
        line.put("device_uid", userId.isEmpty() ? AppUtils.getDeviceId(RuntimeEnvironment.getApplication()) : "");
        line.put("product_shipping_address_id", "");
        line.put("mobile", "");
        line.put("email", "");
        line.put("name", "");
        return line;
    }

    /** The intent MyBagActivity starts ShippingAddressesActivity with. */
    static Intent shippingIntent(Context from, ArrayList<HashMap<String, String>> lines) {
        return new Intent(from, ShippingAddressesActivity.class).putExtra("SELECT_ADDRESS", lines);
    }

    /** Where the gateway page at url leads: a plain GET that follows the page's redirect. */
    static String gatewayLeadsTo(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.getResponseCode();
        connection.disconnect();
        return connection.getURL().toString();
    }

    /**
     * Robolectric's WebView loads nothing: the page client is told that the page the gateway leads
     * to has finished, as the WebView would after following the gateway.
     */
    static void finishGatewayPage(Activity paymentScreen) throws Exception {
        WebView webView = (WebView) paymentScreen.findViewById(R.id.webPayment);
        String landing = gatewayLeadsTo(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, landing);
    }

    /** The screen the activity starts next (the app's own screens only). */
    static Intent nextScreen(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The logged-in consumer checks out two products of the bag at the seeded address and pays:
     * returns the payment screen with the payment still open.
     */
    static ProductPaymentActivity checkOutAtSavedAddress(StubServer server) throws Exception {
        logInConsumer();
        addProduct(server, "901", "Oats", "2.5");
        addProduct(server, "902", "Honey", "4");
        ArrayList<HashMap<String, String>> lines = new ArrayList<>();
        lines.add(bagLine("901", "Oats", "2.5", "2"));
        lines.add(bagLine("902", "Honey", "4", "1"));
        ShippingAddressesActivity list = Robolectric.buildActivity(ShippingAddressesActivity.class,
                shippingIntent(RuntimeEnvironment.getApplication(), lines)).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvAddressList);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        return Robolectric.buildActivity(ProductPaymentActivity.class, nextScreen(list)).setup().get();
    }

    /** The same checkout, paid: returns the invoice the payment screen opens. */
    static Intent paidCheckout(StubServer server) throws Exception {
        ProductPaymentActivity payment = checkOutAtSavedAddress(server);
        markPaid(server, new JSONObject(payment.getIntent().getStringExtra("response")).getString("payment_id"));
        finishGatewayPage(payment);
        return nextScreen(payment);
    }

    /** Marks a payment paid, as the gateway would after the customer paid. */
    static void markPaid(StubServer server, String paymentId) throws Exception {
        server.store.find("payments", "payment_id", paymentId).put("paid", "1");
    }

    /**
     * Android's Geocoder needs Google's service; this one knows the places a test adds and finds
     * them by any word of their first address line, or by a point within about a kilometre.
     */
    @Implements(Geocoder.class)
    public static class KnownPlacesGeocoder {
        static final List<Address> PLACES = new ArrayList<>();

        static Address place(double lat, double lng, String line, String street, String area, String block) {
            Address address = new Address(Locale.US);
            address.setLatitude(lat);
            address.setLongitude(lng);
            address.setAddressLine(0, line);
            address.setThoroughfare(street);
            address.setLocality(area);
            address.setFeatureName(block);
            PLACES.add(address);
            return address;
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<>();
            for (Address place : PLACES)
                if (Math.abs(place.getLatitude() - lat) < 0.01 && Math.abs(place.getLongitude() - lng) < 0.01)
                    found.add(place);
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address place : PLACES)
                if (place.getAddressLine(0).toLowerCase(Locale.US).contains(name.trim().toLowerCase(Locale.US)))
                    found.add(place);
            return found;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(getFromLocationName(name, max));
        }
    }
}
