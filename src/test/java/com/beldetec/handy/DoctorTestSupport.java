package com.beldetec.handy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetec.smart.framework.SmartApplication;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;

/** Log-in state, seed additions, gestures and waits shared by the doctor screen tests. */
class DoctorTestSupport {

    /** The state LoginActivity leaves for a doctor: Jane Doe (u_id "1", role "1") or Sam Lee ("2", "2"). */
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

    /** Consumer u_id "3" paid for one more pack, answered by nobody yet. */
    static void addPaidOrder(StubServer server, String nutritionId, String nutritionName, String supperAdminId, String timestamp) throws Exception {
        server.store.table("pack_orders").put(new JSONObject().put("order_id", server.store.nextId("pack_orders", "order_id"))
                .put("u_id", "3").put("nutrition_id", nutritionId).put("nutrition_name", nutritionName)
                .put("timestamp", timestamp).put("supper_admin_id", supperAdminId).put("paid", "1"));
    }

    /** Another consumer (guest details only) whom doctor adminId answered. */
    static void addAnsweredConsumer(StubServer server, String userId, String firstname, String lastname, String adminId) throws Exception {
        server.store.table("guests").put(new JSONObject().put("u_id", userId).put("firstname", firstname).put("lastname", lastname)
                .put("email", firstname.toLowerCase() + "@example.com").put("mobile", "5550000" + userId).put("age", "40")
                .put("gender", "1").put("height", "180").put("weight", "90"));
        server.store.table("food_schedules").put(new JSONObject().put("foodSchedule_id", server.store.nextId("food_schedules", "foodSchedule_id"))
                .put("admin_id", adminId).put("to_user_id", userId).put("nutrition_id", "1").put("nutrition_name", "Weight loss")
                .put("food_schedule", "Soup at night.").put("attachmentSchedule", "")
                .put("timestamp", "2024-06-01 09:00:00").put("response_date", "2024-06-02 09:00:00"));
    }

    /** Runs the main looper until the condition holds (the server's answer has arrived), at most 5 s. */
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

    /**
     * A pull down on a SwipeRefreshLayout. It takes the drag and refreshes when its spinner's animation
     * ends, which a real screen's drawing reports and Robolectric's does not, so that end is reported here.
     */
    static void pull(ViewGroup layout) throws Exception {
        drag(layout, 0.5f, 0.05f, 0.5f, 0.95f);
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof ImageView)
                animationEnd.invoke(layout.getChildAt(i));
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
