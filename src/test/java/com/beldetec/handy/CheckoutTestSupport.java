package com.beldetec.handy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.StubServer;

/** Base of the checkout tests: the server, the logged-in user, the bag, the gateway page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckoutTestSupport.OnePlaceGeocoder.class)
abstract class CheckoutTestSupport {

    StubServer server;

    /** Android's Geocoder needs Google's service; this one knows one place, in Salmiya. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        static final Address PLACE = new Address(Locale.US);

        static {
            PLACE.setLatitude(29.3375);
            PLACE.setLongitude(48.0758);
            PLACE.setAddressLine(0, "Block 4, Street 10, Salmiya");
            PLACE.setThoroughfare("Street 10");
            PLACE.setLocality("Salmiya");
            PLACE.setFeatureName("Block 4");
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            boolean near = Math.abs(lat - PLACE.getLatitude()) < 0.01 && Math.abs(lng - PLACE.getLongitude()) < 0.01;
            return near ? Collections.singletonList(PLACE) : Collections.<Address>emptyList();
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            boolean found = PLACE.getAddressLine(0).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US));
            return found ? Collections.singletonList(PLACE) : Collections.<Address>emptyList();
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(getFromLocationName(name, max));
        }
    }

    /** As after the splash, with English chosen; location is granted, so no permission request comes between screens. */
    @Before
    public void startServer() throws Exception {
        ShopTestSupport.afterSplash();
        SmartApplication.instance.putString("selected_locale", "en");
        // A fresh Picasso: in the one of an earlier test, a load still running then never ends.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where answers arrive, and the clock (Picasso's batches) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        for (int i = 0; i < 1000 && !met; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            met = condition.call();
        }
        assertTrue("timed out", met);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The address form's name, first and last name, email, block, street, house and phone. */
    static final int[] ADDRESS = {R.id.editNewAddressProfileName, R.id.editFirstName, R.id.editLastName, R.id.editEmail,
            R.id.editBlock, R.id.editStreet, R.id.editHouse, R.id.editPhone};

    static void fill(Activity form, int[] fields, String... answers) {
        for (int i = 0; i < fields.length; i++)
            type(form, fields[i], answers[i]);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The seeded consumer (u_id 3), logged in as LoginActivity stores it. */
    static void logInConsumer() {
        SmartApplication.instance.putString("is_logged_in", "true");
        SmartApplication.instance.putString("getUserId", "3");
        SmartApplication.instance.putString("getUserPhone", "55512345");
        SmartApplication.instance.putString("loggedUser", "{\"u_id\":\"3\",\"email\":\"consumer@example.com\","
                + "\"mobile\":\"55512345\",\"country_code\":\"+965\"}");
    }

    /** The bag of the user (or of this device) checked out: the address list that MyBagActivity opens. */
    static ShippingAddressesActivity checkOutBag() throws Exception {
        final MyBagActivity bag = Robolectric.buildActivity(MyBagActivity.class).setup().get();
        waitFor(() -> !bag.cartItems.isEmpty());
        bag.findViewById(R.id.btnCheckOut).performClick();
        return Robolectric.buildActivity(ShippingAddressesActivity.class, nextScreen(bag)).setup().get();
    }

    static Intent nextScreen(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Robolectric's WebView loads nothing: a GET learns where the gateway leads; the page client hears of it. */
    static void finishGatewayPage(Activity paymentScreen) throws Exception {
        WebView webView = (WebView) paymentScreen.findViewById(R.id.webPayment);
        HttpURLConnection gateway = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        gateway.getResponseCode();
        gateway.disconnect();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, gateway.getURL().toString());
    }

    /** As the gateway would, once the customer has paid. */
    void markPaid(String paymentId) throws Exception {
        server.store.find("payments", "payment_id", paymentId).put("paid", "1");
    }

    /** The consumer checks out the seeded bag (2 green tea, 1 honey) at the seeded address: the payment page. */
    ProductPaymentActivity checkOutAtSavedAddress() throws Exception {
        logInConsumer();
        ShippingAddressesActivity list = checkOutBag();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvAddressList);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        return Robolectric.buildActivity(ProductPaymentActivity.class, nextScreen(list)).setup().get();
    }

    /** The same checkout, paid: the invoice that the payment page opens. */
    Intent paidCheckout() throws Exception {
        ProductPaymentActivity payment = checkOutAtSavedAddress();
        markPaid(new JSONObject(payment.getIntent().getStringExtra("response")).getString("payment_id"));
        finishGatewayPage(payment);
        return nextScreen(payment);
    }
}
