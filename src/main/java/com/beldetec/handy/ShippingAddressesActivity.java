/*
 * Shows the saved shipping addresses for a logged-in user, lets the user add or edit one, and in
 * checkout mode sends the products with the chosen address to the checkout endpoint and opens
 * payment. initData picks the path: logged-in users get loadAddresses, and guests are forwarded to
 * AddShippingAddressActivity while this screen closes. loadAddresses replaces the shared addresses
 * list, which the inner adapter reads by position. The "PROFILE" extra switches modes: with it
 * true, rows can only be edited, and with it false a row tap copies contact fields into every map
 * of the "SELECT_ADDRESS" extra and passes them to checkout. Add and edit screens are launched
 * with addressRequestCode, so an OK result from either one reloads the list.
 */
package com.beldetec.handy;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drhanadi.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.parser.CartDataParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShippingAddressesActivity extends LocationDrawerActivity {

    public RecyclerView addressList;
    private SmartTextView addAddressButton;
    private LinearLayoutManager layoutManager;
    /**
     * Request code shared by the add and edit launches; onActivityResult reloads the list only
     * when this code comes back with RESULT_OK.
     */
    private final int addressRequestCode = 101;
    public AddressListAdapter addressAdapter;
    public SmartTextView emptyView;
    /**
     * Replaced as a whole on each non-empty successful load, not appended to; the adapter reads it
     * by position, so it must be assigned before a new adapter is set.
     */
    public ArrayList<ContentValues> addresses = new ArrayList<>();
    public CartDataParser jsonParser;

    @Override
    public int getChildLayoutId() {
        return R.layout.address_layout;
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar mSupportActionBar, Toolbar mToolbar, android.support.v7.app.ActionBarDrawerToggle mActionBarDrawerToggle) {
        super.setupActionBar(mSupportActionBar, mToolbar, mActionBarDrawerToggle);
        mSupportActionBar.setDisplayHomeAsUpEnabled(true);
        // Only a stored locale of exactly "en" (the default when none is stored) picks the back
        // icon; "ar" or any other value picks back_ar.
        mToolbar.setNavigationIcon((SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? R.drawable.back : R.drawable.back_ar));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScreen();
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        jsonParser = new CartDataParser(this);
        addressList = (RecyclerView) findViewById(R.id.rvAddressList);
        layoutManager = new LinearLayoutManager(this);
        addressList.setLayoutManager(layoutManager);
        emptyView = (SmartTextView) findViewById(R.id.txtDataNotFound);
        // The divider follows the layout manager's orientation, which is vertical for a
        // LinearLayoutManager built with only a context.
        DividerItemDecoration divider = new DividerItemDecoration(
                addressList.getContext(),
                layoutManager.getOrientation());
        divider.setDrawable(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.list_devider));
        addressList.addItemDecoration(divider);
        addAddressButton = (SmartTextView) findViewById(R.id.btnAddAddress);
    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public void initData() {
        super.initData();
        setHeaderTitle(getString(R.string.shpping_address));
        // Any stored value other than "false", in any letter case, counts as logged in; a missing
        // key defaults to "false" and so takes the guest path.
        if (!SmartApplication.instance.getPreferences().getString("is_logged_in", "false").equalsIgnoreCase("false"))
            loadAddresses();
        else {
            // Guests go straight to entering a new address
            ArrayList<HashMap<String, String>> selectAddresses = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("SELECT_ADDRESS");
            // Plain startActivity, not for result, because this screen finishes right after and
            // will not be there to reload.
            Intent intent = new Intent(this, AddShippingAddressActivity.class);
            intent.putExtra("SELECT_ADDRESS", selectAddresses);
            intent.putExtra("PROFILE", getIntent().getBooleanExtra("PROFILE", false));
            startActivity(intent);
            finishScreen();
        }
    }

    private void loadAddresses() {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        // An empty string is sent when no user id is stored.
        params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
        // device_uid is filled only when the user id is empty: with id "42" it is sent as "", and
        // with id "" it carries the device id.
        params.put("device_uid", TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("getUserId", "")) ? AppUtils.getDeviceId(getApplicationContext()) : "");
        HashMap<RequestManager.RequestKeys, Object> map = new HashMap<>();
        // The endpoint is the domain_name string resource with "getShippingAddress" appended.
        map.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "getShippingAddress");
        map.put(RequestManager.RequestKeys.CONTEXT, this);
        map.put(RequestManager.RequestKeys.TAG, "getAddress");
        map.put(RequestManager.RequestKeys.PARAMS, params);
        map.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                // A failed request only hides the dialog; the list and the empty view keep
                // whatever state they had.
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject jsonObject, boolean cached, int statusCode) {
                if (statusCode == 200) {
                    try {
                        // parseData returns lists keyed by the tag passed in, so the addresses sit
                        // under "getAddress".
                        HashMap<String, ArrayList<ContentValues>> responseContent = jsonParser.parseData(jsonObject.getJSONArray("data"), "getAddress");
                        // A 200 answer with an empty data array changes nothing: the views keep
                        // their current visibility and the old list stays.
                        if (jsonObject.getJSONArray("data").length() > 0) {
                            addresses = responseContent.get("getAddress");
                            addressList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // A fresh adapter is set because addresses now points to a new list
                            // object.
                            addressAdapter = new AddressListAdapter();
                            addressList.setAdapter(addressAdapter);

                        }
                    } catch (Exception ex) {
                        // Parse errors are only logged; the dialog is still hidden below, since
                        // that call sits outside the try.
                        Log.e("@@", ex.toString());
                    }
                } else if (getIntent().getBooleanExtra("PROFILE", false)) {
                    // In profile mode a non-200 answer just shows the empty-state text.
                    addressList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // In checkout mode a non-200 answer sends the user to add an address and
                    // closes this screen; unlike the other launches, "PROFILE" is not passed on
                    // here.
                    ArrayList<HashMap<String, String>> selectAddresses = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("SELECT_ADDRESS");
                    Intent intent = new Intent(ShippingAddressesActivity.this, AddShippingAddressActivity.class);
                    intent.putExtra("SELECT_ADDRESS", selectAddresses);
                    startActivity(intent);
                    finishScreen();
                }
                // Runs on every onResponse path, including after finishScreen in the branch above.
                AppUtils.hideProgressDialog();
            }
        });

        RequestManager.getInstance(this).sendRequest(map, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: only the add and edit screens launched here use this code.
        if (RESULT_OK == resultCode && requestCode == addressRequestCode) {
            loadAddresses();
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "SELECT_ADDRESS" list is passed through unchanged so the add screen receives
                // the same products.
                ArrayList<HashMap<String, String>> selectAddresses = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("SELECT_ADDRESS");
                Intent intent = new Intent(ShippingAddressesActivity.this, AddShippingAddressActivity.class);
                intent.putExtra("SELECT_ADDRESS", selectAddresses);
                intent.putExtra("PROFILE", getIntent().getBooleanExtra("PROFILE", false));
                startActivityForResult(intent, addressRequestCode);
            }
        });
    }

    /**
     * Posts the product JSON as "product_json" to productsCheckOut. On a 200 answer it opens
     * ProductPaymentActivity with the payload, the answer's "url" under "fatoorah_id", and the
     * whole answer text. This screen stays open.
     */
    public void checkout(String productJso)  {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("product_json", productJso);
        HashMap<RequestManager.RequestKeys, Object> map = new HashMap<>();
        map.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "productsCheckOut");
        map.put(RequestManager.RequestKeys.CONTEXT, this);
        map.put(RequestManager.RequestKeys.TAG, "getAddress");
        map.put(RequestManager.RequestKeys.PARAMS, params);
        map.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject jsonObject, boolean cached, int statusCode) {
                if (statusCode == 200) {
                    try {
                        // getString throws when "url" is missing; the catch only logs it, so no
                        // payment screen opens.
                        String url=jsonObject.getString("url");
                        Intent intent=new Intent(ShippingAddressesActivity.this,ProductPaymentActivity.class);
                        intent.putExtra("PAYMENT_JSO",productJso);
                        intent.putExtra("fatoorah_id",url);
                        intent.putExtra("response",jsonObject.toString());
                        startActivity(intent);
                    } catch (Exception ex) {
                        Log.e("@@", ex.toString());
                    }
                }
                // The dialog is hidden for every status code; a non-200 answer gives no other
                // feedback.
                AppUtils.hideProgressDialog();
            }
        });

        RequestManager.getInstance(this).sendRequest(map, true);
    }

    /**
     * Binds each ContentValues in addresses to a row, and attaches that row's tap and edit
     * handlers.
     */
    private class AddressListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.address_item_layout, parent,
                            false);
            return new AddressViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {


            AddressViewHolder holder = (AddressViewHolder) baseHolder;
            // Declared final so both click listeners below capture this row's address.
            final ContentValues address = addresses.get(position);
            String firstName = address.getAsString("firstname");
            String lastName = address.getAsString("lastname");
            // ContentValues.getAsString returns null for a missing key, and string concatenation
            // prints that as "null".
            holder.titleView.setText(firstName + " " + lastName);
            String home = address.getAsString("address");
            String street = address.getAsString("street");
            String locality = address.getAsString("area");
            // For address "12", street "Main" and area "North", the line reads "12 , Main ,
            // North".
            holder.addressView.setText(home + " , " + street + " , " + locality);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In profile mode a row tap does nothing; only the edit button reacts.
                    if (!getIntent().getBooleanExtra("PROFILE", false)) {
                        // Attach the chosen address to every product, then check out
                        ArrayList<HashMap<String, String>> selectAddresses = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("SELECT_ADDRESS");
                    // Each map gets the same four keys, so a later tap on another row overwrites
                    // the values a previous tap wrote into the extra's maps.
                    for (int i = 0; i < selectAddresses.size(); i++) {
                        selectAddresses.get(i).put("mobile", address.getAsString("mobile_no"));
                        selectAddresses.get(i).put("email", address.getAsString("email"));
                        String firstName = address.getAsString("firstname");
                        String lastName = address.getAsString("lastname");
                        selectAddresses.get(i).put("name",firstName+" "+lastName);
                        selectAddresses.get(i).put("product_shipping_address_id", address.getAsString("product_shipping_address_id"));
                    }
                    // Gson writes the list of maps as a JSON array, for example [{"name":"A
                    // B","mobile":"...",...}], and the JsonParser round trip yields that array's
                    // compact text for checkout.
                    String productJson = new com.google.gson.Gson().toJson(
                            selectAddresses);
                    JsonArray jsonArray = new JsonParser().parse(productJson).getAsJsonArray();
                    Log.e("@@", jsonArray.toString());
                    checkout(jsonArray.toString());
                }
                }
            });

            // The tapped address is wrapped in a one-item list because ContentValues is Parcelable
            // and goes out as "EDIT_ADDRESS"; the screen is launched for result, so a save reloads
            // the list.
            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<ContentValues> editAddresses = new ArrayList<ContentValues>();
                    editAddresses.add(address);
                    ArrayList<HashMap<String, String>> selectAddresses = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("SELECT_ADDRESS");
                    Intent intent = new Intent(ShippingAddressesActivity.this, AddShippingAddressActivity.class);
                    intent.putExtra("SELECT_ADDRESS", selectAddresses);
                    intent.putParcelableArrayListExtra("EDIT_ADDRESS", editAddresses);
                    intent.putExtra("PROFILE", getIntent().getBooleanExtra("PROFILE", false));
                    startActivityForResult(intent, addressRequestCode);
                }
            });


        }

        @Override
        public int getItemCount() {
            // Counts the current list, so the count matches whatever addresses points to when the
            // adapter is queried.
            return addresses.size();
        }

        /**
         * Caches the title, address and edit views of one row so binding does not look them up
         * again.
         */
        private class AddressViewHolder extends RecyclerView.ViewHolder {
            public SmartTextView titleView;
            public SmartTextView addressView, editView;

            public AddressViewHolder(View view) {
                super(view);
                titleView = (SmartTextView) view.findViewById(R.id.txtAddressTitle);
                addressView = (SmartTextView) view.findViewById(R.id.txtAddress);
                editView = (SmartTextView) view.findViewById(R.id.btnEdit);
            }
        }
    }
}
