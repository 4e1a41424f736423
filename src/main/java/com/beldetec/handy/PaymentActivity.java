package com.beldetec.handy;

import android.content.Intent;
import android.util.Log;
import android.view.View;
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
 * Pays for a nutrition pack on the payment page of the "fatoorah_id" extra: the page, its reading
 * of the result and the decline are ProductPaymentActivity's. A paid page posts the payment to
 * packPaymentDetails and opens the invoice for the guestAccount user ("user_data_json") with the
 * pack price from the myFatoorahPayment answer ("response", data.price).
 */
public class PaymentActivity extends ProductPaymentActivity {

    /**
     * paymentId is the id from the page's query, possibly followed by "&..."; the part before the
     * first '&' is sent.
     */
    @Override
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
                    showDeclined();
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
    public void initData() {
        super.initData();
        // Leaving the page pays nothing, so cancel only closes it.
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishScreen();
            }
        });
    }

    /**
     * InvoiceActivity's flag1 "1" branch shows the user of "response" and the pref sp_value_total.
     */
    @Override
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
}
