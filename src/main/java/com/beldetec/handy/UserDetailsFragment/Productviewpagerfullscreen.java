/*
 * Displays a JSON array handed over in the launching intent as full-screen pages in a ViewPager,
 * with a circle indicator of dots, opening at a requested page. initListeners does the setup: it
 * reads the position and the JSON text from the intent, builds a FullscreenPagerAdapter over the
 * parsed array, styles the indicator and binds it to the pager. The toolbar's navigation button
 * closes the screen.
 */
package com.beldetec.handy.UserDetailsFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.drhanadi.R;
import com.beldetec.handy.LocationDrawerActivity;
import com.beldetec.handy.adapters.FullscreenPagerAdapter;
import com.beldetec.smart.customViews.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONException;

public class Productviewpagerfullscreen extends LocationDrawerActivity {
	Intent intent;
	Bundle bundle;
	String itemsJson;
	int startPosition;
	CirclePageIndicator pageIndicator;
	ViewPager viewPager;
	FullscreenPagerAdapter pagerAdapter;

	final long transitionDuration = 500;
	final long slideDelay = 3000;

	int pageIndex = 0;

	@Override
	public void setupActionBar(android.support.v7.app.ActionBar
									   actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawerToggle) {
		super.setupActionBar(actionBar, toolbar, drawerToggle);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The navigation button shows a close icon, and tapping it finishes the activity, playing
		// a shared element return transition when one was used to open it.
		toolbar.setNavigationIcon(R.drawable.com_facebook_close);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				supportFinishAfterTransition();
			}
		});
	}

	@Override
	public int getChildLayoutId() {
		return R.layout.activity_productviewpagerfullscreen;
	}

	@Override
	public void initViews() {
		super.initViews();
	}

	@Override
	public int getDrawerLayoutId() {
		return 0;
	}

	@Override
	public void initListeners() {
		viewPager = (ViewPager) findViewById(R.id.view_pager_detail);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
		// A missing positionviewpager extra yields 0, the first page.
		startPosition = getIntent().getIntExtra("positionviewpager", 0);

		intent = getIntent();
		// The intent must carry a "BUNDLE" extra; otherwise bundle is null and the next line
		// throws a NullPointerException, which the JSONException catch does not cover.
		bundle = intent.getBundleExtra("BUNDLE");
		itemsJson = bundle.getString("ARRAYLIST");
		try {
			JSONArray jsonArray = new JSONArray(itemsJson);
			Log.d("viewpagerposition", "viewpagerposition" + itemsJson);
			pagerAdapter = new FullscreenPagerAdapter(this, jsonArray);
			viewPager.setCurrentItem(startPosition);

			pageIndicator.setPageColor(ContextCompat.getColor(this, R.color.gray_color));
			pageIndicator.setStrokeColor(ContextCompat.getColor(this, R.color.gray_color));
			pageIndicator.setStrokeWidth(dpToPixels(1));
			pageIndicator.setRadius(dpToPixels(5));
			pageIndicator.setFillColor(ContextCompat.getColor(this, R.color.black));

			viewPager.setAdapter(pagerAdapter);
			pageIndicator.setViewPager(viewPager, startPosition);
			pageIndicator.setSnap(true);
		} catch (
				JSONException e
				) {
			// Unparseable JSON is only logged; no adapter is set, so the pager stays empty.
			e.printStackTrace();
		}
	}

	@Override
	public void initData() {

	}


}
