package com.beldetec.handy;

import static com.beldetec.handy.AccountTestSupport.download;
import static com.beldetec.handy.AccountTestSupport.flagged;
import static com.beldetec.handy.AccountTestSupport.shows;
import static com.beldetec.handy.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static final String CONSUMER = "{\"u_id\":\"3\",\"firstname\":\"Nour\",\"lastname\":\"Ali\","
            + "\"email\":\"consumer@example.com\",\"mobile\":\"55512345\",\"country_code\":\"+965\",\"role_id\":\"3\",\"image\":\"\"}";

    private StubServer server;
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AccountTestSupport.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user is logged in with this role; the profile is opened from the home screen's footer tab. */
    private void openProfile(String role) {
        SmartApplication.instance.putString("role_id", role);
        SmartApplication.instance.putString("getUserId", "3");
        SmartApplication.instance.putString("is_logged_in", "true");
        SmartApplication.instance.putString("loggedUser", CONSUMER);
        HomeActivity_New home = Robolectric.buildActivity(HomeActivity_New.class).setup().get();
        home.findViewById(R.id.btnTabProfile).performClick();
        profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private EditText field(int id) {
        return (EditText) profile.findViewById(id);
    }

    private Intent save() throws Exception {
        shadowOf(profile).clearNextStartedActivities();
        profile.findViewById(R.id.register_btn).performClick();
        waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void editProfile() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        openProfile("3");

        assertEquals("Nour", field(R.id.first_name_reg_et).getText().toString());
        assertEquals("Ali", field(R.id.last_name_reg_et).getText().toString());
        assertEquals("consumer@example.com", field(R.id.email_reg_et).getText().toString());
        assertEquals("55512345", field(R.id.phone_no_reg_et).getText().toString());
        assertEquals("+965", ((TextView) profile.findViewById(R.id.txt_country_code)).getText().toString());

        // The camera app, offered in the chooser, writes its picture to the output it was given.
        profile.findViewById(R.id.image_reg_iv).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File picture = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), "camera picture".getBytes("UTF-8"));
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, null);

        field(R.id.first_name_reg_et).setText("Noura");
        field(R.id.password_reg_et).setText("password33");
        field(R.id.confirm_password_reg_et).setText("password33");
        Intent next = save();

        assertEquals(HomeActivity_New.class.getName(), next.getComponent().getClassName());
        assertEquals(profile.getString(R.string.profile_updated), ShadowToast.getTextOfLatestToast());
        JSONObject stored = new JSONObject(SmartApplication.instance.getPreferences().getString("loggedUser", ""));
        assertEquals("Noura", stored.getString("firstname"));
        assertArrayEquals("camera picture".getBytes("UTF-8"), download(stored.getString("image")));

        // The edit is kept: the new password logs in and brings back the new name.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameEditText.setText("consumer@example.com");
        login.passwordEditText.setText("password33");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("Noura", new JSONObject(SmartApplication.instance.getPreferences().getString("loggedUser", "")).getString("firstname"));
    }

    @Test
    public void openShippingAddresses() throws Exception {
        openProfile("3");
        profile.findViewById(R.id.btnAddressList).performClick();

        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ShippingAddressesActivity.class.getName(), next.getComponent().getClassName());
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
        assertTrue(flagged(field(R.id.confirm_password_reg_et)));

        field(R.id.confirm_password_reg_et).setText("short");
        profile.findViewById(R.id.register_btn).performClick();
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
