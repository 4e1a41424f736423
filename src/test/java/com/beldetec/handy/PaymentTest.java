/*
 * Drives the web-payment checkout against the in-process server. A bag is checked out to an
 * address, and the payment screen loads the gateway URL returned by the checkout reply. Finishing
 * the page in the web view then leads either to the invoice or to the decline path.
 * assertDeclineShown is the shared ending for every refused payment. The server's store is seeded
 * before each flow and read afterwards to check what was charged and ordered.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldetec.smart.framework.AppUtils;
import com.drhanadi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends AppTest {

    /** A declined payment leads to the pack list, which shows the payment error. */
    static void assertDeclineShown(Intent home) {
        // A decline must lead to HomeActivity, and the intent is replayed into a real HomeActivity
        // so its dialog can be read. The latest dialog must carry the payment error text.
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.payment_error_mes), message.getText().toString());
    }

    @Test
    public void checkoutDeclined() throws Exception {
        // a guest checks the bag out at a new address
        String device = AppUtils.getDeviceId(RuntimeEnvironment.getApplication());
        server.store.table("carts").put(new JSONObject().put("u_id", "").put("device_uid", device).put("product_id", "2").put("qty", "3"));
        ShippingAddressesActivity list = checkOutBag();
        AddShippingAddressActivity form = Robolectric.buildActivity(AddShippingAddressActivity.class, nextScreen(list)).setup().get();
        // The price changes after the bag screen has already shown the old one, and the charge
        // must use the current price: 3 units × 2.5 = 7.5.
        server.store.find("products", "product_id", "2").put("price", "2.5"); // since the bag was shown: the order has it
        fill(form, ADDRESS, "Home", "Sara", "Khan", "sara@example.com", "1", "Street 1", "3", "55598765");
        form.findViewById(R.id.btnCheckOut).performClick();
        ProductPaymentActivity payment = Robolectric.buildActivity(ProductPaymentActivity.class, nextScreen(form)).setup().get();

        JSONObject checkout = new JSONObject(payment.getIntent().getStringExtra("response"));
        // The amount is looked up in the server's payments table by the id the checkout reply
        // handed to the payment screen, not read from the screen.
        assertEquals("7.5", server.store.find("payments", "payment_id", checkout.getString("payment_id")).getString("amount"));
        assertEquals("Street 1", checkout.getJSONArray("data").getJSONObject(0).getJSONObject("shipingDetails").getString("street"));
        // The web view must load exactly the gateway URL from the checkout reply.
        assertEquals(checkout.getString("url"), shadowOf((WebView) payment.findViewById(R.id.webPayment)).getLastLoadedUrl());

        // Ending the gateway page here leads to the decline path, which the next line checks.
        finishGatewayPage(payment);
        assertDeclineShown(nextScreen(payment));
    }

    @Test
    public void checkoutPaid() throws Exception {
        Intent invoice = paidCheckout();
        assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        JSONObject order = server.store.find("product_orders", "payment_id", invoice.getStringExtra("paymentId"));
        // The order totals 18.5 over two lines. Only the sold-out product 8 is left in user 3's
        // cart, so the paid lines are taken out of it.
        assertEquals("18.5", order.getString("total"));
        assertEquals(2, new JSONArray(order.getString("lines")).length());
        assertEquals("8", server.store.find("carts", "u_id", "3").getString("product_id")); // only the sold-out one stays
    }

    @Test
    public void successPageOfUnpaidPaymentIsRefused() throws Exception {
        ProductPaymentActivity payment = checkOutAtSavedAddress();
        String id = new JSONObject(payment.getIntent().getStringExtra("response")).getString("payment_id");
        WebView page = (WebView) payment.findViewById(R.id.webPayment);
        // The success URL is fed straight to the web view client for a payment the server has not
        // marked paid. The app must still show the decline and create no order for that payment
        // id.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:8765/api/livePaymetSuccess?id=" + id);
        assertDeclineShown(nextScreen(payment));
        assertNull(server.store.find("product_orders", "payment_id", id));
    }
}
