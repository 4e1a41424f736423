/*
 * Loads a list of users from the server, using the admin id and type stored in preferences, and
 * shows them as rows in a RecyclerView. A 404 reply instead shows an empty-state layout.
 * setupViews wires the views and starts the first fetch, and a swipe fetches again without the
 * progress dialog. A successful reply replaces userData and users, attaches a new UserAdapter and
 * rebuilds the options menu, whose SearchView then calls filterUsers on every change of text.
 * filterUsers refills the same users list from userData in place, and tapping a row or its edit
 * button opens SubscribeActivity for that user.
 */
package com.beldetec.handy.doctor;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.handy.ProductInfo;
import com.beldetec.handy.SubscribeActivity;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.RoundedImageView;
import com.beldetec.smart.customViews.SmartButton;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.BaseFragment;
import com.beldetec.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListFragment extends BaseFragment {

    private LinearLayoutManager layoutManager;
    /**
     * Becomes VISIBLE on a 404 reply and INVISIBLE on a 200 reply, so on a 200 it still keeps its
     * space in the layout.
     */
    public RelativeLayout noRespondedUserLayout;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Raw array from the last 200 reply that parsed fully. filterUsers rebuilds rows from it, and
     * while it is null the search listener is not attached.
     */
    public JSONArray userData;
    /**
     * Rows the adapter shows. filterUsers clears and refills this same list instead of replacing
     * it, so notifyDataSetChanged is enough for the adapter to see the change.
     */
    public ArrayList<ProductInfo> users;
    /**
     * Null until the first reply parses fully, so filterUsers guards its notify call. Each later
     * success creates a fresh adapter.
     */
    public UserAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_doc_user_list;
    }

    @Override
    public void configureView(View fragmentRootView) {

    }

    /**
     * Must run before any reply arrives, because the response listener uses swipeRefreshLayout,
     * recyclerView and noRespondedUserLayout, which are looked up here.
     */
    @Override
    public void setupViews(View fragmentRootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentRootView.findViewById(R.id.userlist_swipe_refresh_layout);
        noRespondedUserLayout = (RelativeLayout) fragmentRootView.findViewById(R.id.no_responded_user_rl);
        recyclerView = (RecyclerView) fragmentRootView.findViewById(R.id.user_list_rv);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The divider takes the layout manager's orientation, which is vertical by default, so one
        // line is drawn between rows.
        DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.list_devider));
        recyclerView.addItemDecoration(itemDecorator);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.primaryColor));
        swipeRefreshLayout.setProgressBackgroundColor(android.R.color.transparent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes true so no progress dialog opens on top of the swipe spinner. The
                // response and error handlers stop the spinner either way.
                fetchUsers(true);
            }
        });
        // The search item of this page goes into the activity's toolbar menu.
        setHasOptionsMenu(true);
        // The first load passes false, so the progress dialog is shown, since no swipe spinner is
        // running yet.
        fetchUsers(false);
        setLoading(true);
    }

    @Override
    public void loadContent(View fragmentRootView) {

    }

    /**
     * Sends one request to allUserList and handles its reply in the listener below. isRefreshing
     * only decides whether the progress dialog is opened.
     */
    public void fetchUsers(final boolean isRefreshing) {
        if (!isRefreshing)
            AppUtils.showProgressDialog(getContext());

        Map<String, String> params = new HashMap<String, String>();
        // Both values fall back to "0" when the preference is missing, and the request is still
        // sent with them.
        params.put("admin_id", SmartApplication.instance.getPreferences().getString("getUserId", "0"));
        params.put("admin_type", SmartApplication.instance.getPreferences().getString("role_id", "0"));

        HashMap requestParmeters = new HashMap();
        requestParmeters.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "allUserList");
        requestParmeters.put(RequestManager.RequestKeys.CONTEXT, getContext());
        requestParmeters.put(RequestManager.RequestKeys.TAG, "get_packs");
        requestParmeters.put(RequestManager.RequestKeys.PARAMS, params);
        requestParmeters.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean isCachedResponse, int responseCode) {
                // By response code: 200 rebuilds the list, 404 shows the
                // empty-state layout, and any other value only stops the loading indicators below.
                if (responseCode == 200) {
                    Log.d("@@ALL_USERLIST", response.toString());
                    noRespondedUserLayout.setVisibility(View.INVISIBLE);
                    try {
                        // The value under data is read as a string and parsed again. With org.json
                        // this accepts either a JSON array or a string that holds one.
                        JSONArray data = new JSONArray(response.getString("data"));
                        ArrayList<ProductInfo> list = new ArrayList<>();
                        // Any missing key, or an empty guestData or allFoodSchedule array (index 0
                        // is read), throws and ends the whole loop. In that case userData, users
                        // and the adapter keep their previous values.
                        for (int index = 0; index < data.length(); index++) {
                            JSONObject user = data.getJSONObject(index);
                            // The names come from the first guestData entry and the schedule id
                            // from the first allFoodSchedule entry. The second argument is empty
                            // here, whereas filterUsers fills it from sub_admin_name.
                            list.add(new ProductInfo(user.getString("supper_admin_id"),
                                    "",
                                    user.getString("u_id"),
                                    user.getJSONArray("guestData").getJSONObject(0).getString("firstname"),
                                    user.getJSONArray("guestData").getJSONObject(0).getString("lastname"),
                                    user.getString("email"),
                                    user.getString("mobile"),
                                    user.getString("image"),
                                    "1",
                                    user.getJSONArray("allFoodSchedule").getJSONObject(0).getString("foodSchedule_id"),
                                    user.getString("description"),
                                    user.getString("nutrition_id"),
                                    user.getString("nutrition_name"),
                                    user.getString("timestamp"),
                                    user.getString("guestData"),
                                    user.getString("created_on"))
                            );
                        }
                        // Both are replaced only once every entry is built, so the search reads
                        // the same data as the list shown.
                        userData = data;
                        users = list;
                        // Sorting happens only here, so the first load and every pull-to-refresh
                        // show rows in name order.
                        Collections.sort(users, new NameComparator());
                        adapter = new UserAdapter();
                        recyclerView.setAdapter(adapter);
                        // The menu is built again so that search gets its listener now that userData is set.
                        getActivity().invalidateOptionsMenu();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.hideProgressDialog();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else if (responseCode == 404) {
                    // users and the adapter are not cleared on this path, so rows from an earlier
                    // load stay in the RecyclerView.
                    noRespondedUserLayout.setVisibility(View.VISIBLE);
                    AppUtils.hideProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Every response, whatever its code or parse outcome, ends here, so the loader and
                // the swipe spinner never stay up after a reply.
                AppUtils.hideProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError() {

                // A failed request changes no data and no views besides stopping both loaders, so
                // the previous list stays as it was.
                AppUtils.hideProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        RequestManager.getInstance(getContext()).sendRequest(requestParmeters, true);

    }

    @Override
    public View getCustomView() {
        return null;
    }

    /**
     * Runs when the menu is first built and again after each invalidateOptionsMenu call from
     * fetchUsers. Each run inflates a new SearchView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_userlist, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // The query listener is attached only if data had arrived when the menu was created,
        // because filterUsers reads userData and users. fetchUsers builds the menu again once
        // they are set.
        if (userData != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting needs no work because filtering already runs on every change of
                    // text. Returning true marks the event as handled.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Clearing the box sends an empty query, which brings back every entry.
                    filterUsers(query);
                    return true;
                }
            });
        }
    }

    // Orders users by first name plus last name, ignoring case.
    class NameComparator implements Comparator<ProductInfo> {
        @Override
        public int compare(ProductInfo p1, ProductInfo p2) {
            // The two names are joined with no separator. For example, "Al" + "Ice" and "Ali" +
            // "Ce" both become "alice" and compare as equal.
            return (p1.getCategory() + p1.getColor()).toLowerCase().compareTo((p2.getCategory() + p2.getColor()).toLowerCase());
        }
    }


    /**
     * Expects userData and users to be non-null, which holds because the query listener is
     * attached only after a successful load. Matching rows keep the order in which userData holds
     * them, since no sort runs here.
     */
    public void filterUsers(String query) {
        users.clear();
        query = query.toLowerCase();
        if (query.isEmpty()) {
            for (int i = 0; i < userData.length(); i++) {
                try {
                    JSONObject user = userData.getJSONObject(i);
                    // Unlike the loop in fetchUsers, this catch sits inside the loop, so an entry
                    // that fails to parse is skipped while the rest are still added.
                    users.add(new ProductInfo(user.getString("supper_admin_id"),
                            user.getString("sub_admin_name"),
                            user.getString("u_id"),
                            user.getJSONArray("guestData").getJSONObject(0).getString("firstname"),
                            user.getJSONArray("guestData").getJSONObject(0).getString("lastname"),
                            user.getString("email"),
                            user.getString("mobile"),
                            user.getString("image"),
                            "1",
                            user.getJSONArray("allFoodSchedule").getJSONObject(0).getString("foodSchedule_id"),
                            user.getString("description"),
                            user.getString("nutrition_id"),
                            user.getString("nutrition_name"),
                            user.getString("timestamp"),
                            user.getString("guestData"),
                            user.getString("created_on")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            for (int i = 0; i < userData.length(); i++) {
                try {
                    JSONObject user = userData.getJSONObject(i);
                    // Matching runs on "first last" with one space between, so a query can span
                    // both names. For example, "na sm" matches "Anna Smith" because "anna smith"
                    // contains it.
                    String name = user.getJSONArray("guestData").getJSONObject(0).getString("firstname") + " " + user.getJSONArray("guestData").getJSONObject(0).getString("lastname");
                    if (name.toLowerCase().contains(query)) {
                        users.add(new ProductInfo(user.getString("supper_admin_id"),
                                user.getString("sub_admin_name"),
                                user.getString("u_id"),
                                user.getJSONArray("guestData").getJSONObject(0).getString("firstname"),
                                user.getJSONArray("guestData").getJSONObject(0).getString("lastname"),
                                user.getString("email"),
                                user.getString("mobile"),
                                user.getString("image"),
                                "1",
                                user.getJSONArray("allFoodSchedule").getJSONObject(0).getString("foodSchedule_id"),
                                user.getString("description"),
                                user.getString("nutrition_id"),
                                user.getString("nutrition_name"),
                                user.getString("timestamp"),
                                user.getString("guestData"),
                                user.getString("created_on")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // The adapter only exists once the user list has been loaded.
        try {
            adapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("NullPointer in UserList", e.toString());
        }
    }

    /**
     * Reads the outer users field on every call instead of keeping its own copy, so it sees both a
     * replaced list and an in-place refill. It is attached only after users has been assigned, so
     * getItemCount does not see null.
     */
    private class UserAdapter extends RecyclerView.Adapter {

        public UserViewHolder createRowHolder(ViewGroup parent, int layoutType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_patient, parent, false);
            return new UserViewHolder(view);
        }

        /**
         * Sets every view in the row, because RecyclerView reuses holders and any view left unset
         * would still show the previous row's content.
         */
        public void bindUser(UserViewHolder uvh, final int position) {
            // The edit button background depends on the selected_locale preference. "en", which is
            // also the default, uses edit_btn, and any other value uses edit_btn_ar.
            if (SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en")) {
                uvh.editButton.setBackground(getResources().getDrawable(R.drawable.edit_btn));
            } else {
                uvh.editButton.setBackground(getResources().getDrawable(R.drawable.edit_btn_ar));

            }
            uvh.editButton.setVisibility(View.VISIBLE);
            // Every row shows the edit button and hides the sub-admin section, whatever the data.
            // Setting both each time resets recycled rows.
            uvh.subAdminLayout.setVisibility(View.GONE);
            // The value from getPrice is used as the avatar URL. An empty value sets the grey
            // placeholder directly, because Picasso rejects an empty path.
            String img_url = users.get(position).getPrice();
            if (!img_url.equalsIgnoreCase("")) {
                Picasso.with(getContext())
                        .load(img_url)
                        .placeholder(R.drawable.profile_grey)
                        .into(uvh.avatarView);
            } else {
                uvh.avatarView.setImageResource(R.drawable.profile_grey);
            }
            uvh.nameView.setText(users.get(position).getCategory() + " " + users.get(position).getColor());
            uvh.phoneView.setText(users.get(position).getImageUrl());

            // The listener keeps the position from this bind. When filterUsers changes the list,
            // notifyDataSetChanged rebinds the rows, so the position refers to the current users
            // again.
            uvh.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row and its edit button open SubscribeActivity with the same
                            // three extras: the ProductInfo itself, getDescription as
                            // foodSchedule_id, and getOrigin as created_on.
                            Intent intent = new Intent(getContext(), SubscribeActivity.class);
                            intent.putExtra("consumer_details", users.get(position));
                            intent.putExtra("foodSchedule_id", users.get(position).getDescription());
                            intent.putExtra("created_on", users.get(position).getOrigin());
                            startActivity(intent);
                        }
                    }
            );
            uvh.editButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), SubscribeActivity.class);
                            intent.putExtra("consumer_details", users.get(position));
                            intent.putExtra("foodSchedule_id", users.get(position).getDescription());
                            intent.putExtra("created_on", users.get(position).getOrigin());
                            startActivity(intent);
                        }
                    }
            );
            // getCode supplies the raw date, and AppUtils.formatDate turns it into the text shown
            // in the row.
            uvh.dateView.setText(AppUtils.formatDate(users.get(position).getCode()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder uvh, int position) {
            bindUser((UserViewHolder) uvh, position);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRowHolder(parent, viewType);
        }

        /**
         * Looks up the row_patient views once for each inflated row, so bindUser can set them
         * without searching the view tree again.
         */
        public class UserViewHolder extends RecyclerView.ViewHolder {
            public RoundedImageView avatarView;
            public SmartTextView nameView, phoneView, dateView;
            public SmartButton editButton;
            public LinearLayout subAdminLayout;

            public UserViewHolder(View itemView) {
                super(itemView);
                avatarView = (RoundedImageView) itemView.findViewById(R.id.patient_iv);
                nameView = (SmartTextView) itemView.findViewById(R.id.patient_name_tv);
                subAdminLayout = (LinearLayout) itemView.findViewById(R.id.sub_admin_ll);
                phoneView = (SmartTextView) itemView.findViewById(R.id.patient_phone_tv);
                dateView = (SmartTextView) itemView.findViewById(R.id.query_date_tv);
                editButton = (SmartButton) itemView.findViewById(R.id.edit_btn);
            }
        }
    }
}
