/*
 * Shows a product catalogue for a chosen country in two two-column grids, new products and regular
 * products, and lets the user add items to the bag. loadProducts posts a paged searchProduct
 * request, and its response sorts each returned row into newProducts or products by is_new, then
 * refreshes both adapters and the section visibility. The scroll listener asks for the next page
 * at the bottom, and pageNo and totalRecords, shared between loadProducts and that listener, track
 * progress. Picking a country in CountryActivity resets pageNo and reloads with clearing. Both
 * adapters open product details on a row tap and showAddToCartDialog on the buy button, which
 * posts addToCart.
 */
package com.beldetec.handy;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.RoundedImageView;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.parser.CartDataParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The grids are backed by the shared lists newProducts and products, which only loadProducts
 * appends to or clears. The adapters read these lists by position.
 */
public class ProductListActivity extends LocationDrawerActivity {

    public RecyclerView newProductRecyclerView, productRecyclerView;
    public NestedScrollView nestedScrollView;
    /**
     * Holds rows whose is_new is "1"; every other row goes to products. Both lists grow page after
     * page until a load with clear set to true empties them.
     */
    public ArrayList<ContentValues> newProducts = new ArrayList<>();
    public ArrayList<ContentValues> products = new ArrayList<>();
    public NewProductAdapter newProductAdapter;
    public ProductAdapter productAdapter;
    public SmartTextView viewAllButton, dataNotFoundText;
    private SmartTextView newProductTitle, productTitle;
    public LinearLayout newProductsLayout, productListLayout;
    /**
     * Total count reported by the server in totalrecored. The scroll listener stops paging once
     * products.size() + newProducts.size() equals it.
     */
    public int totalRecords;
    /**
     * loadProducts passes the tag getProductReg to parseData and reads the parsed rows back under
     * that same key.
     */
    public CartDataParser resultParser;
    private FloatingActionButton cartButton;
    private ImageView searchButton;
    private RoundedImageView countryImage;
    /**
     * Sent as perpagerecord with every page request; it is a string because the request parameters
     * form a String map.
     */
    private final String perPageRecord = "8";
    /**
     * Next page to request. It starts at 1, advances by one on each 200 response and goes back to
     * 1 when a new country is chosen.
     */
    public int pageNo = 1;
    /**
     * Empty until a country is picked, so the first load sends an empty country_id. The search and
     * view-all screens also receive this value.
     */
    String countryId = "";

    @Override
    public int getChildLayoutId() {
        return R.layout.product_layout;
    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {
        // The base class is set up first. Every view looked up here must exist in product_layout,
        // because initListeners and initData use these fields without null checks.
        super.initViews();
        resultParser = new CartDataParser(this);
        searchButton = (ImageView) findViewById(R.id.btnSearch);
        countryImage = (RoundedImageView) findViewById(R.id.imgCountry);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScroll);

        newProductRecyclerView = (RecyclerView) findViewById(R.id.rvProductListNew);
        newProductRecyclerView.setHasFixedSize(true);
        // Nested scrolling is off in both grids, so the outer NestedScrollView does all the
        // scrolling; its scroll listener relies on this to detect the bottom for paging.
        newProductRecyclerView.setNestedScrollingEnabled(false);
        newProductRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        productRecyclerView = (RecyclerView) findViewById(R.id.rvProductList);
        productRecyclerView.setHasFixedSize(true);
        newProductsLayout = (LinearLayout) findViewById(R.id.linerNew);
        productRecyclerView.setNestedScrollingEnabled(false);
        productRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        newProductTitle = (SmartTextView) findViewById(R.id.txtProductTitleNew);
        viewAllButton = (SmartTextView) findViewById(R.id.txtViewAllNew);

        productTitle = (SmartTextView) findViewById(R.id.txtProductTitle);
        productListLayout = (LinearLayout) findViewById(R.id.line1);
        cartButton = (FloatingActionButton) findViewById(R.id.btnCart);
        dataNotFoundText = (SmartTextView) findViewById(R.id.txtDataNotFound);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Loads the image whose path is stored under the preference getImage, with profile_grey as
        // the placeholder while it loads.
        Picasso.with(this).load(SmartApplication.instance.getPreferences().getString("getImage", "")).placeholder(R.drawable.profile_grey).into(countryImage);

        // Html.fromHtml with a mode flag exists from API 24; older devices use the single-argument
        // form. The whole markup string, tags included, is uppercased before parsing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newProductTitle.setText(Html.fromHtml(("<font  color=#00a1e0>" + getString(R.string.new_txt)).toUpperCase(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            newProductTitle.setText(Html.fromHtml(("<font  color=#00a1e0>" + getString(R.string.new_txt)).toUpperCase()));
        }

        // Builds a two-colour title: the regular word in blue, then the product word in black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            productTitle.setText(Html.fromHtml(("<font  color=#00a1e0>" + getString(R.string.regular_txt) + " </font> <font  color=black>" + getString(R.string.product) + "</font>").toUpperCase(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            productTitle.setText(Html.fromHtml(("<font  color=#00a1e0>" + getString(R.string.regular_txt) + " </font> <font  color=black>" + getString(R.string.product) + "</font>").toUpperCase()));
        }
        // The adapters are attached before the first load, so the notifyDataSetChanged calls in
        // its response reach them.
        newProductAdapter = new NewProductAdapter();
        newProductRecyclerView.setAdapter(newProductAdapter);
        // list of product adapter
        productAdapter = new ProductAdapter();
        productRecyclerView.setAdapter(productAdapter);
        // First page for an empty countryId. It appends rather than clears, since both lists are
        // still empty at this point.
        loadProducts(countryId, false);

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Fires on every scroll step. The bottom test compares scrollY with the content height
            // minus the viewport height, which is the largest possible scroll offset.
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page once the bottom is reached
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    Log.i("Universal Log TAG======", "BOTTOM SCROLL");
                    // Example: with totalrecored 20 and two pages of 8 loaded, the sum is 16, so
                    // page 3 is requested. When it returns 4 rows the sum is 20 and no further
                    // request is sent.
                    if (totalRecords != products.size() + newProducts.size()) {
                        loadProducts(countryId, false);
                    }
                }
            }

        });
    }

    @Override
    public void initData() {
        super.initData();
        // Only click listeners are wired here. The search and view-all screens receive the current
        // countryId so they show the same country.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(ProductListActivity.this, SearchActivity.class);
                searchIntent.putExtra("countryId", countryId);
                startActivity(searchIntent);
            }
        });
        countryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProductListActivity.this, CountryActivity.class);
                // Request code 100 is the one onActivityResult checks before applying the chosen
                // country.
                startActivityForResult(i, 100);
            }
        });
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProductListActivity.this, ViewAllListActivity.class);
                i.putExtra("countryId", countryId);
                startActivity(i);
            }
        });
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProductListActivity.this, MyBagActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Builds an add-to-cart dialog for one product. Both buttons send the same addToCart request
     * and differ only in what a 200 response does: one shows a toast, the other opens
     * MyBagActivity. The dialog is final so the response listeners can dismiss it.
     */
    public void showAddToCartDialog(final ContentValues product) {

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; the dialog becomes its container through setView just before
        // show.
        View addToCartLayout = inflater.inflate(R.layout.shopping_layout, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // create the alert dialog
        final android.support.v7.app.AlertDialog dialog = builder.create();
        // hide the default title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own background be all that
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        SmartTextView addButton = (SmartTextView) addToCartLayout.findViewById(R.id.txtAdd);
        SmartTextView continueButton = (SmartTextView) addToCartLayout.findViewById(R.id.txtCancel);

        // adds the product to the bag and stays on this screen
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showProgressDialog(ProductListActivity.this);
                final Map<String, String> map = new HashMap<>();
                // product_id comes from the row's ContentValues as parsed from the searchProduct
                // response.
                map.put("product_id", product.getAsString("product_id"));
                map.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                // When a user id is stored it goes in u_id and device_uid is blank; with no stored
                // user id, the device id is sent in device_uid instead.
                map.put("device_uid",
                        TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("getUserId", "")) ? AppUtils.getDeviceId(getApplicationContext()) : "");
                map.put("mobile_no", SmartApplication.instance.getPreferences().getString("getUserPhone", ""));

                HashMap<RequestManager.RequestKeys, Object> request = new HashMap<RequestManager.RequestKeys, Object>();
                request.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "addToCart");
                request.put(RequestManager.RequestKeys.CONTEXT, ProductListActivity.this);
                request.put(RequestManager.RequestKeys.TAG, "getProductRating");
                request.put(RequestManager.RequestKeys.PARAMS, map);
                request.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
                    @Override
                    public void onError() {
                        AppUtils.hideProgressDialog();
                    }

                    @Override
                    public void onResponse(JSONObject response, boolean fromCache, int responseCode) {
                        AppUtils.hideProgressDialog();
                        // The dialog closes on any server response. onError only hides the
                        // progress indicator, so the dialog stays open for another attempt.
                        dialog.dismiss();
                        // 200 means the item was added and 201 means the maximum quantity is
                        // reached. Any other code only closes the dialog.
                        if (responseCode == 200) {
                            try {
                                AppUtils.showToast(ProductListActivity.this, getString(R.string.add_bag), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (responseCode == 201) {
                            AppUtils.showToast(ProductListActivity.this, getString(R.string.max_qty), Toast.LENGTH_SHORT);
                        }
                    }
                });
                RequestManager.getInstance(ProductListActivity.this).sendRequest(request, false);
            }
        });
        // adds the product to the bag and opens the bag
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showProgressDialog(ProductListActivity.this);
                final Map<String, String> map = new HashMap<>();
                map.put("product_id", product.getAsString("product_id"));
                map.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                map.put("device_uid",
                        TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("getUserId", "")) ? AppUtils.getDeviceId(getApplicationContext()) : "");
                map.put("mobile_no", SmartApplication.instance.getPreferences().getString("getUserPhone", ""));

                HashMap<RequestManager.RequestKeys, Object> request = new HashMap<RequestManager.RequestKeys, Object>();
                request.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "addToCart");
                request.put(RequestManager.RequestKeys.CONTEXT, ProductListActivity.this);
                request.put(RequestManager.RequestKeys.TAG, "getProductRating");
                request.put(RequestManager.RequestKeys.PARAMS, map);
                request.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
                    @Override
                    public void onError() {
                        AppUtils.hideProgressDialog();
                    }

                    @Override
                    public void onResponse(JSONObject response, boolean fromCache, int responseCode) {
                        AppUtils.hideProgressDialog();
                        dialog.dismiss();
                        // On 200 the bag screen opens on top of this one; the product list stays
                        // underneath.
                        if (responseCode == 200) {
                            try {
                                Intent myBag = new Intent(ProductListActivity.this, MyBagActivity.class);
                                startActivity(myBag);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (responseCode == 201) {
                            AppUtils.showToast(ProductListActivity.this, getString(R.string.max_qty), Toast.LENGTH_SHORT);
                        }
                    }
                });
                RequestManager.getInstance(ProductListActivity.this).sendRequest(request, false);
            }
        });
        dialog.setView(addToCartLayout);
        dialog.show();
    }

    /**
     * Requests page pageNo of searchProduct for countryId and merges the result into the two
     * lists. With clear set to true, the lists are emptied only when the response holds at least
     * one row, so an empty result leaves the previous rows on screen. Both callbacks hide the
     * progress dialog shown here.
     */
    public void loadProducts(String countryId, final boolean clear) {
        AppUtils.showProgressDialog(this);
        final Map<String, String> map = new HashMap<>();
        map.put("pageno", String.valueOf(pageNo));
        map.put("perpagerecord", perPageRecord);
        // language_type is "1" for English, which is also the default when no locale is stored,
        // and "2" for any other locale.
        map.put("language_type", SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? "1" : "2");
        // An empty query asks for all products of the country rather than a search match.
        map.put("query", "");
        map.put("country_id", countryId);

        HashMap<RequestManager.RequestKeys, Object> request = new HashMap<RequestManager.RequestKeys, Object>();
        request.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "searchProduct");
        request.put(RequestManager.RequestKeys.CONTEXT, this);
        request.put(RequestManager.RequestKeys.TAG, "getProductReg");
        request.put(RequestManager.RequestKeys.PARAMS, map);

        request.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean fromCache, int responseCode) {

                // Any code other than 200 replaces the grids with the coming soon text.
                if (responseCode == 200) {
                    try {
                        dataNotFoundText.setVisibility(View.GONE);
                        nestedScrollView.setVisibility(View.VISIBLE);
                        // pageNo advances right after a 200, before parsing, so a page whose
                        // parsing fails is not requested again.
                        pageNo = pageNo + 1;
                        // totalrecored arrives as a string. A non-numeric value throws and lands
                        // in the catch below, leaving the lists unchanged.
                        totalRecords = Integer.parseInt(response.getString("totalrecored"));
                        HashMap<String, ArrayList<ContentValues>> resultHashMap = resultParser.parseData(response.getJSONArray("data"), "getProductReg");

                        // An empty data array changes neither the lists nor the section
                        // visibility.
                        if (response.getJSONArray("data").length() > 0) {

                            if (clear) {
                                products.clear();
                                newProducts.clear();
                            }
                            // Rows are taken from the parsed map under the tag passed to
                            // parseData, and each row is sorted by its is_new value.
                            ArrayList<ContentValues> prdDetail = resultHashMap.get("getProductReg");
                            for (int i = 0; i < prdDetail.size(); i++) {
                                // is_new == 0 marks a regular product
                                // and so does a missing or other value; "1" marks a new one
                                if (!"1".equals(prdDetail.get(i).getAsString("is_new"))) {
                                    products.add(prdDetail.get(i));
                                } else {
                                    newProducts.add(prdDetail.get(i));
                                }
                            }
                            // The new section depends on all new products loaded so far, not only
                            // this page, so it stays visible once any new product has arrived.
                            if (newProducts.size() > 0) {
                                newProductsLayout.setVisibility(View.VISIBLE);
                                newProductRecyclerView.setVisibility(View.VISIBLE);
                                newProductAdapter.notifyDataSetChanged();
                                // The regular adapter is refreshed here as well, and again below
                                // when products is non-empty.
                                productAdapter.notifyDataSetChanged();
                                productListLayout.setVisibility(View.VISIBLE);

                                // View all appears only beyond four new products: 5 new rows show
                                // it, 4 hide it.
                                if (newProducts.size() > 4) {
                                    viewAllButton.setVisibility(View.VISIBLE);
                                } else {
                                    viewAllButton.setVisibility(View.GONE);
                                }
                            } else {
                                newProductsLayout.setVisibility(View.GONE);
                                newProductRecyclerView.setVisibility(View.GONE);
                            }
                            // The regular section is hidden entirely while no regular product has
                            // been loaded.
                            if (products.size() > 0) {
                                productRecyclerView.setVisibility(View.VISIBLE);
                                productAdapter.notifyDataSetChanged();
                                productListLayout.setVisibility(View.VISIBLE);
                            } else {
                                productRecyclerView.setVisibility(View.GONE);
                                productListLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged; the progress dialog is still hidden after
                        // this block.
                        Log.e("@@", e.toString());
                    }
                } else {
                    dataNotFoundText.setText(getString(R.string.coming_soon));
                    dataNotFoundText.setVisibility(View.VISIBLE);
                    nestedScrollView.setVisibility(View.GONE);
                }
                // Reached on every response, so the dialog shown at the start of loadProducts
                // closes on both success and failure codes.
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(request, true);
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar ab, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle toggle) {
        super.setupActionBar(ab, toolbar, toggle);

        // The back arrow drawable follows the locale: back for English, back_ar otherwise. Tapping
        // it finishes the screen with its exit transition.
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? R.drawable.back : R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the country picker's result is handled. Its data carries the chosen country's id
        // and image url.
        if (resultCode == RESULT_OK && requestCode == 100) {
            // The page number is reset before loading, so the new country starts at page 1, and
            // the clear flag empties the old rows once data arrives.
            pageNo = 1;
            countryId = data.getStringExtra("id");
            Picasso.with(this).load(data.getStringExtra("url")).placeholder(R.drawable.profile_grey).into(countryImage);
            loadProducts(countryId, true);
        }
    }

    /**
     * Binds newProducts into the upper grid, using the same product_item_row_layout rows as
     * ProductAdapter.
     */
    private class NewProductAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NewProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_row_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
            NewProductViewHolder holder = (NewProductViewHolder) baseHolder;
            final ContentValues product = newProducts.get(position);
            holder.productName.setText(product.getAsString("product_name"));
            String currency = getString(R.string.kd);
            String productPrice = product.getAsString("price");
            holder.priceText.setText(currency + " " + productPrice);
            holder.productDescription.setText(product.getAsString("description"));

            // product_status "1" means the product can be bought; any other value shows sold out
            // and disables the button. Each bind sets one of the two states, so a recycled row
            // never keeps the previous row's state.
            if (!product.getAsString("product_status").equals("1")) {
                holder.buyNowButton.setText(R.string.product_sold_out);
                holder.buyNowButton.setEnabled(false);
            } else {
                holder.buyNowButton.setText(R.string.buy);
                holder.buyNowButton.setEnabled(true);
            }

            // Listeners are set again on every bind, so a recycled view opens the product it now
            // shows.
            baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(ProductListActivity.this, ProductDetailActivity.class);
                    i.putExtra("PRODUCT_ID", product.getAsString("product_id"));
                    startActivity(i);
                }
            });

            ViewGroup.LayoutParams params = holder.productLayout.getLayoutParams();
            // Each card is half the scroll view's height minus the _36sdp dimension. Example: a
            // 1600 px scroll view and a 72 px _36sdp give 800 - 72 = 728 px.
            params.height = (nestedScrollView.getHeight() / 2) - (int) getResources().getDimension(R.dimen._36sdp);

            holder.productLayout.setLayoutParams(params);

            // Picasso refuses an empty path; with no path it shows the placeholder, so a
            // product without an image shows profile_grey.
            Picasso.with(ProductListActivity.this).load(TextUtils.isEmpty(product.getAsString("product_image")) ? null : product.getAsString("product_image")).placeholder(R.drawable.profile_grey).into(holder.productImage);

            holder.buyNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound product is captured, so the dialog adds the product shown in this
                    // row.
                    showAddToCartDialog(product);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list directly, so its size must match what was last passed to
            // notifyDataSetChanged.
            return newProducts.size();
        }

        /**
         * Keeps the views of one row so that binding does not look them up again.
         */
        private class NewProductViewHolder extends RecyclerView.ViewHolder {
            public ImageView productImage;
            public SmartTextView productName;
            public SmartTextView priceText;
            public SmartTextView buyNowButton;
            public SmartTextView productDescription;
            public LinearLayout productLayout;

            public NewProductViewHolder(View view) {
                super(view);
                productImage = (ImageView) view.findViewById(R.id.imgProduct);
                productName = (SmartTextView) view.findViewById(R.id.txtProductName);
                priceText = (SmartTextView) view.findViewById(R.id.txtPrice);
                buyNowButton = (SmartTextView) view.findViewById(R.id.btnBuyNow);
                productLayout = (LinearLayout) view.findViewById(R.id.lineProduct);
                productDescription = (SmartTextView) view.findViewById(R.id.txtProductDetail);
            }
        }
    }

    /**
     * Binds products into the lower grid with the same fields as NewProductAdapter, but it sizes
     * each card before filling in its data.
     */
    private class ProductAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_row_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
            ProductViewHolder holder = (ProductViewHolder) baseHolder;
            ViewGroup.LayoutParams params = holder.productLayout.getLayoutParams();
            int halfHeight = nestedScrollView.getHeight() / 2;
            // Same height rule as the new-product cards: for example, a 1200 px scroll view with a
            // 72 px _36sdp gives 600 - 72 = 528 px.
            params.height = halfHeight - (int) getResources().getDimension(R.dimen._36sdp);
            holder.productLayout.setLayoutParams(params);

            final ContentValues product = products.get(position);
            holder.productName.setText(product.getAsString("product_name"));
            String currency = getString(R.string.kd);
            String productPrice = product.getAsString("price");
            holder.priceText.setText(currency + " " + productPrice);
            holder.productDescription.setText(product.getAsString("description"));
            if (!product.getAsString("product_status").equals("1")) {
                holder.buyNowButton.setText(R.string.product_sold_out);
                holder.buyNowButton.setEnabled(false);
            } else {
                holder.buyNowButton.setText(R.string.buy);
                holder.buyNowButton.setEnabled(true);
            }
            baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(ProductListActivity.this, ProductDetailActivity.class);
                    i.putExtra("PRODUCT_ID", product.getAsString("product_id"));
                    startActivity(i);
                }
            });
            // The image request is skipped when the URL is empty or null, and the row shows
            // profile_grey instead of the image it showed before.
            if (!TextUtils.isEmpty(product.getAsString("product_image"))) {
                Picasso.with(ProductListActivity.this).load(product.getAsString("product_image")).placeholder(R.drawable.profile_grey).into(holder.productImage);
            } else {
                // Cancelling any pending load on this recycled view keeps an earlier image request
                // from replacing the placeholder later.
                Picasso.with(ProductListActivity.this).cancelRequest(holder.productImage);
                holder.productImage.setImageResource(R.drawable.profile_grey);
            }
            holder.buyNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddToCartDialog(product);
                }
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        /**
         * Row views for regular products, looked up once when the row is created.
         */
        private class ProductViewHolder extends RecyclerView.ViewHolder {
            public ImageView productImage;
            public SmartTextView productName;
            public SmartTextView priceText;
            public SmartTextView buyNowButton;
            public SmartTextView productDescription;
            public LinearLayout productLayout;

            public ProductViewHolder(View view) {
                super(view);
                productImage = (ImageView) view.findViewById(R.id.imgProduct);
                productName = (SmartTextView) view.findViewById(R.id.txtProductName);
                priceText = (SmartTextView) view.findViewById(R.id.txtPrice);
                buyNowButton = (SmartTextView) view.findViewById(R.id.btnBuyNow);
                productLayout = (LinearLayout) view.findViewById(R.id.lineProduct);
                productDescription = (SmartTextView) view.findViewById(R.id.txtProductDetail);
            }
        }
    }
}
