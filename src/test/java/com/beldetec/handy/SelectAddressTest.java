/*
 * Robolectric tests of picking a shipping address on a map from the add-address form. The form
 * starts SelectAddressActivity for result, a place search moves the map and fills the search field
 * with the address found there, and the confirmed result splits into street, area and block
 * fields. Opening the map again passes the picked position back in, and cancelling either picker
 * leaves the typed form as it was.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.drhanadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectAddressTest extends AppTest {

    private AddShippingAddressActivity form() {
        // Built with no extras, as a new address.
        return Robolectric.buildActivity(AddShippingAddressActivity.class).setup().get();
    }

    @Test
    public void pickAddressOnMap() throws Exception {
        AddShippingAddressActivity form = form();
        // The map icon starts the map screen for result; its intent is replayed so the map screen
        // sees the same extras.
        form.findViewById(R.id.imgMap).performClick();
        IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        SelectAddressActivity map = Robolectric.buildActivity(SelectAddressActivity.class, open.intent).setup().get();

        final EditText search = (EditText) map.findViewById(R.id.place_autocomplete_search_input);
        search.setText("salmiya");
        // Submits the search as the keyboard's search key does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the camera goes to the place found, and the address under it is shown
        waitUntil(() -> search.getText().toString().equals("Block 4, Street 10, Salmiya"));
        map.findViewById(R.id.btnConfirm).performClick();
        // Confirm hands back RESULT_OK with the chosen address.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

        // The map's result intent is fed back to the form as the platform would on return.
        shadowOf(form).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("Street 10", text(form, R.id.editStreet));
        assertEquals("Salmiya", text(form, R.id.editArea));
        assertEquals("Block 4", text(form, R.id.editBlock));
        // The profile name gets the full line, while the parts go to their own fields.
        assertEquals("Block 4, Street 10, Salmiya", text(form, R.id.editNewAddressProfileName));

        // the map opens again at the picked place
        form.findViewById(R.id.imgMap).performClick();
        Intent again = shadowOf(form).getNextStartedActivityForResult().intent;
        // The reopened map gets the picked place as a list of string maps, with the latitude kept
        // as text.
        assertEquals("29.3375", ((ArrayList<HashMap<String, String>>) again.getSerializableExtra("IN_SELECTED_ADDRESS")).get(0).get("LATITUDE"));
    }

    @Test
    public void backFromPickersKeepsTheForm() throws Exception {
        AddShippingAddressActivity form = form();
        type(form, R.id.editFirstName, "Nour");
        // The map and the country code field both open pickers; each is cancelled in turn.
        for (int picker : new int[]{R.id.imgMap, R.id.editCode}) {
            form.findViewById(picker).performClick();
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        }
        // Cancelled pickers neither close the form nor clear what was typed.
        assertFalse(form.isFinishing());
        assertEquals("Nour", text(form, R.id.editFirstName));
    }
}
