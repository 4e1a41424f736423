/*
 * Runs user sign-up: it collects name, email, password, phone with country code and an optional
 * photo, checks them, then posts them with the photo file to the signUp endpoint. The country code
 * starts at +965 and can be replaced from CountryListActivity, whose result comes back under
 * request code 1002. The photo comes from a chooser started under code 101, and onActivityResult
 * turns either result into field state. On a 200 reply the returned user is saved to application
 * preferences and the home screen replaces this one; a 212 reply shows an invalid-mobile message.
 */
package com.beldetec.handy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.SmartButton;
import com.beldetec.smart.customViews.SmartEditText;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends LocationDrawerActivity {

    private ImageView photoView;
    private SmartEditText firstNameEdit, lastNameEdit, emailEdit,
            confirmPasswordEdit, phoneEdit;
    public SmartEditText passwordEdit;
    private SmartButton registerButton;
    private SmartTextView loginText, countryCodeText, addPhotoText;
    private LinearLayout loginLayout;
    /**
     * The user object from the last successful sign-up reply; null until one arrives.
     */
    public JSONObject user;
    /**
     * Empty means no photo was chosen; the path is passed to sendRequestWithFile as is.
     */
    private String photoPath = "";

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initViews() {
        super.initViews();
        photoView = (ImageView) findViewById(R.id.image_reg_iv);
        firstNameEdit = (SmartEditText) findViewById(R.id.first_name_reg_et);
        lastNameEdit = (SmartEditText) findViewById(R.id.last_name_reg_et);
        emailEdit = (SmartEditText) findViewById(R.id.email_reg_et);
        passwordEdit = (SmartEditText) findViewById(R.id.password_reg_et);
        confirmPasswordEdit = (SmartEditText) findViewById(R.id.confirm_password_reg_et);
        phoneEdit = (SmartEditText) findViewById(R.id.phone_no_reg_et);
        registerButton = (SmartButton) findViewById(R.id.register_btn);
        loginText = (SmartTextView) findViewById(R.id.login_tv);
        loginLayout = (LinearLayout) findViewById(R.id.login_ll);
        countryCodeText = (SmartTextView) findViewById(R.id.txt_country_code);
        addPhotoText = (SmartTextView) findViewById(R.id.txtAddPhoto);

        // Camera permissions are requested when the screen opens, before pickImage can start a
        // camera app.
        requestCameraPermissions();
        // +965 is the default code; validateFields applies its eight-digit rule only while this
        // exact text is shown.
        countryCodeText.setText("+965");

    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code of pickImage's chooser. Only a pick or a photo (RESULT_OK) is
        // taken; a cancelled chooser keeps the earlier photo.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            boolean isCamera;
            // A camera app writes to the EXTRA_OUTPUT location set in pickImage and may return no
            // data or no URI, so that case counts as a photo; a URI with no action comes from a
            // gallery picker.
            if (data == null || data.getData() == null) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                if (action == null) {
                    isCamera = false;
                } else {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }
            if (isCamera) {
                // The camera branch takes the path from getImagePath; the gallery branch resolves
                // the content URI to a file path and then replaces it with what
                // fixImageOrientation returns.
                photoPath = getImagePath();
            } else {
                if (data.getData() != null) {
                    photoPath = getPathFromUri(data.getData());
                    photoPath = fixImageOrientation(photoPath);
                }
            }
            // An empty path, as when no file could be resolved, resets the view to the default
            // photo drawable, and photoPath stays empty for signUp.
            if (!TextUtils.isEmpty(photoPath)) {
                Picasso.with(this).load(new File(photoPath))
                        .placeholder(R.drawable.photo)
                        .into(photoView);
            } else {
                photoView.setImageResource(R.drawable.photo);
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            // The country list returns its choice under the country_code extra.
            countryCodeText.setText(data.getStringExtra("country_code"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initData() {
        super.initData();
        countryCodeText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Request code 1002 ties this launch to the branch in onActivityResult that sets
                // the code text.
                startActivityForResult(new Intent(RegisterActivity.this, CountryListActivity.class), 1002);

            }
        });
        registerButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                // signUp runs only when every check passes.
                if (validateFields())
                    signUp();
            }
        });
        loginLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                // Login replaces this screen rather than stacking on top of it.
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finishScreen();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

    }

    @Override
    public boolean shouldConsumeTouch() {
        return false;
    }

    /**
     * Runs every check without stopping early, so one tap marks all bad fields at once, and
     * returns false if any failed. Checks go from phone up to first name.
     */
    public boolean validateFields() {
        boolean validData = true;
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            AppUtils.showFieldError(RegisterActivity.this, phoneEdit, true, null);
            validData = false;
        }
        // With +965 the phone must have exactly 8 characters; for example 9 digits fail, and an
        // empty field fails here too after its empty-field error. Other codes have no length rule.
        if (countryCodeText.getText().toString().equals("+965")) { // check for kuwait
            if (phoneEdit.length() != 8) {
                AppUtils.showFieldError(RegisterActivity.this, phoneEdit, true, getString(R.string.validation_short_phone_no));
                validData = false;
            }
        }
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            AppUtils.showFieldError(RegisterActivity.this, passwordEdit, true, null);
            validData = false;
        } else {
            if (TextUtils.isEmpty(confirmPasswordEdit.getText().toString())) {
                AppUtils.showFieldError(RegisterActivity.this, confirmPasswordEdit, true, null);
                validData = false;

            } else {
                // On a mismatch both password fields are flagged; the watcher clears the password
                // field's border and icon as soon as the confirmation text is edited again.
                if (!confirmPasswordEdit.getText().toString().equals(passwordEdit.getText().toString())) { // password mismatch
                    AppUtils.showFieldError(RegisterActivity.this, passwordEdit, false, null);
                    AppUtils.showFieldError(RegisterActivity.this, confirmPasswordEdit, true, getString(R.string.password_mismatch));
                    confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            passwordEdit.setBackgroundResource(R.drawable.bg_round_bordered_grey);
                            passwordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void afterTextChanged(Editable s) {
                        }
                    });
                    validData = false;
                }
            }

        }
        if (TextUtils.isEmpty(emailEdit.getText().toString())) {
            AppUtils.showFieldError(RegisterActivity.this, emailEdit, true, null);
            validData = false;
        } else {
            // A non-empty email must also pass AppUtils.isValidEmail.
            if (!AppUtils.isValidEmail(emailEdit.getText().toString())) {
                AppUtils.showFieldError(RegisterActivity.this, emailEdit, true, getString(R.string.validation_invalid_email));
                validData = false;
            }
        }
        if (TextUtils.isEmpty(lastNameEdit.getText().toString())) {
            AppUtils.showFieldError(RegisterActivity.this, lastNameEdit, true, null);
            validData = false;
        }
        if (TextUtils.isEmpty(firstNameEdit.getText().toString())) {
            AppUtils.showFieldError(RegisterActivity.this, firstNameEdit, true, null);
            validData = false;
        }

        return validData;
    }

    /**
     * Builds the sign-up request and sends it with the photo through sendRequestWithFile; progress is
     * hidden on every response and on error.
     */
    public void signUp() {
        AppUtils.showProgressDialog(this);
        Map<String, String> parms = new HashMap<>();
        parms.put("firstname", firstNameEdit.getText().toString());
        parms.put("lastname", lastNameEdit.getText().toString());
        parms.put("email", emailEdit.getText().toString());
        parms.put("password", passwordEdit.getText().toString());
        parms.put("device_uid", AppUtils.getDeviceId(this));
        parms.put("mobile", phoneEdit.getText().toString());
        // usertype 3 matches the role_id of 3 stored when sign-up succeeds.
        parms.put("usertype", "3");
        // The saved push token is sent under notification_token; if none is stored, the literal
        // no_data is sent.
        parms.put("notification_token",
                SmartApplication.instance.getPreferences().getString("firebaseRegId", "no_data"));
        parms.put("country_code", countryCodeText.getText().toString());
        HashMap<RequestManager.RequestKeys, Object> params = new HashMap<>();
        params.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "signUp");
        params.put(RequestManager.RequestKeys.CONTEXT, this);
        params.put(RequestManager.RequestKeys.TAG, "get_packs");
        params.put(RequestManager.RequestKeys.PARAMS, parms);
        params.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean cached, int requestStatus) {
                if (requestStatus == 200) {
                    try {
                        // The user arrives as a JSON string under data. role_id is written first;
                        // then u_id, mobile, a logged-in flag and the whole object are stored
                        // before the home screen opens and this one finishes. A missing key throws
                        // and stops the remaining steps, so the screen stays.
                        user = new JSONObject(response.getString("data"));
                        SmartApplication.instance.putString("role_id", "3");
                        SmartApplication.instance.putString("getUserId", user.getString("u_id"));
                        SmartApplication.instance.putString("getUserPhone", user.getString("mobile"));
                        SmartApplication.instance.putString("is_logged_in", "true");
                        SmartApplication.instance.putString("loggedUser", user.toString());
                        startActivity(new Intent(RegisterActivity.this, HomeActivity_New.class));
                        finishScreen();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (requestStatus == 212) {
                    AppUtils.showMessage(RegisterActivity.this, getString(R.string.validation_invalid_mobile), Snackbar.LENGTH_SHORT);
                }
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onError() {
                AppUtils.hideProgressDialog();

            }
        });
        RequestManager.getInstance(this).sendRequestWithFile(params, photoPath, true);

    }

    public void pickImage() {
        List<Intent> allIntent = new ArrayList<>();
        final String action = MediaStore.ACTION_IMAGE_CAPTURE;
        Intent intent = new Intent(action);
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(intent, 0);
        // only the first camera app is offered
        Iterator<ResolveInfo> iterator = listCam.iterator();
        if (iterator.hasNext()) {
            ResolveInfo res = iterator.next();
            final String packageName = res.activityInfo.packageName;
            // The camera intent targets that app's activity directly and asks it to write the shot
            // to the URI from createImageUri, which is why onActivityResult treats a missing
            // result URI as a photo.
            final Intent intentCamera = new Intent(intent);
            intentCamera.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intentCamera.setPackage(packageName);
            intentCamera.putExtra("return-data", true);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
            allIntent.add(intentCamera);
        }
        intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // With no camera app the extra list is empty and the chooser shows only the image pickers.
        Intent chooser = Intent.createChooser(intent, "Select Image");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntent.toArray(new Parcelable[allIntent.size()]));
        startActivityForResult(chooser, 101);
    }

}
