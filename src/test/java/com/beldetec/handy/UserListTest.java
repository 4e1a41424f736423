/*
 * Checks the doctor's user list. setUp adds a consumer known only through guest details, plus a
 * schedule from admin "1" to him, so the list shows two rows. users() reads the rows, filters them
 * through the toolbar search, and opens a row's edit button into SubscribeActivity with that
 * schedule's extras. It then clears the search and pulls to refresh against a reply whose user has
 * no guest details. A separate test logs in as a sub-admin and expects the empty-state layout.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.drhanadi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import server.Reply;



public class UserListTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        logInAs("1", DOCTOR);
        // A consumer (guest details only) answered after the seed's Nour Ali, so the server lists him first.
        server.store.table("guests").put(new JSONObject().put("u_id", "4").put("firstname", "Zaid").put("lastname", "Omar").put("mobile", "55500004"));
        // admin_id "1" matches the doctor logged in above, and to_user_id "4" matches the guest
        // row, which links Zaid to this doctor.
        server.store.table("food_schedules").put(new JSONObject().put("foodSchedule_id", "2").put("admin_id", "1").put("to_user_id", "4")
                .put("nutrition_id", "1").put("food_schedule", "Soup at night.").put("timestamp", "2024-06-01 09:00:00"));
    }

    @Test
    public void users() throws Exception {
        DocMainActivity home = DocMainTest.start("edit");
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.user_list_rv);
        // Two rows: the consumer already stored and the guest added in setUp.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Nour Ali", text(list.getChildAt(0), R.id.patient_name_tv));
        assertEquals("55512345", text(list.getChildAt(0), R.id.patient_phone_tv));
        assertEquals("10 Mar 2024", text(list.getChildAt(0), R.id.query_date_tv));
        assertEquals("Zaid Omar", text(list.getChildAt(1), R.id.patient_name_tv));

        MenuItem search = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("oma", false);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Zaid Omar", text(list.getChildAt(0), R.id.patient_name_tv));

        list.getChildAt(0).findViewById(R.id.edit_btn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        // The extras carry the id and timestamp of setUp's schedule record, and the consumer's id
        // "4" comes back from the parcelable's getBrand.
        assertEquals("2", next.getStringExtra("foodSchedule_id"));
        assertEquals("2024-06-01 09:00:00", next.getStringExtra("created_on"));
        assertEquals("4", ((ProductInfo) next.getParcelableExtra("consumer_details")).getBrand());

        // Clearing the search lists every user again.
        ((SearchView) search.getActionView()).setQuery("", false);
        waitUntil(() -> list.getChildCount() == 2);

        // A refresh whose reply has a user without guest details keeps the list shown, and its rows open.
        server.on("allUserList", req -> Reply.ok(new JSONArray().put(new JSONObject().put("guestData", new JSONArray()))));
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.userlist_swipe_refresh_layout);
        RespondTest.pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());
        // getChildAt(1) would be null had the refresh emptied the list. The row must still exist
        // and open SubscribeActivity.
        list.getChildAt(1).performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subAdminWithoutAnswersSeesNoUsers() throws Exception {
        // Logging in as "2" replaces setUp's doctor login. The test relies on this user having no
        // schedules, so only the empty-state layout becomes visible.
        logInAs("2", SUB_ADMIN);
        final DocMainActivity home = DocMainTest.start("edit");
        waitUntil(() -> home.findViewById(R.id.no_responded_user_rl).getVisibility() == View.VISIBLE);
    }
}
