/*
 * Collects a shipping address, either new or edited, and then either returns to the caller or
 * starts a product checkout. The form is prefilled from an EDIT_ADDRESS extra, or from the
 * logged-in user's stored JSON for a new address. The map picker (SelectAddressActivity) and the
 * country list fill parts of it through onActivityResult. On submit the fields are validated in a
 * fixed order and saveAddress posts them to saveShippingDetails. With the PROFILE extra the screen
 * then closes with RESULT_OK. Otherwise the saved address id and contact details are written into
 * each item of the SELECT_ADDRESS list, which startCheckout posts to productsCheckOut before
 * opening ProductPaymentActivity. addressId and addresses carry state between these steps.
 */
package com.beldetec.handy;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.drhanadi.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.SmartEditText;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddShippingAddressActivity extends LocationDrawerActivity {


    /**
     * Request code for SelectAddressActivity. The country list uses the literal 1002, and
     * onActivityResult tells the two results apart by these codes.
     */
    public static int ADDRESS_REQUEST_CODE = 102;
    public SmartEditText emailField;
    public SmartEditText addressNameField;
    public SmartEditText firstNameField;
    public SmartEditText lastNameField;
    public SmartTextView countryCodeView;
    public SmartEditText phoneField;
    public SmartEditText blockField;
    private SmartEditText areaField;
    public SmartEditText streetField;
    public SmartEditText houseField;
    private SmartEditText apartmentField;
    private SmartEditText extraDirectionField;
    private SmartTextView checkoutButton;
    private ImageView mapImage;

    /**
     * Empty means a new address: saveAddress sends an empty id, and checkout takes the id from the
     * server's reply. Only fillFormFromEditedAddress sets it.
     */
    public String addressId = "";
    /**
     * Map selections, each a map with STREET, AREA, BLOCK and ADDRESS keys (plus LATITUDE and
     * LONGITUDE when filled by geocoding). The list is sent to SelectAddressActivity as
     * IN_SELECTED_ADDRESS and replaced by that screen's ADDRESS result.
     */
    public  ArrayList<HashMap<String, String>> addresses = new ArrayList<>();


    @Override
    public int getChildLayoutId() {
        return R.layout.create_shipping_layout;
    }


    @Override
    public void initViews() {
        super.initViews();
        mapImage = ((ImageView) findViewById(R.id.imgMap));
        addressNameField = ((SmartEditText) findViewById(R.id.editNewAddressProfileName));
        firstNameField = ((SmartEditText) findViewById(R.id.editFirstName));
        lastNameField = ((SmartEditText) findViewById(R.id.editLastName));
        emailField = ((SmartEditText) findViewById(R.id.editEmail));
        blockField = ((SmartEditText) findViewById(R.id.editBlock));
        streetField = ((SmartEditText) findViewById(R.id.editStreet));
        areaField = ((SmartEditText) findViewById(R.id.editArea));
        houseField = ((SmartEditText) findViewById(R.id.editHouse));
        apartmentField = ((SmartEditText) findViewById(R.id.editAppartment));
        extraDirectionField = ((SmartEditText) findViewById(R.id.editExtraDirection));
        phoneField = ((SmartEditText) findViewById(R.id.editPhone));
        checkoutButton = ((SmartTextView) findViewById(R.id.btnCheckOut));
        countryCodeView = ((SmartTextView) findViewById(R.id.editCode));
    }

    // Fills the form from the address passed for editing and preselects it on the map.
    private void fillFormFromEditedAddress() {
        ArrayList<ContentValues> arrayList = getIntent().getParcelableArrayListExtra("EDIT_ADDRESS");
        // Only the first ContentValues of the EDIT_ADDRESS list is used.
        ContentValues editAddress = arrayList.get(0);
        addressId = editAddress.getAsString("product_shipping_address_id");
        addressNameField.setText(editAddress.getAsString("address"));
        firstNameField.setText(editAddress.getAsString("firstname"));
        lastNameField.setText(editAddress.getAsString("lastname"));
        areaField.setText(editAddress.getAsString("area"));
        blockField.setText(editAddress.getAsString("block_no"));
        streetField.setText(editAddress.getAsString("street"));
        houseField.setText(editAddress.getAsString("house_no"));
        apartmentField.setText(editAddress.getAsString("office"));
        extraDirectionField.setText(editAddress.getAsString("extra_direction"));
        phoneField.setText(editAddress.getAsString("mobile_no"));
        emailField.setText(editAddress.getAsString("email"));
        // The stored code replaces the +965 default only when it is present.
        if (editAddress.getAsString("country_code") != null)
            countryCodeView.setText(editAddress.getAsString("country_code"));
        // The address text is geocoded. When no location is found, nothing is added to addresses.
        Address address = AppUtils.getLocationFromAddress(this, editAddress.getAsString("address"));
        if (address != null) {
            HashMap<String, String> selectedHashMap = new HashMap<>();
            selectedHashMap.put("LATITUDE", String.valueOf(address.getLatitude()));
            selectedHashMap.put("LONGITUDE", String.valueOf(address.getLongitude()));

            selectedHashMap.put("STREET", editAddress.getAsString("street"));
            selectedHashMap.put("AREA", editAddress.getAsString("area"));
            selectedHashMap.put("BLOCK", editAddress.getAsString("block_no"));
            selectedHashMap.put("ADDRESS", editAddress.getAsString("address"));
            addresses.add(selectedHashMap);
        }
    }

    @Override
    public int getDrawerLayoutId() {
        // 0 regardless of intent or preferences.
        return 0;
    }


    @Override
    public void initListeners() {
        super.initListeners();
        setHeaderTitle(getString(R.string.add_address));
        // +965 is the default. It is replaced by the logged-in user's code, by the edited address's
        // stored code or by the country picker's result.
        countryCodeView.setText("+965");
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(AddShippingAddressActivity.this, CountryListActivity.class);
                // onActivityResult matches 1002 and copies the chosen country_code into the view.
                startActivityForResult(i, 1002);

            }
        });
        // With PROFILE set the button reads Save, and after a successful save the screen returns
        // RESULT_OK instead of checking out.
        if (getIntent().getBooleanExtra("PROFILE", false))
            checkoutButton.setText(getString(R.string.save));
        // An edited address takes priority, so the logged-in user's email, mobile and code fill
        // only a new address.
        if (getIntent().hasExtra("EDIT_ADDRESS")) {
            fillFormFromEditedAddress();
        } else {
            if (!TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("loggedUser", ""))) {
                try {
                    // The keys are read in order, and a missing one stops at that point. For
                    // example, without mobile the email is set but the phone stays empty and the
                    // code stays +965.
                    JSONObject jsonObject = new JSONObject(SmartApplication.instance.getPreferences().getString("loggedUser", ""));
                    emailField.setText(jsonObject.getString("email"));
                    phoneField.setText(jsonObject.getString("mobile"));
                    countryCodeView.setText(jsonObject.getString("country_code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawerToggle) {
        super.setupActionBar(actionBar, toolbar, drawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? R.drawable.back : R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScreen();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen left without a result (Back from the map or the country list) leaves the
        // form as it is.
        if (resultCode != RESULT_OK) {
        } else {
            if (requestCode == ADDRESS_REQUEST_CODE) {
                // The map's result replaces the whole list, discarding any earlier geocoded entry.
                // Index 0 fills street, area, block and address name, and area is not checked by
                // the validation below.
                addresses = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("ADDRESS");
                HashMap<String, String> selectedHashMap = addresses.get(0);
                streetField.setText(selectedHashMap.get("STREET"));
                areaField.setText(selectedHashMap.get("AREA"));
                blockField.setText(selectedHashMap.get("BLOCK"));
                addressNameField.setText(selectedHashMap.get("ADDRESS"));
            } else if (requestCode == 1002) {

                countryCodeView.setText(data.getStringExtra("country_code"));
            }
        }
        // super runs for every request and result code, after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void initData() {
        super.initData();
        mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddShippingAddressActivity.this, SelectAddressActivity.class);
                i.putExtra("IN_SELECTED_ADDRESS", addresses);
                startActivityForResult(i, ADDRESS_REQUEST_CODE);

            }
        });
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and the first failing field decides the message. The address
                // name is required only while its field is visible.
                boolean isValid = true;
                String errorMessage = "";
                AddShippingAddressActivity activity = AddShippingAddressActivity.this;
                if (addressNameField.getVisibility() == View.VISIBLE && TextUtils.isEmpty(addressNameField.getText().toString())) {
                    isValid = false;
                    errorMessage = getString(R.string.validation_enter_new_profile_address_name);
                } else if (TextUtils.isEmpty(firstNameField.getText().toString())) {
                    errorMessage = activity.getString(R.string.validation_first_name);
                    isValid = false;
                } else if (TextUtils.isEmpty(lastNameField.getText().toString())) {
                    isValid = false;
                    errorMessage = getString(R.string.validation_last_name);
                } else if (!AppUtils.isValidEmail(emailField.getText().toString())) {
                    isValid = false;
                    errorMessage = activity.getString(R.string.validation_email);
                } else if (TextUtils.isEmpty(blockField.getText().toString())) {
                    isValid = false;
                    errorMessage = activity.getString(R.string.validation_enter_block);
                } else if (TextUtils.isEmpty(streetField.getText().toString())) {
                    isValid = false;
                    errorMessage = activity.getString(R.string.validation_enter_street);
                } else if (TextUtils.isEmpty(houseField.getText().toString())) {
                    isValid = false;
                    errorMessage = activity.getString(R.string.validation_building_no);
                } else if (TextUtils.isEmpty(phoneField.getText().toString())) {
                    isValid = false;
                    errorMessage = getString(R.string.validation_enter_contact_number);
                } else if(countryCodeView.getText().toString().equals("+965") && phoneField.length() != 8){
                    // Numbers with the +965 code must have exactly 8 digits
                    isValid = false;
                    // For example, code +965 with 7 characters typed gives length 7, so the field
                    // error appears and the method returns before the snackbar. With any other
                    // code the length is not checked.
                    AppUtils.showFieldError(activity, phoneField, true, getString(R.string.validation_short_phone_no));
                    return;
                }
                // Only a form that passes every check reaches saveAddress.
                if (isValid) {
                    saveAddress();
                } else {
                    AppUtils.showMessage(activity, errorMessage, Snackbar.LENGTH_SHORT);
                }
            }
        });
    }

    public void saveAddress() {
        AppUtils.showProgressDialog(this);

        Map<String, String> params = new HashMap<>();
        params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
        // device_uid is filled only when no user id is stored, and is an empty string for a
        // logged-in user.
        params.put("device_uid", (TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("getUserId", "")) ? AppUtils.getDeviceId(getApplicationContext()) : ""));
        params.put("firstname", firstNameField.getText().toString());
        params.put("lastname", lastNameField.getText().toString());
        params.put("street", streetField.getText().toString());
        params.put("area", areaField.getText().toString());
        params.put("house_no", houseField.getText().toString());
        params.put("office", apartmentField.getText().toString());
        params.put("extra_direction", extraDirectionField.getText().toString());
        params.put("mobile_no", phoneField.getText().toString());
        params.put("email", emailField.getText().toString());
        params.put("address", addressNameField.getText().toString());
        params.put("block_no", blockField.getText().toString());
        // An empty id is sent for a new address, and the edited address's id otherwise.
        params.put("product_shipping_address_id", TextUtils.isEmpty(addressId) ? "" : addressId);
        params.put("country_code",countryCodeView.getText().toString());

        HashMap<RequestManager.RequestKeys, Object> requestData = new HashMap<>();
        requestData.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "saveShippingDetails");
        requestData.put(RequestManager.RequestKeys.CONTEXT, this);
        requestData.put(RequestManager.RequestKeys.TAG, "addAddress");
        requestData.put(RequestManager.RequestKeys.PARAMS, params);
        requestData.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean isCache, int statusCode) {
                // The dialog is closed first, so every path below, including the early returns,
                // leaves it closed.
                AppUtils.hideProgressDialog();
                // Any status other than 200 finishes the screen with RESULT_CANCELED and starts no
                // checkout.
                if (statusCode != 200) {
                    setResult(RESULT_CANCELED);
                    finishScreen();
                    return;
                }
                try {
                    if (getIntent().getBooleanExtra("PROFILE", false)) {
                        setResult(RESULT_OK);
                        finishScreen();
                        return;
                    }
                    // Attach the contact details and the saved address id to every selected product
                    ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("SELECT_ADDRESS");
                    // Each map gets the same values, so two products both receive the name "First
                    // Last". A new address takes its id from data.product_shipping_address_id in
                    // the reply, and an edited one keeps addressId.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).put("mobile", phoneField.getText().toString());
                        list.get(i).put("email", emailField.getText().toString());
                        String firstName = firstNameField.getText().toString();
                        String lastName = lastNameField.getText().toString();
                        list.get(i).put("name", firstName + " " + lastName);
                        list.get(i).put("product_shipping_address_id", TextUtils.isEmpty(addressId) ? response.getJSONObject("data").getString("product_shipping_address_id") : addressId);
                    }
                    // Gson serialises the list and it is reparsed into a JsonArray, whose string
                    // form becomes the product_json for checkout.
                    JsonArray jsonArray = new JsonParser().parse(new com.google.gson.Gson().toJson(list)).getAsJsonArray();

                    Log.e("@@", jsonArray.toString());

                    startCheckout(jsonArray.toString());


                } catch (Exception e) {
                    // Any exception above, such as a missing data object or a missing
                    // SELECT_ADDRESS extra, is only logged. The screen stays open and no checkout
                    // starts.
                    Log.e("@@", e.toString());
                }
            }
        });
        RequestManager.getInstance(this).sendRequest(requestData, true);

    }


    /**
     * productJson is final so that the listener can hand it to the payment screen.
     */
    public void startCheckout(final String productJson) {
        AppUtils.showProgressDialog(this);

        Map<String, String> params = new HashMap<>();
        params.put("product_json", productJson);

        HashMap<RequestManager.RequestKeys, Object> requestData = new HashMap<>();
        requestData.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "productsCheckOut");
        requestData.put(RequestManager.RequestKeys.CONTEXT, this);
        requestData.put(RequestManager.RequestKeys.TAG, "getAddress");
        requestData.put(RequestManager.RequestKeys.PARAMS, params);
        requestData.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean isCache, int statusCode) {
                try {
                    if (statusCode == 200) {
                        // The url field is passed on as fatoorah_id, along with the product JSON
                        // as PAYMENT_JSO and the whole reply as response.
                        String url = response.getString("url");
                        Intent paymentIntent = new Intent(AddShippingAddressActivity.this, ProductPaymentActivity.class);
                        paymentIntent.putExtra("PAYMENT_JSO", productJson);
                        paymentIntent.putExtra("fatoorah_id", url);
                        paymentIntent.putExtra("response", response.toString());
                        // This screen is not finished, so Back from the payment screen returns to
                        // the filled form.
                        startActivity(paymentIntent);
                    }
                } catch (Exception e) {
                    Log.e("@@", e.toString());
                }
                // Runs for every response, including non-200 ones, which otherwise change nothing.
                // onError closes the dialog on the other path.
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(requestData, true);

    }

}
