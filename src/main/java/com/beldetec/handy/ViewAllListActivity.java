/*
 * Lists products in a two-column grid. It fetches them page by page from searchProduct for the
 * countryId extra and keeps only rows flagged is_new. initListeners starts the first load and
 * attaches the adapter. initData then gives the adapter a load-more listener, which fires when the
 * last row binds and asks for another page while totalRecords is not yet covered. Each successful
 * response advances pageNo and appends to the shared products list. Tapping a row opens
 * ProductDetailActivity, and the buy button opens a dialog that posts to addToCart.
 */
package com.beldetec.handy;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.beldetec.smart.parser.CartDataParser;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ViewAllListActivity extends LocationDrawerActivity {

    /**
     * Shared between loadProducts, which appends filtered rows, and the adapter, which binds them;
     * items are only ever added, never removed.
     */
    public ArrayList<ContentValues> products = new ArrayList<>();
    /**
     * pageNo is the next page to request: it starts at 1 and advances on every 200 response.
     * totalRecords holds the count reported by the latest response.
     */
    public int pageNo = 1, totalRecords;
    /**
     * Records per request; the load-more check also uses it to work out how many records the pages
     * fetched so far cover.
     */
    private int pageSize = 8;
    public RecyclerView recyclerView;
    /**
     * Created in initViews; loadProducts' response handler uses it to turn the data array into
     * ContentValues rows.
     */
    public CartDataParser dataParser;
    /**
     * Created in initListeners; the search response handler calls notifyDataSetChanged on it.
     */
    public ProductAdapter productAdapter;

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawerToggle) {
        super.setupActionBar(actionBar, toolbar, drawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? R.drawable.back : R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });
    }

    /**
     * Dialog offering to add one product to the cart. Both buttons post to addToCart with the same
     * parameters. On a 200 response, Continue shows a toast and Add opens MyBagActivity.
     */
    public void showAddToCartDialog(final ContentValues product) {
        // Inflated without a parent because the dialog supplies its own container through setView
        // just before show.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.shopping_layout, null);
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        final android.support.v7.app.AlertDialog dialog = dialogBuilder.create();
        // Window features must be requested before the dialog's content is installed, which show
        // at the end triggers.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        SmartTextView btnAdd = (SmartTextView) dialogView.findViewById(R.id.txtAdd);
        SmartTextView btnContinue = (SmartTextView) dialogView.findViewById(R.id.txtCancel);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog is hidden on error and on every response, whatever the
                // status.
                AppUtils.showProgressDialog(ViewAllListActivity.this);

                Map<String, String> params = new HashMap<String, String>();
                params.put("product_id", product.getAsString("product_id"));
                // u_id is the stored user id, or empty when none is saved; device_uid carries the
                // device id only in that empty case. Example: user id "42" sends u_id "42" and an
                // empty device_uid, while no user id sends an empty u_id and the device id.
                params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                params.put("device_uid", TextUtils.isEmpty(SmartApplication.instance.
                        getPreferences().getString("getUserId", "")) ? AppUtils.getDeviceId(getApplicationContext()) : "");

                HashMap<RequestManager.RequestKeys, Object> requestParams = new HashMap<RequestManager.RequestKeys, Object>();
                requestParams.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "addToCart");
                requestParams.put(RequestManager.RequestKeys.CONTEXT, ViewAllListActivity.this);
                requestParams.put(RequestManager.RequestKeys.TAG, "getProductRating");
                requestParams.put(RequestManager.RequestKeys.PARAMS, params);
                requestParams.put(RequestManager.RequestKeys.RESPONSE_LISTENER,
                        new RequestManager.ResponseListener() {
                            @Override
                            public void onError() {
                                AppUtils.hideProgressDialog();
                            }

                            @Override
                            public void onResponse(JSONObject response, boolean isCacheHit, int statusCode) {
                                AppUtils.hideProgressDialog();
                                if (statusCode == 200) {
                                    try {
                                        // The dialog closes only on a 200 response, so a failed
                                        // request leaves it open for another tap.
                                        dialog.dismiss();
                                        AppUtils.showToast(ViewAllListActivity.this, getString(R.string.success), Toast.LENGTH_SHORT);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });

                RequestManager.getInstance(ViewAllListActivity.this).sendRequest(requestParams, false);
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showProgressDialog(ViewAllListActivity.this);

                Map<String, String> params = new HashMap<String, String>();
                params.put("product_id", product.getAsString("product_id"));
                params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                params.put("device_uid", TextUtils.isEmpty(SmartApplication.instance.
                        getPreferences().getString("getUserId", "")) ? AppUtils.getDeviceId(getApplicationContext()) : "");

                HashMap<RequestManager.RequestKeys, Object> requestParams = new HashMap<RequestManager.RequestKeys, Object>();
                requestParams.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "addToCart");
                requestParams.put(RequestManager.RequestKeys.CONTEXT, ViewAllListActivity.this);
                requestParams.put(RequestManager.RequestKeys.TAG, "getProductRating");
                requestParams.put(RequestManager.RequestKeys.PARAMS, params);
                requestParams.put(RequestManager.RequestKeys.RESPONSE_LISTENER,
                        new RequestManager.ResponseListener() {
                            @Override
                            public void onError() {
                                AppUtils.hideProgressDialog();
                            }

                            @Override
                            public void onResponse(JSONObject response, boolean isCacheHit, int statusCode) {
                                AppUtils.hideProgressDialog();
                                if (statusCode == 200) {
                                    try {
                                        // The dialog is dismissed before MyBagActivity starts, so
                                        // returning to this screen shows the list without it.
                                        dialog.dismiss();
                                        startActivity(new Intent(ViewAllListActivity.this, MyBagActivity.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });

                RequestManager.getInstance(ViewAllListActivity.this).sendRequest(requestParams, false);
            }
        });

        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Requests page pageNo of pageSize products for countryId and appends the is_new rows to
     * products. Example: pageNo 3 sends pageno "3" and perpagerecord "8".
     */
    public void loadProducts(final String countryId) {
        AppUtils.showProgressDialog(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("pageno", String.valueOf(pageNo));
        params.put("perpagerecord", String.valueOf(pageSize));
        // language_type is "1" for "en" and "2" for any other locale.
        params.put("language_type", SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? "1" : "2");
        params.put("query", "");
        params.put("country_id", countryId);

        HashMap<RequestManager.RequestKeys, Object> requestParams = new HashMap<RequestManager.RequestKeys, Object>();
        requestParams.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "searchProduct");
        requestParams.put(RequestManager.RequestKeys.CONTEXT, this);
        requestParams.put(RequestManager.RequestKeys.TAG, "getProductReg");
        requestParams.put(RequestManager.RequestKeys.PARAMS, params);
        requestParams.put(RequestManager.RequestKeys.RESPONSE_LISTENER,
                new RequestManager.ResponseListener() {
                    @Override
                    public void onError() {
                        AppUtils.hideProgressDialog();
                    }

                    @Override
                    public void onResponse(JSONObject response, boolean isCacheHit, int statusCode) {
                        if (statusCode == 200) {
                            try {

                                // pageNo advances as soon as a 200 arrives, before parsing, so a
                                // parse error in this response still moves the next request on to
                                // the following page.
                                pageNo++;

                                // A missing or non-numeric totalrecored throws, and the catch
                                // below logs it without adding rows.
                                totalRecords = Integer.parseInt(response.getString("totalrecored"));
                                // The parser result is keyed by the same tag string passed to it,
                                // which the lookup below relies on.
                                HashMap<String, ArrayList<ContentValues>> result = dataParser.parseData(response.getJSONArray("data"), "getProductReg");
                                if (response.getJSONArray("data").length() > 0) {
                                    ArrayList<ContentValues> mProducts = result.get("getProductReg");

                                    // Only products flagged as new are listed
                                    for (int i = 0; i < mProducts.size(); i++) {
                                        // Only is_new "1" lists a row; a missing or other value
                                        // leaves it out.
                                        if ("1".equals(mProducts.get(i).getAsString("is_new")))
                                            products.add(mProducts.get(i));
                                    }
                                    // Full rebind after appending; this also rebinds the new last
                                    // row, which can trigger the next load.
                                    productAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                Log.e("@@", e.toString());
                            }
                        } else {
                            AppUtils.showToast(ViewAllListActivity.this, getString(R.string.data_not_found), Toast.LENGTH_SHORT);
                        }
                        // Outside the try, so the progress dialog is hidden after success, after a
                        // caught parse error, and after the not-found toast.
                        AppUtils.hideProgressDialog();
                    }
                });

        RequestManager.getInstance(this).sendRequest(requestParams, true);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.view_all_layout;
    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {
        super.initViews();

        // Header reads the new_txt and product strings joined by a space.
        setHeaderTitle(getString(R.string.new_txt) + " " + getString(R.string.product));

        dataParser = new CartDataParser(this);
        recyclerView = (RecyclerView) findViewById(R.id.rvProductGrid);
        recyclerView.setHasFixedSize(true);
        // Two columns; together with the half-height cells set in onBindViewHolder, this gives
        // two-by-two visible cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // The response handler calls productAdapter.notifyDataSetChanged, so the adapter assigned
        // just below must exist before that response is handled.
        loadProducts(getIntent().getStringExtra("countryId"));

        productAdapter = new ProductAdapter();
        recyclerView.setAdapter(productAdapter);
    }

    @Override
    public void initData() {
        super.initData();
        // Further pages are loaded until the pages fetched cover totalRecords, which counts every
        // product, before the is_new filter.
        productAdapter.setListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int itemPos) {
                // Example: with totalRecords 20 and pageSize 8, after two pages pageNo is 3 and 20
                // > 16 loads page 3; pageNo then becomes 4, 20 > 24 is false, and loading stops.
                if (totalRecords > (pageNo - 1) * pageSize)
                    loadProducts(getIntent().getStringExtra("countryId"));
            }
        });

    }

    /**
     * Binds products to grid cells and holds the load-more listener that initData sets.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

        OnLoadMoreListener listener;

        public void setListener(OnLoadMoreListener listener) {
            this.listener = listener;
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_row_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final ProductViewHolder holder, int position) {
            if (products.size() > 0) {
                // Reaching the last item requests the next page
                if (position == products.size() - 1) {
                    // The listener is set in initData, so it must be assigned before the first row
                    // binds.
                    listener.onLoadMore(position);
                }

                final ContentValues product = products.get(position);
                holder.productName.setText(product.getAsString("product_name"));
                String productPrice = product.getAsString("price");
                String productCurrency = getString(R.string.kd);
                // Shows the raw price string, a space, and the kd currency string; no number
                // formatting is applied.
                holder.productPrice.setText(productPrice + " " + productCurrency);
                holder.productDetail.setText(product.getAsString("description"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ViewAllListActivity.this, ProductDetailActivity.class);
                        intent.putExtra("PRODUCT_ID", product.getAsString("product_id"));
                        startActivity(intent);
                    }
                });

                ViewGroup.LayoutParams layoutParams = holder.productLayout.getLayoutParams();
                // Each cell takes half of the RecyclerView's current height, e.g. a 1000 px grid
                // gives 500 px cells, so two rows fill the view.
                layoutParams.height = recyclerView.getHeight() / 2;
                holder.productLayout.setLayoutParams(layoutParams);
                // The grey profile drawable shows while the product_image URL loads.
                // Picasso refuses an empty path; with no path it shows the placeholder, so a
                // product without an image shows profile_grey.
                Picasso.with(ViewAllListActivity.this).load(TextUtils.isEmpty(product.getAsString("product_image")) ? null : product.getAsString("product_image")).placeholder(R.drawable.profile_grey).into(holder.productImage);

                holder.buyNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the row's ContentValues so the dialog posts that row's
                        // product_id.
                        showAddToCartDialog(product);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        /**
         * Looks up each row's views once, so that binding does not repeat findViewById.
         */
        private class ProductViewHolder extends RecyclerView.ViewHolder {

            public ImageView productImage;
            public SmartTextView productName, productPrice, productDetail;
            public LinearLayout productLayout;
            public SmartTextView buyNowButton;

            public ProductViewHolder(View itemView) {
                super(itemView);

                productImage = (ImageView) itemView.findViewById(R.id.imgProduct);
                productName = (SmartTextView) itemView.findViewById(R.id.txtProductName);
                productPrice = (SmartTextView) itemView.findViewById(R.id.txtPrice);
                buyNowButton = (SmartTextView) itemView.findViewById(R.id.btnBuyNow);
                productLayout = (LinearLayout) itemView.findViewById(R.id.lineProduct);
                productDetail = (SmartTextView) itemView.findViewById(R.id.txtProductDetail);
            }
        }
    }
}
