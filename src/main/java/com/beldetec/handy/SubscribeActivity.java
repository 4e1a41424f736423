/*
 * Shows one consumer's profile and their food schedules, and lets the viewer edit, attach an image
 * to, share and send back a schedule entry. initViews reads the "consumer_details" extra and
 * parses its summary into userDetails, which fills a two-page pager (personal, then medical) with
 * two dot indicators. initListeners then calls loadSchedules, which needs the consumerDetails and
 * contentMapper that initViews sets. A successful load replaces scheduleItems and builds a fresh
 * ScheduleAdapter whose rows call back into sendFoodSchedule, openAttachmentChooser and the
 * scheduleEdited flag. The image chosen through onActivityResult is kept in attachmentPath and
 * uploaded with every later send.
 */
package com.beldetec.handy;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.SmartButton;
import com.beldetec.smart.customViews.SmartEditText;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.parser.CartDataParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActivity extends LocationDrawerActivity {

    public RecyclerView scheduleList;
    /**
     * Rows of the schedule list, each a ContentValues read by key ("description", "admin_name",
     * "response_date", "foodSchedule_id"). The list is replaced only when a load returns a
     * non-empty "data" array.
     */
    public ArrayList<ContentValues> scheduleItems = new ArrayList<>();
    public ImageView selector1View;
    public ImageView selector2View;
    public CartDataParser contentMapper;
    public ScheduleAdapter scheduleAdapter;
    /**
     * One flag for the whole screen, not per row. Any row's text change after binding sets it, and
     * any send response clears it, whether the code is 200, 400 or another.
     */
    public boolean scheduleEdited = false;
    private ViewPager detailPager;
    private ProductInfo consumerDetails;
    /**
     * First object of the JSON array in the consumer's summary. It stays null when the summary
     * does not parse.
     */
    private JSONObject userDetails;
    /**
     * Empty until onActivityResult stores a picture path. Nothing here clears it after a send, so
     * later sends upload the same file again.
     */
    private String attachmentPath = "";

    /**
     * Each bundle is filled inside its own try block. A missing key in the personal data stops the
     * remaining personal fields but does not stop the medical fields; for example, without "age",
     * the "gender" field is also skipped.
     */
    private void setupPager(ViewPager viewPager) {
        PagerFragmentAdapter pagerFragmentAdapter = new PagerFragmentAdapter(getSupportFragmentManager());
        com.beldetec.handy.UserDetailsFragment.UserDetailsPersonalFragment personalFragment = new com.beldetec.handy.UserDetailsFragment.UserDetailsPersonalFragment();
        Bundle personalDetails = new Bundle();
        try {
            personalDetails.putString("firstname", userDetails.getString("firstname"));
            personalDetails.putString("lastname", userDetails.getString("lastname"));
            personalDetails.putString("email", userDetails.getString("email"));
            personalDetails.putString("mobile", userDetails.getString("mobile"));
            personalDetails.putString("age", userDetails.getString("age"));
            String gender = userDetails.getString("gender");
            // "1" maps to the male string and "2" to the female string. Any other value, such as
            // "3" or "", is shown unchanged.
            gender = gender.equals("1") ? getString(R.string.male) : gender.equals("2") ? getString(R.string.female) : gender;
            personalDetails.putString("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        com.beldetec.handy.UserDetailsFragment.UserDetailsMedicalFragment medicalFragment = new com.beldetec.handy.UserDetailsFragment.UserDetailsMedicalFragment();
        Bundle medicalDetails = new Bundle();
        try {
            medicalDetails.putString("chronic_disease", userDetails.getString("chronic_disease"));
            medicalDetails.putString("allergies_from_any_kind_of_food", userDetails.getString("allergies_from_any_kind_of_food"));
            medicalDetails.putString("kind_of_food_you_like", userDetails.getString("kind_of_food_you_like"));
            medicalDetails.putString("any_psychiatric_illness", userDetails.getString("any_psychiatric_illness"));
            medicalDetails.putString("height", userDetails.getString("height"));
            medicalDetails.putString("weight", userDetails.getString("weight"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        personalFragment.setArguments(personalDetails);
        medicalFragment.setArguments(medicalDetails);

        // Titles are empty and insertion order sets the pages. Page 0 is personal and page 1 is
        // medical, which is what the selector dots in onPageSelected assume.
        pagerFragmentAdapter.addFragment(personalFragment, "");
        pagerFragmentAdapter.addFragment(medicalFragment, "");


        viewPager.setAdapter(pagerFragmentAdapter);
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle) {
        super.setupActionBar(actionBar, toolbar, actionBarDrawerToggle);
        // "en" is also the default when no locale is stored. Any other locale gets the mirrored
        // back arrow.
        final String language = SmartApplication.instance.getPreferences().getString("selected_locale", "en");
        toolbar.setNavigationIcon(language.equals("en") ? R.drawable.back : R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon acts exactly like the system back button.
                onBackPressed();
            }
        });

    }

    /**
     * Posts the schedule text, uploading attachmentPath as the file. When the consumer's description
     * is empty, the post counts as new: is_update is "0" and the passed scheduleId is replaced by
     * "0". Otherwise is_update is "1" and the row's id is sent.
     */
    public void sendFoodSchedule(String scheduleText, String scheduleId) {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        // "no_data" is sent when no user id is stored.
        params.put("user_id", SmartApplication.instance.getPreferences().getString("getUserId", "no_data"));
        // The recipient is the consumer's brand field, the same value loadSchedules sends as
        // user_id.
        params.put("to_user_id", consumerDetails.getBrand());
        params.put("food_schedule", scheduleText);
        params.put("nutrition_id", consumerDetails.getUnit());
        params.put("timestamp", consumerDetails.getCode());
        if (!TextUtils.isEmpty(consumerDetails.getDescription())) {
            params.put("is_update", "1");
        } else {
            params.put("is_update", "0");
            scheduleId = "0";
        }
        params.put("foodSchedule_id", scheduleId);
        HashMap<RequestManager.RequestKeys, Object> requestParameters = new HashMap<RequestManager.RequestKeys, Object>();
        requestParameters.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "userFoodNotificationResponse");
        requestParameters.put(RequestManager.RequestKeys.CONTEXT, this);
        requestParameters.put(RequestManager.RequestKeys.TAG, "get_packs");
        requestParameters.put(RequestManager.RequestKeys.PARAMS, params);
        requestParameters.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject jsonObject, boolean cached, int responseCode) {
                // The flag is cleared before the code is checked, so sending again needs a fresh
                // edit even after a 400.
                scheduleEdited = false;
                if (responseCode == 200) {
                    Toast.makeText(SubscribeActivity.this, getString(R.string.food_schedule_sent), Toast.LENGTH_LONG).show();
                    // On success the list is fetched again, which replaces scheduleItems and the
                    // adapter.
                    loadSchedules();

                } else if (responseCode == 400) {
                    AppUtils.showMessage(SubscribeActivity.this, getString(R.string.make_changes), Snackbar.LENGTH_LONG);
                }
                // For codes other than 200 and 400 the dialog is only dismissed. onError also
                // leaves scheduleEdited unchanged.
                AppUtils.hideProgressDialog();
            }
        });
        // attachmentPath is passed as it stands, which is an empty string if no picture was ever
        // chosen.
        RequestManager.getInstance(this).sendRequestWithFile(requestParameters, attachmentPath, false);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.subscrib_layout;
    }

    @Override
    public void initViews() {
        super.initViews();

        // The parser must exist before loadSchedules' response arrives, because the response uses
        // it.
        contentMapper = new CartDataParser(this);
        selector1View = (ImageView) findViewById(R.id.selector1_iv);
        selector2View = (ImageView) findViewById(R.id.selector2_iv);

        detailPager = (ViewPager) findViewById(R.id.user_detail_viewpager);
        scheduleList = (RecyclerView) findViewById(R.id.rvSubscribe);
        scheduleList.setHasFixedSize(true);
        scheduleList.setLayoutManager(new LinearLayoutManager(this));


        consumerDetails = getIntent().getParcelableExtra("consumer_details");
        try {
            // The summary is a JSON array held as a string, and only its first element is used. A
            // parse failure leaves userDetails null.
            userDetails = new JSONArray(consumerDetails.getSummary()).getJSONObject(0);
            Log.d("@@USER_DETAIL", userDetails.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A limit of 2 keeps both detail pages in memory, so swiping does not rebuild them.
        detailPager.setOffscreenPageLimit(2);

        detailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights the first dot. Any other position, which with two pages
                // can only be 1, highlights the second.
                if (position == 0) {
                    selector1View.setImageResource(R.drawable.circle_blue);
                    selector2View.setImageResource(R.drawable.circle_white);
                } else {
                    selector1View.setImageResource(R.drawable.circle_white);
                    selector2View.setImageResource(R.drawable.circle_blue);
                }

            }
        });

        // The pager is built only after userDetails has been parsed, because setupPager reads it.
        setupPager(detailPager);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setHeaderTitle(getString(R.string.schedule));
        // The list loads once the header is set. It relies on consumerDetails and contentMapper,
        // which initViews assigns.
        loadSchedules();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageCaptureIntent) {
        super.onActivityResult(requestCode, resultCode, imageCaptureIntent);
        // 101 is the request code used by openAttachmentChooser.
        if (requestCode == 101) {
            // A cancelled camera or picker leaves attachmentPath as it was.
            if (resultCode != RESULT_OK)
                return;
            // Without result data the picture came from the camera
            boolean isCamera = true;
            if (imageCaptureIntent != null) {
                final String action = imageCaptureIntent.getAction();
                // A result whose action is ACTION_IMAGE_CAPTURE counts as a camera result. Any
                // other action, or none at all, goes the gallery way.
                isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            String path;
            if (isCamera) {
                // The camera wrote to the URI that createImageUri gave openAttachmentChooser, so
                // the path comes from getImagePath rather than from the result.
                path = getImagePath();
            } else {
                // A gallery result without a data URI leaves attachmentPath unchanged.
                if (imageCaptureIntent.getData() == null)
                    return;
                Uri uri = imageCaptureIntent.getData();
                // The raw path is stored first and then replaced by the result of
                // fixImageOrientation.
                attachmentPath = getPathFromUri(uri);
                path = fixImageOrientation(attachmentPath);
            }

            attachmentPath = path;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The attach tap that asked for the permissions goes on once every one is granted.
        if (cameraPermissionsGranted(requestCode, grantResults))
            openAttachmentChooser();
    }

    public void openAttachmentChooser() {
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        // Only activities that answer ACTION_IMAGE_CAPTURE are listed. An empty list leaves
        // cameraIntents empty, so the chooser shows only the content picker.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Only the first camera app is offered in the chooser
        Iterator<ResolveInfo> iterator = listCam.iterator();
        if (iterator.hasNext()) {
            ResolveInfo res = iterator.next();
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra("return-data", true);
            // The camera saves its picture to this URI, which onActivityResult later reads through
            // getImagePath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("*/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Image");
        // The camera intent is shown in the chooser next to the content-picker targets.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        // onActivityResult acts only on this request code, 101.
        startActivityForResult(chooserIntent, 101);
    }

    public void loadSchedules() {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        // The consumer's brand is sent as user_id. The logged-in user and their role go as
        // admin_id and admin_type, each defaulting to "0".
        params.put("user_id", consumerDetails.getBrand());
        params.put("admin_id", SmartApplication.instance.getPreferences().getString("getUserId", "0"));
        params.put("admin_type", SmartApplication.instance.getPreferences().getString("role_id", "0"));
        // This comes from the launching intent and is null when the extra is absent.
        params.put("foodSchedule_id", getIntent().getStringExtra("foodSchedule_id"));
        params.put("nutrition_id", consumerDetails.getUnit());
        HashMap<RequestManager.RequestKeys, Object> requestParameters = new HashMap<RequestManager.RequestKeys, Object>();
        requestParameters.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "getAllScheduleList");
        requestParameters.put(RequestManager.RequestKeys.CONTEXT, getApplicationContext());
        requestParameters.put(RequestManager.RequestKeys.TAG, "get_packs");
        requestParameters.put(RequestManager.RequestKeys.PARAMS, params);
        requestParameters.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject jsonObject, boolean cached, int responseCode) {
                // The dialog is hidden before any parsing, so a parse error still dismisses it.
                AppUtils.hideProgressDialog();
                if (responseCode == 200) {
                    try {
                        // Rows are parsed under the key "getProductReg", and the same key reads
                        // them back.
                        final HashMap<String, ArrayList<ContentValues>> scheduleContent = contentMapper.parseData(jsonObject.getJSONArray("data"), "getProductReg");
                        // An empty "data" array keeps the previous list and adapter on screen.
                        if (jsonObject.getJSONArray("data").length() > 0) {
                            scheduleItems = scheduleContent.get("getProductReg");
                            // A new adapter is built for every load, and it reads the
                            // scheduleItems just assigned.
                            scheduleAdapter = new ScheduleAdapter();
                            scheduleList.setAdapter(scheduleAdapter);
                        }


                    } catch (Exception e) {
                        // Any parse failure is only logged, and the list stays as it was.
                        Log.e("@@", e.toString());
                    }
                }
            }
        });
        RequestManager.getInstance(this).sendRequest(requestParameters, true);
    }

    /**
     * Keeps fragments and titles in two parallel lists in insertion order. Because addFragment
     * appends to both, one position indexes both lists.
     */
    private class PagerFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList = new ArrayList<>();
        private List<String> titleList = new ArrayList<>();

        public PagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Reads scheduleItems directly, so that list must be replaced only together with a new
     * adapter, as loadSchedules does.
     */
    private class ScheduleAdapter extends RecyclerView.Adapter {

        /**
         * Holds one row's views. The row's watcher is kept in a field so the next bind of this
         * recycled row can remove it.
         */
        private class ScheduleViewHolder extends RecyclerView.ViewHolder {

            public SmartEditText descriptionInput;
            public SmartTextView numberText;
            public SmartTextView createdDateText;
            public SmartTextView replyByText;
            public SmartTextView responseDateText;
            public SmartButton attachButton, shareButton, sendButton;
            public LinearLayout detailsLayout;
            public LinearLayout headerLayout;
            public TextWatcher editWatcher;

            public ScheduleViewHolder(View view) {
                super(view);
                numberText = (SmartTextView) view.findViewById(R.id.txtSubscribe);
                createdDateText = (SmartTextView) view.findViewById(R.id.txtDate1);
                replyByText = (SmartTextView) view.findViewById(R.id.txtReplayBy);
                responseDateText = (SmartTextView) view.findViewById(R.id.txtDate2);
                detailsLayout = (LinearLayout) view.findViewById(R.id.lineSub);
                headerLayout = (LinearLayout) view.findViewById(R.id.schedule_top_ll);
                descriptionInput = (SmartEditText) view.findViewById(R.id.food_schedule_et);
                shareButton = (SmartButton) view.findViewById(R.id.respond_share_btn);
                sendButton = (SmartButton) view.findViewById(R.id.respond_send_btn);
                attachButton = (SmartButton) view.findViewById(R.id.respond_attached_btn);
            }
        }

        public ScheduleAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without attaching it, because RecyclerView adds it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe_row_layout,
                    parent, false);
            return new ScheduleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
            final ScheduleViewHolder holder = (ScheduleViewHolder) holder0;
            final ContentValues item = scheduleItems.get(position);
            // Row numbers start at 1, so position 0 shows "1".
            holder.numberText.setText(String.valueOf(position + 1));
            holder.replyByText.setText(item.getAsString("admin_name"));
            // The created date comes from the launching intent, so every row shows the same value.
            holder.createdDateText.setText(AppUtils.formatDate(getIntent().getStringExtra("created_on")));
            holder.responseDateText.setText(AppUtils.formatDate(item.getAsString("response_date")));
            // The watcher of an earlier bind of this recycled row goes first, so setText is no edit.
            holder.descriptionInput.removeTextChangedListener(holder.editWatcher);
            holder.descriptionInput.setText(item.getAsString("description"));
            // The new watcher is stored in the holder and registered in a single expression. It
            // sets the screen-wide flag, not a per-row one.
            holder.descriptionInput.addTextChangedListener(holder.editWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    scheduleEdited = true;
                }
            });

            holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the header of a hidden row fades its details in. Tapping a shown row
                    // hides them and stops any running animation.
                    if (holder.detailsLayout.getVisibility() == View.GONE)
                        toggleRowVisibility(false, holder.detailsLayout);
                    else {
                        holder.detailsLayout.setVisibility(View.GONE);
                        toggleRowVisibility(true, holder.detailsLayout);
                    }
                }
            });

            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is sent unless some row has changed since the last send response and
                    // this row's text is non-empty.
                    if (!scheduleEdited || TextUtils.isEmpty(holder.descriptionInput.getText().toString()))
                        return;

                    // The row's own id is passed here. sendFoodSchedule replaces it with "0" when
                    // the consumer's description is empty.
                    sendFoodSchedule(holder.descriptionInput.getText().toString(), item.getAsString("foodSchedule_id"));
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The shared text is the description as loaded, not any unsent edit in the
                    // field.
                    intent.putExtra(Intent.EXTRA_TEXT, item.getAsString("description"));
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getResources()
                            .getText(R.string.share_app)));
                }
            });

            holder.attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens when requestCameraPermissions returns true, else once they are granted.
                    if (requestCameraPermissions())
                        openAttachmentChooser();
                }
            });
        }

        @Override
        public int getItemCount() {
            return scheduleItems.size();
        }

        /**
         * false makes the view visible and starts the fade-in. true stops any animation and hides
         * the view.
         */
        public void toggleRowVisibility(boolean isVisible, View rowView) {
            if (!isVisible) {
                rowView.setVisibility(View.VISIBLE);
                rowView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fadein_anmation));
            } else {
                rowView.clearAnimation();
                rowView.setVisibility(View.GONE);
            }

        }
    }
}
