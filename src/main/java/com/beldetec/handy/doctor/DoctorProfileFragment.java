/*
 * Shows the logged-in user's name and avatar, taken from the "loggedUser" JSON in preferences,
 * with bio, address and phone text fetched from the server's getStaticPages endpoint. setupViews
 * binds the views and fills the header at once, then calls loadStaticPages, whose listener renders
 * the three texts as HTML from the first entry of the response's data array. A progress dialog
 * covers the request and is hidden on error and after each response.
 */
package com.beldetec.handy.doctor;

import android.os.Build;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.RoundedImageView;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.BaseFragment;
import com.beldetec.smart.framework.SmartApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorProfileFragment extends BaseFragment {
    private RoundedImageView avatar;
    private SmartTextView nameText;
    public SmartTextView bio, address, phone;
    /**
     * Last parsed static-page array; only element 0 is read.
     */
    JSONArray bioData;

    private void loadStaticPages() {
        AppUtils.showProgressDialog(getContext());

        // The request carries no parameters.
        Map<String, String> params = new HashMap<>();

        HashMap object = new HashMap<>();
        object.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "getStaticPages");
        object.put(RequestManager.RequestKeys.CONTEXT, getContext());
        object.put(RequestManager.RequestKeys.TAG, "get_packs");
        object.put(RequestManager.RequestKeys.PARAMS, params);
        object.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean isCacheData, int responseCode) {
                // Only 200 fills the views; any code other than 200 and 400 just hides the dialog.
                if (responseCode == 200) {

                    try {
                        // data is read as a string and parsed again, so it must be an array or its
                        // JSON text; an empty array throws at getJSONObject(0) and leaves the
                        // views unchanged.
                        bioData = new JSONArray(response.getString("data"));
                        // From API 24 the one-argument Html.fromHtml is deprecated, so newer
                        // devices pass FROM_HTML_MODE_COMPACT, which separates block elements with
                        // single line breaks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            bio.setText(Html.fromHtml(bioData.getJSONObject(0).getString("bio_section"), Html.FROM_HTML_MODE_COMPACT));
                            address.setText(Html.fromHtml(bioData.getJSONObject(0).getString("company_address"),Html.FROM_HTML_MODE_COMPACT));
                            phone.setText(Html.fromHtml(bioData.getJSONObject(0).getString("phone_number"), Html.FROM_HTML_MODE_COMPACT));

                        } else {
                            bio.setText(Html.fromHtml(bioData.getJSONObject(0).getString("bio_section")));
                            address.setText(Html.fromHtml(bioData.getJSONObject(0).getString("company_address")));
                            phone.setText(Html.fromHtml(bioData.getJSONObject(0).getString("phone_number")));

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (responseCode == 400) {
                    // A 400 response shows the no_data_found message.
                    AppUtils.showMessage(getContext(), getString(R.string.no_data_found), Snackbar.LENGTH_SHORT);
                }

                // Runs for every response code and after a caught JSONException.
                AppUtils.hideProgressDialog();

            }
        });
        RequestManager.getInstance(getContext()).sendRequest(object, true);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_doc_profile;
    }

    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    public void loadContent(View v) {

    }

    @Override
    public void configureView(View v) {

    }

    @Override
    public void setupViews(View v) {
        avatar = (RoundedImageView) v.findViewById(R.id.doc_bio_iv);
        nameText = (SmartTextView) v.findViewById(R.id.doc_bio_name_tv);
        bio = (SmartTextView) v.findViewById(R.id.doc_bio_tv);
        address = (SmartTextView) v.findViewById(R.id.doc_address_tv);
        phone = (SmartTextView) v.findViewById(R.id.doc_mobile_tv);
        try {
            // Without a stored loggedUser the default "no_data" is not valid JSON, so the
            // constructor throws and the name and avatar keep their layout values.
            JSONObject userObject = new JSONObject(SmartApplication.instance.getPreferences().getString("loggedUser", "no_data"));
            nameText.setText(userObject.getString("firstname") + " " + userObject.getString("lastname"));
            // An empty image value shows the grey placeholder instead of a Picasso load; a missing
            // image key throws after the name is already set.
            if (! TextUtils.isEmpty(userObject.getString("image"))) {
                Picasso.with(getContext()).load(userObject.getString("image")).into(avatar);
            } else {
                avatar.setImageResource(R.drawable.profile_grey);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }




        // The fetch runs whether or not the user JSON parsed, since the catch above only logs.
        loadStaticPages();


    }
}
