/*
 * Shows one blog post fetched from the "blogDetails" endpoint. The post id comes from the
 * launching intent's "blog_id" extra: initListeners passes it to loadBlogDetail, and the response
 * listener fills the date, category, title and HTML description views plus an image ViewPager with
 * a circle page indicator. The listener writes to the view fields that initViews binds, so those
 * fields must already be set when the response arrives. The "selected_locale" preference chooses
 * between the English and Arabic response fields and also picks the back icon.
 */
package com.beldetec.handy;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;

import com.drhanadi.R;
import com.beldetec.handy.adapter.ViewPagerAdapter;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.CirclePageIndicator;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogDetailActivity extends LocationDrawerActivity {
    public SmartTextView dateText, categoryText, detailText, titleText;
    CirclePageIndicator pageIndicator;
    int currentPosition = 0;
    final long slideDelay = 500, slideInterval = 3000;
    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;

    @Override
    public void setupActionBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle mDrawerToggle) {
        super.setupActionBar(actionBar, toolbar, mDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A missing locale preference counts as "en". Any other value, not only Arabic, gets the
        // back_ar icon.
        toolbar.setNavigationIcon((SmartApplication.instance.getPreferences().getString(
                "selected_locale", "en")).equals("en") ? R.drawable.back : R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScreen();
            }
        });
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.block_detail_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        dateText = (SmartTextView) findViewById(R.id.txtDate);
        categoryText = (SmartTextView) findViewById(R.id.txtCategory);
        detailText = (SmartTextView) findViewById(R.id.txtDetail);
        titleText = (SmartTextView) findViewById(R.id.txtTitle);
        viewPager = (ViewPager) findViewById(R.id.view_pager_detail);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
    }

    @Override
    public int getDrawerLayoutId() {
        // No drawer layout resource id is supplied for this screen.
        return 0;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setHeaderTitle(getString(R.string.blog_detail));
        // If the extra is absent, getStringExtra returns null and that null goes into the
        // "blog_id" param.
        loadBlogDetail(getIntent().getStringExtra("blog_id"));
    }

    private void loadBlogDetail(String blog_id) {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("blog_id", blog_id);
        params.put("device_uid", AppUtils.getDeviceId(this.getApplicationContext()));
        // Sends an empty u_id when no user id is stored under "getUserId", so anonymous readers
        // still get the post.
        params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
        HashMap<RequestManager.RequestKeys, Object> request = new HashMap<>();
        request.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "blogDetails");
        request.put(RequestManager.RequestKeys.CONTEXT, this);
        request.put(RequestManager.RequestKeys.TAG, "get_packs");
        request.put(RequestManager.RequestKeys.PARAMS, params);
        request.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean cached, int responseCode) {
                AppUtils.hideProgressDialog();
                // Only a 200 response fills the screen. Any other code just dismisses the progress
                // dialog and leaves every view blank.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        // Only the first element of "data" is used. An empty array throws
                        // JSONException, which is caught below, so nothing is shown.
                        JSONObject body = response.getJSONArray("data").getJSONObject(0);
                        JSONArray tmpArray = body.getJSONArray("blogimages");
                        // Fields are written in order, so a failure partway keeps what was already
                        // set. A missing "blogimages" key throws before anything appears, while a
                        // missing title key after this point leaves the date and image pager
                        // visible but the texts empty.
                        dateText.setText(AppUtils.formatDate(body.getString("created_on")));
                        pagerAdapter = new ViewPagerAdapter(tmpArray, BlogDetailActivity.this);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(0);
                        pageIndicator.setPageColor(ContextCompat.getColor(BlogDetailActivity.this, R.color.gray_color));
                        pageIndicator.setStrokeColor(ContextCompat.getColor(BlogDetailActivity.this, R.color.gray_color));
                        // The indicator is sized in dp and converted to pixels: a 1 dp stroke and
                        // a 5 dp dot radius.
                        pageIndicator.setStrokeWidth(dpToPixels(1));
                        pageIndicator.setRadius(dpToPixels(5));
                        pageIndicator.setFillColor(ContextCompat.getColor(BlogDetailActivity.this, R.color.black));
                        // The indicator is bound only after the adapter is attached, so it can
                        // count the pages, and it starts on page 0 to match the pager.
                        pageIndicator.setViewPager(viewPager, 0);
                        pageIndicator.setSnap(true);
                        if (SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en")) {
                            categoryText.setText(body.getString("category_name_in_english"));
                            titleText.setText(body.getString("title_in_english"));
                            String tmpDescription = body.getString("description_in_english");
                            // On API 24 and above the flags overload of fromHtml is used. Older
                            // devices fall back to the single-argument form, which is the only one
                            // they have.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                detailText.setText(Html.fromHtml(tmpDescription, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                detailText.setText(Html.fromHtml(tmpDescription));
                            }
                        } else {
                            categoryText.setText(body.getString("category_name_in_arabic"));
                            titleText.setText(body.getString("title_in_arabic"));
                            String tmpDescription = body.getString("description_in_arabic");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                detailText.setText(Html.fromHtml(tmpDescription, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                detailText.setText(Html.fromHtml(tmpDescription));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        RequestManager.getInstance(this).sendRequest(request, true);
    }

}
