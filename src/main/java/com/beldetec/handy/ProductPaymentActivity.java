/*
 * Hosts a payment page in a WebView and turns its final redirect into a server call and a next
 * screen. initViews loads the page URL from the launching intent. PaymentPageClient reads each
 * finished page URL, and a success URL yields an id that submitPaymentDetails posts to
 * productPaymentDetails. A 200 reply opens InvoiceActivity through openInvoice. An error URL, a
 * msg without SUCCESS, or a non-200 reply goes to HomeActivity through showDeclined. The progress
 * dialog is shown on each page start and hidden on each page finish and on each server callback.
 */
package com.beldetec.handy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.drhanadi.R;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.api.RequestManager.RequestKeys;
import com.beldetec.smart.api.RequestManager.ResponseListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProductPaymentActivity extends LocationDrawerActivity {
    private ImageView cancelButton;
    /**
     * Holds only the part of the redirect value before the first '&', and is sent to the server as
     * the payment id.
     */
    String paymentId;
    /**
     * Keeps the whole value given to submitPaymentDetails and is forwarded to InvoiceActivity. It
     * stays empty until a submission happens, so the cancel button can pass an empty id.
     */
    public String paymentResult = "";

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPaymentPage() {
        WebView mWebView = (WebView) findViewById(R.id.webPayment);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The client is attached before loadUrl so that callbacks for the very first page already
        // reach PaymentPageClient.
        mWebView.setWebViewClient(new PaymentPageClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The fatoorah_id extra is passed straight to loadUrl, so it must hold a full page URL,
        // not a bare id.
        mWebView.loadUrl(getIntent().getStringExtra("fatoorah_id"));
    }

    @Override public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawerToggle) {
        super.setupActionBar(actionBar, toolbar, drawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The icon follows the selected_locale preference, which falls back to "en" when unset:
        // "en" gives back, and any other value gives back_ar.
        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en")?R.drawable.back:R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ProductPaymentActivity.this.finishScreen();
            }
        });
    }

    public void submitPaymentDetails(String paymentId) {
        // The unsplit string is stored, so for "77&x=1" paymentResult is "77&x=1" while paymentId
        // becomes "77".
        this.paymentResult = paymentId;
        AppUtils.showProgressDialog(this);
        // The payment id is the part before the first '&'
        String[] values = paymentId.split("&");
        // Each pass assigns values[0]. For "77&msg" the result is "77", and a string with no '&'
        // is kept whole.
        for (String element : values) {
            this.paymentId = values[0];
        }
        Map<String, String> params = new HashMap();
        params.put("myfatoorah_payment_id", this.paymentId);
        // If the PAYMENT_JSO extra is missing, product_json maps to null in this map.
        params.put("product_json",getIntent().getStringExtra("PAYMENT_JSO"));
        // The stored phone number falls back to an empty string when getUserPhone was never saved.
        params.put("mobile_no", SmartApplication.instance.getPreferences().getString("getUserPhone", ""));
        HashMap requestInfo = new HashMap();
        requestInfo.put(RequestKeys.URL, getString(R.string.domain_name) + "productPaymentDetails");
        requestInfo.put(RequestKeys.CONTEXT, this);
        requestInfo.put(RequestKeys.TAG, "get_packs");
        requestInfo.put(RequestKeys.PARAMS, params);
        requestInfo.put(RequestKeys.RESPONSE_LISTENER, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean cached, int resultCode) {
                AppUtils.hideProgressDialog();
                // Only code 200 counts as success. Every other code sends the user to the declined
                // path.
                if (resultCode == 200) {
                    ProductPaymentActivity.this.openInvoice();
                } else {
                    ProductPaymentActivity.this.showDeclined();
                }
            }

            @Override
            public void onError() {
                // On a transport error only the dialog is closed, and the user stays on the
                // payment page with no navigation.
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(requestInfo, true);
    }
    @Override
    public int getChildLayoutId() {
        return R.layout.activity_payment;
    }

    @Override public void initViews() {
        super.initViews();
        this.cancelButton = (ImageView) findViewById(R.id.cancel_btn);
        loadPaymentPage();
    }

    @Override public int getDrawerLayoutId() {
        return 0;
    }

    @Override public void initData() {
        super.initData();
        // initData dereferences cancelButton, so it relies on initViews having assigned it first.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Cancelling still shows the payment_done toast and opens the invoice, passing
                // paymentResult, which is empty when no payment was submitted.
                Toast.makeText(ProductPaymentActivity.this, ProductPaymentActivity.this.getString(R.string.payment_done), Toast.LENGTH_SHORT).show();
                Intent invoice = new Intent(ProductPaymentActivity.this, InvoiceActivity.class);
                SmartApplication.instance.putString("sp_flag","0");
                invoice.putExtra("flag1","0");
                invoice.putExtra("response",getIntent().getStringExtra("response"));
                invoice.putExtra("paymentId",paymentResult);
                startActivity(invoice);
                ProductPaymentActivity.this.finishScreen();
            }
        });
    }

    /**
     * Does the same as the cancel button but does not call finishScreen, so this activity is left
     * under the invoice.
     */
    public void openInvoice() {
        Toast.makeText(ProductPaymentActivity.this, ProductPaymentActivity.this.getString(R.string.payment_done), Toast.LENGTH_SHORT).show();
        Intent invoice = new Intent(ProductPaymentActivity.this, InvoiceActivity.class);
        invoice.putExtra("response",getIntent().getStringExtra("response"));
        SmartApplication.instance.putString("sp_flag","0");
        invoice.putExtra("flag1","0");
        invoice.putExtra("paymentId",paymentResult);
        startActivity(invoice);
    }

    public void showDeclined() {
        Intent intent = new Intent(ProductPaymentActivity.this, HomeActivity.class);
        intent.putExtra("DECLINE", true);
        // NEW_TASK together with CLEAR_TASK empties the current task, so HomeActivity becomes its
        // root and the payment screens are removed. The DECLINE extra is set to true.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private class PaymentPageClient extends WebViewClient {
        private PaymentPageClient() {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView myWebView, String url) {
            // Returning null lets the WebView fetch every resource itself.
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView myWebView, String url) {
            // Returning false keeps each redirect inside this WebView, so every page of the flow
            // reaches onPageFinished.
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            AppUtils.showProgressDialog(ProductPaymentActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // '?' is a regex metacharacter, so it is escaped. A URL without a query yields a
            // one-element array.
            String[] paymentUrl = url.split("\\?");
            Log.d("paymenturl", "paymenturl" + paymentUrl);
            Log.d("paymenturl", "paymenturl" + url);
            Map<String, String> params = new HashMap<>();
            // The success and error markers are matched as substrings anywhere in the URL, in the
            // spelling shown, and success is tested first.
            if (url.contains("livePaymetSuccess")) {
                // For a URL ending in livePaymetSuccess?paymentId=123, paymentUrl[1] is
                // "paymentId=123" and idParts[1] is "123".
                String[] idParts = paymentUrl[1].split("=");
                params = new HashMap<>();
                params.put("id", idParts[1]);
                submitPaymentDetails(params.get("id"));
            } else if (url.contains("livePaymetError")) {
                ProductPaymentActivity.this.showDeclined();
                Log.d("paymenturl", "paymenturl" + paymentUrl);
            } else if (paymentUrl.length > 1) {
                // Query of the form "...=<id>&msg=<status>"
                String[] parts = paymentUrl[1].split("=");
                Log.e("@@@@", Arrays.toString(parts));
                // For a query "id=77&msg=SUCCESS", parts is [id, 77&msg, SUCCESS]. That gives Id
                // "77" and msg "SUCCESS", which submits. A msg of "FAILED" goes to showDeclined
                // instead.
                if (parts.length > 1 && parts[1].contains("&msg")) {
                    String[] id = parts[1].split("&");
                    params.put("Id", id[0]);
                    params.put("msg", parts[2]);
                    Log.e("@@Final", params.toString());
                    if (params.get("msg").contains("SUCCESS")) {
                        submitPaymentDetails(params.get("Id"));
                    } else {
                        ProductPaymentActivity.this.showDeclined();
                    }
                }
            }
            Log.d("", "onPageFinished URL: " + url);
            // This hides the dialog shown in onPageStarted. submitPaymentDetails opens its own
            // dialog before this line runs.
            AppUtils.hideProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }


}
