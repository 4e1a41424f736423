/*
 * Lists the user's food-schedule notifications fetched from the server and opens
 * FoodScheduleActivity for a tapped row. initViews sets up the RecyclerView and calls
 * loadNotifications at once. loadNotifications posts the stored user, device and push-token
 * values, drops entries whose foodSchedule_id was already seen, and only then creates the adapter.
 * The adapter reads notificationsArray directly, and each row picks English or Arabic text from
 * the selected_locale preference. Back asks for confirmation before closing the screen.
 */
package com.beldetec.handy;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.DialogCallback;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.api.RequestManager.RequestKeys;
import com.beldetec.smart.api.RequestManager.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends LocationDrawerActivity {

    /**
     * Set by loadNotifications from the reply's data string and null until the first 200 reply,
     * which is why no adapter exists before it is filled.
     */
    public JSONArray notificationsArray;
    public RecyclerView recyclerView;
    public NotificationAdapter adapter;
    public RelativeLayout noNotificationsLayout;
    /**
     * Holds every foodSchedule_id kept so far and is never cleared, so on a repeated load an id
     * recorded earlier also counts as a duplicate.
     */
    public List<String> notificationIds = new ArrayList<>();

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawer) {
        super.setupActionBar(actionBar, toolbar, drawer);
        toolbar.setNavigationIcon(R.drawable.menu);
    }

    @Override
    public void initViews() {
        super.initViews();

        noNotificationsLayout = (RelativeLayout) findViewById(R.id.no_notifications_rl);
        recyclerView = (RecyclerView) findViewById(R.id.notifications_rv);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_devider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Loading starts only after the views are looked up, so the recycler and the empty-state
        // layout are set by the time the reply arrives.
        loadNotifications();
    }

    private LinearLayoutManager layoutManager;

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_notifications;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setHeaderTitle(getString(R.string.notifications));
    }

    private class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createNotificationViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // Relies on notificationsArray being non-null, which holds because an adapter is
            // created only after the array is parsed.
            return notificationsArray.length();
        }

        public NotificationViewHolder createNotificationViewHolder(ViewGroup parent, int i) {
            return new NotificationViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_notification, parent, false));
        }

        public void bindItem(NotificationViewHolder holder, int i) {

            try {
                // getString throws on any missing key and the catch below only logs it. The row
                // then keeps whatever was bound before the failing field, including old contents
                // from a recycled holder.
                final JSONObject item = (JSONObject) notificationsArray.get(i);
                // An empty image URL falls back to the bundled fruits drawable.
                if (!TextUtils.isEmpty(item.getString("nutrition_image"))) {
                    Picasso.with(NotificationsActivity.this).load(item.getString("nutrition_image")).into(holder.foodImageView);
                } else {
                    holder.foodImageView.setImageResource(R.drawable.fruits);
                }

                // Only the value en selects the English fields, and every other locale value uses
                // the Arabic name and description. With no saved value the default is en.
                if (SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en")) {
                    holder.titleTextView.setText(item.getString("nutrition_name"));
                    holder.descriptionTextView.setText(item.getString("food_description"));
                } else {
                    holder.titleTextView.setText(item.getString("nutrition_name_arabic"));
                    holder.descriptionTextView.setText(item.getString("description_arabic"));
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NotificationsActivity.this, FoodScheduleActivity.class);
                        try {
                            // The locale is read again at click time, so the extras follow the
                            // setting as it is when the row is tapped.
                            intent.putExtra("nutrition_name", SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? item.getString("nutrition_name") : item.getString("nutrition_name_arabic"));
                            // The description follows the locale, as the name and the row do.
                            intent.putExtra("food_description", SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? item.getString("food_description") : item.getString("description_arabic"));
                            // url carries the item's attachmentSchedule value for
                            // FoodScheduleActivity.
                            intent.putExtra("url", item.getString("attachmentSchedule"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        class NotificationViewHolder extends RecyclerView.ViewHolder {

            public ImageView foodImageView;
            public SmartTextView titleTextView, descriptionTextView;

            NotificationViewHolder(View view) {
                super(view);
                foodImageView = (ImageView) view.findViewById(R.id.notifi_food_iv);
                titleTextView = (SmartTextView) view.findViewById(R.id.notifi_title_tv);
                descriptionTextView = (SmartTextView) view.findViewById(R.id.notifi_description_tv);

            }

        }

    }

    @Override
    public void onBackPressed() {

        // Back does not close the screen directly: it finishes only on the dialog's Yes, and No
        // changes nothing.
        AppUtils.showConfirmDialog(this, getString(R.string.quit_app),
                getString(R.string.quit_message),
                getString(R.string.yes),
                getString(R.string.no),
                true, new DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialogInterface, int i) {
                        NotificationsActivity.this.supportFinishAfterTransition();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialogInterface, int i) {

                    }
                });
    }

    /**
     * Shows progress, then posts the push token, user id, device id and phone stored at login.
     * is_login is sent as 1 when is_logged_in equals true ignoring case, otherwise as 0, and
     * missing preferences are sent as empty strings.
     */
    public void loadNotifications() {

        AppUtils.showProgressDialog(this);

        Map<String, String> params = new HashMap<>();
        params.put("notification_token", SmartApplication.instance.getPreferences().getString("firebaseRegId", ""));
        params.put("user_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
        params.put("device_uid", AppUtils.getDeviceId(this));
        params.put("mobile", SmartApplication.instance.getPreferences().getString("getUserPhone", ""));
        params.put("is_login", SmartApplication.instance.getPreferences().getString("is_logged_in", "false").equalsIgnoreCase("true") ? "1" : "0");
        HashMap requestInfo = new HashMap<>();
        requestInfo.put(RequestKeys.URL, getString(R.string.domain_name) + "getNotificationv1");
        requestInfo.put(RequestKeys.CONTEXT, this);
        requestInfo.put(RequestKeys.TAG, "get_packs");
        requestInfo.put(RequestKeys.PARAMS, params);
        requestInfo.put(RequestKeys.RESPONSE_LISTENER, new ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean isOfflineDataShown, int responseCode) {
                // On 200 the empty-state layout is hidden unless the list ends up empty after
                // filtering. An error callback only hides progress and leaves both views as they
                // were.
                if (responseCode == 200) {
                    noNotificationsLayout.setVisibility(View.INVISIBLE);
                    try {
                        notificationsArray = new JSONArray(response.getString("data"));
                        // Removes repeated foodSchedule_id values in place. Example: with ids a,
                        // b, a, c, at i=2 the second a is removed and the list becomes a, b, c. i
                        // then drops to 1, the loop's increment brings it back to 2, and c is
                        // checked there and kept.
                        for (int i=0; i<notificationsArray.length(); i++) {
                            if(notificationIds.contains(notificationsArray.getJSONObject(i).getString("foodSchedule_id"))){
                                notificationsArray.remove(i);
                                // the next item has moved into this index
                                i--;
                            } else {
                                notificationIds.add(notificationsArray.getJSONObject(i).getString("foodSchedule_id"));
                            }
                        }
                        // Each successful load creates a new adapter and attaches it in place of
                        // the old one.
                        adapter = new NotificationAdapter();
                        recyclerView.setAdapter(adapter);
                        if (notificationsArray.length() == 0)
                            noNotificationsLayout.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any non-200 code shows the empty-state layout.
                    noNotificationsLayout.setVisibility(View.VISIBLE);
                }
                // Progress is hidden after the list is handled, including when parsing throws.
                AppUtils.hideProgressDialog();
            }
        });

        RequestManager.getInstance(this).sendRequest(requestInfo, true);


    }

}
