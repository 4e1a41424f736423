/*
 * Tests the login activity against the seeded accounts. Each test starts from a fresh activity
 * built in setUp. It types credentials into the exposed fields, clicks login, and reads the next
 * screen through nextScreen from AppTest. Successful logins must route each role to its screen and
 * store the user in SmartApplication preferences. Failed or empty logins must start nothing and
 * store nothing. The forgot-password dialog is driven through askReset.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    /**
     * Replaced mid-test in doctorAndSubAdminLandOnDoctorScreen, because logIn always works on this
     * field.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The fields are filled before the click because the activity reads them on click.
     */
    private Intent logIn(String username, String password) throws Exception {
        login.usernameEditText.setText(username);
        login.passwordEditText.setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return nextScreen(login);
    }

    @Test
    public void logIn() throws Exception {
        Intent next = logIn("consumer@example.com", "password3");

        assertEquals(HomeActivity_New.class.getName(), next.getComponent().getClassName());
        // assertEquals on the whole flag word means no flag other than NEW_TASK and CLEAR_TASK may
        // be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        SharedPreferences prefs = SmartApplication.instance.getPreferences();
        // The consumer account has id 3 and role 3; its id, phone and logged-in flag are all
        // stored as strings.
        assertEquals("3", prefs.getString("role_id", null));
        assertEquals("3", prefs.getString("getUserId", null));
        assertEquals("55512345", prefs.getString("getUserPhone", null));
        assertEquals("true", prefs.getString("is_logged_in", null));
        // loggedUser holds the whole user record as a JSON string.
        assertEquals("consumer@example.com", new JSONObject(prefs.getString("loggedUser", "")).getString("email"));

        // Home is built from the login intent, and its navigation header shows the name saved at
        // login.
        HomeActivity_New home = Robolectric.buildActivity(HomeActivity_New.class, next).setup().get();
        assertEquals("Nour Ali", ((TextView) home.findViewById(R.id.user_name_nav)).getText().toString());
    }

    @Test
    public void doctorAndSubAdminLandOnDoctorScreen() throws Exception {
        Intent next = logIn("doctor@example.com", "password1");
        assertEquals(DocMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", SmartApplication.instance.getPreferences().getString("role_id", null));

        // A new login activity is needed because the first one has already navigated away.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next = logIn("subadmin@example.com", "password2");
        assertEquals(DocMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", SmartApplication.instance.getPreferences().getString("role_id", null));
        assertEquals("2", SmartApplication.instance.getPreferences().getString("getUserId", null));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        login.usernameEditText.setText("consumer@example.com");
        login.passwordEditText.setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        String refusal = login.getString(R.string.validation_invalid_username_password);
        // The refusal may appear anywhere in the window, so shows searches the decor view for its
        // text.
        waitUntil(() -> shows(login.getWindow().getDecorView(), refusal));

        // A refused login clears the password, starts nothing and writes no user id.
        assertEquals("", login.passwordEditText.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SmartApplication.instance.getPreferences().contains("getUserId"));
    }

    @Test
    public void emptyFieldsAreFlagged() throws Exception {
        // Clicking with both fields empty must flag each field and start nothing.
        login.findViewById(R.id.login_btn).performClick();

        assertTrue(flagged(login.usernameEditText));
        assertTrue(flagged(login.passwordEditText));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * If a reset dialog is still showing, it is reused rather than opened again. A malformed
     * address leaves the dialog open, so the second askReset call in a test types into the same
     * dialog. Idling lets a newly opened dialog show before it is looked up.
     */
    private AlertDialog askReset(String email) {
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing())
            login.findViewById(R.id.txt_forgot_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtEmailAddress)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void forgotPassword() throws Exception {
        AlertDialog dialog = askReset("consumer@example.com");

        // A known address closes the dialog and shows the success message.
        waitUntil(() -> !dialog.isShowing() && shows(login.getWindow().getDecorView(), login.getString(R.string.email_send_successfully)));
    }

    @Test
    public void forgotPasswordRefusesMalformedAndUnknownAddress() throws Exception {
        AlertDialog dialog = askReset("not-an-address");
        waitUntil(() -> shows(login.getWindow().getDecorView(), login.getString(R.string.validation_invalid_email)));
        // A malformed address keeps the dialog open for another try.
        assertTrue(dialog.isShowing());

        // This call reuses the still-open dialog, which is why the check below waits on the same
        // dialog closing.
        askReset("nobody@example.com");
        waitUntil(() -> !dialog.isShowing() && shows(login.getWindow().getDecorView(), login.getString(R.string.email_address_not_found)));
    }
}
