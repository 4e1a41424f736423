/*
 * Lets a logged-in user view and edit their profile, choose a new photo and save the changes to
 * the server. initViews binds the form and fills it from the loggedUser JSON kept in preferences,
 * including the user id that submitProfile later sends. onActivityResult receives both the chosen
 * photo, stored as a file path in photoPath, and the country code picked in CountryListActivity.
 * On save, validateFields must pass before submitProfile posts the fields to editProfile,
 * attaching the photo as a file when one was chosen. A 200 reply merges the returned fields into
 * loggedUser before moving to HomeActivity_New.
 */
package com.beldetec.handy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.customViews.SmartButton;
import com.beldetec.smart.customViews.SmartEditText;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.DialogCallback;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.api.RequestManager.RequestKeys;
import com.beldetec.smart.api.RequestManager.ResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends LocationDrawerActivity {
    private SmartTextView accountHeading;
    private SmartButton addressListButton;
    public SmartEditText passwordField;
    public SmartTextView countryCodeView;
    private SmartEditText confirmPasswordField;
    private SmartEditText emailField;
    private SmartEditText firstNameField;
    /**
     * An empty value means no new photo was chosen. submitProfile uses this to pick a plain
     * request or a file upload.
     */
    private String photoPath = "";
    private SmartEditText lastNameField;
    private LinearLayout loginLayout;
    private SmartEditText phoneField;
    /**
     * Set only from a 200 editProfile reply, from the JSON string in its data field.
     */
    public JSONObject profileData;
    private ImageView profileImage;
    private SmartButton registerButton;
    private SmartTextView addPhotoText;
    /**
     * Assigned only in loadProfileFromPrefs. With no stored user it stays null and user_id is sent
     * as null.
     */
    private String userId;


    private void loadProfileFromPrefs() {
        // "no_data" is the fallback that marks no stored user, in which case the form keeps its
        // defaults.
        String user = SmartApplication.instance.getPreferences().getString("loggedUser", "no_data");
        if (!user.equalsIgnoreCase("no_data")) {
            try {
                // The add-photo hint is hidden before parsing starts, so it stays hidden even when
                // the stored JSON fails to parse.
                addPhotoText.setVisibility(View.GONE);
                JSONObject userData = new JSONObject(user);
                Log.v("@@@@PROFILE_DATA", userData.toString());
                // getString throws when a key is absent, which jumps to the catch and skips every
                // later field. For example, a stored user with no image key leaves all text fields
                // unfilled.
                if (!TextUtils.isEmpty(userData.getString("image"))) {
                    Picasso.with(this).load(userData.getString("image")).placeholder(R.drawable.photo).into(this.profileImage);
                } else {
                    profileImage.setImageResource(R.drawable.photo);
                }
                this.userId = userData.getString("u_id");
                this.firstNameField.setText(userData.getString("firstname"));
                this.lastNameField.setText(userData.getString("lastname"));
                this.emailField.setText(userData.getString("email"));
                this.phoneField.setText(userData.getString("mobile"));
                this.countryCodeView.setText(userData.getString("country_code"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawerToggle) {
        super.setupActionBar(actionBar, toolbar, drawerToggle);
        // The navigation icon here is the menu icon rather than a back arrow.
        toolbar.setNavigationIcon(R.drawable.menu);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initViews() {
        super.initViews();
        setHeaderTitle(getString(R.string.profile));
        this.countryCodeView = (SmartTextView) findViewById(R.id.txt_country_code);
        this.accountHeading = (SmartTextView) findViewById(R.id.account_heading_tv);
        this.profileImage = (ImageView) findViewById(R.id.image_reg_iv);
        this.firstNameField = (SmartEditText) findViewById(R.id.first_name_reg_et);
        this.lastNameField = (SmartEditText) findViewById(R.id.last_name_reg_et);
        this.emailField = (SmartEditText) findViewById(R.id.email_reg_et);
        this.phoneField = (SmartEditText) findViewById(R.id.phone_no_reg_et);
        this.passwordField = (SmartEditText) findViewById(R.id.password_reg_et);
        this.confirmPasswordField = (SmartEditText) findViewById(R.id.confirm_password_reg_et);
        this.registerButton = (SmartButton) findViewById(R.id.register_btn);
        this.loginLayout = (LinearLayout) findViewById(R.id.login_ll);
        this.addressListButton = (SmartButton) findViewById(R.id.btnAddressList);
        this.addPhotoText = (SmartTextView) findViewById(R.id.txtAddPhoto);
        this.accountHeading.setText(getString(R.string.edit_your_account));
        this.registerButton.setText(getString(R.string.save));
        // INVISIBLE hides the login row but keeps its space in the layout.
        this.loginLayout.setVisibility(View.INVISIBLE);
        // The address list button shows only when role_id equals "3", ignoring case. A missing
        // role reads as "" and hides it.
        this.addressListButton.setVisibility(SmartApplication.instance.getPreferences().getString("role_id", "").equalsIgnoreCase("3") ? View.VISIBLE : View.GONE);
        // The default code is set first and is then replaced by the stored country_code when
        // loadProfileFromPrefs succeeds.
        this.countryCodeView.setText(AppUtils.getDefaultCountryCode(this));
        // The result is ignored here. The photo click calls this again and opens the picker only
        // when it returns true.
        requestCameraPermissions();
        loadProfileFromPrefs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // 101 is the request code used by pickImage, and 1002 is the one used for
        // CountryListActivity.
        if (requestCode == 101) {
            String realPath;
            // A result without data comes from the camera
            boolean isCamera = true;
            // A cancelled or failed pick skips everything below, leaving photoPath and the shown
            // image unchanged.
            if (resultCode == Activity.RESULT_OK) {
                if (result != null) {
                    String action = result.getAction();
                    // A non-null result counts as camera only when its action is
                    // ACTION_IMAGE_CAPTURE. A null action makes it a gallery result.
                    isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
                if (isCamera) {
                    // The camera branch takes the path from getImagePath rather than from the
                    // result intent.
                    this.photoPath = getImagePath();
                } else if (result.getData() != null) {
                    realPath = getPathFromUri(result.getData());
                    // The content URI is resolved to a file path first, and the path returned by
                    // fixImageOrientation is what gets uploaded.
                    this.photoPath = fixImageOrientation(realPath);
                }
                if (!TextUtils.isEmpty(this.photoPath)) {
                    Picasso.with(this).load(new File(this.photoPath)).placeholder(R.drawable.photo).into(this.profileImage);
                    return;
                } else {
                    this.profileImage.setImageResource(R.drawable.photo);
                    return;
                }
            }
        } else if (requestCode == 1002) {
            // Backing out of the country list returns no intent, so the current code is kept.
            if (result != null) {
                this.countryCodeView.setText(result.getStringExtra("country_code"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. Only the positive button finishes the screen, and the
        // negative one just closes the dialog.
        AppUtils.showConfirmDialog(this, getString(R.string.quit_app), getString(R.string.quit_message), getString(R.string.yes), getString(R.string.no), true, new DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialogInterface, int pos) {
                ProfileActivity.this.finishScreen();
            }

            @Override
            public void onNegativeClick(DialogInterface dialogInterface, int pos) {
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        this.countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 1002 must match the branch in onActivityResult that reads
                // country_code.
                ProfileActivity.this.startActivityForResult(new Intent(ProfileActivity.this, CountryListActivity.class), 1002);
            }
        });
        this.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProfileActivity.this.validateFields()) {
                    ProfileActivity.this.submitProfile();
                }
            }
        });
        this.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only once requestCameraPermissions reports true. Otherwise the
                // click does nothing further.
                if (ProfileActivity.this.requestCameraPermissions()) {
                    ProfileActivity.this.pickImage();
                }
            }
        });
        this.addressListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent showAddress = new Intent(ProfileActivity.this, ShippingAddressesActivity.class);
                // The PROFILE extra is set to true for ShippingAddressesActivity.
                showAddress.putExtra("PROFILE", true);
                ProfileActivity.this.startActivity(showAddress);
            }
        });
    }

    /**
     * Builds a chooser whose main target is any ACTION_GET_CONTENT image picker, with at most one
     * camera app added as an extra option. Both paths return with request code 101.
     */
    public void pickImage() {
        List<Intent> cameraIntents = new ArrayList();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only the first camera app is offered
        Iterator<ResolveInfo> iterator = getPackageManager().queryIntentActivities(captureIntent, 0).iterator();
        if (iterator.hasNext()) {
            ResolveInfo res = iterator.next();
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            // An explicit component makes the chooser list that specific camera app.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra("return-data", true);
            // With EXTRA_OUTPUT the capture is written to the target from createImageUri instead
            // of being returned in the result intent, which is why onActivityResult reads the
            // camera path separately.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
            cameraIntents.add(intent);
        }
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Image");
        // EXTRA_INITIAL_INTENTS needs a Parcelable array. An empty array leaves only the gallery
        // options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        startActivityForResult(chooserIntent, 101);
    }

    public boolean validateFields() {
        // Every check runs and marks its own field, so all errors show at once. isValid only
        // collects the outcome.
        boolean isValid = true;
        if (TextUtils.isEmpty(this.phoneField.getText().toString())) {
            AppUtils.showFieldError(this, this.phoneField, true, null);
            isValid = false;
        } else if (this.countryCodeView.getText().toString().equals("+965") && this.phoneField.length() != 8) {
            AppUtils.showFieldError(this, this.phoneField, true, getString(R.string.validation_short_phone_no));
            isValid = false;
        }
        // The password checks run only when at least one of the two fields has text. With both
        // empty the password is left out of the request and stays as it is.
        if (!(TextUtils.isEmpty(this.passwordField.getText().toString()) && TextUtils.isEmpty(this.confirmPasswordField.getText().toString()))) {
            if (TextUtils.isEmpty(this.passwordField.getText().toString())) {
                AppUtils.showFieldError(this, this.passwordField, true, null);
                isValid = false;
            } else if (TextUtils.isEmpty(this.confirmPasswordField.getText().toString())) {
                AppUtils.showFieldError(this, this.confirmPasswordField, true, null);
                isValid = false;
            } else if (!this.confirmPasswordField.getText().toString().equals(this.passwordField.getText().toString())) {
                // On a mismatch both fields are marked, and the watcher below resets the password
                // field's background and icons as soon as the confirm field is edited.
                AppUtils.showFieldError(this, this.passwordField, false, null);
                AppUtils.showFieldError(this, this.confirmPasswordField, true, getString(R.string.password_mismatch));
                this.confirmPasswordField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        ProfileActivity.this.passwordField.setBackgroundResource(R.drawable.bg_round_bordered_grey);
                        ProfileActivity.this.passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                });
                isValid = false;
            } else if (this.passwordField.getText().toString().length() < 8) {
                AppUtils.showFieldError(this, this.passwordField, true, getString(R.string.validation_short_password));
                isValid = false;
            }
        }
        if (TextUtils.isEmpty(this.emailField.getText().toString())) {
            AppUtils.showFieldError(this, this.emailField, true, null);
            isValid = false;
        } else if (!AppUtils.isValidEmail(this.emailField.getText().toString())) {
            AppUtils.showFieldError(this, this.emailField, true, getString(R.string.validation_invalid_email));
            isValid = false;
        }
        if (TextUtils.isEmpty(this.lastNameField.getText().toString())) {
            AppUtils.showFieldError(this, this.lastNameField, true, null);
            isValid = false;
        }
        // First name is checked last. When it is empty the method returns false whatever the
        // earlier checks found.
        if (!TextUtils.isEmpty(this.firstNameField.getText().toString())) {
            return isValid;
        }
        AppUtils.showFieldError(this, this.firstNameField, true, null);
        return false;
    }

    public void submitProfile() {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap();
        params.put("user_id", this.userId);
        params.put("firstname", this.firstNameField.getText().toString());
        params.put("lastname", this.lastNameField.getText().toString());
        params.put("email", this.emailField.getText().toString());
        params.put("mobile", this.phoneField.getText().toString());
        params.put("country_code", this.countryCodeView.getText().toString());
        // An empty password is omitted, so the server receives no password key.
        if (!TextUtils.isEmpty(this.passwordField.getText().toString())) {
            params.put("password", this.passwordField.getText().toString());
        }
        HashMap requestInfo = new HashMap();
        requestInfo.put(RequestKeys.URL, getString(R.string.domain_name) + "editProfile");
        requestInfo.put(RequestKeys.CONTEXT, this);
        requestInfo.put(RequestKeys.TAG, "update_profile");
        requestInfo.put(RequestKeys.PARAMS, params);
        requestInfo.put(RequestKeys.RESPONSE_LISTENER, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean cached, int resultCode) {
                if (resultCode == 200) {
                    try {
                        ProfileActivity.this.profileData = new JSONObject(response.getString("data"));
                        // The stored user is rebuilt from preferences. If it holds "no_data",
                        // parsing throws, so the toast and navigation are skipped, but the dialog
                        // is still closed below.
                        JSONObject userDetails = new JSONObject(SmartApplication.instance.getPreferences().getString("loggedUser", "no_data"));
                        userDetails.put("firstname", ProfileActivity.this.profileData.getString("firstname"));
                        userDetails.put("lastname", ProfileActivity.this.profileData.getString("lastname"));
                        userDetails.put("email", ProfileActivity.this.profileData.getString("email"));
                        userDetails.put("mobile", ProfileActivity.this.profileData.getString("mobile"));
                        userDetails.put("image", ProfileActivity.this.profileData.getString("image"));
                        // The country code is taken from the screen, not from the server reply.
                        userDetails.put("country_code", ProfileActivity.this.countryCodeView.getText().toString());
                        SmartApplication.instance.putString("loggedUser", userDetails.toString());
                        Log.d("@@", SmartApplication.instance.getPreferences().getString("loggedUser", "no_data"));
                        Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.profile_updated), Toast.LENGTH_LONG).show();
                        ProfileActivity.this.startActivity(new Intent(ProfileActivity.this, HomeActivity_New.class));
                        ProfileActivity.this.finishScreen();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == 400) {
                    AppUtils.showMessage(ProfileActivity.this, ProfileActivity.this.getString(R.string.error_profile_update), Snackbar.LENGTH_SHORT);
                } else {
                    // Any other code still goes home, without updating the stored user.
                    ProfileActivity.this.startActivity(new Intent(ProfileActivity.this, HomeActivity_New.class));
                    ProfileActivity.this.finishScreen();
                }
                // Reached after every onResponse branch, including a caught JSONException, so the
                // dialog opened at the start is always closed.
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }
        });
        // A plain request is sent when no photo was chosen. Otherwise the same parameters are sent
        // together with the file at photoPath.
        if (TextUtils.isEmpty(this.photoPath)) {
            RequestManager.getInstance(this).sendRequest(requestInfo, true);
        } else {
            RequestManager.getInstance(this).sendRequestWithFile(requestInfo, this.photoPath, true);
        }
    }
}
