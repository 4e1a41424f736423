/*
 * Covers the home product list, its paging on scroll, the country filter, the view-all screen and
 * adding to the bag from each list. Most tests start from loaded, which builds the list and waits
 * for the first load of 6 new and 2 regular products, 8 in all. Assertions then read rows of the
 * two recycler views and the server's carts table. Adding to the bag goes through a dialog whose
 * Cancel stays on the screen and whose Add opens MyBagActivity.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beldetec.smart.framework.AppUtils;
import com.drhanadi.R;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ProductListTest extends AppTest {

    @Test
    public void productList() throws Exception {
        final ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        // The two lists fill separately, so the wait is on their sum: 6 new plus 2 regular.
        waitUntil(() -> list.newProducts.size() + list.products.size() == 8);

        assertEquals(6, list.newProducts.size());
        assertEquals("REGULAR PRODUCTS", text(list, R.id.txtProductTitle));
        assertEquals(View.VISIBLE, list.findViewById(R.id.linerNew).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtViewAllNew).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.line1).getVisibility());
        View first = row(list.newProductRecyclerView, 0);
        assertEquals("Green Tea", text(first, R.id.txtProductName));
        // The list shows the currency first, "KD 4.5", unlike the detail screen.
        assertEquals("KD 4.5", text(first, R.id.txtPrice));
        // Row 1 of the regular list is Dark Chocolate, which is sold out, so its buy button must
        // read "Sold out" and be disabled.
        View soldOut = row(list.productRecyclerView, 1);
        assertEquals("Dark Chocolate", text(soldOut, R.id.txtProductName));
        assertEquals("Sold out", text(soldOut, R.id.btnBuyNow));
        assertFalse(soldOut.findViewById(R.id.btnBuyNow).isEnabled());

        // Scrolling to the content height minus the viewport height puts the view at its very
        // bottom, after which the next page is expected.
        list.nestedScrollView.scrollTo(0, list.nestedScrollView.getChildAt(0).getMeasuredHeight() - list.nestedScrollView.getMeasuredHeight());
        // The next page brings the total from 8 to 14. New products go from 6 to 8, so the regular
        // list goes from 2 to 6.
        waitUntil(() -> list.newProducts.size() + list.products.size() == 14);
        assertEquals(8, list.newProducts.size());
    }

    private ProductListActivity loaded() throws Exception {
        final ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        waitUntil(() -> list.newProducts.size() + list.products.size() == 8);
        return list;
    }

    @Test
    public void addToBagAndGoOnOrOpenTheBag() throws Exception {
        ProductListActivity list = loaded();

        row(list.newProductRecyclerView, 0).findViewById(R.id.btnBuyNow).performClick();
        tapInDialog(R.id.txtCancel);
        waitForToast("Added to your bag");
        // The qty check further down reads this same object, so it relies on the store changing
        // this row in place.
        final JSONObject line = server.store.find("carts", "device_uid", AppUtils.getDeviceId(list));
        assertEquals("1", line.getString("product_id"));

        row(list.newProductRecyclerView, 0).findViewById(R.id.btnBuyNow).performClick();
        tapInDialog(R.id.txtAdd);
        assertEquals(MyBagActivity.class.getName(), nextScreen(list).getComponent().getClassName());
        // The second Add on the same product raises its quantity from 1 to 2.
        assertEquals("2", line.getString("qty"));
    }

    @Test
    public void addToBagAtTheStockShowsMaxQuantity() throws Exception {
        ProductListActivity list = loaded();
        // The guest's bag is seeded with 3 of product 1 before the tap.
        server.store.table("carts").put(new JSONObject().put("u_id", "").put("device_uid", AppUtils.getDeviceId(list))
                .put("product_id", "1").put("qty", "3"));

        row(list.newProductRecyclerView, 0).findViewById(R.id.btnBuyNow).performClick();
        tapInDialog(R.id.txtAdd);

        // With 3 already in the bag the add is refused with a toast, and the bag screen is not
        // opened.
        waitForToast("Maximum quantity reached");
        assertEquals(null, shadowOf(list).peekNextStartedActivity());
    }

    @Test
    public void countryFilterReloadsTheList() throws Exception {
        // Oat Bars and Olive Oil sold out: their rows are the ones that Dates and Brown Rice reuse.
        server.store.find("products", "product_id", "2").put("product_status", "0");
        server.store.find("products", "product_id", "7").put("product_status", "0");
        final ProductListActivity list = loaded();
        // Before filtering, row 1 of the new list shows the sold-out label for Oat Bars.
        assertEquals("Sold out", text(row(list.newProductRecyclerView, 1), R.id.btnBuyNow));

        list.findViewById(R.id.imgCountry).performClick();
        Intent toCountries = nextScreen(list);
        final CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, toCountries).setup().get();
        // Three countries are loaded, and picking row 1 must finish the country screen with
        // RESULT_OK.
        waitUntil(() -> countries.filteredCountries.size() == 3);
        row(countries.countryList, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        // The country screen's result is handed back to the list by hand, with the same intent
        // that started it.
        shadowOf(list).receiveResult(toCountries, Activity.RESULT_OK, shadowOf(countries).getResultIntent());

        // After the filter only 3 products remain, with Dates first among the new ones and Brown
        // Rice first among the regular ones.
        waitUntil(() -> list.newProducts.size() + list.products.size() == 3);
        assertEquals("Dates", list.newProducts.get(0).getAsString("product_name"));
        assertEquals("Brown Rice", list.products.get(0).getAsString("product_name"));
        View newRow = row(list.newProductRecyclerView, 0), regularRow = row(list.productRecyclerView, 0);
        // The label and the enabled state must both be reset on reused rows, or the sold-out state
        // of the earlier product would carry over.
        assertEquals("Buy", text(newRow, R.id.btnBuyNow));
        assertTrue(newRow.findViewById(R.id.btnBuyNow).isEnabled());
        assertEquals("Buy", text(regularRow, R.id.btnBuyNow));
        assertTrue(regularRow.findViewById(R.id.btnBuyNow).isEnabled());
        assertEquals("2", list.countryId);
    }

    @Test
    public void viewAllNewProducts() throws Exception {
        ProductListActivity list = loaded();

        list.findViewById(R.id.txtViewAllNew).performClick();
        final ViewAllListActivity all = Robolectric.buildActivity(ViewAllListActivity.class, nextScreen(list)).setup().get();
        // View-all first shows 6 products, then reaches 8 with no scroll from the test, ending
        // with Honey at position 7.
        waitUntil(() -> all.products.size() == 6);
        assertEquals("Green Tea", text(row(all.recyclerView, 0), R.id.txtProductName));

        waitUntil(() -> all.products.size() == 8);
        assertEquals("Honey", text(row(all.recyclerView, 7), R.id.txtProductName));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Once the loading dialog is gone, the page counter stands at 3.
        assertEquals(3, all.pageNo);
    }

    @Test
    public void aNewProductWithoutAnImage() throws Exception {
        // Clearing Green Tea's image must not stop its row from showing, neither in the home list
        // nor in view-all.
        server.store.find("products", "product_id", "1").put("product_image", "");
        ProductListActivity list = loaded();
        assertEquals("Green Tea", text(row(list.newProductRecyclerView, 0), R.id.txtProductName));

        list.findViewById(R.id.txtViewAllNew).performClick();
        final ViewAllListActivity all = Robolectric.buildActivity(ViewAllListActivity.class, nextScreen(list)).setup().get();
        waitUntil(() -> all.products.size() == 6);
        assertEquals("Green Tea", text(row(all.recyclerView, 0), R.id.txtProductName));
    }

    @Test
    public void addToBagFromViewAll() throws Exception {
        final ViewAllListActivity all = Robolectric.buildActivity(ViewAllListActivity.class,
                new Intent().putExtra("countryId", "2")).setup().get();
        // With countryId "2", view-all shows only 2 products.
        waitUntil(() -> all.products.size() == 2);

        row(all.recyclerView, 1).findViewById(R.id.btnBuyNow).performClick();
        tapInDialog(R.id.txtCancel);
        waitForToast("Added to your bag");

        row(all.recyclerView, 1).findViewById(R.id.btnBuyNow).performClick();
        tapInDialog(R.id.txtAdd);
        assertEquals(MyBagActivity.class.getName(), nextScreen(all).getComponent().getClassName());
        // Cancel and then Add on the same row leave the bag row at quantity 2.
        assertEquals("2", server.store.find("carts", "device_uid", AppUtils.getDeviceId(all)).getString("qty"));
    }
}
