/*
 * Shows the document whose address arrives in the "url" extra in a WebView, with JavaScript and
 * built-in zoom turned on. Any address containing ".pdf" anywhere is wrapped in the Google Drive
 * viewer; other addresses load directly. The nested client keeps each followed link inside the
 * same WebView. It shows the progress dialog when a page starts loading and hides it when the page
 * finishes.
 */
package com.beldetec.handy;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drhanadi.R;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;

public class ShowDocumentActivity extends LocationDrawerActivity {


    @Override
    public int getChildLayoutId() {
        return R.layout.doc_fullscreen_image;
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar mSupportActionBar, Toolbar mToolbar, android.support.v7.app.ActionBarDrawerToggle mActionBarDrawerToggle) {
        super.setupActionBar(mSupportActionBar, mToolbar, mActionBarDrawerToggle);
        mSupportActionBar.setDisplayHomeAsUpEnabled(true);
        // A stored locale of "en" picks the back icon; any other value picks back_ar.
        mToolbar.setNavigationIcon((SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? R.drawable.back : R.drawable.back_ar));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScreen();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        super.initViews();
        // The caller must supply the "url" extra; it is read up to three times, and the contains
        // check needs a non-null value.
        WebView webView = (WebView) findViewById(R.id.wvDocument);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // PDFs are shown through the Google Drive viewer
        webView.loadUrl(getIntent().getStringExtra("url").contains(".pdf") ? "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(getIntent().getStringExtra("url")) : getIntent().getStringExtra("url"));
        webView.getSettings().setBuiltInZoomControls(true);

        // Links are followed in this view, and each page start and finish drives the progress
        // dialog.
        webView.setWebViewClient(new DocumentWebViewClient());

    }

    @Override
    public void initData() {
        super.initData();
        setHeaderTitle(getString(R.string.show_attached_file));
    }

    private class DocumentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link is loaded here and true is returned, which tells WebView the host has
            // handled it, so navigation stays in this view.
            view.loadUrl(url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // Returning null lets WebView fetch every resource itself.
            return null;
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides the dialog that onPageStarted showed; each redirect or followed link shows it
            // again when its own load starts.
            AppUtils.hideProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AppUtils.showProgressDialog(ShowDocumentActivity.this);
        }
    }
}
