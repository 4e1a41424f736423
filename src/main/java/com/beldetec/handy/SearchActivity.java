/*
 * Shows product search results in a two-column grid and pages through them from the server eight
 * at a time. A submitted query resets pageNumber to 1 and calls searchProducts, whose response
 * either replaces or extends the shared products list that ProductAdapter reads. Binding the last
 * row calls the load-more listener set in initData, which requests the next page while
 * totalRecords differs from the list size. Each row opens the product details or a cart dialog
 * whose buttons post an addToCart request. initViews creates recyclerView and dataParser,
 * initListeners then creates and attaches resultAdapter, and initData needs that adapter to exist.
 */
package com.beldetec.handy;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.parser.CartDataParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends LocationDrawerActivity implements android.support.v7.widget.SearchView.OnQueryTextListener {


    /**
     * Page number sent with the next search request. It is incremented after each 200 response and
     * reset to 1 on submit, on the close button and on collapse, so a submitted query fetches page
     * 1 and the following load-more calls fetch pages 2, 3 and so on.
     */
    public int pageNumber = 1;
    /**
     * Created in initListeners; searchProducts calls notifyDataSetChanged on it, so it must exist
     * before the first response arrives.
     */
    public ProductAdapter resultAdapter;
    public RecyclerView recyclerView;
    public CartDataParser dataParser;
    /**
     * Rows shown by the adapter, shared between searchProducts, which fills it, and
     * ProductAdapter, which reads it by position.
     */
    public ArrayList<ContentValues> products = new ArrayList<>();
    /**
     * Total number of matches reported by the server in "totalrecored"; the load-more listener
     * stops requesting once products.size() equals it.
     */
    public int totalRecords;
    /**
     * Last submitted query, reused by the load-more listener so that later pages belong to the
     * same search.
     */
    public String searchQuery;
    /**
     * Shows a titleless dialog with a transparent background for one product. Both buttons post
     * the same addToCart request with the product id, the stored user id and phone (empty strings
     * if not stored) and the device id. On 200, txtCancel shows a toast and refreshes the cart
     * count, while txtAdd opens MyBagActivity; on 201 both show the max_qty toast. Any other
     * status only hides the progress dialog and dismisses this dialog, and onError hides the
     * progress dialog but leaves this dialog open.
     */
    public void showCartDialog(ContentValues product) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.shopping_layout, null);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        SmartTextView txtAdd = (SmartTextView) dialogView.findViewById(R.id.txtAdd);
        SmartTextView txtContinue = (SmartTextView) dialogView.findViewById(R.id.txtCancel);
        txtContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showProgressDialog(SearchActivity.this);
                Map parms = new HashMap();
                parms.put("product_id", product.getAsString("product_id"));
                parms.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                parms.put("device_uid", AppUtils.getDeviceId(SearchActivity.this));
                parms.put("mobile_no", SmartApplication.instance.getPreferences().getString("getUserPhone", ""));
                HashMap requestDataMap = new HashMap();
                // The endpoint is the domain_name string resource followed by "addToCart".
                requestDataMap.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "addToCart");
                requestDataMap.put(RequestManager.RequestKeys.CONTEXT, SearchActivity.this);
                requestDataMap.put(RequestManager.RequestKeys.TAG, "getProductRating");
                requestDataMap.put(RequestManager.RequestKeys.PARAMS, parms);
                requestDataMap.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
                    @Override
                    public void onError() {
                        AppUtils.hideProgressDialog();
                    }

                    @Override
                    public void onResponse(JSONObject response, boolean readFromCache, int statusCode) {
                        AppUtils.hideProgressDialog();
                        // The dialog is dismissed on every response, whatever its status code.
                        dialog.dismiss();
                        if (statusCode == 200) {
                            try {
                                AppUtils.showToast(SearchActivity.this, getString(R.string.add_bag), Toast.LENGTH_SHORT);
                                AppUtils.refreshCartCount(SearchActivity.this);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (statusCode == 201) {
                            AppUtils.showToast(SearchActivity.this, getString(R.string.max_qty), Toast.LENGTH_SHORT);
                        }
                    }
                });
                // The progress dialog shown at the top of this click stays up until one of the two
                // listener callbacks hides it.
                RequestManager.getInstance(SearchActivity.this).sendRequest(requestDataMap, false);
            }
        });
        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showProgressDialog(SearchActivity.this);
                Map parms = new HashMap();
                parms.put("product_id", product.getAsString("product_id"));
                parms.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                parms.put("device_uid", AppUtils.getDeviceId(SearchActivity.this));
                parms.put("mobile_no", SmartApplication.instance.getPreferences().getString("getUserPhone", ""));
                HashMap requestDataMap = new HashMap();
                requestDataMap.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "addToCart");
                requestDataMap.put(RequestManager.RequestKeys.CONTEXT, SearchActivity.this);
                requestDataMap.put(RequestManager.RequestKeys.TAG, "getProductRating");
                requestDataMap.put(RequestManager.RequestKeys.PARAMS, parms);
                requestDataMap.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
                    @Override
                    public void onError() {
                        AppUtils.hideProgressDialog();
                    }

                    @Override
                    public void onResponse(JSONObject response, boolean readFromCache, int statusCode) {
                        AppUtils.hideProgressDialog();
                        dialog.dismiss();
                        if (statusCode == 200) {
                            try {
                                // Unlike the other button, success here leaves this screen for the
                                // bag instead of staying with a toast.
                                startActivity(new Intent(SearchActivity.this, MyBagActivity.class));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (statusCode == 201) {
                            AppUtils.showToast(SearchActivity.this, getString(R.string.max_qty), Toast.LENGTH_SHORT);
                        }
                    }
                });
                RequestManager.getInstance(SearchActivity.this).sendRequest(requestDataMap, false);
            }
        });
        dialog.setView(dialogView);
        dialog.show();
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle toggle) {
        super.setupActionBar(actionBar, toolbar, toggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Any saved locale other than "en" gets the back_ar icon; "en" is also the default when no
        // locale is stored.
        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ?
                R.drawable.back : R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation button finishes the screen, letting any shared-element return
                // transition play.
                supportFinishAfterTransition();

            }
        });
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returning false leaves typing to the SearchView's default handling; a search runs only
        // on submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submission is ignored, so the previous results, query and pageNumber stay as
        // they were.
        if (!TextUtils.isEmpty(query)) {
            pageNumber = 1;
            searchQuery = query;
            searchProducts(searchQuery);
        }
        // Returning true marks the submit as handled by this listener.
        return true;
    }

    /**
     * Requests one page of results for query, using the current pageNumber. For example, after
     * submitting "shoe" the request carries pageno "1" and perpagerecord "8"; a 200 response
     * raises pageNumber to 2, clears products and adds up to 8 rows. The next load-more sends
     * pageno "2" and those rows are appended.
     */
    public void searchProducts(String query) {
        Map map = new HashMap();
        map.put("pageno", String.valueOf(pageNumber));
        map.put("perpagerecord", "8");
        // The server receives "1" for the "en" locale and "2" for any other.
        map.put("language_type", SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? "1" : "2");
        map.put("query", query);
        // Country comes from the "countryId" extra of the Intent that started this screen.
        map.put("country_id", getIntent().getStringExtra("countryId"));

        HashMap requestDataMap = new HashMap();
        requestDataMap.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "searchProduct");
        requestDataMap.put(RequestManager.RequestKeys.CONTEXT, this);
        requestDataMap.put(RequestManager.RequestKeys.TAG, "getProductReg");
        requestDataMap.put(RequestManager.RequestKeys.PARAMS, map);
        requestDataMap.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean readFromCache, int statusCode) {
                if (statusCode == 200) {
                    try {
                        // The page counter advances before parsing, so a parse failure below still
                        // moves the next request on to the following page.
                        pageNumber++;
                        // The server's count arrives as a string; a value that does not parse as
                        // an int throws and ends up in the catch below.
                        totalRecords = Integer.parseInt(response.getString("totalrecored"));
                        HashMap<String, ArrayList<ContentValues>> parsed = dataParser.parseData(response.getJSONArray("data"), "getProductReg");
                        // The first page of a query replaces the list; later pages are appended.
                        if ("1".equals(map.get("pageno"))) {
                            products.clear();
                        }
                        if(response.getJSONArray("data").length()>0) {
                            // When the server returns an empty data array, nothing is appended and
                            // the list keeps its earlier rows.
                            products.addAll(parsed.get("getProductReg"));
                        }
                        resultAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        // A failure here is only logged; the list keeps whatever state it reached
                        // before the exception.
                        Log.e("@@", ex.toString());
                    }
                } else {
                    // A new query without results shows none of the previous query's rows.
                    if ("1".equals(map.get("pageno"))) {
                        products.clear();
                        resultAdapter.notifyDataSetChanged();
                    }
                    // Any non-200 status shows the data_not_found toast, also for a later page of
                    // an existing search.
                    AppUtils.showToast(SearchActivity.this, getString(R.string.data_not_found), Toast.LENGTH_SHORT);
                }
            }
        });
        // The response listener above runs later, once RequestManager delivers a response or an
        // error.
        RequestManager.getInstance(SearchActivity.this).sendRequest(requestDataMap, true);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.search_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        dataParser = new CartDataParser(this);
        recyclerView = (RecyclerView) findViewById(R.id.rvSearch);
        recyclerView.setHasFixedSize(true);
        // Two columns; together with the half-height rows set in onBindViewHolder, four cards fill
        // the visible area.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setHeaderTitle(getString(R.string.place_autocomplete_search_hint));
        // The adapter reads products directly, so it shows whatever searchProducts has put there
        // when notified.
        resultAdapter = new ProductAdapter();
        recyclerView.setAdapter(resultAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        final EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
        searchText.setHintTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.place_autocomplete_search_hint));
        searchView.setOnQueryTextListener(this);

        final ImageView close = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // The search field is expanded as soon as the menu is built, so the user can type straight
        // away.
        searchItem.expandActionView();

        // The close button clears the text and resets the page counter, but the shown products and
        // searchQuery stay until the next submit.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageNumber = 1;
                searchText.setText("");
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.e("@@Expand", "Expand");
                // Returning true lets the expand go ahead.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.e("@@Collapse", "onMenuItemActionCollapse");
                // Collapsing resets paging so that the next submitted query starts at page 1;
                // returning true lets the collapse go ahead.
                pageNumber = 1;
                return true;
            }
        });

        return true;
    }

    @Override
    public void initData() {
        super.initData();
        // Must run after initListeners has created resultAdapter, since onBindViewHolder calls
        // this listener when the last row is bound.
        resultAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                // The page argument is ignored; paging is driven by pageNumber. With totalRecords
                // 20 and pages 1 and 2 loaded, 16 rows differ from 20 and page 3 is requested;
                // once 20 rows are loaded, binding the last row requests nothing more.
                if (totalRecords != products.size()) {
                    searchProducts(searchQuery);
                }
            }
        });
    }

    /**
     * Binds each entry of products to a card and, through loadMoreListener, asks the activity for
     * more rows when the end of the list is shown.
     */
    private class ProductAdapter extends RecyclerView.Adapter {
        /**
         * Set once by initData through setLoadMoreListener; onBindViewHolder calls it without a
         * null check.
         */
        OnLoadMoreListener loadMoreListener;
        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_row_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (products.size() > 0) {
                // Binding the last item asks for the next page
                if (position == products.size() - 1) {
                    loadMoreListener.onLoadMore(position);
                }

                ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                android.view.ViewGroup.LayoutParams params = productViewHolder.productLayout.getLayoutParams();
                // Each card takes half of the RecyclerView's current height, so two rows fit
                // vertically.
                params.height = recyclerView.getHeight() / 2;
                productViewHolder.productLayout.setLayoutParams(params);

                final ContentValues product = products.get(position);

                productViewHolder.productName.setText(product.getAsString("product_name"));
                String priceWithoutCurrency = product.getAsString("price");
                String kwd = getString(R.string.kd);
                // The price is shown as the raw "price" value, a space and the kd string, e.g. "5"
                // becomes "5 " followed by that string.
                String price = priceWithoutCurrency + " " + kwd;
                productViewHolder.price.setText(price);
                productViewHolder.productDetail.setText(product.getAsString("description"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the card opens the product details, passing the product id under
                        // the "PRODUCT_ID" extra.
                        Intent intent = new Intent(SearchActivity.this, ProductDetailActivity.class);
                        intent.putExtra("PRODUCT_ID", product.getAsString("product_id"));
                        startActivity(intent);
                    }
                });

                // An image is requested only when a URL is present. profile_grey is shown while it
                // loads, and instead of an image when there is none.
                if (!TextUtils.isEmpty(product.getAsString("product_image"))) {
                    Picasso.with(SearchActivity.this).load(product.getAsString("product_image")).placeholder(R.drawable.profile_grey).into(productViewHolder.productImage);
                } else {
                    // Holders are recycled, so a pending load for the row that used this view
                    // earlier is cancelled before the placeholder is set; otherwise that load
                    // could still finish into this image.
                    Picasso.with(SearchActivity.this).cancelRequest(productViewHolder.productImage);
                    productViewHolder.productImage.setImageResource(R.drawable.profile_grey);
                }

                productViewHolder.buyNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's product is captured by this listener, so the cart dialog
                        // always shows the product bound to this row.
                        showCartDialog(product);
                    }
                });
            }
        }


        /**
         * Looks up the row's views once when the holder is created, so binding only sets their
         * contents.
         */
        private class ProductViewHolder extends RecyclerView.ViewHolder {

            public ImageView productImage;
            public SmartTextView productName;
            public SmartTextView price;
            public SmartTextView buyNowButton;
            public LinearLayout productLayout;
            public SmartTextView productDetail;

            public ProductViewHolder(View itemView) {
                super(itemView);
                productImage = (ImageView) itemView.findViewById(R.id.imgProduct);
                productName = (SmartTextView) itemView.findViewById(R.id.txtProductName);
                price = (SmartTextView) itemView.findViewById(R.id.txtPrice);
                buyNowButton = (SmartTextView) itemView.findViewById(R.id.btnBuyNow);
                productLayout = (LinearLayout) itemView.findViewById(R.id.lineProduct);
                productDetail = (SmartTextView) itemView.findViewById(R.id.txtProductDetail);
            }
        }

        public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
            this.loadMoreListener = loadMoreListener;
        }
    }
}
