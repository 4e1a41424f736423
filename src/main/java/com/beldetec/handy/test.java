/*
 * Hosts three fragments, RespondListFragment, UserListFragment and DoctorProfileFragment, in a
 * ViewPager linked to a TabLayout with icon-only tabs. A selected tab's icon is tinted yellow and
 * an unselected one white. onCreate fills the pager adapter first, then links the tabs, attaches
 * the tint listener and finally sets the icons, because setupWithViewPager rebuilds the tabs from
 * the adapter and would drop icons set earlier. The options menu inflates menu_test and consumes
 * action_settings without further action.
 */
package com.beldetec.handy;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.drhanadi.R;
import com.beldetec.handy.doctor.DoctorProfileFragment;
import com.beldetec.handy.doctor.RespondListFragment;
import com.beldetec.handy.doctor.UserListFragment;

import java.util.ArrayList;
import java.util.List;

public class test extends android.support.v7.app.AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * One icon per tab, indexed by tab position; three fragments match three icons, and a fourth
     * tab would index past this array.
     */
    private int[] tabIcons = {
            R.drawable.ic_home,
            R.drawable.ic_list,
            R.drawable.ic_user
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.container);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Drawable.setTint exists only from Lollipop, so older devices keep untinted
                // icons.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    tab.getIcon().setTint(getResources().getColor(R.color.yellow));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    tab.getIcon().setTint(getResources().getColor(R.color.white));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Runs after the listener is attached, so the select calls inside it fire the tint
        // callbacks.
        setupTabIcons();
    }

    private void setupTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(tabIcons[i]);
        }

        // Tab 0 starts selected. Selecting tab 1 tints tab 0 white and tab 1 yellow, then
        // selecting tab 0 tints tab 1 white and tab 0 yellow. Tab 2 stays untinted until it is
        // first selected.
        tabLayout.getTabAt(1).select();
        tabLayout.getTabAt(0).select();
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Empty titles leave the tabs showing only the icons set in setupTabIcons.
        adapter.addFragment(new RespondListFragment(), "");
        adapter.addFragment(new UserListFragment(), "");
        adapter.addFragment(new DoctorProfileFragment(), "");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pager adapter over two parallel lists; addFragment keeps each fragment and its title at the
     * same index, which getItem and getPageTitle rely on.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns the instance added in setupViewPager; FragmentPagerAdapter calls this only
            // when its FragmentManager has no fragment for that position yet.
            return fragments.get(pos);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            // The tab count comes from here, so it sets how many entries of tabIcons setupTabIcons
            // reads.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
