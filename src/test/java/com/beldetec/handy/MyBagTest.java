/*
 * Tests the bag screen for the consumer bag described above. A row click toggles selection, except
 * on the sold-out row. The total sums the selected rows, or every row when none is selected.
 * Quantity buttons are bounded by stock, and deletion asks for confirmation first. Checkout passes
 * the buyable items on, and the country filter reloads the bag. Each test waits until the three
 * seeded items have loaded, then drives the rows through row and text from AppTest.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The consumer's seeded bag: Green Tea 2 x 4.5 (stock 3), Dark Chocolate 1 x 1.5 (sold out),
 * Honey 1 x 9.5 (Saudi Arabia).
 */
public class MyBagTest extends AppTest {

    /**
     * Logs in as user 3, the consumer who owns the seeded bag.
     */
    @Before
    public void logIn() throws Exception {
        logInAs("3", CONSUMER);
    }

    private static MyBagActivity bag(Intent intent) throws Exception {
        final MyBagActivity bag = Robolectric.buildActivity(MyBagActivity.class, intent).setup().get();
        // cartItems fills asynchronously, so a size of 3 marks the seeded bag as loaded.
        waitUntil(() -> bag.cartItems.size() == 3);
        return bag;
    }

    private static String total(MyBagActivity bag) {
        return text(bag, R.id.txtTotalPrice);
    }

    private static boolean ticked(MyBagActivity bag, int position) {
        return ((CheckBox) row(bag.recyclerView, position).findViewById(R.id.rbCheck)).isChecked();
    }

    @Test
    public void bag() throws Exception {
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        list.findViewById(R.id.btnCart).performClick();
        // The bag is reached through the product list's cart button, so that path is covered as
        // well.
        MyBagActivity bag = bag(nextScreen(list));

        View tea = row(bag.recyclerView, 0);
        assertEquals("Green Tea", text(tea, R.id.txtProductName));
        assertEquals("2", text(tea, R.id.txtQty));
        // The row total is qty x price: 2 x 4.5 = 9.
        assertEquals("KD 9", text(tea, R.id.txtTotal));
        assertEquals(View.VISIBLE, tea.findViewById(R.id.rbCheck).getVisibility());
        View chocolate = row(bag.recyclerView, 1);
        assertEquals(View.VISIBLE, chocolate.findViewById(R.id.txtProductSold).getVisibility());
        // A sold-out item shows the sold mark and has no checkbox.
        assertEquals(View.GONE, chocolate.findViewById(R.id.rbCheck).getVisibility());
        // With nothing selected the total covers every row, including the sold-out one: 9 + 1.5 +
        // 9.5 = 20.
        assertEquals("KD 20", total(bag));

        tapBack(bag);
        assertTrue(bag.isFinishing());
    }

    @Test
    public void aProductWithoutAnImage() throws Exception {
        // An empty image string must still let the row bind its name.
        server.store.find("products", "product_id", "1").put("product_image", "");

        assertEquals("Green Tea", text(row(bag(new Intent()).recyclerView, 0), R.id.txtProductName));
    }

    @Test
    public void emptyBag() throws Exception {
        // An empty user id loads no cart, so the empty text shows and checkout is hidden.
        SmartApplication.instance.putString("getUserId", "");
        final MyBagActivity bag = Robolectric.buildActivity(MyBagActivity.class).setup().get();

        waitUntil(() -> bag.emptyText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bag.checkOutButton.getVisibility());
    }

    @Test
    public void changeQuantityWithinStock() throws Exception {
        final MyBagActivity bag = bag(new Intent());

        // Adding one raises the quantity to 3: 3 x 4.5 + 1.5 + 9.5 = 24.5.
        row(bag.recyclerView, 0).findViewById(R.id.imgAdd).performClick();
        waitUntil(() -> "KD 24.5".equals(total(bag)));
        assertEquals("3", text(row(bag.recyclerView, 0), R.id.txtQty));

        row(bag.recyclerView, 0).findViewById(R.id.imgAdd).performClick();
        // Stock is 3, so a fourth unit is refused with a toast.
        waitForToast("Maximum quantity reached");

        row(bag.recyclerView, 0).findViewById(R.id.imgMin).performClick();
        waitUntil(() -> "KD 20".equals(total(bag)));
        // Removing one brings the total back to 20, and the server's cart row is updated to
        // quantity 2.
        assertEquals("2", server.store.find("carts", "product_id", "1").getString("qty"));
    }

    @Test
    public void removeAnItemAfterConfirming() throws Exception {
        final MyBagActivity bag = bag(new Intent());

        // Deleting Honey is cancelled, and deleting Green Tea is confirmed. The remaining items
        // total 1.5 + 9.5 = 11.
        row(bag.recyclerView, 2).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        row(bag.recyclerView, 0).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> bag.cartItems.size() == 2);
        assertEquals("Dark Chocolate", text(row(bag.recyclerView, 0), R.id.txtProductName));
        assertEquals("KD 11", total(bag));
    }

    @Test
    public void removeASelectedItem() throws Exception {
        final MyBagActivity bag = bag(new Intent());
        // Green Tea and Honey are ticked. After Green Tea is deleted only Honey stays selected, so
        // the total is 9.5.
        row(bag.recyclerView, 0).performClick();
        row(bag.recyclerView, 2).performClick();

        row(bag.recyclerView, 0).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> bag.cartItems.size() == 2);
        assertEquals("Honey", text(row(bag.recyclerView, 1), R.id.txtProductName));
        assertEquals("KD 9.5", total(bag));
    }

    @Test
    public void selectItemsOrAll() throws Exception {
        MyBagActivity bag = bag(new Intent());

        // Tapping the sold-out row selects nothing, so the total stays at the full 20.
        row(bag.recyclerView, 1).performClick();
        assertEquals(0, bag.selectedItems.size());
        assertEquals("KD 20", total(bag));

        row(bag.recyclerView, 0).performClick();
        assertTrue(ticked(bag, 0));
        assertEquals("KD 9", total(bag));

        // Select all skips the sold-out row: 9 + 9.5 = 18.5.
        bag.selectAllButton.performClick();
        assertEquals("Deselect All", bag.selectAllButton.getText().toString());
        assertTrue(ticked(bag, 2));
        assertEquals("KD 18.5", total(bag));

        // Unticking Green Tea leaves only Honey: 9.5.
        row(bag.recyclerView, 0).performClick();
        assertEquals("KD 9.5", total(bag));
        assertEquals(1, bag.selectedItems.size());

        // Deselecting all returns to the whole-bag total of 20.
        bag.selectAllButton.performClick();
        assertEquals("Select All", bag.selectAllButton.getText().toString());
        assertEquals("KD 20", total(bag));
    }

    @Test
    public void checkOutWithTheBuyableItems() throws Exception {
        MyBagActivity bag = bag(new Intent());

        // Only Green Tea is ticked, yet the extra carries two items, products 1 and 10. The
        // sold-out item is left out.
        row(bag.recyclerView, 0).performClick();
        bag.checkOutButton.performClick();

        Intent shipping = nextScreen(bag);
        assertEquals(ShippingAddressesActivity.class.getName(), shipping.getComponent().getClassName());
        ArrayList<HashMap<String, String>> items = (ArrayList<HashMap<String, String>>) shipping.getSerializableExtra("SELECT_ADDRESS");
        assertEquals(2, items.size());
        assertEquals("1", items.get(0).get("product_id"));
        assertEquals("2", items.get(0).get("qty"));
        assertEquals("10", items.get(1).get("product_id"));
    }

    @Test
    public void countryFilterReloadsTheBag() throws Exception {
        final MyBagActivity bag = bag(new Intent());

        bag.findViewById(R.id.imgCountry).performClick();
        Intent toCountries = nextScreen(bag);
        // The country picker is opened with All set to true.
        assertTrue(toCountries.getBooleanExtra("All", false));
        final CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, toCountries).setup().get();
        waitUntil(() -> countries.filteredCountries.size() == 3);
        // The picker's result is fed back into the bag by hand. After reloading, the bag holds
        // only Honey, the Saudi Arabia item, so the total is 9.5.
        row(countries.countryList, 1).performClick();
        shadowOf(bag).receiveResult(toCountries, Activity.RESULT_OK, shadowOf(countries).getResultIntent());

        waitUntil(() -> bag.cartItems.size() == 1);
        assertEquals("Honey", text(row(bag.recyclerView, 0), R.id.txtProductName));
        assertEquals("KD 9.5", total(bag));
    }
}
