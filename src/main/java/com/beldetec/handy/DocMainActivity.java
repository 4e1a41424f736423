/*
 * Hosts the doctor's three main pages in a swipeable pager, with a row of icons that mirrors the
 * current page. RespondListFragment, UserListFragment and DoctorProfileFragment sit at positions
 * 0, 1 and 2. The three show*Page methods move the pager, highlight one icon and set the header
 * title, and both icon taps and swipes go through them. An optional set_page intent extra picks
 * the starting page, and back asks for confirmation before closing.
 */
package com.beldetec.handy;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.drhanadi.R;
import com.beldetec.handy.doctor.DoctorProfileFragment;
import com.beldetec.handy.doctor.RespondListFragment;
import com.beldetec.handy.doctor.UserListFragment;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.DialogCallback;

import java.util.ArrayList;
import java.util.List;

public class DocMainActivity extends LocationDrawerActivity {

    /**
     * Icons for the pager: respondIcon selects page 0, editIcon page 1 and profileIcon page 2.
     */
    private ImageView profileIcon;
    private ViewPager pager;
    private ImageView editIcon;
    private ImageView respondIcon;


    /**
     * Needs the pager and icons that initViews finds first. A tap calls a show method whose
     * setCurrentItem fires onPageSelected when the page changes, which calls the same method again
     * and re-applies the same images and title.
     */
    private void setupListeners() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        showHomePage();
                        break;
                    case 1:
                        showUserListPage();
                        break;
                    case 2:
                        showProfilePage();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        respondIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHomePage();
            }
        });

        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserListPage();
            }
        });

        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfilePage();
            }
        });
    }

    /**
     * The order of the addFragment calls fixes the positions that onPageSelected and the show
     * methods rely on. All pages are added before setAdapter, so the pager reads the final count.
     */
    private void setupPager(ViewPager pager) {
        DocPagerAdapter adapter = new DocPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new RespondListFragment(), "");
        adapter.addFragment(new UserListFragment(), "");
        adapter.addFragment(new DoctorProfileFragment(), "");

        pager.setAdapter(adapter);
    }

    /**
     * Only swaps the navigation icon for the menu drawable; unlike the back-arrow screens, no
     * click listener is set here.
     */
    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle) {
        super.setupActionBar(actionBar, toolbar, actionBarDrawerToggle);
        toolbar.setNavigationIcon(R.drawable.menu);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_doc_main;
    }

    @Override
    public void initViews() {
        super.initViews();

        pager = (ViewPager) findViewById(R.id.doc_viewpager);
        respondIcon = (ImageView) findViewById(R.id.userlist_respond_iv);
        editIcon = (ImageView) findViewById(R.id.userlist_edit_iv);
        profileIcon = (ImageView) findViewById(R.id.doc_profile_iv);

        // With three pages, a limit of 3 keeps every fragment created while switching, so none is
        // rebuilt.
        pager.setOffscreenPageLimit(3);
        setupPager(pager);
        setupListeners();
        // Page 0 is shown first, so a missing or unknown set_page stays on home. A matching value
        // is compared without case, e.g. "Edit" opens page 1.
        showHomePage();
        if (getIntent().getStringExtra("set_page") == null) {
            return;
        } else if (getIntent().getStringExtra("set_page").equalsIgnoreCase("respond")) {
            showHomePage();
        } else if (getIntent().getStringExtra("set_page").equalsIgnoreCase("edit")) {
            showUserListPage();
        } else if (getIntent().getStringExtra("set_page").equalsIgnoreCase("profile")) {
            showProfilePage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes directly. Only the dialog's positive button calls finish, and the
        // negative button does nothing here.
        AppUtils.showConfirmDialog(DocMainActivity.this, getString(R.string.quit_app), getString(R.string.quit_message), getString(R.string.yes), getString(R.string.no), true, new DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialogInterface, int i) {
                finish();
            }

            @Override
            public void onNegativeClick(DialogInterface dialogInterface, int i) {

            }
        });
    }

    /**
     * Keeps fragments and their titles in parallel lists indexed by pager position. getItem hands
     * back the instances built in setupPager, and all titles here are empty.
     */
    private class DocPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public DocPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Each show method gives exactly one icon its active drawable and the other two their plain
     * ones, so one icon is highlighted at a time.
     */
    public void showHomePage() {
        pager.setCurrentItem(0);
        respondIcon.setImageResource(R.drawable.home_active);
        editIcon.setImageResource(R.drawable.list);
        profileIcon.setImageResource(R.drawable.profile);
        setHeaderTitle(getString(R.string.home));
    }

    public void showUserListPage() {
        pager.setCurrentItem(1);
        respondIcon.setImageResource(R.drawable.home);
        editIcon.setImageResource(R.drawable.list_active);
        profileIcon.setImageResource(R.drawable.profile);
        setHeaderTitle(getString(R.string.userlist));
    }

    public void showProfilePage() {
        pager.setCurrentItem(2);
        respondIcon.setImageResource(R.drawable.home);
        editIcon.setImageResource(R.drawable.list);
        profileIcon.setImageResource(R.drawable.profile_active);
        setHeaderTitle(getString(R.string.profile));
    }

}
