package com.beldetec.smart.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.beldetec.smart.country.CountryDetector;
import com.beldetec.smart.customViews.SmartEditText;
import com.drhanadi.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by every screen: connectivity, locale, stored user, dialogs, messages and
 * field errors. initialize must run first; SmartApplication does it at start.
 */
public class AppUtils {

    private static Context appContext;
    private static String latitude = "0";
    private static String longitude = "0";
    private static ProgressDialog progressDialog;
    private static Context progressOwner;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Only an Activity has a window to take the keyboard from; any other context is left alone.
     */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            View view = focus != null ? focus : ((Activity) context).getWindow().getDecorView();
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setLatitude(String value) {
        latitude = value;
    }

    public static void setLongitude(String value) {
        longitude = value;
    }

    public static String getCurrentLatitude() {
        return latitude;
    }

    public static String getCurrentLongitude() {
        return longitude;
    }

    /**
     * Applies the language ("en" or "ar") to the given context and to the application, so screens
     * started afterwards load their texts in it. The device's country is kept.
     */
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language, Locale.getDefault().getCountry());
        Locale.setDefault(locale);
        for (Context target : new Context[]{context, context.getApplicationContext()}) {
            Resources resources = target.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public static String getLanguage() {
        return SmartApplication.instance.getPreferences().getString("selected_locale", "en");
    }

    /**
     * The logged-in user as stored under "loggedUser"; throws when nobody is logged in.
     */
    public static JSONObject getUserInfo() throws JSONException {
        return new JSONObject(SmartApplication.instance.getPreferences().getString("loggedUser", ""));
    }

    /**
     * One dialog at a time: a second show by the same screen while one is up keeps the first; a
     * show by another screen replaces the dialog of the screen before.
     */
    public static void showProgressDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing() && progressOwner == context) {
            return;
        }
        hideProgressDialog();
        progressOwner = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        progressOwner = null;
    }

    public static void showConfirmDialog(Context context, String title, String message, String positive, String negative,
                                         boolean cancelable, final DialogCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositiveClick(dialog, which);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegativeClick(dialog, which);
                    }
                })
                .show();
    }

    /**
     * Marks the field with the error background, and with the error icon when showIcon is set; a
     * message, when given, is shown below the screen.
     */
    public static void showFieldError(Context context, SmartEditText field, boolean showIcon, String message) {
        field.setBackgroundResource(R.drawable.bg_round_bordered_red);
        if (showIcon) {
            field.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_field_error, 0);
        }
        if (message != null) {
            showMessage(context, message, Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * An id made once per installation and kept in the preferences; guests are known by it.
     */
    public static String getDeviceId(Context context) {
        String deviceId = SmartApplication.instance.getPreferences().getString("device_uid", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            SmartApplication.instance.putString("device_uid", deviceId);
        }
        return deviceId;
    }

    /**
     * A snackbar in the screen's snackbar container; duration is a Snackbar length.
     */
    public static void showMessage(Context context, String message, int duration) {
        BaseDrawerActivity activity = (BaseDrawerActivity) context;
        Snackbar snackbar = Snackbar.make(activity.getSnackbarContainer(), message, duration);
        activity.setSnackbar(snackbar);
        snackbar.show();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Server times come as "yyyy-MM-dd HH:mm:ss" (or only the date) and show as "dd MMM yyyy";
     * anything else is shown as it came.
     */
    public static String formatDate(String serverDate) {
        if (serverDate == null) {
            return "";
        }
        SimpleDateFormat display = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return display.format(new SimpleDateFormat(pattern, Locale.US).parse(serverDate));
            } catch (ParseException ignored) {
            }
        }
        return serverDate;
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date());
    }

    /**
     * The first address the geocoder finds at the point, or null.
     */
    public static Address getAddress(Context context, double lat, double lng) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The first place the geocoder finds for the text, or null.
     */
    public static Address getLocationFromAddress(Context context, String text) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(text, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The dial code of the region the device is in, e.g. "+965".
     */
    public static String getDefaultCountryCode(Context context) {
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(CountryDetector.detectRegion(context));
    }

    /**
     * Rebuilds the screen's menu so that a cart count shown there is read again.
     */
    public static void refreshCartCount(Activity activity) {
        activity.invalidateOptionsMenu();
    }
}
