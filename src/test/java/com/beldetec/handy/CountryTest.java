/*
 * Tests CountryActivity, which loads countries from the server and returns the chosen one as the
 * extras "id", "url" and "name". The countries helper builds the screen and waits until the three
 * served countries are in filteredCountries. Tests then search, pick a row or use the select-all
 * button, and read the result intent. The last test makes the load fail and checks that a search
 * on the empty list finds nothing.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.drhanadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Reply;

public class CountryTest extends AppTest {

    /**
     * The wait for a size of 3 ties this helper to the three countries the test server serves. If
     * that data changes, every caller stalls here.
     */
    private static CountryActivity countries(Intent intent) throws Exception {
        final CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, intent).setup().get();
        waitUntil(() -> countries.filteredCountries.size() == 3);
        return countries;
    }

    @Test
    public void pickACountry() throws Exception {
        CountryActivity countries = countries(new Intent());
        // Without the "All" extra, the select-all button stays hidden.
        assertEquals(View.GONE, countries.findViewById(R.id.btnSelectAll).getVisibility());
        assertEquals("Kuwait", text(row(countries.countryList, 0), R.id.txtCountryNam));

        SearchView field = (SearchView) countries.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "ARA" matches two names, and United Arab Emirates sorts second.
        field.setQuery("ARA", false);
        assertEquals(2, countries.countryList.getAdapter().getItemCount());
        assertEquals("United Arab Emirates", text(row(countries.countryList, 1), R.id.txtCountryNam));
        row(countries.countryList, 1).performClick();

        Intent result = shadowOf(countries).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        assertEquals("3", result.getStringExtra("id"));
        assertEquals("http://127.0.0.1:8765/images/flag_ae.png", result.getStringExtra("url"));
        assertEquals("United Arab Emirates", result.getStringExtra("name"));
    }

    @Test
    public void pickAllCountries() throws Exception {
        // The boolean "All" extra makes the select-all button visible for the tap below.
        CountryActivity countries = countries(new Intent().putExtra("All", true));

        countries.findViewById(R.id.btnSelectAll).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        // Select-all returns an empty id and the default flag URL instead of a single country.
        assertEquals("", shadowOf(countries).getResultIntent().getStringExtra("id"));
        assertEquals("http://127.0.0.1:8765/images/defaultcountry.png", shadowOf(countries).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void searchAfterAFailedLoad() throws Exception {
        // Makes the country list endpoint answer with status 500.
        server.on("getCountryList", req -> Reply.status(500, "x"));
        CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, new Intent()).setup().get();
        // The progress dialog closing shows that the failed load has been handled.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        ((SearchView) countries.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("ara", false);
        // Filtering after the failure must give zero matches rather than throw.
        assertEquals(0, countries.filteredCountries.size());
    }
}
