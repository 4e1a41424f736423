/*
 * Tests the contact screen with Robolectric against the test server inherited from AppTest. The
 * first test sends a message as a logged-in consumer and checks the toast, the next screen and the
 * stored row. The second checks that empty or malformed fields block sending. Each test builds its
 * own activity, so field text never carries over from one screen to another.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.drhanadi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ContactUsTest extends AppTest {

    /**
     * Finds the view by id, casts it to EditText and replaces its text. Returning the field lets
     * callers check its error mark afterwards. A view with that id that is not an EditText throws
     * ClassCastException.
     */
    private static EditText field(ContactUsActivity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        field.setText(text);
        return field;
    }

    @Test
    public void contactUs() throws Exception {
        logInAs("3", CONSUMER);
        final ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // The email field must already hold the address before any typing, so it has to come from
        // the logged-in account.
        assertEquals("consumer@example.com", ((EditText) contact.findViewById(R.id.email_et)).getText().toString());
        field(contact, R.id.subject_et, "Delivery");
        field(contact, R.id.message_et, "When does my pack start?");
        contact.findViewById(R.id.send_msg_btn).performClick();
        // The assertions below run only once a toast exists, so they see the state after the send.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(HomeActivity_New.class.getName(), nextScreen(contact).getComponent().getClassName());
        assertEquals(contact.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
        // Index 0 reads the first stored row, so the table must hold only this message.
        JSONObject sent = server.store.table("contact_messages").getJSONObject(0);
        assertEquals("consumer@example.com", sent.getString("email"));
        assertEquals("When does my pack start?", sent.getString("message"));
    }

    @Test
    public void contactUsChecksItsFields() throws Exception {
        ContactUsActivity empty = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        empty.findViewById(R.id.send_msg_btn).performClick();
        // Index 2 of getCompoundDrawables is the right-hand drawable, which serves as the error
        // mark; non-null means the field was flagged. Passing "" leaves the field empty and hands
        // it back for the check.
        assertNotNull(field(empty, R.id.email_et, "").getCompoundDrawables()[2]);
        assertNotNull(field(empty, R.id.subject_et, "").getCompoundDrawables()[2]);
        assertNotNull(field(empty, R.id.message_et, "").getCompoundDrawables()[2]);

        ContactUsActivity badEmail = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        EditText email = field(badEmail, R.id.email_et, "consumer@");
        EditText subject = field(badEmail, R.id.subject_et, "Delivery");
        field(badEmail, R.id.message_et, "When does my pack start?");
        badEmail.findViewById(R.id.send_msg_btn).performClick();
        assertNotNull(email.getCompoundDrawables()[2]);
        // The valid subject keeps a null right drawable, so only the bad email is flagged.
        assertNull(subject.getCompoundDrawables()[2]);

        // The sleep and the looper idle give any request that did start time to arrive, before the
        // test checks that nothing was stored and no screen opened.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.store.table("contact_messages").length());
        assertNull(shadowOf(badEmail).getNextStartedActivity());
    }
}
