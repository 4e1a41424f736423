package com.beldetec.handy;

import static com.beldetec.handy.CheckoutTestSupport.finishGatewayPage;
import static com.beldetec.handy.CheckoutTestSupport.markPaid;
import static com.beldetec.handy.CheckoutTestSupport.nextScreen;
import static com.beldetec.handy.CheckoutTestSupport.snackbarText;
import static com.beldetec.handy.CheckoutTestSupport.type;
import static com.beldetec.handy.CheckoutTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuestDetailsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = CheckoutTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The questionnaire as a pack row's buy button opens it, for the second seeded pack. */
    private GuestDetailsActivity questionnaire() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuestDetailsActivity.class)
                .putExtra("nutrition_id", "2").putExtra("nutrition_name", "Sports nutrition")
                .putExtra("nutrition_price", "40").putExtra("is_purchase", "0");
        return Robolectric.buildActivity(GuestDetailsActivity.class, intent).setup().get();
    }

    private static void fill(GuestDetailsActivity form, String phone) {
        type(form, R.id.first_name_et, "Sara");
        type(form, R.id.last_name_et, "Khan");
        type(form, R.id.email_et, "sara@example.com");
        type(form, R.id.phone_no_et, phone);
        type(form, R.id.age_et, "29");
        type(form, R.id.height_et, "170");
        type(form, R.id.weight_et, "61");
        type(form, R.id.allergies_et, "Nuts");
        form.findViewById(R.id.gender_et).performClick();
        ListView genders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        genders.performItemClick(genders.getAdapter().getView(1, null, genders), 1, 1); // Female
    }

    /** A guest answers the questionnaire and gets to the pack's payment page. */
    private PaymentActivity submitted() throws Exception {
        GuestDetailsActivity form = questionnaire();
        fill(form, "55598765");
        form.findViewById(R.id.submit_btn).performClick();
        Intent payment = nextScreen(form);
        assertTrue(form.isFinishing());
        return Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void buyPack() throws Exception {
        PaymentActivity payment = submitted();
        String guestId = SmartApplication.instance.getPreferences().getString("getUserId", "");
        JSONObject guest = server.store.find("guests", "u_id", guestId);
        assertEquals("2", guest.getString("gender"));
        assertEquals("Nuts", guest.getString("allergies_from_any_kind_of_food"));
        assertEquals("N/A", guest.getString("chronic_disease"));

        String paymentId = new JSONObject(new JSONObject(payment.getIntent().getStringExtra("response")).getString("data")).getString("payment_id");
        markPaid(server, paymentId);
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
        assertEquals(View.GONE, invoice.findViewById(R.id.txtUserAddress).getVisibility());
        assertEquals("40 KD", text(invoice, R.id.txtGrandTotal));
    }

    @Test
    public void packPaymentDeclined() throws Exception {
        PaymentActivity payment = submitted();
        finishGatewayPage(payment);
        Intent home = nextScreen(payment);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("DECLINE", false));
        assertEquals(1, server.store.table("pack_orders").length()); // only the seeded one
    }

    @Test
    public void cancelClosesThePaymentPage() throws Exception {
        PaymentActivity payment = submitted();
        payment.findViewById(R.id.cancel_btn).performClick();
        assertTrue(payment.isFinishing());
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void questionnaireFieldChecks() throws Exception {
        GuestDetailsActivity form = questionnaire();
        form.findViewById(R.id.submit_btn).performClick();
        for (int id : new int[]{R.id.first_name_et, R.id.last_name_et, R.id.email_et, R.id.phone_no_et, R.id.age_et,
                R.id.height_et, R.id.weight_et, R.id.gender_et})
            assertNotNull(((TextView) form.findViewById(id)).getCompoundDrawables()[2]);

        // +965 numbers have 8 digits
        fill(form, "5559876");
        form.findViewById(R.id.submit_btn).performClick();
        assertEquals(form.getString(R.string.validation_short_phone_no), snackbarText(form));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.store.table("guests").length());
    }

    @Test
    public void mobileOfAnAccountIsRefused() throws Exception {
        server.store.table("users").put(new JSONObject().put("u_id", "50").put("role_id", "3").put("mobile", "55598765"));
        final GuestDetailsActivity form = questionnaire();
        fill(form, "55598765");
        form.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> form.getString(R.string.validation_invalid_mobile).equals(snackbarText(form)));
        assertTrue(!form.isFinishing());
    }
}
