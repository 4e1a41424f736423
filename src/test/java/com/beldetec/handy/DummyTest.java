/*
 * Tests DummyActivity, a home screen with an ad pager, a list of packs and buttons to the blog and
 * product screens. Setup stubs getAppIcon and getPackageList with a single pack and the admin
 * details. The test waits for the packs list, checks the first row, checks that the admin details
 * were saved to preferences, and checks the screens the two buttons start.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Reply;

public class DummyTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Minimal forms of the checkout area's endpoints that DummyActivity calls.
        server.on("getAppIcon", req -> Reply.ok(new JSONArray().put(new JSONObject().put("swich_to_coming_soon", 1)
                .put("sale_icon", "http://127.0.0.1:8765/images/icon_product.png")
                .put("promotional_icon", "http://127.0.0.1:8765/images/icon_blog.png"))));
        // This reply carries "adminDetails" next to its data, so the handler builds the standard
        // ok reply and then adds that key to its body.
        server.on("getPackageList", req -> {
            Reply reply = Reply.ok(new JSONArray().put(new JSONObject().put("nutrition_id", "1").put("nutrition_name", "Weight loss pack")
                    .put("charge", "25").put("description", "Four weeks of schedules").put("is_purchase", "0")));
            reply.body.put("adminDetails", new JSONArray().put(new JSONObject().put("image", "").put("firstname", "Jane").put("lastname", "Doe")));
            return reply;
        });
    }

    @Test
    public void otherHomeScreen() throws Exception {
        ActivityController<DummyActivity> controller = Robolectric.buildActivity(DummyActivity.class).setup();
        DummyActivity home = controller.get();
        final RecyclerView packs = (RecyclerView) home.findViewById(R.id.packs_rv);
        // The ad pager is checked right after setup, before waiting for the packs.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpagerAd)).getAdapter().getCount());
        // The test waits for the packs adapter to be set before reading any row.
        waitUntil(() -> packs.getAdapter() != null);
        View row = row(packs, 0);
        assertEquals("Weight loss pack", text(row, R.id.pack_name_tv));
        // An is_purchase of "0" leaves the buy button enabled.
        assertTrue(row.findViewById(R.id.pack_buy_btn).isEnabled());
        // The admin details are stored as JSON text, so the check looks for the quoted first name.
        assertTrue(SmartApplication.instance.getPreferences().getString("adminDetails", "").contains("\"Jane\""));

        home.findViewById(R.id.btnBlog).performClick();
        Intent blog = nextScreen(home);
        assertEquals(BlogActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals("HomePage", blog.getStringExtra("isFrom"));
        home.findViewById(R.id.btnPromoSale).performClick();
        assertEquals(ProductListActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        // Drives the activity to paused, so its pause path runs once before the test ends.
        controller.pause();
    }
}
