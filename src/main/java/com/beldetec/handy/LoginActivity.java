/*
 * Shows the login screen, checks that both fields are filled, and posts the credentials with the
 * stored push token to the server's login endpoint. On a 200 reply it saves the user record in
 * application storage and replaces the task with the screen for the returned role.
 * getChildLayoutId, initViews and initData override base-class hooks. initData attaches listeners
 * to views that initViews looks up, so initViews has to have run first. A forgot-password dialog
 * collects an email and passes it, with the dialog itself, to sendPasswordReset, which closes the
 * dialog only once the server answers.
 */
package com.beldetec.handy;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drhanadi.R;
import com.beldetec.smart.customViews.SmartButton;
import com.beldetec.smart.customViews.SmartEditText;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.api.RequestManager.RequestKeys;
import com.beldetec.smart.api.RequestManager.ResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends LocationDrawerActivity {

    private SmartTextView signUpTextView, forgotPasswordTextView;
    /**
     * login() reads both fields when it builds the request, and it empties the password field on a
     * 404 reply.
     */
    public SmartEditText usernameEditText, passwordEditText;
    private SmartButton loginButton;
    private LinearLayout loginLayout;

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawer) {
        super.setupActionBar(actionBar, toolbar, drawer);

        toolbar.setNavigationIcon(R.drawable.menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is closed first so it does not stay over the drawer that
                // openLeftDrawer opens.
                AppUtils.hideKeyboard(LoginActivity.this);
                openLeftDrawer();
            }
        });
    }

    /**
     * Posts the email to the forgotpassword endpoint. The dialog is passed in so the reply handler
     * can close it, and a progress dialog stays up until either callback fires.
     */
    public void sendPasswordReset(String email, final android.support.v7.app.AlertDialog dialog) {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("email", email);

        HashMap requestInfo = new HashMap<>();
        requestInfo.put(RequestKeys.URL, getString(R.string.domain_name) + "forgotpassword");
        requestInfo.put(RequestKeys.CONTEXT, LoginActivity.this);
        requestInfo.put(RequestKeys.TAG, "weight");
        requestInfo.put(RequestKeys.PARAMS, params);
        requestInfo.put(RequestKeys.RESPONSE_LISTENER, new ResponseListener() {
            @Override
            public void onError() {
                // On a transport error only the progress is hidden, and the reset dialog stays
                // open so the user can try again.
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean isOfflineDataShown, int responseCode) {
                // Any reply closes the reset dialog, because the result is reported by a snackbar
                // on the activity instead.
                dialog.dismiss();
                AppUtils.hideProgressDialog();
                // Only 200 counts as success, and any other code, such as 404 or 500, is shown as
                // an address that was not found.
                if (responseCode != 200) {
                    AppUtils.showMessage(LoginActivity.this, getString(R.string.email_address_not_found), Snackbar.LENGTH_LONG);
                } else {
                    AppUtils.showMessage(LoginActivity.this, getString(R.string.email_send_successfully), Snackbar.LENGTH_LONG);
                }

            }
        });

        RequestManager.getInstance(this).sendRequest(requestInfo, false);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        // Looks up every view that initData and login() use. The ids must exist in activity_login,
        // or the later listener calls act on null views.
        super.initViews();

        setHeaderTitle(getString(R.string.login));
        usernameEditText = (SmartEditText) findViewById(R.id.username_login_et);
        passwordEditText = (SmartEditText) findViewById(R.id.passowrd_login_et);
        signUpTextView = (SmartTextView) findViewById(R.id.signup_tv);
        forgotPasswordTextView = (SmartTextView) findViewById(R.id.txt_forgot_password);
        loginButton = (SmartButton) findViewById(R.id.login_btn);
        loginLayout = (LinearLayout) findViewById(R.id.login_ll);
    }

    @Override
    public void initData() {
        super.initData();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both checks always run, so an empty username and an empty password show two
                // field errors at once. login() is called only when both fields pass.
                boolean validateAll = true;
                if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    AppUtils.showFieldError(LoginActivity.this, passwordEditText, true, getString(R.string.password_empty));
                    validateAll = false;
                }
                if (TextUtils.isEmpty(usernameEditText.getText().toString())) {
                    AppUtils.showFieldError(LoginActivity.this, usernameEditText, true, getString(R.string.username_empty));
                    validateAll = false;
                }

                if (validateAll)
                    login();

            }
        });
        // Tapping the login layout opens registration.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });
    }

    @Override
    public boolean shouldConsumeTouch() {
        return false;
    }

    /**
     * Builds the reset dialog with null button listeners and attaches the real ones in onShow. The
     * dialog's own button handling dismisses it on every click, and replacing the button's click
     * listener keeps it open when the email is invalid. Because of setCancelable(false), the
     * dialog closes only through Cancel or a server reply.
     */
    public void showForgotPasswordDialog() {
        final android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.forgot_password))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), null)
                .setNegativeButton(getString(R.string.cancel), null);

        LayoutInflater inflater = LayoutInflater.from(this);
        View themeView = inflater.inflate(R.layout.forgot_password_dialog, null);

        final SmartEditText emailEditText = (SmartEditText) themeView.findViewById(R.id.edtEmailAddress);
        final SmartTextView errorText = (SmartTextView) themeView.findViewById(R.id.txtError);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the error label once the field holds any text; clearing the field again
                // does not bring it back.
                if (!TextUtils.isEmpty(emailEditText.getText().toString())) {
                    errorText.setVisibility(View.GONE);
                }
            }
        });

        alertDialog.setView(themeView);
        final android.support.v7.app.AlertDialog dialog = alertDialog.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the buttons only after the dialog has been shown, which is why
                // the listeners are attached here.
                Button btnSendPassword = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btnSendPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        // The keyboard is closed on every press, whether or not the email passes
                        // validation.
                        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // An empty or malformed address stops here and leaves the dialog open.
                        // Otherwise the field text is sent as typed.
                        if (TextUtils.isEmpty(emailEditText.getText().toString()) || !AppUtils.isValidEmail(emailEditText.getText().toString())) {
                            AppUtils.showMessage(LoginActivity.this, getString(R.string.validation_invalid_email), Snackbar.LENGTH_LONG);
                            return;
                        }
                        sendPasswordReset(emailEditText.getText().toString(), dialog);

                    }
                });

                Button btnForgotPasswordCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnForgotPasswordCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Sends the username, the password, the push token stored under firebaseRegId (an empty string
     * if none was saved) and a fixed usertype of 3. initData calls it only after both fields have
     * passed validation.
     */
    public void login() {
        AppUtils.showProgressDialog(this);

        Map<String, String> params = new HashMap<>();

        params.put("username", usernameEditText.getText().toString());
        params.put("password", passwordEditText.getText().toString());
        Log.d("@@token==", SmartApplication.instance.getPreferences().getString("firebaseRegId", ""));
        params.put("notification_token", SmartApplication.instance.getPreferences().getString("firebaseRegId", ""));
        params.put("usertype", "3");

        HashMap requestInfo = new HashMap<>();
        requestInfo.put(RequestKeys.URL, getString(R.string.domain_name) + "login");
        requestInfo.put(RequestKeys.CONTEXT, this);
        requestInfo.put(RequestKeys.TAG, "get_packs");
        requestInfo.put(RequestKeys.PARAMS, params);
        requestInfo.put(RequestKeys.RESPONSE_LISTENER, new ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean isOfflineDataShown, int responseCode) {
                AppUtils.hideProgressDialog();
                // The reply's data field holds the user record as a JSON string, so it is parsed a
                // second time. Roles 1 and 2 both open DocMainActivity, while role 3 opens
                // HomeActivity_New and also stores the mobile number. Any other role value leaves
                // the user on this screen with no message.
                if (responseCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getString("data"));
                        if (jsonObject.getString("role_id").equalsIgnoreCase("1")) {
                            SmartApplication.instance.putString("role_id", "1");
                            // NotificationsActivity.loadNotifications reads the getUserId,
                            // getUserPhone and is_logged_in key names written in these branches.
                            SmartApplication.instance.putString("getUserId", jsonObject.getString("u_id"));
                            SmartApplication.instance.putString("loggedUser", jsonObject.toString());
                            SmartApplication.instance.putString("is_logged_in", "true");
                            Intent intent = new Intent(LoginActivity.this, DocMainActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back
                            // from the main screen does not return to login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            supportFinishAfterTransition();
                        } else if (jsonObject.getString("role_id").equalsIgnoreCase("2")) {
                            SmartApplication.instance.putString("role_id", "2");
                            SmartApplication.instance.putString("getUserId", jsonObject.getString("u_id"));
                            SmartApplication.instance.putString("loggedUser", jsonObject.toString());
                            SmartApplication.instance.putString("is_logged_in", "true");
                            Intent intent = new Intent(LoginActivity.this, DocMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            supportFinishAfterTransition();
                        } else if (jsonObject.getString("role_id").equalsIgnoreCase("3")) {
                            SmartApplication.instance.putString("role_id", "3");
                            SmartApplication.instance.putString("getUserId", jsonObject.getString("u_id"));
                            SmartApplication.instance.putString("loggedUser", jsonObject.toString());
                            SmartApplication.instance.putString("getUserPhone", jsonObject.getString("mobile"));
                            // is_logged_in is written last in each branch. If u_id or mobile is
                            // missing, getString throws, and the keys before it are already saved
                            // while the flag and the navigation never happen.
                            SmartApplication.instance.putString("is_logged_in", "true");
                            Intent intent = new Intent(LoginActivity.this, HomeActivity_New.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            supportFinishAfterTransition();
                        }
                    } catch (JSONException e) {
                        // The exception is only logged, and the progress is already hidden, so the
                        // user sees nothing happen.
                        e.printStackTrace();
                    }

                } else if (responseCode == 404) {
                    // Only 404 is reported as wrong credentials and clears the password; other
                    // non-200 codes show nothing.
                    AppUtils.showMessage(LoginActivity.this, getString(R.string.validation_invalid_username_password), Snackbar.LENGTH_SHORT);
                    passwordEditText.setText("");
                }
            }
        });

        RequestManager.getInstance(this).sendRequest(requestInfo, true);
    }
}
