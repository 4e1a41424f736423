/*
 * Shows the doctor's profile. Setup binds the views and reads the caller's isFrom extra into
 * fromHomePage. It then calls the aboutdocter endpoint and fills three views from the first item
 * of the reply's data array: the description as HTML, the photo through Picasso and the name.
 * fromHomePage is the state the screen shares. It chooses the drawer layout, the toolbar's
 * navigation icon and what Back does: Back simply closes a screen opened from the home page and
 * otherwise asks before quitting. The Next button opens HomeActivity_New.
 */
package com.beldetec.handy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.RoundedImageView;
import com.beldetec.smart.customViews.SmartButton;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.DialogCallback;
import com.beldetec.smart.framework.SmartApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutMe extends LocationDrawerActivity {

    SmartTextView descriptionView;
    RoundedImageView doctorImage;
    SmartTextView doctorNameView;
    JSONArray aboutItems;
    Intent intent;
    SmartButton nextButton;
    /**
     * Becomes true only when readOrigin sees isFrom equal to HomePage, ignoring case. Drawer sets
     * it back to false.
     */
    boolean fromHomePage = false;

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_about_me;
    }

    @Override
    public void initViews() {
        super.initViews();
        setHeaderTitle(getString(R.string.about_me));
        descriptionView = (SmartTextView) findViewById(R.id.aboutMe_tv);
        doctorImage = (RoundedImageView) findViewById(R.id.img_dr_image);
        doctorNameView = (SmartTextView) findViewById(R.id.txt_dr_name);
        nextButton = (SmartButton) findViewById(R.id.btn_next);
        // Sets fromHomePage, which onBackPressed, setupActionBar and getDrawerLayoutId branch on.
        readOrigin();
        loadAboutMe();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this screen from the back stack, so Back from the home screen
                // does not return here.
                startActivity(new Intent(AboutMe.this, HomeActivity_New.class));
                finish();
            }
        });

    }

    // Reads where the screen was opened from; an unknown origin leaves the flag unchanged.
    private void readOrigin() {
        intent = getIntent();
        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("isFrom"))) {
                if (intent.getStringExtra("isFrom").equalsIgnoreCase("HomePage")) {
                    fromHomePage = true;
                } else if (intent.getStringExtra("isFrom").equalsIgnoreCase("Drawer")) {
                    fromHomePage = false;
                } else {
                    return;
                }
            }
        } else {
            return;
        }
    }

    @Override
    public int getDrawerLayoutId() {
        // An indenitifier preference of "1" (case ignored) gives 0 whatever the origin. Otherwise
        // 0 is returned only for a screen opened from the home page, and every other case gets the
        // parent's drawer layout.
        if (SmartApplication.instance.getPreferences().getString("indenitifier", "").equalsIgnoreCase("1")) {
            return 0;
        } else {
            // Reads the intent here as well, so the answer does not depend on whether initViews
            // has already run.
            readOrigin();

            if (fromHomePage) {
                return 0;
            } else {
                return super.getDrawerLayoutId();
            }
        }
    }

    private void loadAboutMe() {

        // Both listener callbacks close this dialog.
        AppUtils.showProgressDialog(this);

        // The request sends an empty parameter map.
        Map<String, String> params = new HashMap<>();
        HashMap requestData = new HashMap<>();
        requestData.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "aboutdocter");
        requestData.put(RequestManager.RequestKeys.CONTEXT, this);
        requestData.put(RequestManager.RequestKeys.TAG, "get_packs");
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
                        // data arrives as a string holding a JSON array, and only the element at
                        // index 0 is shown. An empty array makes getJSONObject(0) throw
                        // JSONException, which is caught below, so none of the views are set.
                        aboutItems = new JSONArray(response.getString("data"));
                        // Both branches fill the same three views. They differ only in the
                        // Html.fromHtml call: API 24 (N) and up pass FROM_HTML_MODE_COMPACT, and
                        // older versions use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            descriptionView.setText(Html.fromHtml(aboutItems.getJSONObject(0).getString("description"), Html.FROM_HTML_MODE_COMPACT));
                            Picasso.with(AboutMe.this).load(aboutItems.getJSONObject(0).getString("image")).into(doctorImage);
                            // An empty title sets an empty string. A missing title key throws
                            // JSONException, which the catch below handles.
                            doctorNameView.setText(TextUtils.isEmpty(aboutItems.getJSONObject(0).getString("title")) ? "" : aboutItems.getJSONObject(0).getString("title"));

                        } else {
                            descriptionView.setText(Html.fromHtml(aboutItems.getJSONObject(0).getString("description")));
                            Picasso.with(AboutMe.this).load(aboutItems.getJSONObject(0).getString("image")).into(doctorImage);
                            doctorNameView.setText(TextUtils.isEmpty(aboutItems.getJSONObject(0).getString("title")) ? "" : aboutItems.getJSONObject(0).getString("title"));

                        }

                    } else if (statusCode == 400) {
                        AppUtils.showMessage(AboutMe.this, getString(R.string.validation_invalid_username_password), Snackbar.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after success, after any other status code and after a caught JSON
                // error, so every response closes the progress dialog. onError closes it for the
                // other path.
                AppUtils.hideProgressDialog();
            }

        });
        RequestManager.getInstance(this).sendRequest(requestData, true);

    }

    @Override
    public void onBackPressed() {

        // A screen opened from the home page closes normally. From anywhere else Back shows the
        // quit confirmation, where Yes finishes this activity and No does nothing here.
        if (fromHomePage) {
            super.onBackPressed();
        } else {
            AppUtils.showConfirmDialog(this, getString(R.string.quit_app), getString(R.string.quit_message), getString(R.string.yes), getString(R.string.no), true, new DialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    finish();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawerToggle) {
        super.setupActionBar(actionBar, toolbar, drawerToggle);
        // The spalsh extra takes precedence over the origin and removes the navigation icon
        // entirely.
        if (getIntent().getBooleanExtra("spalsh", false)) {
            toolbar.setNavigationIcon(null);
        } else if (fromHomePage) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // A selected_locale of "en" picks the back arrow, and any other locale picks back_ar.
            toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? R.drawable.back : R.drawable.back_ar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishScreen();
                }
            });
        } else {
            // The menu icon is set only when indenitifier is not "1", the same case in which
            // getDrawerLayoutId does not force 0.
            if (!SmartApplication.instance.getPreferences().getString("indenitifier", "").equalsIgnoreCase("1")) {
                toolbar.setNavigationIcon(R.drawable.menu);
            }
        }
    }
}
