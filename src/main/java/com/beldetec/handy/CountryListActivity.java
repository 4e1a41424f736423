/*
 * Shows a searchable list of countries and returns the code of the one tapped to the calling
 * screen. initListeners starts loadCountries with a callback that stores the full list in
 * countries, copies it into filteredCountries and only then attaches a CountryAdapter, so the list
 * stays empty until loading finishes. The adapter always draws from filteredCountries. The search
 * view's text listener rebuilds that list from countries on each change and tells the adapter to
 * redraw. Tapping a row's name puts the shown code under country_code in a RESULT_OK intent and
 * closes the screen.
 */
package com.beldetec.handy;

import android.content.Intent;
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.drhanadi.R;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.country.Country;

import java.util.ArrayList;

public class CountryListActivity extends LocationDrawerActivity {

    /**
     * Full list as delivered by loadCountries; searching only reads it and never changes its
     * contents.
     */
    public ArrayList<Country> countries = new ArrayList<>();
    /**
     * Rows currently on screen; every adapter method reads from this list, so any change to it
     * needs a following notifyDataSetChanged.
     */
    public ArrayList<Country> filteredCountries = new ArrayList<>();

    public RecyclerView countryRecyclerView;
    /**
     * Null until the countries callback runs, which is why the search listener checks it before
     * notifying.
     */
    public CountryAdapter countryAdapter;

    /**
     * Picks the arrow by the stored selected_locale preference: exactly "en", or no stored value,
     * gets back, and any other locale gets back_ar. Tapping it closes the screen without setting a
     * result.
     */
    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, final android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle) {
        super.setupActionBar(actionBar, toolbar, actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().
                getString("selected_locale", "en").equals("en")
                ? R.drawable.back
                : R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.country_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        countryRecyclerView = (RecyclerView) findViewById(R.id.rvCountry);
        // Tells RecyclerView that adapter changes never alter the view's own size, so content
        // updates skip resizing it.
        countryRecyclerView.setHasFixedSize(true);
        countryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setHeaderTitle(getString(R.string.country));

        // The adapter is created inside the callback, after both lists are filled, so its first
        // getItemCount already sees the loaded countries.
        loadCountries(this, new CountriesCallback() {
            @Override
            public void onCountriesLoaded(ArrayList<Country> countriesList) {
                countries = countriesList;
                // addAll rather than assignment keeps filteredCountries a separate list, so later
                // clear calls on it leave countries intact.
                filteredCountries.addAll(countries);
                countryAdapter = new CountryAdapter();
                countryRecyclerView.setAdapter(countryAdapter);
            }
        });

    }

    public class CountryAdapter extends RecyclerView.Adapter implements Filterable {


        @Override
        public int getItemCount() {
            return filteredCountries.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.country_row_phone_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            // The cast always holds because onCreateViewHolder only ever creates CountryViewHolder
            // instances.
            final CountryViewHolder viewHolder = ((CountryViewHolder) h);
            viewHolder.nameText.setText(filteredCountries.get(position).getName());
            viewHolder.codeText.setText(filteredCountries.get(position).getCode());
            viewHolder.flagImage.setImageResource(filteredCountries.get(position).getFlagResId());
            // Only the name text is clickable. The returned code is read back from codeText, which
            // holds whatever this holder last had bound, so it matches the tapped row.
            viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("country_code", viewHolder.codeText.getText().toString());
                    setResult(RESULT_OK, intent);
                    CountryListActivity.this.supportFinishAfterTransition();
                }
            });
        }

        /**
         * Name filter over countries. performFiltering runs off the main thread: a non-empty
         * constraint keeps each country whose lower-cased name contains the lower-cased
         * constraint, e.g. "an" keeps "Japan" and "Angola", while a null or empty one passes the
         * whole list. publishResults runs on the main thread and copies those values into
         * filteredCountries before redrawing.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();

                    if (constraint != null && constraint.length() != 0) {
                        ArrayList<Country> matches = new ArrayList<>();
                        String query = constraint.toString().toLowerCase();

                        if (matches.size() == 0) {
                            CountryListActivity.this.filteredCountries.clear();
                            CountryListActivity.this.filteredCountries.addAll(countries);
                        }

                        for (int i = 0; i < countries.size(); i++) {
                            if (countries.get(i).getName().toLowerCase().contains(query))
                                matches.add(countries.get(i));
                        }
                        results.count = matches.size();
                        results.values = matches;
                    } else {
                        results.count = countries.size();
                        results.values = countries;
                    }

                    return results;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                    filteredCountries.clear();
                    filteredCountries.addAll((ArrayList<Country>) results.values);
                    Log.e("@@@@", filteredCountries.toString());
                    notifyDataSetChanged();
                }
            };
        }

        class CountryViewHolder extends RecyclerView.ViewHolder {

            public SmartTextView codeText;

            public SmartTextView nameText;

            public ImageView flagImage;

            CountryViewHolder(View itemView) {
                super(itemView);
                codeText = (SmartTextView) itemView.findViewById(R.id.txt_country_code);
                nameText = (SmartTextView) itemView.findViewById(R.id.txt_country_name);
                flagImage = (ImageView) itemView.findViewById(R.id.image);
            }
        }
    }

    /**
     * Inflates the search menu and wires its SearchView so the list narrows as the text changes.
     * onQueryTextSubmit returns false, which leaves a submit to the SearchView's default handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_country_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Non-empty text keeps, in their loaded order, the countries whose lower-cased
                // name contains the lower-cased query; e.g. with Egypt, Germany and Yemen loaded,
                // "an" keeps only Germany. Empty text restores the full list.
                if (!TextUtils.isEmpty(query)) {
                    filteredCountries.clear();
                    for (int i = 0; i < countries.size(); i++) {
                        if (countries.get(i).getName().toLowerCase().contains(query.toLowerCase())) {
                            filteredCountries.add(countries.get(i));
                        }
                    }
                } else {
                    filteredCountries.clear();
                    filteredCountries.addAll(countries);
                    if (countryAdapter != null)
                        countryAdapter.notifyDataSetChanged();
                }

                // Skipped while the countries are still loading, because no adapter exists yet.
                if (countryAdapter != null)
                    countryAdapter.notifyDataSetChanged();
                // Returning true marks the text change as handled here.
                return true;
            }
        });

        return true;
    }
}
