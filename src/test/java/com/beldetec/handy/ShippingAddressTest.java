/*
 * Robolectric tests of a consumer's shipping addresses: the list opened from the profile, editing
 * and adding through AddShippingAddressActivity, the country code picker, the form's checks, and
 * the empty case. Each test is logged in as consumer "3"; screens are built from the intents the
 * previous screen started, and their results are handed back to the list by hand, after which the
 * list reloads from the fake server. save taps the form's button and waits until the form closes
 * with RESULT_OK, so a test only continues once the address is stored.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drhanadi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ShippingAddressTest extends AppTest {

    @Before
    public void logIn() throws Exception {
        // Runs before each test; the seeded address named "Home" belongs to this consumer.
        logInAs("3", CONSUMER);
    }

    /** As ProfileActivity's address button starts it. */
    private static <T extends Activity> T fromProfile(Class<T> screen) {
        // The PROFILE extra marks the screen as opened from the profile rather than from the bag.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("PROFILE", true);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Saving is asynchronous, so the form closes only after the server has answered.
     */
    private static void save(AddShippingAddressActivity form) throws Exception {
        form.findViewById(R.id.btnCheckOut).performClick();
        waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void shippingAddresses() throws Exception {
        // A non-default code on the stored address shows whether the edit form loads it and
        // whether saving keeps it.
        server.store.find("addresses", "address", "Home").put("country_code", "+971");
        ShippingAddressesActivity list = fromProfile(ShippingAddressesActivity.class);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvAddressList);
        waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("Nour Ali", text(rows.getChildAt(0), R.id.txtAddressTitle));
        // The address line joins its parts with " , ".
        assertEquals("Home , Street 10 , Salmiya", text(rows.getChildAt(0), R.id.txtAddress));

        rows.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        // The edit button's intent carries the stored address, so the form opens filled.
        AddShippingAddressActivity form = Robolectric.buildActivity(AddShippingAddressActivity.class, edit.intent).setup().get();
        assertEquals("12", text(form, R.id.editHouse));
        assertEquals("+971", text(form, R.id.editCode));
        type(form, R.id.editStreet, "Street 20");
        // Only the street is changed; the country code must survive the save untouched.
        save(form);
        assertEquals("+971", server.store.find("addresses", "address", "Home").getString("country_code"));
        // The list reloads after an OK result from the form.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        waitUntil(() -> text(rows.getChildAt(0), R.id.txtAddress).equals("Home , Street 20 , Salmiya"));
    }

    @Test
    public void addAddressWithPhoneCode() throws Exception {
        ShippingAddressesActivity list = fromProfile(ShippingAddressesActivity.class);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvAddressList);
        waitUntil(() -> rows.getChildCount() == 1);
        list.findViewById(R.id.btnAddAddress).performClick();
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        AddShippingAddressActivity form = Robolectric.buildActivity(AddShippingAddressActivity.class, add.intent).setup().get();
        assertEquals("consumer@example.com", text(form, R.id.editEmail)); // the user's own

        // Tapping the code field opens CountryListActivity for result instead of a keyboard.
        form.findViewById(R.id.editCode).performClick();
        IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CountryListActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picked code comes back in "country_code" and goes into the form.
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("country_code", "+971"));
        // ADDRESS lists the field ids in the same order as these eight values; area is not among
        // them and is typed next.
        fill(form, ADDRESS, "Office", "Nour", "Ali", "nour@example.com", "2", "Gulf Road", "7", "501234567");
        type(form, R.id.editArea, "Marina");
        save(form);
        assertEquals("+971", server.store.find("addresses", "address", "Office").getString("country_code"));
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, null);
        // The new address is appended after the existing one.
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("Office , Gulf Road , Marina", text(rows.getChildAt(1), R.id.txtAddress));
    }

    @Test
    public void addressFieldChecks() throws Exception {
        AddShippingAddressActivity form = fromProfile(AddShippingAddressActivity.class);
        // Only the profile name is filled, so the first check to fail is the first name.
        type(form, R.id.editNewAddressProfileName, "Office");
        form.findViewById(R.id.btnCheckOut).performClick();
        assertEquals(form.getString(R.string.validation_first_name), snackbarText(form));

        // The email is malformed and the phone has 7 digits; the email check fails first.
        fill(form, ADDRESS, "Office", "Nour", "Ali", "not-an-email", "2", "Gulf Road", "7", "5551234");
        form.findViewById(R.id.btnCheckOut).performClick();
        assertEquals(form.getString(R.string.validation_email), snackbarText(form));

        type(form, R.id.editEmail, "nour@example.com"); // and +965 numbers have 8 digits
        form.findViewById(R.id.btnCheckOut).performClick();
        // With the email fixed, the phone length check is the one left failing.
        assertEquals(form.getString(R.string.validation_short_phone_no), snackbarText(form));
        // Gives any save the form might wrongly start time to finish before checking that none
        // happened.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        // No address named "Office" was stored after three refused saves.
        assertNull(server.store.find("addresses", "address", "Office"));
    }

    @Test
    public void withoutAddresses() throws Exception {
        // The consumer has no stored address left.
        server.store.remove("addresses", "u_id", "3");
        final View empty = fromProfile(ShippingAddressesActivity.class).findViewById(R.id.txtDataNotFound);
        // The list shows its empty message once the empty reply is in.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);

        // from the bag: on to a new address, with the bag lines
        ShippingAddressesActivity list = checkOutBag();
        Intent form = nextScreen(list);
        assertEquals(AddShippingAddressActivity.class.getName(), form.getComponent().getClassName());
        // SELECT_ADDRESS marks the form as part of checking out.
        assertTrue(form.hasExtra("SELECT_ADDRESS"));
        assertTrue(list.isFinishing());
    }
}
