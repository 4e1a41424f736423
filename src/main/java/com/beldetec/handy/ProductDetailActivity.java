/*
 * Shows one product loaded from the getProductDetails endpoint, lets the user play its video, rate
 * it or add it to the bag, and lists related products in a two-column grid. initViews creates the
 * parser and finds the views, initListeners starts the details request, and initData attaches the
 * button handlers. The details response fills the shared fields productDetails, averageRating and
 * relatedProducts, and then showProductDetails copies the first product row into the views. A
 * one-row outer adapter hosts a grid whose adapter reads relatedProducts directly, so that list
 * must be set before the adapter is attached. The button handlers read element 0 of
 * productDetails, and a successful rating marks it and reloads everything.
 */
package com.beldetec.handy;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.beldetec.smart.api.RequestManager.RequestKeys;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.parser.CartDataParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for a single product whose id arrives as the "PRODUCT_ID" intent extra. The details
 * request and the rating request read that extra, and so does the Buy Now button.
 */
public class ProductDetailActivity extends LocationDrawerActivity {

    public LinearLayout buyNowLayout;
    public SmartTextView buyNowText;
    public RecyclerView recyclerView;
    public DetailPageAdapter detailAdapter;
    /**
     * Replaced wholesale by the parsed list on each successful details response. Only element 0 is
     * ever read.
     */
    public ArrayList<ContentValues> productDetails = new ArrayList<>();
    /**
     * Read live by RelatedProductsAdapter for its count and rows, so replacing this list changes
     * what the grid shows the next time it binds.
     */
    public ArrayList<ContentValues> relatedProducts = new ArrayList<>();
    public CartDataParser dataParser;
    /**
     * Raw "avrage_rating" string from the response. The value "0" leaves the rating bar untouched.
     */
    public String averageRating;
    private SmartTextView titleText;
    private SmartTextView priceText;
    private SmartTextView reviewsText;
    private SmartTextView descriptionText;
    private SmartTextView deliveryTimeText;
    private SmartTextView exclusiveIdText;
    private LinearLayoutManager layoutManager;
    private ImageView productImage;
    private AppCompatRatingBar ratingBar;
    private SmartTextView addRatingButton;
    private LinearLayout playVideoButton;

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawerToggle) {
        super.setupActionBar(actionBar, toolbar, drawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // An unset locale preference defaults to "en" and gets the back icon. Any other locale
        // gets back_ar.
        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? R.drawable.back : R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishScreen();
            }
        });
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.product_detail_layout;
    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The parser has to exist before loadProductDetails runs, because the details response
        // handler parses with it.
        dataParser = new CartDataParser(this);
        productImage = (ImageView) findViewById(R.id.imgProduct);
        playVideoButton = (LinearLayout) findViewById(R.id.btnPlayVideo);
        buyNowLayout = (LinearLayout) findViewById(R.id.btnBuyNow);
        buyNowText = (SmartTextView) findViewById(R.id.txtBuyNow);
        titleText = (SmartTextView) findViewById(R.id.txtProductTitle);
        priceText = (SmartTextView) findViewById(R.id.txtProductPrice);
        addRatingButton = (SmartTextView) findViewById(R.id.btnAddRating);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.ratingbar);
        reviewsText = (SmartTextView) findViewById(R.id.txtReviews);
        descriptionText = (SmartTextView) findViewById(R.id.txtDetail);
        deliveryTimeText = (SmartTextView) findViewById(R.id.txtDeliveryTime);
        exclusiveIdText = (SmartTextView) findViewById(R.id.txtExclusiveId);
        recyclerView = (RecyclerView) findViewById(R.id.reProduct);
        // The outer list always holds exactly one row (see DetailPageAdapter), so its size never
        // changes with content.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Each time this hook runs it sends a fresh details request.
        loadProductDetails();
    }

    @Override
    public void initData() {
        super.initData();
        playVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on the details response having filled productDetails, which starts as an
                // empty list. A toast shows only when both product_video and URL are empty.
                // Before the details have loaded, the tap does nothing.
                if (productDetails.isEmpty()) {
                    return;
                }
                // product_video wins when it is non-empty, and URL is the fallback. For example,
                // product_video "" with URL "v.mp4" plays "v.mp4".
                if (TextUtils.isEmpty(productDetails.get(0).getAsString("product_video")) &&
                        TextUtils.isEmpty(productDetails.get(0).getAsString("URL"))) {
                    AppUtils.showToast(ProductDetailActivity.this, getString(R.string.video_upload),
                            Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(ProductDetailActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("VideoUrl", TextUtils.isEmpty(productDetails.get(0).getAsString
                            ("product_video")) ? productDetails.get(0).getAsString("URL") :
                            productDetails.get(0).getAsString("product_video"));
                    // The player gets the product name as well as the "VideoUrl" extra chosen
                    // above.
                    intent.putExtra("product_name", productDetails.get(0).getAsString("product_name"));
                    startActivity(intent);
                }
            }
        });

        addRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" means the user has not rated yet. Any other integer shows the already-rated
                // toast. A null or non-numeric is_rating makes parseInt throw.
                // Before the details have loaded, the tap does nothing.
                if (productDetails.isEmpty()) {
                    return;
                }
                // For example, "0" opens the rating dialog, while "1" shows the already-rated
                // toast.
                if (Integer.parseInt(productDetails.get(0).getAsString("is_rating")) == 0) {
                    showAddRatingDialog();
                } else {
                    AppUtils.showToast(ProductDetailActivity.this,
                            getString(R.string.rating_allrady_added), Toast.LENGTH_SHORT);
                }
            }
        });

        buyNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same intent product id that the details request used. The button is
                // disabled when product_status is not "1".
                showAddToBagDialog(getIntent().getStringExtra("PRODUCT_ID"));
            }
        });
    }

    /**
     * Both dialog buttons post the same addToCart request for productId and differ only in what a
     * 200 does.
     */
    public void showAddToBagDialog(final String productId) {
        // Inflated without a parent, because the dialog becomes the view's container through
        // setView below.
        View view = LayoutInflater.from(this).inflate(R.layout.shopping_layout, null);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        // The title feature is removed and the window background made transparent, so that only
        // the inflated layout's own drawing is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        SmartTextView addButton = (SmartTextView) view.findViewById(R.id.txtAdd);
        SmartTextView continueButton = (SmartTextView) view.findViewById(R.id.txtCancel);
        // Adds the product to the bag and stays on this screen
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.showProgressDialog(ProductDetailActivity.this);
                Map<String, String> params = new HashMap();
                params.put("product_id", productId);
                // u_id is the stored user id, or "" when no user id is saved.
                params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                // device_uid is filled only for a user without an id. For example, an empty user
                // id sends the device id, and user id "42" sends "" here.
                params.put("device_uid", TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("getUserId", "")) ? AppUtils.getDeviceId
                        (getApplicationContext()) : "");
                // Sent as "" when no phone number is stored.
                params.put("mobile_no", SmartApplication.instance.getPreferences().getString("getUserPhone", ""));

                Map<RequestKeys, Object> request = new HashMap<>();
                request.put(RequestKeys.URL, getString(R.string.domain_name) + "addToCart");
                request.put(RequestKeys.CONTEXT, ProductDetailActivity.this);
                request.put(RequestKeys.TAG, "getProductRating");
                request.put(RequestKeys.PARAMS, params);
                request.put(RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
                    @Override
                    public void onError() {
                        // A failed request only hides the progress indicator. The bag dialog stays
                        // open, so the user can tap again.
                        AppUtils.hideProgressDialog();
                    }

                    @Override
                    public void onResponse(JSONObject jsonObject, boolean isCache, int statusCode) {
                        AppUtils.hideProgressDialog();
                        // Any status code that reaches onResponse closes the dialog. Only 200
                        // (added toast) and 201 (maximum quantity toast) give the user feedback,
                        // and other codes close it silently.
                        dialog.dismiss();
                        if (statusCode == 200) {
                            try {
                                AppUtils.showToast(ProductDetailActivity.this,
                                        getString(R.string.add_bag), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (statusCode == 201) {
                            AppUtils.showToast(ProductDetailActivity.this, getString(R.string.max_qty), Toast.LENGTH_SHORT);
                        }
                    }
                });
                // Sent with false as the second argument, unlike the details load, which passes
                // true.
                RequestManager.getInstance(ProductDetailActivity.this).sendRequest(request, false);
            }
        });

        // Adds the product to the bag and opens the bag
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the same parameters and addToCart URL as the Continue button. Only the
                // 200 branch differs.
                AppUtils.showProgressDialog(ProductDetailActivity.this);
                Map<String, String> params = new HashMap();
                params.put("product_id", productId);
                params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                params.put("device_uid", TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("getUserId", "")) ? AppUtils.getDeviceId
                        (getApplicationContext()) : "");
                params.put("mobile_no", SmartApplication.instance.getPreferences().getString("getUserPhone", ""));

                Map<RequestKeys, Object> request = new HashMap<>();
                request.put(RequestKeys.URL, getString(R.string.domain_name) + "addToCart");
                request.put(RequestKeys.CONTEXT, ProductDetailActivity.this);
                request.put(RequestKeys.TAG, "getProductRating");
                request.put(RequestKeys.PARAMS, params);
                request.put(RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
                    @Override
                    public void onError() {
                        AppUtils.hideProgressDialog();
                    }

                    @Override
                    public void onResponse(JSONObject jsonObject, boolean isCache, int statusCode) {
                        AppUtils.hideProgressDialog();
                        dialog.dismiss();
                        if (statusCode == 200) {
                            try {
                                dialog.dismiss();
                                // On 200 the user is taken to the bag screen instead of seeing a
                                // toast.
                                startActivity(new Intent(ProductDetailActivity.this, MyBagActivity.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (statusCode == 201) {
                            // 201 is treated as the maximum quantity already being in the bag.
                            AppUtils.showToast(ProductDetailActivity.this, getString(R.string.max_qty), Toast.LENGTH_SHORT);
                        }
                    }
                });
                RequestManager.getInstance(ProductDetailActivity.this).sendRequest(request, false);
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    // Loads the product details and the related products
    public void loadProductDetails() {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap();
        // Product id read from the intent each time, so a reload after rating fetches the same
        // product.
        params.put("product_id", getIntent().getStringExtra("PRODUCT_ID"));
        // language_type is "1" for English and "2" for any other selected locale.
        params.put("language_type", SmartApplication.instance.getPreferences().getString("selected_locale",
                "en").equals("en") ? "1" : "2");
        params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
        // Same rule as the cart requests: device id only when there is no stored user id.
        params.put("device_uid", TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("getUserId", "")) ? AppUtils.getDeviceId
                (getApplicationContext()) : "");

        Map<RequestKeys, Object> request = new HashMap<>();
        request.put(RequestKeys.URL, getString(R.string.domain_name) + "getProductDetails");
        request.put(RequestKeys.CONTEXT, this);
        request.put(RequestKeys.TAG, "getProductDetail");
        request.put(RequestKeys.PARAMS, params);
        request.put(RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject jsonObject, boolean isCache, int statusCode) {
                // A non-200 skips parsing but still falls through to showProductDetails. That call
                // returns early while productDetails is empty.
                if (statusCode == 200) {
                    try {
                        // The parser splits the data array into lists keyed by the name passed in.
                        // "getProductDetail" is the key read below.
                        HashMap<String, ArrayList<ContentValues>> map = dataParser.
                                parseData(jsonObject.getJSONArray("data"), "getProductDetail",
                                        "you_may_also_like");
                        // The length check uses the raw array. An empty array leaves
                        // productDetails as it was, which is empty on the first load and the
                        // previous list on a reload.
                        if (jsonObject.getJSONArray("data").length() > 0) {
                            productDetails = map.get("getProductDetail");
                            // Any product_status other than "1" marks the product sold out and
                            // disables Buy Now.
                            if (!productDetails.get(0).getAsString("product_status").equals("1")) {
                                buyNowText.setText(R.string.product_sold_out);
                                buyNowLayout.setEnabled(false);
                            }
                            averageRating = productDetails.get(0).getAsString("avrage_rating");
                            // The related products arrive as a JSON string field inside the first
                            // product row and are parsed a second time. A value that is not a JSON
                            // array throws, so the catch logs it and relatedProducts keeps its
                            // previous contents.
                            JSONArray relatedArray = new JSONArray(productDetails.get(0).getAsString("you_may_also_like"));
                            if (relatedArray.length() > 0) {
                                relatedProducts = dataParser.
                                        parseData(relatedArray, "getProductLike", "you_may_also_like").get("getProductLike");
                                if (relatedProducts.size() > 0) {
                                    // The adapter is attached only when at least one related
                                    // product parsed. Otherwise the list keeps whatever adapter it
                                    // already had, which is none on the first load.
                                    detailAdapter = new DetailPageAdapter();
                                    recyclerView.setAdapter(detailAdapter);
                                }
                            }
                        }

                    } catch (Exception e) {
                        // An exception stops the remaining steps, but productDetails and
                        // averageRating may already be assigned, so showProductDetails can still
                        // fill the views.
                        Log.e("@@", e.toString());
                    }
                }
                // Called outside the try, so parse errors inside showProductDetails are not caught
                // by the catch above.
                showProductDetails();
                AppUtils.hideProgressDialog();
            }
        });
        // Sent with true as the second argument, unlike the cart and rating requests.
        RequestManager.getInstance(this).sendRequest(request, true);
    }

    // Fills the views with the loaded product details
    public void showProductDetails() {
        if (productDetails.isEmpty()) {
            return;
        }
        // Only the first row is shown. Any further rows in the list are ignored.
        ContentValues values = productDetails.get(0);
        setHeaderTitle(values.getAsString("product_name"));
        // A "0" average leaves the bar at its current rating. Otherwise the string is parsed as a
        // float, so "3.5" shows three and a half stars.
        if (!averageRating.equals("0")) {
            ratingBar.setRating(Float.parseFloat(String.valueOf(averageRating)));
        }
        reviewsText.setText(values.getAsString("total_rating") + " " + getString(R.string.reviews));
        titleText.setText(values.getAsString("product_name"));
        // The price goes through Double, so "12" is displayed as "12.0" followed by the currency
        // string. A non-numeric price throws NumberFormatException.
        priceText.setText(String.valueOf(Double.parseDouble(values.getAsString("price"))) + " "
                + getString(R.string.kd));
        descriptionText.setText(values.getAsString("description"));
        deliveryTimeText.setText(values.getAsString("delivery_time"));
        exclusiveIdText.setText(values.getAsString("exclusive_on_celebrity"));
        // The placeholder shows while Picasso loads the image into the main product view.
        Picasso.with(this)
                .load(values.getAsString("product_image"))
                .placeholder(R.drawable.profile_grey)
                .into(productImage);
    }

    /**
     * Shows a dialog with a rating bar. Add posts the chosen value to addRating, and Cancel just
     * closes the dialog.
     */
    public void showAddRatingDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.add_rating, null);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.add_rating));
        final AppCompatRatingBar ratingInput = (AppCompatRatingBar) view.findViewById(R.id.rtAddRating);
        SmartTextView cancelButton = (SmartTextView) view.findViewById(R.id.txtCancel);
        SmartTextView addButton = (SmartTextView) view.findViewById(R.id.txtAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showProgressDialog(ProductDetailActivity.this);
                Map<String, String> params = new HashMap();
                params.put("product_id", getIntent().getStringExtra("PRODUCT_ID"));
                // The float rating is sent as text, so four stars become "4.0".
                params.put("rating", String.valueOf(ratingInput.getRating()));
                params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                // Unlike the other requests, the device id is always sent here, whether or not a
                // user id is stored.
                params.put("device_uid", AppUtils.getDeviceId(ProductDetailActivity.this));

                Map<RequestKeys, Object> request = new HashMap<>();
                request.put(RequestKeys.URL, getString(R.string.domain_name) + "addRating");
                request.put(RequestKeys.CONTEXT, ProductDetailActivity.this);
                request.put(RequestKeys.TAG, "getProductRating");
                request.put(RequestKeys.PARAMS, params);
                request.put(RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
                    @Override
                    public void onError() {
                        AppUtils.hideProgressDialog();
                    }

                    @Override
                    public void onResponse(JSONObject jsonObject, boolean isCache, int statusCode) {
                        AppUtils.hideProgressDialog();
                        if (statusCode == 200) {
                            try {
                                // Marks the product as rated locally, so the rating button shows
                                // the already-rated toast even before the reload below completes.
                                productDetails.get(0).put("is_rating", "1");
                                dialog.dismiss();
                                AppUtils.showToast(ProductDetailActivity.this,
                                        getString(R.string.add_rating_success),
                                        Toast.LENGTH_SHORT);
                                // Reloads the product so the new average and review count appear.
                                // The reload also replaces productDetails with the server's list.
                                loadProductDetails();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                RequestManager.getInstance(ProductDetailActivity.this).sendRequest(request, false);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Outer adapter that always has one row: a header view holding the related-products grid. It
     * is attached only when relatedProducts has items.
     */
    private class DetailPageAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            return new DetailHeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_row_detail_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder,
                                     int position) {
            final DetailHeaderViewHolder holder = (DetailHeaderViewHolder) baseHolder;
            // A new grid adapter on every bind. It reads the relatedProducts field at that moment
            // rather than a copy.
            holder.gridRecyclerView.setAdapter(new RelatedProductsAdapter());
        }

        private class DetailHeaderViewHolder extends RecyclerView.ViewHolder {

            public RecyclerView gridRecyclerView;
            private SmartTextView titleText;

            public DetailHeaderViewHolder(View itemView) {
                super(itemView);
                titleText = (SmartTextView) itemView.findViewById(R.id.txtProductTitle);
                gridRecyclerView = (RecyclerView) itemView.findViewById(R.id.rvProductGrid);
                gridRecyclerView.setHasFixedSize(true);
                // The grid shows related products two to a row.
                gridRecyclerView.setLayoutManager(new GridLayoutManager(ProductDetailActivity.this, 2));
            }
        }

    }

    private class RelatedProductsAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // Count follows the live relatedProducts list, so it is zero only if the list was
            // emptied after the outer adapter was attached.
            return relatedProducts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            return new RelatedProductViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_item_row_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder,
                                     int position) {
            final RelatedProductViewHolder holder = (RelatedProductViewHolder) baseHolder;
            final ContentValues product = relatedProducts.get(position);
            holder.nameText.setText(product.getAsString("product_name"));
            String price = product.getAsString("price");
            String currency = getString(R.string.kd);
            // Unlike the main price, this one is shown exactly as received, so "12" stays "12".
            holder.priceText.setText(price + " " + currency);
            baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens another instance of this same screen for the tapped product, stacked
                    // above the current one.
                    Intent intent = new Intent(ProductDetailActivity.this, ProductDetailActivity.class);
                    intent.putExtra("PRODUCT_ID", product.getAsString("product_id"));
                    startActivity(intent);
                }
            });
            // With no image URL, any pending Picasso load for this recycled view is cancelled.
            // This stops an earlier row's image from arriving late, and the placeholder is set
            // directly.
            if (!TextUtils.isEmpty(product.getAsString("product_image"))) {
                Picasso.with(ProductDetailActivity.this)
                        .load(product.getAsString("product_image"))
                        .placeholder(R.drawable.profile_grey)
                        .into(holder.productImage);
            } else {
                Picasso.with(ProductDetailActivity.this).cancelRequest(holder.productImage);
                holder.productImage.setImageResource(R.drawable.profile_grey);
            }
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the related product's own id, not the id of the product this screen
                    // shows.
                    showAddToBagDialog(product.getAsString("product_id"));
                }
            });
        }

        private class RelatedProductViewHolder extends RecyclerView.ViewHolder {

            public ImageView productImage;
            public SmartTextView nameText;
            public SmartTextView priceText;
            public SmartTextView buyButton;
            private LinearLayout lineLayout;

            /**
             * Looks up the row's views once, so that each bind only sets their contents.
             */
            public RelatedProductViewHolder(View itemView) {
                super(itemView);
                productImage = (ImageView) itemView.findViewById(R.id.imgProduct);
                nameText = (SmartTextView) itemView.findViewById(R.id.txtProductName);
                priceText = (SmartTextView) itemView.findViewById(R.id.txtPrice);
                buyButton = (SmartTextView) itemView.findViewById(R.id.btnBuyNow);
                lineLayout = (LinearLayout) itemView.findViewById(R.id.lineProduct);
            }
        }

    }
}
