/*
 * Robolectric tests of the doctor's side of paid pack orders: the home list of requests, the
 * answer screen that sends or shares a food schedule with an optional attachment, and the role
 * check that lets a sub-admin answer only its own requests. Every test starts logged in as doctor
 * "1" and works against the fake server in AppTest, whose store is seeded directly through
 * addPaidOrder. A tap on a home row starts DocRespondActivity, and openRequest replays that
 * started intent through Robolectric so the answer screen gets the same extras the app would pass.
 * send types a schedule, taps send and waits for the toast that both outcomes show, then returns
 * whatever screen was started. Assertions then read the stored schedule back from the fake server.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drhanadi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import server.Reply;

/**
 * Tests share the fake server's tables, so an order added in one step stays visible to every later
 * refresh in the same test.
 */
public class RespondTest extends AppTest {

    /**
     * Runs before each test, so the home list and answer screens see doctor "1";
     * subAdminAnswersOnlyOwnRequests logs in again as a sub-admin on top of this.
     */
    @Before
    public void logIn() throws Exception {
        logInAs("1", DOCTOR);
    }

    /** Consumer "3" paid for the "Sports nutrition" pack too; not answered yet. */
    void addPaidOrder(String supperAdminId, String timestamp) throws Exception {
        // The row goes straight into the fake server's pack_orders table and is marked paid;
        // consumer "3" and nutrition_id "2" are fixed, while supperAdminId decides which admin the
        // order belongs to, which is what subAdminAnswersOnlyOwnRequests splits on.
        server.store.table("pack_orders").put(new JSONObject().put("u_id", "3").put("nutrition_id", "2")
                .put("nutrition_name", "Sports nutrition").put("timestamp", timestamp).put("supper_admin_id", supperAdminId).put("paid", "1"));
    }

    /** A pull down on a SwipeRefreshLayout; the end of its spinner's animation, which Robolectric does not draw, is reported. */
    static void pull(ViewGroup layout) throws Exception {
        // Drags at mid-width from near the top to near the bottom of the layout, far enough to
        // pass the refresh threshold.
        drag(layout, 0.5f, 0.05f, 0.5f, 0.95f);
        // onAnimationEnd is protected on View, so it is reached by reflection and made accessible
        // before it is invoked below.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Only ImageView children get the call; without this step the refresh listener is never
        // reached and a later wait on the list would time out.
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof ImageView)
                animationEnd.invoke(layout.getChildAt(i));
    }

    /** The answer screen as a tap on a request opens it (row 0: a new pack, row 1: the answered one). */
    private DocRespondActivity openRequest(int row) throws Exception {
        // A second paid order for doctor "1" makes two rows: the new one lands on top (row 0), and
        // the seeded, already answered one moves to row 1.
        addPaidOrder("1", "2024-06-01 09:00:00");
        DocMainActivity home = DocMainTest.start(null);
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.home_rv);
        // Two rows means the seeded order plus the one just added have both been bound.
        waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(row).performClick();
        // Builds the answer screen from the exact intent the row click started, so it gets the
        // same consumer details as in the app.
        return Robolectric.buildActivity(DocRespondActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Sends the text and returns the screen started on the answer (both answers show a toast). */
    private Intent send(DocRespondActivity answer, String text) throws Exception {
        while (shadowOf(answer).getNextStartedActivity() != null) ;
        // Cleared so that the wait below only sees a toast from this send; the loop above drains
        // earlier started screens so the value returned belongs to this send alone.
        ShadowToast.reset();
        answer.foodScheduleEdit.setText(text);
        answer.findViewById(R.id.respond_send_btn).performClick();
        // Both a sent answer and a refused one show a toast, so this wait covers both; when
        // nothing was started the result is null, as updateNeedsAChange expects for unchanged
        // text.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(answer).getNextStartedActivity();
    }

    @Test
    public void requests() throws Exception {
        DocMainActivity home = DocMainTest.start(null);
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.home_rv);
        // Before any order is added, only the seeded request is listed.
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Nour Ali", text(row, R.id.patient_name_tv));
        assertEquals("55512345", text(row, R.id.patient_phone_tv));
        assertEquals("Jane Doe", text(row, R.id.patient_sub_admin));
        // The query date is shown as a two-digit day, a short month name and the year.
        assertEquals("02 May 2024", text(row, R.id.query_date_tv));

        // The consumer buys a second pack; a pull on the list shows it on top.
        addPaidOrder("1", "2024-06-01 09:00:00");
        // The refresh must be triggered by the pull; the list does not pick up the new store row
        // on its own.
        pull((ViewGroup) home.findViewById(R.id.home_swipe_refresh_layout));
        waitUntil(() -> list.getChildCount() == 2);
        // Newest order first: the added order is on top.
        assertEquals("01 Jun 2024", text(list.getChildAt(0), R.id.query_date_tv));

        // The row's respond button starts the answer screen with the request packed as
        // "consumer_details".
        list.getChildAt(0).findViewById(R.id.respond_btn).performClick();
        ProductInfo request = shadowOf(home).getNextStartedActivity().getParcelableExtra("consumer_details");
        // The pack name comes back from getWeight and the consumer id from getBrand.
        assertEquals("Sports nutrition", request.getWeight());
        assertEquals("3", request.getBrand());

        // A reply with a row that lacks its guest details keeps the list shown, and its rows open.
        server.on("getUserRequestNotification", req -> Reply.ok(new JSONArray().put(new JSONObject().put("guestData", new JSONArray()))));
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.home_swipe_refresh_layout);
        pull(swipe);
        // Waits for the spinner to stop, so the failed reload has fully run before the rows are
        // checked.
        waitUntil(() -> !swipe.isRefreshing());
        // Row 1 still exists, so the earlier two rows were kept rather than replaced by the short
        // reply.
        list.getChildAt(1).performClick();
        assertEquals("3", ((ProductInfo) shadowOf(home).getNextStartedActivity().getParcelableExtra("consumer_details")).getBrand());
    }

    @Test
    public void answer() throws Exception {
        // Row 0 is the new, unanswered pack, so the schedule field starts empty.
        DocRespondActivity answer = openRequest(0);
        assertEquals("Sports nutrition", text(answer.getWindow().getDecorView(), R.id.nutrition_name_tv));
        View details = answer.findViewById(R.id.user_detail_viewpager);
        assertEquals("Nour", text(details, R.id.user_detail_firstname));
        assertEquals("Female", text(details, R.id.user_detail_gender));
        ((ViewPager) details).setCurrentItem(1);
        assertEquals("Peanuts", text(details, R.id.user_detail_allergies));
        // The second page indicator turns blue once page 1 is current.
        assertEquals(R.drawable.circle_blue,
                shadowOf(((ImageView) answer.findViewById(R.id.selector2_iv)).getDrawable()).getCreatedFromResId());

        answer.foodScheduleEdit.setText("Oats at breakfast.");
        answer.findViewById(R.id.respond_share_btn).performClick();
        // Share starts a chooser titled "Share via" that wraps a plain text intent.
        Intent chooser = shadowOf(answer).getNextStartedActivity();
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is a heading line followed by the typed schedule.
        assertEquals("Food schedule\nOats at breakfast.", share.getStringExtra(Intent.EXTRA_TEXT));

        // Attach starts a chooser for result; its inner intent accepts any type but limits it
        // through EXTRA_MIME_TYPES to images and PDF.
        answer.findViewById(R.id.respond_attached_btn).performClick();
        Intent picker = shadowOf(answer).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", picker.getType());
        assertArrayEquals(new String[]{"image/*", "application/pdf"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // pick answers that chooser with a file named "plan.pdf" and returns it, so its bytes can
        // be compared after upload.
        File plan = pick(answer, "plan.pdf");
        // A second attach, cancelled, keeps the picked file.
        answer.findViewById(R.id.respond_attached_btn).performClick();
        // A cancelled result carries no data; the answer screen must keep the file picked before.
        shadowOf(answer).receiveResult(shadowOf(answer).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // A first answer to a pack sends the typed text together with the picked attachment.
        Intent next = send(answer, "Oats at breakfast.");
        assertEquals("Food schedule sent", ShadowToast.getTextOfLatestToast());
        assertEquals(DocMainActivity.class.getName(), next.getComponent().getClassName());
        // A first answer brings the home screen back on its "respond" page; an update uses "edit"
        // instead.
        assertEquals("respond", next.getStringExtra("set_page"));
        // CLEAR_TOP returns to the home screen already on the stack instead of stacking a new one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Reads the stored answer looked up with "2", the nutrition_id addPaidOrder gives the new
        // order.
        JSONObject sent = schedule("2");
        assertEquals("3", sent.getString("to_user_id"));
        assertEquals("Sports nutrition", sent.getString("nutrition_name"));
        assertEquals("Oats at breakfast.", sent.getString("food_schedule"));
        // The uploaded attachment, fetched by the name stored in attachmentSchedule, must equal
        // the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(plan.toPath()), download(sent.getString("attachmentSchedule")));
    }

    @Test
    public void emptyScheduleIsNeitherSentNorShared() throws Exception {
        DocRespondActivity answer = openRequest(0);
        // Send with the field left empty must not reach the server.
        answer.findViewById(R.id.respond_send_btn).performClick();
        // Runs pending main-thread work so the snackbar is attached before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(answer.getSnackbarContainer(), "Write the food schedule before sending"));
        answer.findViewById(R.id.respond_share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(answer.getSnackbarContainer(), "Write the food schedule before sharing"));
        // The empty field itself is marked, not only the snackbar shown.
        assertTrue(flagged(answer.foodScheduleEdit));
        // Neither tap started a screen: no home screen from send and no chooser from share.
        assertNull(shadowOf(answer).getNextStartedActivity());
    }

    @Test
    public void updateNeedsAChange() throws Exception {
        // Row 1 is the request answered before, so the screen opens in update mode with the stored
        // schedule.
        DocRespondActivity answer = openRequest(1);
        String old = schedule("1").getString("food_schedule");
        // The schedule field is prefilled with the stored text.
        assertEquals(old, answer.foodScheduleEdit.getText().toString());

        // Sending the same text starts no screen and changes nothing stored.
        assertNull(send(answer, old));
        assertEquals("Make changes before sending", ShadowToast.getTextOfLatestToast());

        // Any change is enough to go through; here the old text with one sentence appended.
        Intent next = send(answer, old + " Water before meals.");
        assertEquals("edit", next.getStringExtra("set_page"));
        assertEquals(old + " Water before meals.", schedule("1").getString("food_schedule"));
    }

    @Test
    public void attachAsksForPermissionsFirst() throws Exception {
        // With the camera permission denied, attach has to ask before it can show the picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        DocRespondActivity answer = openRequest(0);
        answer.findViewById(R.id.respond_attached_btn).performClick();
        // Under Robolectric the permission request shows up as a started activity for result; its
        // code 601 is the one handed back below.
        assertEquals(601, shadowOf(answer).getNextStartedActivityForResult().requestCode);

        String[] asked = shadowOf(answer).getLastRequestedPermission().requestedPermissions;
        grantPermissions();
        // Three grants are passed back, one for each result slot the screen checks.
        answer.onRequestPermissionsResult(601, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once granted, the same tap's work continues and the file chooser is started.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(answer).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void subAdminAnswersOnlyOwnRequests() throws Exception {
        // Sub-admin "2" replaces the doctor login from logIn.
        logInAs("2", SUB_ADMIN);
        for (int i = 1; i <= 12; i++)
            addPaidOrder(i % 2 == 0 ? "2" : "1", "2024-06-" + (10 + i) + " 09:00:00");
        DocMainActivity home = DocMainTest.start(null);
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.home_rv);
        waitUntil(() -> list.getChildCount() > 0);
        // Six half-screen scrolls bring later rows into view, so rows bound after a scroll are
        // checked too.
        for (int step = 0; step < 6; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // A row is the sub-admin's own when it shows the sub-admin's name.
                boolean own = text(row, R.id.patient_sub_admin).equals("Sam Lee");
                // The respond button is shown only on own rows and removed from the layout on the
                // others.
                assertEquals(own ? View.VISIBLE : View.GONE, row.findViewById(R.id.respond_btn).getVisibility());
                row.performClick();
                // Tapping a row opens the answer screen only for own rows; other rows start
                // nothing.
                assertEquals(own, shadowOf(home).getNextStartedActivity() != null);
            }
            list.scrollBy(0, list.getHeight() / 2);
            // Runs the layout pass the scroll queued, so the next round sees the newly bound rows.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
