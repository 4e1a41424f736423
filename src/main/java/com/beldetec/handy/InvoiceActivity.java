/*
 * Shows an order invoice: customer details, ordered products and totals come from the launching
 * Intent, while the terms text is fetched from the invoicetext endpoint. initViews finds every
 * view and starts the terms request. initListeners then fills the invoice from the extras
 * paymentId, response and flag1. With flag1 "0" the response holds a product list with shipping
 * details; with flag1 "1" it holds a single customer object, and the total comes from preferences.
 * ProductAdapter lists whatever products holds when it is attached, and both Back and the done
 * button restart the home screen in a fresh task.
 */
package com.beldetec.handy;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.api.RequestManager.RequestKeys;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.parser.CartDataParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows no navigation icon, so the screen is left only through onBackPressed or the done button,
 * and both go to the home screen.
 */
public class InvoiceActivity extends LocationDrawerActivity {
    private RecyclerView productList;
    private ProductAdapter productAdapter;
    public SmartTextView termsView;
    private SmartTextView doneButton;
    private SmartTextView orderNumberView;
    private SmartTextView dateView;
    private SmartTextView statusView;
    private SmartTextView userNameView;
    private SmartTextView addressView;
    private SmartTextView mobileView;
    private SmartTextView grandTotalView;
    private SmartTextView subTotalView;
    /**
     * Splits a response array into lists keyed by the names passed to parseData.
     */
    private CartDataParser dataParser;
    /**
     * Starts empty and is replaced by the parsed list only when flag1 is "0"; showTotals and the
     * adapter both read it.
     */
    public ArrayList<ContentValues> products = new ArrayList<>();
    /**
     * This sum is never reset, so every call to showTotals adds on top of the previous
     * total.
     */
    private Double total = 0.0;

    /**
     * Sums price times quantity over all products into total and shows R.string.kd followed by the
     * sum. Example: on a fresh total, rows of 2.5 x 2 and 1 x 3 give 5.0 + 3.0 = 8.0. With no
     * products, orderTotal stays empty and both views are cleared.
     */
    private void showTotals() {
        String orderTotal = "";
        for (int i = 0; i < products.size(); i++) {
            final ContentValues obj = products.get(i);
            total = total + (Double.parseDouble(obj.getAsString("price")) * Double.parseDouble(obj.getAsString("qty")));
            orderTotal = (getString(R.string.kd) + " " + total);
        }
        // Sub-total and grand total receive the same string; no further charges are added.
        grandTotalView.setText(orderTotal);
        subTotalView.setText(orderTotal);
    }

    /**
     * Fetches the terms text shown on the invoice, behind a progress dialog that is hidden on
     * error and after any response.
     */
    private void loadTerms() {
        AppUtils.showProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        HashMap<RequestKeys, Object> requestParams = new HashMap<>();


        requestParams.put(RequestKeys.URL, getString(R.string.domain_name) + "invoicetext");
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
                        // data is an array and only its first object is used; the "en" locale
                        // shows invoice_description, and any other or unset locale shows
                        // invoice_text_arabic.
                        JSONArray jsonArray = (JSONArray) response.get("data");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if (SmartApplication.instance.getPreferences().getString("selected_locale", "").equalsIgnoreCase("en")) {
                            termsView.setText(jsonObject.getString("invoice_description"));
                        } else
                            termsView.setText(jsonObject.getString("invoice_text_arabic"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (statusCode == 404) {
                    // Only a 404 produces a message; other failure codes leave the terms blank.
                    Toast.makeText(InvoiceActivity.this, getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
                }
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(requestParams, true);
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle toggle) {
        super.setupActionBar(actionBar, toolbar, toggle);
        // Hides the back arrow and removes the toolbar icon, so the toolbar offers no navigation.
        actionBar.setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(null);
    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.invoice_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Created here because initListeners uses it to parse the response extra.
        dataParser = new CartDataParser(this);

        userNameView = (SmartTextView) findViewById(R.id.txtUserName);
        orderNumberView = (SmartTextView) findViewById(R.id.txtOrderNumber);
        dateView = (SmartTextView) findViewById(R.id.txtOrderDate);
        statusView = (SmartTextView) findViewById(R.id.txtStatus);
        userNameView = (SmartTextView) findViewById(R.id.txtUserName);

        addressView = (SmartTextView) findViewById(R.id.txtUserAddress);
        mobileView = (SmartTextView) findViewById(R.id.txtMobile);
        termsView = (SmartTextView) findViewById(R.id.txt_termsandcondition);
        doneButton = (SmartTextView) findViewById(R.id.btnDone);
        subTotalView = (SmartTextView) findViewById(R.id.txtSubTotal);
        grandTotalView = (SmartTextView) findViewById(R.id.txtGrandTotal);
        productList = (RecyclerView) findViewById(R.id.rvProductList);
        productList.setHasFixedSize(true);
        productList.setLayoutManager(new LinearLayoutManager(this));
        // The terms request writes only termsView, so it does not overlap with the views filled in
        // initListeners.
        loadTerms();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setHeaderTitle(getString(R.string.invoice));

        // sp_flag "1" hides name and address, "0" shows them, and an empty or other value keeps
        // the layout's default visibility.
        String spFlag = SmartApplication.instance.getPreferences().getString("sp_flag", "");
        if (spFlag.length() != 0) {
            if (spFlag.equalsIgnoreCase("1")) {
                userNameView.setVisibility(View.GONE);
                addressView.setVisibility(View.GONE);
            } else if (spFlag.equalsIgnoreCase("0")) {
                userNameView.setVisibility(View.VISIBLE);
                addressView.setVisibility(View.VISIBLE);
            }
        }
        try {
            // The order number is the text before the first '&': "1042&txn" shows 1042, and a
            // value without '&' is shown whole.
            String paymentId = getIntent().getStringExtra("paymentId");
            String[] parts = paymentId.split("&");
            for (String part : parts) {
                orderNumberView.setText(parts[0]);
            }
            // flag1 is read only when response is present; an empty response string ends setup
            // early and leaves the invoice unfilled.
            if (getIntent().getStringExtra("response") != null && getIntent().getStringExtra("flag1").equalsIgnoreCase("0")) {
                if (getIntent().getStringExtra("response").length() == 0)
                    return;
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("response"));

                // The "getProductReg" list holds one ContentValues per product; the first row's
                // shipingDetails string is parsed below.
                HashMap<String, ArrayList<ContentValues>> parsed = dataParser.parseData(jsonObject.getJSONArray("data"), "getProductReg", "shipingDetails");

                if (jsonObject.getJSONArray("data").length() > 0) {
                    products = parsed.get("getProductReg");

                    Log.d("getProductlist", "getProductlist" + products);
                    // Name, address and mobile all come from the first product row. The address
                    // joins address, street and area with commas, e.g. "House 5,Street 3,Area 1".
                    JSONObject shipingDetails = new JSONObject(products.get(0).getAsString("shipingDetails"));

                    String firstName = shipingDetails.getString("firstname");
                    String lastName = shipingDetails.getString("lastname");
                    userNameView.setText(firstName + " " + lastName);

                    String address_Context_Value = shipingDetails.getString("address");
                    String street_Context_Value = shipingDetails.getString("street");
                    String area_Context_Value = shipingDetails.getString("area");

                    addressView.setText(address_Context_Value + "," + street_Context_Value + "," + area_Context_Value);
                    mobileView.setText((products.get(0).getAsString("mobile")));
                    // The date shown is today's date from AppUtils, not a date read from the
                    // response.
                    dateView.setText(AppUtils.getCurrentDate());
                    // Runs after products is replaced, so the sum covers the parsed rows.
                    showTotals();
                    productAdapter = new ProductAdapter();
                    productList.setAdapter(productAdapter);
                }
            } else if (getIntent().getStringExtra("response") != null && getIntent().getStringExtra("flag1").equalsIgnoreCase("1")) {
                if (getIntent().getStringExtra("response").length() == 0)
                    return;

                // In this branch the total is the string stored under sp_value_total, shown with a
                // " KD" suffix rather than computed from products.
                String totalPrice = SmartApplication.instance.getPreferences().getString("sp_value_total", "");

                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("response"));
                // The single data object is wrapped in a one-element array to match parseData's
                // array input.
                dataParser.parseData(new JSONArray().put(jsonObject.getJSONObject("data")), "getProductReg", "shipingDetails");

                if (jsonObject.getJSONObject("data").length() > 0) {

                    JSONObject jsonObjectValue = jsonObject.getJSONObject("data");
                    Log.d("tempo", "tempo" + jsonObjectValue);

                    Log.d("getProductlist", "getProductlist" + products);
                    String firstName = jsonObjectValue.getString("firstname");
                    String lastName = jsonObjectValue.getString("lastname");
                    userNameView.setText(firstName + " " + lastName);

                    // This payload supplies no address, so the address line is hidden regardless
                    // of sp_flag.
                    addressView.setVisibility(View.GONE);
                    mobileView.setText(jsonObjectValue.getString("mobile"));
                    dateView.setText(AppUtils.getCurrentDate());
                    subTotalView.setText(totalPrice + " KD");
                    grandTotalView.setText(totalPrice + " KD");
                    productAdapter = new ProductAdapter();
                    productList.setAdapter(productAdapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK with CLEAR_TASK empties the back stack, so neither this invoice nor earlier
        // screens of the task can be reached with Back from home.
        Intent intent = new Intent(this, HomeActivity_New.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishScreen();
    }

    @Override
    public void initData() {
        super.initData();

        // Done runs the same path as Back.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Reads products directly, so it must be attached after products is assigned; no change
     * notifications are sent.
     */
    private class ProductAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_row_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ProductHolder productHolder = (ProductHolder) holder;
            // Each row shows product_name, qty followed by R.string.items, and the raw price
            // prefixed by R.string.kd; unlike showTotals, the shown price is not multiplied by
            // qty.
            ContentValues contentValues = products.get(position);

            String title = contentValues.getAsString("product_name");
            productHolder.productTitleView.setText(title);

            String value = contentValues.getAsString("qty");
            productHolder.qtyView.setText(value + " " + getString(R.string.items));

            String price = contentValues.getAsString("price");
            productHolder.priceView.setText(getString(R.string.kd) + " " + price);
        }

        private class ProductHolder extends RecyclerView.ViewHolder {
            public SmartTextView productTitleView;
            public SmartTextView qtyView;
            public SmartTextView priceView;


            public ProductHolder(View itemView) {
                super(itemView);
                productTitleView = (SmartTextView) itemView.findViewById(R.id.txtProductTitle);
                qtyView = (SmartTextView) itemView.findViewById(R.id.txtQty);
                priceView = (SmartTextView) itemView.findViewById(R.id.txtPrice);
            }
        }
    }
}
