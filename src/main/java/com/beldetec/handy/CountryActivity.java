/*
 * Country picker that loads all countries from the "getCountryList" endpoint and shows them in a
 * RecyclerView with a flag and a name. The picked country is returned to the caller through
 * setResult. countries holds the full parsed list and filteredCountries holds what the adapter
 * shows. The adapter reads filteredCountries directly, so every change to it must be followed by
 * notifyDataSetChanged. The search box narrows the list on every keystroke by the English or
 * Arabic name, depending on the "selected_locale" preference. An optional "All" button, shown only
 * when the intent extra "All" is true, returns an empty id with a default flag.
 */
package com.beldetec.handy;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.RoundedImageView;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.parser.CartDataParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CountryActivity extends LocationDrawerActivity implements SearchView.OnQueryTextListener {
    /**
     * Created in initViews. loadCountryList's callback depends on it, so initViews must run before
     * that callback fires.
     */
    public CartDataParser dataParser;
    /**
     * Replaced by reference with the parser's list after each successful load.
     */
    public ArrayList<ContentValues> countries = new ArrayList<>();
    /**
     * Always the same list object: it is cleared and refilled, never reassigned, so the adapter's
     * reference stays valid.
     */
    public ArrayList<ContentValues> filteredCountries = new ArrayList<>();
    public RecyclerView countryList;
    public CountryAdapter countryAdapter;
    private LinearLayoutManager layoutManager;
    private SmartTextView selectAllButton;

    /**
     * Loads the country list from "getCountryList" with no params and builds the list adapter.
     */
    private void loadCountryList() {
        AppUtils.showProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        HashMap<RequestManager.RequestKeys, Object> request = new HashMap<>();
        request.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "getCountryList");
        request.put(RequestManager.RequestKeys.CONTEXT, this);
        request.put(RequestManager.RequestKeys.TAG, "get_packs");
        request.put(RequestManager.RequestKeys.PARAMS, params);
        request.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean cached, int responseCode) {
                // The response code is not checked here. Any exception, such as a missing "data"
                // key or a null parse result, is only logged, and the progress dialog is still
                // dismissed after the try block.
                try {
                    // The parser is given the key "getCountry", and the same key is then used to
                    // read the parsed list back from the result map.
                    HashMap<String, ArrayList<ContentValues>> result = dataParser.parseData(response.getJSONArray("data"), "getCountry");
                    // An empty "data" array leaves countryAdapter null, so the list stays empty
                    // and search only clears the filtered list.
                    if (response.getJSONArray("data").length() > 0) {
                        countries = result.get("getCountry");
                        filteredCountries.clear();
                        filteredCountries.addAll(countries);
                        // Each successful load builds and attaches a fresh adapter over the shared
                        // filtered list.
                        countryAdapter = new CountryAdapter();
                        countryList.setAdapter(countryAdapter);
                    }
                } catch (Exception e) {
                    Log.e("@@", e.toString());
                }
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(request, true);

    }

    @Override
    public void setupActionBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle mDrawerToggle) {
        super.setupActionBar(actionBar, toolbar, mDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon((SmartApplication.instance.getPreferences().getString(
                "selected_locale", "en")).equals("en") ? R.drawable.back : R.drawable.back_ar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScreen();
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default submit action; filtering has already
        // happened in onQueryTextChange.
        return false;
    }

    // Filters the list by the country name in the selected language
    @Override
    public boolean onQueryTextChange(String newText) {
        // Example: with locale "en" and query "ALG", both sides are lowercased, so a country_name
        // of "Algeria" contains "alg" and is kept. With any other locale, country_name_arabic is
        // matched instead.
        filteredCountries.clear();
        if (!TextUtils.isEmpty(newText)) {
            for (int i = 0; i < countries.size(); i++) {
                if ((SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en")) ? countries.get(i).getAsString("country_name").toLowerCase().contains(newText.toLowerCase()) : countries.get(i).getAsString("country_name_arabic").toLowerCase().contains(newText.toLowerCase())) {
                    filteredCountries.add(countries.get(i));
                }
            }
            Log.e("@@", filteredCountries.toString());

        } else {
            filteredCountries.clear();
            filteredCountries.addAll(countries);
        }
        // The null check covers text typed before the list has loaded, when no adapter exists yet.
        if (countryAdapter != null)
            countryAdapter.notifyDataSetChanged();
        // Returning true marks the text change as handled by this listener.
        return true;
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.country_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        dataParser = new CartDataParser(this);
        countryList = (RecyclerView) findViewById(R.id.rvCountry);
        // Tells the RecyclerView that item changes do not change its own size, which lets it skip
        // some layout passes.
        countryList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        countryList.setLayoutManager(layoutManager);
        selectAllButton = (SmartTextView) findViewById(R.id.btnSelectAll);
    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setHeaderTitle(getString(R.string.Country));
        // When the extra is absent it defaults to false, which hides the "All" button.
        if (getIntent().getBooleanExtra("All", false))
            selectAllButton.setVisibility(View.VISIBLE);
        else
            selectAllButton.setVisibility(View.GONE);

        loadCountryList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The SearchView's inner text field is looked up by id so its text and hint colours can be
        // set to fit the toolbar.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(CountryActivity.this, R.color.white));
        searchEditText.setHintTextColor(ContextCompat.getColor(CountryActivity.this, R.color.place_autocomplete_search_hint));
        searchView.setOnQueryTextListener(this);
        // Both callbacks return true, so the search view expands and collapses normally.
        // Collapsing does not reset the filter.
        MenuItemCompat.setOnActionExpandListener(myActionMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        // "All" returns no country id together with the default flag
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // An empty id stands for "all countries". Unlike a row tap, no "name" extra is
                // set.
                i.putExtra("id", "");
                i.putExtra("url", getString(R.string.domain_name_image) + "defaultcountry.png");
                setResult(RESULT_OK, i);
                finishScreen();
            }
        });
    }

    private class CountryAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return filteredCountries.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.country_row_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CountryViewHolder pvh = (CountryViewHolder) holder;
            // The row's ContentValues is captured here, so a tap returns the country bound to this
            // row even if the filtered list changes later.
            final ContentValues country = filteredCountries.get(position);
            Picasso.with(CountryActivity.this).load(country.getAsString("flag")).placeholder(R.drawable.profile_grey).into(pvh.flagImage);
            // The displayed name follows the locale, but the "name" extra returned on a tap is
            // always the English country_name.
            pvh.nameText.setText((SmartApplication.instance.getPreferences().getString("selected_locale", "en")).equals("en") ? country.getAsString("country_name") : country.getAsString("country_name_arabic"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("id", country.getAsString("country_id"));
                    i.putExtra("url", country.getAsString("flag"));
                    i.putExtra("name", country.getAsString("country_name"));
                    setResult(RESULT_OK, i);
                    finishScreen();
                }
            });

        }

        /**
         * Holds the flag image and name view of one row so onBindViewHolder does not look them up
         * again.
         */
        private class CountryViewHolder extends RecyclerView.ViewHolder {
            public RoundedImageView flagImage;
            public SmartTextView nameText;

            public CountryViewHolder(View v) {
                super(v);
                flagImage = (RoundedImageView) v.findViewById(R.id.imgCountry);
                nameText = (SmartTextView) v.findViewById(R.id.txtCountryNam);
            }
        }
    }
}
