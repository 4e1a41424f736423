package com.beldetec.handy;

import static com.beldetec.handy.CheckoutTestSupport.addProduct;
import static com.beldetec.handy.CheckoutTestSupport.bagLine;
import static com.beldetec.handy.CheckoutTestSupport.finishGatewayPage;
import static com.beldetec.handy.CheckoutTestSupport.nextScreen;
import static com.beldetec.handy.CheckoutTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.drhanadi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = CheckoutTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The pack list that a declined payment leads to shows the payment error. */
    private static void assertDeclineShown(Intent home) {
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("DECLINE", false));
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.payment_error_mes), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void checkoutDeclined() throws Exception {
        // a guest checks out the bag at a new address
        addProduct(server, "901", "Oats", "2.5");
        ArrayList<HashMap<String, String>> lines = new ArrayList<>();
        lines.add(bagLine("901", "Oats", "1.0", "3"));
        ShippingAddressesActivity list = Robolectric.buildActivity(ShippingAddressesActivity.class,
                CheckoutTestSupport.shippingIntent(RuntimeEnvironment.getApplication(), lines)).setup().get();
        AddShippingAddressActivity form = Robolectric.buildActivity(AddShippingAddressActivity.class, nextScreen(list)).setup().get();
        type(form, R.id.editNewAddressProfileName, "Home");
        type(form, R.id.editFirstName, "Sara");
        type(form, R.id.editLastName, "Khan");
        type(form, R.id.editEmail, "sara@example.com");
        type(form, R.id.editBlock, "1");
        type(form, R.id.editStreet, "Street 1");
        type(form, R.id.editHouse, "3");
        type(form, R.id.editPhone, "55598765");
        form.findViewById(R.id.btnCheckOut).performClick();
        ProductPaymentActivity payment = Robolectric.buildActivity(ProductPaymentActivity.class, nextScreen(form)).setup().get();

        // the order is priced by the server: 3 x 2.5
        JSONObject checkout = new JSONObject(payment.getIntent().getStringExtra("response"));
        assertEquals("7.5", server.store.find("payments", "payment_id", checkout.getString("payment_id")).getString("amount"));
        assertEquals("Street 1", checkout.getJSONArray("data").getJSONObject(0).getJSONObject("shipingDetails").getString("street"));
        WebView page = (WebView) payment.findViewById(R.id.webPayment);
        assertEquals(checkout.getString("url"), shadowOf(page).getLastLoadedUrl());

        finishGatewayPage(payment);
        assertDeclineShown(nextScreen(payment));
    }

    @Test
    public void checkoutPaid() throws Exception {
        server.store.table("carts").put(new JSONObject().put("u_id", "3").put("device_uid", "").put("product_id", "901").put("qty", "2"));
        Intent invoice = CheckoutTestSupport.paidCheckout(server);
        assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        assertEquals("0", invoice.getStringExtra("flag1"));
        JSONObject order = server.store.find("product_orders", "payment_id", invoice.getStringExtra("paymentId"));
        assertEquals("9.0", order.getString("total"));
        assertEquals(2, new JSONArray(order.getString("lines")).length());
        assertNull(server.store.find("carts", "product_id", "901")); // bought, so out of the bag
    }

    @Test
    public void successPageOfUnpaidPaymentIsRefused() throws Exception {
        ProductPaymentActivity payment = CheckoutTestSupport.checkOutAtSavedAddress(server);
        String id = new JSONObject(payment.getIntent().getStringExtra("response")).getString("payment_id");
        WebView page = (WebView) payment.findViewById(R.id.webPayment);
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:8765/api/livePaymetSuccess?id=" + id);
        assertDeclineShown(nextScreen(payment));
        assertNull(server.store.find("product_orders", "payment_id", id));
    }
}
