/*
 * Runs the splash screen, the first-launch language choice, and the choice of the first real
 * screen. onCreate re-applies a stored "en" or "ar" locale. initViews fades in the logo and, when
 * no locale is stored, fades in the picker; after that fade, the drop-down list slides in 50 ms
 * later. Picking English or Arabic stores the locale and sets role_id to "3", then calls
 * checkTutorialStatus; with a locale already stored, prepareLayout calls it after 2 s instead.
 * checkTutorialStatus asks the server for the tutorial status: "1" opens TutorialActivity, and
 * every other outcome goes through openNextScreen, which picks TutorialActivity or AboutMe by
 * role_id and clears the task. handler and showListRunnable are kept in fields so onPause can
 * cancel the pending slide-in.
 */
package com.beldetec.handy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drhanadi.R;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the splash view of the app
 */

public class SplashActivity extends ToolbarActivity {

    private ImageView logoView;
    private LinearLayout splashLayout;
    private RelativeLayout languageLayout;
    public LinearLayout dropDownLayout;
    private SmartTextView englishView;
    private SmartTextView arabicView;
    private SmartTextView languageTitle;
    /**
     * Null until the picker's fade-in ends, so onPause checks it before cancelling.
     */
    public Handler handler;
    public Runnable showListRunnable;
    /**
     * The intro runnable sets this to true, so the first title tap runs the hide branch of
     * toggleLanguageList.
     */
    boolean isDropDownShown = false;

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
        logoView = (ImageView) findViewById(R.id.splash_logo_iv);
        splashLayout = (LinearLayout) findViewById(R.id.splash_ll);
        languageLayout = (RelativeLayout) findViewById(R.id.select_language_rl);
        englishView = (SmartTextView) findViewById(R.id.english_tv);
        arabicView = (SmartTextView) findViewById(R.id.arabic_tv);
        languageTitle = (SmartTextView) findViewById(R.id.select_language_tv);
        dropDownLayout = (LinearLayout) findViewById(R.id.drop_down_ll);
        // prepareLayout and the check below read the same preference with opposite tests, so a
        // launch takes exactly one path: the timed advance or the picker.
        prepareLayout();
        // No language chosen yet: show the language picker
        if (TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("selected_locale", ""))) {
            languageLayout.setVisibility(View.VISIBLE);
            Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_anmation);
            // Overrides the animation resource's own duration, so the picker fades in over one
            // second.
            startAnimation.setDuration(1000);
            // The drop-down slide-in is chained to the end of this fade.
            startAnimation.setAnimationListener(showAnimationListener);
            languageLayout.startAnimation(startAnimation);
        }
    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    /**
     * Fades the logo in. When a language was chosen on an earlier launch there is no picker, so
     * the app goes on by itself after a short pause, as the first launch does after the pick.
     */
    private void prepareLayout() {
        // The logo fades in on both paths, whether or not a locale is stored.
        logoView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_anmation));
        if (!TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("selected_locale", ""))) {
            // The 2000 ms delay counts from the start of the logo fade.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkTutorialStatus();
                }
            }, 2000);
        }
    }

    @Override
    public void initData() {
        // Each launch overwrites these two preference keys with the domain_name_image resource
        // plus a fixed file name.
        SmartApplication.instance.putString("getImage", getString(R.string.domain_name_image)+"Image_from_Skype.png");
        SmartApplication.instance.putString("getImageSelect", getString(R.string.domain_name_image)+"defaultcountry.png");
    }

    /**
     * The flag flips at once rather than at animation end, so a second tap during a slide reverses
     * it. The show branch makes the list visible before sliding it out, and the hide branch sets
     * GONE only from hideAnimationListener once the slide-in ends.
     */
    public void toggleLanguageList() {

        if (!isDropDownShown) {
            dropDownLayout.setVisibility(View.VISIBLE);
            Animation showAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideout_animation);
            dropDownLayout.startAnimation(showAnim);
            isDropDownShown = true;
        } else {
            Animation hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidein_animation);
            hideAnimation.setAnimationListener(hideAnimationListener);
            dropDownLayout.startAnimation(hideAnimation);
            isDropDownShown = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-apply a previously chosen language
        if (!TextUtils.isEmpty(SmartApplication.instance.getPreferences().getString("selected_locale", ""))) {
            String languageCode = "";
            // Only "en" and "ar", in any letter case, are applied; any other stored value returns
            // early and leaves the locale unchanged.
            if (SmartApplication.instance.getPreferences().getString("selected_locale", "").equalsIgnoreCase("en"))
                languageCode = "en";
            else if (SmartApplication.instance.getPreferences().getString("selected_locale", "").equalsIgnoreCase("ar"))
                languageCode = "ar";
            else return;
            AppUtils.setLocale(this, languageCode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the 50 ms slide-in if the screen pauses before it runs.
        if (handler != null)
            handler.removeCallbacks(showListRunnable);
    }

    public void openNextScreen() {


            // role_id defaults to "3" when none is stored.
            Log.d("@@@@role_id",SmartApplication.instance.getPreferences().getString("role_id", "3"));

            Intent intent;

            // Any role_id other than "3" opens TutorialActivity; "3" opens AboutMe and also stores
            // "indenitifier" as "1".
            if(!SmartApplication.instance.getPreferences().getString("role_id", "3").equalsIgnoreCase("3")){
                intent = new Intent(this, TutorialActivity.class);
            }else{
                intent = new Intent(this, AboutMe.class);
                SmartApplication.instance.putString("indenitifier", "1");
            }
            // NEW_TASK with CLEAR_TASK removes the existing task's activities, so the opened
            // screen becomes the root and Back does not return to the splash.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAfterTransition();

        finishScreen();
    }

    private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Kept in fields rather than locals so onPause can remove the pending runnable.
            handler = new Handler();
            showListRunnable = new Runnable() {
                @Override
                public void run() {
                    // Overrides the resource duration to 500 ms.
                    Animation showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideout_animation);
                    showAnimation.setDuration(500);
                    dropDownLayout.startAnimation(showAnimation);
                    isDropDownShown = true;
                }
            };
            handler.postDelayed(showListRunnable, 50);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The list is hidden only if it is still visible. Its finished animation is cleared
            // first, then the list is set to GONE.
            if (dropDownLayout.getVisibility() == View.VISIBLE) {
                dropDownLayout.clearAnimation();
                dropDownLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    public void onPostInit() {
        // The title toggles the list. Each language row applies its locale at once, stores it, and
        // moves on through the tutorial check.
        languageTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleLanguageList();
            }
        });
        englishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.setLocale(SplashActivity.this, "en");
                SmartApplication.instance.putString("selected_locale", "en");
                // role_id is forced to "3" for either language, so when checkTutorialStatus falls
                // through to openNextScreen, AboutMe is chosen.
                SmartApplication.instance.putString("role_id", "3");
                checkTutorialStatus();
            }
        });

        arabicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the English row, with "ar".
                AppUtils.setLocale(SplashActivity.this, "ar");
                SmartApplication.instance.putString("selected_locale", "ar");
                SmartApplication.instance.putString("role_id", "3");
                checkTutorialStatus();
            }
        });
    }

    public void checkTutorialStatus() {

        // Both callbacks hide this dialog before any navigation.
        AppUtils.showProgressDialog(this);
        final Map<String,String> params = new HashMap<String,String>();
        // Sends "0" when no user id is stored.
        params.put("user_id", SmartApplication.instance.getPreferences().getString("getUserId", "0"));
        HashMap<RequestManager.RequestKeys, Object> map = new HashMap<RequestManager.RequestKeys, Object>();
        map.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) +"tutorialstatus");
        map.put(RequestManager.RequestKeys.CONTEXT, SplashActivity.this);
        map.put(RequestManager.RequestKeys.TAG, "get_packs");
        map.put(RequestManager.RequestKeys.PARAMS, params);
        map.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
                // Without an answer the app goes on as for a status other than "1".
                openNextScreen();
            }

            @Override
            public void onResponse(JSONObject jsonObject, boolean cached, int statusCode) {
                AppUtils.hideProgressDialog();
                // Any status other than 200 goes straight to openNextScreen.
                if (statusCode == 200) {
                    try
                    {
                        // getString throws JSONException when "data" is absent, which ends in the
                        // same catch and openNextScreen.
                        Log.d("apicallinggg", "apicallinggg" + jsonObject.getString("data"));
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Only the first data entry is read. An empty array or a missing status
                        // throws JSONException, and the app goes on as for any other status.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        // Status "1" opens TutorialActivity and closes this screen. Any other
                        // status goes through openNextScreen.
                        if(jsonObject1.getString("status").equalsIgnoreCase("1")) {

                            // Unlike openNextScreen, this launch adds no task-clearing flags and
                            // relies on finishScreen to close the splash.
                            Intent intent = new Intent(SplashActivity.this, TutorialActivity.class);
                            startActivity(intent);
                            finishScreen();

                        }else
                            openNextScreen();
                    }
                    catch (JSONException e)
                    {
                        // After logging, the app still moves on, so a bad answer never leaves the
                        // user on the splash.
                        e.printStackTrace();
                        openNextScreen();
                    }


                } else
                    openNextScreen();
            }
        });
        RequestManager.getInstance(this).sendRequest(map, true);
    }

}
