package com.beldetec.handy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.BaseDrawerActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.StubServer;

/**
 * Base of the screen tests: the user granted every permission and the splash has run, the server
 * stand-in answers, and after each test the app's requests get their answers and the progress
 * dialog is closed before it stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.OnePlaceGeocoder.class)
abstract class AppTest {

    /** The seeded consumer, doctor and sub-admin as the server hands them to LoginActivity. */
    static final String CONSUMER = "{\"u_id\":\"3\",\"firstname\":\"Nour\",\"lastname\":\"Ali\","
            + "\"email\":\"consumer@example.com\",\"mobile\":\"55512345\",\"country_code\":\"+965\",\"role_id\":\"3\",\"image\":\"\"}";
    static final String DOCTOR = "{\"u_id\":\"1\",\"role_id\":\"1\",\"firstname\":\"Jane\",\"lastname\":\"Doe\",\"image\":\"\"}";
    static final String SUB_ADMIN = "{\"u_id\":\"2\",\"role_id\":\"2\",\"firstname\":\"Sam\",\"lastname\":\"Lee\",\"image\":\"\"}";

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

    /** Permissions granted and the default country image that SplashActivity stores; a fresh server. */
    @Before
    public void startServer() throws Exception {
        grantPermissions();
        SmartApplication.instance.putString("getImage",
                SmartApplication.instance.getString(R.string.domain_name_image) + "Image_from_Skype.png");
        server = StubServer.start();
    }

    /** Lets every request get its answer and the progress dialog close, then stops the server; the next test's app sets Picasso anew. */
    @After
    public void settleAndStop() throws Exception {
        final ThreadPoolExecutor requests = ReflectionHelpers.getField(RequestManager.getInstance(null), "executor");
        waitUntil(() -> {
            ProgressDialog progress = ReflectionHelpers.getStaticField(AppUtils.class, "progressDialog");
            return requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && (progress == null || !progress.isShowing());
        });
        server.stop();
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    /** The user granted location, camera, storage and phone permissions earlier, so no screen asks; the network state is granted at install. */
    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** What LoginActivity stores for the user (the server's JSON of them) logged in with this role. */
    static void logInAs(String role, String user) throws Exception {
        JSONObject json = new JSONObject(user);
        SmartApplication app = SmartApplication.instance;
        app.putString("role_id", role);
        app.putString("getUserId", json.getString("u_id"));
        app.putString("getUserPhone", json.optString("mobile"));
        app.putString("is_logged_in", "true");
        app.putString("loggedUser", user);
    }

    /** Runs the main looper, 10 ms of its clock at a time, until the condition holds (the server's answer has been handled), at most 10 s. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            // Advancing the clock also lets Picasso's delayed batches through.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** Waits until the activity has started another screen and returns its intent. */
    static Intent nextScreen(final Activity activity) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the view and waits for the screen it starts (a screen started before does not count). */
    static Intent tapForNext(Activity activity, int id) throws Exception {
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(id).performClick();
        return nextScreen(activity);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The laid-out row at position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether a shown TextView under root (a snackbar included) has exactly this text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString()))
            return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Waits for a toast with this text. */
    static void waitForToast(final String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Whether AppUtils.showFieldError marked the field (red border). */
    static boolean flagged(TextView field) {
        return shadowOf(field.getBackground()).getCreatedFromResId() == R.drawable.bg_round_bordered_red;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void fill(Activity form, int[] fields, String... answers) {
        for (int i = 0; i < fields.length; i++)
            type(form, fields[i], answers[i]);
    }

    /** Taps the toolbar's navigation (back or close) button. */
    static void tapBack(BaseDrawerActivity activity) {
        for (int i = 0; i < activity.toolbar.getChildCount(); i++)
            if (activity.toolbar.getChildAt(i) instanceof ImageButton)
                activity.toolbar.getChildAt(i).performClick();
    }

    /** Taps the view with this id in the latest dialog. */
    static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** A finger drag across the settled view from (x1, y1) to (x2, y2), as fractions of its size. */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long start = SystemClock.uptimeMillis();
        int w = view.getWidth(), h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x1 * w, y1 * h, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE,
                    (x1 + (x2 - x1) * i / 10) * w, (y1 + (y2 - y1) * i / 10) * h, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x2 * w, y2 * h, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A camera app is installed, so the image chooser offers it. */
    static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The user picks a file in the chooser that the screen opened last. */
    static File pick(Activity screen, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), ("bytes of " + name).getBytes("UTF-8"));
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /** The bytes served at url (an uploaded file). */
    static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; )
            out.write(b);
        in.close();
        return out.toByteArray();
    }

    JSONObject schedule(String id) {
        return server.store.find("food_schedules", "foodSchedule_id", id);
    }

    /** The address form's name, first and last name, email, block, street, house and phone. */
    static final int[] ADDRESS = {R.id.editNewAddressProfileName, R.id.editFirstName, R.id.editLastName, R.id.editEmail,
            R.id.editBlock, R.id.editStreet, R.id.editHouse, R.id.editPhone};

    /** The bag of the user (or of this device) checked out: the address list that MyBagActivity opens. */
    static ShippingAddressesActivity checkOutBag() throws Exception {
        final MyBagActivity bag = Robolectric.buildActivity(MyBagActivity.class).setup().get();
        waitUntil(() -> !bag.cartItems.isEmpty());
        bag.findViewById(R.id.btnCheckOut).performClick();
        return Robolectric.buildActivity(ShippingAddressesActivity.class, nextScreen(bag)).setup().get();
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
        logInAs("3", CONSUMER);
        ShippingAddressesActivity list = checkOutBag();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvAddressList);
        waitUntil(() -> rows.getChildCount() == 1);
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
