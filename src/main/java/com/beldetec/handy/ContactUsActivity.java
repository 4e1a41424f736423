/*
 * Contact form that checks an e-mail, a subject and a message and posts them to the "contactUs"
 * endpoint. initViews binds the inputs, and initListeners prefills the e-mail from the stored
 * "loggedUser" JSON when a user id is saved. initData wires the send button's validation and a
 * focus listener that scrolls the form. A 200 reply shows a toast and opens HomeActivity_New.
 * Pressing back does not leave directly but asks for confirmation first.
 */
package com.beldetec.handy;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.SmartButton;
import com.beldetec.smart.customViews.SmartEditText;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.DialogCallback;
import com.beldetec.smart.framework.SmartApplication;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends LocationDrawerActivity {

    public SmartEditText emailInput, subjectInput, messageInput;
    public ScrollView scrollView;
    private SmartButton sendButton;

    @Override
    public void setupActionBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle mDrawerToggle) {
        super.setupActionBar(actionBar, toolbar, mDrawerToggle);
        // This screen shows the menu icon instead of a back arrow. Tapping it hides the soft
        // keyboard and then opens the left drawer.
        toolbar.setNavigationIcon(R.drawable.menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(ContactUsActivity.this);
                openLeftDrawer();
            }
        });
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_contact_us;
    }

    @Override
    public void initViews() {
        super.initViews();
        setHeaderTitle(getString(R.string.nav_contact_us));
        emailInput = (SmartEditText) findViewById(R.id.email_et);
        subjectInput = (SmartEditText) findViewById(R.id.subject_et);
        messageInput = (SmartEditText) findViewById(R.id.message_et);
        sendButton = (SmartButton) findViewById(R.id.send_msg_btn);
        scrollView = (ScrollView) findViewById(R.id.scroll);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Prefill the e-mail of a logged-in user
        if (!TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("getUserId", ""))) {
            try {
                // A missing "loggedUser" entry parses "" and throws JSONException, as does a
                // missing "email" key. Both are caught, so the field just stays empty.
                JSONObject loggedUser = new JSONObject(SmartApplication.instance.getPreferences().getString("loggedUser", ""));
                emailInput.setText(loggedUser.getString("email"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only the positive choice calls finishScreen. The negative callback is empty, so choosing
        // "no" keeps the user on the form.
        AppUtils.showConfirmDialog(this, getString(R.string.quit_app), getString(R.string.quit_message), getString(R.string.yes), getString(R.string.no), true, new DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                finishScreen();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {

            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count works as a pass flag: it starts at 1, any failed check sets it to 0, and
                // the message is sent only if it is still 1. Every check runs, so each bad field
                // shows its own error. Example: message "hi", subject empty, e-mail "abc". The
                // subject error is shown, and because of the else-if the e-mail format is not
                // checked, so "abc" gets its format error only once a subject is entered.
                int count = 1;
                if (TextUtils.isEmpty(messageInput.getText().toString())) {
                    count = 0;
                    AppUtils.showFieldError(ContactUsActivity.this, messageInput, true, null);
                }
                if (TextUtils.isEmpty(subjectInput.getText().toString())) {
                    count = 0;
                    AppUtils.showFieldError(ContactUsActivity.this, subjectInput, true, null);
                } else if (!AppUtils.isValidEmail(emailInput.getText().toString())) {
                    AppUtils.showFieldError(ContactUsActivity.this, emailInput, true, getString(R.string.validation_invalid_email));
                    count = 0;
                }
                // An empty e-mail is flagged here whatever the subject holds. This generic error
                // comes after any format error set above for the same field.
                if (TextUtils.isEmpty(emailInput.getText().toString())) {
                    count = 0;
                    AppUtils.showFieldError(ContactUsActivity.this, emailInput, true, null);
                }
                if (count != 0) {
                    sendMessage();
                }

            }
        });
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The 100 ms delay gives the layout time to react to the focus change before
                    // scrolling. The scroll goes to a fixed y offset of 500 px, not to the field's
                    // own position.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, 500);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * The raw text is sent without trimming. A field holding only spaces passes the isEmpty checks
     * above and is sent as is.
     */
    public void sendMessage() {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("email", emailInput.getText().toString());
        params.put("subject", subjectInput.getText().toString());
        params.put("message", messageInput.getText().toString());
        HashMap<RequestManager.RequestKeys, Object> request = new HashMap<>();
        request.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "contactUs");
        request.put(RequestManager.RequestKeys.CONTEXT, this);
        request.put(RequestManager.RequestKeys.TAG, "get_packs");
        request.put(RequestManager.RequestKeys.PARAMS, params);
        request.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean cached, int responseCode) {
                AppUtils.hideProgressDialog();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Toast.makeText(ContactUsActivity.this, getString(R.string.message_sent), Toast.LENGTH_LONG).show();
                    // Opens the home screen without finishing this activity, so this screen stays
                    // on the back stack.
                    startActivity(new Intent(ContactUsActivity.this, HomeActivity_New.class));
                } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // A 400 reply shows a toast built from the invalid username/password string.
                    // Any other status only dismisses the progress dialog.
                    AppUtils.showToast(ContactUsActivity.this, getString(R.string.validation_invalid_username_password), -1);
                }
            }
        });
        RequestManager.getInstance(this).sendRequest(request, true);
    }

    @Override
    public boolean shouldConsumeTouch() {
        return false;
    }
}
