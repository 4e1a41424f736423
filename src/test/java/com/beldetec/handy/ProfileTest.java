/*
 * Tests the profile screen reached from the home footer tab: prefilled fields, photo capture,
 * saving, the guest and consumer variants, and validation. openProfile(role) logs in first; both
 * forms then build HomeActivity_New, tap the profile tab and build ProfileActivity into the
 * profile field that field reads from. Saved changes are checked three ways: the toast, the
 * loggedUser JSON in the app's preferences, and a fresh login against the server.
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
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ProfileTest extends AppTest {

    private ProfileActivity profile;

    /** The user is logged in with this role; the profile is opened from the home screen's footer tab. */
    private void openProfile(String role) throws Exception {
        // The tests pass "3" for a consumer and "1" for a role that gets no addresses button.
        logInAs(role, CONSUMER);
        openProfile();
    }

    private void openProfile() {
        HomeActivity_New home = Robolectric.buildActivity(HomeActivity_New.class).setup().get();
        home.findViewById(R.id.btnTabProfile).performClick();
        // The profile field is set only here, so field and every assertion on it need one of the
        // openProfile calls first.
        profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private EditText field(int id) {
        return (EditText) profile.findViewById(id);
    }

    @Test
    public void editProfile() throws Exception {
        // The camera is installed before the chooser opens; the test then takes the capture intent
        // out of the chooser's initial intents.
        installCamera();
        openProfile("3");

        assertEquals("Nour", field(R.id.first_name_reg_et).getText().toString());
        assertEquals("Ali", field(R.id.last_name_reg_et).getText().toString());
        assertEquals("consumer@example.com", field(R.id.email_reg_et).getText().toString());
        assertEquals("55512345", field(R.id.phone_no_reg_et).getText().toString());
        assertEquals("+965", ((TextView) profile.findViewById(R.id.txt_country_code)).getText().toString());

        // The camera app, offered in the chooser, writes its picture to the output it was given.
        profile.findViewById(R.id.image_reg_iv).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        // The first initial intent is the capture request, and its EXTRA_OUTPUT path is where the
        // picture must be written.
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File picture = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The test acts as the camera app, so it creates the output folder before writing the
        // picture.
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), "camera picture".getBytes("UTF-8"));
        // The result carries no data, so the app has to read the picture from the output path it
        // supplied.
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, null);

        field(R.id.first_name_reg_et).setText("Noura");
        // Both password fields must match and be long enough; "password33" has 10 characters.
        field(R.id.password_reg_et).setText("password33");
        field(R.id.confirm_password_reg_et).setText("password33");
        Intent next = tapForNext(profile, R.id.register_btn);

        assertEquals(HomeActivity_New.class.getName(), next.getComponent().getClassName());
        assertEquals(profile.getString(R.string.profile_updated), ShadowToast.getTextOfLatestToast());
        JSONObject stored = new JSONObject(SmartApplication.instance.getPreferences().getString("loggedUser", ""));
        assertEquals("Noura", stored.getString("firstname"));
        // The stored image URL must serve back exactly the bytes written to the camera output.
        assertArrayEquals("camera picture".getBytes("UTF-8"), download(stored.getString("image")));

        // The edit is kept: the new password logs in and brings back the new name.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameEditText.setText("consumer@example.com");
        login.passwordEditText.setText("password33");
        login.findViewById(R.id.login_btn).performClick();
        // The next screen is taken only to let the login finish; the check is the name now stored.
        nextScreen(login);
        assertEquals("Noura", new JSONObject(SmartApplication.instance.getPreferences().getString("loggedUser", "")).getString("firstname"));
    }

    /** A guest, who chose the language at the start: the device's country code (it is in the US) and a new address. */
    @Test
    public void guestProfile() throws Exception {
        // Choosing Arabic on the splash screen is the guest's only step before the profile, and no
        // login is made.
        Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.arabic_tv).performClick();
        openProfile();
        // With no logged-in user, the country code comes from the device, which is set to the US:
        // "+1".
        assertEquals("+1", ((TextView) profile.findViewById(R.id.txt_country_code)).getText().toString());

        // Shipping Address: a guest goes straight to the form, which saves the address and closes.
        profile.findViewById(R.id.btnAddressList).performClick();
        ShippingAddressesActivity list = Robolectric.buildActivity(ShippingAddressesActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        AddShippingAddressActivity form = Robolectric.buildActivity(AddShippingAddressActivity.class, nextScreen(list)).setup().get();
        fill(form, ADDRESS, "Office", "Nour", "Ali", "nour@example.com", "2", "Gulf Road", "7", "55598765");
        form.findViewById(R.id.btnCheckOut).performClick();
        // The form closes by itself after saving, so the test waits for it to finish rather than
        // for a next screen.
        waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // A guest's saved address is tied to the device id.
        assertEquals(AppUtils.getDeviceId(form), server.store.find("addresses", "address", "Office").getString("device_uid"));
    }

    @Test
    public void openShippingAddresses() throws Exception {
        openProfile("3");
        profile.findViewById(R.id.btnAddressList).performClick();

        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ShippingAddressesActivity.class.getName(), next.getComponent().getClassName());
        // The address list is started with PROFILE set to true.
        assertTrue(next.getBooleanExtra("PROFILE", false));
    }

    @Test
    public void addressesAreOnlyForConsumers() throws Exception {
        openProfile("1");
        assertEquals(View.GONE, profile.findViewById(R.id.btnAddressList).getVisibility());
    }

    @Test
    public void newPasswordMustBeConfirmedAndLongEnough() throws Exception {
        openProfile("3");
        field(R.id.password_reg_et).setText("short");
        profile.findViewById(R.id.register_btn).performClick();
        // With a password given and the confirmation left empty, the confirmation field is the one
        // flagged.
        assertTrue(flagged(field(R.id.confirm_password_reg_et)));

        field(R.id.confirm_password_reg_et).setText("short");
        profile.findViewById(R.id.register_btn).performClick();
        // The matching 5-character "short" passes the match check but fails on length: the message
        // is shown, the password field is flagged and no screen starts.
        waitUntil(() -> shows(profile.getWindow().getDecorView(), profile.getString(R.string.validation_short_password)));
        assertTrue(flagged(field(R.id.password_reg_et)));
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void emailOfAnotherAccountIsRefused() throws Exception {
        openProfile("3");
        field(R.id.email_reg_et).setText("doctor@example.com");
        profile.findViewById(R.id.register_btn).performClick();

        waitUntil(() -> shows(profile.getWindow().getDecorView(), profile.getString(R.string.error_profile_update)));
        assertFalse(profile.isFinishing());
        assertEquals("consumer@example.com", new JSONObject(SmartApplication.instance.getPreferences().getString("loggedUser", "")).getString("email"));
    }
}
