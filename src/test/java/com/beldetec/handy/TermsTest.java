/*
 * Opens the terms and conditions screen and checks two things: its body, filled in after the
 * activity starts, matches the expected terms, and its toolbar title is the terms_conditions
 * string.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.drhanadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TermsTest extends AppTest {

    @Test
    public void termsAndConditions() throws Exception {
        final TermsConditions terms = Robolectric.buildActivity(TermsConditions.class).setup().get();
        final TextView text = (TextView) terms.findViewById(R.id.t_and_c_tv);
        // The text view stays empty until the content arrives, so any non-zero length means it has
        // been filled.
        waitUntil(() -> text.length() > 0);
        assertEquals("Terms and conditions\nPlans are personal and may not be shared. Packs are paid in advance.",
                text.getText().toString().trim());
        assertEquals(terms.getString(R.string.terms_conditions),
                ((TextView) terms.findViewById(R.id.header_toolbar_tv)).getText().toString());
    }
}
