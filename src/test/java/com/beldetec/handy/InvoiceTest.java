/*
 * Checks the invoice screen for the checkout intent that paidCheckout builds. The test waits for
 * the terms text loaded from the server, then checks the order header, the user details, the
 * product rows and the totals. It ends by confirming that Done opens the home activity with the
 * task cleared and finishes the invoice.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h800dp") // a phone's height: room for the rows under the invoice's header
public class InvoiceTest extends AppTest {

    @Test
    public void invoice() throws Exception {
        SmartApplication.instance.putString("selected_locale", "en"); // chosen at the splash: the terms come in English
        Intent paid = paidCheckout();
        final InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, paid).setup().get();
        // The terms arrive asynchronously, so seeing their opening words marks the screen as
        // loaded before anything else is checked.
        waitUntil(() -> text(invoice, R.id.txt_termsandcondition).startsWith("Goods are delivered"));
        assertEquals(paid.getStringExtra("paymentId"), text(invoice, R.id.txtOrderNumber));
        // The order date is today, compared using the same AppUtils call the screen uses.
        assertEquals(AppUtils.getCurrentDate(), text(invoice, R.id.txtOrderDate));
        assertEquals("Nour Ali", text(invoice, R.id.txtUserName));
        assertEquals("Home,Street 10,Salmiya", text(invoice, R.id.txtUserAddress));
        assertEquals("55512345", text(invoice, R.id.txtMobile));
        RecyclerView rows = (RecyclerView) invoice.findViewById(R.id.rvProductList);
        assertEquals(2, rows.getChildCount());
        assertEquals("2 " + invoice.getString(R.string.items), text(rows.getChildAt(0), R.id.txtQty));
        String kd = invoice.getString(R.string.kd);
        // Row 0 shows the unit price, 4.5 for 2 items. The subtotal of 18.5 is 2 x 4.5 + 9.5 from
        // the second row.
        assertEquals(kd + " 4.5", text(rows.getChildAt(0), R.id.txtPrice));
        assertEquals(kd + " 18.5", text(invoice, R.id.txtSubTotal));
        // The grand total equals the subtotal, so this checkout adds no extra charge.
        assertEquals(kd + " 18.5", text(invoice, R.id.txtGrandTotal));

        invoice.findViewById(R.id.btnDone).performClick();
        Intent home = nextScreen(invoice);
        assertEquals(HomeActivity_New.class.getName(), home.getComponent().getClassName());
        // Only the CLEAR_TASK bit is checked, so other flags may also be set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(invoice.isFinishing());
    }
}
