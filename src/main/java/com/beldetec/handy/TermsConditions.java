/*
 * Shows the terms and conditions text fetched from the server as HTML, and asks for confirmation
 * before leaving on back. initViews finds the text view and then starts loadTerms. Its response
 * parses "data" into termsJson and renders the first entry's "termsandcondition_description" into
 * that view.
 */
package com.beldetec.handy;

import android.content.DialogInterface;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Html;

import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.DialogCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsConditions extends LocationDrawerActivity {

    SmartTextView termsView;
    /**
     * The parsed pages array. Only element 0 is read.
     */
    JSONArray termsJson;

    private void loadTerms() {
        AppUtils.showProgressDialog(this);
        // The request sends no parameters.
        Map<String, String> params = new HashMap<String, String>();
        HashMap<RequestManager.RequestKeys, Object> requestParameters = new HashMap<RequestManager.RequestKeys, Object>();
        requestParameters.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "getStaticPages");
        requestParameters.put(RequestManager.RequestKeys.CONTEXT, this);
        requestParameters.put(RequestManager.RequestKeys.TAG, "get_packs");
        requestParameters.put(RequestManager.RequestKeys.PARAMS, params);
        requestParameters.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject jsonObject, boolean cached, int responseCode) {
                if (responseCode == 200) {
                    try {
                        // "data" is read as text and parsed again into an array.
                        termsJson = new JSONArray(jsonObject.getString("data"));
                        // API 24 and later use the two-argument fromHtml with compact mode. Older
                        // versions use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            termsView.setText(Html.fromHtml(termsJson.getJSONObject(0).getString("termsandcondition_description"),
                                    Html.FROM_HTML_MODE_COMPACT));
                        else
                            termsView.setText(Html.fromHtml((termsJson.getJSONObject(0).getString("termsandcondition_description"))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (responseCode == 400) {
                    // A 400 shows the invalid username/password message. Other non-200 codes show
                    // nothing.
                    AppUtils.showMessage(TermsConditions.this, getString(R.string.validation_invalid_username_password), Snackbar.LENGTH_SHORT);
                }
                // The dialog is hidden for every response code, including after a JSON error.
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(requestParameters, true);

    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle) {
        super.setupActionBar(actionBar, toolbar, actionBarDrawerToggle);
        // The menu icon replaces the back arrow that the subscribe screen uses.
        toolbar.setNavigationIcon(R.drawable.menu);

    }

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_terms_conditions;
    }

    @Override
    public void initViews() {
        super.initViews();
        setHeaderTitle(getString(R.string.terms_conditions));
        termsView = (SmartTextView) findViewById(R.id.t_and_c_tv);
        // The request starts only after termsView is found, because the response writes into it.
        loadTerms();
    }

    /**
     * The default back handling is never run here. Only the Yes answer leads anywhere, through
     * supportFinishAfterTransition().
     */
    @Override
    public void onBackPressed() {
        AppUtils.showConfirmDialog(this, getString(R.string.quit_app), getString(R.string.quit_message),
                getString(R.string.yes), getString(R.string.no), true, new DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        supportFinishAfterTransition();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {

                    }
                });
    }
}
