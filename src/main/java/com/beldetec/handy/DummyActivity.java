/*
 * Home screen that fills a banner carousel, two shortcut buttons and a list of packs that can be
 * bought. Banner items are added locally. Two server requests fetch the shortcut icons with a sale
 * flag and the pack list, and their callbacks write the shared fields saleStatus, packList and
 * adminDetails that the inner PackAdapter reads when binding rows. initViews must create the
 * views, bannerList and its adapter before initListeners adds banners and starts the requests, and
 * before onResume checks bannerList. A Timer created in onResume and cancelled in onPause moves
 * the banner pager every three seconds through a Handler.
 */
package com.beldetec.handy;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.handy.adapters.BannerPagerAdapter;
import com.beldetec.handy.models.BannerItem;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.CirclePageIndicator;
import com.beldetec.smart.customViews.SmartButton;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.DialogCallback;
import com.beldetec.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on LocationDrawerActivity, overriding its layout id and init hooks to supply the home
 * content.
 */
public class DummyActivity extends LocationDrawerActivity {

    private NestedScrollView scrollView;
    public ImageView promoSaleImage, blogImage;
    public ViewPager adPager;
    private CirclePageIndicator pageIndicator;
    private BannerPagerAdapter bannerPagerAdapter;
    private LinearLayout promoSaleButton, blogButton;
    private ImageView aboutMeImage;
    private SmartTextView aboutMeText, promotionalPacksText;
    public RecyclerView packsRecyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Null while paused; onResume makes a new Timer each time because a cancelled java.util.Timer
     * cannot take new tasks.
     */
    private Timer bannerTimer;
    /**
     * Both hold the last successful getPackageList response; packList stays null until then, and
     * PackAdapter is only created after it is set.
     */
    public JSONArray packList, adminDetails;
    /**
     * currentPage is the banner index the timer last moved to; saleStatus starts at 1 so packs
     * bound before the icon response arrives show an enabled buy button.
     */
    public int currentPage = 0, saleStatus = 1;
    public PackAdapter packAdapter;
    public ArrayList<BannerItem> bannerList;

    /**
     * this method will load app icons
     */
    private void loadAppIcons() {

        // The progress dialog is hidden in both onError and onResponse, including after a parse
        // failure, so it does not stay on screen.
        AppUtils.showProgressDialog(DummyActivity.this);
        // The map stays empty, so the request carries no parameters.
        HashMap<String, Object> params = new HashMap<>();

        //	prepare request map
        HashMap request = new HashMap<>();
        request.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "getAppIcon");
        request.put(RequestManager.RequestKeys.CONTEXT, DummyActivity.this);
        request.put(RequestManager.RequestKeys.TAG, "getProductReg");
        request.put(RequestManager.RequestKeys.PARAMS, params);
        request.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                // stop loader if any.
                AppUtils.hideProgressDialog();

            }

            @Override
            public void onResponse(JSONObject response, boolean fromCache, int statusCode) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // Only the first element of data is read; 1 means packs are on sale, and any
                    // other value switches every buy button to coming soon.
                    saleStatus = jsonArray.getJSONObject(0).getInt("swich_to_coming_soon");
                    // Packs listed before the flag came are bound again with it.
                    if (packAdapter != null)
                        packAdapter.notifyDataSetChanged();
                    // Each icon shows the grey profile drawable until Picasso finishes loading it;
                    // if an earlier lookup throws, the icons are left unloaded and the error is
                    // only logged.
                    Picasso.with(DummyActivity.this).load(jsonArray.getJSONObject(0).getString("sale_icon")).placeholder(R.drawable.profile_grey).into(promoSaleImage);
                    Picasso.with(DummyActivity.this).load(jsonArray.getJSONObject(0).getString("promotional_icon")).placeholder(R.drawable.profile_grey).into(blogImage);

                } catch (Exception ex) {
                    Log.e("@@", ex.toString());
                }
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(DummyActivity.this).sendRequest(request, true);
    }

    /**
     * this method will run banners timer
     */
    private void startBannerTimer() {
        // Created on the thread that calls this method (onResume, the main thread), so posting to
        // it moves pager changes off the Timer's background thread onto the UI thread, where views
        // must be changed.
        final Handler handler = new Handler();
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                // move to next page
                currentPage = currentPage == bannerList.size() - 1 ? 0 : currentPage + 1;
                adPager.setCurrentItem(currentPage, true);
            }
        };
        // schedule the page rotation
        bannerTimer.schedule(new TimerTask() {

            // The first move happens three seconds after scheduling, then every three seconds
            // until onPause cancels the timer.
            @Override
            public void run() {
                handler.post(update);
            }
        }, 3 * 1000, 3 * 1000);
    }

    /**
     * this method will add the banner items
     */
    private void addBanners() {

        // Three fixed image URLs are added, and the pager adapter is told once at the end so it
        // redraws with all of them. Requires bannerList and bannerPagerAdapter from initViews.
        BannerItem item = new BannerItem();
        item.setImageUrl("https://www.designcontest.com/blog/wp-content/uploads/2015/07/banner-ad-fail-11.jpg");
        bannerList.add(item);

        item = new BannerItem();
        item.setImageUrl("http://macallisterdesign.com/wp-content/uploads/2014/07/COSM-Meeting-Banner-ad-944x248.jpg");
        bannerList.add(item);

        item = new BannerItem();
        item.setImageUrl("http://icimed.com/conferences/wp-content/uploads/2010/04/Chicago-Banner-Ad-1_FINAL.jpg");
        bannerList.add(item);
        bannerPagerAdapter.notifyDataSetChanged();
    }

    /**
     get Pack List
     */
    private void loadPackages() {

        AppUtils.showProgressDialog(DummyActivity.this);
        Map<String, String> params = new HashMap<>();
        // When the saved is_logged_in flag is "true" in any case, the pack list is requested with
        // user_id and the stored user id; otherwise it uses device_uid and the device id. The same
        // prefs check is repeated for the key and for the value.
        params.put(SmartApplication.instance.getPreferences().getString("is_logged_in", "false").equalsIgnoreCase("true") ? "user_id" : "device_uid",
                SmartApplication.instance.getPreferences().getString("is_logged_in", "false").equalsIgnoreCase("true") ?
                        SmartApplication.instance.getPreferences().getString("getUserId", "0") : AppUtils.getDeviceId(DummyActivity.this));
        // Sends 0 for English and 1 for every other saved locale; with no saved locale it defaults
        // to English.
        params.put("language_type", SmartApplication.instance.getPreferences().getString("selected_locale", "en").equalsIgnoreCase("en") ? "0" : "1");

        //	prepare request map
        HashMap request = new HashMap<>();
        request.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "getPackageList");
        request.put(RequestManager.RequestKeys.CONTEXT, DummyActivity.this);
        request.put(RequestManager.RequestKeys.TAG, "get_packs");
        request.put(RequestManager.RequestKeys.PARAMS, params);
        request.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                // stop loader if any.
                AppUtils.hideProgressDialog();

            }

            @Override
            public void onResponse(JSONObject response, boolean fromCache, int statusCode) {
                // Only 200 and 404 are handled; any other status just hides the progress dialog
                // and leaves the list as it was.
                if (statusCode == 200) {
                    try {
                        // data arrives as a string and is parsed into an array here; a parse
                        // failure keeps the previous packList and adapter.
                        packList = new JSONArray(response.getString("data"));
                        // adminDetails is optional; a missing key becomes an empty array, so the
                        // length check below skips the prefs write.
                        adminDetails = new JSONArray(response.optString("adminDetails", "[]"));

                        //	put object to prefs
                        if (adminDetails.length() > 0) {
                            // The first admin entry is saved as JSON text under adminDetails,
                            // where FoodScheduleActivity reads it back.
                            SmartApplication.instance.putString("adminDetails", adminDetails.getJSONObject(0).toString());
                            String nutritionImage = adminDetails.getJSONObject(0).getString("image");
                        }
                        // A fresh adapter is attached on each successful load so the list shows
                        // the new packList.
                        packAdapter = new PackAdapter();
                        packsRecyclerView.setAdapter(packAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (statusCode == 404) {
                    Toast.makeText(DummyActivity.this, getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
                }
                // stop loader if any.
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(DummyActivity.this).sendRequest(request, true);
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, final Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle mDrawerToggle) {
        super.setupActionBar(actionBar, toolbar, mDrawerToggle);
        // Replaces the navigation icon set by the parent with the menu drawable.
        toolbar.setNavigationIcon(R.drawable.menu);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.dummy;
    }

    @Override
    public void initViews() {
        super.initViews();

        scrollView = (NestedScrollView) findViewById(R.id.home_scrollview);
        adPager = (ViewPager) findViewById(R.id.viewpagerAd);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicatorAd);
        aboutMeImage = (ImageView) findViewById(R.id.ivAboutMe);
        aboutMeText = (SmartTextView) findViewById(R.id.txtAboutMe);
        promoSaleButton = (LinearLayout) findViewById(R.id.btnPromoSale);
        promoSaleImage = (ImageView) findViewById(R.id.imgPromoSale);
        blogButton = (LinearLayout) findViewById(R.id.btnBlog);
        blogImage = (ImageView) findViewById(R.id.imgBlog);
        packsRecyclerView = (RecyclerView) findViewById(R.id.packs_rv);
        // init recycler view and its components
        promotionalPacksText = (SmartTextView) findViewById(R.id.promotional_packs_tv);
        // The list is vertical, and the divider decoration follows the same orientation and draws
        // the list_devider drawable between rows.
        layoutManager = new LinearLayoutManager(this);
        packsRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration deviderDec = new DividerItemDecoration(packsRecyclerView.getContext(), layoutManager.getOrientation());
        Drawable devider = ContextCompat.getDrawable(this, R.drawable.list_devider);
        deviderDec.setDrawable(devider);
        packsRecyclerView.addItemDecoration(deviderDec);

        // bannerList is created here, before its adapter, and addBanners later adds to this same
        // field.
        bannerList = new ArrayList<>();
        bannerPagerAdapter = new BannerPagerAdapter(this, bannerList);
        adPager.setAdapter(bannerPagerAdapter);

        pageIndicator.setPageColor(ContextCompat.getColor(this, R.color.white));
        pageIndicator.setStrokeColor(ContextCompat.getColor(this, R.color.white));
        // Stroke width and dot radius are given in dp (1 and 4) and converted to pixels.
        pageIndicator.setStrokeWidth(dpToPixels(1));
        pageIndicator.setRadius(dpToPixels(4));
        pageIndicator.setFillColor(ContextCompat.getColor(this, R.color.accent));

        //viewpageAd
        pageIndicator.setViewPager(adPager, currentPage);
        pageIndicator.setSnap(true);

        // Mirrors the pager and its indicator around the Y axis for Arabic so banners run right to
        // left. Unlike the other locale checks, an unset locale counts as Arabic here.
        if (SmartApplication.instance.getPreferences().getString("selected_locale", "ar").equals("ar")) {
            adPager.setRotationY(180);
            pageIndicator.setRotationY(180);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Banners, icons and packs are started here, so this relies on initViews having already
        // created the views and lists they use.
        setHeaderTitle(getString(R.string.home));
        // init banner
        addBanners();
        // init icons
        loadAppIcons();
        //get Packs
        loadPackages();

        //Check Intent
        if (getIntent().hasExtra("DECLINE")) {
            // The payment error dialog shows only when DECLINE is true. Either button removes the
            // extra, so later reads of this intent no longer see the flag.
            if (getIntent().getBooleanExtra("DECLINE", false)) {

                //not done success
                AppUtils.showConfirmDialog(DummyActivity.this, getString(R.string.payment_error), getString(R.string.payment_error_mes), getString(R.string.ok), getString(R.string.cancel), false, new DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // remove flag
                        getIntent().removeExtra("DECLINE");
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        // remove flag
                        getIntent().removeExtra("DECLINE");
                    }
                });
            }
        }
    }

    @Override
    public void initData() {
        super.initData();

        // Listeners are bound here, after initViews has found both buttons. The blog button tags
        // its intent with isFrom set to HomePage, and the sale button opens the product list with
        // no extras.
        blogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DummyActivity.this, BlogActivity.class);
                intent.putExtra("isFrom", "HomePage");
                startActivity(intent);
            }
        });
        promoSaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DummyActivity.this, ProductListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once; yes finishes this activity and no
        // leaves it open.
        AppUtils.showConfirmDialog(DummyActivity.this, getString(R.string.quit_app),
                getString(R.string.quit_message),
                getString(R.string.yes),
                getString(R.string.no), true, new DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        finish();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {

                    }
                }
        );
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancelling and purging stops pending page moves while the screen is hidden; the field is
        // nulled so onResume creates a new timer.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer.purge();
            bannerTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No timer starts while the banner list is empty, so the page index wrap never runs on an
        // empty list. bannerList must already exist from initViews.
        if (bannerList.size() > 0) {
            // run timer
            bannerTimer = new Timer();
            startBannerTimer();
        }
    }

    /**
     * Binds the rows of packList. It is only created once packList is set, so getItemCount can
     * read it, and it reads saleStatus both at bind time and at click time.
     */
    private class PackAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return packList.length();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPackHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createPackHolder, the only factory here, always returns a
            // PackViewHolder.
            bindPack((PackViewHolder) holder, position);
        }

        public void bindPack(final PackViewHolder holder, final int position) {

            //	check availability
            if (saleStatus != 1) {
                holder.buyButton.setText(getString(R.string.coming_soon));
                holder.buyButton.setEnabled(false);
            } else {
                holder.buyButton.setEnabled(true);
                holder.buyButton.setText(getString(R.string.buy));
            }

            //	variables
            String nutritionId = "0", nutritionName = "no_name", charge = "0";

            //	get data
            try {

                JSONObject data = (JSONObject) packList.get(position);

                //	bind info
                holder.nameText.setText(data.getString("nutrition_name"));
                // The price text is the kd string, a space, then the charge.
                holder.priceText.setText(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en")
                        ? getString(R.string.kd) + " " + data.getString("charge") : getString(R.string.kd) + " " + data.getString("charge"));
                holder.detailsText.setText(data.getString("description"));
                String packInfo =
                        getString(R.string.handi_food_schedule) + "\n" +
                                getString(R.string.pack_name) + data.getString("nutrition_name") + "\n" +
                                getString(R.string.charge) + data.getString("charge") + "\n" +
                                getString(R.string.description_colon) + data.getString("description");
                //		get data
                nutritionId = data.getString("nutrition_id");
                nutritionName = data.getString("nutrition_name");
                charge = data.getString("charge");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // bind listener
            holder.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //	check visibility
                    if (holder.detailsLayout.getVisibility() == View.GONE) {
                        toggleDetails(false, holder.detailsLayout);
                    } else {
                        holder.detailsLayout.setVisibility(View.GONE);
                        // Hiding also clears any running fade animation on the details view.
                        toggleDetails(true, holder.detailsLayout);
                    }
                }
            });

            //	buy listener
            final String finalNutritionId = nutritionId;
            final String finalNutritionName = nutritionName;
            final String finalCharge = charge;
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //	open guest activity with pack info
                    if (saleStatus == 1) {
                        Intent intent = new Intent(DummyActivity.this, GuestDetailsActivity.class);
                        intent.putExtra("nutrition_id", finalNutritionId);
                        intent.putExtra("nutrition_name", finalNutritionName);
                        intent.putExtra("nutrition_price", finalCharge);
                        try {
                            // is_purchase is read fresh from packList at the bound position; if it
                            // is missing, the intent is sent without it.
                            JSONObject listObject = (JSONObject) packList.get(position);
                            intent.putExtra("is_purchase", listObject.getString("is_purchase"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * isShow false makes the view visible and starts the fade-in; true clears any animation
         * and hides the view.
         */
        public void toggleDetails(boolean isShow, View view) {
            if (!isShow) {
                view.setVisibility(View.VISIBLE);
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_anmation));
            } else {
                view.clearAnimation();
                view.setVisibility(View.GONE);
            }
        }

        public PackViewHolder createPackHolder(ViewGroup parent, int viewType) {
            // Inflates row_packs without attaching it to the parent, since RecyclerView attaches
            // item views itself.
            return new PackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_packs, parent, false));
        }

        /**
         * Finds the row views once per holder so binding does not search the layout again.
         */
        public class PackViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout headLayout, detailsLayout;
            public SmartTextView nameText, priceText, detailsText;
            public SmartButton buyButton;

            public PackViewHolder(View itemView) {
                super(itemView);

                headLayout = (LinearLayout) itemView.findViewById(R.id.pack_head_ll);
                nameText = (SmartTextView) itemView.findViewById(R.id.pack_name_tv);
                priceText = (SmartTextView) itemView.findViewById(R.id.pack_price_tv);
                detailsLayout = (LinearLayout) itemView.findViewById(R.id.pack_details_ll);
                detailsText = (SmartTextView) itemView.findViewById(R.id.pack_details_tv);
                buyButton = (SmartButton) itemView.findViewById(R.id.pack_buy_btn);

            }
        }
    }
}
