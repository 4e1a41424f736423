package com.beldetec.handy.adapters;

import android.content.Context;

import com.beldetec.handy.adapter.ViewPagerAdapter;

import org.json.JSONArray;

/**
 * Full-screen image pages: one page per object of the array, showing the picture at its "image"
 * URL, as the blog post's pager does.
 */
public class FullscreenPagerAdapter extends ViewPagerAdapter {

    public FullscreenPagerAdapter(Context context, JSONArray images) {
        super(images, context);
    }
}
