package com.beldetec.handy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.drhanadi.R;
import com.beldetec.smart.api.RequestManager;
import com.beldetec.smart.api.RequestManager.RequestKeys;
import com.beldetec.smart.api.RequestManager.ResponseListener;
import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.SmartApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for a nutrition pack on the payment page of the "fatoorah_id" extra, as
 * ProductPaymentActivity does for the cart. A paid page posts the payment to packPaymentDetails
 * and opens the invoice for the guestAccount user ("user_data_json") with the pack price from the
 * myFatoorahPayment answer ("response", data.price); a declined page goes to the pack list with
 * DECLINE.
 */
public class PaymentActivity extends LocationDrawerActivity {
    private ImageView cancelButton;
    private String paymentResult = "";

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPaymentPage() {
        WebView mWebView = (WebView) findViewById(R.id.webPayment);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new PaymentPageClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(getIntent().getStringExtra("fatoorah_id"));
    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawerToggle) {
        super.setupActionBar(actionBar, toolbar, drawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(SmartApplication.instance.getPreferences().getString("selected_locale", "en").equals("en") ? R.drawable.back : R.drawable.back_ar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScreen();
            }
        });
    }

    /**
     * paymentId is the id from the page's query, possibly followed by "&..."; the part before the
     * first '&' is sent.
     */
    public void submitPaymentDetails(String paymentId) {
        this.paymentResult = paymentId;
        AppUtils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("myfatoorah_payment_id", paymentId.split("&")[0]);
        params.put("nutrition_id", getIntent().getStringExtra("nutrition_id"));
        params.put("is_purchase", getIntent().getStringExtra("is_purchase"));
        params.put("u_id", SmartApplication.instance.getPreferences().getString("getUserId", ""));
        params.put("mobile_no", SmartApplication.instance.getPreferences().getString("getUserPhone", ""));
        HashMap<RequestKeys, Object> requestInfo = new HashMap<>();
        requestInfo.put(RequestKeys.URL, getString(R.string.domain_name) + "packPaymentDetails");
        requestInfo.put(RequestKeys.CONTEXT, this);
        requestInfo.put(RequestKeys.TAG, "get_packs");
        requestInfo.put(RequestKeys.PARAMS, params);
        requestInfo.put(RequestKeys.RESPONSE_LISTENER, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean cached, int statusCode) {
                AppUtils.hideProgressDialog();
                if (statusCode == 200) {
                    openInvoice();
                } else {
                    declinePayment();
                }
            }

            @Override
            public void onError() {
                AppUtils.hideProgressDialog();
            }
        });
        RequestManager.getInstance(this).sendRequest(requestInfo, true);
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.activity_payment;
    }

    @Override
    public void initViews() {
        super.initViews();
        cancelButton = (ImageView) findViewById(R.id.cancel_btn);
        loadPaymentPage();
    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public void initData() {
        super.initData();
        // Leaving the page pays nothing, so cancel only closes it.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishScreen();
            }
        });
    }

    /**
     * InvoiceActivity's flag1 "1" branch shows the user of "response" and the pref sp_value_total.
     */
    public void openInvoice() {
        Toast.makeText(this, getString(R.string.payment_done), Toast.LENGTH_SHORT).show();
        try {
            JSONObject payment = new JSONObject(new JSONObject(getIntent().getStringExtra("response")).getString("data"));
            SmartApplication.instance.putString("sp_value_total", payment.getString("price"));
        } catch (JSONException e) {
            Log.e("@@", e.toString());
        }
        SmartApplication.instance.putString("sp_flag", "0");
        Intent intent = new Intent(this, InvoiceActivity.class);
        intent.putExtra("response", getIntent().getStringExtra("user_data_json"));
        intent.putExtra("flag1", "1");
        intent.putExtra("paymentId", paymentResult);
        startActivity(intent);
    }

    public void declinePayment() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("DECLINE", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Reads the result from the URL of each finished page, as ProductPaymentActivity does.
     */
    private class PaymentPageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            AppUtils.showProgressDialog(PaymentActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppUtils.hideProgressDialog();
            String[] paymentUrl = url.split("\\?");
            if (url.contains("livePaymetSuccess")) {
                submitPaymentDetails(paymentUrl[1].split("=")[1]);
            } else if (url.contains("livePaymetError")) {
                declinePayment();
            } else if (paymentUrl.length > 1) {
                // Query of the form "...=<id>&msg=<status>"
                String[] parts = paymentUrl[1].split("=");
                if (parts.length > 1 && parts[1].contains("&msg")) {
                    if (parts[2].contains("SUCCESS")) {
                        submitPaymentDetails(parts[1].split("&")[0]);
                    } else {
                        declinePayment();
                    }
                }
            }
        }
    }
}
