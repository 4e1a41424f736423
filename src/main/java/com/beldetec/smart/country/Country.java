package com.beldetec.smart.country;

import android.content.Context;
import android.text.TextUtils;

import com.drhanadi.R;

import java.util.Locale;

/**
 * One line of assets/countries.dat: "ISO region,dial code,priority", e.g. "KW,965,0". The name
 * is the region's name in the app's current language. Priority orders countries that share a
 * dial code, 0 first (the US before Canada under +1). The index is the line's place in the file.
 */
public class Country {

    private final String iso;
    private final int countryCode;
    private final int priority;
    private final String name;

    public Country(Context context, String line, int index) {
        String[] parts = TextUtils.split(line, ",");
        this.iso = parts[0].trim();
        this.countryCode = Integer.parseInt(parts[1].trim());
        this.priority = Integer.parseInt(parts[2].trim());
        this.name = new Locale("", iso).getDisplayCountry(context.getResources().getConfiguration().locale);
    }

    public int getCountryCode() {
        return countryCode;
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    /**
     * The dial code as shown and sent, e.g. "+965".
     */
    public String getCode() {
        return "+" + countryCode;
    }

    public int getFlagResId() {
        return R.drawable.flag;
    }
}
