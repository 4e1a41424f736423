/*
 * Covers a guest buying a pack. The GuestDetailsActivity questionnaire is filled in and sent,
 * leading to PaymentActivity, whose gateway result leads to an invoice or a decline. questionnaire
 * builds the form with the extras of the pack with id "2"; when given a phone, it fills every
 * field and picks a gender from its dialog. payPage submits the form and builds the payment screen
 * from the intent it starts. Tests check the stored guest and pack order, the invoice texts, the
 * field checks, a phone already on an account, and a server error.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Reply;

public class GuestDetailsTest extends AppTest {

    /** The questionnaire as the buy button of the second seeded pack opens it, filled in. */
    private GuestDetailsActivity questionnaire(String phone) {
        // The extras carry the id, name, price "40" and purchase flag "0". The price reappears on
        // the invoice as "40 KD".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuestDetailsActivity.class)
                .putExtra("nutrition_id", "2").putExtra("nutrition_name", "Sports nutrition")
                .putExtra("nutrition_price", "40").putExtra("is_purchase", "0");
        GuestDetailsActivity form = Robolectric.buildActivity(GuestDetailsActivity.class, intent).setup().get();
        // A null phone returns the form unfilled, for the empty-field checks.
        if (phone == null)
            return form;
        // Ids and values pair by position, so the phone lands in phone_no_et. No chronic disease
        // value is filled.
        fill(form, new int[]{R.id.first_name_et, R.id.last_name_et, R.id.email_et, R.id.phone_no_et, R.id.age_et,
                R.id.height_et, R.id.weight_et, R.id.allergies_et}, "Sara", "Khan", "sara@example.com", phone, "29", "170", "61", "Nuts");
        form.findViewById(R.id.gender_et).performClick();
        ListView genders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 in the dialog list is Female, which buyPack later finds stored as gender "2".
        genders.performItemClick(genders.getAdapter().getView(1, null, genders), 1, 1); // Female
        return form;
    }

    /** A guest sends the questionnaire and gets the pack's payment page. */
    private PaymentActivity payPage() throws Exception {
        GuestDetailsActivity form = questionnaire("55598765");
        form.findViewById(R.id.submit_btn).performClick();
        Intent payment = nextScreen(form);
        // Submitting finishes the questionnaire, so the payment screen replaces it.
        assertTrue(form.isFinishing());
        return Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
    }

    @Test
    public void buyPack() throws Exception {
        PaymentActivity payment = payPage();
        // Sending the questionnaire stores the new guest's id under "getUserId", which is then
        // used to find the row in the guests table.
        String guestId = SmartApplication.instance.getPreferences().getString("getUserId", "");
        JSONObject guest = server.store.find("guests", "u_id", guestId);
        assertEquals("2", guest.getString("gender"));
        assertEquals("N/A", guest.getString("chronic_disease")); // not answered

        // The intent's "response" extra is JSON whose "data" field is itself a JSON string, so it
        // is parsed twice to reach payment_id.
        String paymentId = new JSONObject(new JSONObject(payment.getIntent().getStringExtra("response")).getString("data")).getString("payment_id");
        // The payment is marked paid on the server before the gateway page finishes, so the
        // success path runs.
        markPaid(paymentId);
        finishGatewayPage(payment);
        Intent paid = nextScreen(payment);
        JSONObject order = server.store.find("pack_orders", "payment_id", paymentId);
        assertEquals(guestId, order.getString("u_id"));
        assertEquals("Sports nutrition", order.getString("nutrition_name"));

        assertEquals("1", paid.getStringExtra("flag1"));
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, paid).setup().get();
        assertEquals(paymentId, text(invoice, R.id.txtOrderNumber));
        assertEquals("Sara Khan", text(invoice, R.id.txtUserName));
        assertEquals("55598765", text(invoice, R.id.txtMobile));
        // The address row is hidden on this pack invoice.
        assertEquals(View.GONE, invoice.findViewById(R.id.txtUserAddress).getVisibility());
        assertEquals("40 KD", text(invoice, R.id.txtGrandTotal));
    }

    @Test
    public void packPaymentDeclined() throws Exception {
        PaymentActivity payment = payPage();
        // Without markPaid, the same gateway finish ends on the decline screen.
        finishGatewayPage(payment);
        PaymentTest.assertDeclineShown(nextScreen(payment));
        // pack_orders keeps only its seeded row, so a declined payment adds no order.
        assertEquals(1, server.store.table("pack_orders").length()); // the seeded one only
    }

    @Test
    public void cancelClosesThePaymentPage() throws Exception {
        PaymentActivity payment = payPage();
        payment.findViewById(R.id.cancel_btn).performClick();
        assertTrue(payment.isFinishing());
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void questionnaireFieldChecks() throws Exception {
        GuestDetailsActivity empty = questionnaire(null);
        empty.findViewById(R.id.submit_btn).performClick();
        // After an empty submit, all eight of these views show the error mark; allergies_et is not
        // among them.
        for (int id : new int[]{R.id.first_name_et, R.id.last_name_et, R.id.email_et, R.id.phone_no_et, R.id.age_et,
                R.id.height_et, R.id.weight_et, R.id.gender_et})
            assertNotNull(((TextView) empty.findViewById(id)).getCompoundDrawables()[2]); // the error mark

        // Seven digits is one short, so the phone check fails while every other field is valid.
        GuestDetailsActivity form = questionnaire("5559876"); // +965 numbers have 8 digits
        form.findViewById(R.id.submit_btn).performClick();
        // The short number is reported in the snackbar, not with a field mark.
        assertEquals(form.getString(R.string.validation_short_phone_no), snackbarText(form));
        // The sleep and the looper idle give any request time to arrive, before the test checks
        // that guests still holds a single row.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.store.table("guests").length());
    }

    @Test
    public void mobileOfAnAccountIsRefused() throws Exception {
        // The refusal is reported in the snackbar only after a wait, and the form must stay open.
        final GuestDetailsActivity form = questionnaire("55512345"); // the seeded consumer's
        form.findViewById(R.id.submit_btn).performClick();
        waitUntil(() -> form.getString(R.string.validation_invalid_mobile).equals(snackbarText(form)));
        assertFalse(form.isFinishing());
    }

    @Test
    public void serverErrorClosesTheProgress() throws Exception {
        // Makes guestAccount answer with status 500.
        server.on("guestAccount", req -> Reply.status(500, "x"));
        GuestDetailsActivity form = questionnaire("55598765");
        form.findViewById(R.id.submit_btn).performClick();
        // After the error, the progress dialog must close while the form stays open.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
    }
}
