/*
 * Lets the doctor answer one consumer's request with a written food schedule and an optional
 * attachment, or share the schedule as text. initViews reads the consumer_details parcelable and
 * parses the first object of its getSummary JSON array into userDetails. setupPager then turns
 * that object into argument bundles for a two-page personal/medical pager, with two selector icons
 * marking the page. initData wires the buttons: attach opens a camera-or-file chooser whose result
 * lands in attachmentPath, share sends the text through the system share sheet, and send posts it
 * to userFoodNotificationResponse, then returns to DocMainActivity.
 */
package com.beldetec.handy;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.SmartButton;
import com.beldetec.smart.customViews.SmartEditText;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocRespondActivity extends LocationDrawerActivity {

    /**
     * Set in initViews before setupPager reads it; its string fields fill the two detail
     * fragments.
     */
    private JSONObject userDetails;
    private ViewPager pager;
    public ImageView selector1Icon;
    public ImageView selector2Icon;
    /**
     * The request being answered. Its getters supply both screen text and request parameters:
     * getBrand as to_user_id, getUnit as nutrition_id, getCode as timestamp, and getDescription as
     * the id of an existing schedule.
     */
    public ProductInfo consumerDetails;
    public SmartEditText foodScheduleEdit;
    public NestedScrollView scrollView;
    private SmartButton sendButton;
    private SmartButton shareButton;
    private SmartButton attachButton;
    /**
     * Empty until an attachment is chosen; each later choice overwrites it, and sendFoodSchedule
     * sends whatever value it holds.
     */
    private String attachmentPath = "";
    /**
     * The schedule field's scroll-down listener: added when the field gains focus, removed when it
     * loses it, so one at a time is active.
     */
    private View.OnLayoutChangeListener scrollOnLayout;

    /**
     * Copies fixed userDetails keys into two bundles. Each bundle has its own try block, so a
     * missing medical key does not stop the personal data. Within a block, getString throws on the
     * first missing key and every later put is skipped; e.g. without "email", only firstname and
     * lastname reach the personal bundle.
     */
    private void setupPager(ViewPager pager) {
        RespondPagerAdapter adapter = new RespondPagerAdapter(getSupportFragmentManager());
        com.beldetec.handy.UserDetailsFragment.UserDetailsPersonalFragment personalFragment = new com.beldetec.handy.UserDetailsFragment.UserDetailsPersonalFragment();
        com.beldetec.handy.UserDetailsFragment.UserDetailsMedicalFragment medicalFragment = new com.beldetec.handy.UserDetailsFragment.UserDetailsMedicalFragment();
        Bundle personalData = new Bundle();
        Bundle medicalData = new Bundle();

        try {
            personalData.putString("firstname", userDetails.getString("firstname"));
            personalData.putString("lastname", userDetails.getString("lastname"));
            personalData.putString("email", userDetails.getString("email"));
            personalData.putString("mobile", userDetails.getString("mobile"));
            personalData.putString("age", userDetails.getString("age"));
            // The stored values "1" and "2" become the localized male and female strings; any
            // other value is shown exactly as stored.
            if (userDetails.getString("gender").equalsIgnoreCase("1")) {
                personalData.putString("gender", getString(R.string.male));
            } else if (userDetails.getString("gender").equalsIgnoreCase("2")) {
                personalData.putString("gender", getString(R.string.female));
            } else
                personalData.putString("gender", userDetails.getString("gender"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            medicalData.putString("chronic_disease", userDetails.getString("chronic_disease"));
            medicalData.putString("allergies_from_any_kind_of_food", userDetails.getString("allergies_from_any_kind_of_food"));
            medicalData.putString("kind_of_food_you_like", userDetails.getString("kind_of_food_you_like"));
            medicalData.putString("any_psychiatric_illness", userDetails.getString("any_psychiatric_illness"));
            medicalData.putString("height", userDetails.getString("height"));
            medicalData.putString("weight", userDetails.getString("weight"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        personalFragment.setArguments(personalData);
        medicalFragment.setArguments(medicalData);

        adapter.addFragment(personalFragment, "");
        adapter.addFragment(medicalFragment, "");

        pager.setAdapter(adapter);
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle) {
        super.setupActionBar(actionBar, toolbar, actionBarDrawerToggle);

        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().
                getString("selected_locale", "en").equals("en")
                ? R.drawable.back
                : R.drawable.back_ar);
        // Goes through onBackPressed after AppUtils.hideKeyboard, so any back handling in that
        // method also applies to the toolbar arrow.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(getApplicationContext());
                onBackPressed();
            }
        });
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_doc_respond;
    }

    @Override
    public void initViews() {
        super.initViews();

        setHeaderTitle(getString(R.string.respond));
        final SmartTextView nutritionNameText = (SmartTextView) findViewById(R.id.nutrition_name_tv);
        foodScheduleEdit = (SmartEditText) findViewById(R.id.food_schedule_et);
        shareButton = (SmartButton) findViewById(R.id.respond_share_btn);
        sendButton = (SmartButton) findViewById(R.id.respond_send_btn);
        pager = (ViewPager) findViewById(R.id.user_detail_viewpager);
        selector1Icon = (ImageView) findViewById(R.id.selector1_iv);
        selector2Icon = (ImageView) findViewById(R.id.selector2_iv);
        attachButton = (SmartButton) findViewById(R.id.respond_attached_btn);
        scrollView = (NestedScrollView) findViewById(R.id.scroll);
        consumerDetails = getIntent().getParcelableExtra("consumer_details");

        try {
            // getSummary holds JSON array text, and only its first element is used.
            userDetails = new JSONArray(consumerDetails.getSummary()).getJSONObject(0);
            Log.d("@@USER_DETAIL", userDetails.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keeps both detail pages created, so swiping between them does not rebuild either
        // fragment.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 highlights the first selector icon; any other page highlights the second.
                if (position == 0) {
                    selector1Icon.setImageResource(R.drawable.circle_blue);
                    selector2Icon.setImageResource(R.drawable.circle_white);
                } else {
                    selector1Icon.setImageResource(R.drawable.circle_white);
                    selector2Icon.setImageResource(R.drawable.circle_blue);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs after userDetails has been parsed above, because setupPager reads its fields.
        setupPager(pager);

        // The text view is filled from getWeight, and an existing schedule from getSku is
        // prefilled.
        nutritionNameText.setText(consumerDetails.getWeight());
        if (!TextUtils.isEmpty(consumerDetails.getSku())){
            foodScheduleEdit.setText(consumerDetails.getSku());
            // Puts the cursor after the prefilled text so typing continues at its end.
            foodScheduleEdit.setSelection(foodScheduleEdit.getText().length());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code openAttachmentChooser starts the chooser with.
        switch (requestCode) {
            case 101:
                // A cancelled camera or picker leaves the attachment as it was.
                if (resultCode != RESULT_OK)
                    break;
                // Without result data the camera wrote to the output uri
                boolean isCamera = true;
                if (data != null) {
                    String action = data.getAction();
                    // A returned intent counts as the camera only when its action is
                    // ACTION_IMAGE_CAPTURE; any other action means a file was picked from the
                    // chooser.
                    isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }

                if (isCamera) {
                    // For the camera, the path comes from getImagePath rather than from the
                    // returned intent.
                    attachmentPath = getImagePath();
                } else {
                    // A pick without a uri returns early and keeps the previous attachment.
                    if (data.getData() == null) {
                        return;
                    }
                    attachmentPath = getPathFromUri(data.getData());
                    // The picked uri is turned into a path, and fixImageOrientation's return value
                    // replaces it.
                    attachmentPath = fixImageOrientation(attachmentPath);
                }

                break;
        }
    }

    /**
     * Holds the personal and medical fragments in the order added; titles are kept in a parallel
     * list but are always empty here.
     */
    private class RespondPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public RespondPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Uses the views and consumerDetails set in initViews, so those must already be assigned.
     */
    @Override

    public void initData() {
        super.initData();

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser opens when requestCameraPermissions returns true; otherwise it opens
                // once the asked permissions are granted.
                if (requestCameraPermissions())
                    openAttachmentChooser();
            }
        });

        foodScheduleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Storing the new listener in scrollOnLayout lets the focus-loss branch remove
                    // this same instance.
                    scrollView.addOnLayoutChangeListener(scrollOnLayout = new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // On any layout change of the scroll view, a scroll to the bottom is
                            // posted 100 ms later, so it runs after the new layout is in place and
                            // the schedule field stays in view.
                            scrollView.postDelayed((new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                                }
                            }), 100);
                        }
                    });
                } else {
                    scrollView.removeOnLayoutChangeListener(scrollOnLayout);
                }
            }
        });

        foodScheduleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                // While a finger is down on the schedule field, its parent is told not to
                // intercept touches, so a drag scrolls the text inside the field instead of the
                // outer scroll view. ACTION_UP hands interception back.
                if (view.getId() == R.id.food_schedule_et) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }

                // Returning false keeps the field's own touch handling, such as cursor placement
                // and selection.
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send and share both need non-empty schedule text; empty text shows a field
                // error, with a message specific to each button.
                if (!TextUtils.isEmpty(foodScheduleEdit.getText().toString())) {
                    sendFoodSchedule();
                } else
                    AppUtils.showFieldError(DocRespondActivity.this, foodScheduleEdit, true, getString(R.string.fill_schedule_sending));
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(foodScheduleEdit.getText().toString())) {
                    // The shared text is the localized heading, a newline, then the schedule.
                    String shareBody = getString(R.string.handi_food_schedule) + "\n" + foodScheduleEdit.getText().toString();
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
                } else
                    AppUtils.showFieldError(DocRespondActivity.this, foodScheduleEdit, true, getString(R.string.fill_schedule_sharing));
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The attach tap that asked for the permissions goes on once every one is granted.
        if (cameraPermissionsGranted(requestCode, grantResults))
            openAttachmentChooser();
    }

    @Override
    public boolean shouldConsumeTouch() {
        return false;
    }

    /**
     * Builds a system chooser for an image or PDF. The first activity that handles
     * ACTION_IMAGE_CAPTURE is added as an extra camera option, and the break means at most one
     * camera app is offered. Its intent is pinned to that component, with EXTRA_OUTPUT set to the
     * uri from createImageUri. The result returns to onActivityResult under request code 101.
     */
    public void openAttachmentChooser() {
        List<Intent> yourIntentsList = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra("return-data", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
            yourIntentsList.add(intent);
            break;
        }
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Create the chooser
        Intent chooserIntent = Intent.createChooser(intent, "Select Image");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, yourIntentsList.toArray(new Parcelable[yourIntentsList.size()]));
        startActivityForResult(chooserIntent, 101);
    }

    /**
     * Shows a progress dialog and posts the schedule fields together with the attachment path. The
     * dialog is hidden on error and after every response.
     */
    public void sendFoodSchedule() {
        AppUtils.showProgressDialog(DocRespondActivity.this);

        Map<String, String> prePlansInfo = new HashMap<>();
        // The sender id comes from the getUserId preference, and "no_data" is sent if it was never
        // stored.
        prePlansInfo.put("user_id", SmartApplication.instance.getPreferences().getString("getUserId", "no_data"));
        prePlansInfo.put("to_user_id", consumerDetails.getBrand());
        prePlansInfo.put("food_schedule", foodScheduleEdit.getText().toString());
        prePlansInfo.put("nutrition_id", consumerDetails.getUnit());
        prePlansInfo.put("timestamp", consumerDetails.getCode());
        // A non-empty getDescription marks an edit of an existing schedule, sending is_update "1"
        // with that id. Otherwise is_update and foodSchedule_id are both "0"; e.g. a description
        // of "57" sends is_update=1 and foodSchedule_id=57.
        if (!TextUtils.isEmpty(consumerDetails.getDescription())){
            prePlansInfo.put("is_update", "1");
            prePlansInfo.put("foodSchedule_id", consumerDetails.getDescription());
        } else {
            prePlansInfo.put("is_update", "0");
            prePlansInfo.put("foodSchedule_id", "0");
        }

        Map<RequestManager.RequestKeys, Object> requestArgs = new HashMap<>();
        requestArgs.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "userFoodNotificationResponse");
        requestArgs.put(RequestManager.RequestKeys.CONTEXT, DocRespondActivity.this);
        requestArgs.put(RequestManager.RequestKeys.TAG, "get_packs");
        requestArgs.put(RequestManager.RequestKeys.PARAMS, prePlansInfo);
        requestArgs.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean cached, int code) {
                // On 200 the screen is replaced by DocMainActivity; a 400 only shows the
                // make_changes toast, and other codes just close the dialog.
                if (code == 200) {
                    Toast.makeText(DocRespondActivity.this, getString(R.string.food_schedule_sent), Toast.LENGTH_LONG).show();
                    Intent docMainPage = new Intent(DocRespondActivity.this, DocMainActivity.class);
                    // Edits return to the user list page and new replies to the home page,
                    // matching the set_page values that DocMainActivity reads.
                    docMainPage.putExtra("set_page", !TextUtils.isEmpty(consumerDetails.getDescription()) ? "edit" : "respond");
                    // The doctor home below this screen is replaced, not stacked twice.
                    docMainPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(docMainPage);
                    supportFinishAfterTransition();

                } else if (code == 400) {
                    AppUtils.showToast(DocRespondActivity.this, getString(R.string.make_changes), Toast.LENGTH_SHORT);
                }
                AppUtils.hideProgressDialog();
            }
        });
        // The attachment path goes with the request as it stands, which is the empty string when
        // nothing was attached.
        RequestManager.getInstance(this).sendRequestWithFile(requestArgs, attachmentPath, false);
    }
}
