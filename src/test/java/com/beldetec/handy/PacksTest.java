/*
 * Tests the pack list reached from the home screen's package category, for the logged-in consumer.
 * openPacks clicks the second category row and builds the screen it starts. The tests then wait
 * for the pack rows and the promo icons, expand and collapse the pack details, and follow the
 * promo and buy buttons. The coming-soon switch in the app_icon table must turn buying off.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PacksTest extends AppTest {

    @Before
    public void logIn() throws Exception {
        logInAs("3", CONSUMER);
    }

    /** The pack list as the home screen's "package" category opens it. */
    private HomeActivity openPacks() throws Exception {
        // Home is built with an explicit intent to itself.
        HomeActivity_New home = Robolectric.buildActivity(HomeActivity_New.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity_New.class)).setup().get();
        final RecyclerView categories = (RecyclerView) home.findViewById(R.id.rvCategory);
        // Row 1 is clicked, so at least two category rows must be laid out first.
        waitUntil(() -> categories.getChildCount() > 1);
        categories.getChildAt(1).performClick();
        return Robolectric.buildActivity(HomeActivity.class, nextScreen(home)).setup().get();
    }

    /** The 64-pixel icon of the server, not the placeholder. */
    private static boolean loaded(HomeActivity packs, int id) {
        ImageView icon = (ImageView) packs.findViewById(id);
        // The instanceof check comes first so the cast cannot fail while the placeholder is still
        // showing.
        return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64;
    }

    @Test
    public void packs() throws Exception {
        final HomeActivity packs = openPacks();
        final RecyclerView rows = (RecyclerView) packs.findViewById(R.id.packs_rv);
        // Two packs are seeded, and row 0 is the Weight loss pack priced at 25.
        waitUntil(() -> rows.getChildCount() == 2);
        View row = rows.getChildAt(0);
        assertEquals("Weight loss", text(rows.getChildAt(0), R.id.pack_name_tv));
        assertEquals(packs.getString(R.string.kd) + " 25", text(rows.getChildAt(0), R.id.pack_price_tv));
        assertTrue(SmartApplication.instance.getPreferences().getString("adminDetails", "").contains("Jane")); // the doctor

        View details = row.findViewById(R.id.pack_details_ll);
        // Each tap on the head toggles the details between shown and hidden.
        row.findViewById(R.id.pack_head_ll).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Four weeks of meal plans with weekly follow-up.", text(rows.getChildAt(0), R.id.pack_details_tv));
        row.findViewById(R.id.pack_head_ll).performClick();
        assertEquals(View.GONE, details.getVisibility());

        // Both promo icons must finish loading before their buttons are clicked.
        waitUntil(() -> loaded(packs, R.id.imgPromoItem) && loaded(packs, R.id.imgPromoSale));
        packs.findViewById(R.id.btnPromoItem).performClick();
        assertEquals(PromotionalPacks.class.getName(), nextScreen(packs).getComponent().getClassName());
        packs.findViewById(R.id.btnPromoSale).performClick();
        assertEquals(ProductListActivity.class.getName(), nextScreen(packs).getComponent().getClassName());

        // The buy button passes the pack's id, name and price, plus is_purchase, to the guest
        // details screen.
        row.findViewById(R.id.pack_buy_btn).performClick();
        Intent buy = nextScreen(packs);
        assertEquals(GuestDetailsActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1", buy.getStringExtra("nutrition_id"));
        assertEquals("Weight loss", buy.getStringExtra("nutrition_name"));
        assertEquals("25", buy.getStringExtra("nutrition_price"));
        assertEquals("1", buy.getStringExtra("is_purchase")); // the consumer bought it before
    }

    @Test
    public void comingSoonDisablesBuying() throws Exception {
        // Setting the switch to 0 turns coming soon on, which is read through comingSoonFlag.
        server.store.table("app_icon").getJSONObject(0).put("swich_to_coming_soon", 0);
        final HomeActivity packs = openPacks();
        final RecyclerView rows = (RecyclerView) packs.findViewById(R.id.packs_rv);
        // The rows and the switch arrive separately, so the test waits for both.
        waitUntil(() -> rows.getChildCount() == 2 && packs.comingSoonFlag == 0);
        rows.getAdapter().notifyDataSetChanged(); // rows bound before the switch arrived show it once bound again
        shadowOf(Looper.getMainLooper()).idle();
        TextView buy = (TextView) rows.getChildAt(1).findViewById(R.id.pack_buy_btn);
        assertEquals(packs.getString(R.string.coming_soon), buy.getText().toString());
        assertFalse(buy.isEnabled());
        // The disabled button must start nothing, even after the main looper runs.
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(packs).getNextStartedActivity());
    }
}
