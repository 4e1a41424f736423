/*
 * Checks the blog list and post screens against the server's seeded posts. openBlog waits for the
 * first page of ten posts. Scrolling to the end asks for the next page through a loading row, and
 * tapping a category reloads the list with that category's posts. The scenarios swap the server's
 * handlers with server.on to get a failing or empty answer, and InfoApi.register puts the normal
 * handlers back. The post screen's picture pager leads to a full-screen pager opened at the tapped
 * picture.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldetec.handy.UserDetailsFragment.Productviewpagerfullscreen;
import com.drhanadi.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.InfoApi;
import server.Reply;

public class BlogTest extends AppTest {

    private BlogActivity blog;
    private RecyclerView categories, posts;

    private void openBlog(String from) throws Exception {
        // The isFrom extra names the screen the blog was opened from; the tests use "Drawer" and
        // "HomePage".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogActivity.class).putExtra("isFrom", from);
        blog = Robolectric.buildActivity(BlogActivity.class, intent).setup().get();
        categories = (RecyclerView) blog.findViewById(R.id.rvBlockCategory);
        posts = (RecyclerView) blog.findViewById(R.id.rvBlock);
        // The adapter may not be set yet, hence the null check before counting the ten posts of
        // the first page.
        waitUntil(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 10);
    }

    private static String text(RecyclerView list, int position, int id) {
        // A row off screen has no view holder, so the list is scrolled to the position and laid
        // out at 480 by 800 before the holder is looked up. An id of 0 stands for a row that is
        // itself the TextView, as the category rows are.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    @Test
    public void blog() throws Exception {
        openBlog("Drawer");
        assertEquals(5, categories.getAdapter().getItemCount());
        assertEquals("All", text(categories, 0, 0));
        assertEquals("Recent", text(categories, 1, 0));
        assertEquals("Nutrition", text(categories, 2, 0));
        assertEquals("Baked vegetables", text(posts, 0, R.id.txtBlockTitle));
        assertEquals("12 Mar 2024", text(posts, 0, R.id.txtDate));

        // With logging on, Picasso writes each requested image URL to the log, which the check on
        // blog_4.png reads later.
        Picasso.with(blog).setLoggingEnabled(true);
        final List<Integer> inserted = new ArrayList<>();
        posts.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        // Scrolling past the last of the ten posts asks for the next page.
        posts.scrollBy(0, 100000);
        // Twelve items alone are not enough; the last position must also hold a post.
        waitUntil(() -> posts.getAdapter().getItemCount() == 12 && blog.blogs.get(11) != null);
        assertEquals(Collections.singletonList(10), inserted); // the loading row, told where it was added
        // Position 11 now shows a post of the second page, and Picasso has been asked for
        // blog_4.png.
        assertEquals("Start the day with protein", text(posts, 11, R.id.txtBlockTitle));
        assertTrue(ShadowLog.getLogsForTag("Picasso").stream().anyMatch(log -> log.msg.contains("/images/blog_4.png")));

        // Tapping a post opens BlogDetailActivity, with the post's id in the blog_id extra.
        posts.findViewHolderForAdapterPosition(11).itemView.performClick();
        Intent next = nextScreen(blog);
        assertEquals(BlogDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("blog_id"));
    }

    @Test
    public void fromHomePageCategoriesFilterThePostsAndBackCloses() throws Exception {
        openBlog("HomePage");
        // Laying the category row out first makes its view holder exist for the tap.
        text(categories, 3, 0);
        categories.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Category 3 holds five of the posts, from the first to the fifth shown here.
        waitUntil(() -> posts.getAdapter().getItemCount() == 5);
        assertEquals("Baked vegetables", text(posts, 0, R.id.txtBlockTitle));
        assertEquals("Lentil soup", text(posts, 4, R.id.txtBlockTitle));

        text(categories, 4, 0);
        categories.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Category 4 has no posts, so the not-found text shows and the list is hidden.
        waitUntil(() -> blog.findViewById(R.id.txtDataNotFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, posts.getVisibility());
        // When the blog was opened from the home page, back closes it.
        blog.onBackPressed();
        assertTrue(blog.isFinishing());
    }

    @Test
    public void failedNextPageIsAskedAgainAndAnEmptyCategoryEmptiesTheList() throws Exception {
        openBlog("Drawer");
        // From here on, every blogList request fails with status 500.
        server.on("blogList", req -> Reply.status(500, "down"));
        posts.scrollBy(0, 100000);
        // After the failed page request, canLoadMore becomes true again and the list is back to
        // its ten posts.
        waitUntil(() -> blog.canLoadMore);
        assertEquals(10, posts.getAdapter().getItemCount());

        InfoApi.register(server);
        // Scrolling up a little and back down makes a new scroll to the end, which asks for the
        // page again.
        posts.scrollBy(0, -100);
        posts.scrollBy(0, 100000);
        waitUntil(() -> posts.getAdapter().getItemCount() == 12 && blog.blogs.get(11) != null);

        server.on("blogList", req -> {
            Reply none = Reply.ok(new JSONArray());
            // Every category is answered with an empty array and a totalrecored of 0.
            none.body.put("totalrecored", 0);
            return none;
        });
        text(categories, 2, 0);
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The category's empty answer clears the posts shown before.
        waitUntil(() -> posts.getAdapter().getItemCount() == 0);
    }

    @Test
    public void blogPost() throws Exception {
        // Opens the post screen directly for blog 12.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogDetailActivity.class).putExtra("blog_id", "12");
        final BlogDetailActivity post = Robolectric.buildActivity(BlogDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) post.findViewById(R.id.txtTitle);
        // The title stays empty until the post's answer has been shown.
        waitUntil(() -> title.length() > 0);
        assertEquals("Baked vegetables", title.getText().toString());
        assertEquals("Recipes", ((TextView) post.findViewById(R.id.txtCategory)).getText().toString());
        assertEquals("12 Mar 2024", ((TextView) post.findViewById(R.id.txtDate)).getText().toString());
        assertEquals("Baked vegetables. A short note from the clinic.",
                ((TextView) post.findViewById(R.id.txtDetail)).getText().toString().trim());
        ViewPager images = (ViewPager) post.findViewById(R.id.view_pager_detail);
        assertEquals(2, images.getAdapter().getCount());

        // A tap on the second picture opens the post's pictures full screen at that picture.
        images.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The page on screen is found by its left edge matching the pager's scroll offset, not by
        // its child index.
        for (int i = 0; i < images.getChildCount(); i++)
            if (images.getChildAt(i).getLeft() == images.getScrollX())
                images.getChildAt(i).performClick();
        Productviewpagerfullscreen full = Robolectric.buildActivity(Productviewpagerfullscreen.class, nextScreen(post)).setup().get();
        ViewPager fullImages = (ViewPager) full.findViewById(R.id.view_pager_detail);
        assertEquals(2, fullImages.getAdapter().getCount());
        // The full-screen pager opens at the tapped picture, index 1.
        assertEquals(1, fullImages.getCurrentItem());
    }
}
