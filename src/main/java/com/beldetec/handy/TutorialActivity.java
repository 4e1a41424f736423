/*
 * Shows a swipeable tutorial with one page per TutorialPage constant, each image picked by the
 * stored locale, under a circle page indicator. Tapping either the skip text or the indicator
 * stores the completion flags, opens AboutMe with "spalsh" set to true, and finishes this screen.
 * initViews sets the pager's adapter, and initListeners afterwards styles the indicator and binds
 * it to that pager.
 */
package com.beldetec.handy;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drhanadi.R;
import com.beldetec.smart.customViews.CirclePageIndicator;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.SmartApplication;

public class TutorialActivity extends LocationDrawerActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private SmartTextView skipButton;
    private CirclePageIndicator pageIndicator;

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_tutorial;
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager has its adapter before initListeners binds the indicator to it.
        viewPager.setAdapter(new TutorialPagerAdapter(this));

        skipButton = (SmartTextView) findViewById(R.id.btnSkip);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
        skipButton.setOnClickListener(this);
        // Tapping the indicator has the same effect as skip.
        pageIndicator.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        pageIndicator.setPageColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
        pageIndicator.setStrokeColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
        // Stroke and radius are given in dp, here 1 and 4, and turned into pixels.
        pageIndicator.setStrokeWidth(dpToPixels(1));
        pageIndicator.setRadius(dpToPixels(4));
        pageIndicator.setFillColor(android.support.v4.content.ContextCompat.getColor(this, R.color.accent));
        // The indicator is bound to the pager and starts on page 0.
        pageIndicator.setViewPager(viewPager, 0);
        pageIndicator.setSnap(true);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSkip:
                // "SP_TUTORIAL" is set to "Done" and "indenitifier" to "1" before leaving.
                SmartApplication.instance.putString("SP_TUTORIAL", "Done");
                SmartApplication.instance.putString("indenitifier", "1");
                Intent aboutCommunity = new Intent(TutorialActivity.this, AboutMe.class);
                aboutCommunity.putExtra("spalsh", true);
                startActivity(aboutCommunity);
                // The tutorial is finished, so going back from AboutMe does not return here.
                supportFinishAfterTransition();

                break;
            // The same steps as skip. As the last case it needs no break.
            case R.id.pageIndicator:
                SmartApplication.instance.putString("SP_TUTORIAL", "Done");
                SmartApplication.instance.putString("indenitifier", "1");
                Intent aboutCommunity1 = new Intent(TutorialActivity.this, AboutMe.class);
                aboutCommunity1.putExtra("spalsh", true);
                startActivity(aboutCommunity1);
                supportFinishAfterTransition();
        }
    }

    /**
     * One page per TutorialPage constant, by ordinal. getCount() counts the same values(), so position
     * always indexes in range.
     */
    public class TutorialPagerAdapter extends PagerAdapter {

        /**
         * Used only to get the inflater for each page.
         */
        private Context context;

        public TutorialPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position is used as the constant's ordinal, so enum order is page order.
            TutorialPage page = TutorialPage.values()[position];
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(page.getLayoutRes(), container, false);
            ImageView imageView;
            // The locale is read each time a page is built. "en", also the default, picks the
            // plain images, and any other locale picks the "_ar" ones.
            String language = SmartApplication.instance.getPreferences().getString("selected_locale", "en");
            // The image view and drawable are chosen by which layout the page uses. A layout that
            // matches none of the four keeps its image unchanged.
            if(page.getLayoutRes() == R.layout.tutorial_first_screen){
                imageView = (ImageView)layout.findViewById(R.id.imgHome);
                imageView.setImageResource(language.equalsIgnoreCase("en") ? R.drawable.ic_page_home : R.drawable.ic_page_home_ar);
            }
            else if(page.getLayoutRes() == R.layout.tutorial_second_screen){
                imageView = (ImageView)layout.findViewById(R.id.imgMenu);
                imageView.setImageResource(language.equalsIgnoreCase("en") ? R.drawable.ic_page_home_second : R.drawable.ic_page_home_second_ar);
            }
            else if(page.getLayoutRes() == R.layout.tutorial_third_screen){
                imageView = (ImageView)layout.findViewById(R.id.imgProfile);
                imageView.setImageResource(language.equalsIgnoreCase("en") ? R.drawable.ic_page_package : R.drawable.ic_page_package_ar);
            }
            else if(page.getLayoutRes() == R.layout.tutorial_four_screen){
                imageView = (ImageView)layout.findViewById(R.id.imgDetails);
                imageView.setImageResource(language.equalsIgnoreCase("en") ? R.drawable.ic_page_notification : R.drawable.ic_page_notification_ar);
            }
            // The page view is added to the container and returned as the key. isViewFromObject
            // compares by identity, so the returned object must be this same view.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added and returned.
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // The count follows the enum, so adding a constant adds a page.
            return TutorialPage.values().length;
        }
    }
}
