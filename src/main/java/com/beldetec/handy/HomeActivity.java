/*
 * Shows the home screen: two promo tiles and a list of packs fetched from the server.
 * initListeners starts two requests. getAppIcon loads the tile icons and the coming-soon flag.
 * getPackageList loads the packs and saves the first admin details entry. Both share the progress
 * dialog and both write fields that PackAdapter reads when rows are bound. Each row expands to
 * show its description, and its buy button opens GuestDetailsActivity with that pack's id, name,
 * price and purchase flag. A true DECLINE extra on the launching intent raises a payment error
 * dialog, which removes the extra when it closes.
 */
package com.beldetec.handy;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.customViews.SmartButton;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.DialogCallback;
import com.beldetec.smart.framework.SmartApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends LocationDrawerActivity
{

    private LinearLayout promoItemButton, promoSaleButton;
    public ImageView promoItemImage, promoSaleImage;

    private SmartTextView promotionalTitle;
    /**
     * 1 means packs can be bought; any other value makes every row show coming soon with a
     * disabled button. It starts at 1, so rows bound before the getAppIcon answer show Buy.
     */
    public int comingSoonFlag = 1;

    /**
     * packs holds the array from the getPackageList "data" key and is read by position in the
     * adapter; it stays null until the first 200 answer parses.
     */
    public PackAdapter packAdapter;
    public JSONArray packs;
    public JSONArray adminDetails;

    private LinearLayoutManager layoutManager;
    private NestedScrollView scrollView;
    public RecyclerView packsRecycler;

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar bar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawerToggle)
    {
        super.setupActionBar(bar, toolbar, drawerToggle);
        // Runs after the parent has set up the bar and toggle, so this menu icon replaces the
        // toggle's navigation icon.
        toolbar.setNavigationIcon(R.drawable.menu);
    }

    @Override
    public int getChildLayoutId()
    {
        // The activity_home layout supplies every widget that initViews looks up by id.
        return R.layout.activity_home;
    }

    @Override
    public void initViews()
    {
        super.initViews();

        promoSaleButton = (LinearLayout) findViewById(R.id.btnPromoSale);
        promoSaleImage = (ImageView) findViewById(R.id.imgPromoSale);

        promoItemButton = (LinearLayout) findViewById(R.id.btnPromoItem);
        promoItemImage = (ImageView) findViewById(R.id.imgPromoItem);

        scrollView = (NestedScrollView) findViewById(R.id.home_scrollview);
        promotionalTitle = (SmartTextView) findViewById(R.id.promotional_packs_tv);
        packsRecycler = (RecyclerView) findViewById(R.id.packs_rv);

        // LinearLayoutManager defaults to vertical, and the divider takes its orientation from it,
        // so dividers are drawn between stacked rows.
        layoutManager = new LinearLayoutManager(this);
        packsRecycler.setLayoutManager(layoutManager);

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(packsRecycler.getContext(), layoutManager.getOrientation());
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_devider));
        packsRecycler.addItemDecoration(mDividerItemDecoration);
    }

    @Override
    public void initListeners()
    {
        super.initListeners();
        setHeaderTitle(getString(R.string.home));

        // Both requests start here and each shows the progress dialog; each answer or error hides
        // it again.
        loadAppIcons();
        loadPackages();

        // A DECLINE extra set to false, or no extra at all, shows nothing.
        if (getIntent().hasExtra("DECLINE") && getIntent().getBooleanExtra("DECLINE", false))
        {
            AppUtils.showConfirmDialog(this, getString(R.string.payment_error), getString(R.string.payment_error_mes), getString(R.string.ok), getString(R.string.cancel), false, new DialogCallback()
            {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which)
                {
                    // Removing the extra on either button means the same intent will not raise the
                    // dialog again if this method runs once more.
                    getIntent().removeExtra("DECLINE");
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which)
                {
                    getIntent().removeExtra("DECLINE");
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back never leaves directly; only Yes finishes the activity, and No does nothing, so the
        // user stays on the home screen.
        AppUtils.showConfirmDialog(this, getString(R.string.quit_app), getString(R.string.quit_message), getString(R.string.yes), getString(R.string.no), true, new DialogCallback()
        {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which)
            {
                finish();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which)
            {

            }
        });
    }

    @Override
    public void initData()
    {
        super.initData();
        // The item tile opens PromotionalPacks and the sale tile opens ProductListActivity.
        promoItemButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(HomeActivity.this, PromotionalPacks.class));
            }
        });

        promoSaleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(HomeActivity.this, ProductListActivity.class));
            }
        });

    }


    private void loadPackages()
    {
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        // The server knows the caller by stored user id when is_logged_in is "true" in any case;
        // otherwise it uses the device id. A missing user id is sent as "0".
        if (SmartApplication.instance.getPreferences().getString("is_logged_in", "false").equalsIgnoreCase("true"))
            params.put("user_id", SmartApplication.instance.getPreferences().getString("getUserId", "0"));
        else params.put("device_uid", AppUtils.getDeviceId(this));
        // The locale is compared without case: "en" or "EN" sends "0", and any other locale, such
        // as "ar", sends "1".
        params.put("language_type",
                SmartApplication.instance.getPreferences().getString("selected_locale", "en").equalsIgnoreCase("en") ?
                        "0" : "1");
        HashMap<RequestManager.RequestKeys, Object> request = new HashMap<>();
        // The endpoint URL is the domain_name string with the method name appended.
        request.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "getPackageList");
        request.put(RequestManager.RequestKeys.CONTEXT, this);
        request.put(RequestManager.RequestKeys.TAG, "get_packs");
        request.put(RequestManager.RequestKeys.PARAMS, params);

        request.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener()
        {
            @Override
            public void onError()
            {
                // On error, packs and the adapter are left as they were, so a list shown earlier
                // stays on screen.
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject data, boolean cached, int statusCode)
            {
                // Only 200 is parsed and 404 shows a toast. Any other code, or a JSON failure
                // caught below, just reaches the hide call at the end, so the dialog closes in
                // every case.
                if (statusCode == 200)
                {
                    try
                    {
                        // packs is assigned before adminDetails is parsed. An empty or missing
                        // adminDetails leaves the stored details as they were; the packs are shown
                        // either way.
                        packs = new JSONArray(data.getString("data"));
                        // optString falls back to "[]" when the key is absent, which gives an
                        // empty array rather than an exception.
                        adminDetails = new JSONArray(data.optString("adminDetails", "[]"));
                        if (adminDetails.length() > 0)
                        {
                            // Only the first admin entry is kept, saved as a JSON string under
                            // "adminDetails".
                            SmartApplication.instance.putString("adminDetails", adminDetails.getJSONObject(0).toString());
                            adminDetails.getJSONObject(0).getString("image");
                        }
                        // A new adapter is built for each 200 answer and reads whatever packs now
                        // holds.
                        packAdapter = new PackAdapter();
                        packsRecycler.setAdapter(packAdapter);
                    } catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                } else if (statusCode == 404)
                    Toast.makeText(HomeActivity.this, getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(request, true);
    }

    private void loadAppIcons()
    {
        AppUtils.showProgressDialog(this);
        // getAppIcon is sent with no parameters.
        HashMap<String, String> params = new HashMap<>();
        HashMap<RequestManager.RequestKeys, Object> request = new HashMap<>();
        request.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "getAppIcon");
        request.put(RequestManager.RequestKeys.CONTEXT, this);
        request.put(RequestManager.RequestKeys.TAG, "getProductReg");
        request.put(RequestManager.RequestKeys.PARAMS, params);

        request.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener()
        {
            @Override
            public void onError()
            {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject data, boolean cached, int statusCode)
            {
                // Exception is caught, not just JSONException, so a null data object or an empty
                // array ends up here too. The flag is set before the icons load: if "sale_icon" is
                // missing, the flag still applies and the rows are rebound, but neither icon is
                // loaded.
                try
                {
                    JSONArray mArray = data.getJSONArray("data");
                    comingSoonFlag = mArray.getJSONObject(0).getInt("swich_to_coming_soon");
                    // Packs listed before the flag came are bound again with it.
                    if (packAdapter != null)
                        packAdapter.notifyDataSetChanged();
                    // The grey profile drawable stays in each tile until its icon has loaded.
                    Picasso.with(HomeActivity.this).load(mArray.getJSONObject(0).getString("sale_icon"))
                            .placeholder(R.drawable.profile_grey).into(promoSaleImage);
                    Picasso.with(HomeActivity.this).load(mArray.getJSONObject(0).getString("promotional_icon"))
                            .placeholder(R.drawable.profile_grey).into(promoItemImage);
                } catch (Exception ex)
                {
                    Log.e("@@", ex.toString());
                }

                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(request, true);
    }

    /**
     * The adapter has no data of its own; it reads the activity's packs and comingSoonFlag fields,
     * one row per element of packs.
     */
    private class PackAdapter extends RecyclerView.Adapter<PackAdapter.PackViewHolder>
    {

        @Override
        public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return buildViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(PackViewHolder holder, int position)
        {
            bindPack(holder, position);
        }

        @Override
        public int getItemCount()
        {
            // The adapter is only created after packs has been assigned, so packs is set whenever
            // this runs.
            return packs.length();
        }

        public PackViewHolder buildViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_packs, parent, false);
            PackViewHolder packViewHolder = new PackViewHolder(view);

            return packViewHolder;
        }

        public void bindPack(final PackViewHolder holder, final int position)
        {

            // The flag is read when a row is bound. When the getAppIcon answer sets comingSoonFlag,
            // it rebinds the rows already listed.
            if (comingSoonFlag != 1)
            {
                holder.buyButton.setText(getString(R.string.coming_soon));
                holder.buyButton.setEnabled(false);

            } else
            {
                holder.buyButton.setEnabled(true);
                holder.buyButton.setText(getString(R.string.buy));

            }

            // These defaults reach the buy intent when parsing fails partway. For example, a pack
            // without "charge" has its name shown, then throws before the id and name are copied,
            // so the intent carries "0", "no_name" and "0".
            JSONObject subPack;
            String nutritionName = "no_name";
            String nutritionId = "0";
            String nutritionPrice = "0";
            try
            {
                subPack = (JSONObject) packs.get(position);

                holder.packName.setText(subPack.getString("nutrition_name"));
                // In either branch the price reads as the kd label, a space and the charge, e.g.
                // charge "25" gives the label followed by " 25".
                if (SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en"))
                    holder.packPrice.setText(getString(R.string.kd) + " " + subPack.getString("charge"));
                else
                    holder.packPrice.setText(getString(R.string.kd) + " " + subPack.getString("charge"));

                holder.packDetailsText.setText(subPack.getString("description"));
                String fullDetails = getString(R.string.handi_food_schedule) + "\n" + getString(R.string.pack_name) +
                        subPack.getString("nutrition_name") + "\n" + getString(R.string.charge) + subPack.getString("charge") + "\n" + getString(R.string.description_colon) + subPack.getString("description");
                nutritionId = subPack.getString("nutrition_id");
                nutritionName = subPack.getString("nutrition_name");
                nutritionPrice = subPack.getString("charge");
            } catch (JSONException ex)
            {
                ex.printStackTrace();
            }


            holder.packHead.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A tap on a hidden details panel shows it with a fade; any other state hides
                    // it.
                    if (holder.packDetails.getVisibility() == View.GONE)
                    {
                        toggleDetails(false, holder.packDetails);
                    } else
                    {
                        holder.packDetails.setVisibility(View.GONE);
                        toggleDetails(true, holder.packDetails);
                    }
                }
            });

            // nutritionId and its neighbours are reassigned inside the try, so they are not
            // effectively final; these final copies let the click listener capture them.
            final String nutritionId1 = nutritionId;
            final String nutritionName1 = nutritionName;
            final String nutritionPrice1 = nutritionPrice;
            holder.buyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The flag is checked again at click time, so a click does nothing unless
                    // buying is open at that moment.
                    if(comingSoonFlag == 1)
                    {
                        Intent mIntent = new Intent(HomeActivity.this, GuestDetailsActivity.class);
                        mIntent.putExtra("nutrition_id", nutritionId1);
                        mIntent.putExtra("nutrition_name", nutritionName1);
                        mIntent.putExtra("nutrition_price", nutritionPrice1);
                        try
                        {
                            // is_purchase is read from packs at click time using the bound
                            // position. If it is missing, the exception is logged and the activity
                            // starts without that extra.
                            JSONObject subPack = (JSONObject) packs.get(position);
                            mIntent.putExtra("is_purchase", subPack.getString("is_purchase"));
                        } catch (JSONException ex)
                        {
                            ex.printStackTrace();
                        }
                        startActivity(mIntent);
                    }
                }
            });
        }

        /**
         * hide=false makes the view visible and plays the fade-in. hide=true clears any running
         * animation before setting GONE, so a fade still in progress does not carry on over the
         * hidden view.
         */
        public void toggleDetails(boolean hide, View v)
        {
            if (!hide)
            {
                v.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_anmation);
                v.startAnimation(animation);
            } else
            {
                v.clearAnimation();
                v.setVisibility(View.GONE);
            }
        }


        /**
         * Each holder looks up its row's views once when inflated, so binding a recycled row
         * reuses them without searching again.
         */
        public class PackViewHolder extends RecyclerView.ViewHolder
        {
            public LinearLayout packHead;
            public SmartTextView packName;
            public SmartTextView packPrice;
            public LinearLayout packDetails;
            public SmartTextView packDetailsText;
            public SmartButton buyButton;

            public PackViewHolder(View itemView)
            {
                super(itemView);
                // pack_head_ll is the tappable header; pack_details_ll is the panel that
                // toggleDetails shows and hides.
                packHead = (LinearLayout) itemView.findViewById(R.id.pack_head_ll);
                packName = (SmartTextView) itemView.findViewById(R.id.pack_name_tv);
                packPrice = (SmartTextView) itemView.findViewById(R.id.pack_price_tv);

                packDetails = (LinearLayout) itemView.findViewById(R.id.pack_details_ll);
                packDetailsText = (SmartTextView) itemView.findViewById(R.id.pack_details_tv);
                buyButton = (SmartButton) itemView.findViewById(R.id.pack_buy_btn);

            }
        }
    }
}
