/*
 * Shows a paged list of blog posts under a horizontal strip of category filters. initListeners
 * loads the categories. Their response adds local All and Recent entries, creates both adapters
 * and asks loadBlogs for the first page, which replaces the blog list. Scrolling to the bottom
 * appends a placeholder row, and loadMoreBlogs then fetches the next page; canLoadMore, pageNo and
 * totalRecords are shared between the scroll listener and the network callbacks. Tapping a
 * category resets paging and reloads, and tapping a blog opens its detail screen; whether the
 * screen came from the home page decides the back button, toolbar icon and drawer.
 */
package com.beldetec.handy;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DividerItemDecoration;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.parser.CartDataParser;
import com.beldetec.smart.customViews.SmartTextView;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.DialogCallback;
import com.beldetec.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by the scroll listener, the network callbacks and both adapters lives on the
 * activity, and the adapters read the blogs and categories fields on every call instead of keeping
 * their own copies.
 */
public class BlogActivity extends LocationDrawerActivity {

    /**
     * Static, so these JSON values are shared by every instance of this screen; each first-page
     * response overwrites them, and each bound blog row overwrites the two image fields again.
     */
    static JSONObject currentBlog;
    static JSONArray dataArray, blogImagesArray;
    static JSONObject currentImage;
    public RecyclerView categoryRecyclerView, blogRecyclerView;
    public CartDataParser responseParser;
    public SmartTextView emptyText;
    /**
     * A null entry stands for the loading row at the end of the list. loadBlogs swaps in a new
     * list object, and BlogAdapter still sees it because it reads this field on each call.
     */
    public ArrayList<ContentValues> blogs = new ArrayList<>();
    /**
     * Filter entries in display order: the two local All and Recent entries first, then the
     * server's categories.
     */
    public ArrayList<ContentValues> categories = new ArrayList<>();
    public BlogAdapter blogAdapter;
    public CategoryAdapter categoryAdapter;
    /**
     * Gate for paging. It is cleared while a next page is in flight or once every record is
     * loaded, and set again by each page response or by a failed next page.
     */
    public boolean canLoadMore = true;
    /**
     * Number of the next page to request. Each successful page raises it by one, and a category
     * tap sets it back to 1.
     */
    public int pageNo = 1;
    /**
     * Total count the server sends with each page; paging stops once the list holds this many
     * entries.
     */
    public int totalRecords;
    Intent intent;
    /**
     * Current filter, sent with every blog request. For the local entries the two flags are "1"
     * and "0"; for an entry without a type key they stay empty and only the category id filters.
     */
    String selectedCategoryId = "", showAll = "", showRecent = "";
    /**
     * Set by readOrigin from the isFrom extra; it stays false unless that extra says HomePage.
     */
    boolean fromHomePage = false;
    private LinearLayoutManager blogLayoutManager;
    /**
     * Page size sent as perpagerecord, which the paging example below assumes to be 10.
     */
    private String perPageRecords = "10";

    @Override
    public int getChildLayoutId() {
        return R.layout.block_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        readOrigin();
        blogLayoutManager = new LinearLayoutManager(this);
        emptyText = (SmartTextView) findViewById(R.id.txtDataNotFound);
        responseParser = new CartDataParser(this);
        blogRecyclerView = (RecyclerView) findViewById(R.id.rvBlock);
        blogRecyclerView.setHasFixedSize(true);
        // The divider drawn between blog rows uses the list_devider drawable; the category strip
        // beneath scrolls horizontally.
        blogRecyclerView.setLayoutManager(blogLayoutManager);
        categoryRecyclerView = (RecyclerView) findViewById(R.id.rvBlockCategory);
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(blogRecyclerView.getContext(), blogLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.list_devider));
        blogRecyclerView.addItemDecoration(dividerItemDecoration);
        // Requests page pageNo, still 1 here, with the empty filter. This response only fills the
        // static JSON fields; the visible list comes from the loadCategories chain.
        fetchBlogs(selectedCategoryId, showRecent, showAll);
    }

    @Override
    public int getDrawerLayoutId() {
        // The origin is read here as well, so this choice does not depend on initViews having run
        // first. A screen opened from the home page returns 0 in place of the parent's drawer
        // layout id.
        readOrigin();
        if (fromHomePage) {
            return 0;
        }
        return super.getDrawerLayoutId();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setHeaderTitle(getString(R.string.blogs));
        // Categories must load before any blog page is shown, because their response creates the
        // adapters that loadBlogs and the scroll listener call.
        loadCategories();
    }

    @Override
    public void onBackPressed() {
        // From the home page, back behaves normally. Otherwise it asks before quitting: yes
        // finishes the screen, and no leaves it open.
        if (fromHomePage) {
            super.onBackPressed();
        } else {
            AppUtils.showConfirmDialog(this, getString(R.string.quit_app), getString(R.string.quit_message), getString(R.string.yes), getString(R.string.no), true, new DialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    finish();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {

                }
            });
        }

    }

    @Override
    public void initData() {
        super.initData();
        blogRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A page is requested only on a downward scroll that has reached the bottom while
                // paging is allowed. Example: with 23 records and 10 per page, 10 < 23 loads page
                // 2 and 20 < 23 loads page 3; at 23 paging turns off.
                if (dy > 0) //check for scroll down
                {
                    if (canLoadMore) {
                        if (!recyclerView.canScrollVertically(1)) {
                            if (blogs.size() < totalRecords) {
                                // The insert and the request are posted to a later pass of the
                                // message loop, so the adapter is not changed from inside the
                                // scroll callback. canLoadMore is cleared first, so further scroll
                                // events cannot start a second request for the same page.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        canLoadMore = false;
                                        // Appends a null placeholder row that getItemViewType reports as
                                        // TYPE_LOADING; loadMoreBlogs removes this last entry when
                                        // the next page arrives.
                                        blogs.add(null);
                                        blogAdapter.notifyItemInserted(blogs.size() - 1);
                                        loadMoreBlogs(selectedCategoryId, showRecent, showAll);
                                    }
                                });
                            } else {
                                // Every record is loaded, so paging stays off until a later
                                // loadBlogs response sets canLoadMore again.
                                canLoadMore = false;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The isFrom extra is compared without regard to case. A missing or empty extra, or any value
     * other than HomePage or Drawer, leaves fromHomePage as it was.
     */
    private void readOrigin() {
        intent = getIntent();
        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("isFrom"))) {
                if (intent.getStringExtra("isFrom").equalsIgnoreCase("HomePage"))
                    fromHomePage = true;
                else if (intent.getStringExtra("isFrom").equalsIgnoreCase("Drawer"))
                    fromHomePage = false;
            }
        }
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawer) {
        super.setupActionBar(actionBar, toolbar, drawer);
        // From the home page, the toolbar shows a back arrow that closes the screen: back when the
        // locale is "en", back_ar for any other locale. Otherwise it shows the menu icon.
        if (fromHomePage) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? R.drawable.back : R.drawable.back_ar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishScreen();
                }
            });

        } else {
            toolbar.setNavigationIcon(R.drawable.menu);
        }

    }

    // Loads the first blog page into the static JSON fields used for the row images
    private void fetchBlogs(String selectedCategoryId, String showRecent, String showAll) {

        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageno", String.valueOf(pageNo));
        params.put("perpagerecord", perPageRecords);
        params.put("categoriey_id", selectedCategoryId);
        params.put("is_recent", showRecent);
        params.put("is_all", showAll);
        HashMap<RequestManager.RequestKeys, Object> hashMap = new HashMap<RequestManager.RequestKeys, Object>();
        hashMap.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "blogList");
        hashMap.put(RequestManager.RequestKeys.CONTEXT, BlogActivity.this);
        hashMap.put(RequestManager.RequestKeys.TAG, "get_packs");
        hashMap.put(RequestManager.RequestKeys.PARAMS, params);
        hashMap.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean fromOffline, int responseStatus) {
                AppUtils.hideProgressDialog();
                if (responseStatus == 200) {
                    try {
                        // Only the first blog and its first image are kept. If the data or
                        // blogimages array is empty, getJSONObject(0) throws, and the exception is
                        // caught and printed.
                        dataArray = response.getJSONArray("data");
                        currentBlog = dataArray.getJSONObject(0);
                        blogImagesArray = currentBlog.getJSONArray("blogimages");
                        currentImage = blogImagesArray.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        RequestManager.getInstance(this).sendRequest(hashMap, true);
    }

    private void loadCategories() {
        AppUtils.showProgressDialog(this);
        // The category request sends no parameters.
        Map<String, String> params = new HashMap<String, String>();
        HashMap<RequestManager.RequestKeys, Object> hashMap = new HashMap<RequestManager.RequestKeys, Object>();
        hashMap.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "categoriesList");
        hashMap.put(RequestManager.RequestKeys.CONTEXT, BlogActivity.this);
        hashMap.put(RequestManager.RequestKeys.TAG, "get_packs");
        hashMap.put(RequestManager.RequestKeys.PARAMS, params);
        hashMap.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean fromOffline, int responseStatus) {
                AppUtils.hideProgressDialog();
                if (responseStatus == 200) {
                    try {
                        HashMap<String, ArrayList<ContentValues>> data = responseParser.parseData(response.getJSONArray("data"), "Category");
                        // The two local entries hold only a name, under the key the current locale
                        // reads, and a type. They have no categoriey_id.
                        if (SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en")) {
                            ContentValues values = new ContentValues();
                            values.put("category_name_in_english", getString(R.string.all));
                            values.put("type", "is_all");
                            categories.add(values);
                            values = new ContentValues();
                            values.put("category_name_in_english", getString(R.string.recent));
                            values.put("type", "is_recent");
                            categories.add(values);
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("category_name_in_arabic", getString(R.string.all));
                            values.put("type", "is_all");
                            categories.add(values);
                            values = new ContentValues();
                            values.put("category_name_in_arabic", getString(R.string.recent));
                            values.put("type", "is_recent");
                            categories.add(values);
                        }
                        if (data.get("Category").size() > 0)
                            categories.addAll(data.get("Category"));

                        // The adapters are created only now, after categories has entries and
                        // before loadBlogs, whose response calls blogAdapter.
                        blogAdapter = new BlogAdapter();
                        blogRecyclerView.setAdapter(blogAdapter);

                        categoryAdapter = new CategoryAdapter();
                        categoryRecyclerView.setAdapter(categoryAdapter);

                        // The first entry is always the local All entry. It has no categoriey_id,
                        // so the id becomes "0", and type is_all gives showAll "1" and showRecent
                        // "0"; the first list shown is therefore all blogs.
                        selectedCategoryId = TextUtils.isEmpty(categories.get(0).getAsString("categoriey_id")) ? "0" : categories.get(0).getAsString("categoriey_id");
                        showRecent = "";
                        showAll = "";
                        if (categories.get(0).containsKey("type")) {
                            if (categories.get(0).getAsString("type").equals("is_all")) {
                                showAll = "1";
                                showRecent = "0";
                            } else if (categories.get(0).getAsString("type").equals("is_recent")) {
                                showRecent = "1";
                                showAll = "0";
                            }
                        }
                        loadBlogs(selectedCategoryId, showRecent, showAll);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        RequestManager.getInstance(this).sendRequest(hashMap, true);
    }

    /**
     * Fetches page pageNo for the given filter and replaces the whole blog list with it. Its
     * callers rely on pageNo being 1: the category tap sets it, and the first call from
     * loadCategories finds its starting value.
     */
    public void loadBlogs(final String selectedCategoryId, final String showRecent, final String showAll) {

        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageno", String.valueOf(pageNo));
        params.put("perpagerecord", perPageRecords);
        params.put("categoriey_id", selectedCategoryId);
        params.put("is_recent", showRecent);
        params.put("is_all", showAll);
        // Only this first-page request carries the device id, taken from AppUtils.getDeviceId.
        params.put("device_uid", AppUtils.getDeviceId(getApplicationContext()));
        HashMap<RequestManager.RequestKeys, Object> hashMap = new HashMap<RequestManager.RequestKeys, Object>();
        hashMap.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "blogList");
        hashMap.put(RequestManager.RequestKeys.CONTEXT, BlogActivity.this);
        hashMap.put(RequestManager.RequestKeys.TAG, "get_packs");
        hashMap.put(RequestManager.RequestKeys.PARAMS, params);
        hashMap.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response, boolean fromOffline, int responseStatus) {
                AppUtils.hideProgressDialog();
                if (responseStatus == 200) {
                    try {
                        // Any 200 answer shows the list and hides the empty text, even for an
                        // empty page; only a status other than 200 shows the empty text.
                        emptyText.setVisibility(View.GONE);
                        blogRecyclerView.setVisibility(View.VISIBLE);
                        dataArray = response.getJSONArray("data");
                        // An empty first page has no first blog to read.
                        if (dataArray.length() > 0) {
                            currentBlog = dataArray.getJSONObject(0);
                            blogImagesArray = currentBlog.getJSONArray("blogimages");
                            currentImage = blogImagesArray.getJSONObject(0);
                        }
                        // Paging may have been switched off for the previous filter, so it is
                        // turned back on for the new list.
                        canLoadMore = true;
                        // The first page replaces the list rather than appending to it, an empty
                        // page too, so a category without blogs shows none of the previous one's.
                        HashMap<String, ArrayList<ContentValues>> data = responseParser.parseData(response.getJSONArray("data"), "blogList");
                        blogs = data.get("blogList");
                        blogAdapter.notifyDataSetChanged();
                        // Example: the first page makes pageNo 2, so the next scroll to the bottom
                        // asks for page 2. If totalrecored is missing, getInt throws after the
                        // list and page number have already changed, and the exception is only
                        // printed.
                        pageNo += 1;
                        totalRecords = response.getInt("totalrecored");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    blogRecyclerView.setVisibility(View.GONE);
                }
            }
        });
        RequestManager.getInstance(this).sendRequest(hashMap, true);
    }

    /**
     * Fetches page pageNo and appends it to the list. The scroll listener has already added the
     * null placeholder, so each callback path removes the last entry before anything else.
     */
    public void loadMoreBlogs(final String selectedCategoryId, final String showRecent, final String showAll) {

        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageno", String.valueOf(pageNo));
        params.put("perpagerecord", perPageRecords);
        params.put("categoriey_id", selectedCategoryId);
        params.put("is_recent", showRecent);
        params.put("is_all", showAll);
        HashMap<RequestManager.RequestKeys, Object> hashMap = new HashMap<RequestManager.RequestKeys, Object>();
        hashMap.put(RequestManager.RequestKeys.URL, getString(R.string.domain_name) + "blogList");
        hashMap.put(RequestManager.RequestKeys.CONTEXT, BlogActivity.this);
        hashMap.put(RequestManager.RequestKeys.TAG, "get_packs");
        hashMap.put(RequestManager.RequestKeys.PARAMS, params);
        hashMap.put(RequestManager.RequestKeys.RESPONSE_LISTENER, new RequestManager.ResponseListener() {
            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
                // No page came: the placeholder goes and paging is allowed again, so the next
                // scroll to the bottom asks for this page once more.
                canLoadMore = true;
                // Example: 10 blogs plus the placeholder make a size of 11. Removing the last
                // entry leaves 10, which is the old index of the placeholder, so that index is
                // reported as removed.
                blogs.remove(blogs.size() - 1);
                blogAdapter.notifyItemRemoved(blogs.size());
            }

            @Override
            public void onResponse(JSONObject response, boolean fromOffline, int responseStatus) {
                AppUtils.hideProgressDialog();
                if (responseStatus == 200) {
                    try {
                        canLoadMore = true;
                        blogs.remove(blogs.size() - 1);
                        blogAdapter.notifyItemRemoved(blogs.size());
                        HashMap<String, ArrayList<ContentValues>> data = responseParser.parseData(response.getJSONArray("data"), "blogList");
                        // An empty page appends nothing but still advances pageNo and refreshes
                        // totalRecords.
                        if (data.get("blogList").size() > 0) {
                            blogs.addAll(data.get("blogList"));
                            blogAdapter.notifyDataSetChanged();
                        }
                        pageNo += 1;
                        totalRecords = response.getInt("totalrecored");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // As on no answer: the placeholder goes and the page can be asked again.
                    onError();
                }
            }
        });
        RequestManager.getInstance(this).sendRequest(hashMap, true);
    }

    /**
     * Highlights a single entry, selectedPosition. It starts at 0, matching the All entry that
     * loadCategories loads first.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {

        int selectedPosition = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_category_row_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

            // The selected state drives the highlight, so only the row at selectedPosition shows
            // as chosen.
            categoryViewHolder.nameView.setSelected(selectedPosition == position);

            // The name key follows the locale, the same key under which the local All and Recent
            // entries stored their names.
            if (SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en")) {
                categoryViewHolder.nameView.setText(categories.get(position).getAsString("category_name_in_english"));
            } else {
                categoryViewHolder.nameView.setText(categories.get(position).getAsString("category_name_in_arabic"));
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding every row moves the highlight. pageNo goes back to 1, so loadBlogs
                    // fetches the new filter from its first page and replaces the list. The flags
                    // follow the same mapping as in loadCategories.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    pageNo = 1;
                    selectedCategoryId = TextUtils.isEmpty(categories.get(position).getAsString("categoriey_id")) ? "0" : categories.get(position).getAsString("categoriey_id");
                    showRecent = "";
                    showAll = "";
                    if (categories.get(position).containsKey("type")) {
                        if (categories.get(position).getAsString("type").equals("is_all")) {
                            showAll = "1";
                            showRecent = "0";
                        } else if (categories.get(position).getAsString("type").equals("is_recent")) {
                            showRecent = "1";
                            showAll = "0";
                        }
                    }
                    loadBlogs(selectedCategoryId, showRecent, showAll);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        private class CategoryViewHolder extends RecyclerView.ViewHolder {
            SmartTextView nameView;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                nameView = (SmartTextView) itemView.findViewById(R.id.txtCategory);
            }
        }
    }

    /**
     * Shows two kinds of row: a blog row, and a loading row for the null placeholder that paging
     * appends.
     */
    private class BlogAdapter extends RecyclerView.Adapter {

        int TYPE_ITEM = 0;
        int TYPE_LOADING = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                return new BlogViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.block_row_layout, parent, false));
            } else {
                return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_dialog, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof BlogViewHolder) {
                BlogViewHolder blogViewHolder = (BlogViewHolder) holder;
                try {
                    // dataArray holds the data array of the last first-page response; if it is
                    // null or empty, no image is loaded. A blog's blogimages value is stored as
                    // JSON text, so it is parsed here, and only its first image is shown, with
                    // profile_grey until it loads. Any JSON failure is caught here, so the texts
                    // below are still set.
                    if (dataArray != null) {
                        if (dataArray.length() != 0) {
                            // Row images are read from the row's own blog, like its text.
                            blogImagesArray = new JSONArray(blogs.get(position).getAsString("blogimages"));
                            currentImage = blogImagesArray.getJSONObject(0);
                            Picasso.with(BlogActivity.this).load(currentImage.getString("image"))
                                    .placeholder(R.drawable.profile_grey)
                                    .into(blogViewHolder.imageView);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String body;
                if (SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en")) {
                    blogViewHolder.titleView.setText(blogs.get(position).getAsString("title_in_english"));
                    body = blogs.get(position).getAsString("description_in_english");

                    // Below API level N, the one-argument Html.fromHtml is used; from N on, the
                    // form with FROM_HTML_MODE_LEGACY is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        blogViewHolder.descriptionView.setText(Html.fromHtml(body));
                    } else {
                        blogViewHolder.descriptionView.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
                    }
                } else {
                    blogViewHolder.titleView.setText(blogs.get(position).getAsString("title_in_arabic"));
                    body = blogs.get(position).getAsString("description_in_arabic");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        blogViewHolder.descriptionView.setText(Html.fromHtml(body));
                    } else {
                        blogViewHolder.descriptionView.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
                    }
                }

                // The created_on value is shown as AppUtils.formatDate returns it.
                String date = AppUtils.formatDate(blogs.get(position).getAsString("created_on"));
                blogViewHolder.dateView.setText(date);

                // The listener uses the position from bind time and opens BlogDetailActivity with
                // that blog's blog_id as an extra.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BlogActivity.this, BlogDetailActivity.class);
                        intent.putExtra("blog_id", blogs.get(position).getAsString("blog_id"));
                        startActivity(intent);
                    }
                });

            } else {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The null placeholder is the only entry reported as a loading row.
            if (blogs.get(position) == null) {
                return TYPE_LOADING;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the placeholder while a next page is loading.
            return blogs.size();
        }

        private class BlogViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public SmartTextView titleView, dateView, descriptionView;

            public BlogViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imgBlock);
                titleView = (SmartTextView) itemView.findViewById(R.id.txtBlockTitle);
                dateView = (SmartTextView) itemView.findViewById(R.id.txtDate);
                descriptionView = (SmartTextView) itemView.findViewById(R.id.txtBlockDescription);
            }
        }

        private class ProgressViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;

            public ProgressViewHolder(View itemView) {
                super(itemView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
