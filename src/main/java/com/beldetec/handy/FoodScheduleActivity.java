/*
 * Shows one food schedule: the admin's photo and name from the adminDetails JSON that
 * DummyActivity saves in preferences, plus the schedule name and description passed as the intent
 * extras nutrition_name and food_description. An optional url extra controls an attachment button,
 * which is hidden when url is empty or absent and otherwise opens ShowDocumentActivity with the
 * same url. The toolbar shows a back arrow that matches the locale and routes its tap to
 * onBackPressed.
 */
package com.beldetec.handy;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.customViews.RoundedImageView;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.SmartApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class will show food information
 */
public class FoodScheduleActivity extends LocationDrawerActivity {

    private SmartTextView attachmentButton;

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, final Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle mDrawerToggle) {
        super.setupActionBar(actionBar, toolbar, mDrawerToggle);

        //  init toolbar
        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ?
                R.drawable.back : R.drawable.back_ar);

        // bind click listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_food_schedule;
    }

    @Override
    public void initViews() {
        super.initViews();

        //	init views
        setHeaderTitle(getString(R.string.food_schedule));
        RoundedImageView adminImage = (RoundedImageView) findViewById(R.id.admin_profile_iv);
        SmartTextView adminNameText = (SmartTextView) findViewById(R.id.admin_name_tv);
        SmartTextView foodScheduleName = (SmartTextView) findViewById(R.id.food_schedule_tv);
        SmartTextView foodScheduleDetails = (SmartTextView) findViewById(R.id.food_schedule_details_tv);
        attachmentButton = (SmartTextView) findViewById(R.id.btnShowAttached);

        //	get admin info from prefs
        try {
            // If no admin was saved, the no_data default is not valid JSON, so parsing throws and
            // the photo and name keep their layout values; a missing image, firstname or lastname
            // key stops at that point too.
            JSONObject admin = new JSONObject(SmartApplication.instance.getPreferences().getString("adminDetails", "no_data"));
            String tempImage = admin.getString("image");
            // An empty image string falls back to the grey profile drawable instead of a Picasso
            // load.
            if (!TextUtils.isEmpty(tempImage)) {
                Picasso.with(FoodScheduleActivity.this).load(tempImage).into(adminImage);
            } else
                adminImage.setImageResource(R.drawable.profile_grey);
            adminNameText.setText(admin.getString("firstname") + " " + admin.getString("lastname"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        //	init food
        foodScheduleName.setText(getIntent().getStringExtra("nutrition_name"));
        foodScheduleDetails.setText(getIntent().getStringExtra("food_description"));

    }

    @Override
    public void initListeners() {
        super.initListeners();

        //	check attachment
        if (TextUtils.isEmpty(getIntent().getStringExtra("url")))
            attachmentButton.setVisibility(View.GONE);
        else
            attachmentButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        super.initData();

        //	bind click listener
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //	open doc file
                Intent intent = new Intent(FoodScheduleActivity.this, ShowDocumentActivity.class);
                intent.putExtra("url", getIntent().getStringExtra("url"));
                startActivity(intent);
            }
        });

    }

}
