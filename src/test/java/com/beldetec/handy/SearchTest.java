/*
 * Robolectric tests of product search: the search screen is opened from the product list, a query
 * is submitted through the toolbar's SearchView, and results arrive from the fake server page by
 * page. A new query replaces the earlier results, a query with no match shows a toast and an empty
 * list, and a found product can be added to the bag through its buy dialog.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.SearchView;

import com.drhanadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTest {

    /**
     * Passing true to setQuery submits the query at once, as the keyboard's search key would.
     */
    private static SearchActivity search(Intent intent, String query) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchView field = (SearchView) search.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        field.setQuery(query, true);
        return search;
    }

    @Test
    public void search() throws Exception {
        final ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        list.findViewById(R.id.btnSearch).performClick();
        final SearchActivity search = search(nextScreen(list), "a");
        // The first page holds 8 of the 11 matches while totalRecords already reports all 11.
        waitUntil(() -> search.products.size() == 8);
        assertEquals(11, search.totalRecords);
        assertEquals("Green Tea", text(row(search.recyclerView, 0), R.id.txtProductName));

        // The remaining 3 arrive without another query, bringing the list to 11.
        waitUntil(() -> search.products.size() == 11);
        assertEquals("Coconut Water", text(row(search.recyclerView, 10), R.id.txtProductName));

        ((SearchView) search.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("honey", true);
        // The new query replaces the 11 earlier results instead of being appended to them.
        waitUntil(() -> search.products.size() == 1);
        assertEquals("9.5 KD", text(row(search.recyclerView, 0), R.id.txtPrice));
    }

    @Test
    public void noMatchShowsDataNotFound() throws Exception {
        // countryId "3" narrows results to that country; "a" still finds something there, so the
        // empty case below follows a filled list.
        final SearchActivity search = search(new Intent().putExtra("countryId", "3"), "a");
        waitUntil(() -> !search.products.isEmpty());

        ((SearchView) search.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("tea", true);
        waitForToast("No data found");
        // The earlier results are cleared, not left on screen under the toast.
        assertEquals(0, search.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void addToBagFromSearch() throws Exception {
        // An empty countryId still searches.
        final SearchActivity search = search(new Intent().putExtra("countryId", ""), "quinoa");
        waitUntil(() -> search.products.size() == 1);

        row(search.recyclerView, 0).findViewById(R.id.btnBuyNow).performClick();
        // Cancel in the quantity dialog still keeps the product in the bag.
        tapInDialog(R.id.txtCancel);
        waitForToast("Added to your bag");

        row(search.recyclerView, 0).findViewById(R.id.btnBuyNow).performClick();
        // The add button in the same dialog leads on to the bag screen.
        tapInDialog(R.id.txtAdd);
        assertEquals(MyBagActivity.class.getName(), nextScreen(search).getComponent().getClassName());
        // The two adds of product "6" count up to a quantity of 2.
        assertEquals("2", server.store.find("carts", "product_id", "6").getString("qty"));
    }
}
