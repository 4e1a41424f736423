/*
 * Lists the stored user's request notifications from the getUserRequestNotification endpoint, one
 * row per entry, each able to open DocRespondActivity with that entry. setupViews sets up the
 * RecyclerView, divider and swipe-to-refresh control, then loads once behind a progress dialog;
 * swiping reloads without it. loadRespondList turns a 200 reply into ProductInfo rows and installs
 * a new RespondAdapter, which reads respondList plus the stored user id and role at bind time to
 * decide whether a row offers the respond action. A 404 reply shows the empty-state layout
 * instead.
 */
package com.beldetec.handy.doctor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.handy.DocRespondActivity;
import com.beldetec.handy.ProductInfo;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.RoundedImageView;
import com.beldetec.smart.customViews.SmartButton;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.BaseFragment;
import com.beldetec.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RespondListFragment extends BaseFragment {
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public RelativeLayout noRespondLayout;
    private LinearLayoutManager layoutManager;

    public RespondAdapter adapter;
    /**
     * Raw array from the last 200 reply, assigned before rows are built, so it can hold a reply
     * whose rows failed to parse.
     */
    public JSONArray dataArray;
    /**
     * Null until the first 200 reply parses; the adapter is created only after it is set, so
     * getItemCount never reads null.
     */
    public ArrayList<ProductInfo> respondList;
    /**
     * Name of the per-entry array that supplies u_id, email, mobile and image for each row.
     */
    public String detailsKey = "userDetailsList";

    /**
     * isRefreshing is true for swipe reloads, where the SwipeRefreshLayout spinner already shows,
     * so the progress dialog is opened only for the first load.
     */
    public void loadRespondList(boolean isRefreshing) {
        if (!isRefreshing) {
            AppUtils.showProgressDialog(getContext());
        }

        Map<String, String> params = new HashMap<>();
        SharedPreferences sharedPreferences = SmartApplication.instance.getPreferences();
        // With no stored user id the request still goes out with user_id "0".
        params.put("user_id" , sharedPreferences.getString("getUserId", "0"));

        HashMap object = new HashMap<>();
        object.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "getUserRequestNotification");
        object.put(RequestManager.RequestKeys.CONTEXT, getContext());
        object.put(RequestManager.RequestKeys.TAG, "get_packs");
        object.put(RequestManager.RequestKeys.PARAMS, params);
        object.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                // Both indicators are stopped because either one may be showing, depending on
                // isRefreshing.
                AppUtils.hideProgressDialog();
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResponse(JSONObject response, boolean isCacheData, int responseCode) {
                if (responseCode == 200) {

                    try {
                        // Hidden before parsing, so a 200 reply removes the empty-state layout
                        // even when its rows then fail to parse.
                        noRespondLayout.setVisibility(View.INVISIBLE);
                        dataArray = new JSONArray(response.getString("data"));
                        ArrayList<ProductInfo> rows = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object = dataArray.getJSONObject(i);
                            // Each row needs non-empty detailsKey and "guestData" arrays. A
                            // missing key or an empty array throws, which skips the rest of the
                            // response and sets no new adapter. guestData is kept both as raw JSON
                            // text and as three of its first element's fields.
                            rows.add(new ProductInfo(object.getString("supper_admin_id"), object.getString("sub_admin_name"), object.getJSONArray(detailsKey).getJSONObject(0).getString("u_id"),
                                    object.getJSONArray("guestData").getJSONObject(0).getString("firstname"), object.getJSONArray("guestData").getJSONObject(0).getString("lastname"),
                                    object.getJSONArray(detailsKey).getJSONObject(0).getString("email"), object.getJSONArray(detailsKey).getJSONObject(0).getString("mobile"),
                                    object.getJSONArray(detailsKey).getJSONObject(0).getString("image"), object.getString("is_admin_respond"), object.getString("foodSchedule_id"),
                                    object.getString("food_schedule"), object.getString("nutrition_id"), object.getString("nutrition_name"), object.getString("timestamp"),
                                    object.getString("guestData"), object.getJSONArray("guestData").getJSONObject(0).getString("created_on")));
                        }
                        // Replaced only once every row is built, so a reply that throws above
                        // leaves the shown list and its adapter as they were.
                        respondList = rows;
                        // A fresh adapter per load makes the RecyclerView rebind every row from
                        // the new list.
                        adapter = new RespondAdapter();
                        recyclerView.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (responseCode == 404) {
                    // A 404 shows the empty-state layout but leaves the old adapter and its rows
                    // in place.
                    noRespondLayout.setVisibility(View.VISIBLE);
                    AppUtils.hideProgressDialog();
                    swipeRefresh.setRefreshing(false);
                }

                // Runs for every response code, so both indicators stop once any reply arrives and
                // has been handled.
                AppUtils.hideProgressDialog();
                swipeRefresh.setRefreshing(false);

            }
        });
        RequestManager.getInstance(getContext()).sendRequest(object, true);
    }


    @Override
    public void setupViews(View v) {
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.home_swipe_refresh_layout);
        noRespondLayout = (RelativeLayout) v.findViewById(R.id.no_user_respond_rl);
        recyclerView = (RecyclerView) v.findViewById(R.id.home_rv);


        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The layout manager is vertical by default, so the divider draws horizontal lines between
        // the stacked rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.list_devider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.primaryColor));
        // This method takes a color resource id, so the refresh spinner's circle is drawn on a
        // transparent background.
        swipeRefresh.setProgressBackgroundColor(android.R.color.transparent);

        // A swipe reloads with isRefreshing true, relying on the layout's own spinner instead of
        // the dialog.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRespondList(true);
            }
        });


        // First load with the progress dialog; it runs each time setupViews is called.
        loadRespondList(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_doc_home;
    }

    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    public void loadContent(View v) {

    }

    @Override
    public void configureView(View v) {

    }

    /**
     * Declared with the raw RecyclerView.Adapter type, so onBindViewHolder casts; the cast holds
     * because createItemHolder builds only RespondViewHolder.
     */
    private class RespondAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RespondViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Reads respondList directly; it is replaced only together with a new adapter, so the
            // count matches what is shown.
            return respondList.size();
        }


        public void bindItem(final RespondViewHolder holder, final int position) {
            // Preferences are read on each bind, so a changed user id or role takes effect when
            // rows are rebound.
            String userId = SmartApplication.instance.getPreferences().getString("getUserId", "no_data");
            // A missing role_id yields "no_data", which never matches "1", so only the id
            // comparison can then enable responding.
            String loggedUser = SmartApplication.instance.getPreferences().getString("role_id", "no_data");
            // The respond action is offered to the entry's own admin or to role "1"
            if (userId.equalsIgnoreCase(respondList.get(position).getId()) || loggedUser.equalsIgnoreCase("1")) {
                holder.respondButton.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DocRespondActivity.class);
                        // ProductInfo goes into the extra whole, so it must be Serializable or
                        // Parcelable for this call to compile.
                        intent.putExtra("consumer_details", respondList.get(position));
                        startActivity(intent);
                    }
                });
            } else {
                // Rows are recycled, so a row of another admin's entry drops what an earlier bind set.
                holder.respondButton.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
            }
            // getPrice holds the URL loaded as the avatar.
            String imageUrl = respondList.get(position).getPrice();
            // Picasso rejects an empty path, so an empty URL shows the grey drawable directly.
            if (! imageUrl.equalsIgnoreCase("")) {
                Picasso.with(getContext()).load(imageUrl).placeholder(R.drawable.profile_grey).into(holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.profile_grey);
            }

            // ProductInfo's getters carry the row under product-style names. getCategory and getColor
            // together form the patient's name, getImageUrl is shown as the phone, getName as the
            // sub-admin, and getCode as the query date.
            holder.patientName.setText(respondList.get(position).getCategory() + " " + respondList.get(position).getColor());
            holder.phone.setText(respondList.get(position).getImageUrl());
            holder.subAdmin.setText(respondList.get(position).getName());
            // The listener captures the position from bind time; that stays valid because the list
            // only changes along with a new adapter.
            holder.respondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DocRespondActivity.class);
                    intent.putExtra("consumer_details", respondList.get(position));
                    startActivity(intent);
                }
            });

            holder.queryDate.setText(AppUtils.formatDate(respondList.get(position).getCode()));

        }

        /**
         * Inflated with attachToRoot false because the RecyclerView adds the row view itself.
         */
        public RespondViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
            View view
                    = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_patient, viewGroup, false);

            return new RespondViewHolder(view);
        }

        /**
         * Looks up each row view once, so binds reuse the fields instead of calling findViewById.
         */
        public class RespondViewHolder extends RecyclerView.ViewHolder {
            public RoundedImageView avatar;
            public SmartTextView patientName, phone, queryDate, subAdmin;
            public SmartButton respondButton;
            public RespondViewHolder(View itemView) {
                super(itemView);

                avatar = (RoundedImageView) itemView.findViewById(R.id.patient_iv);
                patientName = (SmartTextView) itemView.findViewById(R.id.patient_name_tv);
                subAdmin = (SmartTextView) itemView.findViewById(R.id.patient_sub_admin);
                phone = (SmartTextView) itemView.findViewById(R.id.patient_phone_tv);
                queryDate = (SmartTextView) itemView.findViewById(R.id.query_date_tv);
                respondButton = (SmartButton) itemView.findViewById(R.id.respond_btn);
            }
        }
    }
}
