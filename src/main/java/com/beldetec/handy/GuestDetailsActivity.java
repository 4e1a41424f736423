/*
 * Collects a guest's contact and health details, registers them with the server, and then opens a
 * payment for the item passed in by the starting Intent. Stored login JSON prefills the contact
 * fields, and a country list screen, started for result with request code 1002, replaces the
 * dialing code. On submit, validateAndSubmit flags every bad field, and then registerGuest posts
 * the form. A 200 reply leads to openFatoorahPayment, whose own 200 reply starts PaymentActivity.
 * One progress dialog spans both requests: registerGuest shows it and leaves it open on success so
 * that openFatoorahPayment can close it after the second reply.
 */
package com.beldetec.handy;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.SmartButton;
import com.beldetec.smart.customViews.SmartEditText;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestDetailsActivity extends LocationDrawerActivity {
    private SmartEditText firstNameEditText;
    private SmartEditText lastNameEditText;
    private SmartEditText emailEditText;
    private SmartEditText phoneEditText;
    private SmartEditText ageEditText;
    private SmartEditText heightEditText;
    private SmartEditText weightEditText;
    private SmartEditText allergiesEditText;
    public SmartEditText genderEditText;
    private SmartEditText foodLikesEditText;
    private SmartEditText chronicDiseaseEditText;
    private SmartButton   submitButton;
    /**
     * Holds the dialing code shown before the phone field. validateAndSubmit applies its
     * eight-character length rule only while this reads "+965", and registerGuest sends its text
     * as country_code.
     */
    private SmartTextView countryCodeTextView;

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_guest_details;
    }

    @Override
    public void initViews() {
        super.initViews();
        firstNameEditText = (SmartEditText) findViewById(R.id.first_name_et);
        lastNameEditText = (SmartEditText) findViewById(R.id.last_name_et);
        ageEditText = (SmartEditText) findViewById(R.id.age_et);
        heightEditText = (SmartEditText) findViewById(R.id.height_et);
        weightEditText = (SmartEditText) findViewById(R.id.weight_et);
        chronicDiseaseEditText = (SmartEditText) findViewById(R.id.chronic_disease_et);
        genderEditText = (SmartEditText) findViewById(R.id.gender_et);
        allergiesEditText = (SmartEditText) findViewById(R.id.allergies_et);
        emailEditText = (SmartEditText) findViewById(R.id.email_et);
        phoneEditText = (SmartEditText) findViewById(R.id.phone_no_et);
        submitButton = (SmartButton) findViewById(R.id.submit_btn);
        countryCodeTextView = (SmartTextView) findViewById(R.id.phone_no_code);
        foodLikesEditText = (SmartEditText) findViewById(R.id.etkindoffood);
        isNetworkAvailable();
    }

    @Override
    public void initData() {
        super.initData();
        // This default stays in place when no stored user exists, or when the stored JSON fails
        // before its country_code is read.
        countryCodeTextView.setText("+965");
        if (!TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("loggedUser", ""))) {
            // JSONObject.getString throws on a missing key, so the fields are filled in order
            // until the first missing one. For example, with no "mobile" key the email is set, but
            // the phone and the code keep their earlier values.
            try {
                JSONObject jsonObject = new JSONObject(SmartApplication.instance.getPreferences().getString("loggedUser", ""));
                emailEditText.setText(jsonObject.getString("email"));
                phoneEditText.setText(jsonObject.getString("mobile"));
                countryCodeTextView.setText(jsonObject.getString("country_code"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the country list, started below with code 1002, updates
        // the code. A cancelled pick leaves the current code in place.
        if (resultCode == RESULT_OK && requestCode == 1002) {
            countryCodeTextView.setText(data.getStringExtra("country_code"));
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        countryCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This request code must match the 1002 checked in onActivityResult, or the picked
                // code is ignored.
                startActivityForResult(new Intent(GuestDetailsActivity.this, CountryListActivity.class), 1002);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked before validation so no field errors are shown while offline;
                // validateAndSubmit checks again before sending.
                if (isNetworkAvailable()) {
                    validateAndSubmit();
                }
            }
        });

        genderEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists this same array, so the index it reports picks the label of the
                // row that was tapped.
                final String[] genders = getResources().getStringArray(R.array.gender_array);
                AlertDialog.Builder alertadd = new AlertDialog.Builder(GuestDetailsActivity.this);
                alertadd.setCancelable(true);
                alertadd.setTitle(getString(R.string.choose_your_gender));
                alertadd.setItems(genders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field holds the localized label from gender_array;
                        // registerGuest maps it to "1" or "2".
                        genderEditText.setText(genders[which]);
                    }
                });
                alertadd.create().show();
            }
        });

        heightEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the height field loses focus while no gender is chosen, the same gender
                // picker opens as a prompt. Once the gender field holds any text, leaving height
                // does nothing.
                if (!hasFocus && TextUtils.isEmpty(genderEditText.getText().toString())) {
                    final String[] genders = getResources().getStringArray(R.array.gender_array);
                    AlertDialog.Builder alertadd = new AlertDialog.Builder(GuestDetailsActivity.this);
                    alertadd.setCancelable(true);
                    alertadd.setTitle(getString(R.string.choose_your_gender));
                    alertadd.setItems(genders, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            genderEditText.setText(genders[which]);
                        }
                    });
                    alertadd.create().show();
                }
            }
        });
    }

    public void validateAndSubmit() {
        // Stays true only if every check below passes. No check returns early, so all invalid
        // fields are flagged in one pass.
        boolean validated = true;
        // validate the form fields
        if (!AppUtils.isValidEmail(emailEditText.getText().toString())) {
            AppUtils.showFieldError(this, emailEditText, true, getString(R.string.validation_invalid_email));
            validated = false;
        }


        if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
            AppUtils.showFieldError(this, phoneEditText, true, null);
            validated = false;
        }
        // The length rule applies only to this one code. For example, code "+965" with "1234567"
        // (7 characters) fails, while the same number under any other code passes. An empty phone
        // under this code is flagged by both the empty check and this one.
        if (countryCodeTextView.getText().toString().equals("+965")) {
            if (phoneEditText.length() != 8) {
                AppUtils.showFieldError(this, phoneEditText, true, getString(R.string.validation_short_phone_no));
                validated = false;
            }
        }
        if (TextUtils.isEmpty(emailEditText.getText().toString())) {
            AppUtils.showFieldError(this, emailEditText, true, null);
            validated = false;
        }

        if (TextUtils.isEmpty(genderEditText.getText().toString())) {
            AppUtils.showFieldError(this, genderEditText, true, null);
            validated = false;
        }

        if (TextUtils.isEmpty(weightEditText.getText().toString())) {
            AppUtils.showFieldError(this, weightEditText, true, null);
            validated = false;
        }

        if (TextUtils.isEmpty(heightEditText.getText().toString())) {
            AppUtils.showFieldError(this, heightEditText, true, null);
            validated = false;
        }

        if (TextUtils.isEmpty(ageEditText.getText().toString())) {
            AppUtils.showFieldError(this, ageEditText, true, null);
            validated = false;
        }

        if (TextUtils.isEmpty(lastNameEditText.getText().toString())) {
            AppUtils.showFieldError(this, lastNameEditText, true, null);
            validated = false;
        }

        if (TextUtils.isEmpty(firstNameEditText.getText().toString())) {
            AppUtils.showFieldError(this, firstNameEditText, true, null);
            validated = false;
        }
        // The network is checked again here because validateAndSubmit is public and can be reached
        // without the submit listener's check.
        if (validated) {
            if (isNetworkAvailable()) {
                registerGuest();
            }
        }
    }

    private void registerGuest() {
        // The dialog opens here and stays open on a 200 reply, so it also covers the payment
        // request. Every other outcome of this request hides it.
        AppUtils.showProgressDialog(this);
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("firstname", firstNameEditText.getText().toString());
        bodyParams.put("lastname", lastNameEditText.getText().toString());
        bodyParams.put("email", emailEditText.getText().toString());
        bodyParams.put("mobile", phoneEditText.getText().toString());
        bodyParams.put("usertype", "3");
        // Sends "no_data" when no token has been stored.
        bodyParams.put("notification_token", SmartApplication.instance.getPreferences().getString("firebaseRegId", "no_data"));
        bodyParams.put("device_uid", AppUtils.getDeviceId(this));
        bodyParams.put("age", ageEditText.getText().toString());
        bodyParams.put("height", heightEditText.getText().toString());
        bodyParams.put("weight", weightEditText.getText().toString());
        // Blank optional fields are sent as "N/A". The food likes field below is sent as typed,
        // even when it is empty.
        bodyParams.put("chronic_disease", !TextUtils.isEmpty(chronicDiseaseEditText.getText().toString()) ? chronicDiseaseEditText.getText().toString() : "N/A");
        // Any value other than the male label of the current locale (case-insensitive) is sent as "2".
        bodyParams.put("gender", genderEditText.getText().toString().equalsIgnoreCase(getString(R.string.male)) ? "1" : "2");
        bodyParams.put("allergies_from_any_kind_of_food", !TextUtils.isEmpty(allergiesEditText.getText().toString()) ? allergiesEditText.getText().toString() : "N/A");
        bodyParams.put("kind_of_food_you_like", foodLikesEditText.getText().toString());
        bodyParams.put("any_psychiatric_illness", "N/A");
        // Sends an empty string when no user id is stored yet. A guest id saved from an earlier
        // 200 reply is reused here.
        bodyParams.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
        bodyParams.put("country_code", countryCodeTextView.getText().toString());

        Map<RequestManager.RequestKeys, Object> values = new HashMap<>();
        values.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "guestAccount");
        values.put(RequestManager.RequestKeys.CONTEXT, this);
        // Both requests on this screen use the same tag.
        values.put(RequestManager.RequestKeys.TAG, "get_packs");
        values.put(RequestManager.RequestKeys.PARAMS, bodyParams);
        values.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                // A failed request only hides the dialog; no message is shown.
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject jsonObject, boolean cached, int code) {
                // Hides the dialog for any code other than 200, including codes that are not
                // matched below and so show no message.
                if (code != 200) AppUtils.hideProgressDialog();
                if (code == 200) {
                    try {
                        JSONObject jsonData = new JSONObject(jsonObject.getString("data"));

                        // The returned u_id and mobile are stored only when is_logged_in is
                        // missing or "false" in any letter case, so a logged-in user's saved id is
                        // not replaced.
                        if (SmartApplication.instance.getPreferences().getString("is_logged_in", "false").equalsIgnoreCase("false")) {
                            SmartApplication.instance.putString("getUserId", jsonData.getString("u_id")); // save user to local pref as a guest
                            SmartApplication.instance.putString("getUserPhone", jsonData.getString("mobile")); // save user phone
                        }
                        // The whole registration reply is passed on and later handed to
                        // PaymentActivity as user_data_json. The progress dialog stays open for
                        // this call.
                        openFatoorahPayment(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.hideProgressDialog();
                    }
                } else if (code == 400) {
                    AppUtils.hideProgressDialog();
                    AppUtils.showMessage(GuestDetailsActivity.this, getString(R.string.validation_invalid_username_password), Snackbar.LENGTH_SHORT);
                } else if (code == 212) {
                    AppUtils.hideProgressDialog();
                    AppUtils.showMessage(GuestDetailsActivity.this, getString(R.string.validation_invalid_mobile), Snackbar.LENGTH_SHORT);
                }
            }
        });
        RequestManager.getInstance(this).sendRequest(values, true);
    }

    /**
     * Posts the product name and price from the starting Intent's nutrition_name and
     * nutrition_price extras, together with the contact fields. On a 200 reply whose data holds a
     * url, it starts PaymentActivity with that url as fatoorah_id, along with the registration
     * JSON, the full payment reply, and the nutrition_id and is_purchase extras. It expects the
     * progress dialog from registerGuest to still be showing.
     */
    public void openFatoorahPayment(final String userDataJson) {

        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("product_name", getIntent().getStringExtra("nutrition_name"));
        bodyParams.put("price", getIntent().getStringExtra("nutrition_price"));
        // The first and last names are joined with one space: "First" and "Last" become "First
        // Last".
        bodyParams.put("name", firstNameEditText.getText().toString() + " " + lastNameEditText.getText().toString());
        bodyParams.put("email", emailEditText.getText().toString());
        bodyParams.put("mobile", phoneEditText.getText().toString());


        Map<RequestManager.RequestKeys, Object> values = new HashMap<>();
        values.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "myFatoorahPayment");
        values.put(RequestManager.RequestKeys.CONTEXT, this);
        values.put(RequestManager.RequestKeys.TAG, "get_packs");
        values.put(RequestManager.RequestKeys.PARAMS, bodyParams);
        values.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                // Closes the dialog left open by registerGuest when the payment request fails.
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(final JSONObject jsonObject, boolean cached, int code) {

                if (code == 200) {
                    try {
                        // The reply's "data" field is itself a JSON string, so it is parsed a
                        // second time to read url. If a key is missing, the call throws and the
                        // navigation below is skipped.
                        JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                        Log.d("@@@FATOORA_URL", jsonData.getString("url"));
                        // Every extra below is read by PaymentActivity under these exact keys, so
                        // renaming one here breaks that screen's input.
                        Intent intent = new Intent(GuestDetailsActivity.this, PaymentActivity.class);
                        intent.putExtra("fatoorah_id", jsonData.getString("url"));
                        intent.putExtra("user_data_json", userDataJson);
                        intent.putExtra("nutrition_id", getIntent().getStringExtra("nutrition_id"));
                        intent.putExtra("response", jsonObject.toString());
                        intent.putExtra("is_purchase", getIntent().getStringExtra("is_purchase"));
                        startActivity(intent);
                        GuestDetailsActivity.this.finishScreen();
                        AppUtils.hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (code == 400) {
                    // Only code 400 gets a message. Other non-200 codes just close the dialog
                    // below.
                    AppUtils.showMessage(GuestDetailsActivity.this, getString(R.string.validation_invalid_username_password), Snackbar.LENGTH_SHORT);
                }
                // Runs for every response code, so the dialog shown in registerGuest is
                // closed whatever the server returns.
                AppUtils.hideProgressDialog();

            }
        });
        RequestManager.getInstance(this).sendRequest(values, true);
    }
}
