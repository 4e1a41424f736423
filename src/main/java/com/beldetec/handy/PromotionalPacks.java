/*
 * Shows promoted items in a two-column grid, fetched from the server's promotedItem endpoint eight
 * at a time. initViews builds the grid, requests page 1 and registers a load-more listener. Each
 * reply is appended to the shared items list, which the inner adapter reads for its count and
 * rows. When the adapter binds the last row it calls the listener, which asks for the next page
 * until the list holds totalRecords entries. A 404 reply shows a coming-soon message instead of
 * rows.
 */
package com.beldetec.handy;

import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionalPacks extends LocationDrawerActivity {

    public RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    public PackAdapter adapter;
    public SmartTextView emptyText;
    /**
     * Rows in the order pages arrive; the adapter reads this same list for its count and bindings,
     * and each append here is followed by notifyDataSetChanged.
     */
    public ArrayList<JSONObject> items = new ArrayList<>();
    /**
     * pageNo is the next page to request and starts at 1; totalRecords is the server's overall
     * count, 0 until the first reply, and is compared with items.size() to stop paging.
     */
    public int pageNo = 1, totalRecords;
    private int pageSize = 8;

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle toggle) {
        super.setupActionBar(actionBar, toolbar, toggle);
        toolbar.setNavigationIcon(R.drawable.menu);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_promotional_packs;
    }

    @Override
    public void initViews() {
        super.initViews();
        setHeaderTitle(getString(R.string.promotional_items));

        emptyText = (SmartTextView) findViewById(R.id.txtDataNotFound);
        recyclerView = (RecyclerView) findViewById(R.id.promotional_packs_rv);
        // bindItem sizes each row to half the list height, so a two-by-two block of items fills
        // the visible area.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PackAdapter();
        recyclerView.setAdapter(adapter);
        // Only the first page is requested here; later pages come through the listener set below,
        // which bindItem calls without a null check, so it has to be in place before any row is
        // bound.
        loadNextPage();
        adapter.setListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int position) {
                // Equality stops paging. Example: with 20 records and 8 per page, replies bring
                // the list to 8, 16 and 20; binding row 19 then finds 20 == 20 and sends nothing.
                if (totalRecords != items.size())
                    loadNextPage();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }


    public void loadNextPage() {
        // The dialog opened here is closed on every reply status and on error.
        AppUtils.showProgressDialog(this);
        Map<String, String> parms = new HashMap<>();
        parms.put("pageno",String.valueOf(pageNo));
        parms.put("perpagerecord",String.valueOf(pageSize));
        HashMap<RequestManager.RequestKeys, Object> params = new HashMap<>();
        params.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "promotedItem");
        params.put(RequestManager.RequestKeys.CONTEXT, this);
        params.put(RequestManager.RequestKeys.TAG, "get_packs");
        params.put(RequestManager.RequestKeys.PARAMS, parms);
        params.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean cached, int requestStatus) {
                if (requestStatus == 200) {
                    try {
                        // pageNo advances on any 200 reply, before the body is parsed.
                        pageNo++;
                        JSONArray result = new JSONArray(response.getString("data"));
                        // The count arrives as a string under this key and is refreshed on every
                        // page, so the stop test in the listener uses the latest value.
                        totalRecords = Integer.parseInt(response.getString("totalrecored"));
                        // An empty page adds nothing and skips the notify.
                        if (result.length() > 0) {
                            for (int i = 0; i < result.length(); i++) {
                                items.add(result.getJSONObject(i));
                            }
                            adapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (requestStatus == 404){
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.coming_soon));
                }
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onError() {
                AppUtils.hideProgressDialog();

            }
        });
        RequestManager.getInstance(this).sendRequest(params, true);

    }


    private class PackAdapter extends RecyclerView.Adapter<PackAdapter.PackViewHolder> {
        /**
         * Set by setListener in initViews; bindItem calls it when the last row is bound.
         */
        OnLoadMoreListener listener;
        @Override
        public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(PackViewHolder viewHolder, int position) {
            bindItem(viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class PackViewHolder extends RecyclerView.ViewHolder {
            public SmartTextView nameText, caloriesText, descriptionText;
            public ImageView image;
            public LinearLayout lineLayout;

            public PackViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.imgProduct);
                nameText = (SmartTextView) itemView.findViewById(R.id.promotional_pack_name_tv);
                caloriesText = (SmartTextView) itemView.findViewById(R.id.promotional_pack_calories_tv);
                descriptionText = (SmartTextView) itemView.findViewById(R.id.promotional_pack_desc_tv);
                lineLayout = (LinearLayout) itemView.findViewById(R.id.lineProduct);
            }
        }

        public void bindItem(PackViewHolder holder, final int position) {
            // reaching the last row asks for the next page
            if (position == items.size()-1)
                listener.onLoadMore(position);
            try {
                 // Each row's inner layout takes half of the list's current height, and the item
                 // view gets the same minimum, so two rows fill the screen vertically.
                 ViewGroup.LayoutParams params = holder.lineLayout.getLayoutParams();
                params.height = recyclerView.getHeight() / 2;
                holder.lineLayout.setLayoutParams(params);
                holder.itemView.setMinimumHeight(recyclerView.getHeight() / 2);

                // The image URL comes from the item's picture_of_item field; the grey placeholder
                // shows while it loads.
                Picasso.with(PromotionalPacks.this)
                        .load(items.get(position).getString("picture_of_item"))
                        .placeholder(R.drawable.profile_grey).into(holder.image);

                // Arabic picks the _arabic fields and any other language uses the English ones. A
                // missing key throws JSONException, leaving the fields set so far and skipping the
                // rest of this row.
                if (AppUtils.getLanguage().equals("ar")) {
                    holder.nameText.setText(items.get(position).getString("name_of_item_arabic"));
                    holder.caloriesText.setText(items.get(position).getString("number_of_calories_arabic") );
                    // fromHtml with a mode flag exists from API 24 (N), and older versions use the
                    // one-argument form; both render the replacement label in bold ahead of the
                    // description.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.descriptionText.setText(Html.fromHtml("<b>" + getString(R.string.replacement) + " : </b>" +  items.get(position).getString("description_of_item_arabic"), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.descriptionText.setText(Html.fromHtml("<b>" + getString(R.string.replacement) + " : </b>" +  items.get(position).getString("description_of_item_arabic")));
                    }
                } else {
                    holder.nameText.setText(items.get(position).getString("name_of_item"));
                    holder.caloriesText.setText(items.get(position).getString("number_of_calories") );
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.descriptionText.setText(Html.fromHtml("<b>" + getString(R.string.replacement) + " : </b>" + items.get(position).getString("description_of_item_english"), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.descriptionText.setText(Html.fromHtml("<b>" + getString(R.string.replacement) + " : </b>" + items.get(position).getString("description_of_item_english")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        public void setListener(OnLoadMoreListener listener) {
            this.listener = listener;
        }

        public PackViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new PackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_promotional_packs, parent, false));
        }

    }

}
