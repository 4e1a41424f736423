/*
 * Shows the page named by the VideoUrl intent extra in a JavaScript-enabled WebView, under a
 * toolbar titled with the product_name extra. initViews looks up the WebView and progress bar, and
 * initListeners then sets the title and loads the page, so those fields must be set before
 * loading. VideoWebViewClient keeps navigation inside the WebView and shows the progress bar while
 * each page loads.
 */
package com.beldetec.handy;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drhanadi.R;
import com.beldetec.smart.framework.SmartApplication;

public class VideoPlayerActivity extends LocationDrawerActivity {

    private WebView webView;
    public ProgressBar progressBar;

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawerToggle) {
        super.setupActionBar(actionBar, toolbar, drawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The back arrow follows the saved locale: "en", which is also the default when nothing is
        // stored, gets back, and any other locale gets back_ar.
        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? R.drawable.back : R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the activity and runs a return transition when one is set.
                supportFinishAfterTransition();
            }
        });
    }

    private class VideoWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Load errors are ignored.
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // False keeps link navigation inside this WebView instead of handing URLs to another
            // app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner once a page finishes. onPageStarted shows it again for each new
            // navigation, so it pairs with the call below.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadVideoPage() {
        try {
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            // The client is attached before loadUrl so that the first page's start and finish
            // callbacks also toggle the progress bar.
            webView.setWebViewClient(new VideoWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(getIntent().getStringExtra("VideoUrl"));
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.playvideo_layout;
    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {
        super.initViews();

        webView = (WebView) findViewById(R.id.VideoView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_select);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setHeaderTitle(getIntent().getStringExtra("product_name"));
        loadVideoPage();
    }
}
