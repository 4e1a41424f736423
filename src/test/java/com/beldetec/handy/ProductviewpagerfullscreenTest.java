/*
 * Opens the full-screen image pager with three image URLs, packed as a JSON string in a bundle,
 * and a start position of 1. It then checks the page count, the starting page, that a tapped page
 * has no click action and that Back finishes the activity.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.beldetec.handy.UserDetailsFragment.Productviewpagerfullscreen;
import com.drhanadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductviewpagerfullscreenTest extends AppTest {

    @Test
    public void fullScreenImagePager() {
        Bundle bundle = new Bundle();
        bundle.putString("ARRAYLIST", "[{\"image\":\"http://127.0.0.1:8765/images/product_green.png\"},"
                + "{\"image\":\"http://127.0.0.1:8765/images/product_blue.png\"},{\"image\":\"http://127.0.0.1:8765/images/product_red.png\"}]");
        Intent intent = new Intent().putExtra("positionviewpager", 1).putExtra("BUNDLE", bundle);
        Productviewpagerfullscreen pager = Robolectric.buildActivity(Productviewpagerfullscreen.class, intent).setup().get();

        ViewPager images = (ViewPager) pager.findViewById(R.id.view_pager_detail);
        assertEquals(3, images.getAdapter().getCount());
        assertEquals(1, images.getCurrentItem());
        // Running the main looper lets the pager create its pages, so getChildAt(0) exists for the
        // tap below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(images.getChildAt(0).performClick()); // already full screen: a tap opens nothing more

        tapBack(pager);
        assertTrue(pager.isFinishing());
    }
}
