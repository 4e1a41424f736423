package com.beldetec.handy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.framework.SmartApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.StubServer;

/**
 * The doctor screen tests: each starts the server stand-in, logged in as the doctor Jane Doe who
 * granted every permission, and lets the requests on their way get their answers before it stops.
 */
abstract class DoctorTestSupport {

    StubServer server;

    @Before
    public void startAsDoctor() throws Exception {
        server = StubServer.start();
        logInAs("1");
        grantPermissions();
    }

    @After
    public void settleAndStop() throws Exception {
        Field field = RequestManager.class.getDeclaredField("executor");
        field.setAccessible(true);
        final ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(RequestManager.getInstance(null));
        waitUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** What LoginActivity stores for Jane Doe (u_id "1", role "1") or the sub-admin Sam Lee ("2", "2"). */
    static void logInAs(String userId) throws Exception {
        boolean admin = userId.equals("1");
        SmartApplication app = SmartApplication.instance;
        app.putString("getUserId", userId);
        app.putString("role_id", userId);
        app.putString("is_logged_in", "true");
        app.putString("loggedUser", new JSONObject().put("u_id", userId).put("role_id", userId)
                .put("firstname", admin ? "Jane" : "Sam").put("lastname", admin ? "Doe" : "Lee").put("image", "").toString());
    }

    /** The user granted location, camera, storage and phone permissions earlier, so no screen asks. */
    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Consumer "3" paid for the "Sports nutrition" pack too; not answered yet. */
    void addPaidOrder(String supperAdminId, String timestamp) throws Exception {
        server.store.table("pack_orders").put(new JSONObject().put("u_id", "3").put("nutrition_id", "2")
                .put("nutrition_name", "Sports nutrition").put("timestamp", timestamp).put("supper_admin_id", supperAdminId).put("paid", "1"));
    }

    JSONObject schedule(String id) {
        return server.store.find("food_schedules", "foodSchedule_id", id);
    }

    /** The user picks a file in the chooser that the screen opened last. */
    static File pick(Activity screen, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), ("bytes of " + name).getBytes("UTF-8"));
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /** Runs the main looper until the condition holds (e.g. the server's answer arrived), at most 5 s. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        fail("condition not met in time");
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

    /** A pull down on a SwipeRefreshLayout; the end of its spinner's animation, which Robolectric does not draw, is reported. */
    static void pull(ViewGroup layout) throws Exception {
        drag(layout, 0.5f, 0.05f, 0.5f, 0.95f);
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof ImageView)
                animationEnd.invoke(layout.getChildAt(i));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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
}
