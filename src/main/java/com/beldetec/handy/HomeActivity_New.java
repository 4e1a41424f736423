/*
 * Builds the home screen: one request to the appsectionandadds endpoint returns both the banner
 * advertisements and the menu categories, which fill a rotating ViewPager and a two-column
 * RecyclerView. initViews sets up the grid and starts the request. The response listener then
 * creates the banner adapter, starts a Timer that posts page changes through a Handler, and copies
 * active categories into categoryValues, which CategoryAdapter reads directly. Tapping a banner
 * opens its URL, and tapping a category starts a screen chosen by its title. The timer is the one
 * piece of state that outlives the request, and it is stopped in onDestroy.
 */
package com.beldetec.handy;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.handy.adapters.BannerPagerAdapter;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.api.RequestManager.RequestKeys;
import com.beldetec.smart.customViews.RoundedImageView;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.DialogCallback;
import com.beldetec.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the base activity's setup hooks; the layout returned by getChildLayoutId supplies
 * every view looked up in initViews.
 */
public class HomeActivity_New extends LocationDrawerActivity {
    LinearLayout container;

    RecyclerView categoryList;
    GridLayoutManager layoutManager;

    /**
     * Raw category array from the last response, including entries whose status is not "1"; the
     * rows actually shown come from categoryValues.
     */
    JSONArray categories;
    CategoryAdapter categoryAdapter;

    BannerPagerAdapter bannerAdapter;
    ViewPager adPager;
    CircleIndicator indicator;

    /**
     * Created only when the response has at least one advertisement, so it can stay null.
     */
    Timer adTimer;
    /**
     * Milliseconds: the first banner step comes 500 ms after the timer is scheduled and then
     * repeats every 4000 ms.
     */
    final long adDelay = 500, adPeriod = 4000;
    /**
     * Index of the next banner page to show; the timer's runnable advances it and resets it to 0
     * once it reaches the ad count.
     */
    int adPosition = 0;

    /**
     * Active categories, one ContentValues per row holding the six string fields copied from the
     * response; the adapter's item count is this list's size.
     */
    List<ContentValues> categoryValues = new ArrayList<>();

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle toggle) {
        super.setupActionBar(actionBar, toolbar, toggle);
        // Replaces the drawer toggle's icon with the app's menu drawable.
        toolbar.setNavigationIcon(R.drawable.menu);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_home_new;
    }

    @Override
    public void initViews() {
        super.initViews();
        categoryList = (RecyclerView) findViewById(R.id.rvCategory);
        categoryList.setHasFixedSize(false);
        // Two spans per row, so a span size of 1 is half width and a span size of 2 is full width.
        layoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        // items at positions 2, 5, 8, ... take the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Example: position 3 gives 3 % 3 = 0 and position 4 gives 1, so both take span 1
                // and share a row; position 5 gives 2 and takes both spans.
                switch (i % 3) {
                    case 1:
                        return 1;
                    case 0:
                        return 1;
                    default:
                        return 2;
                }
            }
        });
        categoryList.setLayoutManager(layoutManager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        adPager = (ViewPager) findViewById(R.id.viewpagerAd);
        container = (LinearLayout) findViewById(R.id.ll_main_container);
        // Called only after the lookups above, because the response listener writes to adPager,
        // indicator, categoryList and container.
        loadSectionsAndAds();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setHeaderTitle(getString(R.string.home));
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving directly; only the positive button
        // finishes the activity, and the negative one does nothing further.
        AppUtils.showConfirmDialog(this, getString(R.string.quit_app), getString(R.string.quit_message),
                getString(R.string.yes),
                getString(R.string.no), true, new DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {

                        finish();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {

                    }
                });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner timer runs on its own thread and holds this screen, so it goes with it.
        if (adTimer != null)
            adTimer.cancel();
    }

    private void loadSectionsAndAds() {
        // Shown before the request; the listener hides it on error and at the end of every
        // response, whatever the status code.
        AppUtils.showProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        HashMap<RequestKeys, Object> requestParams = new HashMap<>();


        // The endpoint takes no parameters from this screen, so params stays empty.
        requestParams.put(RequestKeys.URL, getString(R.string.domain_name) + "appsectionandadds");
        requestParams.put(RequestKeys.CONTEXT, this);
        requestParams.put(RequestKeys.TAG, "get_packs");
        requestParams.put(RequestKeys.PARAMS, params);
        requestParams.put(RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean cached, int statusCode) {
                if (statusCode == 200) {
                    try {
                        // data is read with getString and parsed again, which works whether the
                        // server sends a nested object or a string holding JSON; a missing key
                        // throws JSONException and skips both banners and categories.
                        JSONObject jsonObject = new JSONObject(response.getString("data"));
                        JSONArray advertisements = new JSONArray(jsonObject.getString("advertisement"));
                        categories = new JSONArray(jsonObject.getString("app_menu_category"));
                        // Banner setup runs only for a non-empty list; with no ads, no timer is
                        // created.
                        if (advertisements != null && advertisements.length() > 0) {

                            bannerAdapter = new BannerPagerAdapter(HomeActivity_New.this, advertisements);
                            adPager.setAdapter(bannerAdapter);
                            indicator.setViewPager(adPager);
                            // The Handler binds to the Looper of the thread running onResponse, so
                            // page changes run there rather than on the Timer's own thread.
                            final Handler handler = new Handler();
                            // advances the banner pager and wraps around after the last one
                            final Runnable bannerRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // With three ads the pager shows pages 0, 1 and 2; adPosition
                                    // then reaches 3, resets to 0, and page 0 is shown again. The
                                    // first tick selects page 0, which is already current.
                                    if (adPosition == advertisements.length())
                                        adPosition = 0;
                                    adPager.setCurrentItem(adPosition++, true);
                                }
                            };
                            adTimer = new Timer();
                            // Each tick only posts the runnable; the pager itself is never touched
                            // from the timer thread.
                            adTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(bannerRunnable);
                                }
                            }, adDelay, adPeriod);
                            bannerAdapter.setOnBannerClickListener(new BannerPagerAdapter.BannerClickListener() {
                                @Override
                                public void onBannerClick(int position, View view, String url) {
                                    // Null, empty or malformed URLs are ignored, so a banner
                                    // without a link does nothing when tapped.
                                    if (url != null && url.length() != 0 && URLUtil.isValidUrl(url))
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            });
                        }
                        if (categories != null && categories.length() > 0) {
                            for (int i = 0; i < categories.length(); i++) {
                                // Only entries whose status equals "1", ignoring case, are kept;
                                // the others are dropped here and never reach the adapter.
                                if (categories.getJSONObject(i).getString("status").equalsIgnoreCase("1")) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("menu_id", categories.getJSONObject(i).getString("menu_id"));
                                    contentValues.put("title", categories.getJSONObject(i).getString("title"));
                                    contentValues.put("title_in_arabic", categories.getJSONObject(i).getString("title_in_arabic"));
                                    contentValues.put("background_image", categories.getJSONObject(i).getString("background_image"));
                                    contentValues.put("status", categories.getJSONObject(i).getString("status"));
                                    contentValues.put("menu_icon", categories.getJSONObject(i).getString("menu_icon"));
                                    categoryValues.add(contentValues);
                                }
                            }
                            // The adapter is created after the loop so that its first count covers
                            // every added row; container becomes visible only when categories were
                            // present.
                            categoryAdapter = new CategoryAdapter(HomeActivity_New.this);
                            categoryList.setAdapter(categoryAdapter);
                            container.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (statusCode == 404) {
                    // A 404 shows a no-data toast, other non-200 codes show nothing, and the
                    // progress dialog is still hidden below.
                    Toast.makeText(HomeActivity_New.this, getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
                }
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(requestParams, true);
    }

    /**
     * Renders categoryValues as grid cells, each with a background image and a localized title; it
     * keeps no list of its own.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {
        Context context;

        public CategoryAdapter(HomeActivity_New context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return categoryValues.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_row_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final CategoryHolder catHolder = (CategoryHolder) holder;
            // title is the English value, and it drives both the label choice and the click
            // target.
            String title = categoryValues.get(position).getAsString("title");
            String titleArabic = categoryValues.get(position).getAsString("title_in_arabic");
            if (categoryValues.get(position).getAsString("status").equalsIgnoreCase("1")) {
                // For product(s), package and blog, the label follows the stored selected_locale:
                // "en" shows title, and any other value, including an unset locale, shows
                // title_in_arabic.
                if (title.equalsIgnoreCase("product") || title.equalsIgnoreCase("products")) {
                    String or_preffered_language = SmartApplication.instance.getPreferences().getString("selected_locale", "");
                    if (or_preffered_language.equalsIgnoreCase("en")) {
                        catHolder.titleView.setText(title);
                    } else {

                        catHolder.titleView.setText(titleArabic);

                        Log.d("title_in_arabicccc", "title_in_arabic" + categoryValues.get(position).getAsString("title_in_arabic"));
                    }
                }
                if (title.equalsIgnoreCase("package")) {
                    String or_preffered_language = SmartApplication.instance.getPreferences().getString("selected_locale", "");
                    if (or_preffered_language.equalsIgnoreCase("en")) {
                        catHolder.titleView.setText(title);
                    } else {

                        catHolder.titleView.setText(titleArabic);

                        Log.d("title_in_arabicccc", "title_in_arabic" + categoryValues.get(position).getAsString("title_in_arabic"));
                    }
                }

                if (title.equalsIgnoreCase("blog")) {
                    String or_preffered_language = SmartApplication.instance.getPreferences().getString("selected_locale", "");
                    if (or_preffered_language.equalsIgnoreCase("en")) {
                        catHolder.titleView.setText(title);
                    } else {

                        Log.d("title_in_arabicccc", "title_in_arabic" + categoryValues.get(position).getAsString("title_in_arabic"));
                        catHolder.titleView.setText(titleArabic);
                    }
                }
                // The spinner is shown while Picasso loads and is hidden on both success and
                // failure; rows with an empty URL leave the spinner as it was.
                if (!TextUtils.isEmpty(categoryValues.get(position).getAsString("background_image"))) {
                    catHolder.progress.setVisibility(View.VISIBLE);
                    Picasso.with(HomeActivity_New.this).load(categoryValues.get(position).getAsString("background_image")).into(catHolder.backgroundImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            catHolder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            catHolder.progress.setVisibility(View.GONE);
                        }
                    });
                }
                // about me takes its label from string resources rather than from the response;
                // categoryImage is hidden for every row either way.
                if (title.equalsIgnoreCase("about me")) {
                    catHolder.categoryImage.setVisibility(View.GONE);
                    catHolder.titleView.setText(getResources().getString(R.string.about_me));
                } else {
                    catHolder.categoryImage.setVisibility(View.GONE);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the title at click time, using the position captured when the row was
                    // bound.
                    String title = categoryValues.get(position).getAsString("title");
                    Intent intent;
                    // Each known title maps to one screen; any other title returns without
                    // starting anything.
                    if (title.equalsIgnoreCase("about me")) {
                        SmartApplication.instance.putString("indenitifier", "2");
                        intent = new Intent(HomeActivity_New.this, AboutMe.class);
                        intent.putExtra("isFrom", "HomePage");
                    } else if (title.equalsIgnoreCase("product") || title.equalsIgnoreCase("products")) {
                        intent = new Intent(HomeActivity_New.this, ProductListActivity.class);
                    } else if (title.equalsIgnoreCase("package")) {
                        intent = new Intent(HomeActivity_New.this, HomeActivity.class);
                    } else if (title.equalsIgnoreCase("blog")) {
                        intent = new Intent(HomeActivity_New.this, BlogActivity.class);
                        intent.putExtra("isFrom", "HomePage");
                    } else
                        return;
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            });
        }

        /**
         * Looks up the row's views once per inflated row so that binding only sets their content.
         */
        private class CategoryHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;

            public SmartTextView titleView;
            public RoundedImageView categoryImage;
            public RoundedImageView backgroundImage;
            public ProgressBar progress;

            public CategoryHolder(View itemView) {
                super(itemView);
                progress = (ProgressBar) itemView.findViewById(R.id.progressBar);
                backgroundImage = (RoundedImageView) itemView.findViewById(R.id.ivBackground);
                categoryImage = (RoundedImageView) itemView.findViewById(R.id.ivCategory);
                titleView = (SmartTextView) itemView.findViewById(R.id.txtCategory);
                container = (RelativeLayout) itemView.findViewById(R.id.ll_main_container);
            }
        }
    }
}
