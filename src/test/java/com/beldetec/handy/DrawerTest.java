/*
 * Opens HomeActivity_New as a guest, a consumer or a doctor. It checks which drawer and footer
 * entries show, which screen each tap starts, and with which extra. openHome clears the activities
 * started during setup, so each assertOpens reads only the intent of its own tap. Other tests
 * cover the location permission path, the language switch that restarts the screen in Arabic, and
 * logout through its confirmation dialog, with results read from the SmartApplication preferences.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;

import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The drawer and the footer tabs, shown on the home screen: header, items by role and login,
 * language switch and logout.
 */
public class DrawerTest extends AppTest {

    private static HomeActivity_New openHome() {
        HomeActivity_New home = Robolectric.buildActivity(HomeActivity_New.class).setup().get();
        // Setup may start screens itself. Clearing them here makes the first
        // getNextStartedActivity in a test belong to a tap, not to startup.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private static int visibility(HomeActivity_New home, int id) {
        return home.findViewById(id).getVisibility();
    }

    /** Taps the view and checks the screen it starts (and the extra, when one is named). */
    private static void assertOpens(HomeActivity_New home, int id, Class<?> screen, String extra, String value) {
        // Each tap's intent is taken exactly once, so calls must come one per tap and in order. A
        // tap that starts nothing leaves next null, and the test fails on getComponent.
        home.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The extra passes through String.valueOf, so extras of any type are compared as text.
        if (extra != null)
            assertEquals(value, String.valueOf(next.getExtras().get(extra)));
    }

    @Test
    public void drawer() {
        HomeActivity_New home = openHome();

        // A guest sees the welcome_guest text, and the name, logout, profile and user-list entries
        // are hidden.
        assertEquals(home.getString(R.string.welcome_guest), text(home, R.id.user_name));
        assertEquals(View.GONE, visibility(home, R.id.user_name_nav));
        assertEquals(View.GONE, visibility(home, R.id.logout_nav));
        assertEquals(View.GONE, visibility(home, R.id.profile_nav));
        assertEquals(View.GONE, visibility(home, R.id.userlist_nav));
        assertOpens(home, R.id.home_nav, HomeActivity_New.class, null, null);
        assertOpens(home, R.id.notification_nav, NotificationsActivity.class, null, null);
        assertOpens(home, R.id.aboutme_nav, PromotionalPacks.class, "isFrom", "Drawer");
        assertOpens(home, R.id.block_nav, BlogActivity.class, "isFrom", "Drawer");
        assertOpens(home, R.id.terms_conditions_nav, TermsConditions.class, null, null);
        assertOpens(home, R.id.contactus_nav, ContactUsActivity.class, null, null);
        assertOpens(home, R.id.about_me_nav, AboutMe.class, "spalsh", "false");
        // After the About me tap, the preference "indenitifier" must hold "2".
        assertEquals("2", SmartApplication.instance.getPreferences().getString("indenitifier", ""));
        assertOpens(home, R.id.signin_nav, LoginActivity.class, null, null);
        // The sign-in tap also finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void footerTabsOpenTheirScreens() {
        HomeActivity_New home = openHome();

        assertEquals(View.VISIBLE, visibility(home, R.id.lytTabViewContainer));
        // The home tab passes its tab title as "screenName".
        assertOpens(home, R.id.btnTabHome, HomeActivity_New.class, "screenName", home.getString(R.string.tab_home));
        assertOpens(home, R.id.btnTabPromoItem, ProductListActivity.class, null, null);
        // The product sale tab starts the home screen again, with no extra checked.
        assertOpens(home, R.id.btnTabProductSale, HomeActivity_New.class, null, null);
        assertOpens(home, R.id.btnTabProfile, ProfileActivity.class, "screenName", home.getString(R.string.tab_Profile));
        // isFinishing is checked only once, after all taps, so it proves only that at least one
        // tap finished the screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void loggedInConsumerSeesTheirNameAndProfile() throws Exception {
        logInAs("3", CONSUMER);
        HomeActivity_New home = openHome();

        // A logged-in user gets the welcome string in place of welcome_guest, and the sign-in
        // entry is replaced by logout.
        assertEquals(home.getString(R.string.welcome), text(home, R.id.user_name));
        assertEquals("Nour Ali", text(home, R.id.user_name_nav));
        assertEquals(View.GONE, visibility(home, R.id.signin_nav));
        assertEquals(View.VISIBLE, visibility(home, R.id.logout_nav));
        assertOpens(home, R.id.profile_nav, ProfileActivity.class, null, null);
        assertOpens(home, R.id.user_profile_nav, ProfileActivity.class, null, null);
    }

    @Test
    public void doctorSeesTheUserListAndDoctorScreens() throws Exception {
        logInAs("1", DOCTOR);
        HomeActivity_New home = openHome();

        // For a doctor, these five entries are all hidden.
        for (int id : new int[]{R.id.notification_nav, R.id.aboutme_nav, R.id.terms_conditions_nav, R.id.contactus_nav, R.id.block_nav})
            assertEquals(View.GONE, visibility(home, id));
        assertFalse(home.findViewById(R.id.user_profile_nav).isEnabled());
        // For a doctor, the user list and profile entries open DocMainActivity at the pages "edit"
        // and "profile", and home opens it with no page.
        assertOpens(home, R.id.userlist_nav, DocMainActivity.class, "set_page", "edit");
        assertOpens(home, R.id.profile_nav, DocMainActivity.class, "set_page", "profile");
        assertOpens(home, R.id.home_nav, DocMainActivity.class, null, null);
    }

    @Test
    public void approximateLocationAloneIsEnoughForTheUpdates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions start denied, so the screen has to request them.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity_New home = openHome();
        // Idling runs the permission request posted during startup.
        shadowOf(Looper.getMainLooper()).idle();
        // The results array below is matched to this array by position. It grants only the second
        // requested permission, and only ACCESS_COARSE_LOCATION is granted on the app.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        home.onRequestPermissionsResult(501, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(29.3117);
        fix.setLongitude(47.4818);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to registered listeners. The latitude check then shows
        // that updates were registered with coarse access alone.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored latitude is read back as text, so 29.3117 must appear as "29.3117".
        assertEquals("29.3117", AppUtils.getCurrentLatitude());
    }

    @Test
    public void switchLanguage() {
        // Starting from "en" makes the English title "Home" a known baseline.
        SmartApplication.instance.putString("selected_locale", "en");
        HomeActivity_New home = openHome();
        assertEquals("Home", text(home, R.id.header_toolbar_tv));

        // Tapping the Arabic row stores "ar" and finishes the screen. The new locale appears in
        // the activity rebuilt from the intent it starts.
        home.findViewById(R.id.arabic_radio_ll).performClick();

        assertEquals("ar", SmartApplication.instance.getPreferences().getString("selected_locale", ""));
        assertTrue(home.isFinishing());
        Intent again = shadowOf(home).getNextStartedActivity();
        HomeActivity_New arabic = Robolectric.buildActivity(HomeActivity_New.class, again).setup().get();
        assertEquals("الرئيسية", text(arabic, R.id.header_toolbar_tv));
        assertEquals("مرحباً بالزائر", text(arabic, R.id.user_name));
        assertTrue(((RadioButton) arabic.findViewById(R.id.arabic_radio)).isChecked());
    }

    @Test
    public void logOut() throws Exception {
        logInAs("3", CONSUMER);
        final HomeActivity_New home = openHome();

        home.findViewById(R.id.logout_nav).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity_New.class.getName(), nextScreen(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // After logout, "is_logged_in" is the string "false", "role_id" still holds "3", and
        // "getUserId" is gone, so the null default comes back.
        assertEquals("false", SmartApplication.instance.getPreferences().getString("is_logged_in", ""));
        assertEquals("3", SmartApplication.instance.getPreferences().getString("role_id", ""));
        assertNull(SmartApplication.instance.getPreferences().getString("getUserId", null));
        // The same activity shows the guest state, so logout updates the open drawer. "Guest "
        // keeps its trailing space.
        assertEquals(View.VISIBLE, visibility(home, R.id.signin_nav));
        assertEquals(View.GONE, visibility(home, R.id.logout_nav));
        assertEquals("Guest ", text(home, R.id.user_name_nav));
    }
}
