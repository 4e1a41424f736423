package com.beldetec.handy;

import static com.beldetec.handy.CheckoutTestSupport.logInConsumer;
import static com.beldetec.handy.CheckoutTestSupport.type;
import static com.beldetec.handy.CheckoutTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetec.handy.CheckoutTestSupport.KnownPlacesGeocoder;
import com.drhanadi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.HashMap;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KnownPlacesGeocoder.class)
public class SelectAddressTest {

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

    /** The address form as ShippingAddressesActivity's add button opens it from the bag. */
    private AddShippingAddressActivity form() {
        ArrayList<HashMap<String, String>> lines = new ArrayList<>();
        lines.add(CheckoutTestSupport.bagLine("901", "Oats", "2.5", "2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddShippingAddressActivity.class)
                .putExtra("SELECT_ADDRESS", lines).putExtra("PROFILE", false);
        return Robolectric.buildActivity(AddShippingAddressActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickAddressOnMap() throws Exception {
        KnownPlacesGeocoder.place(29.3375, 48.0758, "Block 4, Street 10, Salmiya", "Street 10", "Salmiya", "Block 4");
        AddShippingAddressActivity form = form();
        form.findViewById(R.id.imgMap).performClick();
        IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        final SelectAddressActivity map = Robolectric.buildActivity(SelectAddressActivity.class, open.intent).setup().get();

        final EditText search = (EditText) map.findViewById(R.id.place_autocomplete_search_input);
        search.setText("salmiya");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the camera goes to the place, and the address under it is shown
        waitFor(() -> search.getText().toString().equals("Block 4, Street 10, Salmiya"));
        map.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

        shadowOf(form).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("Street 10", text(form, R.id.editStreet));
        assertEquals("Salmiya", text(form, R.id.editArea));
        assertEquals("Block 4", text(form, R.id.editBlock));
        assertEquals("Block 4, Street 10, Salmiya", text(form, R.id.editNewAddressProfileName));

        // the map opens again at the picked place
        form.findViewById(R.id.imgMap).performClick();
        Intent again = shadowOf(form).getNextStartedActivityForResult().intent;
        HashMap<String, String> start = ((ArrayList<HashMap<String, String>>) again.getSerializableExtra("IN_SELECTED_ADDRESS")).get(0);
        assertEquals("29.3375", start.get("LATITUDE"));
    }

    @Test
    public void backFromPickersKeepsTheForm() throws Exception {
        AddShippingAddressActivity form = form();
        type(form, R.id.editFirstName, "Nour");
        form.findViewById(R.id.imgMap).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        form.findViewById(R.id.editCode).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(form.isFinishing());
        assertEquals("Nour", text(form, R.id.editFirstName));
    }
}
