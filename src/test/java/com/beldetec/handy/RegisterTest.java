/*
 * Tests sign-up. Before each test, setUp opens RegisterActivity the way the app does, from the
 * login screen's sign-up link, and the fill helper types all six form fields. The tests cover a
 * full registration with a picked photo, field validation, the default "+965" code with its phone
 * length rule, the country picker, and a mobile number already in use. The saved account is
 * checked through the app's preferences and a later login.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

public class RegisterTest extends AppTest {

    private RegisterActivity register;

    @Before
    public void setUp() throws Exception {
        // The app reaches sign-up from the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_ll).performClick();
        // register is rebuilt for every test, so the tests never share form state.
        register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private EditText field(int id) {
        return (EditText) register.findViewById(id);
    }

    private void fill(String first, String last, String email, String password, String confirm, String phone) {
        field(R.id.first_name_reg_et).setText(first);
        field(R.id.last_name_reg_et).setText(last);
        field(R.id.email_reg_et).setText(email);
        field(R.id.password_reg_et).setText(password);
        field(R.id.confirm_password_reg_et).setText(confirm);
        field(R.id.phone_no_reg_et).setText(phone);
    }

    @Test
    public void register() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), "picked photo bytes".getBytes("UTF-8"));
        register.findViewById(R.id.image_reg_iv).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The picked photo comes back as the result's data URI.
        shadowOf(register).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        register.findViewById(R.id.image_reg_iv).performClick(); // opened again and cancelled: the photo stays
        // A second pick that is cancelled must keep the first photo; the download below is
        // compared with its bytes.
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        fill("Mona", "Saleh", "mona@example.com", "secret12", "secret12", "66677788");
        Intent next = tapForNext(register, R.id.register_btn);

        assertEquals(HomeActivity_New.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = SmartApplication.instance.getPreferences();
        // The new account is saved as role 3 with user id 4, and is_logged_in is the string
        // "true".
        assertEquals("3", prefs.getString("role_id", null));
        assertEquals("4", prefs.getString("getUserId", null));
        assertEquals("66677788", prefs.getString("getUserPhone", null));
        assertEquals("true", prefs.getString("is_logged_in", null));
        JSONObject user = new JSONObject(prefs.getString("loggedUser", ""));
        // No country was picked, so the code stays at "+965".
        assertEquals("+965", user.getString("country_code"));
        // The image URL saved for the user must serve back the picked photo's bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(user.getString("image")));

        // The new account is kept: it logs in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameEditText.setText("mona@example.com");
        login.passwordEditText.setText("secret12");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(HomeActivity_New.class.getName(), nextScreen(login).getComponent().getClassName());
    }

    @Test
    public void emptyFormFlagsEveryField() throws Exception {
        register.findViewById(R.id.register_btn).performClick();

        for (int id : new int[]{R.id.first_name_reg_et, R.id.last_name_reg_et, R.id.email_reg_et,
                R.id.password_reg_et, R.id.phone_no_reg_et})
            assertTrue(flagged(field(id)));
        // Only the five other fields are flagged; an empty confirmation is not flagged on its own.
        assertFalse(flagged(field(R.id.confirm_password_reg_et)));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void mismatchedPasswordsBadEmailAndShortKuwaitNumberAreFlagged() throws Exception {
        // Each faulty field carries one fault: the passwords differ, the email has no @, and 12345
        // is only 5 digits under the default "+965" code. The names are valid.
        fill("Mona", "Saleh", "mona-at-example", "secret12", "secret13", "12345");
        register.findViewById(R.id.register_btn).performClick();

        assertTrue(flagged(field(R.id.password_reg_et)));
        assertTrue(flagged(field(R.id.confirm_password_reg_et)));
        assertTrue(flagged(field(R.id.email_reg_et)));
        assertTrue(flagged(field(R.id.phone_no_reg_et)));
        assertFalse(flagged(field(R.id.first_name_reg_et)));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void shortNumberIsAcceptedWithAnotherCountryCode() throws Exception {
        register.findViewById(R.id.txt_country_code).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(register).getNextStartedActivityForResult();
        // The picker's result carries the chosen code in the "country_code" extra; with "+20" the
        // same 5-digit number is accepted.
        shadowOf(register).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("country_code", "+20"));
        fill("Omar", "Adel", "omar@example.com", "secret12", "secret12", "12345");

        assertEquals(HomeActivity_New.class.getName(), tapForNext(register, R.id.register_btn).getComponent().getClassName());
        assertEquals("+20", new JSONObject(SmartApplication.instance.getPreferences().getString("loggedUser", "")).getString("country_code"));
    }

    @Test
    public void usedMobileIsRefused() throws Exception {
        // 55512345 is the phone of the existing consumer account read in the profile tests, so the
        // server refuses it.
        fill("Mona", "Saleh", "mona@example.com", "secret12", "secret12", "55512345");
        register.findViewById(R.id.register_btn).performClick();

        waitUntil(() -> shows(register.getWindow().getDecorView(), register.getString(R.string.validation_invalid_mobile)));
        assertNull(shadowOf(register).getNextStartedActivity());
        // No getUserId key is written when the server refuses the registration.
        assertFalse(SmartApplication.instance.getPreferences().contains("getUserId"));
    }
}
