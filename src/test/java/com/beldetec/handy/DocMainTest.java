/*
 * Tests the doctor's home screen as a logged-in doctor. The screen is a three-page ViewPager with
 * a title bar and three footer icons. The start helper opens it with or without a "set_page"
 * extra, and assertPage checks the current page, the title and which icon shows its active
 * drawable, all together. Tests move between pages by dragging and tapping, check that the extra
 * picks the opening page ignoring case, and check the profile page's text from the stubbed
 * getStaticPages reply, or its snackbar when the request is refused.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drhanadi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Reply;

public class DocMainTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        logInAs("1", DOCTOR);
        // The info area's endpoint, in the shape DoctorProfileFragment reads.
        server.on("getStaticPages", req -> Reply.ok(new JSONArray().put(new JSONObject().put("bio_section", "<p>Nutritionist.</p>")
                .put("company_address", "Salmiya").put("phone_number", "+965 5551 2345").put("termsandcondition_description", ""))));
    }

    /** As LoginActivity starts it (no set_page) or the drawer and the answer screen do (with one). */
    static DocMainActivity start(String setPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocMainActivity.class);
        // A null page leaves the extra off, which is how the login screen starts this activity.
        if (setPage != null)
            intent.putExtra("set_page", setPage);
        return Robolectric.buildActivity(DocMainActivity.class, intent).setup().get();
    }

    /**
     * Index i of icons pairs with row i of drawables, where entry 1 is the active image. So only
     * the icon at the current page is active. For example, page 1 expects home, list_active and
     * profile.
     */
    private static void assertPage(DocMainActivity home, int page, String title) {
        assertEquals(page, ((ViewPager) home.findViewById(R.id.doc_viewpager)).getCurrentItem());
        assertEquals(title, ((TextView) home.findViewById(R.id.header_toolbar_tv)).getText().toString());
        int[] icons = {R.id.userlist_respond_iv, R.id.userlist_edit_iv, R.id.doc_profile_iv};
        int[][] drawables = {{R.drawable.home, R.drawable.home_active}, {R.drawable.list, R.drawable.list_active},
                {R.drawable.profile, R.drawable.profile_active}};
        // getCreatedFromResId returns the resource id the drawable was built from, which tells the
        // active and inactive images apart.
        for (int i = 0; i < 3; i++)
            assertEquals(drawables[i][i == page ? 1 : 0],
                    shadowOf(((ImageView) home.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void doctorHome() throws Exception {
        DocMainActivity home = start(null);
        assertPage(home, 0, "Home");

        // Dragging from 90% to 10% of the width, along the middle, swipes one page and moves from
        // page 0 to page 1.
        drag(home.findViewById(R.id.doc_viewpager), 0.9f, 0.5f, 0.1f, 0.5f);
        assertPage(home, 1, "Users");
        home.findViewById(R.id.doc_profile_iv).performClick();
        assertPage(home, 2, "Profile");
        home.findViewById(R.id.userlist_edit_iv).performClick();
        assertPage(home, 1, "Users");
        home.findViewById(R.id.userlist_respond_iv).performClick();
        assertPage(home, 0, "Home");
    }

    @Test
    public void opensAtTheNamedPageIgnoringCase() {
        // "EDIT" opens page 1, so the extra is matched ignoring case. An unknown value such as
        // "other" falls back to page 0.
        assertPage(start("EDIT"), 1, "Users");
        assertPage(start("profile"), 2, "Profile");
        assertPage(start("respond"), 0, "Home");
        assertPage(start("other"), 0, "Home");
    }

    @Test
    public void doctorProfilePage() throws Exception {
        final DocMainActivity home = start("profile");
        final TextView bio = (TextView) home.findViewById(R.id.doc_bio_tv);
        // The bio fills in after start, so the test waits for text before reading it.
        waitUntil(() -> bio.getText().length() > 0);
        // The served bio is "<p>Nutritionist.</p>". trim allows for whitespace the paragraph
        // markup may leave around the text.
        assertEquals("Nutritionist.", bio.getText().toString().trim());
        assertEquals("Salmiya", ((TextView) home.findViewById(R.id.doc_address_tv)).getText().toString());
        assertEquals("+965 5551 2345", ((TextView) home.findViewById(R.id.doc_mobile_tv)).getText().toString());
        // "Jane Doe" is not part of the stubbed getStaticPages reply, so the name comes from the
        // logged-in doctor.
        assertEquals("Jane Doe", ((TextView) home.findViewById(R.id.doc_bio_name_tv)).getText().toString());
        assertEquals(R.drawable.profile_grey,
                shadowOf(((ImageView) home.findViewById(R.id.doc_bio_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void profilePageRefusalSaysNoData() throws Exception {
        // Replaces the handler set in setUp, so the profile request gets status 400.
        server.on("getStaticPages", req -> Reply.status(400, "refused"));
        final DocMainActivity home = start("profile");
        // A 400 reply must show "No data found" in the snackbar.
        waitUntil(() -> shows(home.getSnackbarContainer(), "No data found"));
    }
}
