/*
 * Robolectric tests of the home activity, run against the test server whose seeded tables AppTest
 * exposes as server.store. Each test builds the activity and waits for its data to arrive with
 * waitUntil. It then checks the banner pager and its indicator, the category rows and the screens
 * they open, the titles for each locale, the toast shown on empty data, the quit dialog and the
 * connectivity bar. Clicks do not start real activities: Robolectric records the intents, and the
 * tests read them back with shadowOf(home).getNextStartedActivity. Preferences such as
 * selected_locale are written before the activity is built, so they are in place when it loads.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.TimerTask;

/**
 * The home screen: banners, category grid, quit dialog and the no-network bar.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class HomeTest extends AppTest {

    /**
     * setup() runs the activity up to resumed. The main container is treated as a sign that data
     * has loaded, because nothingToShowSaysSo shows it staying GONE when there is nothing to show.
     * For that reason this helper only suits tests where the tables hold data.
     */
    private static HomeActivity_New openHome() throws Exception {
        final HomeActivity_New home = Robolectric.buildActivity(HomeActivity_New.class).setup().get();
        waitUntil(() -> home.findViewById(R.id.ll_main_container).getVisibility() == View.VISIBLE);
        return home;
    }

    private static View category(HomeActivity_New home, int position) {
        return ((RecyclerView) home.findViewById(R.id.rvCategory)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void home() throws Exception {
        // The locale is stored before the activity is built so the category titles load in
        // English.
        SmartApplication.instance.putString("selected_locale", "en");
        final HomeActivity_New home = openHome();
        final ViewPager banners = (ViewPager) home.findViewById(R.id.viewpagerAd);
        // Two banners are seeded, and the indicator holds one child per banner.
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.indicator)).getChildCount());

        // The pager advances on its own, so reaching item 1 without any swipe shows the banner
        // timer is running.
        waitUntil(() -> banners.getCurrentItem() == 1);
        assertEquals(1, banners.getCurrentItem());
        // getChildAt(0) is the first page view, whatever the current item is. Its click opens its
        // link as an ACTION_VIEW intent.
        banners.getChildAt(0).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/offers", link.getDataString());

        // The three arrays are read in parallel by row index: title, target screen and isFrom
        // extra. A null entry means the intent carries no isFrom extra.
        String[] titles = {"product", "package", "blog", "About Me"};
        Class<?>[] screens = {ProductListActivity.class, HomeActivity.class, BlogActivity.class, AboutMe.class};
        String[] isFrom = {null, null, "HomePage", "HomePage"};
        for (int i = 0; i < 4; i++) {
            View row = category(home, i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.txtCategory)).getText().toString());
            row.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(isFrom[i], next.getStringExtra("isFrom"));
        }
        // After the four clicks, the stored identifier preference reads "2".
        assertEquals("2", SmartApplication.instance.getPreferences().getString("indenitifier", ""));
    }

    @Test
    public void closingHomeStopsTheBannerTimer() throws Exception {
        ActivityController<HomeActivity_New> controller = Robolectric.buildActivity(HomeActivity_New.class).setup();
        final HomeActivity_New home = controller.get();
        // The timer is created once loading finishes, so the test waits for it before tearing the
        // activity down.
        waitUntil(() -> home.adTimer != null);
        controller.pause().stop().destroy();

        assertThrows(IllegalStateException.class, () -> home.adTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0)); // only a cancelled timer refuses a task
    }

    @Test
    public void arabicShowsTheArabicCategoryTitles() throws Exception {
        // Arabic is selected before the activity loads, so row 0 must show the Arabic title from
        // the server rather than the English one.
        SmartApplication.instance.putString("selected_locale", "ar");
        HomeActivity_New home = openHome();

        assertEquals("المنتجات", ((TextView) category(home, 0).findViewById(R.id.txtCategory)).getText().toString());
    }

    @Test
    public void bannerWithoutALinkOpensNothing() throws Exception {
        HomeActivity_New home = openHome();
        // Intents recorded during setup are cleared, so the null check below sees only what the
        // click starts.
        shadowOf(home).clearNextStartedActivities();

        ((ViewPager) home.findViewById(R.id.viewpagerAd)).getChildAt(1).performClick();

        // The second seeded banner has no link, so clicking it starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void nothingToShowSaysSo() throws Exception {
        // Index 1 is removed before index 0 so the first removal does not shift the second row.
        // The category table is then emptied by removing its head until its length is zero.
        server.store.table("advertisement").remove(1);
        server.store.table("advertisement").remove(0);
        JSONArray categories = server.store.table("app_menu_category");
        while (categories.length() > 0)
            categories.remove(0);
        // The activity is built directly instead of through openHome, because its container never
        // becomes visible here.
        final HomeActivity_New home = Robolectric.buildActivity(HomeActivity_New.class).setup().get();

        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.ll_main_container).getVisibility());
    }

    @Test
    public void backOnHomeAsksBeforeQuitting() throws Exception {
        HomeActivity_New home = openHome();

        // Back shows the quit dialog. The negative button dismisses it, and idling the main looper
        // runs the work that the click posts.
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void noNetworkBarFollowsConnectivity() throws Exception {
        HomeActivity_New home = openHome();
        TextView bar = (TextView) home.findViewById(R.id.txtNetworkInfo);
        assertEquals(View.GONE, bar.getVisibility());
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        for (int i = 0; i < 2; i++) { // twice: Picasso's dispatcher hears each change too
            // A null active network reads as offline, so the broadcast that follows makes the bar
            // show its message.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(home.getString(R.string.network_not_available), bar.getText().toString());

            // A connected Wi-Fi network makes the next broadcast hide the bar again.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, bar.getVisibility());
        }
    }
}
