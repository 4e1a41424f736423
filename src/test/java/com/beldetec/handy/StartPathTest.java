/*
 * Robolectric tests of the start path from splash to the about page. The first run shows the
 * language choice; a choice sets the app locale, stores it with a default role and moves on to the
 * tutorial. Later runs skip the choice, wait on the main looper and go on by themselves, to
 * AboutMe or, for role "1", to the tutorial, depending on what is stored and what the fake
 * server's tutorial status says. State set before a screen is built goes through
 * SmartApplication's preferences, and prefs reads it back after the screen acts.
 */
package com.beldetec.handy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetec.smart.customViews.CirclePageIndicator;
import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.Reply;

/**
 * The start path: splash, language pick, tutorial and about page.
 */
public class StartPathTest extends AppTest {

    private static String prefs(String key) {
        // Returns null for a key that was never stored.
        return SmartApplication.instance.getPreferences().getString(key, null);
    }

    @Test
    public void start() {
        // Nothing is stored yet, so this is a first run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_logo_iv).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.select_language_rl).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.english_tv).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.arabic_tv).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.lytTabViewContainer).getVisibility()); // no footer tabs: it binds none
    }

    @Test
    public void chooseLanguageOnTheFirstRun() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Choosing Arabic switches the locale at once and moves on without waiting.
        splash.findViewById(R.id.arabic_tv).performClick();

        assertEquals("ar", splash.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ar", prefs("selected_locale"));
        // The first run also stores role "3".
        assertEquals("3", prefs("role_id"));
        Intent next = nextScreen(splash);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        assertEquals("تخطي", text(tutorial, R.id.btnSkip)); // beyond the drawer's and tabs' strings
        final ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        // New and regular products together make 8, now loaded in Arabic.
        waitUntil(() -> list.newProducts.size() + list.products.size() == 8);
        assertEquals("شاي أخضر", text(row(list.newProductRecyclerView, 0), R.id.txtProductName)); // the products too
    }

    @Test
    public void laterLaunchGoesOnPastTheSplashByItself() throws Exception {
        // Locale and role are stored as after a first run, so the language choice is skipped.
        SmartApplication.instance.putString("selected_locale", "en");
        SmartApplication.instance.putString("role_id", "3");
        // A tutorial_seen row for user "0" marks the tutorial as seen for a consumer with no
        // login.
        server.store.table("tutorial_seen").put(new JSONObject().put("user_id", "0"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The language choice stays hidden on later runs.
        assertEquals(View.GONE, splash.findViewById(R.id.select_language_rl).getVisibility());

        // Advances the clock two seconds so the splash's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = nextScreen(splash);
        assertEquals(AboutMe.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK leaves AboutMe as the only screen, so back does not return to the splash.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The splash also stores "indenitifier" as "1".
        assertEquals("1", prefs("indenitifier"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchGoesOnWhenTheTutorialStatusIsEmptyRefusedOrUnanswered() throws Exception {
        SmartApplication.instance.putString("selected_locale", "en");
        SmartApplication.instance.putString("role_id", "3");
        // Three failing cases in turn: an empty list, an HTTP 500 and no server at all; each must
        // still reach AboutMe.
        for (final Reply reply : new Reply[]{Reply.ok(new JSONArray()), Reply.status(500, "down"), null}) {
            if (reply == null)
                server.stop(); // no answer at all
            else
                server.on("tutorialstatus", req -> reply);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(AboutMe.class.getName(), nextScreen(splash).getComponent().getClassName());
        }
    }

    @Test
    public void laterLaunchOfADoctorGoesToTheTutorial() throws Exception {
        SmartApplication.instance.putString("selected_locale", "en");
        // Role "1" with user id "1" sends the splash to the tutorial instead of AboutMe.
        SmartApplication.instance.putString("role_id", "1");
        SmartApplication.instance.putString("getUserId", "1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(TutorialActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tutorial() throws Exception {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewpager);
        CirclePageIndicator indicator = (CirclePageIndicator) tutorial.findViewById(R.id.pageIndicator);
        // The tutorial has four pages.
        assertEquals(4, pager.getAdapter().getCount());

        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            // The indicator keeps its page in a private field, read through reflection, and must
            // follow each page change.
            assertEquals(page, (int) ReflectionHelpers.getField(indicator, "currentPage"));
        }
        // Skip works from any page.
        tutorial.findViewById(R.id.btnSkip).performClick();

        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(AboutMe.class.getName(), next.getComponent().getClassName());
        // The "spalsh" extra tells AboutMe it was reached from the start path.
        assertTrue(next.getBooleanExtra("spalsh", false));
        // Skipping marks the tutorial done in SP_TUTORIAL.
        assertEquals("Done", prefs("SP_TUTORIAL"));
        assertEquals("1", prefs("indenitifier"));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void tutorialShowsArabicPagesInArabic() {
        // With the Arabic locale stored, the tutorial loads its Arabic images.
        SmartApplication.instance.putString("selected_locale", "ar");
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();

        ImageView image = (ImageView) tutorial.findViewById(R.id.imgHome);
        assertEquals(R.drawable.ic_page_home_ar, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aboutPage() throws Exception {
        // Stored beforehand, as the splash or tutorial would leave it.
        SmartApplication.instance.putString("indenitifier", "1");
        final AboutMe about = Robolectric.buildActivity(AboutMe.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutMe.class).putExtra("spalsh", true)).setup().get();
        final TextView name = (TextView) about.findViewById(R.id.txt_dr_name);
        final ImageView picture = (ImageView) about.findViewById(R.id.img_dr_image);

        // Name and picture load asynchronously, so both are awaited together.
        waitUntil(() -> name.length() > 0 && picture.getDrawable() != null);
        assertEquals("Dr. Jane Doe", name.getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.aboutMe_tv)).getText().toString().startsWith("Clinical nutritionist"));
        // The picture is loaded through Picasso.
        assertTrue(picture.getDrawable().getClass().getName().endsWith("PicassoDrawable"));

        // Next goes to HomeActivity_New and closes the about page.
        about.findViewById(R.id.btn_next).performClick();
        assertEquals(HomeActivity_New.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }
}
