package com.beldetec.handy;

import static com.beldetec.handy.CheckoutTestSupport.logInConsumer;
import static com.beldetec.handy.CheckoutTestSupport.nextScreen;
import static com.beldetec.handy.CheckoutTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PacksTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = CheckoutTestSupport.startServer();
        // the pack list names the doctor (role 1) who answers the packs
        if (server.store.find("users", "role_id", "1") == null)
            server.store.table("users").put(new JSONObject().put("u_id", "1").put("role_id", "1")
                    .put("firstname", "Jane").put("lastname", "Doe").put("image", ""));
        logInConsumer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The pack list as the home screen's "package" category opens it. */
    private HomeActivity openPacks() throws Exception {
        HomeActivity_New home = Robolectric.buildActivity(HomeActivity_New.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity_New.class)).setup().get();
        final RecyclerView categories = (RecyclerView) home.findViewById(R.id.rvCategory);
        waitFor(() -> categories.getChildCount() > 1);
        categories.getChildAt(1).performClick(); // "package"
        return Robolectric.buildActivity(HomeActivity.class, nextScreen(home)).setup().get();
    }

    private static boolean loaded(ImageView icon) {
        Drawable drawable = icon.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 64;
    }

    @Test
    public void packs() throws Exception {
        final HomeActivity packs = openPacks();
        final RecyclerView rows = (RecyclerView) packs.findViewById(R.id.packs_rv);
        waitFor(() -> rows.getChildCount() == 2);
        View row = rows.getChildAt(0);
        assertEquals("Weight loss", ((TextView) row.findViewById(R.id.pack_name_tv)).getText().toString());
        assertEquals(packs.getString(R.string.kd) + " 25", ((TextView) row.findViewById(R.id.pack_price_tv)).getText().toString());
        assertTrue(SmartApplication.instance.getPreferences().getString("adminDetails", "").contains("firstname"));

        View details = row.findViewById(R.id.pack_details_ll);
        row.findViewById(R.id.pack_head_ll).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Four weeks of meal plans with weekly follow-up.", ((TextView) row.findViewById(R.id.pack_details_tv)).getText().toString());
        row.findViewById(R.id.pack_head_ll).performClick();
        assertEquals(View.GONE, details.getVisibility());

        // the promo icons come from getAppIcon
        waitFor(() -> loaded((ImageView) packs.findViewById(R.id.imgPromoItem)) && loaded((ImageView) packs.findViewById(R.id.imgPromoSale)));
        packs.findViewById(R.id.btnPromoItem).performClick();
        assertEquals(PromotionalPacks.class.getName(), nextScreen(packs).getComponent().getClassName());
        packs.findViewById(R.id.btnPromoSale).performClick();
        assertEquals(ProductListActivity.class.getName(), nextScreen(packs).getComponent().getClassName());

        // the consumer bought the first pack before
        row.findViewById(R.id.pack_buy_btn).performClick();
        Intent buy = nextScreen(packs);
        assertEquals(GuestDetailsActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1", buy.getStringExtra("nutrition_id"));
        assertEquals("Weight loss", buy.getStringExtra("nutrition_name"));
        assertEquals("25", buy.getStringExtra("nutrition_price"));
        assertEquals("1", buy.getStringExtra("is_purchase"));
    }

    @Test
    public void comingSoonDisablesBuying() throws Exception {
        server.store.table("app_icon").getJSONObject(0).put("swich_to_coming_soon", 0);
        final HomeActivity packs = openPacks();
        final RecyclerView rows = (RecyclerView) packs.findViewById(R.id.packs_rv);
        waitFor(() -> rows.getChildCount() == 2 && packs.comingSoonFlag == 0);
        rows.getAdapter().notifyDataSetChanged(); // rows bound before the switch arrived show it when bound again
        shadowOf(Looper.getMainLooper()).idle();
        TextView buy = (TextView) rows.getChildAt(1).findViewById(R.id.pack_buy_btn);
        assertEquals(packs.getString(R.string.coming_soon), buy.getText().toString());
        assertTrue(!buy.isEnabled());
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(packs).getNextStartedActivity());
    }
}
