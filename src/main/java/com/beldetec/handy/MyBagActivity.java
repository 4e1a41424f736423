/*
 * Shows the user's cart as a list and lets them select rows, change quantities, delete rows and
 * check out. Cart rows come from a server call, are parsed into ContentValues and held in
 * cartItems, which the inner adapter reads by position. The selection is kept in two parallel
 * lists, selectedIds and selectedItems, whose positions must stay paired because lookups take an
 * index from the first and read the second. After a successful quantity change or removal the
 * whole cart reloads through loadCart, and the price label is recomputed either from every row or
 * from the selection. Tapping the country image opens a picker, and its result reloads the cart
 * for that country.
 */
package com.beldetec.handy;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.RoundedImageView;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.parser.CartDataParser;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.DialogCallback;
import com.beldetec.smart.framework.SmartApplication;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyBagActivity extends LocationDrawerActivity {

    /**
     * Shows at most two decimals and drops trailing zeros, so 12.5 prints as "12.5", 3.0 as "3"
     * and 2.456 as "2.46".
     */
    DecimalFormat priceFormat = new DecimalFormat("#.##");
    public LinearLayout linearLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced as a whole by each successful load rather than edited in place. Each entry carries
     * keys such as product_id, price, userAddQty, qty and product_status.
     */
    public ArrayList<ContentValues> cartItems = new ArrayList<>();
    public CartDataParser dataParser;
    /**
     * Index i here names the product whose order map sits at index i of selectedItems. Every add
     * and remove must touch both lists so the positions stay paired.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Each map holds the fields passed to the shipping screen. Note the key "vender_id", which is
     * filled from the cart key "vendor_id".
     */
    public ArrayList<HashMap<String, String>> selectedItems = new ArrayList<>();
    public CartAdapter cartAdapter;
    public RecyclerView recyclerView;
    public SmartTextView checkOutButton, emptyText, selectAllButton;
    private SmartTextView totalPriceText;
    private RoundedImageView countryImage;
    /**
     * Written only by adding in updateTotal, so every caller sets it to 0.0 before a recompute.
     */
    public Double total = 0.0;

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar supportActionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle supportActionBarToggle) {
        super.setupActionBar(supportActionBar, toolbar, supportActionBarToggle);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? R.drawable.back : R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.my_bag_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        dataParser = new CartDataParser(this);
        linearLayout = (LinearLayout) findViewById(R.id.liner);
        emptyText = (SmartTextView) findViewById(R.id.txtDataNotFound);
        totalPriceText = (SmartTextView) findViewById(R.id.txtTotalPrice);
        selectAllButton = (SmartTextView) findViewById(R.id.btnSelectAll);
        countryImage = (RoundedImageView) findViewById(R.id.imgCountry);
        checkOutButton = (SmartTextView) findViewById(R.id.btnCheckOut);
        recyclerView = (RecyclerView) findViewById(R.id.rvMyBag);
        // Tells RecyclerView that adapter changes do not change the list's own size, so it can
        // skip a re-measure on updates.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Loads the country image URL stored under "getImage". The placeholder stays visible until
        // the image arrives.
        Picasso.with(this).load(SmartApplication.instance.getPreferences().getString("getImage", "")).placeholder(R.drawable.profile_grey).into(countryImage);
        cartAdapter = new CartAdapter();
        recyclerView.setAdapter(cartAdapter);
        loadCart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 100: country picked in CountryActivity
            if (requestCode == 100) {
                // The picker returns the country in the "id" extra and its image in "url". The
                // image is shown at once, and the cart reloads for that country.
                String countryCode = data.getStringExtra("id");
                String countryImageUrl = data.getStringExtra("url");
                Picasso.with(this).load(countryImageUrl).placeholder(R.drawable.profile_grey).into(countryImage);
                loadCartItems(countryCode);
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle's state lives in the button text: if it reads select_all, this click
                // selects. The selection is then rebuilt from scratch with only rows whose
                // product_status is "1", so with three rows and one at "0", two get selected.
                if (selectAllButton.getText().toString().equals(getString(R.string.select_all))) {
                    selectAllButton.setText(getString(R.string.de_select));
                    total = 0.0;
                    selectedIds.clear();
                    selectedItems.clear();
                    for (int i = 0; i < cartItems.size(); i++) {
                        ContentValues cartItem = cartItems.get(i);
                        if (cartItem.getAsString("product_status").equals("1")) {
                            selectedIds.add(cartItem.getAsString("product_id"));
                            HashMap<String, String> selectedItem = new HashMap<>();
                            selectedItem.put("product_id", cartItem.getAsString("product_id"));
                            selectedItem.put("product_name", cartItem.getAsString("product_name"));
                            selectedItem.put("price", cartItem.getAsString("price"));
                            selectedItem.put("vender_id", cartItem.getAsString("vendor_id"));
                            selectedItem.put("qty", cartItem.getAsString("userAddQty"));
                            selectedItem.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                            // A device id is sent only when no user id is stored; a signed-in
                            // user's map carries an empty device_uid.
                            selectedItem.put("device_uid", TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("getUserId", "")) ? AppUtils.getDeviceId(getApplicationContext()) : "");
                            // The address and contact fields are left blank at this step.
                            selectedItem.put("product_shipping_address_id", "");
                            selectedItem.put("mobile", "");
                            selectedItem.put("email", "");
                            selectedItem.put("name", "");
                            selectedItems.add(selectedItem);
                        }
                    }
                } else {
                    // On deselect, the total is zeroed and updateTotal is called, so the label
                    // shows the sum of the full cart again instead of a selection subtotal.
                    total = 0.0;
                    selectAllButton.setText(getString(R.string.select_all));
                    selectedIds.clear();
                    selectedItems.clear();
                    updateTotal();
                }
                // Rebinds every row so the checkboxes match the new selection. Each bind also
                // calls showSelectionTotal, which refreshes the price label.
                cartAdapter.notifyDataSetChanged();
            }
        });
        // Checkout ignores what was checked by hand: it rebuilds the selection from every row with
        // product_status "1" and sends all of them.
        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                total = 0.0;
                selectedIds.clear();
                selectedItems.clear();
                for (int i = 0; i < cartItems.size(); i++) {
                    ContentValues cartItem = cartItems.get(i);
                    if (cartItem.getAsString("product_status").equals("1")) {
                        selectedIds.add(cartItem.getAsString("product_id"));
                        HashMap<String, String> selectedItem = new HashMap<>();
                        selectedItem.put("product_id", cartItem.getAsString("product_id"));
                        selectedItem.put("product_name", cartItem.getAsString("product_name"));
                        selectedItem.put("price", cartItem.getAsString("price"));
                        selectedItem.put("vender_id", cartItem.getAsString("vendor_id"));
                        selectedItem.put("qty", cartItem.getAsString("userAddQty"));
                        selectedItem.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                        selectedItem.put("device_uid", TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("getUserId", "")) ? AppUtils.getDeviceId(getApplicationContext()) : "");
                        selectedItem.put("product_shipping_address_id", "");
                        selectedItem.put("mobile", "");
                        selectedItem.put("email", "");
                        selectedItem.put("name", "");
                        selectedItems.add(selectedItem);
                    }
                }
                cartAdapter.notifyDataSetChanged();

                // If no row is available, a select_product toast is shown instead of opening the
                // shipping screen.
                if (selectedItems.size() > 0) {
                    Intent shipping = new Intent(MyBagActivity.this, ShippingAddressesActivity.class);
                    // ArrayList and HashMap are both Serializable, so the list travels as a
                    // Serializable extra.
                    shipping.putExtra("SELECT_ADDRESS", selectedItems);
                    startActivity(shipping);
                } else {
                    AppUtils.showToast(MyBagActivity.this, getString(R.string.select_product), Toast.LENGTH_SHORT);
                }
            }
        });
        // Request code 100 here matches the check in onActivityResult.
        countryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBagActivity.this, CountryActivity.class);
                intent.putExtra("All", true);
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Asks the server for the cart. language_type is "1" for "en" and "2" otherwise. The response
     * is parsed under the same "getProductReg" key that is sent as the request tag. The progress
     * dialog is hidden on the response path and the error path alike.
     */
    public void loadCart() {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("device_uid", TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("getUserId", "")) ? AppUtils.getDeviceId(getApplicationContext()) : "");
        params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
        params.put("language_type", SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? "1" : "2");
        HashMap<RequestManager.RequestKeys, Object> map = new HashMap<>();
        map.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "getMyCartProduct");
        map.put(RequestManager.RequestKeys.CONTEXT, this);
        map.put(RequestManager.RequestKeys.TAG, "getProductReg");
        map.put(RequestManager.RequestKeys.PARAMS, params);
        map.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean cached, int responseCode) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        HashMap<String, ArrayList<ContentValues>> base = dataParser.parseData(response.getJSONArray("data"), "getProductReg");
                        // An empty data array changes nothing, so the rows and total shown before
                        // stay on screen.
                        if (response.getJSONArray("data").length() > 0) {
                            cartItems = base.get("getProductReg");
                            // updateTotal adds onto total. The removal and quantity paths zero it
                            // before calling here, and the first load starts from the field's
                            // initial 0.0.
                            updateTotal();
                            cartAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // A JSON or parse error is only logged and the screen is left unchanged;
                        // the dialog is still hidden below.
                        Log.e("@@", e.toString());
                    }
                } else {
                    // Any status other than 200 hides the list, buttons and totals area and shows
                    // the empty message. Only loadCartItems makes them visible again.
                    checkOutButton.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(map, true);
    }

    /**
     * Works like loadCart but calls the country search endpoint with country_id, and always sends
     * the device id. When rows come back, it also restores the views that a failed load hid.
     */
    private void loadCartItems(String countryId) {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("device_uid", AppUtils.getDeviceId(getApplicationContext()));
        params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
        params.put("country_id", countryId);
        params.put("language_type", SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? "1" : "2");
        HashMap<RequestManager.RequestKeys, Object> map = new HashMap<>();
        map.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "searchProductIntoCart");
        map.put(RequestManager.RequestKeys.CONTEXT, this);
        map.put(RequestManager.RequestKeys.TAG, "getProductReg");
        map.put(RequestManager.RequestKeys.PARAMS, params);
        map.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean cached, int responseCode) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        HashMap<String, ArrayList<ContentValues>> base = dataParser.parseData(response.getJSONArray("data"), "getProductReg");
                        if (response.getJSONArray("data").length() > 0) {
                            cartItems = base.get("getProductReg");
                            updateTotal();
                            checkOutButton.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.VISIBLE);
                            selectAllButton.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            // A fresh adapter is attached instead of calling notify, which
                            // restarts its quantity field at 0 and rebinds every row.
                            cartAdapter = new CartAdapter();
                            recyclerView.setAdapter(cartAdapter);
                        }
                    } catch (Exception e) {
                        Log.e("@@", e.toString());
                    }
                } else {
                    checkOutButton.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(map, true);
    }

    /**
     * productId is final because the response callback reads it after the request returns.
     */
    public void removeFromCart(final String productId) {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("device_uid", AppUtils.getDeviceId(getApplicationContext()));
        params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
        params.put("product_id", productId);
        HashMap<RequestManager.RequestKeys, Object> map = new HashMap<>();
        map.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "removeItemFromCart");
        map.put(RequestManager.RequestKeys.CONTEXT, this);
        map.put(RequestManager.RequestKeys.TAG, "getProductReg");
        map.put(RequestManager.RequestKeys.PARAMS, params);
        map.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean cached, int responseCode) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        // Zeroed so the total recomputed in loadCart's response starts from zero.
                        total = 0.0;
                        // The map is removed by the id's index before the id itself is removed; in
                        // the other order the index would be lost and the two lists would fall out
                        // of step.
                        if (selectedIds.contains(productId)) {
                            selectedItems.remove(selectedIds.indexOf(productId));
                        }
                        // This is List.remove(Object), which drops the first matching id and does
                        // nothing if the id was not selected.
                        selectedIds.remove(productId);
                        loadCart();
                    } catch (Exception e) {
                        Log.e("@@", e.toString());
                    }
                }
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(map, true);
    }

    /**
     * qty is the new absolute count, not a step: going from 2 to 3 sends "3". On success the cart
     * reloads, and the callers zero total beforehand.
     */
    public void updateQuantity(final String productId, final String qty) {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("device_uid", AppUtils.getDeviceId(getApplicationContext()));
        params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
        params.put("product_id", productId);
        params.put("increment_or_decrement_qty", qty);
        HashMap<RequestManager.RequestKeys, Object> map = new HashMap<>();
        map.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "incrementAndDecrement");
        map.put(RequestManager.RequestKeys.CONTEXT, this);
        map.put(RequestManager.RequestKeys.TAG, "getProductReg");
        map.put(RequestManager.RequestKeys.PARAMS, params);
        map.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean cached, int responseCode) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        loadCart();
                    } catch (Exception e) {
                        Log.e("@@", e.toString());
                    }
                }
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(map, true);
    }

    /**
     * With no selection, the button goes back to select_all and the label shows the full cart sum
     * via updateTotal. Otherwise the label shows the sum of price × qty over the selected maps:
     * 1.5×2 plus 4×1 gives 7.
     */
    public void showSelectionTotal() {
        Double subTotal = 0.0;
        if (selectedItems.size() == 0) {
            subTotal = 0.0;
            selectAllButton.setText(getString(R.string.select_all));
            total = 0.0;
            updateTotal();
        } else {
            // The button flips to de_select only when every row is selected. With three rows, one
            // of them sold and two selected, the text is left as it was.
            if (selectedItems.size() == cartItems.size()) {
                selectAllButton.setText(getString(R.string.de_select));
            }
            for (int i = 0; i < selectedItems.size(); i++) {
                // Prices and quantities are read from the selection maps, which bind refreshes
                // from the latest rows.
                subTotal += Double.parseDouble(selectedItems.get(i).get("price"))
                        * Double.parseDouble(selectedItems.get(i).get("qty"));
            }
            totalPriceText.setText(String.valueOf(
                    getString(R.string.kd) + " " + priceFormat.format(subTotal)));
        }
    }

    /**
     * Adds price × userAddQty for each row onto whatever total already holds. Starting from 0,
     * rows 2.5×2 and 1×3 give 8. The label is rewritten on each pass, so the last write shows the
     * full sum. An empty cart leaves the label text untouched.
     */
    public void updateTotal() {
        for (int i = 0; i < cartItems.size(); i++) {
            ContentValues cartItem = cartItems.get(i);
            total = total + Double.parseDouble(cartItem.getAsString("price")) * Double.parseDouble(cartItem.getAsString("userAddQty"));
            totalPriceText.setText(String.format(getString(R.string.kd) + " " + priceFormat.format(total)));
        }
    }

    /**
     * Reads the activity's cartItems and selection lists directly and keeps no copy of its own, so
     * notify calls pick up the latest list.
     */
    private class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartItemViewHolder> {

        /**
         * Scratch value shared by every row. Each plus or minus click sets it from the row's text
         * before using it.
         */
        int quantity = 0;

        @Override
        public int getItemCount() {
            return cartItems.size();
        }

        @Override
        public CartItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return new CartItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.my_row_bag_layout, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final CartItemViewHolder holder, int position) {
            final ContentValues item = cartItems.get(position);
            // Uses product_name for "en" and product_name_in_arabic for any other locale.
            if (SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en")) {
                holder.productName.setText(item.getAsString("product_name"));
            } else {
                holder.productName.setText(item.getAsString("product_name_in_arabic"));
            }
            // The unit price is printed through Double's toString rather than priceFormat, so a
            // price of 5 appears as "5.0".
            holder.priceText.setText(getString(R.string.kd)
                    + " " + Double.parseDouble(item.getAsString("price")));
            holder.qtyText.setText(item.getAsString("userAddQty"));

            // Status "1" shows the checkbox. Any other status hides it and shows the sold label
            // instead.
            if (item.getAsString("product_status").equals("1")) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.soldText.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.soldText.setVisibility(View.VISIBLE);
            }

            // The row total is price × userAddQty through priceFormat, so 2.5 × 3 shows "7.5".
            holder.totalText.setText(getString(R.string.kd) + " " + String.valueOf(priceFormat.format(
                    Double.parseDouble(item.getAsString("price")) * Double.parseDouble(item.getAsString("userAddQty")))));

            // For a selected row, the stored map is refreshed from the current row data, so
            // quantity and price changes made after a reload reach the subtotal and checkout. Each
            // line finds the map at the id's index in selectedIds. device_uid here is always the
            // device id.
            if (selectedIds.contains(item.getAsString("product_id"))) {
                selectedItems.get(selectedIds.indexOf(item.getAsString("product_id")))
                        .put("product_id", item.getAsString("product_id"));
                selectedItems.get(selectedIds.indexOf(item.getAsString("product_id")))
                        .put("product_name", item.getAsString("product_name"));
                selectedItems.get(selectedIds.indexOf(item.getAsString("product_id")))
                        .put("price", item.getAsString("price"));
                selectedItems.get(selectedIds.indexOf(item.getAsString("product_id")))
                        .put("vender_id", item.getAsString("vendor_id"));
                selectedItems.get(selectedIds.indexOf(item.getAsString("product_id")))
                        .put("qty", item.getAsString("userAddQty"));
                selectedItems.get(selectedIds.indexOf(item.getAsString("product_id")))
                        .put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                selectedItems.get(selectedIds.indexOf(item.getAsString("product_id")))
                        .put("device_uid", AppUtils.getDeviceId(getApplicationContext()));
                selectedItems.get(selectedIds.indexOf(item.getAsString("product_id")))
                        .put("product_shipping_address_id", "");
                selectedItems.get(selectedIds.indexOf(item.getAsString("product_id")))
                        .put("mobile", "");
                selectedItems.get(selectedIds.indexOf(item.getAsString("product_id")))
                        .put("email", "");
                selectedItems.get(selectedIds.indexOf(item.getAsString("product_id")))
                        .put("name", "");
            } else if (selectedIds.size() == 0) {
                selectedItems.clear();
            }
            // Set explicitly because a recycled holder still carries the previous row's checked
            // state.
            holder.checkBox.setChecked(selectedIds.contains(item.getAsString("product_id")));

            // Picasso refuses an empty path; with no path it shows the placeholder, so a
            // product without an image shows profile_grey.
            Picasso.with(MyBagActivity.this).load(TextUtils.isEmpty(item.getAsString("product_image")) ? null : item.getAsString("product_image")).placeholder(R.drawable.profile_grey).into(holder.productImage);

            // Runs on every bind. With nothing selected it zeroes total before updateTotal, so
            // repeated binds do not stack the sum.
            showSelectionTotal();

            // Toggles this row's selection, using the checkbox's current state to decide whether
            // to add or remove.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A sold-out row cannot be selected.
                    if (!item.getAsString("product_status").equals("1")) {
                        return;
                    }
                    HashMap<String, String> selectedItem = new HashMap<>();
                    if (holder.checkBox.isChecked()) {
                        // The map was just created empty, so this block always fills it.
                        if (selectedItem.size() == 0) {
                            selectedItem.put("product_id", item.getAsString("product_id"));
                            selectedItem.put("product_name", item.getAsString("product_name"));
                            selectedItem.put("price", item.getAsString("price"));
                            selectedItem.put("vender_id", item.getAsString("vendor_id"));
                            selectedItem.put("qty", item.getAsString("userAddQty"));
                            selectedItem.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                            selectedItem.put("device_uid", AppUtils.getDeviceId(getApplicationContext()));
                            selectedItem.put("product_shipping_address_id", "");
                            selectedItem.put("mobile", "");
                            selectedItem.put("email", "");
                            selectedItem.put("name", "");
                        }
                        // List.remove(Object) drops the first stored map that equals this one
                        // entry by entry, so the built map must match the stored one key for key.
                        selectedItems.remove(selectedItem);
                        selectedIds.remove(item.getAsString("product_id"));
                        holder.checkBox.setChecked(false);
                    } else {
                        selectedItem.put("product_id", item.getAsString("product_id"));
                        selectedItem.put("product_name", item.getAsString("product_name"));
                        selectedItem.put("price", item.getAsString("price"));
                        selectedItem.put("vender_id", item.getAsString("vendor_id"));
                        selectedItem.put("qty", item.getAsString("userAddQty"));
                        selectedItem.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
                        selectedItem.put("device_uid", AppUtils.getDeviceId(getApplicationContext()));
                        selectedItem.put("product_shipping_address_id", "");
                        selectedItem.put("mobile", "");
                        selectedItem.put("email", "");
                        selectedItem.put("name", "");
                        // The map and the id are appended together, keeping their positions
                        // paired.
                        selectedItems.add(selectedItem);
                        selectedIds.add(item.getAsString("product_id"));
                        holder.checkBox.setChecked(true);
                    }
                    showSelectionTotal();
                }
            });

            // Reads the count shown in the row and adds one, with the row's qty value as the upper
            // bound. With qty 5, a shown 4 sends 5, while a shown 5 becomes 6 and gets the max_qty
            // toast. Sold rows ignore the tap.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (item.getAsString("product_status").equals("1")) {
                        quantity = Integer.parseInt(holder.qtyText.getText().toString());
                        quantity = quantity + 1;
                        if (Integer.parseInt(item.getAsString("qty")) >= quantity) {
                            // Zeroed so the reload that follows updateQuantity sums from zero.
                            total = 0.0;
                            updateQuantity(item.getAsString("product_id"), String.valueOf(quantity));
                        } else {
                            AppUtils.showToast(MyBagActivity.this, getString(R.string.max_qty), Toast.LENGTH_SHORT);
                        }
                    }
                }
            });

            // A shown 1 becomes 0, which fails the check and sends nothing, so this button never
            // goes below 1. Removing the row is left to the delete button.
            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getAsString("product_status").equals("1")) {
                        quantity = Integer.parseInt(holder.qtyText.getText().toString());
                        quantity = quantity - 1;
                        if (quantity > 0) {
                            total = 0.0;
                            updateQuantity(item.getAsString("product_id"), String.valueOf(quantity));
                        }
                    }
                }
            });

            // Asks for confirmation first. Only the positive answer calls removeFromCart, and the
            // negative one does nothing.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showConfirmDialog(MyBagActivity.this,
                            getString(R.string.delete),
                            getString(R.string.delete_product),
                            getString(R.string.yes),
                            getString(R.string.no),
                            false, new DialogCallback() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog, int which) {
                                    removeFromCart(item.getAsString("product_id"));
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog, int which) {
                                }
                            });
                }
            });
        }

        /**
         * Caches the row's views once per inflated row, so bind does not look them up again.
         */
        private class CartItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView productImage, minusButton, addButton, deleteButton;
            public AppCompatCheckBox checkBox;
            public SmartTextView productName, priceText, qtyText, soldText, totalText;

            public CartItemViewHolder(View view) {
                super(view);
                this.checkBox = (AppCompatCheckBox) view.findViewById(R.id.rbCheck);
                this.productImage = (ImageView) view.findViewById(R.id.imgProduct);
                this.productName = (SmartTextView) view.findViewById(R.id.txtProductName);
                this.minusButton = (ImageView) view.findViewById(R.id.imgMin);
                this.addButton = (ImageView) view.findViewById(R.id.imgAdd);
                this.priceText = (SmartTextView) view.findViewById(R.id.txtPrice);
                this.deleteButton =  (ImageView) view.findViewById(R.id.btnDelete);
                this.qtyText = (SmartTextView) view.findViewById(R.id.txtQty);
                this.soldText = (SmartTextView) view.findViewById(R.id.txtProductSold);
                this.totalText = (SmartTextView) view.findViewById(R.id.txtTotal);
            }
        }

    }

}
