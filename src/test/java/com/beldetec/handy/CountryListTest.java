package com.beldetec.handy;

import static com.beldetec.handy.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drhanadi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CountryListTest {

    private RegisterActivity register;
    private ShadowActivity.IntentForResult request;
    private CountryListActivity picker;

    @Before
    public void openPickerFromRegister() throws Exception {
        AccountTestSupport.grantPermissions();
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.txt_country_code).performClick();
        request = shadowOf(register).getNextStartedActivityForResult();
        picker = Robolectric.buildActivity(CountryListActivity.class, request.intent).setup().get();
        waitUntil(() -> picker.countryAdapter != null);
    }

    private void type(String text) {
        Toolbar toolbar = (Toolbar) picker.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
    }

    private RecyclerView.ViewHolder row(int position) {
        RecyclerView list = picker.countryRecyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void pickCountryCode() throws Exception {
        assertEquals(245, picker.countryAdapter.getItemCount());

        type("egy");
        assertEquals(1, picker.countryAdapter.getItemCount());
        RecyclerView.ViewHolder egypt = row(0);
        assertEquals("Egypt", ((TextView) egypt.itemView.findViewById(R.id.txt_country_name)).getText().toString());
        assertEquals("+20", ((TextView) egypt.itemView.findViewById(R.id.txt_country_code)).getText().toString());
        assertNotNull(((ImageView) egypt.itemView.findViewById(R.id.image)).getDrawable());

        egypt.itemView.findViewById(R.id.txt_country_name).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(register).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+20", ((TextView) register.findViewById(R.id.txt_country_code)).getText().toString());
    }

    @Test
    public void filterIgnoresCaseAndEmptyTextShowsEveryCountry() throws Exception {
        type("KUWAIT");
        assertEquals("+965", ((TextView) row(0).itemView.findViewById(R.id.txt_country_code)).getText().toString());

        type("");
        assertEquals(245, picker.countryAdapter.getItemCount());
    }

    @Test
    public void backHandsNoCodeToTheCaller() throws Exception {
        Toolbar toolbar = (Toolbar) picker.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(register).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("+965", ((TextView) register.findViewById(R.id.txt_country_code)).getText().toString());
    }
}
