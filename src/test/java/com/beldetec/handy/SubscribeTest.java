/*
 * Drives the consumer schedule screen that a doctor reaches from the user list. setUp logs in as
 * doctor "1", opens the home list in "edit" mode, taps its only row, builds SubscribeActivity from
 * the intent that tap recorded, and taps the first schedule row's top area. The tests then read
 * that row's fields, send edited text, share it, and attach a picked file, and they check both the
 * screen and the server's stored schedule "1". send() is the shared path: it fills the row's text
 * field, presses send and waits for the progress dialog to close.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.drhanadi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class SubscribeTest extends AppTest {

    /**
     * The text the tests expect schedule "1" to hold before any send. The text field and the
     * shared text are both compared against it.
     */
    private static final String SEED_SCHEDULE = "Breakfast: oats and an egg. Lunch: grilled fish and salad. Dinner: lentil soup.";
    private SubscribeActivity schedules;
    private View row;

    @Before
    public void setUp() throws Exception {
        logInAs("1", DOCTOR);
        DocMainActivity home = DocMainTest.start("edit");
        final RecyclerView users = (RecyclerView) home.findViewById(R.id.user_list_rv);
        // The home list must have drawn its single row before it is tapped; otherwise
        // getChildAt(0) would return null and performClick would throw.
        waitUntil(() -> users.getChildCount() == 1);
        users.getChildAt(0).performClick();
        // The click only records an intent on the home activity's shadow. The next activity is
        // built from that intent, so it receives the extras the list put there.
        schedules = Robolectric.buildActivity(SubscribeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // setup() only starts the load, so the test waits until the schedule list has bound its
        // row.
        waitUntil(() -> schedules.scheduleList.getChildCount() == 1);
        row = schedules.scheduleList.getChildAt(0);
        // Every test begins after this tap on the row's top area, so the buttons and field they
        // use are looked up in the row in that state.
        row.findViewById(R.id.schedule_top_ll).performClick();
    }

    private EditText field() {
        // Reads whichever row is first in the list at the time of the call, unlike row, which is
        // the view captured in setUp.
        return (EditText) schedules.scheduleList.getChildAt(0).findViewById(R.id.food_schedule_et);
    }

    private void send(String text) throws Exception {
        field().setText(text);
        row.findViewById(R.id.respond_send_btn).performClick();
        // Until the answer (and the reload after a 200) closed the progress dialog.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void consumerSchedules() throws Exception {
        // The consumer's first name is looked up in the detail pager at the activity level, not in
        // the schedule row.
        assertEquals("Nour", text(schedules.findViewById(R.id.user_detail_viewpager), R.id.user_detail_firstname));
        assertEquals("1", text(row, R.id.txtSubscribe));
        assertEquals("Jane Doe", text(row, R.id.txtReplayBy));
        assertEquals("10 Mar 2024", text(row, R.id.txtDate1));
        assertEquals("11 Mar 2024", text(row, R.id.txtDate2));
        assertEquals(View.VISIBLE, row.findViewById(R.id.lineSub).getVisibility());
        assertEquals(SEED_SCHEDULE, field().getText().toString());

        // Appending to the known text makes the schedule differ from the stored one. The stored
        // record must then hold exactly the new text, and the reloaded list must show it at its
        // end.
        send(SEED_SCHEDULE + " Water before meals.");
        assertEquals("Food schedule sent", ShadowToast.getTextOfLatestToast());
        assertEquals(SEED_SCHEDULE + " Water before meals.", schedule("1").getString("food_schedule"));
        waitUntil(() -> text(schedules.scheduleList.getChildAt(0), R.id.food_schedule_et).endsWith("Water before meals."));
    }

    @Test
    public void shareSchedule() {
        // Sharing goes through a chooser: the started intent wraps the real send intent under
        // EXTRA_INTENT, and that intent's EXTRA_TEXT must be the unchanged schedule.
        row.findViewById(R.id.respond_share_btn).performClick();
        Intent chooser = shadowOf(schedules).getNextStartedActivity();
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals(SEED_SCHEDULE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void attachmentGoesWithTheNextSend() throws Exception {
        row.findViewById(R.id.respond_attached_btn).performClick();
        pick(schedules, "week2.png");
        // A second attach, cancelled, keeps the first file.
        row.findViewById(R.id.respond_attached_btn).performClick();
        // receiveResult hands the latest started-for-result intent back to the activity with
        // RESULT_CANCELED and null data, as a picker closed without a choice would.
        shadowOf(schedules).receiveResult(shadowOf(schedules).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        send("Week two: more vegetables.");
        // Only the end is compared, so any path placed before the file name in the stored value is
        // allowed.
        assertTrue(schedule("1").getString("attachmentSchedule").endsWith("week2.png"));
    }

    @Test
    public void onlyAChangedScheduleIsSent() throws Exception {
        // Not edited: nothing is sent, so no progress dialog opens.
        row.findViewById(R.id.respond_send_btn).performClick();
        // No dialog may be showing right after the click; this is the same dialog check that
        // send() waits on.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Typed again as it was: the app sends it, the server refuses an unchanged schedule.
        send(SEED_SCHEDULE);
        // The refusal shows as a snackbar and no toast appears. response_date keeps its earlier
        // value, so the record was not rewritten.
        assertTrue(shows(schedules.getSnackbarContainer(), "Make changes before sending"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("2024-03-11 12:00:00", schedule("1").getString("response_date"));
    }
}
