package com.beldetec.handy;

import static com.beldetec.handy.CheckoutTestSupport.logInConsumer;
import static com.beldetec.handy.CheckoutTestSupport.snackbarText;
import static com.beldetec.handy.CheckoutTestSupport.type;
import static com.beldetec.handy.CheckoutTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShippingAddressTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = CheckoutTestSupport.startServer();
        logInConsumer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** ShippingAddressesActivity as ProfileActivity's address button starts it. */
    private ShippingAddressesActivity fromProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShippingAddressesActivity.class).putExtra("PROFILE", true);
        return Robolectric.buildActivity(ShippingAddressesActivity.class, intent).setup().get();
    }

    private static String rowText(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void shippingAddresses() throws Exception {
        ShippingAddressesActivity list = fromProfile();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvAddressList);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Nour Ali", rowText(rows, 0, R.id.txtAddressTitle));
        assertEquals("Home , Street 10 , Salmiya", rowText(rows, 0, R.id.txtAddress));

        rows.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        final AddShippingAddressActivity form = Robolectric.buildActivity(AddShippingAddressActivity.class, edit.intent).setup().get();
        assertEquals("12", ((TextView) form.findViewById(R.id.editHouse)).getText().toString());
        type(form, R.id.editStreet, "Street 20");
        form.findViewById(R.id.btnCheckOut).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Street 20", server.store.find("addresses", "product_shipping_address_id", "1").getString("street"));

        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        waitFor(() -> rowText(rows, 0, R.id.txtAddress).equals("Home , Street 20 , Salmiya"));
    }

    @Test
    public void addAddressWithPhoneCode() throws Exception {
        ShippingAddressesActivity list = fromProfile();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvAddressList);
        waitFor(() -> rows.getChildCount() == 1);
        list.findViewById(R.id.btnAddAddress).performClick();
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        AddShippingAddressActivity form = Robolectric.buildActivity(AddShippingAddressActivity.class, add.intent).setup().get();
        // the logged-in user's contact details are filled in
        assertEquals("consumer@example.com", ((TextView) form.findViewById(R.id.editEmail)).getText().toString());

        form.findViewById(R.id.editCode).performClick();
        IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CountryListActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("country_code", "+971"));
        assertEquals("+971", ((TextView) form.findViewById(R.id.editCode)).getText().toString());

        type(form, R.id.editNewAddressProfileName, "Office");
        type(form, R.id.editFirstName, "Nour");
        type(form, R.id.editLastName, "Ali");
        type(form, R.id.editBlock, "2");
        type(form, R.id.editStreet, "Gulf Road");
        type(form, R.id.editArea, "Dubai Marina");
        type(form, R.id.editHouse, "7");
        type(form, R.id.editPhone, "501234567");
        form.findViewById(R.id.btnCheckOut).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("+971", server.store.find("addresses", "address", "Office").getString("country_code"));

        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Office , Gulf Road , Dubai Marina", rowText(rows, 1, R.id.txtAddress));
    }

    @Test
    public void addressFieldChecks() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddShippingAddressActivity.class).putExtra("PROFILE", true);
        AddShippingAddressActivity form = Robolectric.buildActivity(AddShippingAddressActivity.class, intent).setup().get();
        type(form, R.id.editNewAddressProfileName, "Office");
        form.findViewById(R.id.btnCheckOut).performClick();
        assertEquals(form.getString(R.string.validation_first_name), snackbarText(form));

        type(form, R.id.editFirstName, "Nour");
        type(form, R.id.editLastName, "Ali");
        type(form, R.id.editBlock, "2");
        type(form, R.id.editStreet, "Gulf Road");
        type(form, R.id.editHouse, "7");
        type(form, R.id.editEmail, "not-an-email");
        form.findViewById(R.id.btnCheckOut).performClick();
        assertEquals(form.getString(R.string.validation_email), snackbarText(form));

        // +965 numbers have 8 digits
        type(form, R.id.editEmail, "consumer@example.com");
        type(form, R.id.editPhone, "5551234");
        form.findViewById(R.id.btnCheckOut).performClick();
        assertEquals(form.getString(R.string.validation_short_phone_no), snackbarText(form));
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        assertNull(server.store.find("addresses", "address", "Office"));
    }

    @Test
    public void withoutAddresses() throws Exception {
        server.store.remove("addresses", "u_id", "3");
        // from the profile: the empty view
        ShippingAddressesActivity profileList = fromProfile();
        final View empty = profileList.findViewById(R.id.txtDataNotFound);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // from the bag: straight on to a new address, with the bag lines
        Intent fromBag = new Intent(RuntimeEnvironment.getApplication(), ShippingAddressesActivity.class)
                .putExtra("SELECT_ADDRESS", new java.util.ArrayList<>(java.util.Collections.singletonList(
                        CheckoutTestSupport.bagLine("901", "Oats", "2.5", "2"))));
        final ShippingAddressesActivity bagList = Robolectric.buildActivity(ShippingAddressesActivity.class, fromBag).setup().get();
        waitFor(bagList::isFinishing);
        Intent form = shadowOf(bagList).getNextStartedActivity();
        assertEquals(AddShippingAddressActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.hasExtra("SELECT_ADDRESS"));
    }
}
