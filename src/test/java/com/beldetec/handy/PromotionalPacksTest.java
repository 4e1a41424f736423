package com.beldetec.handy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.drhanadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PromotionalPacksTest extends AppTest {

    @Test
    public void promotionalItems() throws Exception {
        final PromotionalPacks packs = Robolectric.buildActivity(PromotionalPacks.class,
                new Intent().putExtra("isFrom", "Drawer")).setup().get();
        waitUntil(() -> packs.items.size() == 8);
        assertEquals("Promotional Items", text(packs, R.id.header_toolbar_tv));
        // row() lays out the list first, so the row at position 0 has its views.
        View first = row(packs.recyclerView, 0);
        assertEquals("Rice cakes", text(first, R.id.promotional_pack_name_tv));
        assertEquals("35 kcal", text(first, R.id.promotional_pack_calories_tv));
        assertEquals("Replacement : Instead of white bread", text(first, R.id.promotional_pack_desc_tv));

        // The list goes on from 8 to 10 items without a tap, so the test waits again; position 9
        // is then the last item.
        waitUntil(() -> packs.items.size() == 10);
        assertEquals("Frozen berries", text(row(packs.recyclerView, 9), R.id.promotional_pack_name_tv));
    }

    @Test
    public void noItemsShowsComingSoon() throws Exception {
        // Empties the server's table before the screen asks for it, so the answer has no rows.
        while (server.store.table("promoted_items").length() > 0)
            server.store.table("promoted_items").remove(0);
        final PromotionalPacks packs = Robolectric.buildActivity(PromotionalPacks.class).setup().get();

        waitUntil(() -> packs.emptyText.getVisibility() == View.VISIBLE);
        assertEquals("Coming soon", packs.emptyText.getText().toString());
    }
}
