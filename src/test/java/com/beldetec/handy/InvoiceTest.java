package com.beldetec.handy;

import static com.beldetec.handy.CheckoutTestSupport.nextScreen;
import static com.beldetec.handy.CheckoutTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.beldetec.smart.framework.AppUtils;
import com.drhanadi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone's height, for the rows under the invoice's header
public class InvoiceTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = CheckoutTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void invoice() throws Exception {
        Intent paid = CheckoutTestSupport.paidCheckout(server);
        final InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, paid).setup().get();
        waitFor(() -> text(invoice, R.id.txt_termsandcondition).startsWith("Goods are delivered"));

        assertEquals(paid.getStringExtra("paymentId"), text(invoice, R.id.txtOrderNumber));
        assertEquals(AppUtils.getCurrentDate(), text(invoice, R.id.txtOrderDate));
        assertEquals("Nour Ali", text(invoice, R.id.txtUserName));
        assertEquals("Home,Street 10,Salmiya", text(invoice, R.id.txtUserAddress));
        assertEquals("55512345", text(invoice, R.id.txtMobile));
        RecyclerView rows = (RecyclerView) invoice.findViewById(R.id.rvProductList);
        assertEquals(2, rows.getChildCount());
        TextView qty = (TextView) rows.getChildAt(0).findViewById(R.id.txtQty);
        TextView price = (TextView) rows.getChildAt(0).findViewById(R.id.txtPrice);
        assertEquals("2 " + invoice.getString(R.string.items), qty.getText().toString());
        assertEquals(invoice.getString(R.string.kd) + " 2.5", price.getText().toString());
        assertEquals(invoice.getString(R.string.kd) + " 9.0", text(invoice, R.id.txtSubTotal));
        assertEquals(invoice.getString(R.string.kd) + " 9.0", text(invoice, R.id.txtGrandTotal));

        invoice.findViewById(R.id.btnDone).performClick();
        Intent home = nextScreen(invoice);
        assertEquals(HomeActivity_New.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(invoice.isFinishing());
    }
}
