/*
 * Checks the three-tab screen of the class test for a logged-in doctor. It must show three tabs
 * with the home, list and user icons in that order and open on the first tab and page. Selecting a
 * tab must move the ViewPager to the same index.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.drhanadi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TabsTest extends AppTest {

    @Before
    public void logIn() throws Exception {
        logInAs("1", DOCTOR);
    }

    @Test
    public void tabsScreen() throws Exception {
        // Nothing in the app starts it; the host starts it by its manifest entry.
        test tabs = Robolectric.buildActivity(test.class).setup().get();
        TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.tablayout);
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.container);
        int[] icons = {R.drawable.ic_home, R.drawable.ic_list, R.drawable.ic_user};
        assertEquals(3, tabLayout.getTabCount());
        // getCreatedFromResId reports which drawable resource each tab icon came from, so the icon
        // order is checked index by index.
        for (int i = 0; i < 3; i++)
            assertEquals(icons[i], shadowOf(tabLayout.getTabAt(i).getIcon()).getCreatedFromResId());
        assertEquals(0, tabLayout.getSelectedTabPosition());
        assertEquals(0, pager.getCurrentItem());

        final RecyclerView requests = (RecyclerView) tabs.findViewById(R.id.home_rv);
        // The first page's list must have bound its one row before the switch, so the tab change
        // happens after that page's load has been handled.
        waitUntil(() -> requests.getChildCount() == 1);
        tabLayout.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
    }
}
