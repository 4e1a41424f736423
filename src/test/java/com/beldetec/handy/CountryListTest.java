/*
 * Tests the country-code picker as RegisterActivity opens it for a result. Setup taps the code
 * field, captures the started intent, builds the picker from it and waits for its adapter. Tests
 * then type into the toolbar SearchView and read the rows. The picker's result goes back to the
 * register screen through receiveResult, so the hand-off between the two activities is checked end
 * to end.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drhanadi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class CountryListTest extends AppTest {

    /**
     * These three fields are rebuilt before every test, so each test starts with an untouched
     * picker and a fresh request.
     */
    private RegisterActivity register;
    private ShadowActivity.IntentForResult request;
    private CountryListActivity picker;

    @Before
    public void openPickerFromRegister() throws Exception {
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.txt_country_code).performClick();
        request = shadowOf(register).getNextStartedActivityForResult();
        picker = Robolectric.buildActivity(CountryListActivity.class, request.intent).setup().get();
        // countryAdapter is null until the list is loaded, so no test may touch it before this
        // wait.
        waitUntil(() -> picker.countryAdapter != null);
    }

    /**
     * Calls setQuery with submit false, which drives the filter as typing would, without a search
     * submission.
     */
    private void type(String text) {
        Toolbar toolbar = (Toolbar) picker.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
    }

    @Test
    public void pickCountryCode() throws Exception {
        // 245 rows is the full, unfiltered list.
        assertEquals(245, picker.countryAdapter.getItemCount());

        // "egy" matches one country only, so the filtered adapter holds a single row.
        type("egy");
        assertEquals(1, picker.countryAdapter.getItemCount());
        View egypt = row(picker.countryRecyclerView, 0);
        assertEquals("Egypt", text(egypt, R.id.txt_country_name));
        assertEquals("+20", text(egypt, R.id.txt_country_code));
        assertNotNull(((ImageView) egypt.findViewById(R.id.image)).getDrawable());

        egypt.findViewById(R.id.txt_country_name).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // receiveResult delivers the picker's result intent to register as onActivityResult would.
        // Only then does the register screen show the picked code.
        shadowOf(register).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+20", ((TextView) register.findViewById(R.id.txt_country_code)).getText().toString());
    }

    @Test
    public void filterIgnoresCaseAndEmptyTextShowsEveryCountry() throws Exception {
        // An upper-case query still finds Kuwait, which shows the filter ignores case.
        type("KUWAIT");
        assertEquals("+965", text(row(picker.countryRecyclerView, 0), R.id.txt_country_code));

        // Clearing the query brings back all 245 rows.
        type("");
        assertEquals(245, picker.countryAdapter.getItemCount());
    }

    @Test
    public void backHandsNoCodeToTheCaller() throws Exception {
        tapBack(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(register).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick leaves "+965", the code the register screen already showed.
        assertEquals("+965", ((TextView) register.findViewById(R.id.txt_country_code)).getText().toString());
    }
}
