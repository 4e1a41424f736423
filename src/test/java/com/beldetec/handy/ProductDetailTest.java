/*
 * Exercises the product detail screen: its fields, the nested grid of related products, rating,
 * video and adding to the bag. Both details helpers build the activity, one from a product id and
 * one from a ready intent, and return only once productDetails holds data, so later assertions see
 * loaded values. related digs the grid out of the first row of the screen's list. The failure case
 * swaps the server's reply for getProductDetails to check that the buttons stay inert while
 * nothing is loaded.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.beldetec.smart.framework.AppUtils;
import com.drhanadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Reply;

public class ProductDetailTest extends AppTest {

    private static ProductDetailActivity details(Intent intent) throws Exception {
        final ProductDetailActivity details = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // Fields are read only after productDetails holds data; the test waits for that rather
        // than trusting setup to have loaded it.
        waitUntil(() -> !details.productDetails.isEmpty());
        return details;
    }

    private static ProductDetailActivity details(String productId) throws Exception {
        return details(new Intent().putExtra("PRODUCT_ID", productId));
    }

    private static View related(ProductDetailActivity details, int position) {
        // Related products are not rows of the outer list: they live in an rvProductGrid inside
        // its first row, and position indexes that inner grid.
        return row((RecyclerView) row(details.recyclerView, 0).findViewById(R.id.rvProductGrid), position);
    }

    @Test
    public void productDetails() throws Exception {
        final ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        // All six new products must be bound before the first row can be clicked to open Green
        // Tea.
        waitUntil(() -> list.newProducts.size() == 6);
        row(list.newProductRecyclerView, 0).performClick();
        ProductDetailActivity details = details(nextScreen(list));

        assertEquals("Green Tea", text(details, R.id.txtProductTitle));
        // The detail price puts the currency after the number, "4.5 KD", while the list screen
        // shows "KD 4.5".
        assertEquals("4.5 KD", text(details, R.id.txtProductPrice));
        assertEquals("Loose-leaf green tea, 100 g", text(details, R.id.txtDetail));
        assertEquals("2-3 days", text(details, R.id.txtDeliveryTime));
        assertEquals(4.0f, ((AppCompatRatingBar) details.findViewById(R.id.ratingbar)).getRating(), 0.01f);
        assertEquals("1 reviews", text(details, R.id.txtReviews));
        assertEquals("Oat Bars", text(related(details, 0), R.id.txtProductName));

        related(details, 0).performClick();
        // Tapping a related product opens details for that product, here Oat Bars with id 2.
        assertEquals("2", nextScreen(details).getStringExtra("PRODUCT_ID"));
    }

    @Test
    public void soldOutCannotBeBought() throws Exception {
        ProductDetailActivity details = details("8");

        assertEquals("Sold out", text(details, R.id.txtBuyNow));
        assertFalse(details.buyNowLayout.isEnabled());
    }

    @Test
    public void rateAProductOnce() throws Exception {
        final ProductDetailActivity details = details("1");

        details.findViewById(R.id.btnAddRating).performClick();
        ((AppCompatRatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rtAddRating)).setRating(5);
        tapInDialog(R.id.txtAdd);
        waitForToast("Thank you for your rating");
        // Before this there is one review at 4.0; adding a 5 makes two reviews, averaged (4.0 + 5)
        // / 2 = 4.5.
        waitUntil(() -> "2 reviews".equals(text(details, R.id.txtReviews)));
        assertEquals(4.5f, ((AppCompatRatingBar) details.findViewById(R.id.ratingbar)).getRating(), 0.01f);

        details.findViewById(R.id.btnAddRating).performClick();
        waitForToast("You have already rated this product");
        // Clearing the toasts means the last check can pass only on a toast raised by the freshly
        // built screen. This shows the refusal outlives a single activity instance.
        ShadowToast.reset();
        details("1").findViewById(R.id.btnAddRating).performClick();
        waitForToast("You have already rated this product");
    }

    @Test
    public void playTheVideo() throws Exception {
        ProductDetailActivity details = details("1");

        details.findViewById(R.id.btnPlayVideo).performClick();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, nextScreen(details)).setup().get();

        assertEquals("Green Tea", text(player, R.id.header_toolbar_tv));
        // The player's header takes the product name, and its web view loads the product's video
        // URL.
        assertEquals("https://videos.example.com/green-tea.mp4",
                shadowOf((WebView) player.findViewById(R.id.VideoView)).getLastLoadedUrl());
    }

    @Test
    public void videoAndRatingWaitForTheDetails() throws Exception {
        // Every getProductDetails call fails with status 500, so productDetails stays empty.
        server.on("getProductDetails", req -> Reply.status(500, "down"));
        ProductDetailActivity details = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("PRODUCT_ID", "1")).setup().get();
        // The test waits for the loading dialog to close, so the taps below come after the failed
        // load.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        details.findViewById(R.id.btnPlayVideo).performClick();
        details.findViewById(R.id.btnAddRating).performClick();
        // Without loaded details, neither tap may start the player or leave the rating dialog
        // showing.
        assertNull(shadowOf(details).peekNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noVideoShowsAToast() throws Exception {
        details("2").findViewById(R.id.btnPlayVideo).performClick();

        // Product 2 has no video, so the play button raises a toast instead of starting the
        // player.
        waitForToast("No video for this product");
    }

    @Test
    public void addToBagFromDetailsAndRelated() throws Exception {
        ProductDetailActivity details = details("1");

        related(details, 0).findViewById(R.id.btnBuyNow).performClick();
        // Cancel in the dialog keeps the user on this screen while still adding the item; Add,
        // used below, opens the bag instead.
        tapInDialog(R.id.txtCancel);
        waitForToast("Added to your bag");
        // The cart row is found by the device id, as for a guest's bag.
        assertEquals("2", server.store.find("carts", "device_uid", AppUtils.getDeviceId(details)).getString("product_id"));

        details.buyNowLayout.performClick();
        tapInDialog(R.id.txtAdd);
        assertEquals(MyBagActivity.class.getName(), nextScreen(details).getComponent().getClassName());
    }
}
